/*
 * Pairs a built captcha configuration with a Context. The constructor is private, so instances
 * come only from the factory, which calls build on the given builder at once.
 */
package com.netease.loginapi.expose.vo;

import android.content.Context;

import com.netease.nis.captcha.CaptchaConfiguration;

/**
 * 服务器要求图形验证时使用的验证码配置
 */
public class URSCaptchaConfiguration {
    private final CaptchaConfiguration configuration;
    private final Context context;

    private URSCaptchaConfiguration(CaptchaConfiguration configuration, Context context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static URSCaptchaConfiguration createCaptchaConfigurationBuilder(CaptchaConfiguration.Builder builder, Context context) {
        return new URSCaptchaConfiguration(builder.build(), context);
    }
}
