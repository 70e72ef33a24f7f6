/*
 * Maps SDK error codes to Chinese text; any code without a case falls back to a label with the
 * number, so 42 gives 错误42.
 */
package com.netease.bugo.sdk.core;

/**
 * 返回给游戏的错误码的说明
 */
public class ErrorMessages {
    public static String getMessage(int code) {
        switch (code) {
            case 1001:
                return "登录失败";
            case 1002:
                return "取消登录";
            case 10000:
                return "未知错误";
            default:
                return "错误" + code;
        }
    }
}
