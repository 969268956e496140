/*
 * Sets up the Universal Image Loader library and loads images into ImageViews with a placeholder
 * and optional rounded corners. getInstance creates one shared instance from the application
 * context, and its constructor initialises the global ImageLoader. The ImageLoader method builds
 * display options on each call and attaches a listener that fades in each URI the first time it
 * loads. release clears that listener's history and drops the instance, so the next getInstance
 * constructs a new one.
 */
package com.bellatro.szxystudent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * imageloader图片下载工具类
 */

public class ImageLoaderUtil {
	private static ImageLoaderUtil instance;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
	
	/**
	 * This is not synchronized. Calling getApplicationContext keeps the singleton from holding on
	 * to an Activity.
	 */
	public static ImageLoaderUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderUtil(context.getApplicationContext());
		}
		return instance;
	}
	/**
	 * 图片下载初始化
	 * @param context
	 */
	public ImageLoaderUtil(Context context) {
		// Decoded images are capped at 800x800 in memory, and the memory cache is 2 MB with
		// frequency-based eviction. Three threads load images in LIFO order, so the newest request
		// starts first. Downloads use a 10 s connect timeout and a 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(800, 800)
				// 即保存的每个缓存文件的最大长宽
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 读取图片的线程优先级
				.denyCacheImageMultipleSizesInMemory()
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				// 设置使用什么策略，默认是缓存强引用最近使用的图片，其它的删除
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
			    .tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 10000, 30000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
		
	}
	/**
	 * ImageLoader加载图片
	 * @param path
	 * @param image
	 */
	public void ImageLoader(String path,ImageView image,int rounder,int error) {
		
		// A null path becomes empty, so the library treats it as an empty URI and shows the error
		// drawable.
		if (path == null || TextUtils.isEmpty(path)) {
			path = "";
		}
		// The same drawable id is shown while loading, for an empty URI and on failure.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
		.showImageOnLoading(error)
		.showImageForEmptyUri(error) // resource or drawable
		.showImageOnFail(error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading(true);
		// rounder is the corner radius in pixels. Zero or a negative value gives square corners.
		if (rounder > 0) {
			builder.displayer(new RoundedBitmapDisplayer(rounder));
		} else {
			builder.displayer(new SimpleBitmapDisplayer());
		}
		// options is replaced on every call, so it only ever holds the most recent request's
		// settings.
		options=builder.build();
		ImageLoader.getInstance().displayImage(path, image,
				options, mAnimateFirstDisplayListener);
		
	}
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Records each URI that has already faded in. The list grows for as long as the listener
		 * lives, until release clears it.
		 */
		private List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A load still running at release completes after the list is gone.
			if (loadedImage != null && displayedImages != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a given URI animates, over 1000 ms. Later
				// loads of it, including cache hits, appear without a fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					displayedImages.add(imageUri);
				}
			}
		}
		public void release() {
			if ( displayedImages!= null) {
				displayedImages.clear();
				displayedImages = null;
			}
		}
	}
	/**
	 * 对实例内所有的非静态变量进行回收，主要是实现了回收加载图片时使用的对象mAnimateFirstDisplayListener
	 */
	public void insideRelease() {
		if (mAnimateFirstDisplayListener != null) {
			mAnimateFirstDisplayListener.release();
			mAnimateFirstDisplayListener = null;
		}
	}
	
	/**
	 * After this runs, getInstance builds a new instance, and the listener state of the old one is
	 * gone.
	 */
	public static void release() {
		if (instance != null) {
			instance.insideRelease();
			instance = null;
		}
	}
}
