/*
 * Result of one channel call: either a result string, or a message with a code.
 */
package com.netease.bugo.pointsdk.common.callbacks;

/**
 * 渠道接口的结果；失败码见 Codes
 */
public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String error, int code);
}
