/*
 * Static helpers for an Android app: draining a stream into a byte array, formatting the local
 * time, inserting values into a typed array, testing for blank text, loading the app's own icon,
 * and moving one of this app's tasks to the front. The methods share no state and can be called in
 * any order. Two public arrays hold Chinese digit characters and place-value units.
 */
package com.netease.bugo.sdk.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommonUtils {
    public static int defaultLevel = 4;
    /**
     * Indexed by decimal position from the ones place: index 4 is the ten-thousands unit and index
     * 8 the hundred-millions unit, with the smaller units repeating between them.
     */
    public static String[] chineseUnits = {"个", "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千", "万"};
    /**
     * Indexed by digit value, so chineseDigits[7] is the character for seven.
     */
    public static String[] chineseDigits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 读取所有的字节
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        // Copies 1 KB at a time. On success the caller's stream is closed here, so it must not be
        // reused afterwards.
        BufferedInputStream bufin = new BufferedInputStream(in);
        int buf_size = 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[buf_size];
        int len;
        while ((len = bufin.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.flush();
        byte[] bytes = out.toByteArray();
        in.close();
        out.close();
        return bytes;
    }

    /**
     * 当前的时间戳
     */
    public static String getCurrentTimestamp() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone and prints milliseconds.
        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss.SSS");
        Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * 插入元素
     */
    public static <T> T[] insertElements(int index, final T[] array, T... values) {
        if (array == null) {
            return null;
        }

        if (values == null) {
            return null;
        }

        // Empty values return a copy before the index is checked, so an out-of-range index only
        // throws when something is actually inserted.
        if (values.length == 0) {
            return array.clone();
        }

        if (index < 0 || index > array.length) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Length: " + array.length);
        }

        // The result keeps the source array's runtime component type, so a String[] stays a
        // String[], and a value of another type makes arraycopy throw ArrayStoreException.
        // Example: inserting [x,y] into [a,b,c] at index 1 gives length 5, with x and y at 1..2, a
        // at 0, and b,c moved to 3..4, giving [a,x,y,b,c].
        final Class<?> type = array.getClass().getComponentType();
        @SuppressWarnings("unchecked")
        final T[] result = (T[]) Array.newInstance(type, array.length + values.length);
        System.arraycopy(values, 0, result, index, values.length);
        if (index > 0) {
            System.arraycopy(array, 0, result, 0, index);
        }
        if (index < array.length) {
            System.arraycopy(array, index, result, index + values.length, array.length - index);
        }
        return result;
    }

    public static boolean isBlank(CharSequence cs) {
        final int length;
        if (cs == null || (length = cs.length())  == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static Drawable getAppIcon(Context context) {
        Drawable drawable = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            drawable = info.loadIcon(pm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Null when any step throws, for example when the package is not found.
        return drawable;
    }

    public static void bringAppToFront(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            Log.v("authorize", "task id ==========" + info.id + "," + info.topActivity.getShortClassName());
        }
        // Skips tasks whose top activity's short class name ends with className. It then brings
        // the first remaining task from this package to the front and stops; if no task matches,
        // nothing moves.
        for (ActivityManager.RunningTaskInfo info : list) {
            Log.v("authorize", "task========" + info.topActivity.getShortClassName());
            if (!TextUtils.isEmpty(className) && info.topActivity.getShortClassName().endsWith(className)) {
                continue;
            }
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                am.moveTaskToFront(info.id, 0);
                break;
            }
        }
    }

}
