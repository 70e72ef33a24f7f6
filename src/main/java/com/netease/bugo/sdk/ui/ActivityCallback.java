/*
 * Single method that receives the Activity on which something is shown.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;

/**
 * 在给定的 activity 上显示
 */
public interface ActivityCallback {
    void show(Activity activity);
}
