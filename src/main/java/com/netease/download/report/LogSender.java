/*
 * Writes the shared ReportData counters to the debug log. type only appears in that line, and the
 * data is read as it stands at the time of the call.
 */
package com.netease.download.report;

import com.netease.download.util.Logger;

/**
 * 下载日志。没有日志服务器，只写入本地日志
 */
public class LogSender {
    private static final String TAG = "LogSender";
    private static final LogSender instance = new LogSender();

    public static LogSender getInstance() {
        return instance;
    }

    public void send(long type) {
        ReportData data = ReportData.getInstance();
        Logger.debug(TAG, "type=" + type + ", result=" + data.result + ", status=" + data.statusMap + ", count=" + data.countMap
                + ", failCodes=" + data.failCodeCounts + ", failPaths=" + data.failCodePaths + ", time=" + data.timeMap);
    }
}
