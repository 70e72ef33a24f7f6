/*
 * Login switches, all false by default except encryptPassword, which starts true.
 */
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public boolean encryptPassword = true;
    public boolean alreadyMD5Password;
    public boolean abnormalQueryFlag;
    public boolean leakQueryFlag;
    public boolean ignoreLock;
}
