/*
 * Receives each call's outcome: the API, its result or error fields, and the caller's tag.
 */
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object tag);

    void onError(URSAPI api, int type, int code, String message, Object info, Object tag);
}
