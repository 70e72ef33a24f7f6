/*
 * Adapts QQ sharing to ShareChannel. Availability and the API object come from the QqShare
 * singleton, while link and image shares are passed to QQShareActivity. The listener is only
 * stored for callers to fetch.
 */
package com.netease.bugo.sdk.share2;

import android.app.Activity;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.open.ui.QQShareActivity;
import com.netease.bugo.sdk.share.QqShare;

public class QQShareChannel implements ShareChannel {

    /**
     * Nothing in this class invokes it; it is held for whoever reads getListener.
     */
    private ShareChannelListener shareChannelListener;

    @Override
    public boolean isAvailable() {
        return QqShare.getInstance().isAvailable(BugoSDK.getInstance().getContext());
    }

    @Override
    public void setListener(ShareChannelListener listener) {
        this.shareChannelListener = listener;
    }

    @Override
    public ShareChannelListener getListener() {
        return shareChannelListener;
    }

    @Override
    public void shareLink(Activity activity, String title, String description, String webpageUrl, String thumbPath) {
        QQShareActivity.shareLink(activity, title, description, webpageUrl, thumbPath);
    }

    @Override
    public void shareImage(Activity activity, String imagePath) {
        QQShareActivity.shareImage(activity, imagePath);
    }

    @Override
    public Object getApi() {
        return QqShare.getInstance().getTencent();
    }

    /**
     * Ignores the config and always reports success.
     */
    public boolean init(BugoConfig config) {
        return true;
    }
}
