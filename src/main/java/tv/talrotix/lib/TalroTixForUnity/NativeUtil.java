package tv.talrotix.lib.TalroTixForUnity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class NativeUtil {
	public static String getUniqueInstallationIdentifier() {
  		return Build.SERIAL;
	}
	
	public static String getDeviceName() {
  		return Build.MODEL;
	}
	
	public static String getApplicationIdentifier(Context context) {
  		return context.getPackageName();
	}

	public static String getApplicationVersionLogical(Context context) {
  		String version = "";
 
 		try {
  			version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
 		} catch (PackageManager.NameNotFoundException e) {
 		}

  		return version;
	}

	public static String getApplicationVersionPhysical(Context context) {
  		String version = "";

  		try {
   			version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
  		} catch (PackageManager.NameNotFoundException e) {
  		}
		
  		return version;
	}

}
