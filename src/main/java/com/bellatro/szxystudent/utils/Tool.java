/*
 * Checks whether external storage is mounted and returns its root path, or null when it is not
 * mounted.
 */
package com.bellatro.szxystudent.utils;

import android.os.Environment;

public class Tool {

	/**
	 * 判断SD卡是否已挂载
	 */
	public static boolean isSdcardExist() {
		// Only MEDIA_MOUNTED counts, so a read-only mount reports false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取SD卡根路径
	 * 
	 * @return 存储路径，SD卡未挂载时为null
	 */
	public static String getSdcardPath() {
		String absolutePath = null;
		if (isSdcardExist()) {
			absolutePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		}
		return absolutePath;
	}

}
