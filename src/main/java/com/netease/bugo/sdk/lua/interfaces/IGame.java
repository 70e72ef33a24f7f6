/*
 * Results flow from the SDK to the game here. Every method returns an Object array, and
 * commonCallback pairs a result with the callbackId of the call it answers.
 */
package com.netease.bugo.sdk.lua.interfaces;

/**
 * 游戏登录、授权和事件的回传接口
 */
public interface IGame {
    /**
     * 登录成功，json 为帐号信息
     */
    Object[] loginSuccess(String json);

    Object[] loginFail(int errorCode, String errorMsg);

    Object[] loginCancel();

    /**
     * 授权完成，回调所有等待中的授权
     */
    Object[] authComplete(String msg);

    /**
     * 发送事件给游戏
     */
    Object[] sendEvent(int id, String msg);

    /**
     * 回调游戏 call 的结果
     */
    Object[] commonCallback(String callbackId, String callbackMsg);
}
