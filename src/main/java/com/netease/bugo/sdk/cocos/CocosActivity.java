/*
 * Hosts the Cocos2d-x engine for the SDK and pushes scenes, events and callbacks into Lua, each as
 * one JSON string passed to a Lua global function on the GL thread. On creation the activity
 * registers itself as the static instance and as a UI view under COCOS_VID, adds script search
 * paths, and queues two init events. It then replays whatever scene or event its launch intent
 * carries. onDestroy undoes both registrations.
 */
package com.netease.bugo.sdk.cocos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.ui.BridgeListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class CocosActivity extends Cocos2dxActivity implements BridgeListener {
  public static final String TAG = "CocosActivity";

  /**
   * Key under which this activity registers with the UI manager; getVid returns it and CocosBridge
   * puts it first in every script dispatch.
   */
  public static final String COCOS_VID = "Cocos9527";

  /**
   * Only one instance is tracked; each onCreate overwrites it, so the most recently created
   * activity is the one callers reach.
   */
  public static CocosActivity sInstance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    sInstance = this;

    String rootPath = CocosManager.getInstance().getRootPath();
    Log.d(TAG, "cocos root: " + rootPath);

    // Directories under the installed Cocos root are added before the packaged cocos_res and
    // cocos_src folders.
    Cocos2dxHelper.addSearchPath(rootPath + "/ccr");
    Cocos2dxHelper.addSearchPath(rootPath + "/ccs");

    Cocos2dxHelper.addSearchPath("cocos_res");
    Cocos2dxHelper.addSearchPath("cocos_src");

    BugoManager.getInstance().getUI().addView(COCOS_VID, this);

    // GL-thread tasks run in the order they are queued, so Lua gets the config first, then the
    // roots and version, then the intent's scene or event.
    sendEvent("initBugoConfig", BugoManager.getInstance().getConfig().getOrigin());

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("bugoRoot", AssetsManager.getInstance().getRootPath());
      jsonObject.put("cocosRoot", CocosManager.getInstance().getRootPath());
      jsonObject.put("cocosVersion", Cocos.getVersion());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    sendEvent("initCocos", jsonObject.toString());

    handleIntent();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // A newer activity may already have replaced the static field in its onCreate; clearing it
    // without this check would drop the live instance.
    if (sInstance == this) {
      sInstance = null;
    }

    BugoManager.getInstance().getUI().removeView(COCOS_VID, this);
  }

  @Override
  public void onBackPressed() {
    // The parent call runs first and normally finishes the activity; the goBack event is still
    // queued afterwards.
    super.onBackPressed();
    sendEvent("goBack", "{}");
  }

  public static CocosActivity getInstance() {
    return sInstance;
  }

  private void handleIntent() {
    Intent intent = getIntent();
    // Both calls always run; each returns early on an empty name, so an intent from
    // Cocos.showScene triggers only the scene and one from Cocos.sendEvent only the event.
    showScene(intent.getStringExtra(Cocos.PARAM_SCENE_NAME), intent.getStringExtra(Cocos.PARAM_SCENE_EXTRA));
    sendEvent(intent.getStringExtra(Cocos.PARAM_EVENT_NAME), intent.getStringExtra(Cocos.PARAM_EVENT_EXTRA));
  }

  public void showScene(String sceneName, String extra) {
    if (TextUtils.isEmpty(sceneName)) {
      return;
    }
    JSONObject extraObj;
    try {
      // A null extra becomes "{}" and malformed JSON falls back to an empty object. sceneName is
      // then written over any field of that name, so "home" with {"a":1} sends
      // {"a":1,"sceneName":"home"}.
      extraObj = new JSONObject(extra == null ? "{}" : extra);
    } catch (JSONException e) {
      e.printStackTrace();
      extraObj = new JSONObject();
    }

    try {
      extraObj.put("sceneName", sceneName);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String result = extraObj.toString();

    runOnGLThread(new Runnable() {
      @Override
      public void run() {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("showScene", result);
      }
    });
  }

  /**
   * res is stored as a string value, not parsed, so id "7" with res {"ok":1} sends
   * {"callbackId":"7","params":"{\"ok\":1}"}.
   */
  public void sendCallback(String callbackId, String res) {
    JSONObject jsonObj = new JSONObject();
    try {
      jsonObj.put("callbackId", callbackId);
      jsonObj.put("params", res);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String result = jsonObj.toString();

    runOnGLThread(new Runnable() {
      @Override
      public void run() {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sendCallback", result);
      }
    });
  }

  @Override
  public void goBack() {
    Log.d(TAG, "goBack");
    // Going through onBackPressed means a goBack event also reaches Lua after the activity is
    // asked to finish.
    onBackPressed();
  }

  @Override
  public void close() {
    Log.d(TAG, "close");
  }

  @Override
  public void sendEvent(String eventName, String eventExtra) {
    if (TextUtils.isEmpty(eventName)) {
      return;
    }
    Log.d(TAG, "sendEvent: " + eventName + ", extra: " + eventExtra);
    JSONObject extraObj;
    try {
      // Unlike showScene there is no "{}" default here; a malformed extra falls back to an empty
      // object. The event key then overwrites any field of that name, so "pause" with "{}" sends
      // {"event":"pause"}.
      extraObj = new JSONObject(eventExtra);
    } catch (JSONException e) {
      e.printStackTrace();
      extraObj = new JSONObject();
    }

    try {
      extraObj.put("event", eventName);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    String result = extraObj.toString();

    runOnGLThread(new Runnable() {
      @Override
      public void run() {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sendEvent", result);
      }
    });
  }

  @Override
  public int getStatus() {
    // Always reports status 0.
    return 0;
  }

  @Override
  public void showLoading(String prompt) {
    Log.d(TAG, "showLoading: " + prompt);
  }

  @Override
  public void closeLoading() {
    Log.d(TAG, "closeLoading");
  }

  public String getVid() {
    return COCOS_VID;
  }
}
