/*
 * Static helpers to create a directory, read the app's version name, check for an active network
 * and check the SD card. The SD card check delegates to the utils class with the same simple name.
 */
package com.bellatro.szxystudent.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class Tool {

	/**
	 * 文件夹不存在时创建
	 * 
	 * @return 调用结束后文件夹是否存在
	 */
	public static boolean isExistAndMakeFile(String dir) {
		if (dir == null) {
			return false;
		}
		File file = new File(dir);
		if (!file.exists()) {
			// The mkdirs result is not used; isDirectory decides the answer, so a path that exists
			// as a plain file gives false.
			file.mkdirs();
		}
		return file.isDirectory();
	}

	/**
	 * 清单中的versionName，取不到时为空字符串（签名要用它，不能为null）
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks for no extra package details.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null) {
				versionName = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no active network.
		return info != null && info.isConnected();
	}

	/**
	 * 判断SD卡是否已挂载
	 */
	public static boolean isSdcardExist() {
		// The full name is needed because this class has the same simple name, Tool.
		return com.bellatro.szxystudent.utils.Tool.isSdcardExist();
	}
}
