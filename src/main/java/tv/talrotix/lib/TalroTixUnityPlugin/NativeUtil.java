package tv.talrotix.lib.TalroTixUnityPlugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class NativeUtil {
  public static final String getUniqueInstallationIdentifier() {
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
      version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(),
          PackageManager.GET_ACTIVITIES).versionName);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return version;
  }

  public static final String getApplicationVersionPhysical(Context context) {
    String version = "";

    try {
      version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(),
          PackageManager.GET_ACTIVITIES).versionCode);
    } catch (PackageManager.NameNotFoundException e) {
    }

    return version;
  }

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
