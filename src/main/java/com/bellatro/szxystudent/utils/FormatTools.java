/*
 * Lazily created singleton whose only method writes a Bitmap to a file as PNG.
 */
package com.bellatro.szxystudent.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存工具
 */
public class FormatTools {

	private static FormatTools instance;

	private FormatTools() {
	}

	public static synchronized FormatTools getInstance() {
		if (instance == null) {
			instance = new FormatTools();
		}
		return instance;
	}

	/**
	 * 把bitmap以PNG格式写到path，所在文件夹不存在时先创建
	 * 
	 * @return 是否写成功
	 */
	public boolean saveMyBitmap(String path, Bitmap bitmap, int quality) {
		File file = new File(path);
		File parent = file.getParentFile();
		// The mkdirs result is not checked; if it fails, FileOutputStream throws
		// FileNotFoundException, which is an IOException, and the method returns false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality value for this format.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed whether compress succeeded, failed or threw.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
