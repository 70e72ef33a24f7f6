/*
 * Checked exception for a failed SDK setup, with an optional underlying cause.
 */
package com.netease.loginapi.expose;

public class SDKInitException extends Exception {
    public SDKInitException(String message) {
        super(message);
    }

    public SDKInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
