/*
 * Receives login success, error and status results as untyped object arrays.
 */
package com.netease.bugo.sdk.b;

public interface LoginCallback {
    void onSuccess(Object[] objs);
    void onError(Object[] objs);
    void onStatus(Object[] objs);
}
