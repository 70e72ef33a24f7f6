/*
 * Static helpers that read app and device facts: the app version, the ANDROID_ID setting, total
 * memory, real screen pixels and density, and the CPU name, core count and top frequency. The CPU
 * facts come from /proc and /sys. Every method stands alone and keeps no state, except gpuInfo,
 * which the side that owns a GL context must set before anyone reads it. Lookups that can fail
 * give "" or 0 instead of throwing.
 */
package com.netease.bugo.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 应用和设备的信息
 */
public class AppInfoUtil {
    /** GPU 名称，有 GL 上下文的一方填写 */
    public static String gpuInfo = "";

    /**
     * Any failure, such as the package not being found, gives null; both version getters turn that
     * into "" or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 如 "2.3(40000009)" */
    public static String getAppVersion(Context context) {
        return getAppVersionName(context) + "(" + getAppVersionCode(context) + ")";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 总内存，单位 MB */
    public static long getRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes and integer division truncates, so 4294967296 bytes gives 4096 and
        // any remainder under 1 MB is dropped.
        return info.totalMem / (1024 * 1024);
    }

    /** 屏幕的实际像素，宽 x 高 */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** 如 "1920x1080" */
    public static String getScreens(Context context) {
        Point size = getScreenSize(context);
        return size.x + "x" + size.y;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getXDensity(Context context) {
        return context.getResources().getDisplayMetrics().xdpi;
    }

    public static float getYDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.ydpi;
    }

    /** /proc/cpuinfo 的 Hardware 或 model name */
    public static String getCpuName() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.startsWith("Hardware") || line.startsWith("model name")) {
                        // The first line that starts with either key wins, and the text after its
                        // first colon is trimmed, so "model name : X" gives "X". A line with no
                        // colon keeps its whole trimmed text, because indexOf gives -1 and the
                        // substring starts at 0.
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // no cpuinfo
        }
        // Reached when the file can't be opened or read, or when no line matches.
        return "";
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** 最高频率，单位 kHz；读不到时为 0 */
    public static long getCpuMaxFreq() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            try {
                // Only cpu0 is read. An empty file makes readLine return null, and the exception
                // that follows is caught and gives 0, like a missing file or text that isn't a
                // number.
                return Long.parseLong(reader.readLine().trim());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
