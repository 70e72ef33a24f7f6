/*
 * Holds the current batch's state: the thread count, the bytes downloaded so far and the number of
 * files. setTasks starts a batch and finish, called from TaskLifecycle, ends it. Workers on
 * several threads add their bytes through addSize, which is why the total is an AtomicLong.
 */
package com.netease.download.task;

import com.netease.download.DownloadAllProxy;
import com.netease.download.insert.InsertCenter;
import com.netease.download.progress.ProgressReporter;
import com.netease.download.progress.ResultRecorder;
import com.netease.download.report.ReportData;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 一批下载任务：线程数、已下载的字节数和文件个数
 */
public class TaskManager {
    private static final TaskManager instance = new TaskManager();

    private int threadCount = 3;
    /**
     * Nothing in this class changes the flag, so shouldFreeThreadPool always returns true.
     */
    private boolean freeThreadPool = true;
    private final AtomicLong allSize = new AtomicLong();
    /**
     * Volatile, so readers of getDownloadCount see the count set by setTasks or the -1 set by
     * finish.
     */
    private volatile int downloadCount = -1;

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Starts a new batch: the counters and reports of the last one are cleared, the writer is
     * started before any worker, and the tasks go to DownloadAllProxy, whose start() runs them.
     */
    public void setTasks(ArrayList<TaskParams> tasks) {
        allSize.set(0);
        // An empty list gives 0 here, which is distinct from the -1 that means no batch.
        downloadCount = tasks.size();
        ReportData.getInstance().reset();
        ResultRecorder.getInstance().reset();
        ProgressReporter.getInstance().reset();
        InsertCenter.getInstance();
        DownloadAllProxy.getInstance().setTasks(tasks);
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public boolean shouldFreeThreadPool() {
        return freeThreadPool;
    }

    /** 本批已下载的字节数 */
    public long getAllSize() {
        return allSize.get();
    }

    public void addSize(long bytes) {
        allSize.addAndGet(bytes);
    }

    /** 本批的文件个数，-1 表示未知 */
    public int getDownloadCount() {
        return downloadCount;
    }

    void finish() {
        downloadCount = -1;
    }
}
