/*
 * Writes an unparsable main.lua into the installed bundle and expects GameHost.start to throw a
 * RuntimeException whose message names the load failure.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A main script that fails to compile stops the start with the script's error. */
@RunWith(RobolectricTestRunner.class)
public class BugoManagerBrokenScriptTest {
  @Test
  public void aScriptThatFailsToLoadStopsTheStart() throws Exception {
    GameHost.installBundle("lua/main.lua", "this is not lua");
    try {
      GameHost.start();
      // fail throws an AssertionError, which the RuntimeException catch below does not swallow.
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("脚本main载入出错"));
    }
  }
}
