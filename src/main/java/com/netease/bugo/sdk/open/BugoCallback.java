/*
 * Single-method callback through which the game receives SDK result messages.
 */
package com.netease.bugo.sdk.open;

/**
 * SDK 给游戏的结果，message 为 JSON
 */
public interface BugoCallback {
    void onGetMessage(String message);
}
