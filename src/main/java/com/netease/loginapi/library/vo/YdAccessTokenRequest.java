/*
 * Sends a business id, a token and an access token as parameters. The destination mobile goes
 * through the annotated desMobile field, which is filled only during onPreSerialize.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.utils.parameter.annotation.SerializedParam;

public class YdAccessTokenRequest extends BaseRequest {
    @SerializedParam(alias = "desMobile")
    private String desMobile;

    public YdAccessTokenRequest(String businessId, String ydToken,
                                String accessToken, String desMobile, NEConfig config) {
        super(config);
        saveConstructArgs(businessId, ydToken, accessToken, desMobile);
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        // Args 0 to 2 must all be non-empty, while arg 3 is not checked and is copied into the
        // field even when null.
        if (Commons.notEmpty(getArg(0), getArg(1), getArg(2))) {
            appendParameter("businessId", getArg(0));
            appendParameter("ydToken", getArg(1));
            appendParameter("accessToken", getArg(2));
            this.desMobile = (String) getArg(3);
        } else {
            tellInvalidParam("Invalid params");
        }
    }
}
