/*
 * Implements the Lua-facing account interface: WeChat, WeChat mini program and QQ login, phone SMS
 * login, channel login through the point info service, one-pass carrier login, and a shared user
 * list kept in a file. init must run first, because it builds the authorizers from BugoConfig and
 * decides whether one-pass is enabled. Async methods return {0, null} at once and report later
 * through callback objects. WeChat and mini program share one LuaAuthCallbackStore keyed by a
 * random UUID state, QQ uses its own LuaAuthCallback, and each phone request gets a new
 * UrsLoginCallback. Query methods return {0, null, value}.
 */
package com.netease.bugo.sdk.account;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.IPointCallback;
import com.netease.bugo.sdk.b.PhoneLogin;
import com.netease.bugo.sdk.b.QqLogin;
import com.netease.bugo.sdk.b.WxLogin;
import com.netease.bugo.sdk.b.WxMiniProgramLogin;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.lua.interfaces.IAccount;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.util.FileUtils;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OnePassLoginTicket;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.urs.android.sfl.OnePassSdk;
import com.netease.urs.android.sfl.OnePassSdkConfig;
import com.netease.urs.android.sfl.OnePassSdkFactory;
import com.netease.urs.android.sfl.SdkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

import org.keplerproject.luajava.LuaObject;

public class Account implements IAccount {
    /**
     * Null until initAuthorizers sees a WeChat app id; the availability methods test for null
     * before asking the authorizer.
     */
    private WxLogin mWxAuthorizer;
    private WxMiniProgramLogin mMiniAuthorizer;
    private PhoneLogin mUrsAuthorizer;
    private QqLogin mQQAuthorizer;

    /**
     * Set in init only when a one-pass biz id is configured; opTicketLoginAsync uses it to look up
     * the NEConfig whose id is returned with the token.
     */
    private String mUrsProduct;

    /**
     * Given to both the WeChat and the mini program authorizer, so pending states from either
     * login share the same maps and the same pendingKey.
     */
    private LuaAuthCallbackStore wxCallback = new LuaAuthCallbackStore();
    private LuaAuthCallback mQQCallback = new LuaAuthCallback();
    /**
     * Becomes true only when init finds both the one-pass biz id and the YD biz id.
     */
    private boolean mIsSupportOnePass = false;
    /**
     * Stays null unless one-pass is enabled; each op*Async method checks it and returns {-1, null}
     * when it is null.
     */
    private OnePassSdk mOnePassSdk;

    private static final String USERS_FILE = "users";

    public void init(BugoConfig config){
        initAuthorizers(config);

        // The product is recorded whenever the one-pass biz id is set, but one-pass is switched on
        // only if the YD biz id is also present.
        if(!TextUtils.isEmpty(config.getUrsOnePassBizId())){
            //有适配一键登录
            mUrsProduct = config.getUrsProduct();
            Log.v("onepass", "product:" + mUrsProduct);
            if(!TextUtils.isEmpty(config.getYDBizId())){
                // The factory is initialised under the product key before getInstance fetches the
                // SDK under that same key.
                OnePassSdkFactory.init(mUrsProduct, new OnePassSdkConfig(config.getYDBizId()));
                mOnePassSdk = OnePassSdkFactory.getInstance(mUrsProduct);
                mIsSupportOnePass = true;
            }
        }
    }

