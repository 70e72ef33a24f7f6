/*
 * Hosts a dialog whose content is a stack of WebViews in one wrapper, with the shown page kept as
 * the last entry of infos. loadUrl either builds a new WebView or adopts one that WebViewManager
 * already holds for the URL, and hooks its client so page finishes and URL overrides come back
 * here. A URL override from a shown page can switch to a state-1 entry whose URI matches, and
 * going back can pop to the previous shown entry. Both reorder infos and re-add every view so the
 * last one draws on top. JS calls and events always target the current entry.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewInfo;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.client.DefaultWebBridge;

import java.util.ArrayList;

public abstract class TbsWebDialogActivity extends BaseWebDialogActivity {
    /**
     * Frame holding each entry's view; after every redraw its child order matches infos.
     */
    private FrameLayout contentWrapper;
    private WebViewInfo currentInfo;
    /**
     * Entries held by this activity, oldest first, with the last one current. State 0 marks
     * entries shown here; only state-1 entries can be switched to by handleUrlOverride.
     */
    private ArrayList<WebViewInfo> infos = new ArrayList<WebViewInfo>();
    private WebViewManager.WebFactory factory = new DefaultWebBridge();

    @Override
    int getLayoutId() {
        return R.layout.bugo_activity_webdialog_tbs;
    }

    @Override
    View getWebView() {
        return currentInfo.view;
    }

    /**
     * True when the current WebView has history, or when the entry just below the current one has
     * state 0 and can be popped to.
     */
    @Override
    boolean canGoBack2() {
        if (((WebView) currentInfo.view).canGoBack()) return true;
        if (infos.size() >= 2 && infos.get(infos.size() - 2).state == 0)
            return true;
        return false;
    }

    /**
     * The WebView's own history is used first; the stack pops only once that history is used up.
     */
    @Override
    void goBackWeb() {
        if (((WebView) currentInfo.view).canGoBack()) {
            ((WebView) currentInfo.view).goBack();
            return;
        }
        if (infos.size() >= 2 && infos.get(infos.size() - 2).state == 0) {
            // Example: with infos [A, B], both state 0 and B current, B is reset to state -1 with
            // no URI, removed from the manager and moved to the front, giving [B, A]. A becomes
            // current, and the redraw puts A on top.
            currentInfo.state = -1;
            currentInfo.uri = null;
            WebViewManager.getInstance().removeView(currentInfo.view);
            infos.remove(currentInfo);
            infos.add(0, currentInfo);
            currentInfo = infos.get(infos.size() - 1);
            doBack();
        }
    }

    @Override
    void sendCallback(String url) {
        if (currentInfo.view != null) {
            ((WebView) currentInfo.view).stopLoading();
            ((WebView) currentInfo.view).loadUrl(url);
        }
    }

    /**
     * Acts only on navigations from the view of a state-0 entry. It looks for a state-1 entry
     * whose URI matches the URL, marks it 0, makes it current and moves it to the end so the
     * redraw shows it. Returning true tells the listener's caller that the URL was handled here.
     */
    private boolean handleUrlOverride(WebView view, String url) {
        boolean exists = false;
        for (WebViewInfo webViewInfo : infos) {
            if (webViewInfo.state == 0 && webViewInfo.view == view) {
                exists = true;
                break;
            }
        }
        if (!exists) return false;
        exists = false;
        for (WebViewInfo webViewInfo : infos) {
            if (webViewInfo.state == 1) {
                if (webViewInfo.matchesUri(Uri.parse(url))) {
                    exists = true;
                    webViewInfo.state = 0;
                    currentInfo = webViewInfo;
                    break;
                }
            }
        }
        if (exists) {
            Log.v("webview", "显示预载入url" + currentInfo.uri.toString());
            infos.remove(currentInfo);
            infos.add(currentInfo);
            doBack();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the wrapper from infos in order; a frame layout draws later children above earlier
     * ones, so the last entry ends up visible.
     */
    private void doBack() {
        contentWrapper.removeAllViews();
        for (WebViewInfo info : infos) {
            contentWrapper.addView(info.view);
        }
    }

    @Override
    void evaluateJs(String js) {
        if (currentInfo.view != null) {
            ((WebView) currentInfo.view).evaluateJavascript(js, null);
        }
    }

    /**
     * contentWrapper is assigned only in loadUrl, so this must not run before it.
     */
    @Override
    protected void setContainerBounds(int w, int h, int marginX, int marginY) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentWrapper.getLayoutParams();
        lp.width = w;
        lp.height = h;
        lp.leftMargin = marginX;
        lp.topMargin = marginY;
        contentWrapper.setLayoutParams(lp);
    }

    /**
     * Builds or adopts the WebView for the URL; both paths append the entry, so currentInfo ends
     * up as that entry. A new WebView is added to the wrapper before the factory sets it up.
     */
    @Override
    void loadUrl(String url) {
        contentWrapper = findViewById(R.id.webview_wrapper);
        WebViewInfo webViewInfo = WebViewManager.getInstance().findByUrl(url);
        if (webViewInfo == null) {
            WebViewInfo info = new WebViewInfo();
            info.state = 0;
            info.uri = Uri.parse(url);
            info.callback = factory.createClient();
            info.js = new BugoJs();

            WebView webView = new WebView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentWrapper.addView(webView, lp);
            info.view = factory.createWebView(this, webView, info.callback, info.js, url);
            infos.add(info);
            info.callback.setActivity(this);
            info.callback.setStatId(pageId);
            info.callback.setPageListener(new WebViewManager.PageEventListener() {
                @Override
                public void onPageFinished() {
                    onWebStateChanged();
                }

                @Override
                public boolean shouldOverrideUrl(View view, String url) {
                    boolean ret = handleUrlOverride((WebView) view, url);
                    if (ret) {
                        onWebStateChanged();
                    }
                    return ret;
                }
            });
            info.js.setActivity(this);
            info.js.setVid(pageId);

            info.activity = null;
        } else {
            // An adopted view is marked shown and bound to this activity; its client and JS object
            // get the page id, and its page listener is replaced with one that points here.
            Log.v("webview", "找到预加载:" + url);
            webViewInfo.state = 0;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentWrapper.addView(webViewInfo.view, lp);
            infos.add(webViewInfo);
            webViewInfo.activity = this;
            webViewInfo.callback.setActivity(this);
            webViewInfo.callback.setStatId(pageId);
            webViewInfo.callback.setPageListener(new WebViewManager.PageEventListener() {
                @Override
                public void onPageFinished() {
                    onWebStateChanged();
                }

                @Override
                public boolean shouldOverrideUrl(View view, String url) {
                    boolean ret = handleUrlOverride((WebView) view, url);
                    if (ret) {
                        onWebStateChanged();
                    }
                    return ret;
                }
            });
            webViewInfo.js.setActivity(this);
            webViewInfo.js.setVid(pageId);
        }
        currentInfo = infos.get(infos.size() - 1);
        // Tells the page it is shown; the URL goes into the JSON text unchanged.
        sendEventToWeb("webview_show", "{\"url\" : \"" + url + "\"}");
    }

    /**
     * Base64 with NO_WRAP keeps the payload on one line of letters, digits, +, / and =, so it fits
     * inside a quoted JS string; for example, "{}" becomes e30=. A null payload is formatted as
     * the text null.
     */
    @Override
    public void sendEventToWeb(String type, String json) {
        if (currentInfo.view != null) {
            String encoded = json == null ? null : Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
            final String javaScript = String.format("javascript:bugoBridge.run('%s', '%s')", type, encoded);
            Log.e("callback", javaScript);
            ((WebView) currentInfo.view).evaluateJavascript(javaScript, null);
        }
    }

    @Override
    public void callbackToWeb(String callbackId, String data) {
        // Same encoding as sendEventToWeb; callbackId picks which page callback receives the data.
        if (currentInfo.view != null) {
            String encoded = data == null ? null : Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
            final String javaScript = String.format("javascript:WVJBCallbacks['%s']('%s')", callbackId, encoded);
            Log.v("callback", javaScript);
            ((WebView) currentInfo.view).evaluateJavascript(javaScript, null);
        }
    }

    @Override
    protected void onPause() {
        // pauseTimers acts on every WebView in the process, not just this entry's.
        for (WebViewInfo webViewInfo : infos) {
            if (webViewInfo.view != null) {
                ((WebView) webViewInfo.view).pauseTimers();
                ((WebView) webViewInfo.view).onPause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (WebViewInfo webViewInfo : infos) {
            if (webViewInfo.view != null) {
                ((WebView) webViewInfo.view).onResume();
                ((WebView) webViewInfo.view).resumeTimers();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The current page gets the closing event before any view is torn down.
        evaluateJs("javascript:bugoBridge.run('closing', '')");
        for (WebViewInfo webViewInfo : infos) {
            if (webViewInfo.view != null) {
                // Each view is removed from the manager before it is destroyed.
                WebViewManager.getInstance().removeView(webViewInfo.view);
                ((WebView) webViewInfo.view).destroy();
            }
        }
        super.onDestroy();
    }
}
