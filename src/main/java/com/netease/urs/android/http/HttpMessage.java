/*
 * Gives header lookup by name and takes the whole header array at once.
 */
package com.netease.urs.android.http;

/**
 * 带响应头的结果或错误
 */
public interface HttpMessage {
    Header getFirstHeader(String name);

    void setHeaders(Header[] headers);
}
