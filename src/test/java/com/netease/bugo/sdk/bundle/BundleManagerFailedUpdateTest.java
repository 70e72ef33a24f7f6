/*
 * Serves version 1.0.1 from an UpdateServer in which lua/missing.lua has null content, and starts
 * the game with bugo.update_url pointing at that server. The test then checks that the start still
 * sends the init event, that the bundle stays at 1.0.0, and that the bundle's lua/main.lua still
 * equals the packaged asset. tearDown clears the property and stops the server after the test.
 */
package com.netease.bugo.sdk.bundle;

import static org.junit.Assert.assertEquals;

import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.util.CommonUtils;
import com.netease.bugo.server.UpdateServer;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An update with a file missing installs none of its files and still ends the start with the installed scripts. */
@RunWith(RobolectricTestRunner.class)
public class BundleManagerFailedUpdateTest {
  private UpdateServer server;

  @After
  public void tearDown() {
    System.clearProperty("bugo.update_url");
    server.stop();
  }

  @Test
  public void aFailedUpdateKeepsTheInstalledBundle() throws Exception {
    server = new UpdateServer("1.0.1")
        .put("lua/main.lua", "Game.sendEvent(9, '{\"updated\":true}')".getBytes("UTF-8"))
        .put("lua/missing.lua", null)
        .put("res/snd/new.mp3", "sound".getBytes("UTF-8"));
    System.setProperty("bugo.update_url", server.start());
    GameHost.start();

    // The init event comes from the installed scripts, since the updated main.lua would send the
    // updated event instead.
    GameHost.await("OnEvent", "\"event\":\"init\"");
    assertEquals("1.0.0", BundleManager.getBundleInfo().getString("version"));
    // The bundle's main.lua matches the app asset, so no file of the failed update was written
    // over it.
    assertEquals(new String(CommonUtils.readAllBytes(RuntimeEnvironment.getApplication().getAssets().open("lua/main.lua")), "UTF-8"),
        new String(CommonUtils.readAllBytes(new FileInputStream(new File(BundleManager.getBundleDir(), "lua/main.lua"))), "UTF-8"));
  }
}
