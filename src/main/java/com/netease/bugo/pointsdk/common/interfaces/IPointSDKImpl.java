/*
 * Lists what one channel provides: setup and teardown, login state, payment, and named calls, each
 * reporting through ApiCallback.
 */
package com.netease.bugo.pointsdk.common.interfaces;

import android.content.Context;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;

/**
 * 一个渠道的实现
 */
public interface IPointSDKImpl {
    String getChannelType();

    void init(Context context);

    void exit();

    void login(int loginType, ApiCallback callback);

    void logout(ApiCallback callback);

    boolean isLoggedIn();

    void pay(PayParams payParams, ApiCallback callback);

    /**
     * A named operation outside the fixed ones, with a context and a params string.
     */
    void call(String functionName, Context context, String params, ApiCallback callback);

    /**
     * 支付前是否需要先登录
     */
    boolean payAfterLogin();
}
