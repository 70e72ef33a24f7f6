/*
 * A transparent screen with no animation that runs QQ login through the Tencent SDK and reports
 * the result to the LoginCallback of BugoManager's QQ authorizer. Login starts it with a uuid, and
 * onCreate builds the login listener and calls login at once. QQ's result comes back through
 * onActivityResult into that listener. On success the listener stores the token and openid on the
 * Tencent instance, then asks UnionInfo for the union id, whose answer becomes the success
 * payload. Every callback payload starts with the uuid, and each outcome path ends by closing the
 * screen.
 */
package com.netease.bugo.sdk.open.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.b.LoginCallback;
import com.netease.bugo.sdk.share.QqShare;
import com.netease.bugo.sdk.ui.activity.ImmersiveBaseActivity;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLoginActivity extends ImmersiveBaseActivity {
    private static final String PARAM_UUID = "param_uuid";

    private Tencent mTencent;
    private IUiListener mQQListener;
    private String mUuid;

    /**
     * The uuid travels as an extra and is echoed as the first element of every callback payload.
     */
    public static void Login(Activity activity, String uuid){
        Intent intent = new Intent(activity, QQLoginActivity.class);
        intent.putExtra(PARAM_UUID, uuid);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call runs before super.onCreate, and finish makes the same call, so the screen
        // opens and closes without a transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ddl_activity_transparent);

        // The Tencent instance comes from QqShare. initOpenidAndToken writes the session onto this
        // same instance before getUnionId reads it.
        mTencent = QqShare.getInstance().getTencent();

        mUuid = getIntent().getStringExtra(PARAM_UUID);
        Log.e("qq", "QQLoginActivity:onCreate:" + mUuid);

        mQQListener = new IUiListener() {
            // The callback is read once, when the listener is built. If no QQ authorizer is set at
            // that moment, every outcome only closes the screen.
            LoginCallback callback = BugoManager.getInstance().getQQAuthorizer() == null ? null : BugoManager.getInstance().getQQAuthorizer().getCallback();

            @Override
            public void onComplete(Object response) {
                // The response is cast to JSONObject. The token step swallows its own failures, so
                // getUnionId decides the outcome from session validity.
                Log.v("qq", response.toString());
                initOpenidAndToken((JSONObject) response);
                //换成用户基础信息统一ID
                getUnionId();
            }

            @Override
            public void onError(UiError uiError) {
                if (callback != null) {
                    // The error payload is {uuid, errorCode, errorMessage}.
                    callback.onError(new Object[]{mUuid, uiError.errorCode, uiError.errorMessage});
                }

                finish();
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    // Cancel payload is {uuid, -1}; a warning reports the same cancel.
                    callback.onStatus(new Object[]{mUuid, -1});
                }
                finish();
            }

            @Override
            public void onWarning(int i) {
                if (callback != null) {
                    callback.onStatus(new Object[]{mUuid, -1});
                }

                finish();
            }
        };

        login();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code goes to the Tencent SDK; any other result reaches only the
        // superclass.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQListener);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("qq", "onConfigurationChanged:" + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    private void login() {
        // Requests the "all" scope. The result arrives later through onActivityResult, not through
        // a return value.
        mTencent.login(this, "all", mQQListener);

        Toast.makeText(this, "跳转QQ中…", Toast.LENGTH_LONG).show();
    }

    /**
     * getString throws when a key is missing, and the catch swallows it, leaving the Tencent
     * instance as it was. All three values must also be non-empty before anything is stored.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception ignore) {
        }
    }

    private void getUnionId() {
        // Without a valid session the login ends as an error, and the screen closes.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                // The callback is read afresh, in the same way as in the login listener.
                LoginCallback callback = BugoManager.getInstance().getQQAuthorizer() == null ? null : BugoManager.getInstance().getQQAuthorizer().getCallback();

                @Override
                public void onError(UiError e) {
                    if (callback != null) {
                        callback.onError(new Object[]{mUuid, e.errorCode, e.errorMessage});
                    }

                    finish();
                }

                @Override
                public void onComplete(final Object response) {
                    if (callback != null) {
                        // The success payload is {uuid, response text}, where the text is the
                        // union id response converted with toString.
                        callback.onSuccess(new Object[]{mUuid, response.toString()});
                    }

                    finish();
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onStatus(new Object[]{mUuid, -1});
                    }

                    finish();
                }

                @Override
                public void onWarning(int i) {
                    if (callback != null) {
                        callback.onStatus(new Object[]{mUuid, -1});
                    }

                    finish();
                }
            };
            // The union id request is built from the token now stored on the Tencent instance.
            UnionInfo unionInfo = new UnionInfo(this, mTencent.getQQToken());
            unionInfo.getUnionId(listener);
        } else {
            // Reuses the login listener's error path, so the caller gets {uuid, -1, "no valid QQ
            // session"} and the screen closes.
            mQQListener.onError(new UiError(-1, "no valid QQ session"));
        }
    }
}
