/*
 * Static wrapper around one AsyncHttpClient shared by every caller. post passes the context as a
 * tag, so cancelRequests can later cancel everything started with that context.
 */
package com.bellatro.szxystudent.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求工具，全应用共用一个AsyncHttpClient。
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		client.post(context, url, params, responseHandler);
	}

	/**
	 * 取消该context发起的全部请求
	 */
	public static void cancelRequests(Context context) {
		// true lets requests that are already running be interrupted.
		client.cancelRequests(context, true);
	}
}
