/*
 * Wraps one int flag from a mobile registration, fixed at construction.
 */
package com.netease.loginapi.expose.vo;

public class MobileUserRegInfo {
    private final int flag;

    public MobileUserRegInfo(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
