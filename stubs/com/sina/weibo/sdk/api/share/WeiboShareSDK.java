// Stand-in for the Weibo share SDK (not served as a jar): the app's side of sharing through the
// Weibo app (com.sina.weibo). A request goes to it as an Intent; it answers with an Intent of the
// action com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY to the app, whose extras
// handleWeiboResponse turns into the response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final String ACTION_REGISTER = "com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER";

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WEIBO_PACKAGE)
                        .putExtra("wb_app_key", appKey).putExtra("wb_app_package", context.getPackageName()));
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Bundle bundle = new Bundle();
                request.toBundle(bundle);
                Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE).putExtras(bundle)
                        .putExtra("wb_app_key", appKey).putExtra("wb_app_package", activity.getPackageName());
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (intent == null || !intent.hasExtra("wb_err_code")) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra("wb_err_code", -1);
                resp.errMsg = intent.getStringExtra("wb_err_msg");
                resp.transaction = intent.getStringExtra("wb_transaction");
                response.onResponse(resp);
                return true;
            }
        };
    }
}
