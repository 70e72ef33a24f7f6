/*
 * Adds setImpl and getImpl so that the channel behind these operations can be read or swapped.
 */
package com.netease.bugo.pointsdk.common.interfaces;

/**
 * 渠道 SDK：渠道实现的接口加上配置项，实现可以替换
 */
public interface IPointSDK extends IPointSDKImpl, IPropContainer {
    void setImpl(IPointSDKImpl implSDK);

    IPointSDKImpl getImpl();
}
