/*
 * Shows a student's homework messages in a pull-to-refresh list, loaded ten at a time, and lets
 * the user open the homework behind a message, mark messages read, or delete one with a long
 * press. Each network call posts through HttpUtil and reports back by sending codes to the shared
 * handler, which handles the wait dialog, the refresh spinner, switching between the list and the
 * notice panel, and toasts. The page field, the adapter and unreadMap are shared state: loads fill
 * the adapter and record each unread row's position and id, marking read uses up those entries,
 * and a delete rebuilds the map. onCreate must call initView before the first load, because the
 * dialog, adapter and views that load touches are created there.
 */
package com.bellatro.szxystudent.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmui.list.BaleRefreshContrain;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.adapters.HwMessageListAdapter;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.basemodel.BasicList;
import com.bellatro.szxystudent.basemodel.BasicObject;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.bean.HwMessageBean;
import com.bellatro.szxystudent.dialog.CMConfirmationDialog;
import com.bellatro.szxystudent.dialog.CMProgressDialog;
import com.bellatro.szxystudent.http.HttpUtil;
import com.bellatro.szxystudent.tool.Tool;
import com.bellatro.szxystudent.utils.ServerUrl;
import com.bellatro.szxystudent.view.WaveView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, wave-button clicks, pull-to-refresh and load-more, and list
 * item clicks and long clicks, so all of those events come back to methods of this activity.
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener, WaveView.WaveClickListener, BaleRefreshContrain.OnCircleRefreshListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Action matched by MyBroadcastReceiver; any broadcast with this action reloads page 1 through
     * listRefresh.
     */
    public static final String REFLESH_LIST_BROADCAST = "com.bellatro.szxystudent.ui.MessageListActivity.REFLESH_LIST";
    private WaveView setReadBtn;
    private Toolbar mToolbar;
    private ListView contentListView;
    private View noticeView;
    private ImageView noticeImageView;
    private TextView noticeTextView;
    private WaveView noticeReConnectBtn;
    private TextView titleTextView;
    private BaleRefreshContrain mBaleRefreshContrain;
    private HwMessageListAdapter adapter;
    /**
     * The codes 0 to 9 below are handler message codes. LIST_REFRESH, LIST_LOAD_MORE and
     * PAGE_REFRESH also serve as query flags carried in arg1, and QUERY_DATA_EMPTY is only ever
     * used as an arg2 marker.
     */
    private final int PAGE_REFRESH = 0;
    private final int LIST_REFRESH = 1;
    private final int LIST_LOAD_MORE = 2;
    private final int QUERY_DATA_SUCCESS = 3;
    private final int QUERY_DATA_EMPTY = 4;
    private final int QUERY_DATA_FAIL = 5;
    private final int DELETE_DATA_FAIL = 6;
    private final int DELETE_DATA_SUCCESS = 7;
    private final int QUERY_HW_DATA_FAIL = 8;
    private final int UPDATE_MS_READ_FAIL = 9;
    /**
     * Request code for startActivityForResult; it shares the value 0 with PAGE_REFRESH, but the
     * two never meet because one is a request code and the other a handler code.
     */
    private final int PLAY_REQUEST_CODE = 0;
    private final int PAGE_SIZE = 10;

    private MyBroadcastReceiver mMyBroadcastReceiver;

    private CMProgressDialog waitDialog;
    private CMConfirmationDialog confirmDailog;
    /**
     * Number of the last page loaded into the list, starting at 1; getHWMessage takes its own page
     * argument, so the field is written as MessageListActivity.this.page.
     */
    private int page = 1;
    private String userId = "";
    private int deletePosition = -1;//记录长按删除listitem的position
    private int playPosition = -1;//记录点击的位置
    /**
     * Positions are recorded at load time and again after a delete. Marking read looks up the
     * position by id, and the bean is then fetched by that position.
     */
    private Map<Integer, Integer> unreadMap = new HashMap<>();//未读消息: 列表位置 -> 消息id
    /**
     * Every UI update that follows a network reply goes through this callback, keyed on msg.what,
     * and returning true marks each message as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Used by the initial load and by the reconnect button, which both show the wait
                // dialog first, so the only clean-up needed here is to dismiss it.
                case PAGE_REFRESH:
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    break;
                case LIST_LOAD_MORE:
                // Pull-to-refresh and load-more show the container's own spinner instead of the
                // dialog, so finishing them means stopping that spinner.
                case LIST_REFRESH:
                    if (mBaleRefreshContrain != null) {
                        mBaleRefreshContrain.finishRefreshing();
                    }
                    break;
                // Any successful load switches back from the notice panel to the list before the
                // adapter redraws.
                case QUERY_DATA_SUCCESS:
                    if (contentListView.getVisibility() == View.GONE || contentListView.getVisibility() == View.INVISIBLE) {
                        contentListView.setVisibility(View.VISIBLE);
                    }
                    if (noticeView.getVisibility() == View.VISIBLE || noticeView.getVisibility() == View.INVISIBLE) {
                        noticeView.setVisibility(View.GONE);
                    }
                    adapter.reDraw();
                    break;
                case QUERY_DATA_FAIL:
                    // A failed pull-to-refresh or load-more keeps rows that are already shown; for
                    // example, a load-more that comes back empty while 20 rows are listed ends
                    // here with the list left as it was. Only a first load, or a failure while the
                    // list is empty, switches to the notice panel.
                    if (msg.arg1 == LIST_LOAD_MORE || msg.arg1 == LIST_REFRESH) {
                        if (adapter != null && adapter.getCount() > 0) {
                            break;
                        }
                    }
                    if (contentListView.getVisibility() == View.VISIBLE || contentListView.getVisibility() == View.INVISIBLE) {
                        contentListView.setVisibility(View.GONE);
                    }
                    if (noticeView.getVisibility() == View.GONE || noticeView.getVisibility() == View.INVISIBLE) {
                        noticeView.setVisibility(View.VISIBLE);
                    }
                    // arg2 is QUERY_DATA_EMPTY for an empty reply, a non-zero result, or one that
                    // could not be parsed, and -1 for an HTTP failure, which picks the empty text
                    // or the error text.
                    if (msg.arg2 == QUERY_DATA_EMPTY) {
                        noticeTextView.setText(R.string.connect_server_empty);
                    } else {
                        noticeTextView.setText(R.string.connect_server_error);
                    }
                    break;
                case DELETE_DATA_FAIL:
                    Toast.makeText(MessageListActivity.this, R.string.hw_message_delete_fail_tag, Toast.LENGTH_SHORT).show();
                    break;
                case DELETE_DATA_SUCCESS:
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    // deletePosition is set in the long-press confirmation before the delete
                    // request goes out, so this removes the row that was confirmed.
                    if (adapter != null && deletePosition >= 0) {
                        adapter.remove(adapter.getItem(deletePosition));//移除list
                        // The rows below moved up by one: key the unread map by the new positions.
                        unreadMap.clear();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            HwMessageBean bean = (HwMessageBean) adapter.getItem(i);
                            if (!bean.isRead()) {
                                unreadMap.put(i, bean.getId());
                            }
                        }
                        adapter.reDraw();
                    }
                    break;
                case QUERY_HW_DATA_FAIL:
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(MessageListActivity.this, R.string.hw_message_query_hw_data_fail_tag, Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_MS_READ_FAIL:
                    if (waitDialog != null && waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(MessageListActivity.this, R.string.hw_message_update_read_fail_tag, Toast.LENGTH_LONG).show();
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_message_list_layout);
        initView();
        // Registered here and unregistered in onDestroy; that pairing keeps the receiver from
        // outliving the activity.
        registerBrodcastList(REFLESH_LIST_BROADCAST);//注册广播
        userId = CustomApplication.getInstance().getUserInfo().getWebUserId();
        if (waitDialog != null) {
            waitDialog.show();
        }
        // The first load uses PAGE_REFRESH so that the finishing message dismisses the dialog
        // shown just above.
        getHWMessage(userId, PAGE_SIZE, page, PAGE_REFRESH);//查询作业消息
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMyBroadcastReceiver != null) {
            unregisterReceiver(mMyBroadcastReceiver);
        }
    }

    /**
     * Builds the views, dialogs and adapter and wires this activity in as the listener for each of
     * them; waitDialog and adapter stay null until this runs.
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) findViewById(R.id.toolbar_title);
        titleTextView.setText(R.string.hw_message_title_tag);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.navigation_back_pic);
        mToolbar.setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageListActivity.this.finish();
            }
        });
        ///////////空面板操作
        noticeImageView = (ImageView) findViewById(R.id.notice_imageview);
        noticeTextView = (TextView) findViewById(R.id.notice_textview);
        noticeReConnectBtn = (WaveView) findViewById(R.id.notice_reconnect_btn);
        noticeImageView.setImageResource(R.drawable.notice_empty_message_pic);
        ///////////////
        mBaleRefreshContrain = (BaleRefreshContrain) findViewById(R.id.refresh_contrain);
        mBaleRefreshContrain.setOnRefreshListener(this);
        contentListView = (ListView) findViewById(R.id.content_list);
        noticeView = findViewById(R.id.notice_view);
        setReadBtn = (WaveView) findViewById(R.id.hw_msg_set_read_btn);
        setReadBtn.setWaveClickListener(this);
        noticeReConnectBtn.setWaveClickListener(this);
        waitDialog = new CMProgressDialog(this);
        confirmDailog = new CMConfirmationDialog(this);
        adapter = new HwMessageListAdapter(this);
        contentListView.setAdapter(adapter);
        contentListView.setOnItemClickListener(this);
        contentListView.setOnItemLongClickListener(this);
    }

    /**
     * Null or empty actions are skipped, so the filter only ever holds real actions.
     */
    private void registerBrodcastList(String... actionList) {
        mMyBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        for (String action : actionList) {
            if (action != null && !TextUtils.isEmpty(action)) {
                filter.addAction(action);
            }
        }
        registerReceiver(mMyBroadcastReceiver, filter);
    }

    @Override
    public void completeRefresh() {
    }

    /**
     * Shows a toast and returns false when there is no network, telling BaleRefreshContrain that
     * no refresh can be made; with a network it returns true.
     */
    @Override
    public boolean checkRefresh() {
        boolean hasNetWork = true;
        if (!Tool.isNetworkAvailable(this)) {
            hasNetWork = false;
            Toast.makeText(this, this.getResources().getString(R.string.please_connect_netword), Toast.LENGTH_SHORT).show();
        }
        return hasNetWork;
    }

    @Override
    public void onRefresh() {
        // 下拉刷新,page=1 重新加载
        listRefresh();
    }

    /**
     * Same network check as checkRefresh, but for load-more.
     */
    @Override
    public boolean checkLoadMore() {
        boolean hasNetWork = true;
        if (!Tool.isNetworkAvailable(this)) {
            hasNetWork = false;
            Toast.makeText(this, this.getResources().getString(R.string.please_connect_netword), Toast.LENGTH_SHORT).show();
        }
        return hasNetWork;
    }

    @Override
    public void onLoadMore() {
        listLoadMore();
    }

    /**
     * The set-read button sends every id in unreadMap in one request as a bracketed list of quoted
     * ids. For example, the map {0→12, 3→15} builds "[\"12\",\"15\"," and the substring up to the
     * last comma plus "]" gives ["12","15"]. The id order follows the map's key iteration.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hw_msg_set_read_btn:
                if (unreadMap != null && unreadMap.size() > 0) {
                    String ids = "[";
                    for (int index : unreadMap.keySet()) {
                        ids += "\"" + String.valueOf(unreadMap.get(index)) + "\",";
                    }
                    ids = ids.substring(0, ids.lastIndexOf(",")) + "]";
                    uploadReadState(ids, UPDATE_MS_READ_FAIL);
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.hw_message_no_unread_tag), Toast.LENGTH_SHORT).show();
                }
                break;
            // Reconnecting from the notice panel starts again from page 1 with PAGE_REFRESH, the
            // same as the first load.
            case R.id.notice_reconnect_btn://空面板重新连接
                if (waitDialog != null) {
                    waitDialog.show();
                }
                page = 1;
                getHWMessage(userId, PAGE_SIZE, page, PAGE_REFRESH);
                break;
        }
    }

    private void listRefresh() {
        // Refresh always asks for page 1, and page goes back to 1 only when it succeeds. Load-more
        // asks for page + 1 and leaves page alone until that page succeeds.
        getHWMessage(userId, PAGE_SIZE, 1, LIST_REFRESH);

    }

    private void listLoadMore() {
        getHWMessage(userId, PAGE_SIZE, page + 1, LIST_LOAD_MORE);
    }

    /**
     * Loads one page of messages; the page parameter hides the field of the same name. A result of
     * "0" with a non-empty list counts as success. On every path a QUERY_DATA_SUCCESS or
     * QUERY_DATA_FAIL message is sent, then queryFlag itself, which dismisses the dialog or stops
     * the spinner.
     */
    private void getHWMessage(String userId, int pageSize, int page, final int queryFlag) {
        String url = ServerUrl.getInstance().getQueryStudentHWMessageUrl();
        RequestParams params = ServerUrl.getInstance().getQueryStudentHWMessageUrlParams(userId, pageSize, page);
        HttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    String json = response.toString();
                    if (json != null && !TextUtils.isEmpty(json)) {
                        try {
                            BasicList<HwMessageBean> result = new BasicList<>();
                            result.fromJson(json, HwMessageBean.class);
                            // A non-"0" result is handled the same way as an empty page, so the
                            // handler shows the empty text, not the error text.
                            if (result.getResult().equals("0")) {
                                List<HwMessageBean> datas = result.getData();
                                if (datas != null && !datas.isEmpty()) {
                                    // A refresh clears the list and the unread map, and scrolls
                                    // to the top before adding the new items. A load-more only
                                    // advances page when the next page returned items, so an
                                    // empty page leaves page unchanged and the same page is asked
                                    // for again next time.
                                    if (queryFlag == LIST_REFRESH || queryFlag == PAGE_REFRESH) {
                                        contentListView.setSelection(0);
                                        adapter.clear();
                                        unreadMap.clear();
                                        MessageListActivity.this.page = 1;
                                    } else {
                                        MessageListActivity.this.page += 1;
                                    }
                                    for (HwMessageBean item : datas) {
                                        if (item != null && adapter != null) {
                                            if (!item.isRead()) {//记录未读数据
                                                // The key is the adapter's count before the item is
                                                // added, which is the position the item is about to
                                                // take; for example, with 10 rows shown, an unread
                                                // item with id 7 is stored as 10→7 and then added at
                                                // position 10.
                                                unreadMap.put(adapter.getCount(), item.getId());
                                            }
                                            adapter.addData(item, adapter.getCount());
                                        }
                                    }
                                    handler.sendEmptyMessage(QUERY_DATA_SUCCESS);//查询完成
                                } else {
                                    Message m = handler.obtainMessage();
                                    m.what = QUERY_DATA_FAIL;
                                    m.arg1 = queryFlag;
                                    m.arg2 = QUERY_DATA_EMPTY;
                                    handler.sendMessage(m);//无数据
                                }
                            } else {
                                Message m = handler.obtainMessage();
                                m.what = QUERY_DATA_FAIL;
                                m.arg1 = queryFlag;
                                m.arg2 = QUERY_DATA_EMPTY;
                                handler.sendMessage(m);//无数据
                            }
                        } catch (Exception e) {
                            Message m = handler.obtainMessage();
                            m.what = QUERY_DATA_FAIL;
                            m.arg1 = queryFlag;
                            m.arg2 = QUERY_DATA_EMPTY;
                            handler.sendMessage(m);//无数据
                            handler.sendEmptyMessage(queryFlag);//耗时操作完成
                        }
                    } else {
                        Message m = handler.obtainMessage();
                        m.what = QUERY_DATA_FAIL;
                        m.arg1 = queryFlag;
                        m.arg2 = QUERY_DATA_EMPTY;
                        handler.sendMessage(m);//无数据
                    }
                } else {
                    Message m = handler.obtainMessage();
                    m.what = QUERY_DATA_FAIL;
                    m.arg1 = queryFlag;
                    m.arg2 = QUERY_DATA_EMPTY;
                    handler.sendMessage(m);//无数据
                }
                handler.sendEmptyMessage(queryFlag);//耗时操作完成
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message m = handler.obtainMessage();
                m.what = QUERY_DATA_FAIL;
                m.arg1 = queryFlag;
                // arg2 of -1 is the HTTP-failure marker, so the handler shows the connection error
                // text.
                m.arg2 = -1;
                handler.sendMessage(m);//查询失败
                handler.sendEmptyMessage(queryFlag);//耗时操作完成
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message m = handler.obtainMessage();
                m.what = QUERY_DATA_FAIL;
                m.arg1 = queryFlag;
                m.arg2 = -1;
                handler.sendMessage(m);//查询失败
                handler.sendEmptyMessage(queryFlag);//耗时操作完成
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message m = handler.obtainMessage();
                m.what = QUERY_DATA_FAIL;
                m.arg1 = queryFlag;
                m.arg2 = -1;
                handler.sendMessage(m);//查询失败
                handler.sendEmptyMessage(queryFlag);//耗时操作完成
            }
        });
    }

    /**
     * Deletes one message on the server. Only a reply whose result is "0" sends
     * DELETE_DATA_SUCCESS; an empty reply, any other result, or any failure callback sends
     * DELETE_DATA_FAIL.
     */
    private void deleteHwMessage(int id) {
        String url = ServerUrl.getInstance().getDeleteStudentHWMessageUrl();
        RequestParams params = ServerUrl.getInstance().getDeleteStudentHWMessageUrlParams(id);
        HttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && !TextUtils.isEmpty(response.toString())) {
                    BasicObject<String> result = new BasicObject<>();
                    result.fromJson(response.toString(), String.class);
                    if (result.getResult().equals("0")) {
                        handler.sendEmptyMessage(DELETE_DATA_SUCCESS);//删除成功
                        return;
                    }
                }
                handler.sendEmptyMessage(DELETE_DATA_FAIL);//删除失败
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(DELETE_DATA_FAIL);//删除失败
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(DELETE_DATA_FAIL);//删除失败
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(DELETE_DATA_FAIL);//删除失败
            }
        });
    }

    /**
     * Fetches the homework a message points to, asking for page 1 with size 1 filtered by
     * publishUuid. On success it opens the detail page; otherwise it sends queryFlag back to the
     * handler. onStart shows the wait dialog and onSuccess dismisses it.
     */
    private void getHW(String userId, final int queryFlag, String publishUuid) {
        String url = ServerUrl.getInstance().getQueryHomwWorkUrl();
        RequestParams params = ServerUrl.getInstance().getQueryHomwWorkUrlParams(userId, 1, 1, "", publishUuid);
        HttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (response != null) {
                    String json = response.toString();
                    if (json != null && !TextUtils.isEmpty(json)) {
                        try {
                            // Rebuilds the reply so BasicList can parse it: everything from the
                            // first colon onward is kept and prefixed with a result of "0" and a
                            // data key. For example, {"rows":[…]} becomes
                            // {"result":"0","data":[…]}, so the value of the reply's first field
                            // is taken as the data list.
                            json = "{\"result\":\"0\",\"data\"" + json.substring(json.indexOf(":"));
                            BasicList<HomeWorkBean> result = new BasicList<>();
                            result.fromJson(json, HomeWorkBean.class);
                            List<HomeWorkBean> datas = result.getData();
                            if (datas != null && !datas.isEmpty()) {
                                //传递数据到详情页
                                MessageListActivity.this.startActivityForResult(new Intent(MessageListActivity.this, HomeWorkDetailActivity.class).putExtra(HomeWorkDetailActivity.ENTITY, datas.get(0)), PLAY_REQUEST_CODE);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // When there is no usable homework data, the flag is sent back. At the call in
                // onItemClick that flag is QUERY_HW_DATA_FAIL, so the wait dialog is dismissed, the
                // failure toast shows and no detail page opens.
                handler.sendEmptyMessage(queryFlag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(queryFlag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(queryFlag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(queryFlag);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (waitDialog != null) {
                    waitDialog.show();
                }
            }
        });
    }

    /**
     * Sends the read state for idsArray, which is in the form ["12","15"]. A reply whose result is
     * "0" is treated as success and sends no message; any other outcome sends flag, which is
     * UPDATE_MS_READ_FAIL at both callers. onStart shows the wait dialog.
     */
    private void uploadReadState(final String idsArray, final int flag) {
        String url = ServerUrl.getInstance().getUpdateStudentHWMessageStateUrl();
        RequestParams params = ServerUrl.getInstance().getUpdateStudentHWMessageStateUrlParams(idsArray);
        HttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
                if (response != null && !TextUtils.isEmpty(response.toString())) {
                    BasicObject<String> result = new BasicObject<>();
                    result.fromJson(response.toString(), String.class);
                    if (result.getResult().equals("0")) {
                        if (adapter != null) {
                            // Taking the brackets out and splitting on commas leaves each id still
                            // in quotes; for example, "[\"12\",\"15\"]" gives the two strings "12"
                            // and "15" with their quote marks, so the map values are quoted the
                            // same way before comparing.
                            String[] ids = idsArray.replace("[", "").replace("]", "").split(",");
                            for (String id : ids) {
                                int index = -1;
                                // A linear search of unreadMap for the position holding this id,
                                // stopping at the first match; ids not in the map leave index at
                                // -1 and are skipped.
                                for (int position : unreadMap.keySet()) {
                                    if (("\"" + String.valueOf(unreadMap.get(position)) + "\"").equals(id)) {
                                        index = position;
                                        break;
                                    }
                                }
                                if (index >= 0) {
                                    // Removing the entry keeps the set-read button from sending
                                    // this id again, and the bean at that position is marked read
                                    // so the row redraws as read.
                                    unreadMap.remove(index);
                                    HwMessageBean brean = (HwMessageBean) adapter.getObjectByIndex(index);
                                    if (brean != null) {
                                        brean.setRead(true);
                                    }
                                }
                            }
                            // Called once after all ids are handled, so the list redraws one time
                            // for the whole batch.
                            adapter.notifyDataSetInvalidated();
                        }
                        return;
                    }
                }
                handler.sendEmptyMessage(flag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(flag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendEmptyMessage(flag);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(flag);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (waitDialog != null) {
                    waitDialog.show();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HwMessageBean bean = (HwMessageBean) adapter.getItem(position);
        if (bean == null) {
            Toast.makeText(this, R.string.hw_data_invalid_tag, Toast.LENGTH_LONG).show();
        } else {
            getHW(userId, QUERY_HW_DATA_FAIL, bean.getPublishUuid());//获取对应的作业信息
            playPosition = (int) id;
            uploadReadState("[\"" + bean.getId() + "\"]", UPDATE_MS_READ_FAIL);//更新状态
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (confirmDailog != null) {
            confirmDailog.setPrompt("是否删除该消息?");
            confirmDailog.show();
            confirmDailog.setConfirmationListener(new CMConfirmationDialog.ConfirmationListener() {
                @Override
                public void onEnsure() {
                    if (confirmDailog != null && confirmDailog.isShowing()) {
                        confirmDailog.dismiss();
                    }
                    // Recorded before the request so that the DELETE_DATA_SUCCESS handler knows
                    // which row to remove and can rebuild unreadMap from the rows that remain.
                    deletePosition = position;
                    if (adapter != null) {
                        HwMessageBean bean = (HwMessageBean) adapter.getItem(position);
                        if (bean == null) {
                            // A row with no bean fails at once through the handler's failure
                            // toast, without sending a request.
                            handler.sendEmptyMessage(DELETE_DATA_FAIL);
                            return;
                        }
                        int id = bean.getId();
                        deleteHwMessage(id);
                    }
                }

                @Override
                public void onCancel() {
                    if (confirmDailog != null && confirmDailog.isShowing()) {
                        confirmDailog.dismiss();
                    }
                }
            });
        }
        return true;
    }

    /**
     * Reloads page 1 with the LIST_REFRESH flag whenever the REFLESH_LIST_BROADCAST action
     * arrives, so if that load fails, rows already shown are kept.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REFLESH_LIST_BROADCAST)) {
                listRefresh();//刷新列表
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a dp value into pixels using the display density and rounds to the nearest whole pixel
     * by adding 0.5 before truncating. For example, 10dp at density 2.0 gives 20.5, which becomes
     * 20, and 1.5dp at density 3.0 gives 5.0, which becomes 5.
     */
    public int dp2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
