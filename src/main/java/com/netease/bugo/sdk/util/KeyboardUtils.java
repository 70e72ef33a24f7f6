/*
 * Detects the soft keyboard by comparing the root view's height with the window's visible display
 * frame, counting it as shown when more than a quarter of the height is hidden. KeyboardResizer
 * applies the same test on every global layout. It sets the content view's height to the visible
 * area while the keyboard is up and back to full height otherwise. Both cast android.R.id.content
 * to FrameLayout and use its first child, so the activity's content must already be set.
 */
package com.netease.bugo.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public class KeyboardUtils {
    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static boolean isKeyboardShowing(Activity activity) {
        boolean result = false;
        int heightDiff;

        FrameLayout windowDecorView = (FrameLayout) activity.findViewById(android.R.id.content);
        View activityRootView = windowDecorView.getChildAt(0);
        int totalHeight = activityRootView.getRootView().getHeight();


        Rect rect = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(rect);
        int usableViewHeight = rect.bottom - rect.top;

        // 高度差
        heightDiff = totalHeight - usableViewHeight;
        // Example: a total of 2000 and a visible height of 1200 give a difference of 800, which is
        // over 500, so true; a visible height of 1900 gives 100, so false.
        if (heightDiff > totalHeight / 4) {
            result = true;
        }

        Log.e("isKeyboardShowing", "full:"+totalHeight + " usable:"+usableViewHeight+" result : "+result);

        return result;
    }

    public static class KeyboardResizer {
        public static void attach(Activity activity) {
            // No reference is returned; the registered layout listener keeps the instance alive
            // for as long as the view lives.
            new KeyboardResizer(activity);
        }

        /**
         * Starts at 0, so the first layout pass always adjusts the height.
         */
        private int previousHeight;
        private View contentView;
        private FrameLayout.LayoutParams contentLayoutParams;

        private KeyboardResizer(Activity activity) {
            FrameLayout windowDecorView = (FrameLayout) activity.findViewById(android.R.id.content);
            contentView = windowDecorView.getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustContentHeight();
                }
            });
            contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }

        private void adjustContentHeight() {
            int visibleHeight = computeVisibleHeight();

            if (visibleHeight != previousHeight) {
                int totalHeight = contentView.getRootView().getHeight();
                int heightDiff = totalHeight - visibleHeight;
                if (heightDiff > totalHeight / 4) {
                    // Equal to visibleHeight, so the content ends just above the keyboard.
                    contentLayoutParams.height = totalHeight - heightDiff;
                } else {
                    contentLayoutParams.height = totalHeight;
                }

                // requestLayout fires another global layout, but previousHeight is updated below,
                // so the next pass sees the same height and stops.
                contentView.requestLayout();

                previousHeight = visibleHeight;
            }
        }

        private int computeVisibleHeight() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            return r.bottom - r.top;
        }
    }
}
