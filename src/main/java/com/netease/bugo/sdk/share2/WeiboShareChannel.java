/*
 * Adapts Weibo sharing. init creates and registers the Weibo share API with the app id from the
 * config and turns on SDK logging. Availability comes from scanning installed packages for the
 * Weibo client. Link and image shares are passed to WeiboShareActivity, and getApi stays null
 * until init has run.
 */
package com.netease.bugo.sdk.share2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.WeiboShareActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.List;

public class WeiboShareChannel implements ShareChannel {
    private String appId;
    private IWeiboShareAPI api;
    private ShareChannelListener listener;

    /**
     * Always returns true; a missing app id is passed to the SDK unchecked.
     */
    public boolean init(BugoConfig config) {
        this.appId = config.getWeiboAppId();
        api = WeiboShareSDK.createWeiboAPI(BugoSDK.getInstance().getContext(), appId);
        api.registerApp();
        LogUtil.enableLog();
        return true;
    }

    @Override
    public boolean isAvailable() {
        return isWeiboInstalled(BugoSDK.getInstance().getContext());
    }

    @Override
    public void setListener(ShareChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public ShareChannelListener getListener() {
        return this.listener;
    }

    @Override
    public void shareLink(Activity activity, String title, String description, String webpageUrl, String thumbPath) {
        WeiboShareActivity.shareLink(activity, title, description, webpageUrl, thumbPath);
    }

    @Override
    public void shareImage(Activity activity, String imagePath) {
        WeiboShareActivity.shareImage(activity, imagePath);
    }

    @Override
    public Object getApi() {
        return api;
    }

    /**
     * Walks every installed package looking for an exact package-name match. It returns false when
     * the list is null or empty.
     */
    public static boolean isWeiboInstalled(Context context) {
        boolean isWeiboInstall = false;
        List<PackageInfo> pagList = context.getPackageManager().getInstalledPackages(0);
        if (pagList != null) {
            for (int i = 0; i < pagList.size(); i++) {
                PackageInfo pak = pagList.get(i);

                // 微博客户端包名:com.sina.weibo
                if (pak.packageName.equals("com.sina.weibo")) {
                    isWeiboInstall = true;
                    break;
                }
            }
        }
        return isWeiboInstall;
    }
}
