/*
 * String constants, one per channel, each holding a lowercase name.
 */
package com.netease.bugo.pointsdk.common.enums;

public class ChannelType {
    public static final String Bbk = "bbk";
    public static final String Huawei = "huawei";
    public static final String Xiaomi = "xiaomi";
    public static final String Oppo = "oppo";
    public static final String Vivo = "vivo";
}
