/*
 * Receives each failed call's API, error type, code, message and info, along with a Context.
 */
package com.netease.loginapi.expose;

import android.content.Context;

/**
 * 全局错误处理，返回 true 时不再回调调用者
 */
public interface URSErrorHandler {
    boolean handle(Context context, URSAPI api, int type, int code, String message, Object info);
}
