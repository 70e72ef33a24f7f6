/*
 * An id is valid when it is non-null and non-empty; validating an id with a key needs both.
 */
package com.netease.loginapi.util;

import android.text.TextUtils;

public class SdkUtils {
    public static boolean validateId(String id) {
        return !TextUtils.isEmpty(id);
    }

    public static boolean validateIdAndKey(String id, String key) {
        return validateId(id) && !TextUtils.isEmpty(key);
    }
}
