/*
 * Records each file's result by path, in insertion order. Recording the same path again replaces
 * its value but keeps its place, and reset empties the map for a new batch.
 */
package com.netease.download.progress;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 每个文件的下载结果（0 为成功，其余为失败码）
 */
public class ResultRecorder {
    private static final ResultRecorder instance = new ResultRecorder();

    public final Map<String, Integer> results = new LinkedHashMap<String, Integer>();

    public static ResultRecorder getInstance() {
        return instance;
    }

    public synchronized void record(String filePath, int result) {
        results.put(filePath, result);
    }

    public synchronized void reset() {
        results.clear();
    }
}
