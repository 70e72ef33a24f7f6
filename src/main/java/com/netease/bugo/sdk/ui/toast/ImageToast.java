/*
 * Builds a tagged ToastView up front, but only setIcon shows it: the view is pinned bottom-centre
 * in the decor view, and its removal is posted on the main looper after durationMs. The tag, which
 * is the ImageToast class object, is how dismissIfAttached finds earlier toasts.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.util.DisplayUtil;

/**
 * A ToastView added to the activity's decor view for a given number of milliseconds; a newer one
 * replaces the one shown.
 */
public class ImageToast {
    private final Activity activity;
    private final ToastView view;
    private final int durationMs;

    private ImageToast(Activity activity, CharSequence text, int durationMs) {
        this.activity = activity;
        this.durationMs = durationMs;
        view = new ToastView(activity);
        view.setText(text);
        view.setTag(ImageToast.class);
    }

    public static ImageToast makeText(Activity activity, CharSequence text, int durationMs) {
        return new ImageToast(activity, text, durationMs);
    }

    /** 设置图标类型并显示 */
    public void setIcon(int type) {
        // Clears any toast already in this decor, including this same view from an earlier
        // setIcon, because addView throws for a view that still has a parent.
        dismissIfAttached(activity);
        view.setImageResource(IconToast.iconFor(type));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        params.bottomMargin = DisplayUtil.dpToPx(activity, 48f);
        ((FrameLayout) activity.getWindow().getDecorView()).addView(view, params);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent may already be gone if a newer toast removed this view first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        }, durationMs);
    }

    /** 移除这个 activity 上显示中的 ImageToast */
    public static void dismissIfAttached(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Walks backwards so removing a child does not shift the indices still to be checked.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i).getTag() == ImageToast.class) {
                decor.removeViewAt(i);
            }
        }
    }
}
