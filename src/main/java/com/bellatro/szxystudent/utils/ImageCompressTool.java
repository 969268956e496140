/*
 * Decides whether an image file is larger than 65 KB, and writes a smaller JPEG copy that fits
 * under that limit. isNeedZoom checks that the path exists, then checks its extension through
 * getSuffix and isImageFile, then checks its size. compress lowers the JPEG quality in steps of 5,
 * starting from 100. compress2 keeps quality at 100 and instead raises the decode sample size from
 * 1 to 20. Both methods delete any existing target first and delete each attempt that comes out
 * too large. With compress, the target is therefore left on disk only when it succeeds.
 */
package com.bellatro.szxystudent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩类
 * 
 */
public class ImageCompressTool {

	/**
	 * The limit is in kilobytes. Every size check compares a file length against OVER_SIZE * 1024,
	 * which is 66560 bytes.
	 */
	private static final int OVER_SIZE = 65;

	/**
	 * 判断给定的文件路径指向的文件是否需要进行图片压缩
	 * 
	 * @param filePath
	 *            文件路径
	 * @return true-需要，false-不需要
	 */
	public static boolean isNeedZoom(String filePath) {
		boolean rst = false;
		if (filePath != null && !TextUtils.isEmpty(filePath)) {
			File f = new File(filePath);
			if (f.exists() || f.isFile()) {
				String imgSuffix = getSuffix(filePath);
				// getSuffix keeps the case of the text after the last dot. For example,
				// 'photo.JPG' yields 'JPG', and isImageFile rejects that.
				if (imgSuffix != null && !TextUtils.isEmpty(imgSuffix)
						&& isImageFile(imgSuffix) && f.length() > (OVER_SIZE * 1024)) {
					rst = true;
				}
			}
		}
		return rst;
	}

	/**
	 * 图片压缩（质量压缩 / 65k以内）
	 * 
	 * @param oriFilePath
	 *            原图存储路径
	 * @param zoomFilePath
	 *            压缩后图片存储路径
	 * @return true - 压缩后图片大小不超过65k，false - 压缩后图片大小依旧大于65k
	 */
	public static boolean compress(String oriFilePath, String zoomFilePath)
			throws Exception {
		boolean rst = false;
		if (oriFilePath == null || TextUtils.isEmpty(oriFilePath)
				|| zoomFilePath == null || TextUtils.isEmpty(zoomFilePath)) {
			return rst;
		}
		File oriFile = new File(oriFilePath);
		File zoomFile = new File(zoomFilePath);
		// Returns false without writing anything when the source is missing or its extension is
		// not one that isImageFile accepts.
		if (oriFile == null || !oriFile.exists()
				|| !isImageFile(getSuffix(oriFile.getAbsolutePath()))) {
			return rst;
		}
		// Clearing the target first means a file left by an earlier call cannot pass the later
		// length check as if it were this call's result.
		if (zoomFile != null && zoomFile.exists()) {
			zoomFile.delete();
		}

		// The image is decoded once at full size, and that one bitmap is reused for every quality
		// step.
		Bitmap bm = BitmapFactory.decodeFile(oriFilePath);
		if (bm == null) { // 无法解码
			return rst;
		}
		int options = 100;
		// Quality runs 100, 95, ..., 5, which is at most 20 attempts. If even quality 5 is over
		// 66560 bytes, the loop ends with rst false and no target file.
		while (options >= 5) {
			// 根据原文件路径生成压缩文件
			FileOutputStream fos = new FileOutputStream(zoomFile);
			// Each attempt overwrites the target through a new stream. The stream is closed before
			// the length is read, so the whole JPEG is measured.
			rst = bm.compress(Bitmap.CompressFormat.JPEG, options, fos);
			fos.close();
			if (rst) {
				if (zoomFile != null && zoomFile.exists()
						&& zoomFile.length() <= (OVER_SIZE * 1024)) {
					rst = true;
					break;
				} else {
					rst = false;
					if (zoomFile.exists()) {
						zoomFile.delete();
					}
					options -= 5;
				}
			} else {
				if (zoomFile.exists()) {
					zoomFile.delete();
				}
				options -= 5;
			}
		}
		bm.recycle();
		return rst;
	}

