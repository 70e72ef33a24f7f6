/*
 * Wraps System.loadLibrary so that a missing native library gives false instead of an error.
 * Catching Throwable also covers UnsatisfiedLinkError.
 */
package com.netease.loginapi.util;

import android.content.Context;

public class LibraryLoader {
    /** Loads the native library; false, and logged, when the app does not ship it. */
    public static boolean load(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Trace.p(LibraryLoader.class, "lib%s not loaded: %s", name, e);
            return false;
        }
    }
}
