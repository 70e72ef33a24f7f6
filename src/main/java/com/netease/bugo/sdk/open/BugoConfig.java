/*
 * Loads the app's SDK settings once, at construction, from the Base64-encoded JSON asset
 * bugo.config, and exposes them through getters. Both constructors keep the given context and its
 * application context, then parse. A read or parse failure is printed and leaves the remaining
 * fields at their defaults. The parsed JSONObject is kept so that getPointInfo can read nested
 * sections later and updateChannel can override the social app ids for a channel.
 */
package com.netease.bugo.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.netease.bugo.sdk.ui.toast.IconToast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BugoConfig {
    // 客户端类型
    public static final int TYPE_FREE = 0;      // 免费
    public static final int TYPE_MEMBER = 1;    // 会员
    public static final int TYPE_VIP = 2;       // VIP

    public static final int SCREEN_LANDSCAPE = 0;   // 横屏
    public static final int SCREEN_PORTRAIT = 1;    // 竖屏

    public static final int EVENT_CHECK_IAP = 100;  // 支付验证

    /**
     * The whole decoded config. It stays null when the asset is missing or is not valid JSON, so
     * getPointInfo returns null and updateChannel does nothing.
     */
    private JSONObject jsonObject;
    private String mUrsPublic;
    private String mUrsPrivate;
    private String mUrsProduct;
    private String mWeiboAppId;
    private String mWechatAppId;
    private String mQQAppId;
    private String mAppId;
    private String mAppKey;
    private String mYDBizId;
    private Context mAppContext;
    private Context mContext;
    /**
     * Stays 0, equal to TYPE_FREE, when client_type is absent.
     */
    private int mClientType;
    private boolean mIsShowLaunchScreen = true;
    /**
     * Any int under orientation is stored as is, with no check against the SCREEN_ constants.
     */
    private int mDirection = SCREEN_PORTRAIT;

    private String originStr;

    public BugoConfig(Context context) {
        mContext = context;
        mAppContext = context.getApplicationContext();
        parse(context);
    }

    public BugoConfig(Activity activity) {
        mContext = activity;
        mAppContext = activity.getApplicationContext();
        parse(activity);
    }

    public String getUrsOnePassBizId() {
        return "biz";
    }

    public String getYDBizId() {
        return mYDBizId;
    }

    public String getWechatAppId() {
        Log.e("BugoConfig", "wechat:" + mWechatAppId);
        return mWechatAppId;
    }

    public String getQQAppId() {
        Log.e("BugoConfig", "qq:" + mQQAppId);
        return mQQAppId;
    }

    public boolean isShowLaunchScreen() {
        return mIsShowLaunchScreen;
    }

    public String getWeiboAppId() {
        Log.e("BugoConfig", "weibo:" + mWeiboAppId);
        return mWeiboAppId;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrsPublic() {
        return mUrsPublic;
    }

    public String getUrsPrivate() {
        return mUrsPrivate;
    }

    public String getUrsProduct() {
        return mUrsProduct;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public int getClientType() {
        return mClientType;
    }

    public int getScreenDirection() {
        return mDirection;
    }

    /**
     * Returns the object stored under the given key. It returns null when the config was not
     * parsed, the key is missing or its value is not an object; the JSONException is printed, not
     * thrown.
     */
    public JSONObject getPointInfo(String point) {
        if (jsonObject != null) {
            try {
                return jsonObject.getJSONObject(point);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getOrigin() {
        return originStr;
    }

    /**
     * Reads the asset, Base64-decodes it and sets each field only when its key is present, so an
     * absent key keeps the field's initializer value.
     */
    private void parse(Context context) {
        AssetManager assets = context.getAssets();
        try {
            InputStream inputStream = assets.open("bugo.config");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies at most 8192 bytes per read until read returns -1 at end of stream; for
            // example, a 20000-byte asset can arrive as 8192, 8192 and 3616 bytes.
            while ((read = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            inputStream.close();
            output.flush();
            byte[] result = output.toByteArray();
            output.close();

            originStr = new String(Base64.decode(result, Base64.NO_WRAP));
            Log.e("bugoconfig", originStr);
            jsonObject = new JSONObject(originStr);
            // app_id and app_key are read only as a pair; if either key is missing, both stay
            // null.
            if (jsonObject.has("app_id") && jsonObject.has("app_key")) {
                mAppId = jsonObject.getString("app_id");
                mAppKey = jsonObject.getString("app_key");
            }
            if (jsonObject.has("wechat_id")) {
                mWechatAppId = jsonObject.getString("wechat_id");
            }

            if (jsonObject.has("qq_id")) {
                mQQAppId = jsonObject.getString("qq_id");
            }

            if (jsonObject.has("weibo_id")) {
                mWeiboAppId = jsonObject.getString("weibo_id");
            }

            if (jsonObject.has("urs_public_android")) {
                mUrsPublic = jsonObject.getString("urs_public_android");
            }

            if (jsonObject.has("urs_private_android")) {
                mUrsPrivate = jsonObject.getString("urs_private_android");
            }

            if (jsonObject.has("one_pass_config")) {
                mYDBizId = jsonObject.getString("one_pass_config");
            }

            if (jsonObject.has("product_no")) {
                mUrsProduct = jsonObject.getString("product_no");
            }

            if (jsonObject.has("client_type")) {
                mClientType = jsonObject.getInt("client_type");
            }
            if (jsonObject.has("orientation")) {
                mDirection = jsonObject.getInt("orientation");
            }

            if (jsonObject.has("show_launch_screen")) {
                mIsShowLaunchScreen = jsonObject.getBoolean("show_launch_screen");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also runs after a failed parse, since mUrsProduct is then still null.
        if(TextUtils.isEmpty(mUrsProduct)) {
            // Shows the config error toast on the main thread every 5 seconds, the first one 5
            // seconds after construction.
            Observable.interval(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            IconToast.makeText(context, "配置文件错误", Toast.LENGTH_LONG).setIcon(2);
                        }
                    });
            // Falls back to the product code "a22", so getUrsProduct is never null or empty after
            // construction.
            mUrsProduct = "a22";
        }
    }

    /**
     * Overrides wechat_id, qq_id and weibo_id from the section named after the channel, using only
     * non-empty values; ids that the section lacks keep their top-level values. The channel
     * xiaomi_app reads the section xiaomi.
     */
    public void updateChannel(String channel) {
        if ("xiaomi_app".equals(channel)) {
            channel = "xiaomi";
        }
        if (jsonObject != null) {
            try {
                // getJSONObject throws when the channel has no section or the section is not an
                // object, so an unknown channel leaves every id unchanged.
                JSONObject channelJson = jsonObject.getJSONObject(channel);
                if (channelJson != null) {
                    if (channelJson.has("wechat_id") && !TextUtils.isEmpty(channelJson.getString("wechat_id"))) {
                        mWechatAppId = channelJson.getString("wechat_id");
                    }
                    if (channelJson.has("qq_id") && !TextUtils.isEmpty(channelJson.getString("qq_id"))) {
                        mQQAppId = channelJson.getString("qq_id");
                    }
                    if (channelJson.has("weibo_id") && !TextUtils.isEmpty(channelJson.getString("weibo_id"))) {
                        mWeiboAppId = channelJson.getString("weibo_id");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
