/*
 * Holds the app's paths on external storage: a root folder and, beneath it, a dot-prefixed hidden
 * cache folder for saved micro-lessons.
 */
package com.bellatro.szxystudent.tool;

import android.os.Environment;

import java.io.File;

public class Constants {
    /**
     * 主目录
     */
    public final static String STORAGE_ROOT_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/szxy/student";
    /**
     * 微课保存目录
     */
    public final static String WEIKE_SAVE_DIR =
            STORAGE_ROOT_DIR + File.separator + ".weike/cache";
}
