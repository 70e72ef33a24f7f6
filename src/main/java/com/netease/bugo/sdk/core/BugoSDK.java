/*
 * Singleton holding the SDK's process-wide state: the application context, channel strings, screen
 * direction, bundle version lookups and a most-recent-first list of started activities. init runs
 * at most once to success. It sets up the cache, bundle, asset and Cocos managers, reads channel
 * values and manifest meta-data, configures the crash handler, and registers activity lifecycle
 * callbacks. Those callbacks and setActivityStatus feed refreshBackgroundStatus, which reports one
 * of three background states to the game module. updateAdState reapplies the mask helper's overlay
 * to every started activity that is not finishing.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.WindowManager;

import com.meituan.android.walle.WalleChannelReader;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.bundle.CocosManager;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.ui.activity.ImmersiveBaseActivity;
import com.netease.bugo.sdk.ui.toast.ImageToast;
import com.netease.bugo.sdk.web.CacheManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 游戏SDK基础类，SDK的基础工具类、上下文环境和窗口顶层的集中管理
 */
public class BugoSDK {

  /**
   * False when the native library failed to load. The native methods below are written in Java,
   * so they work either way.
   */
  public static final boolean nativeLoaded;
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static volatile BugoSDK instance = new BugoSDK();
  private boolean initialized = false;

  //application context
  private Context context;


  /**
   * Set on resume and cleared on pause only when it matches, so it is null while no activity is in
   * the foreground.
   */
  private Activity currentActivity;

  private int screenDirection;

  private static final Object lock = new Object();


  // started activities, most recent first
  private ArrayList<Activity> activities = new ArrayList<>();
  private String channel;
  private static String channelKeyName = "ddl";
  private String extraChannel;
  private static String extraKeyName = "scei";
  /**
   * Starts at 1; only the value 0, together with an empty activity list, makes
   * refreshBackgroundStatus report 2.
   */
  private int activityStatus = 1;

  static {
    // The final field is assigned once on both paths; a failed load is printed and init continues
    // without throwing.
    boolean loaded = false;
    try {
      System.loadLibrary("bugosdk");
      loaded = true;
      Log.d("bugo", "static initializer: load bugosdk success");
    } catch (UnsatisfiedLinkError error) {
      error.printStackTrace();
    }
    nativeLoaded = loaded;
  }

  private BugoSDK() {
    Log.e("magic", "android magic 20200330");
  }

  /**
   * 获取SDK静态实例
   */
  public static BugoSDK getInstance() {
    return instance;
  }

  public String sdkVersion = "0.0.0";

  private boolean adEnabled = false;

  public boolean isAdEnabled() {
    return adEnabled;
  }

  /**
   * 结束所有activities
   */
  public void finishActivities() {

    // Entries are not removed here; an activity leaves the list only when its onActivityStopped
    // callback fires.
    if (activities.size() > 0) {
      for (Activity activity : activities) {
        activity.finish();
      }
    }
  }

