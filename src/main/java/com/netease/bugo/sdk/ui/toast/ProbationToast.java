/*
 * Constructing the panel is what shows it: the layout is inflated and added to the decor view at
 * once, and both text fields get the theme font. Text comes from setTitle and setDetail or from a
 * JSON config, and dismiss detaches the panel.
 */
package com.netease.bugo.sdk.ui.toast;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The countdown and probation panel, attached to the activity's decor view with no timer. It stays
 * until dismiss is called.
 */
public class ProbationToast {

    private Activity activity;
    private TextView titleText;
    private TextView detailText;
    private View rootView;

    /**
     * Call on the UI thread, since the panel is added to the decor view inside the constructor.
     */
    public ProbationToast(Activity activity) {
        this.activity = activity;
        if (rootView == null) {
            rootView = View.inflate(this.activity, R.layout.bugo_probation_toast, null);
            ((FrameLayout) this.activity.getWindow().getDecorView()).addView(rootView);
            // The params exist only after addView, because the view was inflated without a parent.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.topMargin = DisplayUtil.dpToPx(this.activity, 0f);
            rootView.setLayoutParams(layoutParams);
        }

        // The title goes into tv_desc and the detail into tv_time.
        titleText = (TextView) rootView.findViewById(R.id.tv_desc);
        detailText = (TextView) rootView.findViewById(R.id.tv_time);

        ThemeManager.getInstance().applyFont(titleText);
        ThemeManager.getInstance().applyFont(detailText);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setDetail(String detail) {
        detailText.setText(detail);
    }

    /**
     * Both "title" and "detail" must be strings in config. Bad JSON or a missing key is only
     * logged, and both texts then stay unchanged.
     */
    public void showJson(String config) {
        try {
            JSONObject json = new JSONObject(config);
            String title = json.getString("title");
            String detail = json.getString("detail");
            setTitle(title);
            setDetail(detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates straight to showJson, with the same all-or-nothing update.
     */
    public void updateFromJson(String json) {
        showJson(json);
    }

    public void dismiss() {
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(rootView);
        // rootView is nulled after removal, but the TextViews stay referenced, so later setters
        // still run while nothing is on screen.
        rootView = null;
    }
}
