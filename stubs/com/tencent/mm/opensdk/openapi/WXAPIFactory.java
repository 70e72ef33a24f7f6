// Stand-in for the WeChat open SDK (not served as a jar): the app's side of talking to WeChat. It
// checks that WeChat (com.tencent.mm) is installed, sends each request to it as an Intent, and
// turns the Intent WeChat sends back to <package>.wxapi.WXEntryActivity into the answer object.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** What the app asks WeChat to do, and WeChat's registration broadcast. */
    public static final String ACTION_SEND_REQ = "com.tencent.mm.opensdk.SEND_REQ";
    public static final String ACTION_REGISTER = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";
    /** The open SDK level WeChat states in its manifest meta-data. */
    public static final String META_SUPPORT_API = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";

    /**
     * checkSignature is ignored here; the WeChat SDK uses it to decide whether to verify WeChat's
     * signing certificate.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public int getWXAppSupportAPI() {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
                    return info.metaData == null ? 0 : info.metaData.getInt(META_SUPPORT_API);
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean registerApp(String id) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                context.sendBroadcast(new Intent(ACTION_REGISTER).setPackage(WECHAT_PACKAGE)
                        .putExtra("wx_app_id", id).putExtra("wx_app_package", context.getPackageName()));
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                // No argument check is made: the WeChat SDK first calls the request's checkArgs
                // and returns false if it fails, and BaseReq here has no checkArgs.
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                Intent intent = new Intent(ACTION_SEND_REQ).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle)
                        .putExtra("wx_app_id", appId).putExtra("wx_app_package", context.getPackageName());
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("wx_type")) {
                    return false;
                }
                BaseResp resp;
                // Only answers are handled: the WeChat SDK also hands requests that WeChat starts
                // to handler.onReq, which this stub never calls.
                switch (extras.getInt("wx_type")) {
                    case 1:
                        resp = new SendAuth.Resp();
                        break;
                    case 2:
                        resp = new SendMessageToWX.Resp();
                        break;
                    case 19:
                        resp = new WXLaunchMiniProgram.Resp();
                        break;
                    default:
                        return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
