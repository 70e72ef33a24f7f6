/*
 * An immutable pair of source URL and local path for one file. The URL doubles as the task's key
 * in logs and requests.
 */
package com.netease.download.task;

/**
 * 一个文件的下载参数：源地址（也是它的 key）和写入的本地路径
 */
public class TaskParams {
    private final String url;
    private final String filePath;

    public TaskParams(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getKey() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "url=" + url + ", filePath=" + filePath;
    }
}
