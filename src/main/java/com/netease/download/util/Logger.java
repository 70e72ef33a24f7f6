/*
 * Thin wrappers that send download messages to the Android debug and error logs under the given
 * tag.
 */
package com.netease.download.util;

import android.util.Log;

/**
 * 下载模块日志
 */
public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
