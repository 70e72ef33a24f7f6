/*
 * A Lua-facing interface for installed apps, downloads and channel updates. Every method returns
 * an Object array, and the one Async method also takes a LuaObject callback and a context object.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * Android 平台的应用、下载和渠道接口
 */
public interface ICommonAndroid {
    Object[] isPackageInstalled(String packageName);

    Object[] isChannelLink(String developerInfo);

    /**
     * 下载任务的状态
     */
    Object[] downloadStatus(long taskId);

    Object[] viewDownloads();

    /**
     * 打开应用：已安装则启动，否则去商店或下载安装包
     */
    Object[] openApp(String gid, String package_name, String download_url, String unzip_name, String developerInfo);

    /**
     * 渠道更新
     */
    Object[] channelUpdate();

    /**
     * 已安装的应用包名列表
     */
    Object[] getinstalledPackagesAsync(LuaObject callback, Object ctx);
}
