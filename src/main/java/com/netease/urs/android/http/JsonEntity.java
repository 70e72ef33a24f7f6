/*
 * A request body that renders itself as one JSON string.
 */
package com.netease.urs.android.http;

/**
 * 以 JSON 为请求体的请求
 */
public interface JsonEntity {
    String toJsonString();
}
