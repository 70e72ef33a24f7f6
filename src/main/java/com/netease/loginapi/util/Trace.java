/*
 * Writes debug and error lines to Android's log under a tag of URS_ plus the tag class's simple
 * name or the tag's text.
 */
package com.netease.loginapi.util;

import android.util.Log;

public class Trace {
    public static void p(Object tag, String format, Object... args) {
        String name = tag instanceof Class ? ((Class) tag).getSimpleName() : String.valueOf(tag);
        // Formatting is applied only when arguments are given, so a bare message containing % is
        // logged as is.
        Log.d("URS_" + name, args.length == 0 ? format : String.format(format, args));
    }

    public static void pStack(Class tag, Throwable t) {
        Log.e("URS_" + tag.getSimpleName(), Log.getStackTraceString(t));
    }
}
