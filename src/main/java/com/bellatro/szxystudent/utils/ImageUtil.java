/*
 * Turns an image Uri into a file-system path. File Uris and Uris with no scheme give their own
 * path. Content Uris are looked up in the MediaStore DATA column. Every miss gives an empty string
 * rather than null.
 */
package com.bellatro.szxystudent.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtil {

	/**
	 * 图片Uri对应的文件路径：file类型取路径，content类型查MediaStore的DATA列。
	 * 
	 * @return 文件路径，查不到时为空字符串（调用方用它建File再判断是否存在）
	 */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null) {
			return "";
		}
		String scheme = uri.getScheme();
		// A null scheme counts as a file, as for a bare "/sdcard/a.png" parsed into a Uri.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			String path = uri.getPath();
			return path == null ? "" : path;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String path = "";
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0 && cursor.getString(index) != null) {
						path = cursor.getString(index);
					}
				}
			} finally {
				// Closing in finally frees the cursor even when query or getString throws.
				if (cursor != null) {
					cursor.close();
				}
			}
			return path;
		}
		return "";
	}
}
