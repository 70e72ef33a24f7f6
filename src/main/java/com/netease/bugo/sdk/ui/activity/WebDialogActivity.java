/*
 * Hosts the web content of a dialog inside the frame of its type 4 item and keeps every page it
 * shows in webViews, where the last entry is the current one. loadUrl reuses a WebView that
 * WebViewManager already holds for that URL or creates a new one. It also installs a page
 * listener, so a link to a preloaded page (state 1) brings that page forward instead of
 * navigating. Back handling uses the WebView's own history first, then closes the current page to
 * reveal the one below. Events and callback results reach the page as Base64 strings passed to
 * bugoBridge or WVJBCallbacks.
 */
package com.netease.bugo.sdk.ui.activity;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.web.BugoJs;
import com.netease.bugo.sdk.web.WebViewInfo;
import com.netease.bugo.sdk.web.WebViewManager;
import com.netease.bugo.sdk.web.client.DefaultWebBridge;

import java.util.ArrayList;

public abstract class WebDialogActivity extends BaseDialogActivity {
	/**
	 * Ordered bottom to top: the last entry is shown and is currentWebView. State 0 marks a shown
	 * page, 1 a preloaded one and -1 one closed by goBackWeb.
	 */
	private ArrayList<WebViewInfo> webViews = new ArrayList<>();
	private WebViewInfo currentWebView;
    protected FrameLayout container;

    private WebViewManager.WebFactory webViewFactory = new DefaultWebBridge();

	@Override
	int getLayoutId() {
		return R.layout.bugo_activity_webdialog2;
	}

	@Override
	View getWebView() {
		return currentWebView != null ? currentWebView.view : null;
	}

