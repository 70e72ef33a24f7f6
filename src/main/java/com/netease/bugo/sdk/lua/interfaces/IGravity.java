/*
 * Starts and stops gravity-sensor updates that go to a LuaObject callback with a context.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 重力感应接口
 */
public interface IGravity {
    /**
     * 开始把重力感应数据回调给 callback
     */
    Object[] enableAsync(LuaObject callback, Object ctx);

    Object[] disable();
}
