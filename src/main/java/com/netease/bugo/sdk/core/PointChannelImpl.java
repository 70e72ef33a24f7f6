/*
 * Serves the IPoint binder interface by delegating to the PointSDK singleton. init stores the
 * application context and configures PointSDK from BugoConfig, and it must run before sendPoint,
 * which passes that context on. Each asynchronous method turns PointSDK's ApiCallback into an
 * IPointCallback result: success becomes code 0 with the result as data, failure becomes the SDK's
 * code and error with null data, and a null callback silently drops the outcome. The synchronous
 * methods return PointSDK state directly.
 */
package com.netease.bugo.sdk.core;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.netease.bugo.pointsdk.PointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.sdk.IPoint;
import com.netease.bugo.sdk.IPointCallback;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PointChannelImpl extends IPoint.PointStub {
    Context appContext;

    public void init(final BugoConfig config) {
        appContext = config.getAppContext();
        initChannel(config);
    }

    @Override
    public boolean isEnabled() throws RemoteException {
       return PointSDK.getInstance().isLoggedIn();
    }

    @Override
    public void registerCallback(final IPointCallback callback) throws RemoteException {
        // registerCallback delegates to PointSDK logout, and the outcome comes back through
        // callback.
        PointSDK.getInstance().logout(new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    try {
                        callback.onResult(0, null, result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error, int code) {
                if (callback != null) {
                    try {
                        callback.onResult(code, error, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void requestPoint(int id, final IPointCallback callback) throws RemoteException {
        Log.e("channel","渠道登录开始");
        // id is passed straight to PointSDK login; the log calls mark the start, success and
        // failure.
        PointSDK.getInstance().login(id, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                Log.e("channel","onSuccess");
                if (callback != null) {
                    try {
                        callback.onResult(0, null, result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error, int code) {
                Log.e("channel","onFailure");
                if (callback != null) {
                    try {
                        callback.onResult(code, error, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void queryPoint(String channel, final IPointCallback callback) throws RemoteException {
        try {
            Log.e("channelPay","开始支付");
            // Building PayParams from channel or calling pay can throw JSONException; the catch
            // reports it as code -1 with a fixed prefix plus the exception message, instead of
            // letting it reach the caller.
            PayParams params = new PayParams(channel);
            PointSDK.getInstance().pay(params, new ApiCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.e("channelPay","支付成功"+result);
                    if (callback != null) {
                        try {
                            callback.onResult(0, null, result);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String error, int code) {
                    Log.e("channelPay","支付失败"+code);
                    if (callback != null) {
                        try {
                            callback.onResult(code, error, null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(-1,"参数json解析失败\n"+e.getMessage(),null);
            }
        }
    }

    @Override
    public boolean isConnected() throws RemoteException {
        return PointSDK.getInstance().payAfterLogin();
    }

    @Override
    public void sendPoint(String command, String path, final IPointCallback callBack) throws RemoteException {
        // The generic command route: command and path go to PointSDK call together with the stored
        // context; BugoSdkManager uses it to register the push-token listener.
        PointSDK.getInstance().call(command, appContext, path, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                if (callBack != null) {
                    try {
                        callBack.onResult(0, null, result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String error, int code) {
                if (callBack != null) {
                    try {
                        callBack.onResult(code, error, null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getStatus() throws RemoteException {
        return PointSDK.getInstance().getChannelType();
    }

    @Override
    public void reset() throws RemoteException {
        PointSDK.getInstance().exit();
    }

    /**
     * Looks up the config's entry for PointSDK's current channel type, copies its credentials into
     * PointSDK properties, sets the app id, key and environment, and initialises PointSDK only
     * when the channel supplied a non-blank credential.
     */
    private void initChannel(BugoConfig config) {
        // Becomes true only when app_id, app_key or app_secret is non-blank; payment_callback_url
        // and cp_id never trigger init.
        boolean needInit = false;
        String channel = PointSDK.getInstance().getChannelType();
        JSONObject pointInfo = config.getPointInfo(channel);
        if(pointInfo != null){
            try {
                if (pointInfo.has("app_id")) {
                    String appid = pointInfo.getString("app_id");
                    // Blank values are still stored; they just do not count toward needInit.
                    PointSDK.getInstance().setPropString("channelAppId", appid);
                    if (!CommonUtils.isBlank(appid)) {
                        needInit = true;
                    }
                }
                if (pointInfo.has("app_key")) {
                    String appKey = pointInfo.getString("app_key");
                    Log.e("AppKey","app_key set");
                    PointSDK.getInstance().setPropString("channelAppKey", appKey);
                    if (!CommonUtils.isBlank(appKey)) {
                        needInit = true;
                    }
                }else {
                    Log.e("AppKey","没有appkey");
                }
                if (pointInfo.has("app_secret")) {
                    String appSecret = pointInfo.getString("app_secret");
                    PointSDK.getInstance().setPropString("channelAppSecret", appSecret);
                    if (!CommonUtils.isBlank(appSecret)) {
                        needInit = true;
                    }
                }
                if (pointInfo.has("payment_callback_url")) {
                    String callback_url = pointInfo.getString("payment_callback_url");
                    PointSDK.getInstance().setPropString("channelCallbackUrl", callback_url);
                }
                if (pointInfo.has("cp_id")) {
                    String cpId = pointInfo.getString("cp_id");
                    PointSDK.getInstance().setPropString("channelCpId", cpId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.e("渠道初始化","初始化出错，没有找到渠道信息");
        }
        // Set in every case, whether or not channel info was found.
        PointSDK.getInstance().setPropString("ddlAppId",config.getAppId());
        PointSDK.getInstance().setPropString("ddlAppKey",config.getAppKey());
        String env;
        // Maps the client type to an environment: 0 to test, 1 to sandbox, 2 to prod, and any
        // other value, such as 3 or -1, to dev.
        switch (config.getClientType()) {
            case 0:
                env = "test";
                break;
            case 1:
                env = "sandbox";
                break;
            case 2:
                env = "prod";
                break;
            default:
                env = "dev";
                break;
        }
        PointSDK.getInstance().setPropString("pointEnv",env);
        // Runs only after every property above is set; any Throwable from init is printed and
        // swallowed, so start() continues.
        if(needInit) {
            Log.e("渠道初始化","初始化类型" + channel + "需要初始化");
            try {
                PointSDK.getInstance().init(config.getAppContext());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }else {
            Log.e("渠道初始化","初始化类型" + channel + "不需要初始化");
        }

    }
}
