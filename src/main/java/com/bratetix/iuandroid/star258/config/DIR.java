/*
 * Builds the app's storage folder paths once, when the class loads, under one base folder taken
 * from external or internal app storage; every path ends in a slash, so file names can be appended
 * directly.
 */
package com.bratetix.iuandroid.star258.config;

import android.os.Environment;

import com.bratetix.iuandroid.star258.application.base.App;

public class DIR {

    /**
     * Declared first because static fields initialise in order and the other paths read this one;
     * App.getApp() must already return the application when DIR is first used.
     */
    private static final String privatedir = getAppDIR();
    public static final String DB = privatedir + "database/";
    public static final String CACHE = privatedir + "cache/";
    public static final String LOG_CRASH = CACHE + "crash/";

    public static final String CACHE_GLIDE = CACHE + "glide/";
    public static final String CACHE_PICTURE = CACHE + "picture/";
    public static final String CACHE_AUDIO = CACHE + "audio/";
    public static final String CACHE_VIDEO = CACHE + "video/";

    public static final String TEMP = privatedir + "temp/";
    public static final String TEMP_APK = TEMP + "apk/";
    public static final String CHAT = privatedir + "chat/";
    public static final String ROOM = privatedir + "room/";
    public static final String ROOMTEMP = privatedir + "roomtemp/";

    public DIR() {
    }

    public static String getAppDIR() {
        String apkpath;
        // External app storage is picked when it is mounted or built in; only a removable card
        // that is not mounted falls back to internal files.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {// 外部存储已挂载或不可移除
            apkpath = App.getApp().getExternalFilesDir(null).getPath() + "/";
        } else {
            apkpath = App.getApp().getFilesDir().getPath() + "/";
        }
        return apkpath;
    }

}
