/*
 * Forwards a named scene or event with string data.
 */
package com.netease.bugo.sdk.lua.interfaces;

/**
 * cocos2dx extern
 */
public interface ICocos {
    Object[] showScene(String sceneName, String data);

    Object[] sendEvent(String eventName, String data);


}
