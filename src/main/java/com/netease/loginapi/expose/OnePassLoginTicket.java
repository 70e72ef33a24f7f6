/*
 * Immutable pair of a one-pass login ticket and the mobile number it belongs to. Both are fixed at
 * construction and only read afterwards.
 */
package com.netease.loginapi.expose;

/**
 * 一键登录的票据和它对应的手机号
 */
public class OnePassLoginTicket {
    private final String ticket;
    private final String mobile;

    public OnePassLoginTicket(String ticket, String mobile) {
        this.ticket = ticket;
        this.mobile = mobile;
    }

    public String getTicket() {
        return ticket;
    }

    public String getMobile() {
        return mobile;
    }
}
