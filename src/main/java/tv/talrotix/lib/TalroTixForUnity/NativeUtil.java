/*
 * Static helpers that report device and app identity strings: an installation identifier, the
 * device model, the package name, and the version name and code read from the package manager.
 */
package tv.talrotix.lib.TalroTixForUnity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class NativeUtil {
	public static String getUniqueInstallationIdentifier() {
  		// From Android 8 the serial reads "unknown" on every device, so the device's Android ID,
  		// kept per app signing key, names it there.
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
  			return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),
  					Settings.Secure.ANDROID_ID);
  		}
  		return Build.SERIAL;
	}
	
	public static String getDeviceName() {
  		return Build.MODEL;
	}
	
	public static String getApplicationIdentifier(Context context) {
  		return context.getPackageName();
	}

	public static String getApplicationVersionLogical(Context context) {
  		// The empty string is what callers get when the package lookup fails.
  		String version = "";
 
 		try {
  			// String.valueOf turns a null versionName into the text "null", so this never returns
  			// null.
  			version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
 		} catch (PackageManager.NameNotFoundException e) {
 		}

  		return version;
	}

	public static String getApplicationVersionPhysical(Context context) {
  		String version = "";

  		try {
   			// versionCode is an int, so a code of 42 comes back as "42".
   			version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
  		} catch (PackageManager.NameNotFoundException e) {
  		}
		
  		return version;
	}

}
