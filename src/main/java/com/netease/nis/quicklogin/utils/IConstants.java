/*
 * Lists quick-login failure kinds; SDK_INTERNAL_EXCEPTION is code 0 and NET_SWITCH_TIMEOUT code 3,
 * so inserting a constant renumbers every one after it.
 */
package com.netease.nis.quicklogin.utils;

public interface IConstants {
    /**
     * Failure codes are these ordinals, so the order is part of what callers see.
     */
    enum ErrorCode {
        SDK_INTERNAL_EXCEPTION,
        NET_REQUEST_ERROR,
        CONNECTION_ERROR,
        NET_SWITCH_TIMEOUT
    }
}