  /**
   * 初始化SDK
   *
   * @param config 初始化参数
   */
  @MainThread
  public void init(final BugoConfig config) {
    // A null app context returns without setting initialized, so a later call can still succeed;
    // any call after a successful one is ignored.
    if (config.getAppContext() == null) {
      return;
    }
    if (initialized) {
      return; // already init
    }

    screenDirection = config.getScreenDirection();
    // The stored context comes from getContext, not from the app context checked above;
    // nativeSetContext stores it again along with the app id and key.
    context = config.getContext();
    this.nativeSetContext(context, context.getAssets(), config.getAppId(), config.getAppKey());

    CacheManager.getInstance().init();
    BundleManager.getInstance().checkInstall();
    AssetsManager.getInstance().init();
    CocosManager.getInstance().init();

    // Runs after AssetsManager.init because the font path is built from the asset root.
    ThemeManager.getInstance().loadFont(AssetsManager.getInstance().getRootPath() + "/fnt/fzltyjt_zc.ttf");

    //parse channel info
    channel = WalleChannelReader.getChannel(context, channelKeyName);
    extraChannel = WalleChannelReader.get(context, extraKeyName);
    // Pushes the channel read from the package back into the caller's config.
    config.updateChannel(channel);
    Log.v("channel", "channel:" + channel + "  extra:" + extraChannel);


    try {

      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (appInfo.metaData != null) {
        // Without meta-data the defaults "0.0.0" and false stay. Bundle.getString returns null for
        // a missing key, so meta-data without BUGO_SDK leaves sdkVersion null.
        sdkVersion = appInfo.metaData.getString("BUGO_SDK");
        adEnabled = appInfo.metaData.getBoolean("BUGO_AD");
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    Log.v("ad", "AdVersion=" + adEnabled);


    AndroidCrashHandler crashHandler = AndroidCrashHandler.getInstance();
    MyPostEntity defaultPostEntity = crashHandler.getNetworkUtils().getDefaultPostEntity();
    crashHandler.setCallBack(new MyCrashCallBack() {
      @Override
      public void crashCallBack() {
        Log.e("appdump", "\u6355\u6349\u5230\u9519\u8bef\u5566");

        Map<String, String> infos = crashHandler.getExceptionInfo(new Exception());
        for (Map.Entry<String, String> entry : infos.entrySet()) {
          System.out.println("[TRACE]" + "\u9519\u8bef\u5f02\u5e38 Key = " + entry.getKey() + ", Value = " + entry.getValue());
        }
      }
    });
    defaultPostEntity.setParam("project","a22");
    defaultPostEntity.setParam("appkey","YOUR_CRASH_APP_KEY");
    // Combines the manifest version with the installed bundle's version, e.g. "1.2.0(35)".
    defaultPostEntity.setParam("client_v",sdkVersion+"("+BugoSDK.getInstance().nativeGetVersion()+")");
    crashHandler.startCrashHandle(context);

    // Callbacks are registered only for an Application context; otherwise the activity list stays
    // empty and currentActivity stays null.
    if (config.getAppContext()instanceof Application) {
      ((Application) config.getAppContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
          Log.v("ui_nav", "onActivityCreated:" + activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
          Log.v("ui_nav", "onActivityStarted:" + activity.getClass().getCanonicalName());
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          // Inserting at index 0 keeps the newest started activity first; each newly started
          // activity also gets the current mask.
          activities.add(0, activity);
          maskHelper.applyMask(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
          currentActivity = activity;
          refreshBackgroundStatus();
          Log.v("ui_nav", "onActivityResumed:" + activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
          Log.v("ui_nav", "onActivityPaused:" + activity.getClass().getCanonicalName());
          // Another activity may already have resumed and replaced currentActivity; the check
          // keeps this pause from clearing it.
          if (currentActivity == activity) {
            currentActivity = null;
          }
        }

        @Override
        public void onActivityStopped(Activity activity) {
          Log.v("ui_nav", "onActivityStopped:" + activity.getClass().getCanonicalName());
          // Removing on stop keeps the list limited to started activities, which
          // refreshBackgroundStatus inspects right after.
          activities.remove(activity);
          refreshBackgroundStatus();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
          Log.v("ui_nav", "onActivitySaveInstanceState:" + activity.getClass().getCanonicalName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          refreshBackgroundStatus();
          Log.v("ui_nav", "onActivityDestroyed:" + activity.getClass().getCanonicalName());

          ImageToast.dismissIfAttached(activity);
        }
      });
    }

    initialized = true;
  }

  MaskHelper maskHelper = new MaskHelper();

  /**
   * 获取当前运行环境的ApplicationContext
   */
  public Context getContext() {
    return context;
  }

  /**
   * 获取顶层Activity
   */
  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public String getChannel() {
    return channel;
  }

  public String getExtraChannel() {
    return extraChannel;
  }

  /**
   * 获取屏幕方向
   */
  public int getScreenDirection() {
    return screenDirection;
  }


  public void setActivityStatus(int status) {
    // An unchanged status returns early, so repeated calls do not re-report the background state.
    if (this.activityStatus == status) {
      return;
    }
    this.activityStatus = status;
    refreshBackgroundStatus();
  }


  public void updateAdState(boolean visible, int bg) {
    // Masks are reapplied only when updateMask returns true; finishing activities are skipped.
    if (maskHelper.updateMask(visible, bg)) {
      for (int i = 0; i < activities.size(); i++) {
        Activity activity = activities.get(i);
        if (activity.isFinishing()) {
          continue;
        }
        maskHelper.applyMask(activity);
      }
    }
  }

  public void refreshBackgroundStatus() {
    // Reports 2 when no activity is started and the activity status is 0. It reports 1 when no
    // non-finishing ImmersiveBaseActivity exists and the UI has no view, and 0 otherwise. An empty
    // list with status 1 and a registered UI view therefore gives 0.
    if (activities.isEmpty() && activityStatus == 0) {
      BugoManager.getInstance().getGame().updateBackgroundStatus(2);
      return;
    }
    boolean immersive = false;
    for (int i = 0; i < activities.size(); i++) {
      Activity activity = activities.get(i);
      if (!(activity instanceof ImmersiveBaseActivity)) {
        continue;
      }
      if (activity.isFinishing()) {
        continue;
      }
      // The loop does not stop at the first match; the flag ends the same either way.
      immersive = true;
    }
    if (!immersive && !BugoManager.getInstance().getUI().hasView()) {
      BugoManager.getInstance().getGame().updateBackgroundStatus(1);
      return;
    }
    BugoManager.getInstance().getGame().updateBackgroundStatus(0);
  }

  private String appId;
  private String appKey;

  /** Keeps what the bundle layer works with; the asset manager is the context's own. */
  private void nativeSetContext(Object context, Object assetManager, String appId, String appKey) {
    this.context = (Context) context;
    this.appId = appId;
    this.appKey = appKey;
  }

  /** The installed bundle's baseline, 0 when none is installed. */
  public int nativeGetBaselineCode() {
    return BundleManager.getBundleInfo().optInt("baseline");
  }

  /** The installed bundle's resource version. */
  public String nativeGetResourceVersion() {
    // Falls back to "0" when the bundle info has no resource field.
    return BundleManager.getBundleInfo().optString("resource", "0");
  }

  /** The installed bundle's version. */
  public String nativeGetVersion() {
    return BundleManager.getBundleInfo().optString("version", "0");
  }
}
