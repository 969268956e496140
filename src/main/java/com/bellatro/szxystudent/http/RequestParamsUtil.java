/*
 * Builds the loopj RequestParams bodies for the app's HTTP calls: each static method creates a
 * fresh RequestParams, puts its arguments under fixed keys and returns it for the caller to send.
 * Only the login builder adds device and app fields and a signature computed over those same
 * values.
 */
package com.bellatro.szxystudent.http;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.bellatro.szxystudent.tool.Tool;
import com.bellatro.szxystudent.utils.WechatCallbackApi;

public class RequestParamsUtil {

	public static RequestParams LoginParams(Context mContext, String username,
			String password, String timestamp) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		// The client version is the device model name, a space, then the OS release string; the
		// signature below rebuilds this same string.
		params.put("clientVersion", android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE);
		params.put("clientOs", "Android");
		params.put("appVersion", Tool.getAppVersionName(mContext));
		params.put("userType", 3);
		params.put("timestamp", timestamp);
		// The digest covers the values in the same order as the fields put above, with userType as
		// the string "3" to match the int 3, so any field added or changed above must be changed
		// here the same way.
		params.put("signature", WechatCallbackApi.getDigestApi(new String[] {
				username, password,
				android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE, "Android",
				Tool.getAppVersionName(mContext), "3", timestamp }));
		return params;
	}

	public static RequestParams getSubjectParams(String userId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		return params;
	}

	public static RequestParams getClassParams(String userId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		return params;
	}
	public static RequestParams getUploadStudyProgressUrlParams(String microId, String lastPlayTime, int finishedFlag, String publisherId, String userId, String publishLessonId) {
		RequestParams params = new RequestParams();
		params.put("microId", microId);
		params.put("lastPlayTime", lastPlayTime);
		params.put("finishedFlag", finishedFlag);
		params.put("publisherId", publisherId);
		params.put("userId", userId);
		params.put("publishLessonId", publishLessonId);
		return params;
	}
 
	/**
	 * Paging here uses the keys "pageSize" and "pageNo", while getStudyListUrlParams uses
	 * "pageNumber" and takes the page number before the page size.
	 */
	public static RequestParams getQueryHomwWorkUrlParams(String userId,int pageSize,int pageNo,String subjectName) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageSize", pageSize);
		params.put("pageNo", pageNo);
		params.put("subjectName", subjectName);
		return params;
	}
	
	public static RequestParams getQueryStudentSubjectsUrlParams(String userId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		return params;
		
	}

	/**
	 * Argument order is page number then page size, the reverse of getQueryHomwWorkUrlParams.
	 */
	public static RequestParams getStudyListUrlParams(String userId,
			String subjectName, int pageNumber, int pageSize) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("subjectName", subjectName);
		params.put("pageNumber", pageNumber);
		params.put("pageSize", pageSize);
		return params;
	}

}
