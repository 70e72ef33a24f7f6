/*
 * Declares general utility operations callable from Lua, each returning an Object[]. delayAsync
 * and requestPermissionAsync also take a LuaObject callback and a state object L; the rest take
 * only plain values.
 */
package com.netease.bugo.sdk.lua.interfaces;

import android.support.annotation.NonNull;

import org.keplerproject.luajava.LuaObject;

/**
 * 公共函数
 */
public interface ICommon {
    /**
     * 上报脚本异常
     */
    Object[] reportError(@NonNull String exception);

    /**
     * 获取推送token
     */
    Object[] getPushToken();

    /**
     * 退出游戏
     */
    Object[] shutdown();

    /**
     * 跳转到应用商店
     */
    Object[] rate(String uri);

    /**
     * 复制到粘贴板
     */
    Object[] copyText(String content);

    /**
     * 粘贴
     */
    Object[] pasteText();

    /**
     * 延时调用
     */
    Object[] delayAsync(LuaObject cb, Object L, long time);


    Object[] requestPermissionAsync(LuaObject cb, Object L, String key, int requestCode, boolean p);

    Object[] getStartInfo();

    Object[] resourceIsExist(String path);

    /**
     * Identifies the permission by int, unlike the string key given to requestPermissionAsync.
     */
    Object[] isPermissionGranted(int permission);

    Object[] toUrl(String url);
}
