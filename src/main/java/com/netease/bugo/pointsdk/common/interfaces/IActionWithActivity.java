/*
 * Work held until an Activity is available, then run with it.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.app.Activity;

/**
 * 需要 Activity 才能执行的操作，由 SDKActivity 提供
 */
public interface IActionWithActivity {
    void run(Activity activity);
}
