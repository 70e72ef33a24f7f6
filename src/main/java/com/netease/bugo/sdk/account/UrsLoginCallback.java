/*
 * Carries one Lua callback and context for a single phone SMS request and turns login results into
 * callFunction arguments.
 */
package com.netease.bugo.sdk.account;

import android.util.Log;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.b.LoginCallback;
import com.netease.loginapi.expose.vo.URSAccount;

import org.keplerproject.luajava.LuaObject;

public class UrsLoginCallback implements LoginCallback {

    LuaObject callback;
    Object context;

    public UrsLoginCallback(LuaObject callback, Object context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(Object[] objects) {
        try{
                Object[] args;

                // The code expects objects[0] to be a URSAccount and objects[1] the ursId, giving
                // {0, null, token, ursId}. A null array gives just {0, null}.
                if (objects != null){
                    URSAccount account = (URSAccount) objects[0];
                    String ursId = (String) objects[1];
                    args = new Object[] {0, null, account.getToken(), ursId};
                    Log.e("lua", "urs_token received  ursId:  " + ursId);
                }else {
                    Log.e("lua", "urs call back no params");
                    args = new Object[]{0, null};
                }

                BugoManager.getInstance().callFunction(callback, context, args);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    @Override
    public void onError(Object[] objects) {
        // Error arrays go to Lua unchanged as the argument list.
        BugoManager.getInstance().callFunction(callback, context, objects);
    }

    /**
     * Status results are ignored for phone login.
     */
    @Override
    public void onStatus(Object[] objects) {
        // not use
    }
}
