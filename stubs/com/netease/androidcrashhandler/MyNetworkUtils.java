// Stand-in for the NetEase crash reporter's uploader: there is no crash server here, so each posted
// report is kept for a caller to read and sent nowhere.
package com.netease.androidcrashhandler;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyNetworkUtils {
    private final MyPostEntity defaultPostEntity = new MyPostEntity();
    /** Every report posted, script and other errors alike. */
    public final List<MyPostEntity> posted = new ArrayList<>();

    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    public void postOtherError(MyPostEntity entity) {
        post("other", entity);
    }

    public void postScriptError(MyPostEntity entity) {
        post("script", entity);
    }

    private synchronized void post(String kind, MyPostEntity entity) {
        Log.i("AndroidCrashHandler", "kept " + kind + " error report " + entity.params);
        posted.add(entity);
    }
}
