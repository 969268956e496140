/*
 * Shows a paged list of homework for the signed-in student, filterable by subject, and opens a
 * detail screen when a row is tapped. Every homework load goes through getHW, which posts the user
 * id, page size, page number and subject filter, then reports back to a Handler with a
 * QUERY_DATA_* message plus a second message whose what equals the query flag. The handler
 * switches between the list and a notice view and ends either the wait dialog or the
 * pull-to-refresh animation, depending on that flag. The page counter and subject filter are
 * shared state: a full or pull refresh restarts at page 1 and clears the adapter, load-more asks
 * for the next page, and picking a new subject from the wheel dialog restarts from page 1. A
 * broadcast with REFLESH_LIST_BROADCAST triggers the same refresh from elsewhere in the app.
 */
package com.bellatro.szxystudent.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmui.list.BaleRefreshContrain;
import cmui.wheel.view.WheelView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bellatro.szxystudent.R;
import com.bellatro.szxystudent.adapters.HomeWorkListAdapter;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.basemodel.BasicList;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.bean.SubjectBean;
import com.bellatro.szxystudent.dialog.CMProgressDialog;
import com.bellatro.szxystudent.http.HttpUtil;
import com.bellatro.szxystudent.tool.Tool;
import com.bellatro.szxystudent.utils.ResolveJsonHelper;
import com.bellatro.szxystudent.utils.ServerUrl;
import com.bellatro.szxystudent.view.WaveView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for button and wave-button clicks, the refresh container's pull
 * and load-more callbacks, and list item taps.
 */
