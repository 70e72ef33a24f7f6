/*
 * Checks a full start: the debug callback set first receives the bugo_debug output, and init
 * copies the bundle and reaches Lua. Lua's init event reaches the game as code and data, and the
 * crash handler gets the client version. Event -100 gives the theme the bundle's font. The splash
 * stays over the game until hideSplash runs on the main looper.
 */
package com.netease.bugo.sdk.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.androidcrashhandler.AndroidCrashHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start, the splash, debug output and events to the game. */
@RunWith(RobolectricTestRunner.class)
public class BugoUnityAdapterStartTest {
  @Test
  public void initStartsTheSdkAndTellsTheGame() throws Exception {
    final List<String> debug = new ArrayList<>();
    // Set before the start so the first debug message, from init, is captured.
    BugoApi.setDebug(new BugoDebugCallback() {
      @Override
      public void onDebug(String message) {
        debug.add(message);
      }
    });
    Activity game = GameHost.start();

    // The SDK's init reached Lua, whose event reached the game as {"code","data"}.
    JSONObject init = new JSONObject(GameHost.await("OnEvent", "\"event\":\"init\""));
    // The init event is sent with code 1 and the SDK version in its data.
    assertEquals(1, init.getInt("code"));
    assertEquals("1.0.0", init.getJSONObject("data").getString("sdk_version"));
    // The start copies the Lua bundle into the app's files directory.
    assertTrue(new File(game.getFilesDir(), "bugo/bundle/lua/main.lua").isFile());
    // The version in parentheses is the SDK version asserted above.
    assertEquals("crash reports carry the client version", "2.3.0(1.0.0)",
        AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity().params.get("client_v"));
    // The bugo_debug output reached the debug callback.
    assertTrue(debug.toString(), debug.get(0).startsWith("init"));
    // Event -100 gave the game the font of the bundle.
    TextView text = new TextView(game);
    // The font from the bundle is applied to any TextView through the theme manager.
    ThemeManager.getInstance().applyFont(text);
    assertNotNull(text.getTypeface());

    // The splash covers the game until hideSplash.
    assertNotNull(game.findViewById(com.netease.bugo.unitysdk.R.id.bugo_splash));
    BugoUnityAdapter.hideSplash();
    // hideSplash posts its removal to the main looper, so the looper is run before the view is
    // looked up.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    assertNull(game.findViewById(com.netease.bugo.unitysdk.R.id.bugo_splash));
  }
}
