/*
 * Forwards every scroll change to a single optional listener after ScrollView has handled it;
 * setting a new listener replaces the old one.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的 ScrollView
 */
public class ScrollViewEx extends ScrollView {
    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private OnScrollListener listener;

    /**
     * Only the constructor that takes attributes exists.
     */
    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
