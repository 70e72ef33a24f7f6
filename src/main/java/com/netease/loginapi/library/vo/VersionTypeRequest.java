/*
 * Sends the fixed version string 2.4.5 together with an integer type saved as constructor arg 0.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.BaseRequest;

public class VersionTypeRequest extends BaseRequest {

    public VersionTypeRequest(int type, NEConfig config) {
        super(true, config);
        saveConstructArgs(type);
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        // Unboxing relies on arg 0 being the Integer saved by the constructor; a null there would
        // throw.
        final int type = (Integer) getArg(0);
        appendParameter("version", "2.4.5");
        appendParameter("type", type);
    }
}
