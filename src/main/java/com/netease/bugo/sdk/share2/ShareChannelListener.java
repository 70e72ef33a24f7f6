/*
 * Two outcome callbacks, each handed an Object array of callback data.
 */
package com.netease.bugo.sdk.share2;

/**
 * 分享结果，由渠道应用返回时回调
 */
public interface ShareChannelListener {
    void onSuccess(Object[] callbackData);

    void onFailure(Object[] callbackData);
}
