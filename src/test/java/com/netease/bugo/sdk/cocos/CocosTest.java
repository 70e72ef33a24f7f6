/*
 * Shows a Cocos scene from Lua, then builds CocosActivity from the Intent the SDK sent, and checks
 * what reached the engine through the calls recorded by Cocos2dxLuaJavaBridge: the search paths,
 * the init events and the scene. Events sent from Lua while the engine is live, and calls from the
 * engine's Lua through CocosBridge back into the SDK, are checked next. engineCalls reads the
 * static calls list, so the indexes used count from the first call of this run.
 */
package com.netease.bugo.sdk.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.netease.bugo.example.UnityHostExample;
import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.bundle.CocosManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Cocos scenes from Lua: the engine's activity starts with its search paths and gets the scene and
 * events in its Lua; calls from the engine's Lua reach the SDK's dispatch and modules.
 */
@RunWith(RobolectricTestRunner.class)
public class CocosTest {
  /** The engine's Lua calls so far, as "function value". */
  private static List<String> engineCalls() {
    // Each recorded call holds the function name at index 0 and its value at index 1, joined here
    // with a space.
    List<String> calls = new ArrayList<>();
    for (String[] call : Cocos2dxLuaJavaBridge.calls) {
      calls.add(call[0] + " " + call[1]);
    }
    return calls;
  }

  @Test
  public void scenesReachTheEngineAndTheEngineReachesTheSdk() throws Exception {
    GameHost.startWithRunner();
    GameHost.lua("Game.sendEvent(2, 'scene ' .. Cocos.showScene('park', '{\"level\":2}'))");
    GameHost.await("OnEvent", "scene 0");
    Robolectric.buildActivity(CocosActivity.class, GameHost.sent(CocosActivity.class.getName())).setup();
    // pump(20) lets the startup work posted by the activity run before the calls are read.
    UnityHostExample.pump(20);
    String root = CocosManager.getInstance().getRootPath();
    // The bundle's ccr and ccs directories come first, then the packaged cocos_res and cocos_src.
    assertEquals("[" + root + "/ccr, " + root + "/ccs, cocos_res, cocos_src]", Cocos2dxHelper.searchPaths.toString());
    List<String> calls = engineCalls();
    // The first call is initBugoConfig, which carries the app id; the second is initCocos, which
    // carries the engine version; the third is the scene, whose JSON extra gains sceneName.
    assertTrue(calls.toString(), calls.get(0).startsWith("sendEvent {\"app_id\":\"bugo_demo\"") && calls.get(0).endsWith("\"event\":\"initBugoConfig\"}"));
    assertTrue(calls.toString(), calls.get(1).contains("\"event\":\"initCocos\""));
    assertTrue(calls.toString(), calls.get(1).contains("cocosVersion"));
    assertEquals("showScene {\"level\":2,\"sceneName\":\"park\"}", calls.get(2));

    // the live engine gets events at once
    GameHost.lua("Cocos.sendEvent('feed', '{\"food\":\"apple\"}')");
    // Index 3: the event reaches the live engine at once, with the event name added into its JSON.
    assertEquals("sendEvent {\"food\":\"apple\",\"event\":\"feed\"}", engineCalls().get(3));

    // the engine's Lua calls the SDK: its script's dispatch, and a module by name
    CocosBridge.callSdkLua("cocos_done", "3::a::b", "I::S");
    GameHost.await("OnEvent", "cocos_done|Cocos9527|3|a::b");
    // Calls the module Game by name, with sendEvent given 7 and "from cocos", which arrives as
    // code and data.
    CocosBridge.callSdkNative("Game", "sendEvent", "7::from cocos", "I::S");
    GameHost.await("OnEvent", "{\"code\":7,\"data\":\"from cocos\"}");

    // a scene asked for with no extra
    Robolectric.buildActivity(CocosActivity.class, new Intent().putExtra(Cocos.PARAM_SCENE_NAME, "zoo")).setup();
    assertEquals("showScene {\"sceneName\":\"zoo\"}", engineCalls().get(engineCalls().size() - 1));
  }
}
