/*
 * Measures how long tagged steps take. begin stores a start time per tag in one shared map, and
 * end removes it and logs the elapsed milliseconds.
 */
package com.netease.bugo.sdk.util.trace;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录一段操作的耗时，begin 和 end 以同一个 tag 配对
 */
public class Tracer {
    private static final Tracer instance = new Tracer();
    private final Map<String, Long> starts = new HashMap<String, Long>();

    public static Tracer getInstance() {
        return instance;
    }

    public synchronized void begin(String tag) {
        starts.put(tag, SystemClock.elapsedRealtime());
    }

    public synchronized void end(String tag) {
        // Removing the entry means a second end, or an end without a begin, logs nothing. A
        // repeated begin restarts the clock.
        Long start = starts.remove(tag);
        if (start != null) {
            Log.v("trace", tag + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
