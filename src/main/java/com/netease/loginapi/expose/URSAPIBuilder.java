/*
 * Sends SMS-code requests for one callback. Each public method builds a request and hands it to
 * call, which wraps the HTTP post in an ApiTask and queues it on AsyncHttpComms, together with an
 * optional SDK init task. The init task from sdkInit stores the server's id and key in the shared
 * NEConfig, which later requests read for their id and AES key, so it must finish before the
 * call's own task. AsyncHttpComms runs it first on the same worker thread.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.ApiPaths;
import com.netease.loginapi.BaseApiCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.http.ApiTask;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.library.vo.MobileRequest;
import com.netease.loginapi.library.vo.SdkInitRequest;
import com.netease.loginapi.util.AesCipher;

import org.json.JSONObject;

/**
 * The API calls of one attached callback (URSdk.attach). Each call runs off the main thread, after
 * the SDK init when the server has not yet given this product its id and key, and answers the
 * callback on the main thread through BaseApiCallback.
 */
public class URSAPIBuilder {
    private final URSAPICallback callback;
    private final NEConfig config;
    /**
     * AsyncHttpComms reads this when a call starts and hands it back unchanged with the result or
     * error.
     */
    private Object tag;

    public URSAPIBuilder(URSAPICallback callback, NEConfig config) {
        this.callback = callback;
        this.config = config;
    }

    public URSAPICallback getCallback() {
        return callback;
    }

    public Object getTag() {
        return tag;
    }

    public NEConfig getConfig() {
        return config;
    }

    public boolean isInterruptErrorDisallowed() {
        return false;
    }

    /** 请求短信验证码；服务器把验证码发到这个手机号 */
    public void aquireSmsCode(String mobile, URSCaptchaConfiguration captcha) {
        // A null account makes call return the server's JSON answer as it is, instead of a
        // URSAccount.
        call(URSAPI.AQUIRE_SMS_CODE, ApiPaths.AQUIRE_SMS_CODE_PATH, new MobileRequest(mobile, config), null);
    }

    /** 校验短信验证码，成功时回调 URSAccount（含 token） */
    public void vertifySmsCode(final String mobile, final String smsCode, LoginOptions options) {
        // The code is added at serialize time. serialize clears the parameter list before
        // onPreSerialize, so a second serialize does not send the code twice.
        BaseRequest request = new MobileRequest(mobile, config) {
            @Override
            public void onPreSerialize() {
                // MobileRequest's own checks run before the code check.
                super.onPreSerialize();
                if (smsCode == null || smsCode.isEmpty()) {
                    // Throws an IO URSException with code 1003, which stops serialize before any
                    // request is sent.
                    tellInvalidParam("The input sms code is empty");
                }
                appendParameter("smscode", smsCode);
            }
        };
        // Passing the mobile as the account makes a success store it as the username and answer
        // with a URSAccount.
        call(URSAPI.VERTIFY_SMS_CODE, ApiPaths.VERTIFY_SMS_CODE_PATH, request, mobile);
    }

    private void call(final URSAPI api, final String path, final BaseRequest request, final String account) {
        ApiTask task = new ApiTask() {
            @Override
            public URSAPI getAPI() {
                return api;
            }

            @Override
            public Object execute() {
                // The check runs on the worker thread, so the failure arrives through onError as
                // RUNTIME error 2031.
                if (config == null) {
                    throw URSException.ofRuntime(2031, "SDK not created");
                }
                JSONObject answer = URSHttp.post(path, request);
                if (account == null) {
                    return answer;
                }
                // The username is written to the shared config before the account is returned.
                // optString gives an empty token when the answer has none.
                config.setUsername(account);
                return new URSAccount(account, answer.optString("token"));
            }
        };
        // No init task is queued when there is no config or when checkIfInit(2) is true. Otherwise
        // sdkInit runs first, and if it fails the call's own task never runs.
        ApiTask init = config == null || config.checkIfInit(2) ? null : sdkInit(config);
        AsyncHttpComms.execute(new URSHttp.AsyncCommsBuilder(this, init, task), new BaseApiCallback() {
            @Override
            public boolean handleResult(Object result, URSAPIBuilder request, int id, Object tag) {
                return false;
            }
        });
    }

    /** The server's id for this product and its key, sent back encrypted with the request's AES key. */
    public static ApiTask sdkInit(final NEConfig config) {
        return new ApiTask() {
            @Override
            public URSAPI getAPI() {
                return URSAPI.SDK_INIT;
            }

            @Override
            public Object execute() throws PretaskException {
                try {
                    SdkInitRequest request = new SdkInitRequest(config);
                    JSONObject answer = URSHttp.post(ApiPaths.INIT_SDK_PATH, request);
                    // The answer's key is decrypted with this same request's getAesKey, so the
                    // request object must be kept until the answer is read.
                    String key = AesCipher.decrypt(answer.optString("key"), request.getAesKey());
                    String id = answer.optString("id");
                    // AesCipher.decrypt returns null on any failure, and optString makes a missing
                    // id empty. Either case stops here, before the config is touched.
                    if (key == null || id.isEmpty()) {
                        throw URSException.ofIO(URSHttp.ERROR_ANSWER, "SDK init answer without id or key");
                    }
                    config.setIdAndKey(id, key);
                    return answer;
                } catch (URSException e) {
                    // Every URSException, including the HTTP ones from URSHttp.post, leaves as a
                    // PretaskException naming SDK_INIT. AsyncHttpComms still delivers it to
                    // onError.
                    throw new PretaskException(URSAPI.SDK_INIT, e);
                }
            }
        };
    }
}