	/**
	 * 图片压缩（尺寸压缩）
	 * 
	 * @param oriFilePath
	 *            原图存储路径
	 * @param zoomFilePath
	 *            压缩后图片存储路径
	 * @return true - 压缩后图片大小不超过65k，false - 压缩后图片大小依旧大于65k
	 */
	public static boolean compress2(String oriFilePath, String zoomFilePath)
			throws Exception {
		boolean rst = false;
		if (oriFilePath == null || TextUtils.isEmpty(oriFilePath)
				|| zoomFilePath == null || TextUtils.isEmpty(zoomFilePath)) {
			return rst;
		}
		File oriFile = new File(oriFilePath);
		File zoomFile = new File(zoomFilePath);
		if (oriFile == null || !oriFile.exists()
				|| !isImageFile(getSuffix(oriFile.getAbsolutePath()))) {
			return rst; 
		}
		if (zoomFile != null && zoomFile.exists()) {
			zoomFile.delete();
		}
		// With sample size i, the decoder keeps about 1/i of each dimension and may round i down
		// to a power of two. For example, a 4000x3000 image at i=4 decodes to about 1000x750.
		for (int i = 1; i <= 20; i++) {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = false;
			newOpts.inSampleSize = i;
			newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			Bitmap bm = BitmapFactory.decodeFile(oriFilePath, newOpts);
			// A decode failure at any step ends the method with rst false, because every earlier
			// attempt either failed or was too large.
			if (bm == null) { // 无法解码
				return rst;
			}
			
			File file = new File(zoomFilePath);
			FileOutputStream fos = new FileOutputStream(file);
			rst = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// The bitmap is recycled straight after writing, since each pass decodes a fresh one.
			bm.recycle();
			fos.close();
			// If compress reports failure, the written file is not deleted here, and the next
			// sample size overwrites it.
			if (rst) {
				if (file != null && file.exists()
						&& file.length() <= (OVER_SIZE * 1024)) {
					rst = true;
					break;
				} else {
					rst = false;
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
		return rst;
	}
	
	/**
	 * 判断给定的后缀名是否为图片格式
	 * 
	 * @param suffix
	 *            文件后缀名（不含"."，例如 jpg）
	 * @return true - 给定文件为图片文件，false - 给定文件为非图片文件
	 */
	public static boolean isImageFile(String suffix) {
		boolean rst = false;
		if (suffix == null || TextUtils.isEmpty(suffix)) {
			return rst;
		}
		// The comparison is exact and case-sensitive against lowercase extensions only.
		if (suffix.equals("bmp") || suffix.equals("dib")
				|| suffix.equals("gif") || suffix.equals("jfif")
				|| suffix.equals("jpe") || suffix.equals("jpeg")
				|| suffix.equals("jpg") || suffix.equals("png")
				|| suffix.equals("tif") || suffix.equals("tiff")
				|| suffix.equals("ico")) {
			rst = true;
		}
		return rst;
	}

	/**
	 * 根据给定文件路径获取文件后缀名
	 * 
	 * @param filePath
	 *            文件路径（路径格式必须包括最后的文件名，否则会出错，例如文件为
	 *            /mnt/sdcard/Download/Cache/someFile.txt，要传进来
	 *            /mnt/sdcard/Download/Cache/someFile.txt）
	 * @return 给定文件路径对应文件的后缀名，null-获取后缀名失败
	 */
	public static String getSuffix(String filePath) {
		String suffix = null;
		if (filePath != null && !TextUtils.isEmpty(filePath)) {
			// lastIndexOf gives -1 when there is no dot, so the whole path is returned. For
			// example, '/a/img' yields '/a/img', and '/a.b/c' yields 'b/c'.
			suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
		}
		return suffix;
	}

}
