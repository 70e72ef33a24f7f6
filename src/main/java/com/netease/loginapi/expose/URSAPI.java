/*
 * Names every SDK call. Each call has one int code that packs its module into the high 16 bits and
 * its event into the low 16, built with CodeMerge.merge.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.util.CodeMerge;

/**
 * SDK 的接口。code 的高 16 位为模块，低 16 位为事件
 */
public enum URSAPI {
    SDK_INIT(1, 1),
    CHECK_TOKEN(2, 1),
    CHECK_MOBILE_TOKEN(2, 2),
    LOGIN(2, 3),
    MOBILE_LOGIN(2, 4),
    AUTH_WX(3, 1),
    AUTH_QQ_UNIONID(3, 2),
    AUTH_QQ(3, 3),
    AUTH_SINA_WEIBO(3, 4),
    AUTH_ALIPAY(3, 5),
    AUTH_ALIPY_V2(3, 6),
    AQUIRE_SMS_CODE(4, 1),
    VERTIFY_SMS_CODE(4, 2),
    UNKNOWN(0, 0);

    public final int code;

    URSAPI(int module, int event) {
        code = CodeMerge.merge(module, event);
    }

    /**
     * Searches all constants in order, and any unmatched code gives UNKNOWN. For example,
     * from(131075) is LOGIN, since merge(2, 3) = 2 << 16 | 3.
     */
    public static URSAPI from(int code) {
        for (URSAPI api : values()) {
            if (api.code == code) {
                return api;
            }
        }
        return UNKNOWN;
    }
}
