/*
 * One share target behind a common surface. Callers check isAvailable, set a listener, then call
 * shareLink or shareImage with an activity, and the results arrive through that listener.
 */
package com.netease.bugo.sdk.share2;

import android.app.Activity;

/**
 * 一个分享渠道：微信会话、朋友圈、QQ 或微博
 */
public interface ShareChannel {
    /**
     * 渠道的应用已安装并可以分享
     */
    boolean isAvailable();

    void setListener(ShareChannelListener listener);

    ShareChannelListener getListener();

    void shareLink(Activity activity, String title, String description, String webpageUrl, String thumbPath);

    void shareImage(Activity activity, String imagePath);

    /**
     * 渠道 SDK 的接口对象
     */
    Object getApi();
}
