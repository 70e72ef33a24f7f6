/*
 * A shared singleton whose start only writes a debug log line marking that downloading began.
 */
package com.netease.download.monitor;

import com.netease.download.util.Logger;

/**
 * 下载开始的记录
 */
public class DownloadMonitor {
    private static final DownloadMonitor instance = new DownloadMonitor();

    public static DownloadMonitor getInstance() {
        return instance;
    }

    public void start() {
        Logger.debug("DownloadMonitor", "start");
    }
}
