/*
 * Holds one eagerly created instance with a Tencent API object that init builds from the
 * configured QQ app id. isAvailable requires both that init has run and that one of three QQ
 * package names is installed.
 */
package com.netease.bugo.sdk.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.tencent.tauth.Tencent;

import java.util.List;

public class QqShare {
    /**
     * Created at class load, so getInstance never returns null even before init.
     */
    private static volatile QqShare instance = new QqShare();
    private Tencent tencent;
    private String appId;

    private QqShare() {

    }

    public static QqShare getInstance() {
        return instance;
    }

    public void init(BugoConfig config) {
        appId = config.getQQAppId();
        this.tencent = Tencent.createInstance(appId, BugoSDK.getInstance().getContext());
    }

    private boolean isQqInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed package, logging each, and stops at the first name matching a QQ
        // package case-insensitively.
        List<PackageInfo> info = pm.getInstalledPackages(0);
        if (null != info) {
            for (int i = 0; i < info.size(); i++) {
                String pn = info.get(i).packageName;
                Log.v("share", "share:" + pn + "=>" + info.get(i).applicationInfo.name);
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq") || pn.equalsIgnoreCase("com.tencent.minihd.qq") ) {

                    return true;
                }
            }
        }

        return false;
    }

    public Tencent getTencent() {
        return tencent;
    }

    /**
     * False before init, because tencent is still null.
     */
    public boolean isAvailable(Context context) {

        return tencent != null && isQqInstalled(context);
    }
}