    /**
     * 读取所有记录过的账号列表
     */
    @Override
    public Object[] sharedUsers() {
        // Stays empty if anything below throws, so a failed read looks the same as an empty file.
        String usersData = "";
        try{
            File usersFile = new File(FileUtils.getDeviceWritableRootPath() + "/" + USERS_FILE);
            if(!usersFile.exists()){
                // Creating the file on first use makes the first read return an empty string
                // rather than fail on a missing file.
                usersFile.createNewFile();
            }
            FileInputStream is = new FileInputStream(usersFile);
            byte[] bytes = new byte[SIZE];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in SIZE (4096) byte chunks until read returns 0 or -1. For example, a
            // 5000-byte file is read as 4096 + 904 bytes, then decoded whole.
            while (true){
                int c = is.read(bytes);
                if(c > 0){
                    out.write(bytes, 0, c);
                }else{
                    break;
                }
            }
            // Decodes with the platform default charset, the same charset saveSharedUsers uses
            // through getBytes(), so written text reads back unchanged.
            usersData = out.toString();
            is.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The status is always 0; read errors are only printed.
        return new Object[]{0, null, usersData};
    }

    /**
     * 保存账号列表
     */
    @Override
    public Object[] saveSharedUsers(String usersInfo) {

        try{
            File usersFile = new File(FileUtils.getDeviceWritableRootPath() + "/" + USERS_FILE);
            if(!usersFile.exists()){
                usersFile.createNewFile();
            }
            // FileOutputStream opened without append truncates the file, so each save replaces the
            // whole list.
            FileOutputStream os = new FileOutputStream(usersFile);
            os.write(usersInfo.getBytes());
            os.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returns 0 even when writing failed.
        return new Object[]{0, null};
    }

    @Override
    public Object[] wxLoginAsync(LuaObject callback, Object ctx) {
        // A random state ties the eventual WeChat reply to this callback and ctx.
        String state = UUID.randomUUID().toString();
        wxCallback.register(state, callback, ctx);
        mWxAuthorizer.login(null, state);
        return new Object[] {0, null};
    }

    @Override
    public Object[] miniLoginAsync(LuaObject callback, Object ctx, String userName) {
        // The state is registered, but the mini program login receives userName instead. The
        // callback is therefore found only if the reply carries this state or none; with none, the
        // store uses the last registered state.
        String state = UUID.randomUUID().toString();
        wxCallback.register(state, callback, ctx);
        mMiniAuthorizer.login(null, userName);
        return new Object[] {0, null};
    }

    @Override
    public Object[] requestVerifyCodeAsync(LuaObject callback, Object ctx, String mobileNo) {
        Object[] result;
        // Only null is rejected; an empty string still reaches the SMS request.
        if (mobileNo == null) {
            result = new Object[] {-1, "手机号码不能为空"};
        }else{
            // Each request gets its own UrsLoginCallback, so overlapping requests do not overwrite
            // each other's callback.
            mUrsAuthorizer.requestSmsCode(mobileNo, new UrsLoginCallback(callback, ctx));
            result = new Object[] {0, null};
        }
        return result;
    }

    @Override
    public Object[] ursLoginPhoneAsync(LuaObject callback, Object ctx, String phoneNumber, String verifyCode) {
        Object[] result;
        if (phoneNumber == null) {
            result = new Object[] {-1, "手机号码不能为空"};
        } else if (verifyCode == null){
            result = new Object[] {-1, "验证码不能为空"};
        }else{
            mUrsAuthorizer.verifySmsCode(phoneNumber, verifyCode, new UrsLoginCallback(callback, ctx));
            result = new Object[] {0, null};
        }
        return result;
    }
    @Override
    public Object[] wxAvailable() {

        // False both when WeChat is not configured and when the authorizer reports itself
        // unavailable.
        return new Object[]{0, null, mWxAuthorizer != null && mWxAuthorizer.isAvailable()};
    }

    @Override
    public Object[] qqAvailable() {

        return new Object[]{0, null, mQQAuthorizer != null && mQQAuthorizer.isAvailable()};
    }

    @Override
    public Object[] qqLoginAsync(LuaObject callback, Object ctx) {
        String state = UUID.randomUUID().toString();
        // QQ keeps a separate callback object, so its states never mix with WeChat's pending
        // states.
        mQQCallback.register(state, callback, ctx);
        mQQAuthorizer.login(BugoSDK.getInstance().getCurrentActivity(), state);
        return new Object[]{0, null};
    }

    @Override
    public Object[] miniAvailable() {
        return new Object[]{0, null, mMiniAuthorizer != null && mMiniAuthorizer.isAvailable()};
    }

    @Override
    public Object[] channelLoginAsync(final LuaObject callback, final Object ctx, int userType) {
        try {
            // userType is forwarded to the point service, and the reply reaches Lua through the
            // stub.
            BugoManager.getInstance().getPointInfo().requestPoint(userType, new IPointCallback.PointCallbackStub() {
                @Override
                public void onResult(int resultCode, String resultMessage, String result) throws RemoteException {
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[] {resultCode, resultMessage, result});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[] { -1, "远程调用失败"};
        }
        return new Object[] {0, null};
    }

    @Override
    public Object[] channelLogoutAsync(final LuaObject callback, final Object ctx) {
        try {
            // Nothing is logged out here; a callback is registered with the point service, and Lua
            // hears back whenever the service invokes it.
            BugoManager.getInstance().getPointInfo().registerCallback(new IPointCallback.PointCallbackStub(){

                @Override
                public void onResult(int resultCode, String resultMessage, String result) throws RemoteException {
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[] {resultCode, resultMessage, result});
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[] {-1, "远程调用失败"};
        }

        return new Object[] {0, null};
    }

    @Override
    public Object[] isChannelLogined() {
        try {
           // The service's isEnabled flag is what Lua receives as the channel logged-in state.
           boolean result = BugoManager.getInstance().getPointInfo().isEnabled();
           return new Object[] {0,null, result};
        } catch (RemoteException e) {
            e.printStackTrace();
            return new Object[]{-1, "PointSDK调用出错"};
        }
    }

    @Override
    public Object[] opGetCarrier() {
        // Default 5 survives when getOperatorType throws, and UNKNOWN also leaves it at 5.
        // Otherwise CT gives 1, CM 2, CU 3, NO_PERMISSION 4, and any other value 0.
        int result = 5;
        try {
            switch (SdkHelper.getOperatorType(BugoSDK.getInstance().getCurrentActivity())) {
                case UNKNOWN:
                    break;
                case CT:
                    result = 1;
                    break;
                case CM:
                    result = 2;
                    break;
                case CU:
                    result = 3;
                    break;
                case NO_PERMISSION:
                    result = 4;
                    break;
                default:
                    result = 0;
                    break;
            }
        }catch (Exception e){

        }

        return new Object[]{0, null, result};
    }

    @Override
    public Object[] isSupportOnePass() {
        return new Object[]{0, null, mIsSupportOnePass};
    }

    @Override
    public Object[] opGetMobileNumberAsync(LuaObject callback, Object ctx) {
        if(mOnePassSdk != null){
            Log.d("onepass", "opGetMobileNumberAsync");
            mOnePassSdk.tryGetPhoneNumber(new com.netease.urs.android.sfl.callback.Callback<String>() {
                @Override
                public void onSuccess(String pn) {
                    Log.d("onepass", "success=" + pn);
                    // On success the phone number string is the third value; on error only code
                    // and message are passed.
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[]{0, null, pn});
                }
                @Override
                public void onError(int code, String message) {
                    Log.d("onepass", "error=" + code + "," + message);
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[]{code, message});
                }
            });
            return new Object[]{0, null};
        }else{
            return new Object[]{-1, null};
        }
    }

    @Override
    public Object[] opGetTicketAsync(LuaObject callback, Object ctx) {
        if(mOnePassSdk != null){
            mOnePassSdk.getOnePassLoginTicket(new com.netease.urs.android.sfl.callback.Callback<OnePassLoginTicket>() {
                @Override
                public void onSuccess(OnePassLoginTicket onePassLoginTicket) {
                    // Success passes the ticket and the mobile number as third and fourth values,
                    // for a later opTicketLoginAsync.
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[]{0, null, onePassLoginTicket.getTicket(), onePassLoginTicket.getMobile()});
                }
                @Override
                public void onError(int code, String message) {
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[]{code, message});
                }
            });
            return new Object[]{0, null};
        }else{
            return new Object[]{-1, null};
        }
    }

    @Override
    public Object[] opTicketLoginAsync(LuaObject callback, Object ctx, String ticket) {
        if(mOnePassSdk != null){
            mOnePassSdk.doTicketLogin(ticket, new LoginOptions(), new com.netease.urs.android.sfl.callback.Callback<URSAccount>() {
                @Override
                public void onSuccess(URSAccount ursAccount) {
                    // The id of the product's login config is returned beside the account token.
                    NEConfig config = URSdk.getConfig(mUrsProduct);
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[]{0, null, ursAccount.getToken(), config.getId()});
                }
                @Override
                public void onError(int code, String message) {
                    BugoManager.getInstance().callFunction(callback, ctx, new Object[]{code, message});
                }
            });
            return new Object[]{0, null};
        }else{
            return new Object[]{-1, null};
        }
    }

    /**
     * Null when no WeChat app id was configured.
     */
    public WxLogin getWxAuthorizer() {
        return mWxAuthorizer;
    }

    /**
     * WeChat and mini program authorizers are created together only when a WeChat app id exists,
     * and QQ only when a QQ app id exists. The phone authorizer is created for any non-null
     * config; a null config leaves every authorizer null.
     */
    private void initAuthorizers(BugoConfig config) {
        if (config != null) {
            if (config.getWechatAppId() != null) {
                mWxAuthorizer = new WxLogin();
                mWxAuthorizer.init(config);
                mWxAuthorizer.setCallback(wxCallback);

                mMiniAuthorizer = new WxMiniProgramLogin();
                mMiniAuthorizer.init(config);
                mMiniAuthorizer.setCallback(wxCallback);
            }

            if (config.getQQAppId() != null) {
                mQQAuthorizer = new QqLogin();
                mQQAuthorizer.init(config);
                mQQAuthorizer.setCallback(mQQCallback);
            }

            // urs
            mUrsAuthorizer = new PhoneLogin();
            mUrsAuthorizer.init(config);
        }
    }

    public QqLogin getQQAuthorizer() {
        return mQQAuthorizer;
    }


    /**
     * Chunk size for reading the users file in sharedUsers.
     */
    private static final int SIZE = 4096;
}
