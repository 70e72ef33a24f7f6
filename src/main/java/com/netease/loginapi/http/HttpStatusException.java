/*
 * Checked error carrying the HTTP status, with the response body as its message.
 */
package com.netease.loginapi.http;

/**
 * 服务器回答了 200 以外的状态码
 */
public class HttpStatusException extends Exception {
    private final int status;

    public HttpStatusException(int status, String body) {
        super(body);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
