package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.util.Log;

import com.netease.bugo.sdk.open.ad.AdEvent;
import com.netease.bugo.sdk.open.ad.IAd;

/**
 * AD模块
 */
public class BugoAD implements IAd {

    /**
     * 初始化
     * @param activity  Activity上下文
     * @param options   广告配置
     * @param callback  回调
     */
    @Override
    public void init(Activity activity, String options, BugoCallback callback) {
        // The callback may be null. When given, it always receives a -1 result with a fixed
        // message, and no ad is loaded.
        if(callback != null) {
            callback.onGetMessage(AdEvent.output(0, -1, "not implement"));
        }
    }

    /**
     * 播放视频广告
     * @param activity  Activity上下文
     * @param callback  回调
     */
    @Override
    public void showVideoAd(Activity activity, int rate, BugoCallback callback) {
        // Reports -1 through the callback, as init does. Callers must handle that result.
        Log.d("ad", "showVideoAd not implement");
        if(callback != null) {
            callback.onGetMessage(AdEvent.output(1, -1, "not implement"));
        }
    }
}
