/*
 * Starts the game with a launch Intent carrying a "bi" extra, and checks that the extra appears in
 * the SDK's start info. It then sends the game to the background and waits for background status
 * 2. It also checks that destroying the game unbinds the SDK's service connection even after that
 * connection was told it was disconnected. Last, it asks for a medal when no game screen is left.
 */
package com.netease.bugo.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The game's launch info and its going to the background reach the SDK. */
@RunWith(RobolectricTestRunner.class)
public class BugoSdkManagerGameStateTest {
  @Test
  public void launchInfoAndBackgroundStatusReachTheSdk() throws Exception {
    // The "bi" extra ends up at index 2 of getStartInfo().
    GameHost.start(new Intent().putExtra("bi", "{\"from\":\"push\"}"), true);
    assertEquals("{\"from\":\"push\"}", BugoManager.getInstance().getCommon().getStartInfo()[2]);

    // Pause and then stop put the game in the background; pump(200) gives the status event time to
    // be sent.
    GameHost.game.pause().stop();
    UnityHostExample.pump(200);
    JSONObject status = new JSONObject(GameHost.await("OnEvent", "update_background_status\",\"args\":[2]"));
    assertEquals(2, status.getJSONObject("data").getJSONArray("args").getInt(0));

    // Closing the game lets go of the SDK's service, even once it was disconnected.
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    // The first bound connection is the SDK's; calling onServiceDisconnected first checks that
    // destroy still unbinds it.
    ServiceConnection connection = app.getBoundServiceConnections().get(0);
    connection.onServiceDisconnected(null);
    GameHost.game.destroy();
    assertTrue(app.getUnboundServiceConnections().contains(connection));
    // With no game screen left, a medal asked for is dropped.
    BugoManager.getInstance().getUI().showMedalToast(null, null, "medal", "Gold medal!", 3000, null);
    UnityHostExample.pump(300);
  }
}
