/*
 * Read-only access to a request parameter's name and value as strings.
 */
package com.netease.urs.android.http;

/**
 * 请求参数的名和值
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
