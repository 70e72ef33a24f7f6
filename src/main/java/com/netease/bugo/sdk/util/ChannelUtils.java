/*
 * Tells which phone maker made the device by matching Build.MANUFACTURER or Build.BRAND, and names
 * it for reports.
 */
package com.netease.bugo.sdk.util;

import android.os.Build;

/**
 * 设备厂商（ROM）的判断
 */
public class ChannelUtils {
    private static boolean is(String maker) {
        // equalsIgnoreCase returns false for a null field, so a missing value simply doesn't
        // match.
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isHuawei() {
        return is("huawei") || is("honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    /** 步步高教育设备 */
    public static boolean isEebbk() {
        return is("eebbk");
    }

    public static String getDeviceRom() {
        if (isHuawei()) return "huawei";
        if (isXiaomi()) return "xiaomi";
        if (isMeizu()) return "meizu";
        if (isVivo()) return "vivo";
        if (isOppo()) return "oppo";
        if (isEebbk()) return "eebbk";
        // The checks run in order and the first match wins, so an honor device reports "huawei".
        // Other devices get their lowercased maker, or "" when it is null.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
    }
}
