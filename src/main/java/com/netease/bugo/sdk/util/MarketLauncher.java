package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;

import java.util.ArrayList;
import java.util.List;

public class MarketLauncher {

    /**
     * 应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // A missing package throws NameNotFoundException, which becomes false.
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static ArrayList<String> getNonSystemPackageNames(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ArrayList<String> res = new ArrayList<>();
        {
            try {
                List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
                if (packageInfos != null) {
                    for (PackageInfo packageInfo : packageInfos) {
                        int flags = packageInfo.applicationInfo.flags;
                        // Filter out system apps
                        if ((flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                            res.add(packageInfo.packageName);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
        return res;
    }

    /**
     * 打开应用市场
     */
    public static boolean openMarket(Context context, String gameId, String pkgName, boolean validateCaller) {
        Log.v("update", "gotoMarket");
        String marketData = "market://details?id=" + pkgName;
        if (validateCaller) {
            marketData += "&caller=" + context.getPackageName();
        }
        Uri uri = Uri.parse(marketData);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        boolean willLaunch = false;
        // The first matching channel check wins. With no match, the method returns false without
        // trying any other store. One branch prefers a newer store package when it is installed
        // and falls back to an older one.
        if (ChannelUtils.isXiaomi()) {
            intent.setPackage("com.xiaomi.market");
            willLaunch = true;
        } else if (ChannelUtils.isVivo()) {
            intent.setPackage("com.bbk.appstore");
            willLaunch = true;
        } else if (ChannelUtils.isHuawei()) {
            intent.setPackage("com.huawei.appmarket");
            willLaunch = true;
        } else if (ChannelUtils.isEebbk()) {
            intent.setPackage("com.eebbk.bbkmiddlemarket");
            willLaunch = true;
        } else if (ChannelUtils.isOppo()) {
            if (isPackageInstalled(context,"com.heytap.market")) {
                intent.setPackage("com.heytap.market");
            } else {
                intent.setPackage("com.oppo.market");
            }
            willLaunch = true;
        }

        if (!willLaunch) {
            return false;
        }

        // setPackage narrows resolution to the chosen store, so a missing or disabled store
        // returns false here instead of failing in startActivity.
        ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(),
                PackageManager.MATCH_DEFAULT_ONLY);
        if (activityInfo == null) {
            return false;
        }

        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            // Dispatched only after startActivity returns without throwing.
            BugoManager.getInstance().dispatch("market_log", new Object[]{gameId});
            return true;
        } catch (Exception e) {
            Log.e("openGame", e.getMessage());
            return false;
        }
    }

    /**
     * 打开ReadBoy应用市场
     */
    public static boolean openDreamAppStore(Context context, String gameId, String pkgName) {
        Log.v("update", "gotoReadBoyMarket");
        Intent detailsIntent = new Intent();
        // An explicit component is started with no resolve check; if it is absent, the start
        // throws and false is returned. NEW_TASK with CLEAR_TASK replaces any existing task of
        // that store.
        detailsIntent.setComponent(new ComponentName("cn.dream.android.appstore", "cn.dream.android.appstore.ui.activity.AppDetailActivity_"));
        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        detailsIntent.putExtra("pkg", pkgName);
        detailsIntent.setAction(Intent.ACTION_VIEW);
        try {
            context.startActivity(detailsIntent);
            BugoManager.getInstance().dispatch("market_log", new Object[]{gameId});
            return true;
        } catch (Exception e) {
            Log.e("openGame", e.getMessage());
            return false;
        }
    }

    /**
     * 打开YXP应用市场
     */
    public static boolean openYXPMarket(Context context, String gameId, String pkgName) {
        Log.v("update", "gotoYXPMarket");
        Intent detailIntent = new Intent();
        // A custom implicit action carries the package name and a true flag as extras. If no
        // handler exists, the start throws and false is returned.
        detailIntent.setAction("com.noahedu.appdetail.curtainapp");
        detailIntent.putExtra("packagename", pkgName);
        detailIntent.putExtra("curtainapp", true);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(detailIntent);
            BugoManager.getInstance().dispatch("market_log", new Object[]{gameId});
            return true;
        } catch (Exception e) {
            Log.e("openGame", e.getMessage());
            return false;
        }
    }

}
