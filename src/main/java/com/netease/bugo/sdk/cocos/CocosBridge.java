/*
 * Static entry points that Lua scripts call to reach the SDK. Arguments arrive as one string
 * joined by "::", with a parallel "::"-joined list of type codes; parseSigs turns them into boxed
 * values and, for reflective calls, matching parameter types. callSdkLua dispatches a manager
 * event with the Cocos view id as its first argument. callSdkNative looks up a manager module by
 * name and invokes a method on it by reflection. Both run their work on the UI thread of the
 * current CocosActivity, so that activity must exist when they are called.
 */
package com.netease.bugo.sdk.cocos;

import android.util.Log;

import com.netease.bugo.sdk.BugoManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class CocosBridge {
  private static final String TAG = "CocosBridge";

  public static void cocos2sdk() {
    // Only fetches the manager singleton, which creates it if nothing has yet.
    BugoManager.getInstance();
  }

  public static void callSdkLua(final String event, final String args, final String sigs) {
    CocosActivity.getInstance().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        List<Object> params = new ArrayList<>();
        // The dispatcher receives [vid, arg1, arg2, ...]; a null type list is passed because
        // dispatch needs no parameter types.
        params.add(CocosActivity.getInstance().getVid());
        parseSigs(args, sigs, params, null);
        BugoManager.getInstance().dispatch(event, params.toArray());
      }
    });
  }

  public static void callSdkLuaAsync(int callback, String data) {
    Log.d(TAG, "callSdkLuaAsync: " + data + ", callback: " + callback);
    // callback is a Lua function handle; it is called back with a fixed string, and data only goes
    // to the log.
    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "data from java");
  }

  public static void callSdkNative(final String module, final String method, final String args, final String sigs) {
    Log.d(TAG, "callSdkNative, module: " + module + ", method: " + method + ", args: " + args + ", sig: " + sigs);

    CocosActivity.getInstance().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Object instance = getModule(module);
        if (instance == null) {
          Log.d(TAG, "callSdkNative, cannot find module: " + module);
          return;
        }
        List<Object> params = new ArrayList<>();
        List<Class> klass = new ArrayList<>();
        parseSigs(args, sigs, params, klass);

        Log.d(TAG, "callSdkNative, transformed: instance: " + instance + ", class[]: " + klass + ", params: " + params);
        // The type list is built alongside the values, so the method looked up must have exactly
        // that signature, for example (int, String).
        Cocos2dxReflectionHelper.invokeInstanceMethod(instance, method, klass.toArray(new Class[0]), params.toArray());
      }
    });
  }

  private static void parseSigs(String args, String sigs, List<Object> params, List<Class> klass) {
    String[] sigList = sigs.split("::");
    String[] argList = args.split("::", sigList.length);

    for (int i = 0; i < argList.length; i ++) {
      String arg = argList[i];
      String sig = sigList[i];


      switch (sig) {
        case "Z":
          params.add(Boolean.parseBoolean(arg));
          if (klass != null) {
            klass.add(boolean.class);
          }
          break;
        case "I":
          params.add(Integer.parseInt(arg));
          if (klass != null) {
            klass.add(int.class);
          }
          break;
        case "F":
          params.add(Float.parseFloat(arg));
          if (klass != null) {
            klass.add(float.class);
          }
          break;
        default:
          params.add(arg);
          if (klass != null) {
            klass.add(String.class);
          }
          break;
      }
    }
  }

  private static Object getModule(String module) {
    BugoManager manager = BugoManager.getInstance();
    // Maps script module names to manager accessors; "Common1" selects getCommonAndroid. An
    // unknown name gives null, which callSdkNative logs before returning.
    switch (module) {
      case "Network":
        return manager.getNetwork();
      case "Account":
        return manager.getAccount();
      case "UI":
        return manager.getUI();
      case "Game":
        return manager.getGame();
      case "Common":
        return manager.getCommon();
      case "Common1":
        return manager.getCommonAndroid();
      case "Pay":
        return manager.getPay();
      case "Location":
        return manager.getLocation();
      case "Media":
        return manager.getMedia();
      case "Share":
        return manager.getShare();
      case "Gravity":
        return manager.getGravity();
      default:
        return null;
    }
  }
}
