/*
 * Copies the type, code, message and server info from the failed task's error and adds that task's
 * API, so callers can tell it apart.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

/**
 * 接口之前必须完成的任务（如 SDK 初始化）失败，错误属于那个任务的接口
 */
public class PretaskException extends URSException {
    private final URSAPI api;

    public PretaskException(URSAPI api, URSException cause) {
        super(cause.getType(), cause.getCode(), cause.getMessage(), cause.getUrsErrorInfo());
        this.api = api;
    }

    public URSAPI getAPI() {
        return api;
    }
}
