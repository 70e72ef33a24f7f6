/*
 * Static helpers that report device and app identity strings from the platform and package
 * manager, and open a link by trying an app scheme first with an HTTPS page as fallback. Version
 * lookups return an empty string when the package cannot be found.
 */
package tv.talrotix.lib.TalroTixUnityPlugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class NativeUtil {
  public static final String getUniqueInstallationIdentifier() {
    // From Android 8 the serial reads "unknown" on every device, so the device's Android ID,
    // kept per app signing key, names it there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
          Settings.Secure.ANDROID_ID);
    }
    return Build.SERIAL;
  }

  public static final String getDeviceName() {
    return Build.MODEL;
  }

  public static final String getApplicationIdentifier(Context context) {
    return context.getPackageName();
  }

  public static final String getApplicationVersionLogical(Context context) {
    String version = "";

    try {
      // String.valueOf turns a null versionName into the text "null", so this never returns null.
      version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(),
          PackageManager.GET_ACTIVITIES).versionName);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return version;
  }

  public static final String getApplicationVersionPhysical(Context context) {
    String version = "";

    try {
      // versionCode is an int, so a code of 42 comes back as "42".
      version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(),
          PackageManager.GET_ACTIVITIES).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return version;
  }

  /**
   * Returns true when either intent found an activity and false only when neither did; the HTTPS
   * link is tried only after the scheme link throws ActivityNotFoundException, and any other
   * exception from parsing or starting propagates to the caller.
   */
  public static final boolean openURL(Context context, String talrotixSchemeURL, String httpsURL) {
    try {
      // KidsStarアプリ起動を試みる。
      Uri talrotixSchemeUri = Uri.parse(talrotixSchemeURL);
      context.startActivity(new Intent(Intent.ACTION_VIEW, talrotixSchemeUri));
      return true;
    } catch (ActivityNotFoundException e) {
      try {
        // KidsStarアプリが起動できなければ、 HTTPSによるサービス紹介ページへのアクセスを行う。
        Uri httpsUri = Uri.parse(httpsURL);
        context.startActivity(new Intent(Intent.ACTION_VIEW, httpsUri));
        return true;
      } catch (ActivityNotFoundException e2) {
        return false;
      }
    }
  }
}
