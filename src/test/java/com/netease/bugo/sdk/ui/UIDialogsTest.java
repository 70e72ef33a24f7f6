/*
 * Shows loading, confirm and resume-order dialogs from Lua on a Unity proxy activity and finds
 * each one by its fragment tag. The confirm and order dialogs are answered after the activity is
 * recreated, so their callbacks must survive the recreation. Since the screen field is replaced on
 * each recreate, lookups always go to the current activity.
 */
package com.netease.bugo.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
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
import org.robolectric.android.controller.ActivityController;

/** Loading, confirm (buttons and link) and resume-order dialogs from Lua, with their answers. */
@RunWith(RobolectricTestRunner.class)
public class UIDialogsTest {
  /**
   * The current activity; replaced after each recreate, because the old one is gone.
   */
  private Activity screen;

  /**
   * Returns null when no fragment has the tag or its dialog isn't shown, else the dialog's decor
   * view for finding buttons.
   */
  private View dialog(String vid) {
    DialogFragment fragment = (DialogFragment) screen.getFragmentManager().findFragmentByTag(vid);
    return fragment == null || fragment.getDialog() == null ? null : fragment.getDialog().getWindow().getDecorView();
  }

  /**
   * Only for a dialog that is shown; otherwise dialog returns null and this throws.
   */
  private String text(String vid, int id) {
    return ((TextView) dialog(vid).findViewById(id)).getText().toString();
  }

  @Test
  public void dialogsShowAndAnswer() throws Exception {
    GameHost.startWithRunner();
    ActivityController<UnityPlayerProxyActivity> shown = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup();
    screen = shown.get();

    GameHost.lua("UI.showLoading('load', 'Please wait')");
    // Fragment transactions are committed asynchronously, so they are run before the dialog is
    // looked up or known to be gone.
    screen.getFragmentManager().executePendingTransactions();
    assertEquals(true, dialog("load") != null);
    GameHost.lua("UI.closeLoading('load')");
    screen.getFragmentManager().executePendingTransactions();
    assertNull(screen.getFragmentManager().findFragmentByTag("load"));

    GameHost.lua("UI.showDialog(function(ctx, code) Game.sendEvent(1, 'confirm ' .. code) end, 'ctx', 'ask', 'Quit?', "
        + "'Read <a href=\"https://localhost/rules\">the rules</a>', true, 'OK', 'Cancel', "
        + "function(ctx, url) Game.sendEvent(2, 'link ' .. url) end)");
    // The confirm dialog appears after a delay, so time is pumped first.
    UnityHostExample.pump(350);
    screen.getFragmentManager().executePendingTransactions();
    assertEquals("Quit?", text("ask", R.id.dialog_title));
    // The left button carries the second label and the right button the first.
    assertEquals("Cancel", text("ask", R.id.dialog_left_btn));
    assertEquals("OK", text("ask", R.id.dialog_right_btn));
    TextView content = (TextView) dialog("ask").findViewById(R.id.dialog_content);
    ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
    GameHost.await("OnEvent", "link https://localhost/rules");
    // The dialogs answer after the screen is recreated, as on a rotation.
    screen = shown.recreate().get();
    screen.getFragmentManager().executePendingTransactions();
    // The left button answers 1.
    dialog("ask").findViewById(R.id.dialog_left_btn).performClick();
    GameHost.await("OnEvent", "confirm 1");

    GameHost.lua("UI.showResumeOrder(function(ctx, code) Game.sendEvent(3, 'order ' .. code) end, 'ctx', 'order', 'Lunchbox', "
        + "'Gold pack', 'Alipay', '6.00')");
    screen.getFragmentManager().executePendingTransactions();
    assertEquals("Gold pack", text("order", R.id.product_name));
    screen = shown.recreate().get();
    screen.getFragmentManager().executePendingTransactions();
    // The right button of the order dialog answers 0.
    dialog("order").findViewById(R.id.dialog_right_btn).performClick();
    GameHost.await("OnEvent", "order 0");
  }
}
