/*
 * Exchanges a ticket using a signature. onPreSerialize rejects an empty ticket with URSException
 * 1003 and appends it. It then appends a signature that SignUtils builds from the client private
 * key, the ticket and the device id already on the request.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseRequest;
import com.netease.loginapi.util.SignUtils;

/**
 * 用户使用ticket和sign信息，构造此类请求对象
 */
public class TicketSignRequest extends BaseRequest {
    /**
     * 用于置换token的ticket
     */
    private transient String ticket;

    public TicketSignRequest(String ticket, NEConfig config) {
        super(true, config);
        this.ticket = ticket;
    }

    private String createSign() throws Exception {
        return SignUtils.createSign("", true, mConfig.getURSClientPrivateKey(), ticket, queryParam("uniqueID"));
    }

    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (TextUtils.isEmpty(ticket)) {
            throw URSException.ofIO(1003, "用于置换token的ticket为空");
        }
        appendParameter("ticket", ticket);
        try {
            appendParameter("sign", createSign());
        } catch (Exception e) {
            // Any signing error becomes URSException code 1006, and the original exception is not
            // passed on.
            throw URSException.ofIO(1006, "");
        }
    }
}
