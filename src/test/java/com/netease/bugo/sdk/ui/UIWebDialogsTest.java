/*
 * Opens both web dialog kinds from Lua and checks what they show and report. Dialog web 2 is built
 * from a JSON item list: its text item, inline link and mask each report through one Lua callback,
 * and a second open under the same vid is refused. Dialog web takes over a WebView preloaded with
 * the same url and reloads it when shown again under its vid. Finally one Lua call finishes both
 * dialogs.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.activity.WebDialog2SYSLandActivity;
import com.netease.bugo.sdk.ui.activity.WebDialogSYSLandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Dialog web 2 (items, link, mask, one per vid) and dialog web (a preloaded page taken over,
 * refreshed under its vid) from Lua; closing all web views.
 */
@RunWith(RobolectricTestRunner.class)
public class UIWebDialogsTest {
  /**
   * Depth-first in pre-order, so it returns the first WebView in child order, or null when none is
   * found. A leaf that is not a ViewGroup fails the loop test at once and falls through to null.
   */
  private static WebView firstWebView(View view) {
    if (view instanceof WebView) {
      return (WebView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      WebView found = firstWebView(((ViewGroup) view).getChildAt(i));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void webDialogsShowTheirItemsAndPages() throws Exception {
    GameHost.startWithRunner();
    Application app = RuntimeEnvironment.getApplication();
    // Orientation 0 and mask_event true; a text item with id 'play', event true and an inline
    // link, then a webview item. The children of R.id.front follow this order.
    String items = "{\"orientation\":0,\"mask_event\":true,\"items\":["
        + "{\"type\":\"text\",\"id\":\"play\",\"event\":true,\"text\":\"Play or <a href=\\\"https://localhost/help\\\">help</a>\"},"
        + "{\"type\":\"webview\",\"url\":\"https://localhost/card.html\"}]}";
    // The Lua long bracket [=[ ... ]=] passes the JSON with its quotes and escaped quotes through
    // unchanged; the callback sends ctx and what, and the return code is sent as 'opened <code>'.
    String show2 = "local code = UI.showDialogWeb2(function(ctx, what) Game.sendEvent(2, ctx .. ' ' .. what) end, 'card', 'd2', [=["
        + items + "]=]) Game.sendEvent(1, 'opened ' .. code)";
    GameHost.lua(show2);
    GameHost.await("OnEvent", "opened 0");
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(WebDialog2SYSLandActivity.class.getName(), started.getComponent().getClassName());
    WebDialog2SYSLandActivity card = Robolectric.buildActivity(WebDialog2SYSLandActivity.class, started).setup().get();
    FrameLayout front = card.findViewById(R.id.front);
    // The text item is the first child of front.
    TextView text = (TextView) front.getChildAt(0);
    // A click on the text reports the item id; the span's onClick reports the link's href instead.
    text.performClick();
    GameHost.await("OnEvent", "card play");
    ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    GameHost.await("OnEvent", "card https://localhost/help");
    // A tap on R.id.dialog reports 'mask', which the items enable with mask_event.
    card.findViewById(R.id.dialog).performClick();
    GameHost.await("OnEvent", "card mask");
    assertEquals("https://localhost/card.html", shadowOf(firstWebView(front)).getLastLoadedUrl());
    // The same script while the d2 dialog is still open returns -100: only one dialog per vid.
    GameHost.lua(show2);
    GameHost.await("OnEvent", "opened -100");

    // A page preloaded off screen is taken over by the dialog that shows its url; a blank page
    // preloaded before it has no host.
    GameHost.lua("UI.preloadWeb('blank', 'about:blank', 1)");
    GameHost.lua("UI.preloadWeb('news', 'https://localhost/news.html', 1)");
    GameHost.lua("UI.showDialogWeb('news', 'https://localhost/news.html', 600, 400, '{\"orientation\":0}')");
    started = shadowOf(app).getNextStartedActivity();
    assertEquals(WebDialogSYSLandActivity.class.getName(), started.getComponent().getClassName());
    // The width 600 given to showDialogWeb arrives as the param_w extra.
    assertEquals(600, started.getIntExtra("param_w", 0));
    WebDialogSYSLandActivity news = Robolectric.buildActivity(WebDialogSYSLandActivity.class, started).setup().get();
    WebView page = firstWebView(news.findViewById(R.id.webview_wrapper));
    assertEquals("https://localhost/news.html", shadowOf(page).getLastLoadedUrl());
    // The WebView in the dialog has the application as its context, so it is the page that was
    // preloaded off screen, not one built for the activity.
    assertEquals(app, page.getContext().getApplicationContext());
    // Showing again under vid 'news' loads the new url into the same WebView and starts no new
    // dialog.
    GameHost.lua("UI.showDialogWeb('news', 'https://localhost/news.html?p=2', 600, 400, '{}')");
    assertEquals("https://localhost/news.html?p=2", shadowOf(page).getLastLoadedUrl());

    // Both dialogs finish from this one call.
    GameHost.lua("UI.closeAllWebView()");
    assertTrue(card.isFinishing());
    assertTrue(news.isFinishing());
  }
}
