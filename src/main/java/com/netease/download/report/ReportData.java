/*
 * One shared set of batch statistics: downloads fill it in, and LogSender and ReportContext read
 * it. reset empties every map, ready for the next batch.
 */
package com.netease.download.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一批下载的统计信息
 */
public class ReportData {
    private static final ReportData instance = new ReportData();

    public final Map<String, String> statusMap = new HashMap<String, String>();
    public final Map<String, Integer> countMap = new HashMap<String, Integer>();
    /** 失败码 -> 个数 */
    public final Map<String, Integer> failCodeCounts = new HashMap<String, Integer>();
    /** 失败码 -> 文件路径 */
    public final Map<String, ArrayList<String>> failCodePaths = new HashMap<String, ArrayList<String>>();
    public final Map<String, Long> timeMap = new HashMap<String, Long>();
    /** 总结果：0 成功，1 失败，2 见 DownloadAllProxy */
    public int result = -1;

    public static ReportData getInstance() {
        return instance;
    }

    public void reset() {
        statusMap.clear();
        countMap.clear();
        failCodeCounts.clear();
        failCodePaths.clear();
        timeMap.clear();
        // -1 lies outside the documented 0, 1 and 2, so it marks a batch that has no overall
        // result yet.
        result = -1;
    }
}
