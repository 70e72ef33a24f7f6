/*
 * Sends a single mobile number, saved as constructor arg 0 and checked for emptiness in
 * onPreSerialize before it is appended.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.BaseRequest;

public class MobileRequest extends BaseRequest {

    public MobileRequest(String mobile, NEConfig config) {
        super(config);
        saveConstructArgs(mobile);
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        // The cast relies on arg 0 being the String saved by the constructor.
        final String mobile = (String) getArg(0);
        if(TextUtils.isEmpty(mobile)) {
            tellInvalidParam("The input mobile is empty");
        }
        appendParameter("mobile", mobile);
    }
}
