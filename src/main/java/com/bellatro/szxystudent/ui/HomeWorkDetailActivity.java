/*
 * Shows one homework's details and its grid of micro-lesson videos, downloads a tapped video when
 * it is not already saved, plays it in WKPlayActivity and reports how far the student watched.
 * onCreate reads the HomeWorkBean from the intent or the saved state, and initView fills the
 * header, the grid and the mobile-data confirmation dialog, then asks for storage permission. A
 * tap in onItemClick either starts the player on the local file or starts a DLManager download.
 * The WeikeDownLoadListener callbacks for that download post messages to the handler, which drives
 * the progress dialog and starts the player once the file is done. When the player returns
 * RESULT_OK, onActivityResult sends the watched time and finish flag through uploadStudyProgress
 * and refreshes the row, and the upload's outcome comes back through the same handler.
 */
package com.bellatro.szxystudent.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.SimpleDListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bellatro.lib.aswkplaylib.test.WKPlayActivity;
import com.bellatro.szxystudent.adapters.HomeWorkWeikeDetailAdapter;
import com.bellatro.szxystudent.application.CustomApplication;
import com.bellatro.szxystudent.bean.HomeWorkBean;
import com.bellatro.szxystudent.dialog.CMConfirmationDialog;
import com.bellatro.szxystudent.dialog.CMProgressDialog;
import com.bellatro.szxystudent.http.HttpUtil;
import com.bellatro.szxystudent.http.RequestParamsUtil;
import com.bellatro.szxystudent.tool.CheckPermission;
import com.bellatro.szxystudent.tool.Constants;
import com.bellatro.szxystudent.tool.Tool;
import com.bellatro.szxystudent.utils.ServerUrl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/************************************************************
 * @Description: 作业详情界面
 ************************************************************/
public class HomeWorkDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        CheckPermission.IPermissionDialogListener,CMConfirmationDialog.ConfirmationListener {
    /**
     * Key for the HomeWorkBean, both in the launching intent and in the saved instance state.
     */
    public static final String ENTITY = "entity";// entity
    /**
     * Key for playPosition in the saved instance state; -1 is read back when it is absent.
     */
    public static final String PLAY_POSITION = "play_position";// play_position
    private Toolbar mToolbar;
    private TextView titleTextView;// 标题TextView
    private GridView wkListGridView;// 微课列表GridView
    private HomeWorkWeikeDetailAdapter adapter;
    private CheckPermission mCheckPermission;// 动态权限实例
    /**
     * Index of the tapped micro-lesson, taken from the grid row id; -1 means nothing has been
     * tapped, and uploadStudyProgress returns early on any negative value.
     */
    private int playPosition = -1;// 微课播放位置
    private HomeWorkBean bean;
    private CMProgressDialog progressDialog;
    /**
     * weikeUrl and saveName are set by onItemClick and read again by onEnsure, so a download
     * confirmed from the dialog uses the URL and file name of the last tapped item.
     */
    private String weikeUrl;// 微课路径
    private String saveName;// 已下载文件名
    /**
     * Parsed from the item's h:m:s text in onItemClick and passed as the play_time extra when the
     * player starts, either directly or after a download finishes.
     */
    private int playTime = 0;// 上次播放的位置（单位秒）
    private CMConfirmationDialog mCMConfirmationDialog;
    private SharedPreferences mSharedPreferences;

    /**
     * DOWNLOAD_WEIKE and UPLOAD_STUDY_PROGRESS are Message.what values, while the states below
     * travel in arg1, so the repeated 0 and 1 values never clash. As final ints with constant
     * initialisers they can serve as case labels.
     */
    public final int DOWNLOAD_WEIKE = 0;// 下载微课视频
    public final int DOWNLOAD_WEIKE_START = 0;// 开始
    public final int DOWNLOAD_WEIKE_FINISH = 1;// 下载结束，可进行播放了
    public final int DOWNLOAD_WEIKE_PROGRESS = 2;// 下载进度
    public final int DOWNLOAD_WEIKE_ERROR = 3;// 下载出错

