/*
 * Single-method callback that receives debug output as one string.
 */
package com.netease.bugo.sdk.open;

/**
 * 脚本 bugo_debug 的输出
 */
public interface BugoDebugCallback {
    void onDebug(String message);
}
