// Stand-in for the NetEase crash reporter: called when an uncaught exception is caught.
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    void crashCallBack();
}
