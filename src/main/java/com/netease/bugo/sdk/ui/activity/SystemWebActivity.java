/*
 * Shows a full-screen web page that slides in from below and out upward, with a close button whose
 * look follows btnStyle and the page's back history. open picks the portrait or landscape subclass
 * from the extra's orientation and starts it with the URL, offline flag, page id and raw extra.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;

import org.json.JSONObject;

public abstract class SystemWebActivity extends BaseWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in animation on open; finish plays the matching slide-out.
        overridePendingTransition(R.anim.activity_down_in, 0);
    }

    @Override
    protected void onWebStateChanged() {
        // Style 2 hides the button and style 1 always shows the close icon. Any other value shows
        // the back icon while canGoBack2 is true and the close icon otherwise.
        if (btnStyle == 2) {
            closeButton.setVisibility(View.GONE);
        } else if (btnStyle == 1) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setImageResource(R.drawable.icon_96_close);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            if (canGoBack2()) {
                closeButton.setImageResource(R.drawable.icon_96_back);
            } else {
                closeButton.setImageResource(R.drawable.icon_96_close);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_up_out);
    }

    /**
     * Orientation -1 uses the SDK's screen direction, and portrait (1) picks the portrait class. A
     * 0 from a missing key or bad JSON falls to landscape. Returns false only for a null context
     * or an empty URL.
     */
    public static boolean open(Context context, String url, boolean offline, String pageId, String extra) {
        if (context == null || TextUtils.isEmpty(url)) return false;
        int target = 0;
        if (extra != null) {
            try {
                JSONObject jo = new JSONObject(extra);
                if (jo.has("orientation")) {
                    target = jo.getInt("orientation");
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (target == -1) {
            target = BugoSDK.getInstance().getScreenDirection();
        }

        Intent intent;
        if (target == Configuration.ORIENTATION_PORTRAIT) {
            intent = new Intent(context, WebSystemPortActivity.class);
        } else {
            intent = new Intent(context, WebSystemLandActivity.class);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_url", url);
        intent.putExtra("param_enable_offline", offline);
        intent.putExtra("param_page_id", pageId);
        intent.putExtra("param_extra", extra);

        context.startActivity(intent);
        return true;
    }
}
