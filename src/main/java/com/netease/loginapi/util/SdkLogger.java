/*
 * Keeps one logger per product name in a shared map. e writes to Logcat under the tag
 * URS_SdkLogger, and calling stop on a product's logger silences only that product.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个产品的 SDK 错误日志，写入系统日志；stop 之后不再记录
 */
public class SdkLogger {
    private static final ConcurrentHashMap<String, SdkLogger> loggers = new ConcurrentHashMap<String, SdkLogger>();

    private volatile boolean running = true;

    public static void initAndStart(Context context, String product) {
        // Replaces any earlier logger for the product with a new running one, so calling this
        // again after stop turns logging back on.
        loggers.put(product, new SdkLogger());
    }

    public static SdkLogger INSTANCE(String product) {
        // ConcurrentHashMap rejects null keys, hence the null check before get.
        return product == null ? null : loggers.get(product);
    }

    public static void e(String product, Class where, int code, String message) {
        SdkLogger logger = INSTANCE(product);
        // With no logger registered the message is still logged; only a stopped logger suppresses
        // it. For example, product p, class Foo and code 5 give "p Foo [5] message".
        if (logger == null || logger.running) {
            Log.e("URS_SdkLogger", product + " " + where.getSimpleName() + " [" + code + "] " + message);
        }
    }

    public void stop() {
        running = false;
    }
}
