/*
 * Sound effects keyed by soundId; stopSound names a sound by the same soundId string that
 * playSoundAsync takes.
 */
package com.netease.bugo.sdk.lua.interfaces;

import org.keplerproject.luajava.LuaObject;

/**
 * 音效接口
 */
public interface IMedia {
    /**
     * 播放资源目录下的音效
     */
    Object[] playSoundAsync(LuaObject function, Object sender, String soundId, String resFile, int mode);

    Object[] stopSound(String soundId);
}
