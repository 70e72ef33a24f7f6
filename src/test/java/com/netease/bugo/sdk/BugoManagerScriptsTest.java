/*
 * Installs a main script and one module, starts the SDK, then sends events through
 * BugoUnityAdapter.call and checks what Unity and the crash reporter receive.
 */
package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.open.BugoUnityAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The script lookup (installed bundle, then assets) and require; a callback id answered once; a
 * script error reported to the crash reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class BugoManagerScriptsTest {
  @Test
  public void installedScriptsRequireModulesAndErrorsAreReported() throws Exception {
    // main gets the event name, its message and the callback id as varargs; require('games.words')
    // resolves to lua/games/words.lua in the bundle.
    GameHost.installBundle(
        "lua/main.lua",
        "local event, msg, cbId = ...\n"
            + "if event == 'init' then Game.sendEvent(7, require('games.words').hello) end\n"
            + "if event == 'twice' then Game.commonCallback(cbId, 'first'); Game.commonCallback(cbId, 'second') end\n"
            + "if event == 'boom' then error('broken ' .. msg) end\n",
        "lua/games/words.lua", "return {hello = '{\"hello\":\"from a module\"}'}");
    GameHost.start();

    // main and its module come from the installed bundle; error_handler, absent there, from assets.
    GameHost.await("OnEvent", "from a module");

    // twice answers the same callback id two times; only the first answer reaches OnTwice.
    BugoUnityAdapter.call("twice", "{}", GameHost.OBJECT, "OnTwice");
    GameHost.await("OnTwice", "first");
    assertEquals(1, GameHost.received("OnTwice").size());

    // No reply object or method is given; the error text is built from msg, so it reads broken
    // now.
    BugoUnityAdapter.call("boom", "now", null, null);
    MyPostEntity report = AndroidCrashHandler.getInstance().getNetworkUtils().posted.get(0);
    // Each files entry pairs the content at [0] with the file name at [1].
    String script = report.files.get(0)[0];
    assertTrue(report.files.get(0)[1], report.files.get(0)[1].endsWith(".script"));
    assertTrue(script, script.contains("broken now") && script.contains("stack traceback"));
  }
}
