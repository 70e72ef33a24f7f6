/*
 * Passes an API status, its code, api code and extra value to Trace.p with a format string.
 */
package com.netease.loginapi;

import com.netease.loginapi.util.Trace;

/**
 * 接口状态的上报
 */
public abstract class AbstractURSSdk {
    /** 成功时 module 为接口的模块，失败时为接口的事件并带错误码 */
    public static void dispatchMessage(int module, int code, int apiCode, Object extra) {
        Trace.p(AbstractURSSdk.class, "status module=%d code=%d api=%d extra=%s", module, code, apiCode, extra);
    }
}
