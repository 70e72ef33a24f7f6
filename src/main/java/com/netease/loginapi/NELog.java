/*
 * Logging helpers: errors always reach the log, debug lines only while NEConfig.SDK_DEBUG is true,
 * and stackWriter turns a throwable into text.
 */
package com.netease.loginapi;

import android.util.Log;

public class NELog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (NEConfig.SDK_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static String stackWriter(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