    public final int UPLOAD_STUDY_PROGRESS = 1;// 上传学习进度花费时间
    public final int UPLOAD_STUDY_PROGRESS_SUCCESS = 1;// 上传学习进度成功
    public final int UPLOAD_STUDY_PROGRESS_FAIL = 0;// 上传学习进度失败

    //请求播放请求码
    private final int START_PLAY_REQUEST_CODE = 1;

    /**
     * Parses the stored deadline text and reformats it with month, day and time only, dropping the
     * year; both formats use the device's default locale and time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat deadlineDateFormat = new SimpleDateFormat("MM-dd HH:mm");// 时间格式
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Created as a field while the activity is constructed on the main thread, so it is bound to
     * the main looper. Download and HTTP callbacks post here so the dialog, toasts and
     * startActivityForResult run on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_WEIKE:// 处理微课下载
                    switch (msg.arg1) {
                        case DOWNLOAD_WEIKE_START:// 开始微课下载
                            if (progressDialog != null) {
                                progressDialog.show();
                            }
                            break;
                        case DOWNLOAD_WEIKE_FINISH:// 微课下载结束
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // msg.obj carries the absolute path of the finished file from
                            // onFinish; arg2 (100) is not read here.
                            startActivityForResult(new Intent(HomeWorkDetailActivity.this, WKPlayActivity.class)
                                    .putExtra("path", (String) msg.obj)
                                    .putExtra("play_time", playTime), START_PLAY_REQUEST_CODE);
                            break;
                        case DOWNLOAD_WEIKE_PROGRESS:// 微课下载进度
                            if (progressDialog != null && progressDialog.isShowing()) {
                                // arg2 holds the percent computed in onProgress, so 25 shows the
                                // downloading text followed by 25%.
                                progressDialog.setPrompt(getResources().getString(R.string.downloading) + msg.arg2 + "%");
                            }
                            break;
                        case DOWNLOAD_WEIKE_ERROR:// 微课下载失败
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(HomeWorkDetailActivity.this, R.string.hw_weike_download_fail_tag, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        default:
                            break;
                    }
                    break;
                case UPLOAD_STUDY_PROGRESS:// 用户进行进行上传
                    switch (msg.arg1) {
                        case UPLOAD_STUDY_PROGRESS_FAIL:// 用户学习进行上传失败
                            Toast.makeText(HomeWorkDetailActivity.this, R.string.hw_weike_upload_study_progress_fail_tag, Toast.LENGTH_LONG).show();
                            break;
                        case UPLOAD_STUDY_PROGRESS_SUCCESS:// 用户学习进度上传成功
                            Toast.makeText(HomeWorkDetailActivity.this, R.string.hw_weike_upload_study_progress_success_tag, Toast.LENGTH_LONG).show();
                            // The list refresh broadcast goes out only on a successful upload,
                            // never on failure.
                            sendBroadcast(new Intent(HomeWorkListActivity.REFLESH_LIST_BROADCAST));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown what values.
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work_detail_layout);
        // Set before any finish, which hands the result back; onDestroy comes too late.
        setResult(RESULT_OK);
        // A fresh start reads the bean from the intent. After recreation, both the bean and the
        // last played position come from the state written in onSaveInstanceState.
        if (savedInstanceState == null)
            bean = (HomeWorkBean) getIntent().getSerializableExtra(ENTITY);
        else {
            playPosition = savedInstanceState.getInt(PLAY_POSITION, -1);
            bean = (HomeWorkBean) savedInstanceState.getSerializable(ENTITY);
        }

        // Without a bean, initView is skipped and the activity finishes, so the grid, dialogs and
        // permission request are never set up.
        if (bean == null) {// 数据错误
            Toast.makeText(HomeWorkDetailActivity.this, R.string.hw_data_invalid_tag, Toast.LENGTH_LONG)
                    .show();
            finish();
        } else {
            initView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so onCreate can rebuild the screen and onActivityResult still
        // knows which row the player was for after recreation.
        outState.putSerializable(ENTITY, bean);
        outState.putInt(PLAY_POSITION, playPosition);
    }

    private void initView() {
        // The same constant serves as the preferences file name and as the key. Its boolean, false
        // when missing, decides in onItemClick whether a download starts without asking.
        mSharedPreferences = getSharedPreferences(com.bellatro.szxystudent.utils.Constants.SAVE_MOBLIE_CHECK, MODE_PRIVATE);
        CustomApplication.getInstance().setMobilePlay(mSharedPreferences.getBoolean(com.bellatro.szxystudent.utils.Constants.SAVE_MOBLIE_CHECK, false));
        // The confirmation dialog is built once here, and its buttons reach onEnsure and onCancel
        // through the listener.
        mCMConfirmationDialog = new CMConfirmationDialog(this);
        mCMConfirmationDialog.setCanceledOnTouchOutside(true);
        mCMConfirmationDialog.setPrompt(getResources().getText(R.string.ismobileplay_text).toString());
        mCMConfirmationDialog.setConfirmationListener(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) findViewById(R.id.toolbar_title);
        titleTextView.setText(R.string.title_home_work_list_tag);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.navigation_back_pic);
        mToolbar.setTitle("");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This local titleTextView hides the field of the same name and fills the homework header,
        // not the toolbar.
        TextView titleTextView = (TextView) findViewById(R.id.item_hw_title_textview);// 标题
        TextView authorTextView = (TextView) findViewById(R.id.item_hw_author_textview);// 作者
        TextView deadlineTextView = (TextView) findViewById(R.id.item_hw_deadline_textview);// 截至时间
        Resources resources = getResources();
        String title = bean.getTitle();
        // Null or empty text falls back to an unknown placeholder string, here and likewise for
        // the author and the deadline.
        if (title != null && !title.equals("")) {
            titleTextView.setText(bean.getTitle());
        } else {
            titleTextView.setText(R.string.hw_item_unknown_title_tag);
        }
        String publisherName = bean.getPublisherName();
        if (bean.getPublisherName() != null && !bean.getPublisherName().equals("")) {
            // The teacher suffix string is appended directly after the publisher's name.
            authorTextView.setText(publisherName + resources.getString(R.string.teacher));
        } else {
            authorTextView.setText(R.string.hw_item_unknown_author_tag);
        }
        String deadline = bean.getFmtFinishedDate();
        if (deadline != null && !deadline.equals("")) {
            // Any parse failure shows the unknown-time text instead of the raw value.
            try {
                Date date = dateFormat.parse(deadline);
                deadlineTextView.setText(deadlineDateFormat.format(date));
            } catch (Exception e) {
                deadlineTextView.setText(R.string.hw_item_unknown_time_tag);
            }
        } else {
            deadlineTextView.setText(R.string.hw_item_unknown_time_tag);
        }
        progressDialog = new CMProgressDialog(HomeWorkDetailActivity.this);
        wkListGridView = (GridView) findViewById(R.id.hw_weike_list_gridview);
        adapter = new HomeWorkWeikeDetailAdapter(this);
        wkListGridView.setAdapter(adapter);
        wkListGridView.setOnItemClickListener(this);
        // The grid row id later becomes playPosition, which uploadStudyProgress and
        // onActivityResult use as an index into this same list and into the adapter.
        adapter.addAll(bean.getMicroArray());
        adapter.reDraw();

        mCheckPermission = new CheckPermission();
        mCheckPermission.setPermissionDialogListener(this);
        // This request code must match the case handled in onRequestPermissionsResult.
        mCheckPermission.requestPermission(this, getResources().getString(R.string.storage_permission_needed), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                CheckPermission.REQUEST_READ_WIRTE_STORAGE_PERMISSION);
    }

    @Override
    public void onEnsure() {
        if(mCMConfirmationDialog!=null){
            mCMConfirmationDialog.dismiss();
        }
        // Starts the download the user confirmed, using the URL and name stored by the last
        // onItemClick.
        DLManager.getInstance(this).dlStart(weikeUrl, Constants.WEIKE_SAVE_DIR, saveName, false, new WeikeDownLoadListener());
    }

    @Override
    public void onCancel() {
        if(mCMConfirmationDialog!=null){
            mCMConfirmationDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local bean is one micro-lesson item and hides the homework field of the same name
        // within this method.
        HomeWorkBean.WeikeInnerBean bean = (HomeWorkBean.WeikeInnerBean) adapter.getItem(position);
        if (bean == null) {
            Toast.makeText(HomeWorkDetailActivity.this, R.string.hw_data_invalid_tag, Toast.LENGTH_LONG).show();
        } else {
            weikeUrl = bean.getHttpUrl();// 获取微课地址
            if (weikeUrl != null && !weikeUrl.equals("")) {
                // An SD card is required because the video is saved under
                // Constants.WEIKE_SAVE_DIR.
                if (!Tool.isSdcardExist()) {// 检查SDCard是否插入
                    Toast.makeText(HomeWorkDetailActivity.this, R.string.no_sdcard, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Reset first so a value from a previously tapped item never carries over
                        // when this item's text is missing or malformed.
                        playTime = 0;
                        String playTimeStr = bean.getFormatLastPlayTime();
                        if (playTimeStr != null && !TextUtils.isEmpty(playTimeStr)) {// 有格式化后的上次播放时间
                            // Splits s, m:s or h:m:s into seconds: "1:2:5" gives 1*3600 + 2*60 + 5
                            // = 3725. Four or more parts give 0, and a non-numeric part throws
                            // into the empty catch before playTime is assigned, leaving it at 0.
                            String[] times = playTimeStr.split(":");
                            int len = times.length;
                            switch (len) {
                                case 1:
                                    playTime = Integer.parseInt(times[0]);
                                    break;
                                case 2:
                                    playTime = Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]);
                                    break;
                                case 3:
                                    playTime = Integer.parseInt(times[0]) * 60 * 60 + Integer.parseInt(times[1]) * 60 + Integer.parseInt(times[2]);
                                    break;
                                default:
                                    playTime = 0;
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Recorded even when the video plays at once, since onActivityResult reads it
                    // when the player returns.
                    playPosition = (int) id;
                    // The file name is everything after the last slash, so a/b/lesson1.mp4 becomes
                    // lesson1.mp4; a URL with no slash keeps its whole text.
                    saveName = weikeUrl.substring(weikeUrl.lastIndexOf("/") + 1, weikeUrl.length());
                    Tool.isExistAndMakeFile(Constants.WEIKE_SAVE_DIR);// 判断文件夹是否存在，如果不存在则创建
                    File weikeFile = new File(Constants.WEIKE_SAVE_DIR + File.separator + saveName);
                    // A file of that name already on disk is played directly, with no download and
                    // no mobile-data prompt.
                    if (weikeFile.exists()) {// 已下载，直接进行播放
                        startActivityForResult(new Intent(this, WKPlayActivity.class)
                                .putExtra("path", Constants.WEIKE_SAVE_DIR + File.separator + saveName)
                                .putExtra("play_time", playTime), START_PLAY_REQUEST_CODE);
                    } else {// 未下载，进行下载操作
                        // With mobile play allowed, the download starts at once; otherwise the
                        // dialog asks first, and onEnsure starts it.
                        if(CustomApplication.getInstance().isMobilePlay()){
                            DLManager.getInstance(this).dlStart(weikeUrl, Constants.WEIKE_SAVE_DIR, saveName, false, new WeikeDownLoadListener());
                        }else{
                            mCMConfirmationDialog.show();
                        }
                    }
                }
            } else {
                Toast.makeText(HomeWorkDetailActivity.this, R.string.hw_data_invalid_tag, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private class WeikeDownLoadListener extends SimpleDListener {
        /**
         * Total size reported by onStart. It stays 0 until then, and onProgress sends nothing
         * while it is 0, which also avoids a division by zero.
         */
        private int fileLength = 0;

