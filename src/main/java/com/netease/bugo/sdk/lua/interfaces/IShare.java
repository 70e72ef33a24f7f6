package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 分享接口
 */
public interface IShare {
    /**
     * 分享链接
     */
    Object[] shareLinkAsync(LuaObject luaObject, Object callbackParam, String title, String desc, String url, String imgUrl, String channel);

    /**
     * 分享图片
     */
    Object[] shareImageAsync(LuaObject luaObject, Object callbackParam, String imgUrl, String channel);
}
