/*
 * Immutable value holding the username, mobile, password and SMS code for a mail account
 * registration. Every field is set once in the constructor and read only through getters, with no
 * checks for null or empty values.
 */
package com.netease.loginapi.expose.vo;

public class MailUserRegisterInfo {
    private final String username;
    private final String mobile;
    private final String password;
    private final String smscode;

    public MailUserRegisterInfo(String username, String mobile, String password, String smscode) {
        this.username = username;
        this.mobile = mobile;
        this.password = password;
        this.smscode = smscode;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPassword() {
        return password;
    }

    public String getSmscode() {
        return smscode;
    }
}
