/*
 * Implements the IUI bridge that the Lua side calls to open, update and close native and web
 * views. Views register themselves by vid through addView and removeView, and most methods look a
 * vid up in viewMap to reuse or drive an existing view before creating a new one. Every bridge
 * method answers with an Object[] of a status code and a message, such as {0, null} on success and
 * -101 when no context or view is found. UI that needs an Activity uses the current activity when
 * there is one and otherwise goes through TransparentActivity.launch. showLoading puts a
 * LoadingPlaceholder in the map so that close requests arriving before the real view registers are
 * replayed by addView.
 */
package com.netease.bugo.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IMain;
import com.netease.bugo.sdk.cocos.CocosActivity;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IUI;
import com.netease.bugo.sdk.ui.activity.BaseDialogActivity;
import com.netease.bugo.sdk.ui.activity.BaseWebActivity;
import com.netease.bugo.sdk.ui.activity.BaseWebDialogActivity;
import com.netease.bugo.sdk.ui.activity.NewGuestActivity;
import com.netease.bugo.sdk.ui.activity.SystemWebActivity;
import com.netease.bugo.sdk.ui.activity.UpdateDialogActivity;
import com.netease.bugo.sdk.ui.activity.VideoActivity;
import com.netease.bugo.sdk.ui.activity.VisionControlLandActivity;
import com.netease.bugo.sdk.ui.activity.VisionControlPortActivity;
import com.netease.bugo.sdk.ui.dialog.ConfirmDialog;
import com.netease.bugo.sdk.ui.dialog.LoadingDialog;
import com.netease.bugo.sdk.ui.dialog.ResumeOrderDialog;
import com.netease.bugo.sdk.ui.toast.GreetingToast;
import com.netease.bugo.sdk.ui.toast.IconToast;
import com.netease.bugo.sdk.ui.toast.ImageToast;
import com.netease.bugo.sdk.ui.toast.LuaPopup;
import com.netease.bugo.sdk.ui.toast.LuaSnackbar;
import com.netease.bugo.sdk.ui.toast.RemoteDisplayView;
import com.netease.bugo.sdk.ui.toast.StatusBridge;
import com.netease.bugo.sdk.ui.toast.TopToast;
import com.netease.bugo.sdk.ui.view.AnswerQuestionView;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.sdk.util.DisplayUtil;
import com.netease.bugo.sdk.web.WebViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.keplerproject.luajava.LuaObject;

public class UI implements IUI {

    /**
     * Holds at most one listener per vid; a later addView under the same vid replaces the earlier
     * one.
     */
    private Map<String, BridgeListener> viewMap = new HashMap<>();
    /**
     * One remove listener per vid, for example the one TransparentActivity registers; removeView
     * calls it.
     */
    private Map<String, RemoveListener> removeListenerMap = new HashMap<>();

    /**
     * Starts at 300 until setDeviceLevel changes it.
     */
    private int deviceLevel = 300;

    public void addView(String vid, BridgeListener viewBridge) {
        // put returns the previous listener. If that was a LoadingPlaceholder, its recorded state
        // is replayed on the new view. For example, showLoading then closeView before the page
        // registers leaves a closed placeholder, so the page is closed at once. A full close takes
        // priority over closing only the loading indicator.
        BridgeListener bridgeListener = viewMap.put(vid, viewBridge);
        if (bridgeListener instanceof LoadingPlaceholder) {
            LoadingPlaceholder loadingPlaceholder = (LoadingPlaceholder) bridgeListener;
            if (loadingPlaceholder.isClosed()) {
                viewBridge.close();
            } else if (loadingPlaceholder.isLoadingClosed()) {
                viewBridge.closeLoading();
            }
        }
        BugoSDK.getInstance().refreshBackgroundStatus();
    }

    public void removeView(String vid, BridgeListener viewBridge) {
        // Removes the entry only when it still holds this same instance, so an old view removing
        // itself cannot evict a newer one registered under the same vid. The remove listener is
        // notified either way.
        if (viewMap.get(vid) == viewBridge) {
            viewMap.remove(vid);
        }
        if (removeListenerMap.get(vid) != null) {
            removeListenerMap.get(vid).onViewRemoved(vid);
        }
        BugoSDK.getInstance().refreshBackgroundStatus();
    }

    public void registerRemoveListener(String vid, RemoveListener removeListener) {
        removeListenerMap.put(vid, removeListener);
    }

