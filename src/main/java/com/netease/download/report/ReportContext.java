/*
 * Builds the JSON text given with the finish callback from the status and count maps of
 * ReportData.
 */
package com.netease.download.report;

import org.json.JSONObject;

/**
 * 随完成回调一起给出的统计信息
 */
public class ReportContext {
    private static final ReportContext instance = new ReportContext();

    public static ReportContext getInstance() {
        return instance;
    }

    public String getInfo() {
        ReportData data = ReportData.getInstance();
        JSONObject info = new JSONObject();
        try {
            info.put("status", new JSONObject(data.statusMap));
            info.put("count", new JSONObject(data.countMap));
        } catch (Exception e) {
            // the maps hold only strings and numbers
        }
        // If a put throws, the keys added before it are still in the returned text.
        return info.toString();
    }
}
