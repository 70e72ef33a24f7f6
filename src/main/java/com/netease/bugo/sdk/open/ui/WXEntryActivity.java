/*
 * Receives WeChat's replies through the IWXAPI held by WxShare. onCreate and onNewIntent hand the
 * intent to handleIntent, which calls onReq or onResp on this activity. onResp routes each reply
 * by type: to BugoManager's WeChat login callback, to a dispatch of the mini program's extMsg, or
 * to the share listeners of channels 1 and 2. It then always finishes. With no API instance, or
 * when handleIntent declines a new intent, the screen closes at once.
 */
package com.netease.bugo.sdk.open.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.netease.bugo.sdk.share.WxShare;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.b.LoginCallback;
import com.netease.bugo.sdk.share2.ShareChannelListener;
import com.netease.bugo.sdk.ui.activity.ImmersiveBaseActivity;
import com.netease.bugo.sdk.util.CommonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 经由微信跳转到app端的界面
 * 处理登录、分享以及从小程序返回的结果
 */
public class WXEntryActivity extends ImmersiveBaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("wxapi", "onCreate");
        IWXAPI api = WxShare.getInstance().getWxApi();
        if (api != null) {
            api.handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        Log.d("wxapi", "onNewIntent");
        IWXAPI api = WxShare.getInstance().getWxApi();
        if (api != null) {
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     *
     * @param req 请求参数
     */
    @Override
    public void onReq(BaseReq req) {
        // Requests are only logged. Unlike onResp, nothing here finishes the screen.
        Log.d("wxapi", "onReq type=" + req.getType());

    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     *
     * @param resp 响应结果
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d("wxapi", "onResp type=" + resp.getType());
        switch (resp.getType()) {
            // Type 1 is handled as an auth reply and cast to SendAuth.Resp. Its state string leads
            // every payload.
            case 1:
                LoginCallback loginCallback = BugoManager.getInstance().getWxAuthorizer() == null ? null : BugoManager.getInstance().getWxAuthorizer().getCallback();
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                if (loginCallback != null) {
                    switch (authResp.errCode) {
                        // Cancel reports status {state, errCode}, success reports {state, code},
                        // and any other code reports error {state, errCode, errStr}.
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            loginCallback.onStatus(new Object[]{authResp.state, authResp.errCode});
                            break;
                        case BaseResp.ErrCode.ERR_OK: {
                            // String.valueOf turns a null code into the text "null" rather than
                            // null.
                            String code = String.valueOf(authResp.code);
                            loginCallback.onSuccess(new Object[]{authResp.state, code});
                            break;
                        }
                        default://登录失败
                            loginCallback.onError(new Object[]{authResp.state, authResp.errCode, authResp.errStr});
                            break;

                    }
                }
                break;

            // Type 19 is cast to WXLaunchMiniProgram.Resp. bringAppToFront runs before extMsg is
            // dispatched.
            case 19:
                Log.v("authorize", "task=========" + getTaskId());
                CommonUtils.bringAppToFront(this, ".WXEntryActivity");
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData = launchMiniProResp.extMsg;

                Log.d("wxapi", "extMsg=" + extraData);
                // extMsg is passed as the only argument and may be null.
                BugoManager.getInstance().dispatch("/login/back_from_mini_direct", new Object[]{extraData});

                break;


            // Type 2 is a share reply. The listeners of both channel 1 and channel 2 get the same
            // result, because the reply is not tied to one channel here.
            case 2: {
                ShareChannelListener sessionCallback = BugoManager.getInstance().getShare().getChannel(1).getListener();
                ShareChannelListener timelineCallback = BugoManager.getInstance().getShare().getChannel(2).getListener();

                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    //分享成功
                    if (sessionCallback != null) {
                        sessionCallback.onSuccess(null);
                    }
                    if (timelineCallback != null) {
                        timelineCallback.onSuccess(null);
                    }
                } else {
                    //分享失败
                    if (sessionCallback != null) {
                        sessionCallback.onFailure(null);
                    }
                    if (timelineCallback != null) {
                        timelineCallback.onFailure(null);
                    }
                }
            }
            break;
        }

        //不管成功与否都主动关闭掉
        finish();
    }
}