    @Override
    boolean canGoBack2() {
        if (currentWebView != null && ((WebView) currentWebView.view).canGoBack())
            return true;
        else if (webViews.size() >= 2) {
            WebViewInfo one = webViews.get(webViews.size() - 2);
            if (one.state == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    void goBackWeb() {
        if (currentWebView != null && ((WebView) currentWebView.view).canGoBack()) {
            ((WebView) currentWebView.view).goBack();
        } else if (webViews.size() >= 2) {
            WebViewInfo one = webViews.get(webViews.size() - 2);
            if (one.state == 0) {
                currentWebView.uri = null;
                currentWebView.state = -1;
                WebViewManager.getInstance().removeView(currentWebView.view);
                webViews.remove(currentWebView);
                webViews.add(0, currentWebView);
                currentWebView = webViews.get(webViews.size() - 1);
                doBack();
            }
        }
    }

    @Override
    void sendCallback(String uriString) {
		if (currentWebView == null || currentWebView.view == null)
			return;
		WebView web = (WebView) currentWebView.view;
		web.stopLoading();
		web.loadUrl(uriString);
	}

	/**
	 * Returns true, which makes the page listener take over the navigation, only when the
	 * navigating view is a shown page of this dialog and a state-1 entry matches the URL. That
	 * entry then becomes shown and current and moves to the end of the list.
	 */
	private boolean handlePreloadedUrl(WebView view, String uriString) {
    	// 只处理本对话框中正在显示的页面
		boolean flag = false;
		for(WebViewInfo one : webViews) {
			if (one.state == 0 && one.view == view) {
				flag = true;
				break;
			}
		}
		if (!flag)
			return false;

		// 在预加载列表里找到了，直接弹出来
		flag = false;
		for (WebViewInfo one : webViews) {
			if (one.state == 1 && one.matchesUri(Uri.parse(uriString))) {
				one.state = 0;
				currentWebView = one;
				flag = true;
				break;
			}
		}
		if (!flag)
			return flag;
		Log.v("webview", "显示预载入url" + currentWebView.uri.toString());

		// 放到队尾，再显示最后一个
		webViews.remove(currentWebView);
		webViews.add(currentWebView);
		doBack();

    	return flag;
	}

    /**
     * Re-adds every entry's view in list order so the current one ends up on top; entries with
     * state -1 are added too, at the bottom.
     */
    private void doBack() {
        container.removeAllViews();
        for (WebViewInfo one : webViews)
            container.addView(one.view);
    }

    @Override
	void evaluateJs(String script) {
		if (currentWebView == null || currentWebView.view == null)
			return;
		((WebView)currentWebView.view).evaluateJavascript(script, null);
	}

	@Override
	protected void setLayoutBounds(int width, int height, int leftMargin, int topMargin) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		container.setLayoutParams(layoutParams);
	}

	@Override
	void loadUrl(String url) {
		// The container is the first type 4 item that already has a view, which is why
		// BaseDialogActivity assigns that view before calling here; with none, nothing is loaded.
		WebViewInfo info;
		Log.v("web", "webviewOnCreate:" + url);
		for (DialogItem item : items) {
			if (item.type == 4 && item.view != null) {
				container = (FrameLayout) item.view;
				break;
			}
		}
		if (container == null)
			return;
		info = WebViewManager.getInstance().findByUrl(url);
		if (info == null) {
			info = new WebViewInfo();
			info.state = 0;
			info.uri = Uri.parse(url);
			info.callback = webViewFactory.createClient();
			info.js = new BugoJs();

			// 添加视图
			WebView web = new WebView(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			container.addView(web, layoutParams);
			info.view = webViewFactory.createWebView(this, web, info.callback, info.js, url);

			webViews.add(info);
			// 监听页面回调
			info.callback.setActivity(this);
			info.callback.setStatId(pageId);
			info.callback.setPageListener(new WebViewManager.PageEventListener(){
				@Override
				public void onPageFinished() {
					onWebStateChanged();
				}
				@Override
				public boolean shouldOverrideUrl(View view, String url) {
					if (handlePreloadedUrl((WebView)view, url)) {
						onWebStateChanged();
						return true;
					}
					return false;
				}
			});
			info.js.setActivity(this);
			info.js.setVid(pageId);
			info.activity = null;
		} else {
			Log.v("webview", "找到预加载:" + url);
			info.state = 0;

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			container.addView(info.view, layoutParams);
			webViews.add(info);

			// 修正关联
			info.activity = this;
			info.callback.setActivity(this);
			info.callback.setStatId(pageId);
			info.callback.setPageListener(new WebViewManager.PageEventListener(){
				@Override
				public void onPageFinished() {
					onWebStateChanged();
				}
				@Override
				public boolean shouldOverrideUrl(View view, String url) {
					if (handlePreloadedUrl((WebView)view, url)) {
						onWebStateChanged();
						return true;
					}
					return false;
				}
			});
			info.js.setActivity(this);
			info.js.setVid(pageId);
		}
		// On either path the page just added is last, so it becomes current.
		currentWebView = webViews.get(webViews.size() - 1);
		sendEventToWeb("webview_show", "{\"url\" : \"" + url + "\"}");
	}

	@Override
	public void sendEventToWeb(String event, String data) {
		if (currentWebView == null || currentWebView.view == null) {
			return;
		}
		// Base64 keeps quotes and line breaks in the data from ending the single-quoted JS string;
		// for example data "{}" is sent as 'e30='. Null data becomes the text null.
		String format = "javascript:bugoBridge.run('%s', '%s')";
		String encodeData = data == null? null:Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
		String script = String.format(format, event, encodeData);
		Log.e("callback", script);
		((WebView) currentWebView.view).evaluateJavascript(script, null);
	}

	@Override
	public void callbackToWeb(String id, String result) {
		if (currentWebView == null || currentWebView.view == null) {
			return;
		}
		String format = "javascript:WVJBCallbacks['%s']('%s')";
		String encodeData = result == null? null:Base64.encodeToString(result.getBytes(), Base64.NO_WRAP);
		String script = String.format(format, id, encodeData);
		Log.v("callback", script);
		((WebView) currentWebView.view).evaluateJavascript(script, null);
	}

	@Override
	protected void onPause() {
		// pauseTimers and resumeTimers act on every WebView in the process, not only these.
		for (WebViewInfo one : webViews) {
			if (one.view != null) {
				((WebView)one.view).pauseTimers();
				((WebView)one.view).onPause();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (WebViewInfo one : webViews) {
			if (one.view != null) {
				((WebView)one.view).onResume();
				((WebView)one.view).resumeTimers();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The "closing" event reaches the current page before any view is destroyed, so the page
		// can still run it; unlike in sendEventToWeb, the empty data is not Base64 encoded.
		String format = "javascript:bugoBridge.run('%s', '%s')";
		String script = String.format(format, "closing", "");
		evaluateJs(script);
		for (WebViewInfo one : webViews) {
			if (one.view != null) {
                WebViewManager.getInstance().removeView(one.view);
				((WebView)one.view).destroy();
			}
		}
		super.onDestroy();
	}
}
