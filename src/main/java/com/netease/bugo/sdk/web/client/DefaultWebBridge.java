/*
 * Supplies the default factory: a WebClient for page events, and a WebView set up with the given
 * bridge that is already loading its URL. Scripts, DOM storage, database and app cache are
 * enabled, and form data saving is turned off. Media may autoplay without a tap. Text size is
 * pinned so that the system font scale does not change the layout. A Tracer span named
 * "WebLoadProcess " plus the URL begins here and ends when progress reaches 100. The end uses
 * view.getUrl(), so the span closes only when that string equals the one used at the start.
 */
package com.netease.bugo.sdk.web.client;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.bugo.sdk.util.trace.Tracer;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewManager.WebClientHost;
import com.netease.bugo.sdk.web.WebViewManager.WebFactory;

public class DefaultWebBridge implements WebFactory {

    @Override
    public WebClientHost createClient() {
        return new WebClient();
    }

    @Override
    public View createWebView(Context context, View converted, WebClientHost callback, BugoJs bugo, String url) {
        // A view given for reuse must be a WebView, or the cast throws.
        WebView webView = converted != null ? (WebView)converted : new WebView(context);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // The host must also be a WebViewClient, which WebClient is.
        webView.setWebViewClient((WebViewClient)callback);

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    String tag = "WebLoadProcess " + view.getUrl();
                    Tracer.getInstance().end(tag);
                }
                super.onProgressChanged(view, newProgress);
            }
        };

        webView.setWebChromeClient(wvcc);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Removes that name from the view before the bridge is added under "bugo".
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // The bridge keeps the view so that its input-focus event can show the keyboard for it.
        bugo.setWebView(webView);
        webView.addJavascriptInterface(bugo, "bugo");

        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(false);

        settings.setDefaultFixedFontSize(16);
        settings.setMinimumFontSize(8);
        settings.setMinimumLogicalFontSize(8);
        // A text zoom of 100 ignores the system font-size setting.
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        //允许js自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // Pages loaded over HTTPS may still load some HTTP content; this setting exists only
            // from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        Log.v("webview", "载入：" + url);
        String tag = "WebLoadProcess " + url;
        Tracer.getInstance().begin(tag);
        // Loading starts here, so a preloaded view renders before any activity shows it.
        webView.loadUrl(url);
        return webView;
    }
}
