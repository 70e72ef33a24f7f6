/*
 * Stores the GCM registration ID and the app version code it was saved under in the GCMToken
 * preferences file. Missing entries read back as an empty string and Integer.MIN_VALUE, and each
 * put writes through its own apply call.
 */
package tv.talrotix.lib.unitygcmplugin.dao.pref;

import android.content.Context;

public class GCMToken extends Base {
	
    private final static String KEY_APP_VERSION_CODE = "app_version_code";
    private final static String KEY_REGISTRATION_ID = "registration_id";
    
    @Override
	protected String getSharedPreferenceName() {
		return "GCMToken";
	}

	public GCMToken(Context context) {
		super(context);
	}

	public int getAppVersionCode() {
		return sp.getInt(KEY_APP_VERSION_CODE, Integer.MIN_VALUE);
	}

	public void putAppVersionCode(int versionCode) {
		sp.edit().putInt(KEY_APP_VERSION_CODE, versionCode).apply();
	}

	public String getRegistrationId() {
		return sp.getString(KEY_REGISTRATION_ID, "");
	}

	public void putRegistrationId(String registrationId) {
		sp.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
	}
	
}