        public WeikeDownLoadListener() {
        }

        /**
         * 下载结束时调用
         */
        @Override
        public void onFinish(File file) {
            super.onFinish(file);
            // The absolute path goes in obj so the handler can start the player on it.
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_WEIKE, DOWNLOAD_WEIKE_FINISH, 100, file.getAbsolutePath()));
        }

        /**
         * 下载准备时调用
         */
        @Override
        public void onPrepare() {
            super.onPrepare();
        }

        /**
         * 下载请求开始时调用
         */
        @Override
        public void onStart(String fileName, String realUrl, int fileLength) {
            super.onStart(fileName, realUrl, fileLength);
            this.fileLength = fileLength;
            // Makes the handler show the progress dialog.
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_WEIKE, DOWNLOAD_WEIKE_START, 0));
        }

        /**
         * 下载进度变化时调用
         */
        @Override
        public void onProgress(int progress) {
            super.onProgress(progress);
            Log.d("progress", progress + "");
            if (fileLength > 0) {
                // Float division keeps the fraction: progress 512000 of 2048000 gives 0.25 * 100 =
                // 25, where integer division would give 0 until the end.
                int p = (int) ((((float) progress) / fileLength) * 100);
                handler.sendMessage(handler.obtainMessage(DOWNLOAD_WEIKE, DOWNLOAD_WEIKE_PROGRESS, p));
            }
        }

        /**
         * 下载暂停时调用
         */
        @Override
        public void onStop(int progress) {
            super.onStop(progress);
        }

        /**
         * 下载过程中出错时调用
         */
        @Override
        public void onError(int status, String error) {
            super.onError(status, error);
            // Through the handler, this dismisses the dialog and shows the failure toast.
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_WEIKE, DOWNLOAD_WEIKE_ERROR, 100));
        }
    }

    @Override
    public void permissionReqConfirm(String permission) {
    }

    @Override
    public void permissionReqDeny(String permission) {
        // Only storage permissions close the screen. Posting to the handler runs the toast and
        // finish on the main thread after the current callback returns.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeWorkDetailActivity.this, getResources().getString(R.string.storage_permisiion_denied), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CheckPermission.REQUEST_READ_WIRTE_STORAGE_PERMISSION: {
                // Acts only on an explicit denial of the first permission; an empty grantResults,
                // which occurs when the request is interrupted, is ignored.
                if (grantResults.length >= 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // When shouleShowRequestPersissionDialog returns true, the denial closes the
                    // screen via permissionReqDeny; otherwise showJumpToDetailsDialog is shown and
                    // the screen stays open.
                    if (mCheckPermission.shouleShowRequestPersissionDialog(this, permissions[0])) {
                        permissionReqDeny(permissions[0]);
                    } else {
                        mCheckPermission.showJumpToDetailsDialog(this, permissions[0]);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the player request is handled; any other result leaves the row and
        // the server untouched.
        if (resultCode == RESULT_OK && requestCode == START_PLAY_REQUEST_CODE) {// 播放完毕后同步上传学习进度
            sendBroadcast(new Intent("com.bellatro.szxystudent.hx.user.error"));
            // VOIDE_LOOK arrives as text and is parsed into the finish flag, where 1 marks the
            // video as watched.
            int flag = Integer.parseInt(data.getStringExtra("VOIDE_LOOK"));
            // The player returns milliseconds; dividing by 1000 gives whole seconds and drops the
            // remainder.
            int playTime = data.getIntExtra("play_time", 0) / 1000;
            String userId = CustomApplication.getInstance().getUserInfo().getWebUserId();
            // Runs before the row is changed below, so its no-change check compares against the
            // values from before this playback.
            uploadStudyProgress(playPosition, flag, playTime, userId);// 上传学习进度
            if (adapter != null) {
                HomeWorkBean.WeikeInnerBean bean = (HomeWorkBean.WeikeInnerBean) adapter.getItem(playPosition);
                if (flag == 1) {// 微课被看过
                    bean.setFinishedFlag(1);
                }
                // Turns seconds back into the h:m:s text that onItemClick parses, without zero
                // padding: 3725 gives 1, 2 and 5, stored as "1:2:5".
                int hour = playTime / 3600;
                int minut = (playTime - hour * 3600) / 60;
                int sec = playTime - hour * 3600 - minut * 60;
                bean.setFormatLastPlayTime(hour + ":" + minut + ":" + sec);
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * 上传学习进度
     *
     * @param position   播放微课的位置
     * @param finishFlag 播放完毕标识 1：播放完毕 0：未播放完毕
     * @param playTime   播放的时长
     * @param userId     网站用户ID
     */
    public void uploadStudyProgress(final int position, int finishFlag, final int playTime, String userId) {
        // Returns silently on a negative position (nothing played yet), a missing bean or list, or
        // a position past the end of the micro-lesson list.
        if (position < 0 || bean == null) {
            return;
        }
        List<HomeWorkBean.WeikeInnerBean> lists = bean.getMicroArray();
        if (lists == null || lists.isEmpty() || position >= lists.size()) {
            return;
        }
        HomeWorkBean.WeikeInnerBean weike = lists.get(position);
        if (weike == null) {
            return;
        }
        int lastPlayTime;
        try {
            // A plain number parses as seconds, while colon text such as "1:2:5" throws and counts
            // as 0.
            lastPlayTime = Integer.parseInt(weike.getFormatLastPlayTime());
        } catch (Exception e) {
            lastPlayTime = 0;
        }
        int flag = weike.getFinishedFlag();
        // Skips the request when neither the flag nor the time differs from the stored item.
        if (flag == finishFlag && lastPlayTime == playTime) {// 标识和时长都没变时，不需要更新
            return;
        }
        // Once an item is stored as finished, no further progress is sent for it, whatever
        // finishFlag is.
        if (flag == 1) {// 已看完时，不进行更新
            return;
        }
        String lessionId = bean.getPublishMicroLessonId();// 课程ID
        int publisher = bean.getPubliserId();// 发布者ID
        String microId = weike.getId();// 微课ID
        String url = ServerUrl.getInstance().getUploadStudyProgressUrl();
        // Time and publisher id are sent as strings, while finishFlag is passed as an int.
        RequestParams params = RequestParamsUtil.getUploadStudyProgressUrlParams(microId, playTime + "", finishFlag, publisher + "", userId, lessionId);
        HttpUtil.post(this, url, params, new JsonHttpResponseHandler(){
            /**
             * 失败时调用
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A 200 reply whose body contains success counts as success, even though it
                // arrives through this failure callback.
                if (statusCode == 200 && responseString != null && responseString.contains("success")) {
                    handler.sendMessage(handler.obtainMessage(UPLOAD_STUDY_PROGRESS ,UPLOAD_STUDY_PROGRESS_SUCCESS, 0));
                } else {
                    handler.sendMessage(handler.obtainMessage(UPLOAD_STUDY_PROGRESS ,UPLOAD_STUDY_PROGRESS_FAIL, 0));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A JSON error body, object or array, always counts as failure.
                handler.sendMessage(handler.obtainMessage(UPLOAD_STUDY_PROGRESS ,UPLOAD_STUDY_PROGRESS_FAIL, 0));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.sendMessage(handler.obtainMessage(UPLOAD_STUDY_PROGRESS ,UPLOAD_STUDY_PROGRESS_FAIL, 0));
            }
            /**
             * 成功时被调用
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // Success depends on the body containing the word success, not on the status code
                // alone.
                if(responseString!=null && responseString.contains("success")){
                    handler.sendMessage(handler.obtainMessage(UPLOAD_STUDY_PROGRESS ,UPLOAD_STUDY_PROGRESS_SUCCESS, 0));
                }else {
                    handler.sendMessage(handler.obtainMessage(UPLOAD_STUDY_PROGRESS ,UPLOAD_STUDY_PROGRESS_FAIL, 0));
                }
            }
        });
    }
}
