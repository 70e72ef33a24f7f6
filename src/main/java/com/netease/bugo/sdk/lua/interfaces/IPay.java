package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 支付接口
 */
public interface IPay {
    /**
     * 支付宝支付
     */
    Object[] AliPayAsync(LuaObject callback, Object ctx, String payInfo);

    /**
     * 渠道支付
     */
    Object[] channelPayAsync(LuaObject callback, Object ctx, String payData);

    /**
     * 渠道订单查询
     */
    Object[] channelFindOrderAsync(LuaObject callback, Object ctx, String orderStr);
}
