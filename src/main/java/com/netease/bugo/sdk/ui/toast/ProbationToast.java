package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;

/**
 * The countdown panel: the probation panel updated from the remote side's JSON.
 */
public class ProbationToast extends ProbationToast2 {
    public ProbationToast(Activity activity) {
        super(activity);
    }

    public void updateFromJson(String json) {
        showJson(json);
    }
}
