package com.netease.bugo.sdk.lua.interfaces;

/**
 * 定位接口
 */
public interface ILocation {
    /**
     * 最近一次的位置
     */
    Object[] getRecentlyLocation();
}
