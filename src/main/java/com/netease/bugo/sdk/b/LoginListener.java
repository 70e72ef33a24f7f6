/*
 * Receives a login's token on success, a failure code with message, or a cancellation.
 */
package com.netease.bugo.sdk.b;

/**
 * 登录回调
 */
public interface LoginListener {

  void onSuccess(String token);

  void onFail(int resultCode, String errorMsg);

  void onCancel();

}
