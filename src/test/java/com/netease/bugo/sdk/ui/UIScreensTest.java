/*
 * Drives several screens from Lua through GameHost and checks each result on the Android side
 * under Robolectric. A Lua call that opens a screen leaves an intent on the application shadow,
 * and open pops and builds it, so screens must be consumed in the order they were asked for.
 * Answers that Lua hears come back as OnEvent messages, awaited by their exact text, while view
 * state is read straight from the built activities.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.activity.NewGuestActivity;
import com.netease.bugo.sdk.ui.activity.VideoLandActivity;
import com.netease.bugo.sdk.ui.activity.VisionControlLandActivity;
import com.netease.bugo.sdk.web.WebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Video, vision control, the new-guest page, opening a URL with the system and the device level, from Lua. */
@RunWith(RobolectricTestRunner.class)
public class UIScreensTest {
  /**
   * Pops the next started intent, checks that it targets the expected class, and builds the
   * activity from that same intent so its extras reach onCreate; setup runs create, start and
   * resume. If nothing was started, started is null and the component lookup throws.
   */
  private static <T extends Activity> ActivityController<T> open(Class<T> type) {
    Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(type.getName(), started.getComponent().getClassName());
    return Robolectric.buildActivity(type, started).setup();
  }

  @Test
  public void screensOpenAndAnswer() throws Exception {
    GameHost.startWithRunner();

    // A video from the assets plays to its end, and Lua hears of it; a missing one is refused.
    GameHost.lua("Game.sendEvent(1, 'missing ' .. UI.showVideo(nil, nil, 'v0', 'none.mp4', 0))");
    GameHost.await("OnEvent", "missing -1");
    GameHost.lua("UI.showVideo(function(ctx, ok, why) Game.sendEvent(2, ctx .. ' ' .. tostring(ok) .. ' ' .. why) end, "
        + "'intro', 'v1', 'res/snd/click_general.mp3', 1)");
    ActivityController<VideoLandActivity> video = open(VideoLandActivity.class);
    // The host is pumped for 200 before the test expects the end-of-play callback with ctx
    // 'intro', ok true and why 'success'.
    UnityHostExample.pump(200);
    GameHost.await("OnEvent", "intro true success");
    video.pause().stop().destroy();

    // The vision control screen shows its two images until Lua closes it.
    GameHost.lua("UI.showVisionControl('eyes')");
    ActivityController<VisionControlLandActivity> eyes = open(VisionControlLandActivity.class);
    UnityHostExample.pump(300);
    // The image is only checked after 300 of pumping, so the drawable may be set after the screen
    // opens.
    assertNotNull(((ImageView) eyes.get().findViewById(R.id.ddl_vc_image)).getDrawable());
    GameHost.lua("UI.closeView('eyes')");
    // The check follows closeView directly, with no pumping, so closing by the vid 'eyes' finishes
    // the activity within the Lua call.
    assertTrue(eyes.get().isFinishing());

    // The new guest plays its video and shows the web page once the video reaches showWeb.
    GameHost.lua("UI.showNewGuest('guest', 'https://localhost/welcome.html', "
        + "'{\"video\":[{\"filename\":\"res/snd/click_close.mp3\",\"loop\":true}],\"showWeb\":20}')");
    ActivityController<NewGuestActivity> guest = open(NewGuestActivity.class);
    View web = guest.get().findViewById(R.id.webview_wrapper);
    assertEquals(View.GONE, web.getVisibility());
    // Pumps in 20 steps for at most 500 rounds (10000 in all) and stops as soon as the wrapper
    // shows, so a page that never appears fails below instead of hanging.
    for (int i = 0; i < 500 && web.getVisibility() != View.VISIBLE; i++) {
      UnityHostExample.pump(20);
    }
    assertEquals(View.VISIBLE, web.getVisibility());

    // A URL no app opens is refused; one that an app opens is handed to it.
    GameHost.lua("Game.sendEvent(3, 'url ' .. UI.openURLWithSystem('kidsapp://home'))");
    // With no app registered for the scheme, the call returns -9.
    GameHost.await("OnEvent", "url -9");
    ResolveInfo app = new ResolveInfo();
    app.activityInfo = new ActivityInfo();
    app.activityInfo.packageName = "kids";
    app.activityInfo.name = "kids.Main";
    // Registering a ResolveInfo for exactly this ACTION_VIEW intent makes the shadow package
    // manager resolve it, so the same call now returns 0 and starts the intent.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kidsapp://home")), app);
    GameHost.lua("Game.sendEvent(3, 'url ' .. UI.openURLWithSystem('kidsapp://home'))");
    GameHost.await("OnEvent", "url 0");
    // The earlier screen intents were already popped by open, so the next started intent is the
    // view intent, and its data is the URI.
    assertEquals(Uri.parse("kidsapp://home"), shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

    // Pages made after setDeviceLevel tell it to their scripts.
    GameHost.lua("UI.setDeviceLevel(500) UI.preloadWeb('lvl', 'https://localhost/level.html', 1)");
    assertEquals(500, WebViewManager.getInstance().findByUrl("https://localhost/level.html").js.deviceLevel());
  }
}
