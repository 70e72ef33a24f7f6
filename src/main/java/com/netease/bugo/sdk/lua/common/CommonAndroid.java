/*
 * Implements the Android-only Lua calls that check which apps and stores are present and then send
 * the user to a game. Depending on the case, it launches the game, opens a store page or deep
 * link, or starts an APK download. Each method returns an Object array with a status code first (0
 * on success, negative with a message otherwise), followed by any result. openApp and
 * isChannelLink parse the same developer JSON (deep_link, wap_link and channel_status keys) and
 * walk similar ordered checks on the SDK channel and ChannelUtils. Downloads go through
 * DownloadTracker, which lets a repeated URL reuse its active task, and store and download actions
 * are logged with BugoManager.dispatch.
 */
package com.netease.bugo.sdk.lua.common;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.download.DownloadTracker;
import com.netease.bugo.sdk.lua.interfaces.ICommonAndroid;
import com.netease.bugo.sdk.util.ChannelUtils;
import com.netease.bugo.sdk.util.LuaUtils;
import com.netease.bugo.sdk.util.MarketLauncher;
import com.netease.bugo.sdk.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public class CommonAndroid implements ICommonAndroid {
    private static final String ROOT_FILE_PATH = "bugoData";
    private static final String GAME_CONTAINER = "gameContainer";
    private static final String DEVICE_CONTAINER = "deviceContainer";
    private static final int SIZE = 4096;

    @Override
    public Object[] isPackageInstalled(String packageName) {
        // Null and empty names are rejected with -1 before MarketLauncher is asked. The boolean
        // answer sits in the third slot.
        if (TextUtils.isEmpty(packageName)) {
            return new Object[]{-1, "empty package name"};
        }

        Context ctx = BugoSDK.getInstance().getContext();
        return new Object[]{0, null, MarketLauncher.isPackageInstalled(ctx, packageName)};
    }

    @Override
    public Object[] isChannelLink(String developerInfo) {
        String deeplink, wapLink;
        int channel_status;
        // Any parse failure, including null or malformed developerInfo, resets all three values to
        // their defaults. The call then takes the branch for channel_status 0.
        try {
            deeplink = "";
            wapLink = "";
            channel_status = 0;

            JSONObject dobj = new JSONObject(developerInfo);
            if (dobj.has("deep_link")) {
                deeplink = dobj.getString("deep_link");
            }
            if (dobj.has("wap_link")) {
                wapLink = dobj.getString("wap_link");
            }
            if (dobj.has("channel_status")) {
                channel_status = dobj.getInt("channel_status");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            deeplink = "";
            wapLink = "";
            channel_status = 0;
        }

        // With channel_status 1, the answer is whether the channel's store can be used. Some
        // channel checks answer true outright, others require a store package with a launch
        // intent, and unmatched channels give false. The checks are tried in order and the first
        // match wins, so reordering them changes results.
        if (channel_status == 1) {
            Context ctx = BugoSDK.getInstance().getContext();
            if (ctx == null) {
                return new Object[]{-101, "no context existed", false};
            }
            PackageManager packageManager = ctx.getPackageManager();

            // The literal is on the left of equals, so a null channel just fails the match.
            if ("readboy".equals(BugoSDK.getInstance().getChannel()) ) {
                // 检测是否安装readboy商店
                boolean installed = (packageManager.getLaunchIntentForPackage("cn.dream.android.appstore") != null);
                return new Object[]{0, null, installed};
            } else if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
                return new Object[]{0, null, true};
            } else if (ChannelUtils.isHuawei()) {
                return new Object[]{0, null, true};
            } else if (ChannelUtils.isMeizu()) {
                return new Object[]{0, null, true};
            } else if (ChannelUtils.isXiaomi()) {
                boolean installed = (packageManager.getLaunchIntentForPackage("com.xiaomi.market") != null);
                return new Object[]{0, null, installed};
            } else if (ChannelUtils.isVivo()) {
                boolean installed = (packageManager.getLaunchIntentForPackage("com.bbk.appstore") != null);
                return new Object[]{0, null, installed};
            } else if (ChannelUtils.isOppo()) {
                // Two store package names are possible. The first is used if it is installed;
                // otherwise the second one's launch intent decides.
                if (MarketLauncher.isPackageInstalled(ctx, "com.heytap.market")) {
                    boolean installed = (packageManager.getLaunchIntentForPackage("com.heytap.market") != null);
                    return new Object[]{0, null, installed};
                } else {
                    boolean installed = (packageManager.getLaunchIntentForPackage("com.oppo.market") != null);
                    return new Object[]{0, null, installed};
                }
            } else {
                return new Object[]{0, null, false};
            }
        } else {
            // When channel_status is not 1, only the four listed channel checks report true, with
            // no check for installed apps. Every other channel gets false.
            if ("readboy".equals(BugoSDK.getInstance().getChannel()) ) {
                // readboy直接返回true
                return new Object[]{0, null, true};
            } else if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
                // youxuepai直接返回true
                return new Object[]{0, null, true};
            } else if (ChannelUtils.isHuawei()) {
                // huawei直接返回true
                return new Object[]{0, null, true};
            } else if (ChannelUtils.isMeizu()) {
                // meizu直接返回true
                return new Object[]{0, null, true};
            } else {
                return new Object[]{0, null, false};
            }
        }
    }

    @Override
    public Object[] downloadStatus(long taskId) {
        // A null status means the tracker has no such task. The call still succeeds, with false in
        // the third slot.
        DownloadTracker.DownloadStatus status = DownloadTracker.getInstance().queryStatus(taskId);
        if (status == null) {
            return new Object[]{0, null, false};
        }

        // A known task returns true, followed by status, bytes so far, total size, reason and
        // whether the file exists. Lua reads them by position, so this order must not change.
        return new Object[]{
                0, null,
                true, status.status, status.bytesSoFar, status.totalSize, status.reason, status.fileExists
        };
    }

    @Override
    public Object[] viewDownloads() {
        Context ctx = BugoSDK.getInstance().getContext();
        if (ctx != null) {
            // The system downloads screen is opened only when some activity resolves the intent;
            // otherwise a tip is shown. Both paths return success.
            Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            if (i.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an activity.
                if (!(ctx instanceof Activity)) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(i);
            } else {
                BugoManager.getInstance().getUI().showTip(null, "呀，跳转失败了！", 2);
            }
            return new Object[]{0, null};
        }

        return new Object[]{-101, "no context existed"};
    }

    @Override
    public Object[] openApp(String gid,
                               String package_name,
                               String download_url,
                               String unzip_name,
                               String developerInfo) {

        Log.e("lua", "openGame for android");

        Context ctx = BugoSDK.getInstance().getContext();
        if (ctx == null) {
            return new Object[]{-101, "no context existed"};
        }

        // 已安装则直接打开
        {
            // An installed package ends the call at once: it is launched and the third slot is 0.
            // That is the same value used when no download was started.
            Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(package_name);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(launchIntent);
                return new Object[]{0, null, 0};
            }
        }

        // 网络异常，不能进行安装下载
        if (NetworkUtil.getNetworkType(ctx) == 0) {
            BugoManager.getInstance().getUI().showTip(null, "当前网络异常，请检查后重试", 2);
            return new Object[]{0, null, 0};
        }


        /* 1) 解析出开发者给的 deeplink 和 waplink */
        String deeplink = null, wapLink = null;
        int channel_status;
        // Unlike isChannelLink, a parse failure keeps any link already read; only channel_status
        // falls back to 0. For example, a bad channel_status value after a valid deep_link leaves
        // deeplink set.
        try {
            channel_status = 0;

            JSONObject dobj = new JSONObject(developerInfo);
            if (dobj.has("deep_link")) {
                deeplink = dobj.getString("deep_link");
            }
            if (dobj.has("wap_link")) {
                wapLink = dobj.getString("wap_link");
            }
            if (dobj.has("channel_status")) {
                channel_status = dobj.getInt("channel_status");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            channel_status = 0;
        }

        Log.v("openGame", "deeplink:" + deeplink);
        Log.v("openGame", "waplink:" + wapLink);
        Log.v("openGame", "channel_status:" + channel_status);
        // Logs the channel and its length, 0 when the channel is null.
        Log.v("openGame", "channel:" + BugoSDK.getInstance().getChannel() + "(" + (BugoSDK.getInstance().getChannel() == null ? 0 : BugoSDK.getInstance().getChannel().length()));

        // When channel_status is not 1, no store or deep link is opened. The first four channel
        // checks only show a tip. Any other channel downloads the APK when a URL is given, and
        // only that path returns the download id; every other path ends with 0.
        if (channel_status != 1) {
            if ("readboy".equals(BugoSDK.getInstance().getChannel()) ) {
                BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
            } else if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
                BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
            } else if (ChannelUtils.isHuawei()) {
                BugoManager.getInstance().getUI().showTip2(null, "华为市场审核中，敬请期待", 2, 3500);
            } else if (ChannelUtils.isMeizu()) {
                BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
            } else {
                /* 2) 下载 apk */
                if (!TextUtils.isEmpty(download_url)) {
                    long download_id = downloadApk(ctx, gid, package_name, download_url, unzip_name);
                    return new Object[]{0, null, download_id};
                } else {
                    BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
                }
            }
            return new Object[]{0, null, 0};
        }

        /* 3) 获取推广商店 */
        if ("readboy".equals(BugoSDK.getInstance().getChannel()) ) {
            if (MarketLauncher.openDreamAppStore(ctx, gid, package_name)) {
                // do nothing
            } else {
                BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
            }
        } else if ("youxuepai".equals(BugoSDK.getInstance().getChannel())) {
            Log.v("open", "youxuepai");
            if (MarketLauncher.openYXPMarket(ctx, gid, package_name)) {
                // do nothing
            } else {
                Log.v("youxuepai", "跳转失败");
                /* 3.1) 下载 apk */
                if (!TextUtils.isEmpty(download_url)) {
                    long download_id = downloadApk(ctx, gid, package_name, download_url, unzip_name);
                    return new Object[]{0, null, download_id};
                } else {
                    BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
                }
            }
        } else if (ChannelUtils.isHuawei()) {
            // The deep link route needs both links to be non-empty. openDeepLink opens the web
            // link when no app resolves the deep link, and its result is not used here.
            if (!TextUtils.isEmpty(deeplink) && !TextUtils.isEmpty(wapLink)) {
                openDeepLink(ctx, gid, deeplink, wapLink);
            } else {
                if (MarketLauncher.openMarket(ctx, gid, package_name, false)) {
                    // do nothing
                } else {
                    if (!TextUtils.isEmpty(download_url)) {
                        /* 3.1) 下载 apk */
                        long download_id = downloadApk(ctx, gid, package_name, download_url, unzip_name);
                        return new Object[]{0, null, download_id};
                    } else {
                        BugoManager.getInstance().getUI().showTip2(null, "华为市场审核中，敬请期待", 2, 3500);
                    }
                }
            }
        } else if (ChannelUtils.isMeizu()) {
            if (MarketLauncher.openMarket(ctx, gid, package_name, true)) {
                // do nothing
            } else {
                BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
            }
        } else {
            Log.v("open", "其他渠道");
            if (MarketLauncher.openMarket(ctx, gid, package_name, false)) {
                // do nothing
            } else {
                if (!TextUtils.isEmpty(download_url)) {
                    /* 3.1) 下载 apk */
                    long download_id = downloadApk(ctx, gid, package_name, download_url, unzip_name);
                    return new Object[]{0, null, download_id};
                } else {
                    BugoManager.getInstance().getUI().showTip(null, "敬请期待", 2);
                }
            }
        }

        return new Object[]{0, null, 0};
    }

    @Override
    public Object[] channelUpdate() {
        try {
            // Sends a checkUpdate point through the point-info interface. A RemoteException
            // becomes status -1 with a message; unchecked exceptions are not caught.
            BugoManager.getInstance().getPointInfo().sendPoint("checkUpdate", null, null);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{-1, "远程调用失败"};
        }

        return new Object[]{0, null};
    }

    @Override
    public Object[] getinstalledPackagesAsync(final LuaObject callback, final Object ctx) {
        // The package listing runs on the io scheduler. The Lua function is then called on the
        // main thread with the value that LuaUtils.pushList builds from the list on the callback's
        // own Lua state.
        Observable.create(new ObservableOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<String>> e) throws Exception {
                //耗时操作
                ArrayList<String> list = MarketLauncher.getNonSystemPackageNames(BugoSDK.getInstance().getContext());
                e.onNext(list);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> packageNames) throws Exception {
                        BugoManager.getInstance().callFunction(callback, ctx, new Object[]{LuaUtils.pushList(callback.getLuaState(), packageNames)});
                    }
                });

        // Returns right away, before the list is ready.
        return new Object[]{0, null};
    }

    // 打开游戏deeplink
    private boolean openDeepLink(Context ctx, String syncId, String deeplink, String wapLink) {
        // Starts the deep link when some activity resolves it, otherwise the web link. Either way
        // it dispatches a market_log event carrying syncId and returns true.
        Log.v("openGame", "openDeepLink");
        boolean isOpen = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(deeplink));
        // Resolution uses the SDK context's package manager while the start uses ctx; from openApp
        // these are the same context.
        if (intent.resolveActivity(BugoSDK.getInstance().getContext().getPackageManager()) != null) {
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
            Object[] args = {syncId};
            BugoManager.getInstance().dispatch("market_log", args);
            isOpen = true;
        } else {
            intent.setData(Uri.parse(wapLink));
            if (!(ctx instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
            Object[] args = {syncId};
            BugoManager.getInstance().dispatch("market_log", args);
            isOpen = true;
        }
        return isOpen;
    }

    // 下载apk
    private long downloadApk(Context ctx, String syncId, String packageName, String downloadUrl, String unzipName) {
        Log.v("openGame", "downloadApk");
        // A result of 0 is taken to mean no active task for this URL. A non-zero id is returned as
        // is, so a repeated request neither queues a second download nor sends another
        // download_log.
        long download_id = DownloadTracker.getInstance().findActiveDownload(downloadUrl);
        if (download_id != 0L) {
            // 优先检测是否存在该下载地址的下载任务
            // 存在：则跳过创建新的下载任务
            return download_id;
        }

        // 创建新的下载任务
        download_id = DownloadTracker.getInstance().enqueue(ctx, downloadUrl, unzipName);
        // Only a newly enqueued task is logged, with syncId, package name, unzip name and URL in
        // that order.
        Object[] args = {syncId, packageName, unzipName, downloadUrl};

        BugoManager.getInstance().dispatch("download_log", args);
        Log.v("openGame", "download_id=" + download_id);
        return download_id;
    }
}
