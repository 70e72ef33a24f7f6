/*
 * Serves bundle 1.0.1 with a new main.lua and a sound file, points bugo.update_url at it, and
 * starts the game. The test waits for the updated event that the new main.lua sends on init. It
 * then checks that the first OnEvent was a progress report, that the installed version is 1.0.1,
 * and that the sound file landed whole under the asset root.
 */
package com.netease.bugo.sdk.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.server.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hot update at start downloads the new bundle through Downloader, with progress. */
@RunWith(RobolectricTestRunner.class)
public class BundleManagerUpdateTest {
  private UpdateServer server;

  @After
  public void tearDown() {
    System.clearProperty("bugo.update_url");
    server.stop();
  }

  @Test
  public void aNewerBundleIsDownloadedInstalledAndRun() throws Exception {
    StringBuilder sound = new StringBuilder();
    // Builds 40000 ASCII letters a to z, which is 40000 bytes in UTF-8, so the length check below
    // compares against that number.
    for (int i = 0; i < 40000; i++) {
      sound.append((char) ('a' + i % 26));
    }
    server = new UpdateServer("1.0.1")
        .put("lua/main.lua", "if ... == 'init' then Game.sendEvent(9, '{\"updated\":true}') end".getBytes("UTF-8"))
        .put("res/snd/new.mp3", sound.toString().getBytes("UTF-8"));
    System.setProperty("bugo.update_url", server.start());
    GameHost.start();

    GameHost.await("OnEvent", "\"updated\":true");
    // The first event received must be update_progress, so progress is reported before the new
    // script runs; the assertion message lists every event received.
    assertTrue(GameHost.received("OnEvent").toString(), GameHost.received("OnEvent").get(0).contains("update_progress"));
    assertEquals("1.0.1", BundleManager.getBundleInfo().getString("version"));
    // res/snd/new.mp3 in the update lands as snd/new.mp3 under the asset root, which is the
    // bundle's res directory.
    assertEquals(40000, new java.io.File(AssetsManager.getInstance().getRootPath(), "snd/new.mp3").length());
  }
}
