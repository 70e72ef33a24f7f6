/*
 * Abstract base for activities that host a web page, where each subclass supplies the layout, the
 * web view and the means to load URLs, run JavaScript and move through web history. onCreate reads
 * the URL, page id and a JSON extra from the intent, registers the activity with the BugoManager
 * UI registry under the page id, wires the close button and loads the URL. Back and close requests
 * either go to BugoManager as "/g/back" or "/g/close" routes, optionally behind a confirm dialog,
 * or fall back to default activity behaviour when there is no page id. Host events arrive through
 * sendEvent and either reconfigure the page from new extra JSON or are forwarded to the page as
 * Base64-encoded bridge calls. On destroy it unregisters and dispatches "/ui/close".
 */
package com.netease.bugo.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.BridgeListener;
import com.netease.bugo.sdk.ui.dialog.ConfirmDialog;
import com.netease.bugo.sdk.ui.view.LoadingView;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.sdk.util.KeyboardUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BaseWebActivity extends ImmersiveBaseActivity implements BridgeListener{
    /**
     * Key used to register with the UI registry and sent with every dispatched route; when null,
     * the back button finishes locally and close style 1 finishes directly.
     */
    protected String pageId;

    private LoadingView loadingView;
    protected ImageView closeButton;

    /**
     * Each default below can be overwritten by parseExtra, both at creation and later through
     * refreshWithExtra or a "change_web_extra" event.
     */
    protected boolean offlineEnabled = true;
    protected int btnStyle = 0;
    protected int maskColor = 0xFFFFFFFF;
    protected boolean backConfirm = false;
    protected boolean closeConfirm = false;
    protected String cancelTitle = "确定";
    protected String confirmTitle = "取消";
    protected String title = null;
    protected String content = "确定返回上一页面？";
    protected boolean closeByBack = true;

    @LayoutRes
    abstract int getLayoutId();
    public abstract int getPageType();
    abstract View getWebView();

    abstract void loadUrl(String url);
    abstract void resumeWeb();
    abstract void sendCallback(String data);
    abstract void evaluateJs(String js);
    /**
     * Consulted by goBack so web history is used before the activity itself reacts.
     */
    abstract boolean canGoBack2();
    abstract void goBackWeb();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("login", "-------onCreate-------" + CommonUtils.getCurrentTimestamp());
        Intent intent = getIntent();
        String url = intent.getStringExtra("param_url");
        boolean enable = intent.getBooleanExtra("param_enable_offline", true);
        pageId = intent.getStringExtra("param_page_id");
        String extra = intent.getStringExtra("param_extra");

        // Parsing happens before the close listener is wired, so btnStyle and the confirm flags
        // already hold their extra values.
        parseExtra(extra);
        if(pageId != null && BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().addView(pageId, this);
        }
        this.offlineEnabled = enable;
        this.offlineEnabled = true;

        // The layout must contain loading_view and btn_close, since both are looked up right after
        // and used without a null check.
        setContentView(getLayoutId());
        KeyboardUtils.KeyboardResizer.attach(this);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Style 1 with a page id plays the click sound, waits, and then either confirms or
                // dispatches "/g/close"; style 1 without a page id finishes at once; any other
                // style plays the sound and then runs the normal back path.
                if(btnStyle == 1) {
                    if (pageId != null) {
                        String sid = "sid_" + System.currentTimeMillis();
                        BugoManager.getInstance().getMedia().playSoundAsync(null, null, sid, "/snd/click_close.mp3", 1);
                        // The timer emits off the main thread, so observeOn moves the dialog and
                        // dispatch work back to the UI thread after 200 ms.
                        Observable.timer(200, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        if (closeConfirm) {
                                            ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
                                                @Override
                                                public void onResult(int pos) {
                                                    // Only position 1 closes; any other result just
                                                    // leaves the dialog dismissed.
                                                    if (pos == 1) {
                                                        doClose();
                                                    }
                                                }

                                                @Override
                                                public void onResult(String text) {

                                                }
                                            };
                                            // A fresh UUID gives each dialog its own fragment tag.
                                            String randomTag = UUID.randomUUID().toString();
                                            ConfirmDialog.newInstance(listener, randomTag, title, content, false, confirmTitle, cancelTitle, true).show(getFragmentManager(), randomTag);
                                        } else {
                                            doClose();
                                        }
                                    }
                                });
                    } else {
                        BaseWebActivity.this.finish();
                    }
                } else {
                    String sid = "sid_" + System.currentTimeMillis();
                    BugoManager.getInstance().getMedia().playSoundAsync(null, null, sid, "/snd/click_close.mp3", 1);
                    Observable.timer(200, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    onBackPressed();
                                }
                            });
                }
            }
        });
        loadUrl(url);
    }

    @Override
    protected void onStart() {
        Log.e("login", "-------onStart-------" + CommonUtils.getCurrentTimestamp());
        super.onStart();
    }

    /**
     * Only keys present in the JSON overwrite a field, so repeated calls merge onto earlier
     * values. The two confirm flags are ints where only 1 means true, so {"backConfirm":2} turns
     * confirming off. A failure stops parsing partway: for {"btn_style":1,"backConfirm":"x"},
     * btnStyle becomes 1, getInt throws on "x", and the keys after it keep their old values.
     */
    protected void parseExtra(String extra) {
        if(extra == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(extra);
            if(obj.has("android_close_by_back")) {
                closeByBack = obj.getBoolean("android_close_by_back");
            }
            if(obj.has("btn_style")) {
                btnStyle = obj.getInt("btn_style");
            }
            if(obj.has("backConfirm")) {
                backConfirm = obj.getInt("backConfirm") == 1;
            }

            if(obj.has("closeConfirm")){
                closeConfirm = obj.getInt("closeConfirm") == 1;
            }
            if(obj.has("cancelTitle")){
                cancelTitle = obj.getString("cancelTitle");
            }
            if(obj.has("confirmTitle")){
                confirmTitle = obj.getString("confirmTitle");
            }
            if(obj.has("content")){
                content = obj.getString("content");
            }
            if(obj.has("title")){
                title = obj.getString("title");
            }
            if(obj.has("mask_color")){
                maskColor = obj.getInt("mask_color");
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Re-reads the extra, passes the data to the subclass through sendCallback, then runs the
     * state hook.
     */
    public void refreshWithExtra(String data, String extra) {
        parseExtra(extra);

        sendCallback(data);
        onWebStateChanged();
    }

    // hook for subclasses, called after the page state may have changed
    protected void onWebStateChanged() {
        return;
    }

    // hook for subclasses, called after the extra parameters were replaced
    protected void onExtraChanged() {
        return;
    }

    public void sendEventToWeb(String event, String msg) {
        // The message is Base64-encoded without line breaks so it fits inside a single-quoted
        // JavaScript literal; a null message is formatted as the text null, while the event name
        // is inserted unencoded.
        String d = msg == null ? null : Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
        Log.e("webLoad", CommonUtils.getCurrentTimestamp() + " send event to web: " + event);
        evaluateJs(String.format("javascript:bugoBridge.run('%s', '%s')", event, d));
    }

    public void callbackToWeb(String callbackId, String msg) {
        // Uses the same encoding as sendEventToWeb, addressed to the callback registered under
        // callbackId.
        String url = String.format("javascript:WVJBCallbacks['%s']('%s')", callbackId, msg == null ? null : Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP));
        Log.v("callback", url);
        evaluateJs(url);
    }

    public void callbackRaw(String callbackId, String msg) {
        // The message is inserted as is, so it must already be valid inside a single-quoted
        // JavaScript string.
        String url = String.format("javascript:WVJBCallbacks['%s']('%s')", callbackId, msg);
        Log.v("callback", url);
        evaluateJs(url);
    }

    @Override
    public void showLoading(String text) {
        loadingView.show(text);
    }

    @Override
    public void closeLoading() {
        loadingView.hide();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subclass web view is resumed on every return to the foreground.
        resumeWeb();
    }

    @Override
    public int getStatus() {
        return 0;
    }

    /**
     * With a page id, the back step is left to BugoManager through "/g/back"; otherwise the
     * default back behaviour finishes the activity.
     */
    private void doBack() {
        if(pageId != null) {
            BugoManager.getInstance().dispatch("/g/back", new String[]{pageId});
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only dispatches the route; the activity is finished later, when close() is called.
     */
    private void doClose() {
        BugoManager.getInstance().dispatch("/g/close", new String[]{pageId});
    }

    /**
     * backConfirm puts the confirm dialog in front of doBack; a confirmed dialog then follows the
     * same path as an unconfirmed back press.
     */
    @Override
    public void onBackPressed() {
        if(backConfirm) {
            ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
                @Override
                public void onResult(int pos) {
                    if (pos == 1) {
                        doBack();
                    }
                }

                @Override
                public void onResult(String text) {

                }
            };
            String randomTag = UUID.randomUUID().toString();
            ConfirmDialog.newInstance(listener, randomTag, title, content, false, confirmTitle, cancelTitle, true).show(getFragmentManager(), randomTag);
        } else {
            doBack();
        }
    }

    @Override
    protected void onDestroy() {
        // "/ui/close" is dispatched even when pageId is null, in which case the array holds a
        // single null.
        if(pageId != null && BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().removeView(pageId, this);
        }
        BugoManager.getInstance().dispatch("/ui/close", new String[]{pageId});
        super.onDestroy();
    }

    /**
     * Web history is used first. Otherwise closeByBack selects the default back behaviour, which
     * skips this class's confirm dialog and routing, or else the "/ui/backpress" dispatch. The
     * state hook runs after every branch.
     */
    @Override
    public void goBack() {
        if(canGoBack2()) {
            Log.e("web", "goback");
            goBackWeb();
        } else {
            if(closeByBack) {
                super.onBackPressed();
            } else {
                BugoManager.getInstance().dispatch("/ui/backpress",
                        new String[]{pageId});
            }
        }
        onWebStateChanged();
    }

    @Override
    public void close() {
        // Requests that arrive while the activity is already finishing or destroyed are ignored,
        // so tryFinish is not started twice.
        if(isFinishing() || isDestroyed()) {
            return;
        }

        Log.e("closeview", "页面关闭");
        tryFinish();
    }

    @Override
    public void finish() {
        // Every finish, whatever its cause, uses the activity_up_out exit animation with no enter
        // animation.
        super.finish();
        overridePendingTransition(0, R.anim.activity_up_out);
    }

    @Override
    public void sendEvent(final String event, String msg) {
        // This event carries new extra JSON for the activity itself and is not forwarded to the
        // page.
        if("change_web_extra".equals(event)) {
            parseExtra(msg);
            onWebStateChanged();
            onExtraChanged();
        } else {
            sendEventToWeb(event, msg);
        }
    }

    /**
     * While the keyboard is reported showing, it is hidden and the check is repeated every 300 ms;
     * finish runs only once the keyboard is gone.
     */
    protected void tryFinish() {
        if(KeyboardUtils.isKeyboardShowing(this)) {
            KeyboardUtils.hideKeyboard(this);
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryFinish();
                }
            }, 300);
        } else {
            finish();
        }
    }
}
