/*
 * Wraps a replaceable IPointSDKImpl and adds an init guard, dispatch by name, and a property store
 * that belongs to this object. init sets the flag and then forwards to the implementation. Until
 * init runs, login, logout, pay and call report POINT_SDK_NOT_INIT through the callback and do
 * nothing more. call turns the names "login", "logout" and "pay" into the typed methods after
 * parsing their JSON params, and passes any other name to the implementation. exit forwards to the
 * implementation, then drops it and clears the flag.
 */
package com.netease.bugo.pointsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.netease.bugo.pointsdk.common.callbacks.ApiCallback;
import com.netease.bugo.pointsdk.common.data.PayParams;
import com.netease.bugo.pointsdk.common.data.PropContainer;
import com.netease.bugo.pointsdk.common.enums.Codes;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDK;
import com.netease.bugo.pointsdk.common.interfaces.IPointSDKImpl;
import com.netease.bugo.pointsdk.common.interfaces.IPropContainer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePointSDK implements IPointSDK {
    protected static final String TAG = "PointSDK";

    protected BasePointSDK(IPointSDKImpl implSDK) {
        this.mImplSDK = implSDK;
        this.mPropContainer = new PropContainer();
    }

    /**
     * Reads the integer manifest meta-data "POINT_SDK". It returns 0 when there is no meta-data
     * bundle, when the key is absent (Bundle.getInt defaults to 0), or when the package lookup
     * fails.
     */
    public static int getVersion(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getInt("POINT_SDK");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Can be replaced at any time through setImpl, and is set to null by exit.
     */
    private IPointSDKImpl mImplSDK;
    private IPropContainer mPropContainer;
    /**
     * Set only by init and cleared only by exit; checkInit reads it.
     */
    private boolean mInit = false;

    @Override
    public String getChannelType() {
        return mImplSDK.getChannelType();
    }

    @Override
    public void init(Context context) {
        this.mInit = true;
        mImplSDK.init(context);
    }

    @Override
    public void exit() {
        mImplSDK.exit();
        mImplSDK = null;
        this.mInit = false;
    }

    @Override
    public void login(int loginType, ApiCallback callback) {
        // When checkInit returns false it has already reported the failure, so the method just
        // returns.
        if (!checkInit(callback)) return;

        mImplSDK.login(loginType, callback);
    }

    @Override
    public void logout(ApiCallback callback) {
        if (!checkInit(callback)) return;

        mImplSDK.logout(callback);
    }

    @Override
    public boolean isLoggedIn() {
        return mImplSDK.isLoggedIn();
    }

    @Override
    public void pay(PayParams payParams, ApiCallback callback) {
        if (!checkInit(callback)) return;

        mImplSDK.pay(payParams, callback);
    }

    @Override
    public void call(String functionName, Context context, String params, ApiCallback callback) {
        if (!checkInit(callback)) return;

        switch (functionName) {
            case "login":
                // If params is not valid JSON or has no "loginType", type stays 0 and login still
                // runs. For example, {"loginType":2} calls login(2, callback).
                int type = 0;
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    type = jsonObject.getInt("loginType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                login(type, callback);
                break;
            case "logout":
                logout(callback);
                break;
            case "pay":
                try {
                    // Throws JSONException when the JSON is malformed or a field has the wrong
                    // type. In that case pay is skipped and POINT_SDK_INNER_ERR is reported.
                    PayParams payParams = new PayParams(params);
                    pay(payParams, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure("参数Json解析错误", Codes.POINT_SDK_INNER_ERR);
                }
                break;
            default:
                // Unknown names go to the implementation unchanged, together with the context.
                mImplSDK.call(functionName, context, params, callback);
                break;
        }
    }

    @Override
    public boolean payAfterLogin() {
        return mImplSDK.payAfterLogin();
    }

    @Override
    public Object getProp(String name) {
        // Properties live in this object's own container, so replacing the implementation through
        // setImpl does not clear them.
        return mPropContainer.getProp(name);
    }

    @Override
    public void setProp(String name, Object value) {
        mPropContainer.setProp(name, value);
    }

    @Override
    public String getPropString(String name) {
        return mPropContainer.getPropString(name);
    }

    @Override
    public void setPropString(String name, String value) {
        mPropContainer.setPropString(name, value);
    }

    @Override
    public int getPropInt(String name) {
        return mPropContainer.getPropInt(name);
    }

    @Override
    public void setPropInt(String name, int value) {
        mPropContainer.setPropInt(name, value);
    }

    @Override
    public void setImpl(IPointSDKImpl implSDK) {
        this.mImplSDK = implSDK;
    }

    @Override
    public IPointSDKImpl getImpl() {
        return mImplSDK;
    }

    /**
     * With a null callback the failure goes unreported, but the return value is false all the
     * same, so callers still stop.
     */
    protected boolean checkInit(ApiCallback callback) {
        if (!mInit && callback != null) {
            callback.onFailure("should init first", Codes.POINT_SDK_NOT_INIT);
        }
        return mInit;
    }
}
