/*
 * Landscape web page built on WebDialogActivity; it reports page type 0.
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

public class WebDialog2SYSLandActivity extends WebDialogActivity {

    @Override
    protected void resumeWeb() {
        // Only when the screen is not already landscape does it request sensor landscape, which
        // lets the device turn either way while staying landscape.
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("orientation", "重置屏幕方向");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public int getPageType() {
        return 0;
    }
}
