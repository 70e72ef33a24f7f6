/*
 * Static helpers for checking input, searching arrays, removing whitespace, URL encoding and
 * resolving a host within a time limit. None keeps state between calls.
 */
package com.netease.loginapi.util;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Commons {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * True when every value is non-null and no String among them is empty.
     */
    public static boolean notEmpty(Object... values) {
        // A null array counts as empty input. With no arguments at all, the loop never runs and
        // the result is true.
        if (values == null) {
            return false;
        }
        for (Object value : values) {
            // Only Strings are checked for emptiness; an empty collection or array still counts as
            // present.
            if (value == null || (value instanceof String && ((String) value).length() == 0)) {
                return false;
            }
        }
        return true;
    }

    /** 11 位、以 1 开头的手机号 */
    public static boolean vertifyMobileNumber(String mobile) {
        // For example, 13800000000 passes, while a leading +86, spaces or only ten digits fail.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 去掉换行、回车、制表符和空格，例如 Base64 分行输出的结果 */
    public static String delHiddenStr(String s) {
        // Other whitespace, such as non-breaking spaces, is kept.
        return s == null ? null : s.replaceAll("[\\r\\n\\t ]", "");
    }

    public static int indexInArray(String[] array, String value) {
        for (int i = 0; array != null && i < array.length; i++) {
            // TextUtils.equals treats two nulls as equal, so a null value finds the first null
            // entry.
            if (TextUtils.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean inArray(Object value, Object[] array) {
        if (array == null) {
            return false;
        }
        for (Object item : array) {
            // Matches with equals and treats nulls as equal, so inArray(null, {"a", null}) is
            // true.
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** 解析主机地址，超时或失败时为空字符串 */
    public static String getHostIP(final String host, long timeoutMs) {
        // A fresh executor per call lets the lookup be abandoned after the timeout. shutdownNow in
        // finally interrupts it and frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<String> ip = executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return InetAddress.getByName(host).getHostAddress();
                }
            });
            return ip.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // A timeout, an interruption, an unknown host or any other failure gives an empty
            // string.
            return "";
        } finally {
            executor.shutdownNow();
        }
    }

    public static String safeURLEncode(String s) {
        try {
            // Null gives an empty string, and spaces become +.
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
