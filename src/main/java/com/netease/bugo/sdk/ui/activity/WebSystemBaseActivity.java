/*
 * Implements the SystemWebActivity hooks on a single WebViewInfo. loadUrl fills it in, either from
 * WebViewManager or through a DefaultWebBridge, then binds its client and BugoJs object to this
 * activity and pageId. Every later hook casts info.view to WebView, so loadUrl must run first and
 * the view must be a WebView.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewInfo;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.client.DefaultWebBridge;

/**
 * Full-screen page with one web view in contentWrapper: a view preloaded for the url is taken
 * over, otherwise a new one is made.
 */
public abstract class WebSystemBaseActivity extends SystemWebActivity {
    protected FrameLayout contentWrapper;
    private WebViewInfo info;
    /**
     * One factory per activity; it supplies both the client and the wrapped web view for a fresh
     * page.
     */
    private WebViewManager.WebFactory factory = new DefaultWebBridge();

    @Override
    int getLayoutId() {
        return R.layout.bugo_activity_websystem;
    }

    @Override
    View getWebView() {
        return info.view;
    }

    @Override
    void loadUrl(String url) {
        // Looked up on each load, so the layout from getLayoutId must already be the content view
        // or nothing is found here.
        contentWrapper = (FrameLayout) findViewById(R.id.webview_wrapper);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        info = WebViewManager.getInstance().findByUrl(url);
        if (info == null) {
            info = new WebViewInfo();
            info.uri = Uri.parse(url);
            info.callback = factory.createClient();
            info.js = new BugoJs();
            WebView webView = new WebView(this);
            contentWrapper.addView(webView, lp);
            // The stored view is whatever createWebView returns for the WebView just added.
            info.view = factory.createWebView(this, webView, info.callback, info.js, url);
        } else {
            contentWrapper.addView(info.view, lp);
            info.activity = this;
        }
        // Both paths reset state to 0 and rebind the client and js to this activity, so a reused
        // view reports to its new host.
        info.state = 0;
        info.callback.setActivity(this);
        info.callback.setStatId(pageId);
        info.callback.setPageListener(new WebViewManager.PageEventListener() {
            @Override
            public void onPageFinished() {
                onWebStateChanged();
            }

            @Override
            public boolean shouldOverrideUrl(View view, String url) {
                // Returning false leaves every URL to the web view's own loading.
                return false;
            }
        });
        info.js.setActivity(this);
        info.js.setVid(pageId);
        // Sent only after the client and js object are bound to this page.
        sendEventToWeb("webview_show", "{\"url\" : \"" + url + "\"}");
    }

    @Override
    void sendCallback(String url) {
        ((WebView) info.view).stopLoading();
        ((WebView) info.view).loadUrl(url);
    }

    @Override
    void evaluateJs(String js) {
        ((WebView) info.view).evaluateJavascript(js, null);
    }

    @Override
    boolean canGoBack2() {
        return ((WebView) info.view).canGoBack();
    }

    @Override
    void goBackWeb() {
        ((WebView) info.view).goBack();
    }

    @Override
    protected void onPause() {
        ((WebView) info.view).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((WebView) info.view).onResume();
    }

    @Override
    protected void onDestroy() {
        // Runs before destroy, while the page can still execute script; removing the view means
        // the manager no longer holds the destroyed view.
        evaluateJs("javascript:bugoBridge.run('closing', '')");
        WebViewManager.getInstance().removeView(info.view);
        ((WebView) info.view).destroy();
        super.onDestroy();
    }
}
