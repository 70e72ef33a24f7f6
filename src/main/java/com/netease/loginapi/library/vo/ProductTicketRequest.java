/*
 * Sends a ticket together with its source product. Both are saved as constructor args 0 and 1 and
 * are appended in onPreSerialize without any checks.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.library.BaseRequest;

public class ProductTicketRequest extends BaseRequest {
    public ProductTicketRequest(String sourceProduct, String ticket, NEConfig config) {
        super(config);
        saveConstructArgs(sourceProduct, ticket);
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        String sourceProduct = (String) getArg(0);
        appendParameter("ticket", getArg(1));
        appendParameter("sourceProduct", sourceProduct);
    }
}
