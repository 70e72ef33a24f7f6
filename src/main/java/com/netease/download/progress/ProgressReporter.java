/*
 * Keeps one batch's totals and relays progress to the caller's listener. Writers call the static
 * listener from getListener. Under the singleton's lock it counts bytes, records finished paths
 * and wakes threads in awaitFinish, then forwards the call to callerListener. reset clears all of
 * it for a new batch.
 */
package com.netease.download.progress;

import com.netease.download.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * 下载进度：写入的字节数、完成的文件和总结果，转给调用者的监听
 */
public class ProgressReporter {
    private static final String TAG = "ProgressReporter";

    public interface Listener {
        void onProgress(long allSize, long byteCount, String key, String filePath);

        void onFinish(int code, long allSize, long totalSize, String key, String filePath, String info);
    }

    private static final ProgressReporter instance = new ProgressReporter();
    /**
     * Volatile, so a listener set on one thread is seen by the download threads. While it is null,
     * progress is only counted.
     */
    private static volatile Listener callerListener;

    private long totalSize;
    private long writtenSize;
    private final Set<String> finishedPaths = new HashSet<String>();

    /** Counts what is written and finished, then hands it on to the caller's listener. */
    private static final Listener listener = new Listener() {
        @Override
        public void onProgress(long allSize, long byteCount, String key, String filePath) {
            synchronized (instance) {
                instance.writtenSize += byteCount;
            }
            // The caller's listener runs outside the lock, so slow caller code doesn't block other
            // writers or waiters.
            if (callerListener != null) {
                callerListener.onProgress(allSize, byteCount, key, filePath);
            }
        }

        @Override
        public void onFinish(int code, long allSize, long totalSize, String key, String filePath, String info) {
            synchronized (instance) {
                instance.finishedPaths.add(filePath);
                // notifyAll wakes every waiting worker. Each one rechecks its own path and keeps
                // waiting if its file isn't the one that finished.
                instance.notifyAll();
            }
            if (callerListener != null) {
                callerListener.onFinish(code, allSize, totalSize, key, filePath, info);
            }
        }
    };

    public static ProgressReporter getInstance() {
        return instance;
    }

    public static Listener getListener() {
        return listener;
    }

    public static void setListener(Listener l) {
        callerListener = l;
    }

    public synchronized void reset() {
        totalSize = 0;
        writtenSize = 0;
        finishedPaths.clear();
    }

    /** 本批文件的总字节数 */
    public synchronized long getTotalSize() {
        return totalSize;
    }

    public synchronized void addTotalSize(long size) {
        totalSize += size;
    }

    /** 已写入磁盘的字节数 */
    public synchronized long getAllSize() {
        return writtenSize;
    }

    /** Waits until every part of the file is written; false when that takes longer than timeoutMs. */
    public synchronized boolean awaitFinish(String filePath, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!finishedPaths.contains(filePath)) {
            // The deadline is fixed once, so wakeups for other files only shorten each wait. With
            // 60000 ms and a wakeup after 20000 ms, the next wait lasts about 40000 ms.
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    public synchronized void reportResult(int code, Object info) {
        Logger.debug(TAG, "下载结束 result=" + code + ", 写入=" + writtenSize + "/" + totalSize + (info == null ? "" : ", " + info));
    }
}
