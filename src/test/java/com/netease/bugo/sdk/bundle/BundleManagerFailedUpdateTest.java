package com.netease.bugo.sdk.bundle;

import static org.junit.Assert.assertEquals;

import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.server.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An update whose download fails still ends the start, with the scripts already installed. */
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
    server = new UpdateServer("1.0.1").put("lua/main.lua", null);
    System.setProperty("bugo.update_url", server.start());
    GameHost.start();

    GameHost.await("OnEvent", "\"event\":\"init\"");
    assertEquals("1.0.0", BundleManager.getBundleInfo().getString("version"));
  }
}
