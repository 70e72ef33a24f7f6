// Stand-in for Google Play services' availability check: answers the status set here (available
// unless a caller sets another).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int status = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        // Context is ignored; the library inspects the device.
        return status;
    }
}
