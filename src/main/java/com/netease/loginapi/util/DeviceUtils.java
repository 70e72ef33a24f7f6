/*
 * Supplies device identity for requests: BaseRequest's uniqueID falls back to getUniqueId, and
 * getModel reports Build.MODEL.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
    /**
     * The device's ANDROID_ID; without one, an id made once and kept in the app's preferences.
     */
    public static String getUniqueId(Context context) {
        if (context == null) {
            return null;
        }
        // A non-empty ANDROID_ID is returned as it is, and nothing is stored.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("urs_device", Context.MODE_PRIVATE);
        id = sp.getString("uniqueID", null);
        // Made once: the 32 hex characters of a random UUID without hyphens are kept under
        // urs_device, so later calls return the same id.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but the value is already in memory for the
            // next read.
            sp.edit().putString("uniqueID", id).apply();
        }
        return id;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
