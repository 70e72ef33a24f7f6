/*
 * Builds the single channel SDK of this build on BasePointSDK, with BaseChannel as its
 * implementation. getInstance creates it on the first call, and the constructor records the
 * channel type as the pointChannel property. BaseChannel's init and exit do nothing, isLoggedIn
 * and payAfterLogin return false, and login, logout, pay and call report failure to their
 * callback.
 */
package com.netease.bugo.pointsdk;

import android.content.Context;

import com.netease.bugo.pointsdk.common.BasePointSDK;
import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.enums.Codes;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDKImpl;

/**
 * The channel SDK of this build. The build's flavor is the base one, with no store SDK in it, so
 * its channel logs no one in and takes no payment: each such call answers UNSUPPORTED_SERVICE.
 */
public class PointSDK extends BasePointSDK {
    private static PointSDK instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PointSDK getInstance() {
        if (instance == null) {
            instance = new PointSDK();
        }
        return instance;
    }

    private PointSDK() {
        super(new BaseChannel());
        // Stores whatever getChannelType() returns at construction as the pointChannel string
        // property.
        setPropString("pointChannel", getChannelType());
    }

    /**
     * 没有渠道 SDK 的基础渠道
     */
    static class BaseChannel implements IPointSDKImpl {
        static final String TYPE = "base";

        /**
         * A null callback turns the call into a no-op; otherwise the message names the call, e.g.
         * "pay is not supported by the base channel".
         */
        private static void unsupported(String name, ApiCallback callback) {
            if (callback != null) {
                callback.onFailure(name + " is not supported by the " + TYPE + " channel", Codes.UNSUPPORTED_SERVICE);
            }
        }

        @Override
        public String getChannelType() {
            return TYPE;
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public void exit() {
        }

        @Override
        public void login(int loginType, ApiCallback callback) {
            unsupported("login", callback);
        }

        @Override
        public void logout(ApiCallback callback) {
            unsupported("logout", callback);
        }

        @Override
        public boolean isLoggedIn() {
            return false;
        }

        @Override
        public void pay(PayParams payParams, ApiCallback callback) {
            unsupported("pay", callback);
        }

        @Override
        public void call(String functionName, Context context, String params, ApiCallback callback) {
            // The function name itself goes into the message, so call("share", ...) fails with
            // "share is not supported by the base channel".
            unsupported(functionName, callback);
        }

        @Override
        public boolean payAfterLogin() {
            return false;
        }
    }
}
