/*
 * A single-value enum used as a shared instance. upload passes the product, id and device details
 * to Trace.p in a format string.
 */
package com.netease.loginapi;

import android.content.Context;

import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.util.Trace;

/**
 * The server asks for the device's details with a response header. There is no path for that
 * upload in ApiPaths, so the request is only logged.
 */
public enum DeviceInfoUploader {
    INSTANCE;

    public void upload(Context context, String deviceInfo, String id, String product, URSAPIBuilder request) {
        Trace.p(DeviceInfoUploader.class, "device info asked for %s (%s): %s", product, id, deviceInfo);
    }
}
