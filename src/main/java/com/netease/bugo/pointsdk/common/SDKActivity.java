/*
 * Lets code that holds only a Context run an action that needs an Activity. startForActivityResult
 * stores the action and an optional result callback in static maps under a random id, then
 * launches this activity with that id as an extra. onCreate removes both entries by that id, and
 * either runs the action on this activity or finishes at once when no action is found. Results
 * from activities started by the action are forwarded to the stored callback.
 */
package com.netease.bugo.pointsdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.netease.bugo.pointsdk.common.interfaces.IActionWithActivity;
import com.netease.bugo.pointsdk.common.interfaces.IActivityResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SDKActivity extends Activity {
    /**
     * Static, so the launcher and the new instance share them. Each entry stays until onCreate
     * removes it by its id.
     */
    public static Map<String, IActionWithActivity> actionMap = new HashMap<>();
    public static Map<String, IActivityResult> resultCbMap = new HashMap<>();

    public static void start(Context context, IActionWithActivity action) {
        startForActivityResult(context, action, null);
    }

    public static void startForActivityResult(Context context, IActionWithActivity action, IActivityResult resultCb) {
        // A fresh UUID for each launch keeps concurrent launches from overwriting each other's
        // entries.
        String actionId = UUID.randomUUID().toString();
        actionMap.put(actionId, action);
        resultCbMap.put(actionId, resultCb);

        Log.d(BasePointSDK.TAG, "SDKActivity.start, id: " + actionId);
        Intent intent = new Intent(context, SDKActivity.class);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", actionId);
        context.startActivity(intent);
    }

    private IActivityResult resultCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String actionId = intent.getStringExtra("id");
        IActionWithActivity action = actionMap.remove(actionId);
        Log.d(BasePointSDK.TAG, "SDKActivity.onCreate, id: " + actionId + ", action: " + (action != null));
        if (action != null) {
            action.run(this);
        } else {
            finish();
            // Suppresses the transition, so an activity with nothing to run closes without a
            // visible animation.
            overridePendingTransition(0, 0);
        }

        // The result callback is taken out of the map, like the action. It is null when the
        // activity was launched via start.
        resultCb = resultCbMap.remove(actionId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(BasePointSDK.TAG, "SDKActivity.onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(BasePointSDK.TAG, "SDKActivity.onActivityResult, resultCode: " + resultCode);

        if (resultCb != null) {
            resultCb.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Every finish goes through here, including one called by the action, so no exit animation is
     * ever played.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
