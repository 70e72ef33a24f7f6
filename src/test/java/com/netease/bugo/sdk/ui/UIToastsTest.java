/*
 * Shows each kind of tip from Lua and checks its text where it lands. Plain toasts are read
 * through ShadowToast, while tip 2, the snackbar and the medal are found as views in the current
 * activity's decor view. Tip 2 and the medal are timed, so the test pumps the host, expects them
 * gone, and awaits the medal's tap and dismissal callbacks as OnEvent messages.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.R;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tip, tip 2, greeting, new tip, snackbar and medal from Lua; a toast that is dismissed is gone. */
@RunWith(RobolectricTestRunner.class)
public class UIToastsTest {
  @Test
  public void toastsShowWhatLuaAsks() throws Exception {
    GameHost.startWithRunner();
    // A screen the game opens once the SDK runs is the SDK's current activity.
    Activity screen = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();

    // Each check reads the latest toast right after its own call, so it only ever sees the toast
    // made by the line above.
    GameHost.lua("UI.showTip('tip', 'Saved!', 1)");
    assertTrue(GameHost.shows(ShadowToast.getLatestToast().getView(), "Saved!"));
    GameHost.lua("UI.showGreeting('hi', 'Good morning', true)");
    assertTrue(GameHost.shows(ShadowToast.getLatestToast().getView(), "Good morning"));
    GameHost.lua("UI.showNewTip('new', 'New level')");
    assertTrue(GameHost.shows(ShadowToast.getLatestToast().getView(), "New level"));

    // Shown for 200 inside the activity window; the 300 of pumping below runs past that, so the
    // text must then be gone.
    GameHost.lua("UI.showTip2('tip2', 'Well done', 2, 200)");
    assertTrue(GameHost.shows(screen.getWindow().getDecorView(), "Well done"));
    UnityHostExample.pump(300);
    assertTrue("tip 2 goes after its time", !GameHost.shows(screen.getWindow().getDecorView(), "Well done"));

    GameHost.lua("UI.showSnackbar(nil, 'ctx', 'snack', 'Lost connection', 'Retry', 5000)");
    GameHost.lua("UI.showMedalToast(function(ctx) Game.sendEvent(2, 'medal gone ' .. ctx) end, 'ctx', 'medal', 'Gold!', 5000, "
        + "function(ctx) Game.sendEvent(1, 'medal tapped ' .. ctx) end)");
    View snack = screen.getWindow().getDecorView().findViewById(R.id.snack_content);
    assertEquals("Lost connection", ((TextView) snack).getText().toString());
    // Only 100 is pumped after the tap, well under the medal's 5000, so the expected tapped event,
    // then the gone event and the removed ddl_content all come from the tap itself.
    screen.getWindow().getDecorView().findViewById(R.id.ddl_wrapper).performClick();
    UnityHostExample.pump(100);
    GameHost.await("OnEvent", "medal tapped ctx");
    GameHost.await("OnEvent", "medal gone ctx");
    assertNull(screen.getWindow().getDecorView().findViewById(R.id.ddl_content));

    // The snackbar is closed by its vid 'snack' and its view is gone at once, with no pumping.
    GameHost.lua("UI.closeView('snack')");
    assertNull(screen.getWindow().getDecorView().findViewById(R.id.snack_content));
  }
}
