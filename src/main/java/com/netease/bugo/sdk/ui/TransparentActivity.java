/*
 * Provides a transparent host Activity for UI pieces that need one when the SDK has no current
 * activity. launch stores an ActivityCallback in the static pendingViews map under a vid and
 * starts this activity from the SDK context with FLAG_ACTIVITY_NEW_TASK. onCreate removes that
 * callback and calls show(this), or finishes at once if none is waiting. It also registers a
 * UI.RemoveListener for the vid, so that removing the view with that vid finishes this activity.
 */
package com.netease.bugo.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.activity.ImmersiveBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class TransparentActivity extends ImmersiveBaseActivity {
    private String vid = null;

    /**
     * Static and shared across instances; onCreate removes each entry, so a callback is used at
     * most once per launch.
     */
    public static Map<String, ActivityCallback> pendingViews = new HashMap<>();

    public static void launch(ActivityCallback activityCallback, String vid) {
        pendingViews.put(vid, activityCallback);
        Context context = BugoSDK.getInstance().getContext();
        Intent intent = new Intent(context, TransparentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("vid", vid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        Log.e("Permission", "TransparentActivity onCreate");
        vid = getIntent().getStringExtra("vid");
        // Registered before the callback runs; UI.removeView calls this listener when the view
        // with the same vid is removed, and the listener then unregisters itself.
        BugoManager.getInstance().getUI().registerRemoveListener(vid, new UI.RemoveListener() {
            @Override
            public void onViewRemoved(String vid) {
                TransparentActivity.this.finish();
                overridePendingTransition(0, 0);
                BugoManager.getInstance().getUI().unRegisterRemoveListener(TransparentActivity.this.vid);
            }
        });
        ActivityCallback activityCallback = pendingViews.remove(vid);
        if (activityCallback != null) {
            activityCallback.show(TransparentActivity.this);
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Permission", "TransparentActivity onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("Permission", "TransparentActivity onDestroy");
    }

    /**
     * Left empty so the back key cannot close the host; it closes only when its view is removed or
     * no callback was waiting.
     */
    @Override
    public void onBackPressed() {
    }
}
