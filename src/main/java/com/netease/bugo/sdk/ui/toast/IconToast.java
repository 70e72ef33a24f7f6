/*
 * Each instance owns one Toast whose custom view is a ToastView centred on screen. show picks the
 * icon through iconFor just before showing, so one instance can be shown again with a different
 * icon.
 */
package com.netease.bugo.sdk.ui.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.bugo.sdk.R;

/**
 * System Toast showing a ToastView: the text with an icon by type, 1 a warning, 2 an error, any
 * other positive type a success, and none for zero or below.
 */
public class IconToast {
    private final Toast toast;
    private final ToastView view;

    private IconToast(Context context, CharSequence text, int duration) {
        toast = new Toast(context);
        view = new ToastView(context);
        view.setText(text);
        toast.setDuration(duration);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static IconToast makeText(Context context, CharSequence text, int duration) {
        return new IconToast(context, text, duration);
    }

    /**
     * Shared with ImageToast. For example, 1 gives warn, 2 gives error, 3 or 99 give ok, and 0 or
     * -5 give the id 0.
     */
    static int iconFor(int type) {
        if (type <= 0) {
            return 0;
        }
        return type == 1 ? R.drawable.bugo_toast_warn : type == 2 ? R.drawable.bugo_toast_error : R.drawable.bugo_toast_ok;
    }

    /** 设置图标类型并显示 */
    public void setIcon(int type) {
        show(type);
    }

    public void show(int type) {
        view.setImageResource(iconFor(type));
        toast.show();
    }
}
