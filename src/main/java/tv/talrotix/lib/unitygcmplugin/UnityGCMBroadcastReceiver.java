/*
 * Forwards each received GCM broadcast to UnityGCMIntentService in this package through
 * startWakefulService, which holds a wake lock until the service calls completeWakefulIntent, and
 * reports RESULT_OK.
 */
package tv.talrotix.lib.unitygcmplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCMからのPushメッセージを受け取る
 * BroadcastReceiver。
 */
public class UnityGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), UnityGCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
