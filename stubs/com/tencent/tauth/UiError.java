// Stand-in for the QQ open SDK (not served as a jar): an error QQ or its server answered.
package com.tencent.tauth;

/**
 * The QQ SDK's UiError also carries an errorDetail string, which is absent here.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
