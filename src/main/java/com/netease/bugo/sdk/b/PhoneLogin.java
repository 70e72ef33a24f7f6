/*
 * Handles phone-number login through URSdk. init builds an NEConfig from the BugoConfig's product
 * and key pair and creates the URSdk API. requestSmsCode then asks for an SMS code and
 * verifySmsCode checks it. Each request attaches a fresh PhoneCallback, which turns URSdk's
 * per-API results into LoginCallback calls. init must run before either request, because both read
 * the config's id.
 */
package com.netease.bugo.sdk.b;

import android.util.Log;

import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.nis.captcha.CaptchaConfiguration;

public class PhoneLogin {

    /**
     * Built by init and null until then, so both request methods depend on init having run first.
     */
    private NEConfig config;

    public boolean init(BugoConfig sdkConfig) {
        Log.v("","product:"+sdkConfig.getUrsProduct());
        Log.v("","public:"+sdkConfig.getUrsPublic());

        config = new NEConfig.NEConfigBuilder()
                .product(sdkConfig.getUrsProduct())
                .ursClientPrivateKey(sdkConfig.getUrsPrivate())
                .ursServerPublicKey(sdkConfig.getUrsPublic())
                .build();
        // init returns true unconditionally, so a failure here shows up only as an exception
        // thrown out of this call.
        URSdk.createAPI(sdkConfig.getAppContext(), true, config);
        return true;
    }

    /**
     * Adapts URSAPICallback to LoginCallback and carries the config id captured when the request
     * was made.
     */
    public static class PhoneCallback implements URSAPICallback {
        LoginCallback callback;
        String configId;
        PhoneCallback(LoginCallback callback,String configId) {
            this.callback = callback;
            this.configId = configId;
        }
        @Override
        public void onSuccess(URSAPI api, Object result, Object tag) {
            Log.e("","000");
            switch (api) {
                // A requested code reports onSuccess with null instead of an array, so callers
                // must not index into objs for this case.
                case AQUIRE_SMS_CODE: {
                    Log.e("","aquire code success");
                    callback.onSuccess(null);
                    break;
                }
                case VERTIFY_SMS_CODE:
                {
                    Log.e("","verify code success");
                    // A verified code reports [result, configId], where result is URSdk's result
                    // object passed through as it arrived.
                    callback.onSuccess(new Object[]{result, configId});
                    break;
                }
                default:
                    break;
            }
        }
        @Override
        public void onError(URSAPI api, int type, int code, String message, Object info, Object tag) {
            Log.e("","qqq");
            // Every failure, whatever the API, reaches onError as [code, info]; the type and
            // message arguments are not passed on.
            switch (api) {
                case AQUIRE_SMS_CODE: {
                    Log.e("","aquire code error");
                    callback.onError(new Object[]{code,info});
                    break;
                }
                case VERTIFY_SMS_CODE: {
                    Log.e("","verify code error");
                    callback.onError(new Object[]{code,info});
                    break;
                }
                default:{
                    callback.onError(new Object[]{code,info});
                    break;
                }
            }
        }
    }

    /**
     * 请求短信验证码
     */
    public void requestSmsCode(String phoneNumber,LoginCallback callback) {
        Log.e("","aquire phoneNumber "+phoneNumber);
        // The captcha step times out after 10000 ms (10 s) and is built with the SDK-wide context
        // from BugoSDK, not with a caller's activity.
        URSCaptchaConfiguration captCfg = URSCaptchaConfiguration
                .createCaptchaConfigurationBuilder(new CaptchaConfiguration.Builder()
                        .timeout(10000L), BugoSDK.getInstance().getContext());
        URSdk.attach(new PhoneCallback(callback,config.getId())).aquireSmsCode(phoneNumber,captCfg);
    }

    /**
     * 校验短信验证码
     */
    public void verifySmsCode(String phoneNumber,String code,LoginCallback callback ) {
        Log.e("","verify phoneNumber "+phoneNumber + " code "+code);
        // Passes null as vertifySmsCode's third argument, unlike the request step, which hands
        // over a captcha configuration.
        URSdk.attach(new PhoneCallback(callback,config.getId())).vertifySmsCode(phoneNumber, code, null);
    }

}
