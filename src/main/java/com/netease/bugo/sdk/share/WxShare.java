/*
 * Owns the WeChat IWXAPI behind a single instance. init creates the API for the configured app id,
 * registers the app, then listens for WeChat's refresh broadcast and registers the app again each
 * time it arrives. unregisterReceiver removes that listener.
 */
package com.netease.bugo.sdk.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShare {
    private static volatile WxShare instance = new WxShare();
    private IWXAPI wxApi;
    private BroadcastReceiver receiver;

    private WxShare() {
    }

    public static WxShare getInstance() {
        return instance;
    }

    public void init(final BugoConfig config) {
        wxApi = WXAPIFactory.createWXAPI(config.getAppContext(), config.getWechatAppId(), true);
        wxApi.registerApp(config.getWechatAppId());

        //register during runtime
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wxApi.registerApp(config.getWechatAppId());
            }
        };

        // The receiver is registered on the SDK context, and unregisterReceiver removes it through
        // that same context.
        BugoSDK.getInstance().getContext().registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void unregisterReceiver() {
        // Does nothing before init, while receiver is still null.
        if (receiver != null)
            BugoSDK.getInstance().getContext().unregisterReceiver(receiver);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
