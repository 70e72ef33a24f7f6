/*
 * Base for preference-backed stores: each instance opens the private SharedPreferences file named
 * by the subclass, and clear empties that whole file.
 */
package tv.talrotix.lib.unitygcmplugin.dao.pref;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class  Base {
	
	protected SharedPreferences sp;
	protected abstract String getSharedPreferenceName();

    public Base(Context context) {
    	// getSharedPreferenceName is called here, before subclass fields are set, so
    	// implementations must not rely on instance state.
    	sp = context.getApplicationContext().getSharedPreferences(getSharedPreferenceName(), Context.MODE_PRIVATE);
	}
    
    public void clear() {
		sp.edit().clear().apply();
	}
}
