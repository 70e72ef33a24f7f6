/*
 * Bridges Unity calls to BugoApi and sends results back through UnityPlayer.UnitySendMessage to a
 * named GameObject and method. init creates the ad module, lays a splash image over the activity
 * content and starts the SDK with a handler that wraps every SDK event as JSON for the global
 * receiver. Other calls wrap a per-call target in a BugoCallback. Nothing reaches Unity until
 * registerCallback has set a non-empty global receiver, and initAD and showVideoAD answer "{}"
 * until init has run.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.netease.bugo.unitysdk.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity Extern Interface
 */
public class BugoUnityAdapter {
    /**
     * Global receiver set by registerCallback. It receives SDK events from init's handler and must
     * be non-empty for any send, including sends to per-call targets.
     */
    private static String mCallbackObj;
    private static String mCallbackMethod;
    /**
     * Created in init and null until then, so the ad calls reply "{}" instead of reaching BugoAD.
     */
    private static BugoAD mAd;

    /**
     * Adds a full-size, center-cropped splash ImageView to the content root, giving it the id
     * bugo_splash so that hideSplash can find and remove it.
     */
    private static void initSplash(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);

        ImageView splash = new ImageView(activity);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splash.setImageResource(R.drawable.splash);
        splash.setId(R.id.bugo_splash);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                                  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        root.addView(splash, lp);
    }

    public static void init(Activity context) {
        Log.e("magic", "UnityAdapter magic 20200827");
        Log.i("BugoSDK-Adapter", "Call SDK API: init");
        mAd = new BugoAD();
        initSplash(context);
        BugoApi.init(new BugoConfig(context), new BugoEventHandler() {
            @Override
            public void onEvent(int id, String data) {
                // 数据是JSON时按对象传出，否则按原字符串
                Object value = data;
                // Example: id 5 with data {"a":1} sends {"code":5,"data":{"a":1}}, while data ok
                // fails to parse and sends {"code":5,"data":"ok"}.
                try {
                    value = new JSONObject(data);
                } catch (JSONException e) { }

                JSONObject json = new JSONObject();
                try {
                    json.put("code", id);
                    json.put("data", value);
                    String msg = json.toString();
                    // Reads the receiver fields when the event arrives, so events that come before
                    // registerCallback are dropped by unitySendMessage.
                    unitySendMessage(mCallbackObj, mCallbackMethod,msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void registerCallback (String obj, String method) {
        Log.i("BugoSDK-Adapter", "Call SDK API: register callback");
        mCallbackObj = obj;
        mCallbackMethod = method;
    }

    public static void login(final String callbackObj, final String callbackMethod) {
        Log.i("BugoSDK-Adapter", "Call SDK API: login");
        BugoApi.login(new BugoCallback() {
            @Override
            public void onGetMessage(String message) {
                unitySendMessage(callbackObj, callbackMethod, message);
            }
        });
    }

    public static void auth(int channel, final String callbackObj, final String callbackMethod) {
        Log.i("BugoSDK-Adapter", "Call SDK API: auth");

        BugoApi.auth(channel, new BugoCallback() {
            @Override
            public void onGetMessage(String message) {
                unitySendMessage(callbackObj, callbackMethod, message);
            }
        });
    }

    public static void show() {
        Log.i("BugoSDK-Adapter", "Call SDK API: show");
        BugoApi.show();
    }

    public static void showMarket() {
        Log.i("BugoSDK-Adapter", "Call SDK API: show market without CallBack");
        BugoApi.showMarket();
    }

    public static void showMarket(String params, final String callbackObj, final String callbackMethod) {
        Log.i("BugoSDK-Adapter", "Call SDK API: show market with CallBack");
        BugoCallback callback = null;
        // If either name is null, a null callback is passed on, so no result for this call can
        // come back to Unity.
        if (callbackMethod != null && callbackObj != null) {
            callback = new BugoCallback() {
                @Override
                public void onGetMessage(String message) {
                    unitySendMessage(callbackObj, callbackMethod, message);
                }
            };
        }
        BugoApi.showMarketWithCallBack(params, callback);
    }

    public static void rate() {
        Log.i("BugoSDK-Adapter", "Call SDK API: rate");
        BugoApi.rate();
    }

    public static void hideSplash () {
        Log.i("BugoSDK-Adapter", "Call SDK API: hideSplash");
        // Uses UnityPlayer.currentActivity rather than the activity given to init. The lookup and
        // removal run on its UI thread, and a missing or detached splash makes this a no-op.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View splash = UnityPlayer.currentActivity.findViewById(R.id.bugo_splash);
                if (splash != null && splash.getParent() != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                }
            }
        });
    }

    public static void parentalLock(final String callbackObj, final String callbackMethod) {
        Log.i("BugoSDK-Adapter", "Call SDK API: parental lock");
        // Calls the hidden API name parent_verify with null params.
        BugoApi.call("parent_verify", null, new BugoCallback() {
            @Override
            public void onGetMessage( String message) {
                unitySendMessage(callbackObj, callbackMethod, message);
            }
        });
    }

    public static void call(String api, String param, final String callbackObj, final String callbackMethod) {
        Log.i("BugoSDK-Adapter", "Call SDK API: call " + api);
        BugoCallback callback = null;
        if (callbackObj != null && callbackMethod != null) {
            callback = new BugoCallback() {
                @Override
                public void onGetMessage(String output) {
                    Log.i("BugoSDK-Adapter", "Callback: call " + output);
                    unitySendMessage(callbackObj, callbackMethod, output);
                }
            };
        }
        BugoApi.call(api, param, callback);
    }

    private static void unitySendMessage(String callbackObj, String callbackMethod, String message) {
        // A null message is logged and dropped, while an empty string still goes through.
        if (message == null) {
            Log.e("BugoSDK-Adapter", "Callback message is empty");
            return;
        }

        // Checks the global receiver fields but sends to the target passed in, so per-call
        // callbacks also depend on registerCallback having run.
        if (!TextUtils.isEmpty(mCallbackObj) && !TextUtils.isEmpty(mCallbackMethod)) {
            try {
                Log.i("BugoSDK-Adapter", "Send Message to APP: " + message);
                // Exceptions from the Unity bridge are logged and never thrown back to the SDK
                // caller.
                UnityPlayer.UnitySendMessage(callbackObj, callbackMethod, message);
            } catch (Exception e) {
                Log.e("BugoSDK-Adapter", "Caught a exception", e);
            }
        } else {
            Log.e("BugoSDK-Adapter", "Callback object is empty!");
        }
    }

    public static void initAD(String options, final String callbackObj, final String callbackMethod) {
        Log.e("AD", "initAD:" + options);
        // With the ad module present, BugoAD answers at once through the callback with a
        // not-implemented result built by AdEvent.output.
        if(mAd != null) {
            mAd.init(UnityPlayer.currentActivity, options, new BugoCallback() {
                @Override
                public void onGetMessage(String message) {
                    unitySendMessage(callbackObj, callbackMethod, message);
                }
            });
        } else {
            // Without init, replies "{}" only when both target names are non-null.
            if(callbackObj != null && callbackMethod != null) {
                unitySendMessage(callbackObj, callbackMethod, "{}");
            }
        }
    }

    public static void showVideoAD(long rate, final String callbackObj, final String callbackMethod) {
        Log.e("AD", "showVideoAD:" + rate);
        if(mAd != null) {
            // The long rate is cast to int, which keeps only the low 32 bits: 4294967297 becomes
            // 1.
            mAd.showVideoAd(UnityPlayer.currentActivity, (int)rate, new BugoCallback() {
                @Override
                public void onGetMessage(String message) {
                    unitySendMessage(callbackObj, callbackMethod, message);
                }
            });
        } else {
            if(callbackObj != null && callbackMethod != null) {
                unitySendMessage(callbackObj, callbackMethod, "{}");
            }
        }
    }
}
