/*
 * Holds the Android Context that capability modules receive when they are installed.
 */
package com.netease.loginapi;

import android.content.Context;

/**
 * 能力模块安装时可用的环境
 */
public class URSdkEnv {
    private final Context context;

    public URSdkEnv(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