    public void unRegisterRemoveListener(String vid) {
        removeListenerMap.remove(vid);
    }

    public int getDeviceLevel() {
        return deviceLevel;
    }

    /**
     * True when any listener reports status 0, unless it is an Activity that is already finishing.
     * For example, a finishing Activity with status 0 plus another view with status 1 gives false.
     */
    public boolean hasView() {
        boolean shouldBeVisible = false;
        for (BridgeListener listener : viewMap.values()) {
            if (listener.getStatus() == 0) {
                if (listener instanceof Activity) {
                    Activity activity = (Activity) listener;
                    if (!activity.isFinishing()) {
                        shouldBeVisible = true;
                    }
                } else {
                    shouldBeVisible = true;
                }
            }
        }
        return shouldBeVisible;
    }

    public interface RemoveListener {
        void onViewRemoved(String vid);
    }

    @Override
    public Object[] showFullScreenWeb(String vid, String url, String popState) {
        Log.e("lua", "showFullScreenWeb vid= " + vid + ", url= " + url + ", extra= " + popState);

        //reuse the view already registered under this vid
        BridgeListener bl = viewMap.get(vid);

        // An existing SystemWebActivity under this vid is refreshed with the new url and popState
        // instead of opening a second one. Any other type registered under the vid is ignored, and
        // a new activity is opened.
        if (bl != null && bl instanceof SystemWebActivity) {
            ((SystemWebActivity) bl).refreshWithExtra(url, popState);
            return new Object[]{0, null};
        }

        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("login", "-------showFullScreenWeb-------" + CommonUtils.getCurrentTimestamp());
            SystemWebActivity.open(context, url, true, vid, popState);
            return new Object[]{0, null};
        }
        // -101 is the code this class uses for a missing context or view.
        return new Object[]{-101, "context is not found"};
    }

    @Override
    public Object[] preloadWeb(String vid, String url, int position) {
        Log.e("lua", "preloadWeb vid= " + vid + " url= " + url);
        WebViewManager.getInstance().preload(vid, url, position);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showDialogWeb(String vid, String url, int w, int h, String popState) {
        Log.e("webview", "showDialogWeb: " + url + ",pid=" + Process.myPid());

        BridgeListener bl = viewMap.get(vid);

        // Same reuse rule as showFullScreenWeb, limited to BaseWebDialogActivity.
        if (bl != null && bl instanceof BaseWebDialogActivity) {
            ((BaseWebDialogActivity) bl).refreshWithExtra(url, popState);
            return new Object[]{0, null};
        }
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("login", "-------showDialogWeb-------" + CommonUtils.getCurrentTimestamp());
            Log.v("webview", "isPad:" + DisplayUtil.isPad(context) + ",pid=" + Process.myPid());
            BaseWebDialogActivity.openDialog(context, url, w, h, DisplayUtil.isPad(context), vid, popState);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "context is not found"};
    }

    @Override
    public Object[] showDialogWeb2(LuaObject listener, Object function, String vid, String url) {
        BridgeListener bl = viewMap.get(vid);

        // Unlike showDialogWeb, an existing BaseDialogActivity under the vid is not reused; the
        // call fails with -100.
        if (bl != null && bl instanceof BaseDialogActivity) {
            return new Object[]{-100, "vid is exist"};
        }

        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Log.e("login", "-------showDialogWeb-------" + CommonUtils.getCurrentTimestamp());
            Log.v("webview", "isPad:" + DisplayUtil.isPad(context) + ",pid=" + Process.myPid());
            BaseDialogActivity.launch(context, DisplayUtil.isPad(context), vid, url, listener, function);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "context is not found"};
    }

    @Override
    public Object[] openURLWithSystem(String url) {
        // A null or empty url fails with -101 before any intent is built.
        if (TextUtils.isEmpty(url)) {
            return new Object[]{-101, "url is empty"};
        }
        Context context = BugoSDK.getInstance().getContext();
        if (context == null) {
            return new Object[]{-101, "context is not found"};
        }
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // When no installed activity can handle the ACTION_VIEW intent, the call returns -9
        // instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return new Object[]{0, null};
        } else {
            return new Object[]{-9, "not supported"};
        }
    }

    @Override
    public Object[] sendWebEvent(String vid, String name, String data) {
        Log.e("lua", "sendWebEvent: " + name + "   " + data);
        //send event to view
        BridgeListener bridge = viewMap.get(vid);
        // Only registered views are tried; unlike sendViewEvent, this method does not fall back to
        // preloaded web views.
        if (bridge != null) {
            bridge.sendEvent(name, data);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "cannot find page id " + vid};
    }

    @Override
    public Object[] sendWebCallback(String vid, String name, String data) {
        Log.i("lua", "sendWebCallback: " + name + ",vid:" + vid + ",param:" + data);
        //send cb to view
        BridgeListener bridge = viewMap.get(vid);
        Log.v("lua", "view=" + bridge);
        // Tried in this order: a web activity, the Cocos activity, then a view preloaded by
        // WebViewManager. A null bridge fails both instanceof checks and goes straight to the
        // preload lookup.
        if (bridge instanceof BaseWebActivity) {
            ((BaseWebActivity) bridge).callbackToWeb(name, data);
            return new Object[]{0, null};
        } else if (bridge instanceof CocosActivity) {
            ((CocosActivity) bridge).sendCallback(name, data);
            return new Object[]{0, null};
        } else if (WebViewManager.getInstance().isPreloaded(vid)) {
            Log.e("webview", "WebViewManager:" + vid);
            WebViewManager.getInstance().sendWebCallback(vid, name, data);
            return new Object[]{0, null};
        } else {
            Log.e("webview", "Null" + vid);
            return new Object[]{-101, "cannot find page id " + vid};
        }
    }

    @Override
    public Object[] sendViewEvent(String vid, String name, String data) {
        Log.e("lua", "sendViewEvent  " + name + " to " + vid + " " + data);
        //send event to view
        BridgeListener bridge = viewMap.get(vid);
        if (bridge != null) {
            bridge.sendEvent(name, data);
            return new Object[]{0, null};
        } else if (WebViewManager.getInstance().isPreloaded(vid)) {
            Log.e("webview", "WebViewManager:" + vid);
            WebViewManager.getInstance().sendEvent(vid, name, data);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "cannot find page id " + vid};
    }

    @Override
    public Object[] closeView(String vid) {
        Log.e("lua", "closeView-----vid:" + vid);
        //close
        BridgeListener bridge = viewMap.get(vid);
        // A LoadingPlaceholder left by showLoading also receives close, which records the request
        // for addView to replay.
        if (bridge != null) {
            bridge.close();
            return new Object[]{0, null};
        }
        return new Object[]{-101, "cannot find page id " + vid};
    }

    @Override
    public Object[] closeAllWebView() {
        //close every view except the Cocos one; a copy, since closing a view removes it from the map
        for (String vid : new ArrayList<>(viewMap.keySet())) {
            if (vid.equals(CocosActivity.COCOS_VID)) {
                continue;
            }
            BridgeListener bridge = viewMap.get(vid);
            if (bridge != null) {
                bridge.close();
            }
        }

        // Returns an empty array rather than the usual {0, null} pair.
        return new Object[0];
    }

    @Override
    public Object[] goBack(final String vid) {
        Log.e("lua", "goBack-----vid:" + vid);
        BridgeListener bridge = viewMap.get(vid);
        if (bridge != null) {
            Log.e("lua", "goback success " + vid);
            bridge.goBack();
            return new Object[]{0, null};
        } else {
            Log.e("lua", "goback fail " + vid);
            return new Object[]{-101, "cannot find page id " + vid};
        }
    }


    @Override
    public Object[] showLoading(final String vid, final String msg) {
        //show loading

        Log.e("lua", "showLoading");

        // With a view already registered, the loading text is handed to it. Otherwise a
        // placeholder reserves the vid, and a standalone LoadingDialog is shown with the vid as
        // its fragment tag.
        BridgeListener bridge = viewMap.get(vid);
        if (bridge != null) {
            bridge.showLoading(msg);

            return new Object[]{0, null};
        } else {
            viewMap.put(vid, new LoadingPlaceholder());
        }

        final ActivityCallback loadingCallback = new ActivityCallback() {
            @Override
            public void show(Activity activity) {

                LoadingDialog loadingDialog = new LoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("vid", vid);
                bundle.putString("text", msg);
                loadingDialog.setArguments(bundle);
                // Non-cancelable, so the back key and outside touches do not dismiss it.
                loadingDialog.setCancelable(false);
                loadingDialog.show(activity.getFragmentManager(), vid);
            }
        };
        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity != null) {
            loadingCallback.show(activity);
        } else {
            TransparentActivity.launch(loadingCallback, vid);
        }

        return new Object[]{0, null};
    }

    @Override
    public Object[] closeLoading(String vid) {
        //close loading
        Log.e("lua", "closeLoading");
        BridgeListener bridge = viewMap.get(vid);
        if (bridge != null) {
            bridge.closeLoading();
            return new Object[]{0, null};
        }
        return new Object[]{-101, "cannot find page id " + vid};
    }

    @Override
    public Object[] showTip(final String vid, final String msg, final int duration) {
        //show tip
        Log.e("lua", "showTip, vid: " + vid + ", text: " + msg + ", type: " + duration);
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            IconToast iconToast = IconToast.makeText(context, msg, Toast.LENGTH_LONG);
            // The duration argument is passed to setIcon as the icon type; the toast length is
            // always Toast.LENGTH_LONG.
            iconToast.setIcon(duration);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "cannot find page id " + vid};
    }

    @Override
    public Object[] showTip2(String vid, String tip, int type, int durationMS) {
        Log.e("lua", "showTip" + "----------");

        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity != null) {
            ImageToast imageToast = ImageToast.makeText(activity, tip, durationMS);
            imageToast.setIcon(type);
            return new Object[]{0, null};
        } else {
            // With no current activity, the tip goes to the game process through
            // IMain.recordMetric. A RemoteException is printed and the call falls through to -101,
            // as it does when there is no game callback.
            try {
                IMain gameCallback = BugoManager.getInstance().getGameCallback();
                if (gameCallback != null) {
                    gameCallback.recordMetric(tip, type, durationMS);
                    return new Object[]{0, null};
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new Object[]{-101, "cannot find activity" + vid};
    }

    @Override
    public Object[] showGreeting(final String vid, final String msg, boolean autoClose) {
        //show tip
        Log.e("lua", "showGreeting");
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            GreetingToast.makeText(context, msg, Toast.LENGTH_LONG).show(autoClose);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "cannot find page id " + vid};
    }

    @Override
    public Object[] showDialog(final LuaObject listener, final Object function, final String vid, final String title, final String msg,
                               final boolean titleVisible,
                               final String negativeText, final String positiveText, final LuaObject extraListener) {
        Log.e("lua", "showDialog");
        final ActivityCallback dialogCallback = new ActivityCallback() {
            @Override
            public void show(Activity activity) {
                ConfirmDialog.newLuaInstance(listener, function, vid, title, msg, titleVisible, negativeText, positiveText, extraListener).show(activity.getFragmentManager(), vid);
            }
        };

        // The 300 ms delay means the current activity is read when the runnable runs, not when
        // showDialog is called. new Handler() binds to the calling thread's Looper, so the caller
        // must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = BugoSDK.getInstance().getCurrentActivity();
                if (activity != null) {
                    dialogCallback.show(activity);
                    Log.e("dialog", "activity !=null");
                } else {
                    TransparentActivity.launch(dialogCallback, vid);
                    Log.e("dialog", "activity ==null");
                }
            }
        }, 300);

        // Returns success before the dialog is actually shown.
        return new Object[]{0, null};
    }

    @Override
    public Object[] showAnswerQuestion(final Object userInfo, final String vid, final String url, final String borderColor) {
        Log.e("lua", "showAnswerQuestion");
        final ActivityCallback questionCallback = new ActivityCallback() {
            @Override
            public void show(Activity activity) {
                new AnswerQuestionView(userInfo, vid, url).show(activity, borderColor);
            }
        };

        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity != null) {
            questionCallback.show(activity);
        } else {
            TransparentActivity.launch(questionCallback, vid);
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] showCountDown(String vid, String content) {
        // Reuses a StatusBridge registered under the vid; otherwise a new StatusBridge is made for
        // the vid and given the content.
        BridgeListener bridge = viewMap.get(vid);
        if (bridge != null && bridge instanceof StatusBridge) {
            ((StatusBridge) bridge).pushDisplay(content);
        } else {
            new StatusBridge(vid).pushDisplay(content);
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] showTrialTimeTip(String vid, String content) {
        BridgeListener bridge = viewMap.get(vid);
        // Same reuse-or-create pattern as showCountDown, using RemoteDisplayView.
        if (bridge != null && bridge instanceof RemoteDisplayView) {
            RemoteDisplayView display = (RemoteDisplayView) bridge;
            display.updateContent(content);
        } else {
            new RemoteDisplayView(vid).updateContent(content);
        }
        return new Object[]{0, null};
    }

    @Override
    public Object[] showNewTip(final String vid, final String msg) {
        Log.e("lua", "showNewTip");
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            TopToast.create(context, msg, Toast.LENGTH_LONG).show();
            return new Object[]{0, null};
        }
        return new Object[]{-101, "cannot find page id " + vid};
    }


    @Override
    public Object[] showResumeOrder(final LuaObject listener, final Object function, final String vid, final String applicationName, final String orderInfo,
                                    final String currency, final String msg) {
        Log.e("lua", "showResumeOrder");
        final ActivityCallback orderCallback = new ActivityCallback() {
            @Override
            public void show(Activity activity) {
                ResumeOrderDialog.newInstance(listener, function, vid, applicationName, orderInfo, currency, msg).show(activity.getFragmentManager(), vid);
            }
        };

        Activity activity = BugoSDK.getInstance().getCurrentActivity();
        if (activity != null) {
            orderCallback.show(activity);
        } else {
            TransparentActivity.launch(orderCallback, vid);
        }

        return new Object[]{0, null};
    }

    @Override
    public Object[] showVideo(final LuaObject listener, final Object function, final String vid, final String asset, final int showType) {
        Context context = BugoSDK.getInstance().getContext();

        if (context != null) {
            try {
                // Checks that the asset exists by opening and closing it; any exception fails the
                // call with -1 before VideoActivity starts.
                context.getAssets().open(asset).close();
            } catch (Exception e) {
                return new Object[]{-1, "file not exist"};
            }
            VideoActivity.start(context, listener, function, vid, asset, showType);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "no context existed"};
    }

    @Override
    public Object[] showSnackbar(final LuaObject listener, final Object function, final String vid, final String msg, final String buttonText, int showTime) {
        // The last argument is true exactly when the SDK has no current activity.
        new LuaSnackbar(listener, function, vid, msg, buttonText, showTime, BugoSDK.getInstance().getCurrentActivity() == null);
        return new Object[]{0, null};
    }

    @Override
    public Object[] showMedalToast(final LuaObject listener, final Object function, final String vid, final String msg, int showTime, final LuaObject showCallback) {
        new LuaPopup(listener, function, vid, msg, showTime, showCallback, BugoSDK.getInstance().getCurrentActivity() == null);
        return new Object[]{0, null};
    }

    @Override
    public Object[] enableMask(boolean enabled, int type) {
        // Updates the SDK's own state first and then tells the game process; a RemoteException is
        // only printed, and the result is still {0, null}.
        BugoSDK.getInstance().updateAdState(enabled, type);

        try {
            IMain gameCallback = BugoManager.getInstance().getGameCallback();
            if (gameCallback != null)
                gameCallback.setUploadEnabled(enabled, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return new Object[]{0, null};
    }

    @Override
    public Object[] showVisionControl(String vid) {
        BridgeListener bridgeListener = viewMap.get(vid);
        // A view already registered under the vid counts as success, and no second activity is
        // started.
        if (bridgeListener != null)
            return new Object[]{0, null};
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            Intent intent = null;
            // Screen direction 0 picks the landscape activity; any other value picks the portrait
            // one.
            if (BugoSDK.getInstance().getScreenDirection() == 0) {
                intent = new Intent(context, VisionControlLandActivity.class);
            } else {
                intent = new Intent(context, VisionControlPortActivity.class);
            }

            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("vid", vid);
            context.startActivity(intent);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "no context existed"};
    }

    @Override
    public Object[] showNewGuest(String vid, String url, String popState) {
        Log.e("newguest", popState);
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            NewGuestActivity.launch(context, vid, url, popState);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "no context existed"};
    }

    @Override
    public Object[] setDeviceLevel(int level) {
        // Stored without a range check and returned later by getDeviceLevel.
        deviceLevel = level;
        return new Object[]{0, null};
    }

    @Override
    public Object[] showAppUpdate(LuaObject listener, Object function, String appName, String iconUrl, String update_info, boolean isForced) {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            // Uses the legacy update dialog, which takes app details; showAppUpdate2 instead
            // passes an apk url and version to startUpdate.
            UpdateDialogActivity.legacyShowUpdate(context, listener, function, appName, iconUrl, update_info, isForced);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "no context existed"};
    }

    @Override
    public Object[] showAppUpdate2(LuaObject listener, Object function, String apkUrl, String version) {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            UpdateDialogActivity.startUpdate(context, listener, function, apkUrl, version);
            return new Object[]{0, null};
        }
        return new Object[]{-101, "no context existed"};
    }

}
