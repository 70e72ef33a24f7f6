/*
 * Static client side of the SDK. start() records the handler and context, tracks activities, then
 * binds BugoService; on connection it hands the service remoteCallback and channelProxy and pushes
 * the foreground count, push token and launch info gathered so far. Public calls forward to the
 * bound IBugoSDK and are silently skipped while remoteService is null, that is before connection
 * or after unbinding. The service calls back through remoteCallback, whose handlers mostly post to
 * the main thread and show, update or dismiss popups on currentActivity, which the lifecycle
 * callbacks keep current. All state lives in static fields shared between the service's callbacks
 * and the main thread.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.netease.bugo.sdk.BugoCallback2;
import com.netease.bugo.sdk.IBugoSDK;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.IPointCallback;
import com.netease.bugo.sdk.open.BugoCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.BugoEventHandler;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.ui.toast.ImageToast;
import com.netease.bugo.sdk.ui.toast.MedalPopup;
import com.netease.bugo.sdk.ui.toast.ProbationToast;
import com.netease.bugo.sdk.ui.toast.SnackbarView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BugoSdkManager {
    /**
     * Receives every setUserTag event except the font code; when it is null, those events are
     * dropped.
     */
    private static BugoEventHandler eventHandler;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; every outgoing call checks it
     * for null first, so calls made before connection do nothing.
     */
    private static IBugoSDK remoteService = null;
    private static ServiceConnection serviceConnection = null;
    /**
     * The single channel bridge: initialised in initActivityTracking and handed to the service
     * through attachMain.
     */
    private static PointChannelImpl channelProxy = new PointChannelImpl();
    /**
     * Holds config.getContext(), which initActivityTracking requires to be an Activity; it is used
     * to bind and is compared against destroyed activities to decide when to unbind.
     */
    private static Context appContext;

    /**
     * The most recently resumed activity, or the start activity until the first resume; set to
     * null when it is destroyed, and new popups are only created while it is non-null.
     */
    private static Activity currentActivity;
    /**
     * Null until the push-token listener reports one; it is sent when it arrives and again on
     * every connection.
     */
    private static String pushToken;
    /**
     * Each popup reference is the single live instance of its kind: a new request reuses or
     * dismisses the old one, and the close handlers set it to null so the next request builds a
     * fresh one.
     */
    private static ProbationToast countDownDialog;
    private static SnackbarView actionDialog;
    private static MedalPopup tipDialog;
    private static ProbationToast probationTipDialog;

    /**
     * Expected on the main thread; calling it again installs a new connection and binds again,
     * while the lifecycle callbacks stay registered only once.
     */
    @MainThread
    public static void start(BugoConfig config, BugoEventHandler handler) {
        eventHandler = handler;
        appContext = config.getContext();
        // Must run before the bind: it throws a RuntimeException when config.getContext() is not
        // an Activity, which aborts start() before any binding, and it sets currentActivity,
        // launchInfo and the push-token listener that the connection later replays.
        initActivityTracking(config);
        // The connection is kept from the bind on, so the binding can be released whether or not
        // the service has connected.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e("IPC", "onServiceConnected");
                // asInterface returns either a proxy or the local object, so the calls below reach
                // whichever process hosts BugoService.
                remoteService = IBugoSDK.Stub.asInterface(service);
                try {
                    // attachMain runs first so the service holds remoteCallback and channelProxy
                    // before it receives the state below; a RemoteException skips the remaining
                    // sends until the next connection.
                    remoteService.attachMain(remoteCallback, channelProxy);
                    // Replays state collected while disconnected: the foreground count, the push
                    // token (possibly still null) and the launch extra.
                    sendForegroundCount();
                    sendPushToken();
                    sendLaunchInfo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("IPC", "onServiceDisconnected");
                // Only the proxy is dropped; serviceConnection stays set, so unbinding on destroy
                // still applies and the system may reconnect the binding.
                remoteService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; a false result is only logged and leaves
        // remoteService null, so every forwarding call stays a no-op.
        if (appContext.bindService(new Intent(appContext, BugoService.class), serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.e("IPC", "bindSuccess");
        } else {
            Log.e("IPC", "bind Fail");
        }
    }

    /**
     * Wraps the callback in a fresh BugoCallbackStub on each call; while no service is connected
     * the registration is dropped rather than queued, so callers must register after the
     * connection.
     */
    public static void registerCallback(BugoCallback callback) {
        if (remoteService != null) {
            try {
                remoteService.registerCallback(new BugoCallbackStub(callback));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as registerCallback, but keyed by serviceId through registerCallbackForId; it is also
     * dropped while disconnected.
     */
    public static void registerCodedCallback(int serviceId, BugoCallback callback) {
        if (remoteService != null) {
            try {
                remoteService.registerCallbackForId(serviceId, new BugoCallbackStub(callback));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the service to stop; it neither unbinds nor clears remoteService.
     */
    public static void shutdown() {
        if (remoteService != null) {
            try {
                remoteService.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends key with an optional callback; a null callback is passed as a null stub rather than
     * skipping the call.
     */
    public static void invoke(String key, BugoCallback callback) {
        if (remoteService != null) {
            BugoCallbackStub callbackStub = callback == null ? null : new BugoCallbackStub(callback);
            try {
                remoteService.registerCallbackForKey(key, callbackStub);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like invoke with an extra params string, routed through registerNamedCallback.
     */
    public static void invokeWithParam(String key, String params, BugoCallback callback) {
        if (remoteService != null) {
            BugoCallbackStub callbackStub = callback == null ? null : new BugoCallbackStub(callback);
            try {
                remoteService.registerNamedCallback(key, params, callbackStub);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks the service makes into this process, handed over in attachMain. Handlers that
     * touch views move to the main thread, either through a main-looper Handler or through a 100
     * ms RxJava timer observed on the main thread.
     */
    private static IMain.Stub remoteCallback = new IMain.Stub() {

        @Override
        public void setUserTag(int code, String message) throws RemoteException {
            // code -100 delivers the resource directory holding the font file
            if (code == -100) {
                // The message is a directory; for example, message "/data/x" yields
                // "/data/x/fnt/fzltyjt_zc.ttf".
                String fontPath = message + "/fnt/fzltyjt_zc.ttf";
                ThemeManager.getInstance().loadFont(fontPath);
            } else if (eventHandler != null) {
                eventHandler.onEvent(code, message);
            }
        }

        @Override
        public void setServerUrl(final String json) throws RemoteException {
            Log.e("countDown", "showCountDown11");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (countDownDialog != null) {
                        countDownDialog.updateFromJson(json);
                    } else {
                        if (currentActivity != null) {
                            countDownDialog = new ProbationToast(currentActivity);
                            countDownDialog.updateFromJson(json);
                        }

                    }
                }
            });
        }

        @Override
        public void startSession() throws RemoteException {
            Log.e("countDown", "closeCountDown");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (countDownDialog != null) {
                        countDownDialog.dismiss();
                        countDownDialog = null;
                    }
                }
            });
        }

        @Override
        public void setUploadEnabled(final boolean enabled, final int color) throws RemoteException {
            // The timer's main-thread observer runs the mask update on the UI thread; activities
            // are only repainted when updateMask reports a change in visibility or color.
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (maskHelper.updateMask(enabled, color)) {
                                // activityStack only holds started activities; stopped ones pick
                                // up the new mask when onActivityStarted applies it again.
                                for (int i = 0; i < activityStack.size(); i++) {
                                    Activity activity = activityStack.get(i);
                                    Log.v("mask", activity.getClass().getCanonicalName() + ":" + enabled);
                                    if (!activity.isFinishing()) {
                                        maskHelper.applyMask(activity);
                                    }
                                }
                            }
                        }
                    });
        }

        @Override
        public void startUpload(final BugoCallback2 callback, final String title,
                                final String desc, final String action, final int duration) throws RemoteException {
            if (currentActivity != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SnackbarView.SnackbarCallback snackbarCallback = new SnackbarView.SnackbarCallback() {
                            @Override
                            public void onDismiss(SnackbarView snackbar) {
                                if (callback != null) {
                                    try {
                                        callback.onMessage("dismiss");
                                        // The field is cleared only when the dismissed snackbar is
                                        // still the current one, so dismissing an older snackbar
                                        // does not drop the reference to its replacement.
                                        if (actionDialog == snackbar) {
                                            actionDialog = null;
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onClick() {
                                if (callback != null) {
                                    try {
                                        callback.onMessage("click");
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        if (actionDialog != null) {
                            actionDialog.dismiss();
                        }
                        actionDialog = new SnackbarView(currentActivity, desc, action, duration, snackbarCallback);
                    }
                });
            }
        }

        @Override
        public void requestConfig(final BugoCallback2 callback, final String title,
                                  final String desc, final int duration) throws RemoteException {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MedalPopup.MedalCallback medalCallback = new MedalPopup.MedalCallback() {
                        @Override
                        public void onDismiss(MedalPopup popup) {
                            if (callback != null) {
                                try {
                                    callback.onMessage("dismiss");
                                    if (tipDialog == popup) {
                                        tipDialog = null;
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClick() {
                            if (callback != null) {
                                try {
                                    callback.onMessage("click");
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                    // Dropped when no activity is current, as the other popups are.
                    if (currentActivity == null) {
                        return;
                    }
                    tipDialog = new MedalPopup(currentActivity, desc, duration, medalCallback);
                }
            });
        }

        @Override
        public void recordMetric(final String desc, final int iconRes, final int duration)
                throws RemoteException {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (currentActivity != null) {
                                ImageToast.makeText(currentActivity, desc, duration).setIcon(iconRes);
                            }
                        }
                    }
            );
        }

        @Override
        public void endSession() throws RemoteException {
            Log.v("exit", "shutDown");
            if (activityStack.size() > 0) {
                for (Activity activity : activityStack) {
                    activity.finish();
                }
            }
            System.exit(0);
        }

        @Override
        public void removeTag(final String json) throws RemoteException {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (probationTipDialog != null) {
                        probationTipDialog.showJson(json);
                    } else {
                        if (currentActivity != null) {
                            probationTipDialog = new ProbationToast(currentActivity);
                            probationTipDialog.showJson(json);
                        }
                    }
                }
            });

        }

        @Override
        public void flush() throws RemoteException {
            Log.e("countDown", "closeProbationTimeTip");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (probationTipDialog != null) {
                        probationTipDialog.dismiss();
                        probationTipDialog = null;
                    }
                }
            });
        }
    };
    /**
     * Holds the mask state shared by setUploadEnabled and onActivityStarted.
     */
    private static MaskHelper maskHelper = new MaskHelper();
    /**
     * Starts at 1 for the start activity, which onActivityStarted does not count again because it
     * is already currentActivity. Trace: A starts, count 1; B starts, count 2; A stops, count 1; B
     * stops, count 0 and 0 is sent; B starts again and is not counted; B resumes, the count resets
     * to 1 and is sent.
     */
    private static int foregroundCount = 1;
    /**
     * The start activity's "bi" intent extra; it stays empty when there is no intent and becomes
     * null when the extra is absent.
     */
    private static String launchInfo = "";

    /**
     * Keeps the lifecycle callbacks from being registered twice when start() runs more than once.
     */
    private static boolean lifecycleRegistered = false;

    /**
     * Started activities, newest first (added at index 0 on start, removed on stop); used to
     * repaint masks and to finish activities in endSession.
     */
    private static ArrayList<Activity> activityStack = new ArrayList<>();

    /**
     * Validates the context, captures the start activity and its launch extra, registers lifecycle
     * tracking once, then initialises channelProxy and subscribes to push tokens; the
     * RuntimeException fires before any other step.
     */
    private static void initActivityTracking(BugoConfig config) {
        // Lifecycle registration needs an Application; with any other context, tracking is skipped
        // and currentActivity stays the start activity.
        Context appContext = config.getAppContext();
        if (!(config.getContext() instanceof Activity)) {
            throw new RuntimeException("not init from activity");
        }
        currentActivity = (Activity) config.getContext();
        Intent intent = currentActivity.getIntent();
        if (intent != null) {
            launchInfo = intent.getStringExtra("bi");
        }
        if (appContext instanceof Application && !lifecycleRegistered) {
            lifecycleRegistered = true;
            ((Application) appContext).registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            Log.v("activity", "onActivityCreated:" + activity.getClass().getCanonicalName());
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            Log.v("activity", "onActivityStarted:" + activity.getClass().getCanonicalName());
                            if (currentActivity != activity) {
                                foregroundCount++;
                            }
                            // Keep-screen-on is set for each started activity and cleared again in
                            // onActivityDestroyed.
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            activityStack.add(0, activity);
                            // Applies the current mask, so activities started after
                            // setUploadEnabled show the same state.
                            maskHelper.applyMask(activity);
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            currentActivity = activity;
                            // Coming back from a count of 0 resets it to 1 and reports it; other
                            // resumes send nothing.
                            if (foregroundCount == 0) {
                                foregroundCount = 1;
                                sendForegroundCount();
                            }
                            Log.v("activity", "onActivityResumed:" + activity.getClass().getCanonicalName());
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            Log.v("activity", "onActivityPaused:" + activity.getClass().getCanonicalName());

                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            Log.v("activity", "onActivityStopped:" + activity.getClass().getCanonicalName());
                            // remove(Object) drops the first match only; each activity is added
                            // once per start.
                            activityStack.remove(activity);
                            foregroundCount--;
                            // Reported on every stop, so the service sees the count drop to 0 when
                            // the last started activity stops.
                            sendForegroundCount();
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                            Log.v("activity", "onActivitySaveInstanceState:" + activity.getClass().getCanonicalName());

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            Log.v("activity", "onActivityDestroyed:" + activity.getClass().getCanonicalName());

                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // Stops popups from being created on a destroyed activity; no new ones
                            // appear until another activity resumes.
                            if (currentActivity == activity) {
                                currentActivity = null;
                            }
                            // Unbinding happens only when the activity passed to start() is
                            // destroyed, with the connection stored at the bind.
                            if (activity == BugoSdkManager.appContext && serviceConnection != null) {
                                BugoSdkManager.appContext.unbindService(serviceConnection);
                                serviceConnection = null;
                                remoteService = null;
                                Log.e("IPC", "unbindService");
                            }
                        }
                    }
            );
        }
        // Runs before the push-token request because sendPoint passes on the context that init
        // stores.
        channelProxy.init(config);
        try {
            // Listens for push tokens through the channel; a result with code 0 and non-empty data
            // is stored and sent at once if connected, otherwise on the next connection.
            channelProxy.sendPoint("addPushTokenListener", null, new IPointCallback() {
                @Override
                public void onResult(int code, String error, String data) throws RemoteException {
                    Log.v("point", "data=" + data);
                    if (code == 0 && !TextUtils.isEmpty(data)) {
                        Log.e("point", "^^^^^^^^^push token^^^^^^:" + data);
                        pushToken = data;
                        sendPushToken();
                    } else {
                        Log.e("point", "code=" + code + ",error=" + error);
                        Log.e("point", "data=" + data);
                    }
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
        } catch (RemoteException e) {
            Log.e("point", e.getMessage());
        }
    }

    /**
     * Forwards pushToken through setAppKey; does nothing while disconnected.
     */
    private static void sendPushToken() {
        if (remoteService != null) {
            try {
                remoteService.setAppKey(pushToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards launchInfo through removeKey; does nothing while disconnected.
     */
    private static void sendLaunchInfo() {
        if (remoteService != null) {
            try {
                remoteService.removeKey(launchInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards foregroundCount through setLogLevel; does nothing while disconnected.
     */
    private static void sendForegroundCount() {
        if (remoteService != null) {
            try {
                remoteService.setLogLevel(foregroundCount);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


}
