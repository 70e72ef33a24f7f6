/*
 * Exercises NativeUtil's static helpers: identifiers from the test build's manifest, openURL's
 * choice between a custom-scheme link and an https fallback, and the installation id from
 * Settings.Secure. The openURL and installation-id tests build the Unity proxy activity before
 * calling in.
 */
package tv.talrotix.lib.TalroTixUnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {
  private final Application context = RuntimeEnvironment.getApplication();

  @Test
  public void answersTheApplicationFromItsManifest() {
    // These strings are whatever the test build's manifest declares, so changing the package id or
    // version there breaks this test.
    assertEquals("com.netease.boogu.lunchbox", NativeUtil.getApplicationIdentifier(context));
    assertEquals("2.3", NativeUtil.getApplicationVersionLogical(context));
    assertEquals("40000009", NativeUtil.getApplicationVersionPhysical(context));
  }

  @Test
  public void openUrlFallsBackToHttpsAndFailsWhenNothingOpensIt() {
    Activity game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
    shadowOf(context).checkActivities(true);
    assertFalse(NativeUtil.openURL(game, "talrotix://home", "https://localhost/intro"));

    Intent https = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/intro"));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "browser.Main";
    // Only the https intent gets a handler, so the custom scheme still fails and the call succeeds
    // on the fallback, as the started intent's data shows.
    shadowOf(context.getPackageManager()).addResolveInfoForIntent(https, browser);
    assertTrue(NativeUtil.openURL(game, "talrotix://home", "https://localhost/intro"));
    assertEquals(Uri.parse("https://localhost/intro"), shadowOf(game).getNextStartedActivity().getData());
  }

  @Test
  public void installationIdentifierIsTheAndroidIdOnAndroid8AndLater() {
    Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
    // getUniqueInstallationIdentifier takes no context, yet both classes of that name must return
    // this ANDROID_ID.
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c01d2");
    assertEquals("5f3a9c01d2", NativeUtil.getUniqueInstallationIdentifier());
    assertEquals("5f3a9c01d2", tv.talrotix.lib.TalroTixForUnity.NativeUtil.getUniqueInstallationIdentifier());
  }
}
