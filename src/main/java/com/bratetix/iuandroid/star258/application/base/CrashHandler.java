/*
 * Handles uncaught exceptions through a single lazily created instance. It shows a short notice,
 * sends the stack trace to the server's debug action, and exits the app. Threads whose name
 * contains "Rtmp" get neither the notice nor the exit, though their traces are still reported.
 */
package com.bratetix.iuandroid.star258.application.base;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bratetix.iuandroid.star258.config.NetConfig;
import com.bratetix.iuandroid.star258.util.HttpUtils;

import lib.okhttp.simple.HttpListener;
import lib.util.AbsCrashHandler;

public class CrashHandler extends AbsCrashHandler {

    private static CrashHandler mHanlder;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        // Created on the first call and reused afterwards.
        if (mHanlder == null) {
            mHanlder = new CrashHandler();
        }
        return mHanlder;
    }

    @Override
    public void onCaughtException(Thread t, Throwable e) {
        if (!t.getName().contains("Rtmp")) {
            // The toast runs on a new thread because it needs a Looper; loop() then keeps that
            // thread alive so the toast can be displayed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(getContext(), "抱歉，程序异常退出", Toast.LENGTH_SHORT).show();
                    Looper.loop();// 进入loop中的消息循环
                }
            }).start();
        }

    }

    @Override
    public void afterCaughtException(Thread t, Throwable e) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.action("debug");
        params.add("platform","android");
        params.add("error", Log.getStackTraceString(e));
        // The listener overrides nothing, so the response is not used.
        HttpUtils.getInstance().get(NetConfig.HOST + "iumobile/apis/index.php?", params, new HttpListener() {
        });
        if (!t.getName().contains("Rtmp")) {
            App.getApp().exitApplication(false);
        }

    }

}
