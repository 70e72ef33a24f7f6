/*
 * A shared singleton whose release only writes a debug log line; it holds no threads itself.
 */
package com.netease.download.pool;

import com.netease.download.util.Logger;

/**
 * 线程池资源。DownloadAllProxy 自己的线程池之外没有别的池
 */
public class PoolManager {
    private static final PoolManager instance = new PoolManager();

    public static PoolManager getInstance() {
        return instance;
    }

    public void release() {
        Logger.debug("PoolManager", "release");
    }
}
