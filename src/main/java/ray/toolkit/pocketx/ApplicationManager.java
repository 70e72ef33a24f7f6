/*
 * Keeps process-wide static records of the Application, the activity treated as current, and a
 * list of registered activities in the order they were created. Activities feed it by calling
 * onActivityCreate, onActivityResume and onActivityDestroy from their lifecycle, and the list and
 * current pointer stay accurate only if each activity makes those calls. Lookups, the stack view
 * and closeApp read that list. Synchronized static methods and the synchronized blocks lock the
 * same class monitor, so they exclude each other.
 */
package ray.toolkit.pocketx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ApplicationManager {

    private static Application sApplication;
    private static Activity sCurrentActivity;
    private static List<Activity> sActivityHistory = new ArrayList<>();

    public static void onApplicationCreate(Application app) {
        ApplicationManager.sApplication = app;
    }

    public static Context getApplicationContext() {
        return sApplication;
    }

    static synchronized void setCurrentActivity(Activity activity) {
        sCurrentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public synchronized static void onActivityCreate(Activity activity) {
        // An instance already listed is skipped, so repeated create calls leave it listed once.
        if (!sActivityHistory.contains(activity)) {
            sActivityHistory.add(activity);
        }
        setCurrentActivity(activity);
    }

    public synchronized static void onActivityResume(Activity activity) {
        setCurrentActivity(activity);
    }

    public synchronized static void onActivityDestroy(Activity activity) {
        sActivityHistory.remove(activity);
        // A different activity that was current stays current until a later create or resume
        // replaces it.
        if (sCurrentActivity == activity || sActivityHistory.size() == 0) {
            setCurrentActivity(null);
        }
    }

    /**
     * Matches the exact runtime class only, so a subclass instance is not found; the oldest match
     * wins.
     */
    public static <T> T find(Class<T> activityClass) {
        synchronized (ApplicationManager.class) {
            if (sActivityHistory != null) {
                for (Activity activity : sActivityHistory) {
                    if (activity != null && activity.getClass() == activityClass) {
                        return (T) activity;
                    }
                }
            }
            return null;
        }
    }

    public static boolean hasActivity(Class activityClass) {
        synchronized (ApplicationManager.class) {
            if (sActivityHistory != null) {
                for (Activity activity : sActivityHistory) {
                    if (activity.getClass() == activityClass) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static boolean isAppRunning() {
        // Turns false once the current activity is destroyed, even if other activities remain
        // listed.
        return getCurrentActivity() != null;
    }

    public synchronized static List<Activity> activityStack() {
        // Read-only view of the live list, so later changes show through to callers.
        return Collections.unmodifiableList(sActivityHistory);
    }

    public static int activitySize() {
        return sActivityHistory == null ? 0 : sActivityHistory.size();
    }

    public synchronized static void quit() {
        // Drops the records without finishing any activity; closeApp is the call that finishes
        // them.
        sActivityHistory.clear();
        sCurrentActivity = null;
    }

    public static void closeApp() {
        synchronized (ApplicationManager.class) {
            if (sActivityHistory != null) {
                // Finishes newest first; entries leave the list only when onActivityDestroy runs
                // for each one.
                for (int i = sActivityHistory.size() - 1; i >= 0; --i) {
                    sActivityHistory.get(i).finish();
                }
            }
        }
    }
}
