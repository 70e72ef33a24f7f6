/*
 * Wraps an Android Toast whose custom view is a TopToastView, placed near the top of the screen.
 * The constructor is private, so instances come from create. show hands the toast to the system.
 * Text and duration are fixed at construction. TopToastView caps its width at the real screen
 * width and fixes its height, scaling it by 1.5 on large screens.
 */
package com.netease.bugo.sdk.ui.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.DisplayUtil;

public class TopToast {
	private Toast toast;
	private TopToastView view;

	@SuppressLint("InflateParams")
	private TopToast(final Context context, CharSequence text, int duration) {
		toast = new Toast(context);
		view = new TopToastView(context);
		view.setText(text);
		// duration goes straight to Toast.setDuration, which takes Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG rather than milliseconds.
		toast.setDuration(duration);
		toast.setView(view);
		toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// Pinned to the top with no horizontal offset and a 12dp vertical offset.
		toast.setGravity(Gravity.TOP, 0, DisplayUtil.dpToPx(context, 12f));
	}

	public static TopToast create(Context context, CharSequence text, int duration) {
		return new TopToast(context, text, duration);
	}

	public void show() {
		toast.show();
	}

	/**
	 * A non-static inner class, so each view holds a reference to its enclosing TopToast.
	 */
	public class TopToastView extends LinearLayout {
		private TextView textView;

		public TopToastView(@NonNull Context context) {
			super(context);
			inflateLayout(context);
		}

		private void inflateLayout(Context context) {
			View root = LayoutInflater.from(context).inflate(R.layout.bugo_top_toast, this, true);
			textView = (TextView) root.findViewById(R.id.textView);
			ThemeManager.getInstance().applyFont(textView);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final boolean isLarge = DisplayUtil.isLargeScreen(getContext());
			float factor = isLarge ? 1.5f : 1f;
			// getRealSize includes the system bars, so the width cap is the full display width in
			// pixels.
			Point screenSize = new Point();
			((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay()
					.getRealSize(screenSize);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenSize.x, MeasureSpec.AT_MOST);
			// Always 32dp tall, or 48dp on large screens, whatever the text.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(getContext(), 32f * factor), MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		public void setText(CharSequence text) {
			this.textView.setText(text);
		}
	}

}
