/*
 * Holds one process-wide Typeface in a lazily created singleton: loadFont reads it from a file and
 * applyFont puts it on TextViews. While no font is loaded, applyFont leaves each view's typeface
 * unchanged.
 */
package com.netease.bugo.sdk.ui;

import android.graphics.Typeface;
import android.widget.TextView;

public class ThemeManager {
    private Typeface typeface;

    private static ThemeManager instance;

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private ThemeManager() {
    }

    public void applyFont(TextView textView) {
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public void loadFont(String path) {
        Typeface loaded = null;
        try {
            loaded = Typeface.createFromFile(path);
        } catch (Exception e) {
        }
        // Assigned even when creation threw, so a failed load also clears a font that was loaded
        // earlier.
        typeface = loaded;
    }
}
