/*
 * A rounded, translucent toast body holding a line of text and an optional icon. Its measured
 * height and corner shape depend on whether the text fits on one line. onMeasure caps the width
 * and measures once at a tall fixed height. If the text then fits on one line, it measures again
 * at a shorter height and records multiLine as false. onSizeChanged reads multiLine to choose the
 * corners: a pill shape for one line, or fixed rounded corners for wrapped text. setImageResource
 * toggles the icon and switches the text between centered and left-aligned.
 */
package com.netease.bugo.sdk.ui.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.DisplayUtil;

public class ToastView extends LinearLayout {
    private TextView textView;
    private int layoutRes = R.layout.bugo_toast;
    private ImageView iconView;
    private ShapeDrawable background;
    private boolean multiLine = false;

    public ToastView(@NonNull Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflated into this view itself, so the toast is the parent of the layout's views.
        View root = LayoutInflater.from(context).inflate(layoutRes, this, true);
        textView = (TextView) root.findViewById(R.id.textView1);
        iconView = (ImageView) root.findViewById(R.id.imageView1);
        textView.setGravity(Gravity.CENTER);
        iconView.setVisibility(GONE);
        ThemeManager.getInstance().applyFont(textView);

        background = new ShapeDrawable();
        // #99000000 is black at alpha 0x99, about 60% opacity. This is the translucent fill drawn
        // inside the rounded shape.
        background.getPaint().setColor(Color.parseColor("#99000000"));
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setAntiAlias(true);
        this.setBackground(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On large screens every size here scales by 1.5: the width cap becomes 427.5dp, the
        // first-pass height 81dp and the one-line height 45dp.
        final boolean isLarge = DisplayUtil.isLargeScreen(getContext());
        float factor = isLarge ? 1.5f : 1f;
        // 最大 285 dp
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(getContext(), 285f * factor), MeasureSpec.AT_MOST);
        // The first pass uses a fixed 54dp height, and the line count it produces decides whether
        // a second pass follows.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(getContext(), 54 * factor), MeasureSpec.EXACTLY);
        int padding = DisplayUtil.dpToPx(getContext(), 3);
        // Reset to 3dp on each measure. The one-line branch below zeroes the left padding, and
        // that value would otherwise carry into the next measure.
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The line count is read only after super.onMeasure has laid out the text.
        if (textView.getLineCount() <= 1) {
            multiLine = false;
            // Zeroes the left padding for one-line text and keeps the 3dp right padding.
            setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            Log.e("paddingRight: ", getPaddingRight() + "");
            MarginLayoutParams margin = (MarginLayoutParams) iconView.getLayoutParams();
            // Both branches give the icon the same top margin: 8dp, or 12dp on large screens.
            margin.topMargin = DisplayUtil.dpToPx(getContext(), 8 * factor);
            iconView.setLayoutParams(margin);
            // Single line: measure again with a lower fixed height
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(getContext(), 30f * factor), MeasureSpec.EXACTLY));
        } else {
            // Wrapped text takes the fixed-radius corners, until a measure finds a single line.
            multiLine = true;
            MarginLayoutParams margin = (MarginLayoutParams) iconView.getLayoutParams();
            margin.topMargin = DisplayUtil.dpToPx(getContext(), 8f * factor);
            iconView.setLayoutParams(margin);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed here rather than stored by onMeasure, so it relies on both methods making the
        // same large-screen check.
        float factor = DisplayUtil.isLargeScreen(getContext()) ? 1.5f : 1f;
        if (multiLine) {
            // Wrapped text gets a fixed radius, 10dp or 15dp on large screens, on all eight corner
            // values.
            float radius = DisplayUtil.dpToPx(getContext(), 10f * factor);
            background.setShape(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        } else {
            // Half the height makes the ends fully round; for example, a 30dp one-line toast gets
            // 15dp radii. h is in pixels, so the radius is too.
            float radius = h / 2f;
            background.setShape(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        }
    }

    /**
     * A new text can change the line count, and with it the height and corner shape chosen at the
     * next measure.
     */
    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    public void setImageResource(int resId) {
        // Zero or negative ids hide the icon and re-center the text. A positive id shows the icon
        // with left-aligned text.
        if (resId <= 0) {
            iconView.setVisibility(GONE);
            textView.setGravity(Gravity.CENTER);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(resId);
            textView.setGravity(Gravity.LEFT);
        }

    }
}
