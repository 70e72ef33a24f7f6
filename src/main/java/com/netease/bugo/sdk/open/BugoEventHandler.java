/*
 * Receives each SDK event as an integer code with a message string.
 */
package com.netease.bugo.sdk.open;

/**
 * SDK 发给游戏的事件
 */
public interface BugoEventHandler {
    void onEvent(int code, String message);
}
