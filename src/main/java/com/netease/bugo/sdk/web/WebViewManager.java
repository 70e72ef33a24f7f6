/*
 * Keeps a single list of managed web views. preload creates a view through the factory, starts its
 * page loading and adds it as state 1. findByUrl finds such an entry for a URL, and removeView
 * drops one. sendWebCallback and sendEvent route native messages by vid, either into the page by
 * evaluating script or through the owning activity, depending on the entry's state.
 */
package com.netease.bugo.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.util.trace.Tracer;
import com.netease.bugo.sdk.web.client.DefaultWebBridge;

import java.util.ArrayList;

public class WebViewManager {
    private WebViewManager() {
        this.factory = new DefaultWebBridge();
    }

    public static WebViewManager getInstance() {
        return instance;
    }


    /**
     * True if any entry carries this vid; entries with a null vid never match.
     */
    public boolean isPreloaded(String vid) {
        for (WebViewInfo info : infos) {
            if (info.vid != null && info.vid.equals(vid)) {
               Log.v("webview", "预载web vid:" + vid);
               return true;
            }
        }
        return false;
    }


    /**
     * Only the first entry with the vid is handled, because of the break. In state 1 the arguments
     * are Base64-encoded, so quotes in them cannot break the single-quoted script literal.
     * Example: "ok" becomes "b2s=" and the call is WVJBCallbacks['<id>']('b2s='). In state 0 the
     * raw text goes to the activity's callbackToWeb instead.
     */
    public void sendWebCallback(String vid, String callbackId, String argsText) {
        Log.v("webview", "sendWebCallback:vid=" + vid);

        for (WebViewInfo info : infos) {
            if (info.vid != null && info.vid.equals(vid)) {
                Log.v("webview", "info:" + info.state);
                if (info.state == 1) {
                    String encodedData = argsText == null ? null :
                            Base64.encodeToString(argsText.getBytes(), Base64.NO_WRAP);

                    String script = String.format("javascript:WVJBCallbacks['%s']('%s')", callbackId, encodedData);
                    Log.v("callback", script);

                    if (info.view != null) {
                        ((WebView)info.view).evaluateJavascript(script, null);
                    }
                } else if (info.state == 0) {
                    if (info.activity != null) {
                        Log.e("webview", "已经加载数据了");
                        info.activity.callbackToWeb(callbackId, argsText);
                    }
                }
                break;
            }
        }
    }

    /**
     * Same routing as sendWebCallback, but the page entry point is bugoBridge.run(event, data).
     * The event name goes into the script unencoded, while eventInfo is Base64-encoded.
     */
    public void sendEvent(final String vid, final String event, String eventInfo) {
        Log.v("webview", "sendEvent:vid=" + vid);

        for (WebViewInfo info : infos) {
            if (info.vid != null && info.vid.equals(vid)) {
                Log.v("webview", "info:" + info.state);
                if (info.state == 1) {
                    String encodedData = eventInfo == null ? null :
                            Base64.encodeToString(eventInfo.getBytes(), Base64.NO_WRAP);

                    String script = String.format("javascript:bugoBridge.run('%s', '%s')", event, encodedData);
                    Log.e("event", script);

                    if (info.view != null) {
                        ((WebView)info.view).evaluateJavascript(script, null);
                    }
                } else if (info.state == 0) {
                    if (info.activity != null) {
                        Log.e("webview", "已经加载数据了");
                        info.activity.sendEvent(event, eventInfo);
                    }
                }
                break;
            }
        }
    }

    public void preload(String vid, final String url, final int state) {

        boolean hasExist = false;
        Uri uri = Uri.parse(url);
        for (WebViewInfo info : infos) {
            // An existing state-1 entry with the same host and path stops a second preload, even
            // if the query differs.
            if (info.matchesUri(uri) && info.state == 1) {
                hasExist = true;
                Log.v("webview", "预载入地址已存在:" + url);
                break;
            }
        }

        if (hasExist) {
            return ;
        }

        Tracer.getInstance().begin("CreateAndInit WebView");

        final WebViewInfo info = new WebViewInfo();
        info.state = 1;
        info.uri = Uri.parse(url);
        info.vid = vid;
        // The bridge has no activity yet, so its page-visible queries answer as preloaded until an
        // activity is attached.
        info.js = new BugoJs();
        info.js.setVid(info.vid);
        info.callback = factory.createClient();
        // The application context from BugoSDK is used and no view is passed for reuse, so a new
        // WebView is built. The factory also starts loading url before returning.
        info.view = factory.createWebView(BugoSDK.getInstance().getContext(), null, info.callback, info.js, url);

        infos.add(info);
        // Lay out at full screen size so the page renders before it is shown
        Point outPoint = new Point();
        ((WindowManager) BugoSDK.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE)) .getDefaultDisplay().getRealSize(outPoint);
        // getRealSize includes the area behind system bars, so the page gets the full physical
        // display size.
        info.view.layout(0, 0, outPoint.x, outPoint.y);
        info.view.buildDrawingCache();

        Tracer.getInstance().end("CreateAndInit WebView");

        Log.v("webview", "mList size:" + infos.size());
    }

    /**
     * Matches by identity. The break right after remove ends the loop before the iterator can
     * throw ConcurrentModificationException.
     */
    public void removeView(View view) {
        for(WebViewInfo info : infos) {
            if(info.view == view) {
                infos.remove(info);
                Log.v("webview", "list size:" + infos.size());
                break;
            }
        }
    }

    /**
     * Returns the first state-1 entry with the same host and path as url, or null.
     */
    public WebViewInfo findByUrl(String url) {
        WebViewInfo infoResult = null;
        Uri uri = Uri.parse(url);
        for (WebViewInfo info : infos) {
            if (info.matchesUri(uri) && info.state == 1) {
                infoResult = info;
                break;
            }
        }
        return infoResult;
    }

    /**
     * createWebView may reuse the view it is given; with null it creates a new one.
     */
    public interface WebFactory {
        WebClientHost createClient();

        View createWebView(Context context, View view, WebClientHost callback, BugoJs bugo, String url);
    }

    public interface WebClientHost {
        //设置统计Id
        void setStatId(String statId);
        //设置Activity
        void setActivity(Activity activity);
        //设置页面监听
        void setPageListener(PageEventListener listener);
    }

    public interface PageEventListener {
        void onPageFinished();
        boolean shouldOverrideUrl(View webView, String url);
    }

    private WebFactory factory;
    private ArrayList<WebViewInfo> infos = new ArrayList<>();

    private static volatile WebViewManager instance = new WebViewManager();
}
