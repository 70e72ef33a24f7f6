// Stand-in for the Weibo share SDK (not served as a jar): its logging switch.
package com.sina.weibo.sdk.utils;

public class LogUtil {
    public static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }
}
