/*
 * Shows a text banner at the top of an activity by adding an inflated view directly into the
 * window's decor FrameLayout. The banner is removed after duration milliseconds or when tapped. A
 * one-shot RxJava timer drives the automatic dismissal on the main thread. dismiss removes the
 * view and cancels any pending timer, and only then notifies the listener.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MedalPopup {
	private Activity activity;
	private Disposable dismissTimer;
	private View rootView;
	private View wrapperView;
	private MedalCallback listener;
	private TextView contentText;
	private ImageView iconView;

	public MedalPopup(Activity activity, String content, int duration, MedalCallback listener) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.bugo_medal, null, false);
		contentText = (TextView) rootView.findViewById(R.id.ddl_content);
		ThemeManager.getInstance().applyFont(contentText);
		iconView = (ImageView) rootView.findViewById(R.id.ddl_image);
		contentText.setText(content);
		this.listener = listener;

		wrapperView = rootView.findViewById(R.id.ddl_wrapper);
		wrapperView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick();
				}
				// The listener sees onClick before the onDismiss that this triggers.
				dismiss();
			}
		});

        final boolean isLarge = DisplayUtil.isLargeScreen(activity);
        // Large screens scale every margin by 1.5; for example, the 18dp top margin becomes 27dp
        // and the 16dp side margins become 24dp.
        float factor = isLarge ? 1.5f : 1f;
        this.activity = activity;
		((FrameLayout) activity.getWindow().getDecorView()).addView(rootView);
		// The root was inflated without a parent, so these are the default
		// FrameLayout.LayoutParams that addView assigned. They are edited in place and then set
		// back.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.topMargin = DisplayUtil.dpToPx(activity, 18f * factor);
		layoutParams.leftMargin = DisplayUtil.dpToPx(activity, 16f * factor);
		layoutParams.rightMargin = DisplayUtil.dpToPx(activity, 16f * factor);
		rootView.setLayoutParams(layoutParams);

		// Emits once after duration ms. Even a duration of 0 dismisses on a later main-thread
		// turn, not inside the constructor.
		dismissTimer = Observable
				.timer(duration, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						// Cleared first, so dismiss skips disposing the subscription that is
						// delivering this very call.
						dismissTimer = null;
						dismiss();
					}
				});
	}


	/**
	 * Can be called from a tap, from the timer or by an owner such as close. Each call removes the
	 * view and notifies the listener.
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

	public interface MedalCallback {
		void onDismiss(MedalPopup view);

		void onClick();
	}
}
