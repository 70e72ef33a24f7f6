/*
 * Drives the plugins and the SDK under Robolectric as a Unity game would, and prints what each
 * step produced. play brings up the game activity, then playTheSdk binds the SDK service through
 * hostTheSdk and walks the SDK calls, answering its parent question through answerTheQuestion and
 * readNumber. After that, play exercises screen capture, NativeUtil, the overlay web view and GCM
 * in turn. Timing comes from the main looper: idle runs what is already posted, and pump also lets
 * real time pass for work on other threads. The run ends by printing every message recorded in
 * UnityPlayer.messages.
 */
package com.netease.bugo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.bugo.sdk.core.BugoService;
import com.netease.bugo.sdk.open.BugoApi;
import com.netease.bugo.sdk.open.BugoDebugCallback;
import com.netease.bugo.sdk.open.BugoUnityAdapter;
import com.netease.bugo.sdk.ui.TransparentActivity;
import com.netease.bugo.sdk.util.FileUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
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
  /**
   * The test application, whose shadow records started activities and services and the content
   * resolver's inserts; the steps below read these back.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void play() throws Exception {
    // AsyncTasks run on the caller's thread, so every plugin answer arrives in order.
    ShadowPausedAsyncTask.overrideExecutor(new Executor() {
      @Override
      public void execute(Runnable command) {
        // Runs the task inline on the calling thread instead of handing it to a pool thread.
        command.run();
      }
    });
    // setup() takes the activity through create, start, post-create, resume and visible, so its
    // window and views exist before the plugins look for them.
    Activity game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
    // Prints true only if bringing the activity up made it UnityPlayer.currentActivity.
    System.out.println("game activity: " + (UnityPlayer.currentActivity == game));

    // The SDK part runs first, because hostTheSdk registers the service binding that the SDK's
    // init needs.
    playTheSdk(game);

    // ScreenCapture: the host records media rows as they come (Robolectric's own media store
    // refuses the file path, as scoped storage does).
    ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    Manager.Save("capture", app.getFilesDir() + "/capture.png");
    // getInsertStatements lists every insert made through this resolver so far, in order, so rows
    // from earlier steps would print here too.
    for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
      System.out.println("gallery entry " + insert.getUri() + " " + insert.getContentValues());
    }

    // NativeUtil
    System.out.println("device: " + NativeUtil.getDeviceName() + " " + NativeUtil.getApplicationIdentifier(game)
        + " " + NativeUtil.getApplicationVersionLogical(game) + " (" + NativeUtil.getApplicationVersionPhysical(game) + ")");
    NativeUtil.openURL(game, "talrotix://home", "https://localhost/intro");
    // getNextStartedActivity removes and returns the oldest started intent not yet taken, so this
    // shows openURL's intent only if nothing else was started after the loop in playTheSdk took
    // TransparentActivity's intent.
    System.out.println("openURL -> " + shadowOf(app).getNextStartedActivity().getData());

    // WebViewManager: the overlay web view, a page that navigates and messages the game
    WebViewManager webViews = new WebViewManager();
    webViews.init(1280, 720);
    // Runs anything init posted to the main looper before the next call.
    idle();
    webViews.updateWebView("https://localhost/index.html", false, true, 0, 40, 0, 0);
    // Runs the same for updateWebView, so its posted work is done before the window is searched.
    idle();
    // findWebView returns the first WebView in a depth-first walk of the decor view, so if there
    // are several overlays only the first one is checked.
    WebView webView = findWebView(game.getWindow().getDecorView());
    // Reports the URL of the last load, whether the view is visible, and the X-IS-UNITY header
    // passed with that load.
    System.out.println("web view loaded " + shadowOf(webView).getLastLoadedUrl() + " visible=" + (webView.getVisibility() == View.VISIBLE)
        + " X-IS-UNITY=" + shadowOf(webView).getLastAdditionalHttpHeaders().get("X-IS-UNITY"));
    // ShadowWebView loads no page, so the client's callbacks are called by hand: first the page
    // finishing, then a navigation to a custom-scheme URL for the client to intercept.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/index.html");
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "talrotix:///webview?action=open_shop");
    // This is the object the manager registered with addJavascriptInterface under the name
    // UnityInterface, which is how page script would reach it.
    Object js = shadowOf(webView).getJavascriptInterface("UnityInterface");
    Method push = js.getClass().getMethod("pushMessage", String.class);
    // getMethod finds only public methods; setAccessible still lets invoke through when the
    // interface's class itself is not public.
    push.setAccessible(true);
    push.invoke(js, "hello from the page");
    // Prints what pollWebViewMessage returns after the push.
    System.out.println("polled message: " + webViews.pollWebViewMessage());

    // GCM: register, a push delivered as the system delivers it, unregister
    UnityGCM.register("1234567890");
    // Runs the main-looper work that register posted before its state is read.
    idle();
    System.out.println("GCM registered=" + UnityGCM.isRegistered() + " id=" + UnityGCM.getRegistrationId());
    // The intent carries the RECEIVE action, the app's package as both category and target
    // package, and title and text extras.
    Intent gcmPush = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
        .setPackage(app.getPackageName()).putExtra("content_title", "Lunch is ready").putExtra("content_text", "Come and play");
    // Broadcasts are delivered on the main looper, so the idle below is what runs the receiver.
    app.sendOrderedBroadcast(gcmPush, null);
    idle();
    // Takes started services oldest first until reaching UnityGCMIntentService's intent; the loop
    // needs the receiver to have started it, since getNextStartedService returns null once the
    // queue is empty.
    Intent started = shadowOf(app).getNextStartedService();
    while (!UnityGCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
      started = shadowOf(app).getNextStartedService();
    }
    // handleIntent runs onHandleIntent on this thread with the captured intent, in place of the
    // service's worker thread.
    Robolectric.buildIntentService(UnityGCMIntentService.class, started).create().handleIntent();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Reads the content title of the notification posted under id 1.
    System.out.println("notification: " + shadowOf(shadowOf(nm).getNotification(1)).getContentTitle());
    UnityGCM.unregister();
    idle();

    System.out.println("Unity received:");
    // Each entry is three strings, printed as object.method(message).
    for (String[] message : UnityPlayer.messages) {
      System.out.println("  " + message[0] + "." + message[1] + "(" + message[2] + ")");
    }
  }

  private static void idle() {
    // Runs every task already due on the main looper without advancing its clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper while the SDK's timers and threads finish, for about ms milliseconds. */
  public static void pump(int ms) throws InterruptedException {
    // Works in 20 ms steps: pump(1500) makes 75 steps, and an ms that is not a multiple of 20
    // rounds up, so pump(30) takes two steps, 40 ms. Each step advances the looper clock so
    // delayed tasks fall due, then sleeps in real time so other threads can progress.
    for (int waited = 0; waited < ms; waited += 20) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    // A last idle runs whatever other threads posted during the final sleep.
    idle();
  }

  /**
   * The Android host's part: bindService reaches the SDK's service, and its media player knows the
   * sounds' lengths.
   */
  public static void hostTheSdk(Application app) {
    // ShadowMediaPlayer needs media info for each data source it plays; here every source reports
    // a duration of 80 ms and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
      @Override
      public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
        return new ShadowMediaPlayer.MediaInfo(80, 0);
      }
    });
    // Creates BugoService through its create step, in this process.
    BugoService service = Robolectric.buildService(BugoService.class).create().get();
    // From now on, any bindService for that component receives this service's binder, so the SDK
    // reaches the service without a second process.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BugoService.class),
        service.onBind(new Intent(app, BugoService.class)));
  }

  /** The game's calls into the SDK through BugoUnityAdapter, as its C# scripts make them. */
  private void playTheSdk(Activity game) throws Exception {
    // Must come first, so that the service binding and the media info are in place before init.
    hostTheSdk(app);

    BugoApi.setDebug(new BugoDebugCallback() {
      @Override
      public void onDebug(String message) {
        System.out.println("SDK debug: " + message);
      }
    });
    BugoUnityAdapter.registerCallback("BugoSDK", "OnEvent");
    BugoUnityAdapter.init(game);
    // Gives init 75 steps of looper time and real time before the splash is checked.
    pump(1500);
    System.out.println("splash shown: " + (game.findViewById(com.netease.bugo.unitysdk.R.id.bugo_splash) != null));
    BugoUnityAdapter.hideSplash();
    idle();
    // findViewById returns null once no view with the splash id is left in the activity.
    System.out.println("splash after hideSplash: " + game.findViewById(com.netease.bugo.unitysdk.R.id.bugo_splash));

    BugoUnityAdapter.login("BugoSDK", "OnLogin");
    pump(300);
    // Another app of the family saved an account in the shared list; the next login uses it.
    File shared = new File(FileUtils.getDeviceWritableRootPath(), "users");
    // Creates the root if it is missing; without it the file cannot be opened.
    shared.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(shared);
    out.write("{\"id\":\"u1001\",\"name\":\"Lily\",\"token\":\"t-42\"}\n".getBytes("UTF-8"));
    out.close();
    BugoUnityAdapter.login("BugoSDK", "OnLogin");
    pump(300);
    BugoUnityAdapter.auth(1, "BugoSDK", "OnAuth");
    BugoUnityAdapter.call("getUserInfo", "{}", "BugoSDK", "OnCall");
    BugoUnityAdapter.showMarket("com.netease.other.game", "BugoSDK", "OnMarket");
    pump(700);
    BugoUnityAdapter.rate();
    BugoUnityAdapter.parentalLock("BugoSDK", "OnParentalLock");
    pump(600);
    // The SDK shows the question on an activity of its own, which the host starts.
    Intent host = shadowOf(app).getNextStartedActivity();
    while (!TransparentActivity.class.getName().equals(host.getComponent().getClassName())) {
      host = shadowOf(app).getNextStartedActivity();
    }
    // Builds the activity from the SDK's own intent, so it receives the same extras, then answers
    // its dialog.
    answerTheQuestion(Robolectric.buildActivity(TransparentActivity.class, host).setup().get());
    // Gives the SDK time to act on the answer before the ad calls.
    pump(800);
    BugoUnityAdapter.initAD("{}", "BugoSDK", "OnAD");
    BugoUnityAdapter.showVideoAD(1, "BugoSDK", "OnAD");
  }

  /** A number as the dialog writes it, in digits and 十 (tens): "3十2" is 32. */
  public static int readNumber(TextView view) {
    int value = 0;
    int digit = 0;
    for (char c : view.getText().toString().trim().toCharArray()) {
      if (c == '十') {
        value += (digit == 0 ? 1 : digit) * 10;
        digit = 0;
      } else if (Character.isDigit(c)) {
        digit = c - '0';
      }
    }
    // The digit after the last 十 is the units; with no 十, the result is just the last digit.
    return value + digit;
  }

  /** The parent answers the sum in the question dialog on the keypad. */
  public static void answerTheQuestion(Activity activity) {
    // The question is a DialogFragment added under the tag parent_verify; if it is absent, nothing
    // is clicked.
    DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("parent_verify");
    if (dialog == null) {
      System.out.println("no question dialog");
      return;
    }
    View root = dialog.getDialog().getWindow().getDecorView();
    int first = readNumber((TextView) root.findViewById(com.netease.bugo.sdk.R.id.text_view_first));
    int second = readNumber((TextView) root.findViewById(com.netease.bugo.sdk.R.id.text_view_second));
    String sum = String.valueOf(first + second);
    System.out.println("question: " + first + " + " + second);
    int[] keys = {com.netease.bugo.sdk.R.id.num0, com.netease.bugo.sdk.R.id.num1, com.netease.bugo.sdk.R.id.num2,
        com.netease.bugo.sdk.R.id.num3, com.netease.bugo.sdk.R.id.num4, com.netease.bugo.sdk.R.id.num5,
        com.netease.bugo.sdk.R.id.num6, com.netease.bugo.sdk.R.id.num7, com.netease.bugo.sdk.R.id.num8,
        com.netease.bugo.sdk.R.id.num9};
    // keys is indexed by digit value, and the sum's digits are clicked in order: 32 + 7 = 39
    // clicks num3, then num9.
    for (char digit : sum.toCharArray()) {
      root.findViewById(keys[digit - '0']).performClick();
    }
  }

  /**
   * Walks depth-first in child order and returns the first WebView found, or null when the tree
   * holds none.
   */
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
