/*
 * Screen class checks and dp-to-pixel conversion, all read from the context's current resources.
 */
package com.netease.bugo.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

public class DisplayUtil {
    /**
     * 屏幕尺寸为 large 或以上的平板
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size class bits, so LARGE and XLARGE pass while NORMAL and SMALL
        // fail.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /**
     * 最短边不小于 600dp
     */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 is 27.5 and becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPx(Context context, int dip) {
        return dpToPx(context, (float) dip);
    }
}
