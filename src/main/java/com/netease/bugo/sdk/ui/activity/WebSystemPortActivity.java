/*
 * Portrait web page built on WebSystemBaseActivity; it reports page type 1.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

public class WebSystemPortActivity extends WebSystemBaseActivity {
    @Override
    protected void resumeWeb() {
        // Only when the screen is not already portrait does it request fixed portrait; a portrait
        // screen is left as it is.
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation != Configuration.ORIENTATION_PORTRAIT) {
            Log.e("orientation", "重置屏幕方向");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public int getPageType() {
        return 1;
    }
}
