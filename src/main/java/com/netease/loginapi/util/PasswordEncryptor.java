/*
 * Turns a password into the 32 lowercase hex digits of its UTF-8 MD5 digest. A null password or
 * any other failure gives null.
 */
package com.netease.loginapi.util;

import java.security.MessageDigest;

/**
 * 密码以 MD5 十六进制发送
 */
public class PasswordEncryptor {
    public static String encrypt(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
