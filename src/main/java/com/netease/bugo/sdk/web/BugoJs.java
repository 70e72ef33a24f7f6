/*
 * Exposes native functions to page scripts as a JavaScript bridge object, which DefaultWebBridge
 * registers under the name "bugo". Page events from run are handed to BugoManager.dispatch on the
 * main thread, tagged with this bridge's vid. saveImageFile writes a base64 data URL to a file and
 * reports the outcome through the attached activity's callbackRaw. A preloaded bridge starts with
 * no activity, and setActivity attaches one later. Until then the query methods return their "not
 * shown" answers, and isPageShow records which state it saw.
 */
package com.netease.bugo.sdk.web;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.ui.activity.BaseWebActivity;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.sdk.util.FileUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BugoJs {

    /**
     * Used when preloading: vid, activity and view stay null until their setters run. Both
     * constructors replace the field's default of 300 with the level BugoManager's UI reports.
     */
    public BugoJs (){
        deviceLevel = BugoManager.getInstance().getUI().getDeviceLevel();
    };
    public BugoJs (String vid, BaseWebActivity activity, View view) {
        this.vid = vid;
        mActivity = activity;
        webView = view;
        deviceLevel = BugoManager.getInstance().getUI().getDeviceLevel();
    }

    public void setWebView(View view){
        this.webView = view;
    }

    public void setActivity(BaseWebActivity activity){
        mActivity = activity;
    }

    public void setVid(String vid){
        this.vid = vid;
        Log.v("webview", "预载入vid:" + this.vid);
    }

    /**
     * Page scripts call this off the main thread. The 1 ms timer with observeOn(mainThread) moves
     * the handling to the main thread and lets the script call return at once.
     */
    @JavascriptInterface
    public void run(final String event, final String params) {
        Observable.timer(1, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                Log.e("webLoad", CommonUtils.getCurrentTimestamp() + " send event to lua: " + event);
                // Focus requests show the soft keyboard for this bridge's view and never reach
                // BugoManager; they are dropped while no activity is attached.
                if ("/native/input_focus".equals(event)) {
                    if (null != mActivity) {
                        InputMethodManager inputMethodManager =(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
                    }
                } else {
                    Log.v("webview", "event:" + event + ",params:" + params + ",vid:" + vid);
                    // Every other event reaches BugoManager with the arguments {vid, params}, so
                    // the receiver can tell which page sent it.
                    BugoManager.getInstance().dispatch(event, new String[]{vid, params});
                }
            }
        });
    }

    @JavascriptInterface
    public void saveImageFile(final String value, final String successCallback, final String failCallback) {
        // Empty or null input calls the fail callback with "" as its argument, and no file is
        // created.
        if (null == value || value.isEmpty()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.callbackRaw(failCallback, "");
                }
            });
            return;
        }

        boolean isSuccess = false;
        FileOutputStream outputStream = null;

        // The name is a random UUID with no extension, so every call writes a new file under the
        // device's writable root.
        File file = new File(FileUtils.getDeviceWritableRootPath(), UUID.randomUUID().toString());
        try {
            // Data that is no "data:...;base64," text fails here and reaches the fail callback.
            byte[] decodedString = Base64.decode(value.split(",")[1], Base64.DEFAULT);
            outputStream = new FileOutputStream(file);
            outputStream.write(decodedString);
            outputStream.close();
            // Success is set only after the stream is written and closed; the catch block closes
            // the stream only when a step before that failed.
            isSuccess = true;
        } catch (Exception e) {
            Log.e("web", String.valueOf(e));
            isSuccess = false;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        // The path is computed even on failure, but it goes to the page only on success; a failure
        // passes "".
        final String path = file.getAbsolutePath();
        final boolean finalIsSuccess = isSuccess;
        // The callback is posted with runOnUiThread because this bridge method is entered off the
        // main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.callbackRaw(finalIsSuccess ? successCallback : failCallback, finalIsSuccess ? path : "");
            }
        });
    }

    /**
     * Returns the activity's page type, or 0 while the bridge is preloaded with no activity.
     */
    @JavascriptInterface
    public int page_orientation() {
        if(mActivity != null){
            return mActivity.getPageType();
        }

        return 0;
    }

    @JavascriptInterface
    public boolean isPageShow() {
        Log.v("webview", "isPageShow:" + (mActivity != null));
        // Side effect: records whether an activity was attached at the time of the call, which
        // isPreloadFinish() later reports.
        isPreloadFinish = mActivity != null;
        return mActivity != null;
    }

    @JavascriptInterface
    public int isTBS() {
        // Returns 0 once an activity is attached and -1 while preloaded.
        if(mActivity != null){
            return 0;
        }

        return -1;
    }

    @JavascriptInterface
    public int deviceLevel() { return deviceLevel; }

    @JavascriptInterface
    public int sdkOS() {
        return 1;
    }

    public boolean isPreloadFinish() {
        return isPreloadFinish;
    }

    private View webView;
    private BaseWebActivity mActivity;
    private int deviceLevel = 300;
    private String vid;
    private boolean isPreloadFinish = false;
}
