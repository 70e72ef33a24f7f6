/*
 * Drives the SDK's Common Lua module end to end: each step runs a Lua snippet through GameHost,
 * and the snippet answers by Game.sendEvent, which GameHost.await matches as an "OnEvent" message
 * by substring. The calls must keep their order, because they share the static GameHost game, the
 * Robolectric application and its package manager. The granted location permission, the resolve
 * infos added for the store and the URL, and the activity-check flag all stay in place for the
 * later steps. The test ends by shutting the game down and checking its exit status.
 */
package com.netease.bugo.sdk.lua.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.ui.TransRequestPermissionsActivity;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * Common from Lua: delay, resources, error report, permissions (the system prompt, and the
 * settings dialog for an essential one refused), clipboard, push token and start info, store,
 * URL, shutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
  /**
   * A Lua factory: report(tag) returns a callback that sends event 1 with the tag and the code as
   * text, so report('delay') called with no code sends "delay nil" and a code of -1 sends "refused
   * -1".
   */
  private static final String REPORT = "report = function(tag) return function(ctx, code) Game.sendEvent(1, tag .. ' ' .. tostring(code)) end end";

  /** Lua asks for the location permissions; the prompt's screen opens and is answered. */
  private ActivityController<TransRequestPermissionsActivity> ask(String tag, boolean essential) throws InterruptedException {
    // The arguments are the callback, context 'c', the rationale text, the permission group and
    // the essential flag; group 4 is the one the assertion below expects to ask for the coarse and
    // fine location.
    GameHost.lua("Common.requestPermissionAsync(report('" + tag + "'), 'c', 'Find parks nearby', 4, " + essential + ")");
    // The SDK starts its permission screen itself; building the activity from the intent GameHost
    // recorded gives it the same extras, and it is only created and started so the test can answer
    // the prompt by hand.
    return Robolectric.buildActivity(TransRequestPermissionsActivity.class,
        GameHost.sent(TransRequestPermissionsActivity.class.getName())).create().start();
  }

  @Test
  public void commonCallsDoTheirJobs() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    GameHost.installBundle("lua/main.lua", GameHost.RUNNER);
    // The "bi" extra is the start info that Common.getStartInfo hands back unchanged below.
    GameHost.start(new Intent(app, UnityPlayerProxyActivity.class).putExtra("bi", "{\"from\":\"push\"}"), true);
    GameHost.game.pause().resume();
    GameHost.lua(GameHost.SHOW);
    GameHost.lua(REPORT);
    GameHost.lua("Common.delayAsync(report('delay'), 'c', 30)");
    // The delay callback gets no code, so tostring yields "nil".
    GameHost.await("OnEvent", "delay nil");
    // The awaited texts below read as tag, code, message and value, so "res 0 nil true" is success
    // with no message and the value true.
    GameHost.lua("show('res', Common.resourceIsExist('bugo.config')) show('nores', Common.resourceIsExist('none.txt'))"
        + " show('start', Common.getStartInfo()) show('token', Common.getPushToken())");
    GameHost.await("OnEvent", "res 0 nil true");
    GameHost.await("OnEvent", "nores 0 nil false");
    GameHost.await("OnEvent", "start 0 nil {\"from\":\"push\"}");
    GameHost.await("OnEvent", "token 0 nil nil");
    // The count is taken first so the assertion holds whatever was posted earlier in the run.
    int reports = AndroidCrashHandler.getInstance().getNetworkUtils().posted.size();
    GameHost.lua("Common.reportError('stack: boom')");
    assertEquals(reports + 1, AndroidCrashHandler.getInstance().getNetworkUtils().posted.size());

    // clipboard
    GameHost.lua("show('copy', Common.copyText('lunch at noon')) show('paste', Common.pasteText()) show('blank', Common.copyText(''))");
    GameHost.await("OnEvent", "copy 0 nil");
    GameHost.await("OnEvent", "paste 0 nil lunch at noon");
    // An empty string is refused with -101 and a message instead of being copied.
    GameHost.await("OnEvent", "blank -101 text is empty");

    // permissions: refused, then the essential request leads to the settings, then granted
    GameHost.lua("show('granted', Common.isPermissionGranted(4))");
    GameHost.await("OnEvent", "granted 0 nil false");
    ActivityController<TransRequestPermissionsActivity> prompt = ask("refused", false);
    String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    assertEquals(location[0], shadowOf(prompt.get()).getLastRequestedPermission().requestedPermissions[0]);
    // Both location permissions are denied, so the non-essential request reports -1 and the prompt
    // screen finishes.
    prompt.get().onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    GameHost.await("OnEvent", "refused -1");
    assertTrue(prompt.get().isFinishing());
    prompt = ask("essential", true);
    // For an essential request the same refusal shows the settings dialog instead of answering
    // Lua.
    prompt.get().onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
    AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
    settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Lets the work posted by the button click run before the intent it starts is looked up.
    UnityHostExample.pump(10);
    Intent opened = GameHost.sent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The settings page is opened for this app's own package.
    assertEquals(Uri.fromParts("package", app.getPackageName(), null), opened.getData());
    shadowOf(app).grantPermissions(location);
    // Pausing and resuming the prompt makes it check the permissions again, now granted, so the
    // essential request reports 0.
    prompt.pause().resume();
    GameHost.await("OnEvent", "essential 0");
    // The location permissions are already held at this point, so this request answers 0.
    GameHost.lua("Common.requestPermissionAsync(report('again'), 'c', 'Find parks nearby', 4, false)");
    GameHost.await("OnEvent", "again 0");
    GameHost.lua("Common.requestPermissionAsync(report('all'), 'c', 'Play', 0, false)");
    assertEquals(Manifest.permission.READ_PHONE_STATE,
        GameHost.sent(TransRequestPermissionsActivity.class.getName()).getStringArrayExtra("permissions")[0]);

    // the store and a URL open in their apps; with no store a toast says so, a URL no app opens
    // is dropped
    int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
    // No app resolves the store intent yet, so rating shows one toast.
    GameHost.lua("Common.rate('')");
    assertEquals(toasts + 1, org.robolectric.shadows.ShadowToast.shownToastCount());
    ResolveInfo store = new ResolveInfo();
    store.activityInfo = new android.content.pm.ActivityInfo();
    store.activityInfo.packageName = "store";
    store.activityInfo.name = "store.Main";
    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
    // Registering a resolver for the exact market intent lets the next rate start it.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
    GameHost.lua("Common.rate('')");
    assertEquals(market.getData(), GameHost.sent(Intent.ACTION_VIEW).getData());
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/parents")), store);
    GameHost.lua("Common.toUrl('https://localhost/parents')");
    assertEquals("https://localhost/parents", GameHost.sent(Intent.ACTION_VIEW).getDataString());
    // With activity checks on, an intent no app resolves makes startActivity throw; the event sent
    // after toUrl proves Lua carried on past the unresolved link.
    shadowOf(app).checkActivities(true);
    GameHost.lua("Common.toUrl('kids://nowhere') Game.sendEvent(2, 'after the link')");
    GameHost.await("OnEvent", "after the link");
    shadowOf(app).checkActivities(false);

    // exitStatus runs the step and returns the status the game exited with; shutdown is expected
    // to exit with 0.
    assertEquals(0, GameHost.exitStatus(new GameHost.Step() {
      @Override
      public void run() throws Exception {
        GameHost.lua("Common.shutdown()");
      }
    }));
    UnityHostExample.pump(10);
  }
}
