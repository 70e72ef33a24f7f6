/*
 * Static facade through which host apps reach the SDK. Each method hands its arguments to
 * BugoSdkManager, except the debug hook, which goes to the BugoManager singleton. Within this
 * class only init changes thread: it delivers the config on the Android main thread, so start runs
 * there whichever thread init was called from. Callbacks are passed along unchanged, and the class
 * keeps no state of its own.
 */
package com.netease.bugo.sdk.open;

import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.core.BugoSdkManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * SDK方法入口
 */

@SuppressWarnings("unused")
public class BugoApi {

    /**
     * 初始化
     *
     * @param config 配置文件
     * @param callback 事件回调
     */
    public static void init(final BugoConfig config, BugoEventHandler callback) {
        // Observable.just wraps the config so that observeOn can post BugoSdkManager.start to the
        // main looper; because of that post, init returns before start runs.
        Observable.just(config)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BugoConfig>() {
                    @Override
                    public void accept(BugoConfig bugoConfig) throws Exception {
                        BugoSdkManager.start(bugoConfig, callback);
                    }
                });
    }

    @Deprecated
    public static void show() {

    }

    /**
     * 授权登录
     *
     * @param callback 回调
     */
    public static void login(BugoCallback callback) {
        BugoSdkManager.registerCallback(callback);
    }

    /**
     * 本地授权登录
     *
     * @param type 渠道
     * @param callback 回调
     */
    public static void auth(int type, BugoCallback callback) {
        BugoSdkManager.registerCodedCallback(type, callback);
    }


    /**
     * 显示商店
     */
    public static void showMarket() {
        BugoSdkManager.shutdown();
    }

    public static void showMarketWithCallBack(String params, BugoCallback callback) {
        BugoSdkManager.invoke(params, callback);
    }

    /**
     * 调用隐藏API
     *
     * @param name 方法名
     * @param params Json格式参数
     * @param callback 回调方法
     */
    public static void call(String name, String params, BugoCallback callback) {
        Log.v("api","call:"+name+" " + params);
        BugoSdkManager.invokeWithParam(name, params, callback);
    }

    public static void rate() {
        // Uses the name "_rate" with null params and a null callback, so no result comes back to
        // the caller.
        BugoSdkManager.invokeWithParam("_rate", null, null);
    }

    public static void setDebug(BugoDebugCallback callback) {
        BugoManager.getInstance().setDebugCallback(callback);
    }
}
