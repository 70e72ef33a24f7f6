// Stand-in for support-v4's WakefulBroadcastReceiver: holds a wake lock from startWakefulService
// until the service calls completeWakefulIntent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            // Unlike support-v4, nextId is not reset to 1 after it overflows.
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName comp = context.startService(intent);
            if (comp == null) {
                return null;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000);
            wakeLocks.put(id, wakeLock);
            return comp;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            // Unlike support-v4, no warning is logged for an unknown id.
            if (wakeLock == null) {
                return true;
            }
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
