package com.netease.bugo.sdk.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.GameHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H13: the game's launch info and its going to the background reach the SDK. */
@RunWith(RobolectricTestRunner.class)
public class BugoSdkManagerGameStateTest {
  @Test
  public void launchInfoAndBackgroundStatusReachTheSdk() throws Exception {
    GameHost.start(new Intent().putExtra("bi", "{\"from\":\"push\"}"), true);
    assertEquals("{\"from\":\"push\"}", BugoManager.getInstance().getCommon().getStartInfo()[2]);

    GameHost.game.pause().stop();
    UnityHostExample.pump(200);
    JSONObject status = new JSONObject(GameHost.await("OnEvent", "update_background_status\",\"args\":[2]"));
    assertEquals(2, status.getJSONObject("data").getJSONArray("args").getInt(0));
  }
}
