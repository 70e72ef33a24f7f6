// Stand-in for Walle's channel reader: the channel lives in a signed APK's signing block, and there
// is none outside a signed APK, so no channel is read.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }

    /**
     * Always null in this stub, unlike Walle, which gives the value stored under key in the signed
     * APK's channel info.
     */
    public static String get(Context context, String key) {
        return null;
    }
}
