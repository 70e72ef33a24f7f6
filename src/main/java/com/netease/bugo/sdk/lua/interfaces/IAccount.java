/*
 * Declares the account and login operations that Lua scripts can call, each returning an Object[]
 * result. Availability checks take no arguments. The Async methods take a LuaObject callback and
 * an opaque state object L before their own arguments, such as an app id, token, phone number,
 * verification code or integer login type.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 用户授权接口
 */
public interface IAccount {
    Object[] miniAvailable();

    Object[] miniLoginAsync(LuaObject cb, Object L, String appId);

    /**
     * 是否支持QQ授权
     */
    Object[] qqAvailable();

    Object[] qqLoginAsync(LuaObject cb, Object L);

    /**
     * 是否支持微信授权
     */
    Object[] wxAvailable();

    Object[] wxLoginAsync(LuaObject cb, Object L);

    /**
     * 是否支持一号通免密登录
     */
    Object[] isSupportOnePass();

    Object[] opTicketLoginAsync(LuaObject cb, Object L, String token);

    Object[] opGetTicketAsync(LuaObject cb, Object L);

    Object[] opGetMobileNumberAsync(LuaObject cb, Object L);

    /**
     * 获取运营商类型
     */
    Object[] opGetCarrier();

    /**
     * 是否已登陆通道
     */
    Object[] isChannelLogined();

    Object[] channelLogoutAsync(LuaObject cb, Object L);


    /**
     * 手机登陆
     *
     * @param phone   手机号
     * @param vcode   验证码
     */
    Object[] ursLoginPhoneAsync(LuaObject cb, Object L, String phone, String vcode);

    /**
     * The parameter is named callback here, but it keeps the same callback-then-L order as the
     * other Async methods.
     */
    Object[] requestVerifyCodeAsync(LuaObject callback, Object L, String phone);


    Object[] sharedUsers();

    Object[] saveSharedUsers(String tag);

    /**
     * 根据登录类型进行通道授权
     */
    Object[] channelLoginAsync(LuaObject cb, Object L, int loginType);

}
