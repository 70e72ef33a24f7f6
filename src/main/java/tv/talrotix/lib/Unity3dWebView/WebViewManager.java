/*
 * Hosts one WebView over the Unity view and bridges it to Unity: init builds the view on the UI
 * thread, updateWebView loads pages, resizes and shows or hides it, and pollWebViewMessage hands
 * queued page messages back to the caller. Messages reach the queue from page JavaScript through
 * the UnityInterface object or from talrotix-scheme links, while other talrotix paths open
 * browsers, apps or store pages, or send messages to a Unity object named WebMediator. Every load
 * carries headers built by createHTTPHeader from shared preferences and device data. init must run
 * first, and updateWebView does nothing until init's UI-thread setup has finished.
 */
package tv.talrotix.lib.Unity3dWebView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewManager
{
  /**
   * Object exposed to page JavaScript; its methods are called on a WebView thread while Unity
   * polls from its own, which is why a thread-safe queue holds the messages.
   */
  private class JSInterface
  {
    JSInterface()
    {
    }

    public LinkedBlockingQueue<String> mMessageQueue =
        new LinkedBlockingQueue<String>();

    @JavascriptInterface
    public void pushMessage(String message)
    {
      Log.d("WebView", message);
      // offer on this unbounded queue always succeeds, and messages stay in arrival order until
      // polled.
      mMessageQueue.offer(message);
    }
  }

  private WebView mWebView;
  private ProgressBar mProgress;
  private JSInterface mJSInterface;

  /**
   * Display size in pixels, paired with the Unity size passed to init; the two ratios scale
   * margins in updateWebView.
   */
  private int mNativeWidth;
  private int mNativeHeight;
  private int mUnityWidth;
  private int mUnityHeight;

  private int mLeftMargin;
  private int mTopMargin;
  private int mRightMargin;
  private int mBottomMargin;

  /**
   * Set once the first URL is loaded, so later updates with refresh false skip reloading.
   */
  private boolean mInitialLoad;
  /**
   * Set as the last step of init's UI-thread work; until then updateWebView returns at once.
   */
  private boolean mInitialized;

  /** Starts the activity; a link that no app on the device opens is dropped. */
  private static void startActivityIfAny(Intent intent)
  {
    try
    {
      UnityPlayer.currentActivity.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      Log.d("WebView", "No activity for " + intent);
    }
  }

  /*
   * for Android
   */
  @SuppressLint("NewApi")
  public void init(final int unityWidth, final int unityHeight)
  {
    // Older releases take the display size from the getWidth and getHeight calls instead of
    // getSize.
    if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT)
    {
      Point size = new Point();
      UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay()
          .getSize(size);
      mNativeWidth = size.x;
      mNativeHeight = size.y;
    }
    else
    {
      mNativeWidth =
          UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay()
              .getWidth();
      mNativeHeight =
          UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay()
              .getHeight();
    }

    // Save Unity actual size
    mUnityWidth = unityWidth;
    mUnityHeight = unityHeight;

    // Views must be created on the UI thread, so this work is posted and init returns before it
    // runs.
    UnityPlayer.currentActivity.runOnUiThread(new Runnable()
    {
      @SuppressLint("SetJavaScriptEnabled")
      public void run()
      {
        // WebView
        mWebView = new WebView(UnityPlayer.currentActivity);

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setBuiltInZoomControls(true);
        // WebView setting for Android
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setInitialScale(1);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        FrameLayout layout =
            new FrameLayout(UnityPlayer.currentActivity);
        // A full-screen FrameLayout is added on top of the activity's content, so the WebView and
        // progress bar overlay the Unity view.
        UnityPlayer.currentActivity.addContentView(layout,
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(mWebView,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient()
        {

          // talrotix links are always consumed here and never navigate the WebView; path matching
          // is a case-insensitive prefix test, so /Browser and /browserx both take the first
          // branch. mailto links open a mail app, and any other scheme gets the default behaviour.
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url)
          {
            Uri parsed = Uri.parse(url);
            if ("talrotix".equalsIgnoreCase(parsed.getScheme()))
            {
              String path = parsed.getPath();
              if (null != path
                  && path.toLowerCase().startsWith("/browser"))
              {
                // Without a url query parameter the link is consumed and nothing happens.
                if (null != parsed.getQueryParameter("url"))
                {
                  Uri uri_browser =
                      Uri.parse(parsed.getQueryParameter("url"));
                  Intent intent_browser =
                      new Intent(Intent.ACTION_VIEW, uri_browser);
                  startActivityIfAny(intent_browser);
                }
              }
              else if (null != path
                  && path.toLowerCase().startsWith("/app"))
              {
                if (null != parsed.getQueryParameter("url"))
                {
                  boolean isLaunched = false;

                  Uri uri_app =
                      Uri.parse(parsed.getQueryParameter("url"));
                  Intent intent_app =
                      new Intent(Intent.ACTION_VIEW, uri_app);
                  // Looking for a handling activity first means startActivity is only called when
                  // one exists; otherwise, if ps_package_name is given, the store page for that
                  // package is opened through the market scheme.
                  List<ResolveInfo> list =
                      UnityPlayer.currentActivity.getPackageManager()
                          .queryIntentActivities(
                              intent_app,
                              PackageManager.MATCH_DEFAULT_ONLY);
                  if (null != list && 0 < list.size())
                  {
                    UnityPlayer.currentActivity.startActivity(intent_app);
                    isLaunched = true;
                  }
                  if (!isLaunched)
                  {
                    if (null != parsed.getQueryParameter("ps_package_name"))
                    {
                      startActivityIfAny(new Intent(
                          Intent.ACTION_VIEW,
                          Uri.parse("market://details?id="
                              + parsed.getQueryParameter("ps_package_name"))));
                    }
                  }
                }
              }
              else if (null != path
                  && path.toLowerCase().startsWith("/webview"))
              {
                // action is null when the parameter is absent and is passed on as it is.
                String keyVal = parsed.getQueryParameter("action");
                UnityPlayer.UnitySendMessage("WebMediator",
                    "CatchWebMediatorScheme", keyVal);
              }
              else
              {
                // Any other talrotix path puts the link, minus its first 11 characters, into the
                // same queue that JavaScript messages use.
                mJSInterface.mMessageQueue.offer(pollWebViewMessage(url));
              }
              return true;
            }
            else if ("mailto".equalsIgnoreCase(parsed.getScheme()))
            {
              Intent mailTo = new Intent(Intent.ACTION_SENDTO, parsed);
              startActivityIfAny(mailTo);
              return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
          }

          @Override
          public void onPageFinished(WebView view, String url)
          {
            super.onPageFinished(view, url);
            // Sent for every page that finishes, not only the first load.
            UnityPlayer
                .UnitySendMessage("WebMediator", "LoadCompleteWebView",
                    "");
          }
        });
        mProgress = new ProgressBar(UnityPlayer.currentActivity, null,
            android.R.attr.progressBarStyleHorizontal);
        // A 5-pixel-high bar across the top of the layout, added after the WebView so it draws
        // over it.
        layout.addView(mProgress,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 5));
        mProgress.setMax(100);
        mProgress.setVisibility(View.GONE);
        mWebView.setWebChromeClient(new WebChromeClient()
        {
          public void onProgressChanged(WebView view, int progress)
          {
            // The bar shows only while loading is below 100 and hides when it reaches 100.
            if (progress < 100)
            {
              mProgress.setVisibility(View.VISIBLE);
              mProgress.setProgress(progress);
            }
            else
            {
              mProgress.setVisibility(View.GONE);
            }
          }
        });

        mJSInterface = new JSInterface();
        // Pages reach pushMessage by calling UnityInterface.pushMessage from JavaScript.
        mWebView.addJavascriptInterface(mJSInterface, "UnityInterface");
        // The view starts hidden until updateWebView asks for it to be shown.
        mWebView.setVisibility(View.GONE);
        mInitialized = true;
      }
    });
  }

  /**
   * left, top, right and bottom are margins in Unity's coordinates; each part posts UI work only
   * when it has something to change.
   */
  public void updateWebView(final String url,
      final boolean refresh,
      final boolean visibility,
      final int left,
      final int top,
      final int right,
      final int bottom)
  {

    if (!mInitialized)
    {
      return;
    }

    // A null url skips loading but still applies margins and visibility; mInitialLoad is set on
    // the calling thread before the posted load runs.
    if (null != url && (refresh || !mInitialLoad))
    {
      UnityPlayer.currentActivity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
          mWebView.setBackgroundColor(Color.TRANSPARENT);
          // The headers from createHTTPHeader go with this request.
          mWebView.loadUrl(url, createHTTPHeader(UnityPlayer.currentActivity));
          mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
      });
      mInitialLoad = true;
    }

    // Convert the margin size from Unity to native.
    final int leftMargin = (int)((float)left / mUnityWidth * mNativeWidth);
    final int rightMargin = (int)((float)right / mUnityWidth * mNativeWidth);
    final int topMargin = (int)((float)top / mUnityHeight * mNativeHeight);
    final int bottomMargin =
        (int)((float)bottom / mUnityHeight * mNativeHeight);

    // The first call with all-zero margins matches the fields' initial zeros, so no layout is
    // posted.
    if (leftMargin != mLeftMargin
        || topMargin != mTopMargin
        || rightMargin != mRightMargin
        || bottomMargin != mBottomMargin)
    {
      mLeftMargin = leftMargin;
      mTopMargin = topMargin;
      mRightMargin = rightMargin;
      mBottomMargin = bottomMargin;
      UnityPlayer.currentActivity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          FrameLayout.LayoutParams params =
              new FrameLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  Gravity.NO_GRAVITY);
          params.setMargins(mLeftMargin, mTopMargin, mRightMargin,
              mBottomMargin);
          mWebView.setLayoutParams(params);
        }
      });
    }

    // Show/hide WebView
    if (visibility != (mWebView.getVisibility() == View.VISIBLE))
    {
      UnityPlayer.currentActivity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          if (visibility)
          {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.requestFocus();
          }
          else
          {
            mWebView.setVisibility(View.GONE);
          }
        }
      });
    }
    
  }

  /**
   * Returns null at once when the queue is empty and never blocks.
   */
  public String pollWebViewMessage()
  {
    return mJSInterface.mMessageQueue.poll();
  }
  
  public String pollWebViewMessage(String url)
  {
    // Drops the first 11 characters of the URL
    return url.substring(11);
  }

  public void makeTransparentWebViewBackground()
  {
    mWebView.setBackgroundColor(Color.TRANSPARENT);
  }
  
  /**
   * Values saved under these keys in the shared preferences file named after the package are read
   * here; missing ids default to -1 and missing hashes to "".
   */
  public static final Map<String, String>
      createHTTPHeader(Activity activity)
  {
    int applicationId = -1;
    String applicationHash = "";
    int userId = -1;
    String userHash = "";
    int userDeviceId = -1;
    String userDeviceHash = "";
    // shared preference
    SharedPreferences shared =
        activity.getApplicationContext().getSharedPreferences(
            activity.getPackageName(), Context.MODE_PRIVATE);
    applicationId = shared.getInt("applicationId", -1);
    applicationHash = shared.getString("applicationHash", "");
    userId = shared.getInt("userId", -1);
    userHash = shared.getString("userHash", "");
    userDeviceId = shared.getInt("userDeviceId", -1);
    userDeviceHash = shared.getString("userDeviceHash", "");

    Map<String, String> mapAddHeaders = new HashMap<String, String>();
    mapAddHeaders.put("X-APPLICATION-ID", String.valueOf(applicationId));
    mapAddHeaders.put("X-APPLICATION-HASH", applicationHash);
    try
    {
      mapAddHeaders.put(
          "X-APP-BUILD-REVISION",
          activity.getPackageManager().getPackageInfo(activity.getPackageName(),
              PackageManager.GET_ACTIVITIES).versionName);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // "-1" is sent when the package lookup fails.
      mapAddHeaders.put("X-APP-BUILD-REVISION", "-1");
    }
    mapAddHeaders.put("X-DEVICE-NAME", Build.DEVICE);
    mapAddHeaders.put("X-DEVICE-TYPE", "1");
    int w = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    int h = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    // Width is always the larger side and height the smaller, so the values match in portrait and
    // landscape: a 1080 by 1920 display reports width 1920 and height 1080.
    mapAddHeaders.put("X-DEVICE-WIDTH", String.valueOf(w > h ? w : h));
    mapAddHeaders.put("X-DEVICE-HEIGHT", String.valueOf(w >= h ? h : w));
    mapAddHeaders.put("X-DEVICE-DENSITY", String.valueOf(activity.getResources().getDisplayMetrics().density));
    mapAddHeaders.put("X-OS-TYPE", "1");
    mapAddHeaders.put("X-OS-VERSION", Build.VERSION.RELEASE);
    mapAddHeaders.put("X-PLATFORM-TYPE", "1");
    mapAddHeaders.put("X-MARKET-TYPE", "1");
    mapAddHeaders.put("X-TIMEZONE", TimeZone.getDefault().getID());
       Calendar intlDate = Calendar.getInstance(TimeZone.getDefault());    
    // ZONE_OFFSET is the raw zone offset without daylight saving, in milliseconds, so dividing by
    // 1000 gives seconds: UTC+9 sends 32400.
    mapAddHeaders.put("X-TIME-DIFFERENCE", String.valueOf(intlDate.get(Calendar.ZONE_OFFSET) / 1000));
    mapAddHeaders.put("X-USER-ID", String.valueOf(userId));
    mapAddHeaders.put("X-USER-HASH", userHash);
    mapAddHeaders.put("X-USER-DEVICE-ID", String.valueOf(userDeviceId));
    mapAddHeaders.put("X-USER-DEVICE-HASH", userDeviceHash);
    mapAddHeaders.put("X-IS-UNITY", "1");
    return mapAddHeaders;
  }
}
