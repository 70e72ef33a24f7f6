/*
 * Handles navigation, loading and error events for one managed web view. URLs starting with
 * "weixin" open through an external intent, and the page listener may take over other navigations.
 * When a stat id is set, page starts and load errors are reported through BugoManager.dispatch.
 * Every request is first looked up in CacheManager, so files bundled in the app are served without
 * a network fetch.
 */
package com.netease.bugo.sdk.web.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.sdk.web.CacheManager;
import com.netease.bugo.sdk.web.WebViewManager.PageEventListener;
import com.netease.bugo.sdk.web.WebViewManager.WebClientHost;

import org.json.JSONException;
import org.json.JSONObject;

public class WebClient extends WebViewClient implements WebClientHost {

    @Override
    public void setStatId(String statId) {
        this.statId = statId;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setPageListener(PageEventListener listener) {
        pageListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("webLoad", CommonUtils.getCurrentTimestamp() + " load url: " + url);

        // Such URLs are always consumed, and the web view never loads them; with no activity set,
        // nothing opens at all.
        if(url.startsWith("weixin")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);

            if (activity != null) {
                activity.startActivity(intent);
            }
            return true;
        } else if(pageListener != null && pageListener.shouldOverrideUrl(view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        Log.e("页面开始", "onPageStarted : " + url);

        currentUrl = url;

        // Statistics are sent only after setStatId. The payload is {"url": url} under the event
        // "/g/statistics".
        if(statId != null) {
            JSONObject data = new JSONObject();
            try{
                data.put("url", url);

            }catch (JSONException e){
                e.printStackTrace();
            }
            String eventInfo = data.toString();
            BugoManager.getInstance().dispatch("/g/statistics", new Object[]{statId, eventInfo});
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("networkError", "code = " + errorCode + " url = " + failingUrl);
        // Errors on a failing URL that ends with "no-network" are never reported.
        if (statId != null && !failingUrl.endsWith("no-network")) {
            BugoManager.getInstance().dispatch("web_error", new Object[]{statId});
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if(pageListener != null) {
            pageListener.onPageFinished();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // On API 21 and above, requests come through this overload, which forwards to the string
        // version so that both paths use the cache.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if(cacheEnabled) {
            // A cache hit replaces the network load; a miss falls back to the default handling.
            WebResourceResponse response = CacheManager.getInstance().loadCached(url, WebResourceResponse.class);
            if(response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    private boolean cacheEnabled = true;

    private String currentUrl;
    private Activity activity;
    private String statId;
    private PageEventListener pageListener;
}
