/*
 * Receives an activity's result together with the activity, request code, result code and data.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface IActivityResult {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
