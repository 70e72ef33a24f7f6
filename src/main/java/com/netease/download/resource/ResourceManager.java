/*
 * Keeps one instance for the whole process, built when the class loads; release only writes a
 * debug log and frees nothing itself.
 */
package com.netease.download.resource;

import com.netease.download.util.Logger;

/**
 * 下载占用的资源。写入的文件由 InsertCenter 关闭
 */
public class ResourceManager {
    private static final ResourceManager instance = new ResourceManager();

    public static ResourceManager getInstance() {
        return instance;
    }

    public void release() {
        Logger.debug("ResourceManager", "release");
    }
}
