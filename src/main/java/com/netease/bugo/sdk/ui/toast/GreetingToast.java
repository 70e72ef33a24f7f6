/*
 * Holds a context, text and duration until show, which hands them to TopToast and shows the
 * result.
 */
package com.netease.bugo.sdk.ui.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A greeting at the top of the screen; it stays for the long duration unless it closes itself.
 */
public class GreetingToast {
    private final Context context;
    private final CharSequence text;
    private final int duration;

    private GreetingToast(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static GreetingToast makeText(Context context, CharSequence text, int duration) {
        return new GreetingToast(context, text, duration);
    }

    /**
     * With autoClose false the stored duration is ignored: makeText(ctx, t,
     * Toast.LENGTH_SHORT).show(false) shows for Toast.LENGTH_LONG.
     */
    public void show(boolean autoClose) {
        TopToast.create(context, text, autoClose ? duration : Toast.LENGTH_LONG).show();
    }
}
