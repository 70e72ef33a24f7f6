/*
 * Supplies, as two strings, the captcha text the user typed and the captcha's version.
 */
package com.netease.loginapi.impl.callback;

/**
 * 服务器要求图形验证时，给出用户输入的验证码
 */
public interface CaptureCallback {
    String getCapture();

    String getCaptureVersion();
}
