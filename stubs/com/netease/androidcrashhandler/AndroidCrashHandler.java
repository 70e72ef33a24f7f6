// Stand-in for the NetEase crash reporter: catches uncaught exceptions, tells the callback, keeps a
// crash report (see MyNetworkUtils) and hands the exception on to the previous handler.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final AndroidCrashHandler instance = new AndroidCrashHandler();
    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private Thread.UncaughtExceptionHandler previous;

    public static AndroidCrashHandler getInstance() {
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public Map<String, String> getExceptionInfo(Throwable throwable) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("model", Build.MODEL);
        info.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        info.put("exception", throwable.toString());
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        info.put("stack", trace.toString());
        return info;
    }

    public synchronized void startCrashHandle(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (callBack != null) {
            callBack.crashCallBack();
        }
        MyPostEntity entity = new MyPostEntity(networkUtils.getDefaultPostEntity());
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS").format(new Date()) + ".dmp";
        entity.setFile(getExceptionInfo(throwable).get("stack"), name, "text/plain");
        networkUtils.postOtherError(entity);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
