/*
 * Logs under the QuickLogin tag and turns a URL's host into the packed IPv4 int used for routing,
 * or -1 when that fails.
 */
package com.netease.nis.quicklogin.utils;

import android.net.Uri;
import android.util.Log;

import java.net.InetAddress;

public class Logger {
    private static final String TAG = "QuickLogin";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /** The URL's host name, or null when it has none. */
    public static String extractHost(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * The host's IPv4 address as an int with the first byte lowest (the form requestRouteToHost
     * takes), or -1 when it doesn't resolve.
     */
    public static int lookupHostAddress(String host) {
        try {
            byte[] addr = InetAddress.getByName(host).getAddress();
            return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) | ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
        } catch (Exception e) {
            return -1;
        }
    }
}
