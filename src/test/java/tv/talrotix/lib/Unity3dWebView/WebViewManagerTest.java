/*
 * Drives WebViewManager as Unity would. init builds a WebView inside a container on the activity's
 * content view, and updateWebView loads, shows or hides and places it. The WebViewClient and the
 * UnityInterface JavaScript object feed a poll queue and UnityPlayer messages, which the tests
 * read back. The main looper is idled after each view-touching call so posted work has run before
 * the assertions.
 */
package tv.talrotix.lib.Unity3dWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest {
  private Activity game;
  private WebViewManager manager;
  private WebView webView;

  @Before
  public void setUp() {
    // messages is static, so clearing it lets each test expect its own first message at index 0.
    UnityPlayer.messages.clear();
    game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
    manager = new WebViewManager();
    manager.init(640, 360);
    shadowOf(Looper.getMainLooper()).idle();
    ViewGroup content = game.findViewById(android.R.id.content);
    // Relies on init adding its container as the content view's last child, with the WebView as
    // that container's first child.
    webView = (WebView) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
  }

  @Test
  public void updateLoadsWithHeadersShowsAndPlacesTheView() {
    assertEquals(View.GONE, webView.getVisibility());
    // Third argument true: the URL loads with the extra headers and the view becomes visible. The
    // fifth argument, 36, becomes the top margin.
    manager.updateWebView("https://localhost/a", false, true, 0, 36, 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("https://localhost/a", shadowOf(webView).getLastLoadedUrl());
    assertEquals("1", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-IS-UNITY"));
    assertEquals("2.3", shadowOf(webView).getLastAdditionalHttpHeaders().get("X-APP-BUILD-REVISION"));
    assertEquals(View.VISIBLE, webView.getVisibility());
    // The margin is given against init's 360-high reference, scaled to the display height and
    // truncated, e.g. 36 / 360 * 800 = 80 on an 800-pixel display.
    int expectedTop = (int) (36f / 360 * game.getWindowManager().getDefaultDisplay().getHeight());
    assertEquals(expectedTop, ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin);

    manager.updateWebView("https://localhost/b", false, false, 0, 36, 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
    // With the third argument false the view is hidden and /b is never loaded, so the last load is
    // still /a.
    assertEquals("https://localhost/a", shadowOf(webView).getLastLoadedUrl());
    assertEquals(View.GONE, webView.getVisibility());
  }

  @Test
  public void talrotixUrlsRouteToBrowserMarketUnityOrTheMessageQueue() {
    WebViewClient client = shadowOf(webView).getWebViewClient();
    // The url parameter is percent-decoded and opened in a view intent. Returning true keeps the
    // WebView from loading the talrotix URL itself.
    assertTrue(client.shouldOverrideUrlLoading(webView, "talrotix:///browser?url=https%3A%2F%2Flocalhost%2Fnews"));
    assertEquals(Uri.parse("https://localhost/news"), shadowOf(game).getNextStartedActivity().getData());

    assertTrue(client.shouldOverrideUrlLoading(webView, "talrotix:///app?url=kids%3A%2F%2Fhome&ps_package_name=com.kids"));
    assertEquals(Uri.parse("market://details?id=com.kids"), shadowOf(game).getNextStartedActivity().getData());

    assertTrue(client.shouldOverrideUrlLoading(webView, "talrotix:///webview?action=close"));
    assertArrayEquals(new String[] {"WebMediator", "CatchWebMediatorScheme", "close"}, UnityPlayer.messages.get(0));

    assertTrue(client.shouldOverrideUrlLoading(webView, "talrotix://score=12"));
    assertEquals("score=12", manager.pollWebViewMessage());

    assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@localhost"));
    Intent mail = shadowOf(game).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());

    // With nothing on the device to open them, the links are dropped.
    shadowOf(game.getApplication()).checkActivities(true);
    // Each still answers true, so the WebView never loads these URLs and no
    // ActivityNotFoundException escapes.
    assertTrue(client.shouldOverrideUrlLoading(webView, "talrotix:///browser?url=https%3A%2F%2Flocalhost%2Fnews"));
    assertTrue(client.shouldOverrideUrlLoading(webView, "talrotix:///app?url=kids%3A%2F%2Fhome&ps_package_name=com.kids"));
    assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@localhost"));
  }

  @Test
  public void pageMessagesAndFinishedLoadsReachUnity() throws Exception {
    Object js = shadowOf(webView).getJavascriptInterface("UnityInterface");
    // pushMessage is reached by reflection on the object registered as UnityInterface.
    // setAccessible allows the call even if that object's class is not public.
    Method push = js.getClass().getMethod("pushMessage", String.class);
    push.setAccessible(true);
    push.invoke(js, "one");
    push.invoke(js, "two");
    assertEquals("one", manager.pollWebViewMessage());
    assertEquals("two", manager.pollWebViewMessage());
    // The queue is first in, first out, and answers null once empty.
    assertNull(manager.pollWebViewMessage());

    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/a");
    // A finished load sends LoadCompleteWebView to WebMediator with an empty payload.
    assertArrayEquals(new String[] {"WebMediator", "LoadCompleteWebView", ""}, UnityPlayer.messages.get(0));
  }
}
