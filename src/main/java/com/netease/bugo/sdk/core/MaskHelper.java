/*
 * Keeps a single overlay state, shown or hidden with a color, and applies it to activities:
 * updateMask records a new state and reports whether it changed, and applyMask brings one
 * activity's overlay in line with that state. Callers repaint activities only after updateMask
 * returns true.
 */
package com.netease.bugo.sdk.core;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.bugo.sdk.R;

public class MaskHelper {

    private boolean maskShown = false;
    @ColorInt
    private int maskColor = 0;

    /**
     * Returns true only when visibility or color changes; for example, going from hidden with
     * color 0 to shown with color 0 returns true, and repeating the same call returns false.
     */
    public boolean updateMask(boolean enabled, @ColorInt int color) {
        if (enabled != maskShown || maskColor != color) {
            maskShown = enabled;
            maskColor = color;
            return true;
        }
        return false;
    }

    public void applyMask(Activity activity) {
        // The overlay is found by its id, so repeated calls recolor or remove the one view instead
        // of adding duplicates.
        View mask = activity.findViewById(R.id.bugo_mask);
        if (maskShown) {
            if (mask != null) {
                mask.setBackgroundColor(maskColor);
            } else {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                ViewGroup maskView = new FrameLayout(activity);
                maskView.setId(R.id.bugo_mask);
                maskView.setBackgroundColor(maskColor);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Added last and at full size to the content view, so it is drawn above the
                // activity's own views.
                content.addView(maskView, lp);
            }
        } else {
            if (mask != null) {
                ViewGroup group = (ViewGroup) mask.getParent();
                group.removeView(mask);
            }
        }
    }
}
