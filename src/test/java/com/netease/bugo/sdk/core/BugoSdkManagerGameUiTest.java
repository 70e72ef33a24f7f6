/*
 * Calls the UI returned by BugoManager, shown in the game process, and then reads the game
 * activity's views by id to check what appeared. Each call is followed by a pump so that the
 * posted view work runs before the check. The mask is checked on a second activity started while
 * the SDK runs. The test ends with endSession, run through GameHost.exitStatus, which must give
 * status 0 and finish that activity.
 */
package com.netease.bugo.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.UI;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * What the SDK asks the game process to show, through IMain, appears on the game's activity:
 * countdown, trial tip, snackbar, medal, image toast, mask; exit ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class BugoSdkManagerGameUiTest {
  /**
   * Looks up the id in the game's decor view; it gives null when no such view exists and casts the
   * view to TextView otherwise.
   */
  private static String text(Activity game, int id) {
    View view = game.getWindow().getDecorView().findViewById(id);
    return view == null ? null : ((TextView) view).getText().toString();
  }

  @Test
  public void theSdksDisplaysAppearOnTheGame() throws Exception {
    Activity game = GameHost.start();
    UI ui = BugoManager.getInstance().getUI();

    ui.showCountDown("countdown", "{\"title\":\"Play time\",\"detail\":\"05:00\"}");
    UnityHostExample.pump(50);
    assertEquals("Play time", text(game, R.id.tv_desc));
    assertEquals("05:00", text(game, R.id.tv_time));
    // Closing by the tag "countdown" removes the view, so the lookup gives null afterwards.
    ui.closeView("countdown");
    UnityHostExample.pump(50);
    assertNull(text(game, R.id.tv_desc));

    ui.showTrialTimeTip("trial", "{\"title\":\"Trial\",\"detail\":\"3 days left\"}");
    UnityHostExample.pump(50);
    // The trial tip reuses the tv_time view for its detail text.
    assertEquals("3 days left", text(game, R.id.tv_time));

    ui.showSnackbar(null, null, "snack", "Saved", "Undo", 3000);
    ui.showMedalToast(null, null, "medal", "Gold medal!", 3000, null);
    ui.showTip2("tip", "Well done", 1, 3000);
    UnityHostExample.pump(300);
    assertEquals("Saved", text(game, R.id.snack_content));
    assertEquals("Gold medal!", text(game, R.id.ddl_content));
    // GameHost.shows searches the whole decor view for the tip's text.
    assertEquals(true, GameHost.shows(game.getWindow().getDecorView(), "Well done"));

    // The mask covers the activities the game starts once the SDK runs.
    Activity level = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
    // The same int is read back from the mask's ColorDrawable below.
    ui.enableMask(true, 0x80000000);
    UnityHostExample.pump(300);
    View mask = level.findViewById(R.id.bugo_mask);
    assertNotNull(mask);
    assertEquals(0x80000000, ((ColorDrawable) mask.getBackground()).getColor());

    // exitStatus runs the step and returns the status the process exited with; endSession exits
    // with 0 and finishes the level activity.
    assertEquals(0, GameHost.exitStatus(new GameHost.Step() {
      @Override
      public void run() throws Exception {
        BugoManager.getInstance().getGameCallback().endSession();
      }
    }));
    assertEquals(true, level.isFinishing());
  }
}
