/*
 * Defines integer ad event ids and result codes, and turns an event, a code and an optional
 * message into a JSON string for callbacks.
 */
package com.netease.bugo.sdk.open.ad;

import org.json.JSONObject;

/**
 * 广告事件与回调码
 *
 */

public class AdEvent {

    public static final int EVENT_INIT = 0;//init初始化
    public static final int EVENT_VIDEO_SHOW = 1;//视频播放
    public static final int EVENT_VIDEO_SKIP = 2;//视频跳过
    public static final int EVENT_VIDEO_CLICK = 3;//视频广告被点击
    public static final int EVENT_VIDEO_REWARD = 4;//视频奖励
    public static final int EVENT_VIDEO_CLOSE = 5;//视频关闭

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = -1;

    /**
     * Builds an object with eventName and code, and adds message only when it is non-null. For
     * example, output(EVENT_VIDEO_REWARD, CODE_SUCCESS, null) holds eventName 4 and code 0.
     */
    public static String output(int eventName, int code, String message) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("eventName", eventName);
            jo.put("code", code);
            if (message != null) {
                jo.put("message", message);
            }
            return jo.toString();
        } catch (Exception ignore) {
        }
        // Any JSON error is swallowed, and an empty string is returned.
        return "";
    }
}
