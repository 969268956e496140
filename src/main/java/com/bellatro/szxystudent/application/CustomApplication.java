/*
 * Application subclass that stores itself as a process-wide singleton on creation, creates three
 * storage directories named in Constants, and sets up the EMClient chat SDK. The SDK is set up
 * only in the process whose name equals the package name. It also keeps session state in memory:
 * user info, subject list, class info and a mobile-play flag, which other code reads and writes
 * through getInstance(). cleanData() ends a session: it drops the user, empties the subject list,
 * logs out of EMClient, stops HXService through the current activity and finishes an activity via
 * AppManager.
 */
package com.bellatro.szxystudent.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.bellatro.szxystudent.bean.ClassInfo;
import com.bellatro.szxystudent.bean.SubjectBean;
import com.bellatro.szxystudent.bean.UserInfo;
import com.bellatro.szxystudent.server.HXService;
import com.bellatro.szxystudent.tool.AppManager;
import com.bellatro.szxystudent.tool.Tool;
import com.bellatro.szxystudent.utils.Constants;

import java.util.Iterator;
import java.util.List;

public class CustomApplication extends Application{
	private final String TAG = CustomApplication.class.getSimpleName();
	private static CustomApplication mApplication;
	private UserInfo userInfo;
	private List<SubjectBean> subjectBeanList;
	private boolean isMobilePlay = false;
	private ClassInfo mClassInfo;

	public ClassInfo getmClassInfo() {
		return mClassInfo;
	}

	public void setmClassInfo(ClassInfo mCleassInfo) {
		this.mClassInfo = mCleassInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before HXinit, which reads mApplication for the package name and passes it to
		// EMClient as the init context.
		mApplication=this;
		Tool.isExistAndMakeFile(Constants.ROOT_DIR);
		Tool.isExistAndMakeFile(Constants.FILEPATH_CACHE);
		Tool.isExistAndMakeFile(Constants.FILE_ZOOM_DIR);
		HXinit();
	}


	private void HXinit() {
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// Android runs onCreate once per process; a null name (pid not found among running
		// processes) or any name other than the package name returns without touching EMClient, so
		// only the matching process initializes it.
		if (processAppName == null ||!processAppName.equalsIgnoreCase(mApplication.getPackageName())) {
			Log.e(TAG, "enter the service process!");
			return;
		}
		EMOptions options = new EMOptions();
		// 默认添加好友时，是不需要验证的，改成需要验证
		options.setAcceptInvitationAlways(false);
		//初始化
		EMClient.getInstance().init(mApplication, options);
		//在做打包混淆时，关闭debug模式，避免消耗不必要的资源
		EMClient.getInstance().setDebugMode(true);

	}

	/**
	 * Scans the running app processes for one whose pid matches and returns its name, or null when
	 * none matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	public static CustomApplication getInstance(){
		return mApplication;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		this.userInfo = info;
	}

	public List<SubjectBean> getSubjectBean() {
		return subjectBeanList;
	}

	public void setSubjectBean(List<SubjectBean> list) {
		this.subjectBeanList = list;
	}

	public boolean isMobilePlay() {
		return isMobilePlay;
	}

	public void setMobilePlay(boolean mobilePlay) {
		isMobilePlay = mobilePlay;
	}

	public void cleanData(){
		userInfo=null;
		// Requires setSubjectBean to have been called with a non-null list beforehand, since the
		// list starts out null.
		subjectBeanList.clear();
		exitHX();
		AppManager.getAppManager().finishActivity();
	}

	private void exitHX(){
		//退出环信
		EMClient.getInstance().logout(true);
		// Needs AppManager to report a current activity; the service is stopped through that
		// activity's context.
		Intent intent = new Intent(AppManager.getAppManager().currentActivity(), HXService.class);
		AppManager.getAppManager().currentActivity().stopService(intent);
	}

}