@SuppressWarnings("deprecation")
public class HomeWorkListActivity extends BaseActivity implements View.OnClickListener,
		WaveView.WaveClickListener, BaleRefreshContrain.OnCircleRefreshListener, AdapterView.OnItemClickListener {

	
	/**
	 * Any broadcast with this action received while the activity is alive reloads page 1 through
	 * listRefresh.
	 */
	public final static String REFLESH_LIST_BROADCAST="com.bellatro.szxystudent.ui.HomeWorkListActivity.REFLESH_LIST";
	
	
	private Toolbar mToolbar;
	private TextView titleTextView;
	private ImageView noticeImageView;
	private TextView noticeTextView;
	private WaveView noticeReConnectBtn;
	private BaleRefreshContrain mBaleRefreshContrain;
	private ListView contentListView;
	private View noticeView; 
	private HomeWorkListAdapter adapter;
	
	private CMProgressDialog waitDialog;
	/**
	 * Load modes passed to getHW as queryFlag; each is also sent back as a message what, so the
	 * handler ends the matching progress UI: the wait dialog for PAGE_REFRESH, the refresh
	 * container for the other two.
	 */
	private final int PAGE_REFRESH=0;
	private final int LIST_REFRESH=1;
	private final int LIST_LOAD_MORE=2;
	/**
	 * Success and fail are message what values, while QUERY_DATA_EMPTY only travels in arg2 of a
	 * fail message to choose the empty text over the error text; all six values differ, so one
	 * switch reads both sets.
	 */
	private final int QUERY_DATA_SUCCESS=3;
	private final int QUERY_DATA_EMPTY=4;
	private final int QUERY_DATA_FAIL=5;
	
	private final int PAGE_SIZE=10;
	/**
	 * Last page whose rows were added to the adapter; it changes only when a request returns rows,
	 * so a failed or empty load-more asks for the same next page again.
	 */
	private int page=1;
	
	private String userId="";
	/**
	 * An empty string means no subject filter; it is sent with every request.
	 */
	private String subjectName="";
	
	
	private TextView hwSubjectTextView;
	private WaveView hwChangeSubjectBtn;
	private Dialog wheelDialog;
	private View wheelDialogContent;
	private WheelView subjectWheel;
	private View ensureBtn;
	private View cancelBtn;
	/**
	 * Index 0 is the localized all label, followed by subject names in cache order, so a wheel
	 * index maps straight into this list.
	 */
	private ArrayList<String> subjectNames=new ArrayList<String>();
	
	
	
	
	/**
	 * Created with no looper argument during activity construction, so messages are handled on
	 * that thread, where the views may be changed.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case PAGE_REFRESH:
				if(waitDialog!=null && waitDialog.isShowing()){
					waitDialog.dismiss();
				}
				break;
			case LIST_REFRESH:
			case LIST_LOAD_MORE:
				if(mBaleRefreshContrain!=null){
					mBaleRefreshContrain.finishRefreshing();
				}
				break;
			case QUERY_DATA_SUCCESS:
				if(contentListView.getVisibility()==View.GONE || contentListView.getVisibility()==View.INVISIBLE){
					contentListView.setVisibility(View.VISIBLE);
				}
				
				if(noticeView.getVisibility()==View.VISIBLE || noticeView.getVisibility()==View.INVISIBLE){
					noticeView.setVisibility(View.GONE);
				}
				adapter.reDraw();
				break;
			case QUERY_DATA_FAIL:
				// keep the existing list when a refresh or load-more fails
				if(msg.arg1==LIST_LOAD_MORE || msg.arg1==LIST_REFRESH){
					if(adapter!=null && adapter.getCount()>0){
						break;
					}
				}
				// Reached on a page load or when the adapter is empty: hide the list and show the
				// notice instead.
				if(contentListView.getVisibility()==View.VISIBLE || contentListView.getVisibility()==View.INVISIBLE){
					contentListView.setVisibility(View.GONE);
				}
				
				if(noticeView.getVisibility()==View.GONE || noticeView.getVisibility()==View.INVISIBLE){
					noticeView.setVisibility(View.VISIBLE);
				}
				// Empty replies show the empty text; HTTP failures carry arg2 -1 and show the
				// error text.
				if(msg.arg2==QUERY_DATA_EMPTY){
					noticeTextView.setText(R.string.connect_server_empty);
				}else{
					noticeTextView.setText(R.string.connect_server_error);
				}
				break;
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_work_list_layout);
		
		initView();
		
		// Unregistered in onDestroy through mMyBroadcastReceiver.
		registerBrodcastList(REFLESH_LIST_BROADCAST);
		
		userId=CustomApplication.getInstance().getUserInfo().getWebUserId();
		
		// The dialog shown here is dismissed when getHW sends back PAGE_REFRESH.
		if(waitDialog!=null){
			waitDialog.show();
		}
		getHW(userId, PAGE_SIZE, page ,subjectName,PAGE_REFRESH);
	}
	
	private MyBroadcastReceiver mMyBroadcastReceiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mMyBroadcastReceiver!=null){
			unregisterReceiver(mMyBroadcastReceiver);
		}
	}
	private void initView(){
		mToolbar=(Toolbar)findViewById(R.id.toolbar);
		titleTextView=(TextView)findViewById(R.id.toolbar_title);
		titleTextView.setText(R.string.title_home_work_list_tag);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.navigation_back_pic);//设置导航栏图标
		mToolbar.setTitle("");
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		noticeImageView=(ImageView)findViewById(R.id.notice_imageview);
		noticeTextView=(TextView)findViewById(R.id.notice_textview);
		noticeReConnectBtn=(WaveView)findViewById(R.id.notice_reconnect_btn);
		noticeImageView.setImageResource(R.drawable.notice_empty_content_pic);
		mBaleRefreshContrain=(BaleRefreshContrain)findViewById(R.id.refresh_contrain);
		mBaleRefreshContrain.setOnRefreshListener(this);
		contentListView=(ListView)findViewById(R.id.content_list);
		noticeView=findViewById(R.id.notice_view);
		hwSubjectTextView=(TextView)findViewById(R.id.hw_subject_textview);
		hwChangeSubjectBtn=(WaveView)findViewById(R.id.hw_change_subject_btn);
		noticeReConnectBtn.setWaveClickListener(this);
		hwChangeSubjectBtn.setWaveClickListener(this);
		waitDialog=new CMProgressDialog(this);
		adapter=new HomeWorkListAdapter(this);
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(this);
		
		View wheelDialogContent=(LayoutInflater.from(this))
				.inflate(R.layout.subject_selector_dialog_layout, null);
		subjectWheel=(WheelView)wheelDialogContent.findViewById(R.id.wheel);
		ensureBtn=wheelDialogContent.findViewById(R.id.ensure_btn);
		cancelBtn=wheelDialogContent.findViewById(R.id.cancel_btn);
		wheelDialog=new Dialog(this, R.style.dialog_style);
		wheelDialog.setContentView(wheelDialogContent);
		wheelDialog.setCanceledOnTouchOutside(true); //点击范围外，关闭对话框
		wheelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ensureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		// Subjects come from the application's cache; if it holds none, subjectNames stays empty
		// and the change-subject button only shows a toast.
		List<SubjectBean> datas=CustomApplication.getInstance().getSubjectBean();
		if(datas!=null && !datas.isEmpty()){
			subjectNames.add(getResources().getString(R.string.all));
			for(SubjectBean bean : datas){
				subjectNames.add(bean.getName());
			}
			subjectWheel.setDatas(subjectNames);
			subjectWheel.setUnitText("");
			subjectWheel.setCurrentIndex(0);
		}
	}
	
	private void registerBrodcastList(String... actions){
		// One receiver serves all actions; null or empty actions are skipped rather than added to
		// the filter.
		mMyBroadcastReceiver=new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		for (String action : actions) {
			if(action==null || TextUtils.isEmpty(action)){
				continue;
			}
			intentFilter.addAction(action);
		}
		registerReceiver(mMyBroadcastReceiver, intentFilter);
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(HomeWorkListActivity.REFLESH_LIST_BROADCAST)){
				listRefresh();
			}
		}
		
	}
	
	
	@Override
	public void completeRefresh() {
		
	}
	@Override
	public boolean checkRefresh() {
		// Allows the pull refresh only when Tool.isNetworkAvailable reports a connection;
		// otherwise it returns false and a toast asks the user to connect.
		if(Tool.isNetworkAvailable(this)){
			return true;
		}else{
			Toast.makeText(this, getResources().getString(R.string.please_connect_netword),Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	@Override
	public void onRefresh() {
		listRefresh();
	}

	@Override
	public boolean checkLoadMore() {
		// Same network check as checkRefresh, applied to load-more.
		if(Tool.isNetworkAvailable(this)){
			return true;
		}else{
			Toast.makeText(this, getResources().getString(R.string.please_connect_netword),Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	@Override
	public void onLoadMore() {
		listLoadMore();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure_btn:
			if(wheelDialog!=null && wheelDialog.isShowing()){
				wheelDialog.dismiss();
			}
			// Example: with the wheel on index 2 the label and filter become that subject;
			// choosing index 0 later shows the all label but clears the filter to "". Because the
			// all label never equals "", choosing index 0 while no filter is set still reloads.
			String name=subjectNames.get(subjectWheel.getCurrentIndex());
			if(!name.equals(subjectName)){
				subjectName=name;
				hwSubjectTextView.setText(subjectName);
				if(subjectWheel.getCurrentIndex()==0){
					subjectName="";
				}
				if(waitDialog!=null){
					waitDialog.show();
				}
				// A new filter starts over at page 1; getHW clears the adapter once rows arrive.
				page=1;
				getHW(userId, PAGE_SIZE, page, subjectName, PAGE_REFRESH);
			}
			break;
		case R.id.cancel_btn:
			if(wheelDialog!=null && wheelDialog.isShowing()){
				wheelDialog.dismiss();
			}
			break;
		case R.id.hw_change_subject_btn:
			// Empty when the cached subject list was empty in initView.
			if(subjectNames.isEmpty()){
				Toast.makeText(this, R.string.hw_subjects_none_tag,Toast.LENGTH_SHORT).show();
			}else{
				if(wheelDialog!=null && !wheelDialog.isShowing()){
					wheelDialog.show();
				}
			}
			break;
		case R.id.notice_reconnect_btn:
			if(waitDialog!=null){
				waitDialog.show();
			}
			// Retry restarts from page 1 with the current subject filter.
			page=1;
			getHW(userId, PAGE_SIZE, page ,subjectName,PAGE_REFRESH);
			break;
		}
	}
	
	private void listRefresh(){
		// Page 1 is asked for; page is reset, and the adapter cleared, only when rows come back.
		getHW(userId, PAGE_SIZE, 1 ,subjectName,LIST_REFRESH);
	}
	
	private void listLoadMore(){
		// Example: with page 2 loaded this asks for page 3; if 10 rows return, page becomes 3 and
		// they are appended.
		getHW(userId, PAGE_SIZE, page+1 ,subjectName,LIST_LOAD_MORE);
	}
	private void getHW(String userId,int pageSize,int page,String subjectName,final int queryFlag){
		String url=ServerUrl.getInstance().getQueryHomwWorkUrl();
		RequestParams params=ServerUrl.getInstance().getQueryHomwWorkUrlParams(userId, pageSize, page,subjectName,"");
		HttpUtil.post(this, url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				if(response!=null){
					String json=response.toString();
					if(json!=null && !TextUtils.isEmpty(json)){
						// rewrap the first value of the response as "data" for BasicList
						json="{\"result\":\"0\",\"data\"" +json.substring(json.indexOf(":"));
						try {
							BasicList<HomeWorkBean> result=new BasicList<HomeWorkBean>();
							result.fromJson(json, HomeWorkBean.class);
							List<HomeWorkBean> datas=result.getData();
							// An empty page is reported as a failure with QUERY_DATA_EMPTY; for a
							// refresh or load-more with rows already listed, the handler leaves
							// the list as it is.
							if(datas==null || datas.isEmpty()){
								Message m=handler.obtainMessage();
								m.what=QUERY_DATA_FAIL;
								m.arg1=queryFlag;
								m.arg2=QUERY_DATA_EMPTY;
								handler.sendMessage(m);
							}else{
								// Both refresh modes replace the list and scroll to the top; only
								// load-more advances the counter.
								if(queryFlag==LIST_REFRESH || queryFlag==PAGE_REFRESH){
									contentListView.setSelection(0);
									adapter.clear();
									HomeWorkListActivity.this.page=1;
								}else{
									HomeWorkListActivity.this.page++;
								}
								for(HomeWorkBean item : datas){
									if(item!=null && adapter!=null){
										// Each item is appended at the current end, so rows keep
										// server order after earlier pages.
										adapter.addData(item,adapter.getCount());
									}
								}
								handler.sendEmptyMessage(QUERY_DATA_SUCCESS);
							}
						} catch (Exception e) {
							Message m=handler.obtainMessage();
							m.what=QUERY_DATA_FAIL;
							m.arg1=queryFlag;
							m.arg2=QUERY_DATA_EMPTY;
							handler.sendMessage(m);
							handler.sendEmptyMessage(queryFlag);
						}
					}else{
						Message m=handler.obtainMessage();
						m.what=QUERY_DATA_FAIL;
						m.arg1=queryFlag;
						m.arg2=QUERY_DATA_EMPTY;
						handler.sendMessage(m);
					}
				}else{
					Message m=handler.obtainMessage();
					m.what=QUERY_DATA_FAIL;
					m.arg1=queryFlag;
					m.arg2=QUERY_DATA_EMPTY;
					handler.sendMessage(m);
				}
				// Sent on every success path so the wait dialog or refresh animation always ends.
				handler.sendEmptyMessage(queryFlag);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Message m=handler.obtainMessage();
				m.what=QUERY_DATA_FAIL;
				m.arg1=queryFlag;
				// -1 differs from QUERY_DATA_EMPTY, so the notice shows the connection error text.
				m.arg2=-1;
				handler.sendMessage(m);
				handler.sendEmptyMessage(queryFlag);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Message m=handler.obtainMessage();
				m.what=QUERY_DATA_FAIL;
				m.arg1=queryFlag;
				m.arg2=-1;
				handler.sendMessage(m);
				// Ends the dialog or refresh animation matching this request's flag.
				handler.sendEmptyMessage(queryFlag);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Message m=handler.obtainMessage();
				m.what=QUERY_DATA_FAIL;
				m.arg1=queryFlag;
				m.arg2=-1;
				handler.sendMessage(m);
				// Same handling for a failure delivered as a plain string.
				handler.sendEmptyMessage(queryFlag);
			}
		});
	}
	
	private void getStudentSubjects(String userId){
		String url=ServerUrl.getInstance().getQueryStudentSubjectsUrl();
		RequestParams params=ServerUrl.getInstance().getQueryStudentSubjectsUrlParams(userId);
		HttpUtil.post(this, url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				if(response!=null){
					String json=response.toString();
					List<SubjectBean> datas=ResolveJsonHelper.getInstance().getModelArray(json, SubjectBean.class);
					if(datas!=null && !datas.isEmpty()){
						subjectNames.add("全部");
						for(SubjectBean bean : datas){
							subjectNames.add(bean.getName());
						}
						subjectWheel.setDatas(subjectNames);
						subjectWheel.setUnitText("");
						subjectWheel.setCurrentIndex(0);
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item shows a long toast; otherwise the bean is passed to HomeWorkDetailActivity
		// under its ENTITY key.
		HomeWorkBean bean=(HomeWorkBean)adapter.getItem(position);
		
		if(bean==null){
			Toast.makeText(this, R.string.hw_data_invalid_tag, Toast.LENGTH_LONG).show();
		}else{
			startActivity(new Intent(this, HomeWorkDetailActivity.class)
					.putExtra(HomeWorkDetailActivity.ENTITY, bean));
		}
	}
}
