/*
 * Shows a message with an action button at the bottom of an activity by adding an inflated view
 * directly into the window's decor FrameLayout. The view is removed again after duration
 * milliseconds. A one-shot RxJava timer calls dismiss on the main thread. dismiss removes the
 * view, cancels a pending timer and then reports onDismiss. The listener receives both the button
 * taps and the final dismissal.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SnackbarView {
    private Activity activity;
    private Disposable dismissTimer;
    private SnackbarCallback listener;
    private View rootView;
    private TextView contentText;
    private TextView actionButton;

    public SnackbarView(Activity activity, String content, String btnText, int duration, SnackbarCallback listener) {
        rootView = LayoutInflater.from(activity).inflate(R.layout.bugo_snackbar, null, false);
        contentText = (TextView) rootView.findViewById(R.id.snack_content);
        actionButton = (TextView) rootView.findViewById(R.id.snack_btn);
        // Only the button text gets the theme font; the message text keeps the font from its
        // layout.
        ThemeManager.getInstance().applyFont(actionButton);
        contentText.setText(content);
        actionButton.setText(btnText);
        this.listener = listener;
        // Tapping the button only reports onClick. The snackbar stays until the timer or dismiss.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }

            }
        });

        this.activity = activity;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(rootView);
        // The view was inflated without a parent, so these are the default
        // FrameLayout.LayoutParams that addView assigned. They are edited in place and then set
        // back.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A fixed 24dp gap above the bottom edge. Unlike MedalPopup, it is not scaled on large
        // screens.
        layoutParams.bottomMargin = DisplayUtil.dpToPx(activity, 24f);
        rootView.setLayoutParams(layoutParams);

        // A duration of 0 still dismisses on a later main-thread turn, not within the constructor.
        dismissTimer = Observable
                .timer(duration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Nulled before dismiss, so dismiss skips disposing the subscription that
                        // is delivering this call.
                        dismissTimer = null;
                        dismiss();
                    }
                });
    }

    /**
     * Each call removes the view and calls onDismiss, whether it comes from the timer or from an
     * owner's close.
     */
    public void dismiss() {
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(rootView);
        if (dismissTimer != null) {
            dismissTimer.dispose();
        }
        if (listener != null) {
            listener.onDismiss(this);
        }

    }

    public interface SnackbarCallback {

        void onClick();

        void onDismiss(SnackbarView view);
    }

}
