package com.netease.bugo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import tv.talrotix.lib.ScreenCapture.Manager;
import tv.talrotix.lib.TalroTixUnityPlugin.NativeUtil;
import tv.talrotix.lib.Unity3dWebView.WebViewManager;
import tv.talrotix.lib.unitygcmplugin.UnityGCM;
import tv.talrotix.lib.unitygcmplugin.UnityGCMIntentService;

/**
 * Plays the Unity game's part: Robolectric is the Android host, the stand-in UnityPlayerProxyActivity
 * is the game's activity, and each call below is one the game's C# scripts make through
 * AndroidJavaClass. Prints what Unity received through UnityPlayer.UnitySendMessage.
 *
 * Start: mvn -B -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void play() throws Exception {
    // AsyncTasks run on the caller's thread, so every plugin answer arrives in order.
    ShadowPausedAsyncTask.overrideExecutor(new Executor() {
      @Override
      public void execute(Runnable command) {
        command.run();
      }
    });
    Activity game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
    System.out.println("game activity: " + (UnityPlayer.currentActivity == game));

    // U1 ScreenCapture. The host records media rows as they come (Robolectric's own media store
    // refuses the file path, as scoped storage does).
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    Manager.Save("capture", app.getFilesDir() + "/capture.png");
    for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
      System.out.println("U1 gallery entry " + insert.getUri() + " " + insert.getContentValues());
    }

    // U2 NativeUtil
    System.out.println("U2 " + NativeUtil.getDeviceName() + " " + NativeUtil.getApplicationIdentifier(game)
        + " " + NativeUtil.getApplicationVersionLogical(game) + " (" + NativeUtil.getApplicationVersionPhysical(game) + ")");
    NativeUtil.openURL(game, "talrotix://home", "https://localhost/intro");
    System.out.println("U2 openURL -> " + shadowOf(app).getNextStartedActivity().getData());

    // U3 WebViewManager: the overlay web view, a page that navigates and messages the game
    WebViewManager webViews = new WebViewManager();
    webViews.init(1280, 720);
    idle();
    webViews.updateWebView("https://localhost/index.html", false, true, 0, 40, 0, 0);
    idle();
    WebView webView = findWebView(game.getWindow().getDecorView());
    System.out.println("U3 loaded " + shadowOf(webView).getLastLoadedUrl() + " visible=" + (webView.getVisibility() == View.VISIBLE)
        + " X-IS-UNITY=" + shadowOf(webView).getLastAdditionalHttpHeaders().get("X-IS-UNITY"));
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/index.html");
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "talrotix:///webview?action=open_shop");
    Object js = shadowOf(webView).getJavascriptInterface("UnityInterface");
    Method push = js.getClass().getMethod("pushMessage", String.class);
    push.setAccessible(true);
    push.invoke(js, "hello from the page");
    System.out.println("U3 polled message: " + webViews.pollWebViewMessage());

    // U4 GCM: register, a push delivered as the system delivers it, unregister
    UnityGCM.register("1234567890");
    idle();
    System.out.println("U4 registered=" + UnityGCM.isRegistered() + " id=" + UnityGCM.getRegistrationId());
    Intent push2 = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
        .setPackage(app.getPackageName()).putExtra("content_title", "Lunch is ready").putExtra("content_text", "Come and play");
    app.sendOrderedBroadcast(push2, null);
    idle();
    Intent started = shadowOf(app).getNextStartedService();
    Robolectric.buildIntentService(UnityGCMIntentService.class, started).create().handleIntent();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    System.out.println("U4 notification: " + shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
    UnityGCM.unregister();
    idle();

    System.out.println("Unity received:");
    for (String[] message : UnityPlayer.messages) {
      System.out.println("  " + message[0] + "." + message[1] + "(" + message[2] + ")");
    }
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static WebView findWebView(View view) {
    if (view instanceof WebView) {
      return (WebView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        WebView found = findWebView(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
