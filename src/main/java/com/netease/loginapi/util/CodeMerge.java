/*
 * Packs two codes into one int and splits them again. For example, merge(3, 5) = 196613, whose
 * high part is 3 and low part is 5.
 */
package com.netease.loginapi.util;

/**
 * 一个 int 的高 16 位和低 16 位
 */
public class CodeMerge {
    public static int merge(int high, int low) {
        return (high << 16) | (low & 0xFFFF);
    }

    public static int getHighCode(int code) {
        return code >>> 16;
    }

    public static int getLowCode(int code) {
        return code & 0xFFFF;
    }
}
