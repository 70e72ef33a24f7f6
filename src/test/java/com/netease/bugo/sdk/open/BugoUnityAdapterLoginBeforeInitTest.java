/*
 * Starts the SDK by hand and calls login and auth while the bundle update is still pending. Only
 * the login waits: it is shown to the game as init_waiting, then the init event arrives, then the
 * login is answered once. The auth made at the same time is dropped.
 */
package com.netease.bugo.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Before init only sdk_login (shown as init_waiting) and update_progress reach Lua; the login is replayed after init. */
@RunWith(RobolectricTestRunner.class)
public class BugoUnityAdapterLoginBeforeInitTest {
  @Test
  public void aLoginWhileStartingWaitsForInit() throws Exception {
    Activity game = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
    // The SDK is hosted on the application before init, and the callback is registered so the
    // start's events are captured.
    UnityHostExample.hostTheSdk(RuntimeEnvironment.getApplication());
    BugoUnityAdapter.registerCallback(GameHost.OBJECT, "OnEvent");
    BugoUnityAdapter.init(game);
    // The start runs up to the bundle update, whose result comes on a timer.
    shadowOf(Looper.getMainLooper()).idle();
    BugoUnityAdapter.login(GameHost.OBJECT, "OnLogin");
    BugoUnityAdapter.auth(1, GameHost.OBJECT, "OnAuth");
    // Runs the posted work of login and auth while init is still waiting for the update timer.
    shadowOf(Looper.getMainLooper()).idle();

    // Waits until the replayed login answers, which happens only after init.
    GameHost.await("OnLogin", "errCode");
    List<String> events = GameHost.received("OnEvent");
    // The events arrive in order: the waiting notice first, then init.
    assertTrue(events.toString(), events.get(0).contains("init_waiting"));
    assertTrue(events.toString(), events.get(1).contains("\"event\":\"init\""));
    assertEquals(1, GameHost.received("OnLogin").size());
    UnityHostExample.pump(200);
    // Pumping further shows auth never gets a late answer.
    assertTrue("auth was dropped before init", GameHost.received("OnAuth").isEmpty());
  }
}
