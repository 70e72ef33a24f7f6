/*
 * HTTP calls for Lua, one method per verb. Each Async method takes the callback, an arg object,
 * the URL and a headers string, and every verb except GET also takes a body in content.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 网络请求接口，结果回调 (arg, code, msg, body)
 */
public interface INetwork {
    Object[] getAsync(LuaObject callback, Object arg, String url, String headers);

    Object[] postAsync(LuaObject callback, Object arg, String url, String headers, String content);

    Object[] patchAsync(LuaObject callback, Object arg, String url, String headers, String content);

    Object[] deleteAsync(LuaObject callback, Object arg, String url, String headers, String content);

    Object[] putAsync(LuaObject callback, Object arg, String url, String headers, String content);

    /**
     * 当前的网络类型
     */
    Object[] getCurrentNetworkState();
}
