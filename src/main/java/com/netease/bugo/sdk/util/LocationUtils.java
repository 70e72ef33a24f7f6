/*
 * Returns the last location the platform has cached, preferring the network provider over GPS. No
 * new fix is requested, so the result can be old or null.
 */
package com.netease.bugo.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

public class LocationUtils {
    /**
     * 获取最后一次获取的坐标
     */
    @SuppressLint("MissingPermission")
    public static Location getBestLocation(Context context) {
        //1.获取位置管理器
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        //2.获取位置提供器，GPS或是NetWork
        String locationProvider;
        // Only enabled providers are listed; if neither network nor GPS is enabled, the method
        // gives up.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是网络定位
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS定位
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            return null;
        }

        // Either fine or coarse permission is enough; with neither, null is returned before the
        // location manager is queried.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        //3.获取上次的位置
        Location location = locationManager
                .getLastKnownLocation(locationProvider);
        // Also null when the chosen provider has no cached fix, even if the other provider has
        // one.
        if (location != null) {
            Log.d("LocationUtils",
                    "纬度：" + location.getLatitude() + "经度：" + location.getLongitude());
            return location;
        }

        return null;

    }
}
