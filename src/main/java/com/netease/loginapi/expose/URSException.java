/*
 * Runtime exception carrying an error type flag, a numeric code and optional server info. URSHttp
 * and request checks build it. It also acts as an HttpMessage, so response headers can be attached
 * with setHeaders and looked up by name.
 */
package com.netease.loginapi.expose;

import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMessage;

/**
 * SDK 的错误。type 为位标记：IO（本地或网络）、RUNTIME（状态）、SERVER（服务器的错误码）
 */
public class URSException extends RuntimeException implements HttpMessage {
    /**
     * Each type is its own bit: 1, 2 and 4.
     */
    public static final int IO = 1;
    public static final int RUNTIME = 2;
    public static final int SERVER = 4;

    private final int type;
    private final int code;
    private final Object ursErrorInfo;
    private Header[] headers;

    public URSException(int type, int code, String message, Object ursErrorInfo) {
        super(message);
        this.type = type;
        this.code = code;
        this.ursErrorInfo = ursErrorInfo;
    }

    public static URSException ofIO(int code, String message) {
        return new URSException(IO, code, message, null);
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(RUNTIME, code, message, null);
    }

    /**
     * Always throws. A URSException goes out unchanged; anything else becomes a RUNTIME error with
     * code -1 and the throwable's text as its message.
     */
    public static void throwError(Throwable t) {
        throw t instanceof URSException ? (URSException) t : ofRuntime(-1, String.valueOf(t));
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    /** 服务器返回的错误内容 */
    public Object getUrsErrorInfo() {
        return ursErrorInfo;
    }

    /** 可以交给调用者的错误内容；没有时为 null */
    public Object getExposedErrorResponse() {
        return null;
    }

    @Override
    public Header getFirstHeader(String name) {
        // Header names match ignoring case, and the first match wins. With no headers set, the
        // result is null.
        for (int i = 0; headers != null && i < headers.length; i++) {
            if (headers[i].getName().equalsIgnoreCase(name)) {
                return headers[i];
            }
        }
        return null;
    }

    @Override
    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }
}
