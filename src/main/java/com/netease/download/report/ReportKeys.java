/*
 * String keys shared by the code that fills and reads the statistics maps, so both sides use the
 * same names.
 */
package com.netease.download.report;

/**
 * 统计信息的键
 */
public class ReportKeys {
    public static final String STATUS = "status";
    public static final String FILE_COUNT = "file_count";
    public static final String SUCCESS_COUNT = "success_count";
    public static final String FAIL_COUNT = "fail_count";
    public static final String EXTRA_COUNT = "extra_count";
}
