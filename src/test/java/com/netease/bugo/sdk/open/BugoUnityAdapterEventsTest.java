/*
 * Checks that SDK events go to Unity only after registerCallback names an object and method; the
 * pause call then arrives there with code 100 and its argument.
 */
package com.netease.bugo.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The SDK's events reach Unity only once the game registered its callback. */
@RunWith(RobolectricTestRunner.class)
public class BugoUnityAdapterEventsTest {
  @Test
  public void eventsReachTheRegisteredObjectOnly() throws Exception {
    GameHost.start(null, false);
    UnityHostExample.pump(300);
    // Nothing is sent to Unity while no callback is registered, even after the start has run.
    assertTrue(UnityPlayer.messages.isEmpty());

    BugoUnityAdapter.registerCallback("GameRoot", "OnSdkEvent");
    // No object or method is given, so the answer comes as an event on the registered callback.
    BugoUnityAdapter.call("pause", "{\"level\":3}", null, null);
    // The event is posted to the main looper, so it must be run before awaiting it.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    JSONObject event = new JSONObject(GameHost.await("OnSdkEvent", "pause"));
    assertEquals("GameRoot", UnityPlayer.messages.get(0)[0]);
    assertEquals(100, event.getInt("code"));
    assertEquals("{\"level\":3}", event.getJSONObject("data").getJSONArray("args").getString(0));
  }
}
