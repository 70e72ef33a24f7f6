/*
 * Routes scene and event requests from the script interface into the Cocos activity. If a live
 * activity instance exists, each request goes straight to it. Otherwise a new-task intent starts
 * the activity, carrying the name and extra under the PARAM_* keys, and the activity reads them
 * back while starting up. Both entry points return a two-element array of status code and message:
 * 0 with null when the request is forwarded or the launch is issued, and -101 when the SDK has no
 * context yet.
 */
package com.netease.bugo.sdk.cocos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ICocos;

public class Cocos implements ICocos {
  public static final int ENGINE_VERSION = 3;

  public static final String PARAM_SCENE_NAME = "param_scene_name";
  public static final String PARAM_SCENE_EXTRA = "param_scene_extra";
  public static final String PARAM_EVENT_NAME = "param_event_name";
  public static final String PARAM_EVENT_EXTRA = "param_event_extra";

  /**
   * Joins the engine number with the installed source and resource version codes, so source 12 and
   * resource 7 give "3.12.7".
   */
  public static String getVersion() {
    return ENGINE_VERSION + "." + CocosManager.getInstance().getInstalledSrcVersionCode() + "." + CocosManager.getInstance().getInstalledResVersionCode();
  }

  @Override
  public Object[] showScene(String sceneName, String extra) {
    // The instance is set in the activity's onCreate and cleared in its onDestroy, so null here
    // means no activity is registered and one must be launched.
    CocosActivity instance = CocosActivity.getInstance();
    if (null == instance) {
      Context context = BugoSDK.getInstance().getContext();
      if (null == context) {
        return new Object[]{-101, "context is not found"};
      } else {
        Log.e("cocos", "------showScene-------"+sceneName + ", extra: " + extra);
        Intent intent = new Intent(context, CocosActivity.class);
        // Android requires this flag when an activity is started from a context that is not an
        // activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_SCENE_NAME, sceneName);
        // Only the scene pair of keys is set, so the activity's handleIntent finds no event name
        // and skips the event half.
        intent.putExtra(PARAM_SCENE_EXTRA, extra);
        context.startActivity(intent);
        return new Object[]{0, null};
      }
    } else {

      instance.showScene(sceneName, extra);
      return new Object[] {0, null};
    }
  }

  @Override
  public Object[] sendEvent(String eventName, String extra) {
    // Same flow as showScene, but the intent carries only the event keys, so the launched activity
    // skips the scene half of handleIntent.
    CocosActivity instance = CocosActivity.getInstance();
    if (null == instance) {
      Context context = BugoSDK.getInstance().getContext();
      if (null == context) {
        return new Object[]{-101, "context is not found"};
      } else {
        Log.e("cocos", "------sendEvent-------"+eventName + ", extra: " + extra);
        Intent intent = new Intent(context, CocosActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_EVENT_NAME, eventName);
        intent.putExtra(PARAM_EVENT_EXTRA, extra);
        context.startActivity(intent);
        return new Object[]{0, null};
      }
    } else {

      instance.sendEvent(eventName, extra);
      return new Object[] {0, null};
    }
  }
}
