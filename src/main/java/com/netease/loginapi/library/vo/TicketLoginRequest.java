/*
 * Logs in with a ticket by reusing MobileLoginRequest with an empty mobile and password. Its
 * onPreSerialize replaces the parent's entirely and sends only the login option flags and the
 * URL-encoded ticket.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.impl.callback.CaptureCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TicketLoginRequest extends MobileLoginRequest {

    public TicketLoginRequest(String ticket, LoginOptions options, NEConfig config, CaptureCallback callback) {
        super("", "", options, config, callback);
        this.saveConstructArgs(ticket);
    }

    @Override
    public void onPreSerialize() {
        String ticket = (String) getArg(0);
        if(TextUtils.isEmpty(ticket)) {
            tellInvalidParam("ticket is empty");
        }
        appendLoginOptions();
        // UTF-8 is a charset every Java platform must support, so the encoding does not fail and
        // the ticket is appended URL-encoded.
        try {
            appendParameter("ticket", URLEncoder.encode(ticket, "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {
        }
    }
}
