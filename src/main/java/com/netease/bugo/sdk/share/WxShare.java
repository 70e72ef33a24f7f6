package com.netease.bugo.sdk.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Eagerly created singleton. wxApi and receiver are null until init runs.
 */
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

        // WeChat sends it from its own process, so from API 33 on the receiver says it is exported.
        IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        if (Build.VERSION.SDK_INT >= 33) {
            BugoSDK.getInstance().getContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            BugoSDK.getInstance().getContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Does nothing if init never ran.
     */
    public void unregisterReceiver2() {
        if (receiver != null)
            BugoSDK.getInstance().getContext().unregisterReceiver(receiver);
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
