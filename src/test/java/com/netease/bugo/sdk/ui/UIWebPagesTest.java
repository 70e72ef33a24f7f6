/*
 * Opens the full-screen web page from Lua and follows it by its vid 'page'. The first show starts
 * the activity with its extras; later shows under the same vid reload the open WebView instead.
 * Lua events and callbacks reach the page as javascript: URLs with base64 payloads. Calls from the
 * page's bugo object, its load start, its load errors, back and close all come back to Lua as
 * OnEvent messages in the form path|vid|payload.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.ui.activity.WebSystemLandActivity;
import com.netease.bugo.sdk.web.BugoJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The full-screen web page from Lua: opened with its extras, refreshed (not reopened) under the same
 * vid, events and callbacks by vid, the page's bugo object and statistics, back and close.
 */
@RunWith(RobolectricTestRunner.class)
public class UIWebPagesTest {
  /**
   * Uses the platform's default charset and NO_WRAP, so the expected string is one line with no
   * trailing newline, matching the injected script exactly.
   */
  private static String base64(String text) {
    return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
  }

  @Test
  public void fullScreenPageWorksByVid() throws Exception {
    GameHost.startWithRunner();
    Application app = RuntimeEnvironment.getApplication();
    // android_close_by_back false matters later: the system back is then sent to Lua, not used to
    // close the page.
    GameHost.lua("UI.showFullScreenWeb('page', 'https://localhost/index.html', '{\"orientation\":0,\"android_close_by_back\":false}')");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(WebSystemLandActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("page", started.getStringExtra("param_page_id"));
    ActivityController<WebSystemLandActivity> page = Robolectric.buildActivity(WebSystemLandActivity.class, started).setup();
    // The WebView is the first child of the webview_wrapper.
    WebView web = (WebView) ((ViewGroup) page.get().findViewById(com.netease.bugo.sdk.R.id.webview_wrapper)).getChildAt(0);
    ShadowWebView shadow = shadowOf(web);
    assertEquals("https://localhost/index.html", shadow.getLastLoadedUrl());

    // The same vid refreshes the open page.
    GameHost.lua("UI.showFullScreenWeb('page', 'https://localhost/index.html#level2', '{}')");
    // A null here means the second show started no activity.
    assertNull(shadowOf(app).getNextStartedActivity());
    assertEquals("https://localhost/index.html#level2", shadow.getLastLoadedUrl());

    GameHost.lua("UI.sendWebEvent('page', 'score', '{\"n\":1}')");
    // The payload goes in as base64 inside a bugoBridge.run call; the callback below uses the same
    // encoding under its id 'cb1'.
    assertEquals("javascript:bugoBridge.run('score', '" + base64("{\"n\":1}") + "')", shadow.getLastEvaluatedJavascript());
    GameHost.lua("UI.sendWebCallback('page', 'cb1', 'ok')");
    assertEquals("javascript:WVJBCallbacks['cb1']('" + base64("ok") + "')", shadow.getLastEvaluatedJavascript());

    // The page's bugo object and its loading reach Lua.
    BugoJs bugo = (BugoJs) shadow.getJavascriptInterface("bugo");
    // Calls the interface the way page script would; Lua hears it as path|vid|payload.
    bugo.run("/shop/buy", "{\"item\":3}");
    GameHost.await("OnEvent", "/shop/buy|page|{\"item\":3}");
    // page_orientation reflects the orientation 0 from the extras.
    assertEquals(0, bugo.page_orientation());
    assertEquals(1, bugo.sdkOS());
    // A load start is reported to Lua as a /g/statistics event carrying the url; a load error
    // becomes web_error for the same vid.
    shadow.getWebViewClient().onPageStarted(web, "https://localhost/next.html", null);
    GameHost.await("OnEvent", "/g/statistics|page|{\"url\":\"https://localhost/next.html\"}");
    shadow.getWebViewClient().onReceivedError(web, -2, "offline", "https://localhost/next.html");
    GameHost.await("OnEvent", "web_error|page");

    // With no page history, back asks Lua (the page was opened not to close by back).
    GameHost.lua("UI.goBack('page')");
    GameHost.await("OnEvent", "/ui/backpress|page");
    // The system back and the page's close button (style 1) go to Lua by the page id.
    page.get().onBackPressed();
    GameHost.await("OnEvent", "/g/back|page");
    // Showing again with btn_style 1 makes btn_close available to click.
    GameHost.lua("UI.showFullScreenWeb('page', 'https://localhost/index.html', '{\"btn_style\":1}')");
    page.get().findViewById(com.netease.bugo.sdk.R.id.btn_close).performClick();
    GameHost.await("OnEvent", "/g/close|page");
    GameHost.lua("UI.closeView('page')");
    assertTrue(page.get().isFinishing());
    // The activity is run through destroy before /ui/close is awaited.
    page.pause().stop().destroy();
    GameHost.await("OnEvent", "/ui/close|page");
  }
}
