/*
 * Ends a batch by stopping the shared writer, then marking the file count in TaskManager as
 * unknown again.
 */
package com.netease.download.task;

import com.netease.download.insert.InsertCenter;

/**
 * 一批任务的结束
 */
public class TaskLifecycle {
    /**
     * Closes the batch: the writer stops even when some files failed and never finished, so the
     * next batch starts with a writer of its own.
     */
    public static void finishAll() {
        InsertCenter.getInstance().stop();
        TaskManager.getInstance().finish();
    }
}
