/*
 * Reports the best known device location to Lua as {status, null, latitude, longitude}. Status is
 * 0 with coordinates, or 0 with null coordinates when LocationUtils finds none, and -101 when
 * BugoSDK returns no Context.
 */
package com.netease.bugo.sdk.lua.location;

import android.content.Context;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.ILocation;
import com.netease.bugo.sdk.util.LocationUtils;

public class Location implements ILocation {
    /**
     * 获取近期位置信息
     */
    @Override
    public Object[] getRecentlyLocation() {
        Context context = BugoSDK.getInstance().getContext();
        if (context != null) {
            android.location.Location location = LocationUtils.getBestLocation(context);
            if (location != null) {
                return new Object[]{0, null, location.getLatitude(), location.getLongitude()};
            }
            return new Object[]{0, null, null, null};
        }
        return new Object[]{-101, null, null, null};
    }
}
