/*
 * Opens the parental lock twice through BugoUnityAdapter: askedOn starts the SDK's transparent
 * activity by hand from the intent it sent and finds the question dialog in it. The first time the
 * right sum is answered, giving code 0 and finishing the activity. The second time the close
 * button is pressed, giving code -1.
 */
package com.netease.bugo.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.TransparentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** parentalLock asks a sum in the question dialog; the right answer unlocks, closing refuses. */
@RunWith(RobolectricTestRunner.class)
public class BugoUnityAdapterParentalLockTest {
  /**
   * Shared between askedOn and the test, so the test can answer the dialog and destroy the first
   * activity before asking again.
   */
  private static ActivityController<TransparentActivity> host;

  private static View askedOn() throws InterruptedException {
    BugoUnityAdapter.parentalLock(GameHost.OBJECT, "OnParentalLock");
    UnityHostExample.pump(100);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(TransparentActivity.class.getName(), started.getComponent().getClassName());
    // Robolectric doesn't launch started activities, so the SDK's activity is built from the
    // intent it sent, keeping its extras.
    host = Robolectric.buildActivity(TransparentActivity.class, started).setup();
    Activity activity = host.get();
    UnityHostExample.pump(100);
    // The question dialog is a fragment tagged "parent_verify"; its decor view holds the buttons.
    DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("parent_verify");
    return dialog.getDialog().getWindow().getDecorView();
  }

  @Test
  public void theRightSumUnlocksAndClosingRefuses() throws Exception {
    GameHost.start();

    askedOn();
    UnityHostExample.answerTheQuestion(host.get());
    assertEquals(0, new JSONObject(GameHost.await("OnParentalLock", "code")).getInt("code"));
    // The SDK's activity finished with the dialog, and the system destroys it.
    assertEquals(true, host.get().isFinishing());
    // The finished activity is taken down by hand before a second one is built for the next lock.
    host.pause().stop().destroy();

    askedOn().findViewById(R.id.close_btn).performClick();
    GameHost.await("OnParentalLock", "cancelled");
    // The second answer, at index 1 after the unlock, carries code -1.
    assertEquals(-1, new JSONObject(GameHost.received("OnParentalLock").get(1)).getInt("code"));
  }
}
