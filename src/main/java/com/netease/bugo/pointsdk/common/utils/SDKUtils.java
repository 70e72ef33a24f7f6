package com.netease.bugo.pointsdk.common.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads values from the application's manifest meta-data.
 */
public class SDKUtils {
    public static String getMetaData(Application application, String key) {
        try {
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the key or all meta-data is absent, or the package lookup fails.
            return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getMetaDataInt(Application application, String key) {
        try {
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key, and so does a manifest without meta-data,
            // so -1 only means the package lookup failed.
            return applicationInfo.metaData == null ? 0 : applicationInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
