/*
 * Holds shared constants: folder paths under the external storage root, preference file and key
 * names, broadcast action strings and a shared login password. The storage paths are computed
 * once, when the class is first loaded.
 */
package com.bellatro.szxystudent.utils;

import android.os.Environment;

import java.io.File;

/**
 * 
 * 常量类
 */
public class Constants {
    
    /**
     * 存储路径
     */
	public static final String ROOT_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "stuweike";
	
	/**
	 * 图片压缩存储路径
	 */
	public static final String FILE_ZOOM_DIR = ROOT_DIR + File.separator
            + "zoomImage";
	/**
	 * This path is built with a literal '/' instead of File.separator, and it points to the cache
	 * folder inside ROOT_DIR.
	 */
	public static final String FILEPATH_CACHE = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/stuweike/cache";
	/**
	 * 用户保存文件名
	 */
	public static final String SAVE_ACCOUNT_SHAREPREFERENCE = "com.bellatro.szxystudent.usersave";
   
	/**
	 * 用户保存的手机号
	 */
	public static final String SAVE_MOBLIE_CHECK = "com.bellatro.szxystudent.check";
	
	/**
	 * 好友、群组自动更新通知
	 */
	public static final String SERVICE_MSG_UPUPDATE = "com.bellatro.szxystudent.hx.user.error";
	    
	/**
     * service发送消息ACTION
     */
	public static final String  SERVICE_NOTIFY_CONFLICT_TYPE = "com.bellatro.szxystudent.hx.user.error";
    /**
     * 连接管理器
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    
    /**
     * 环信统一登陆密码
     */
    public static final String HX_PWD="YOUR_HX_PASSWORD";
}
