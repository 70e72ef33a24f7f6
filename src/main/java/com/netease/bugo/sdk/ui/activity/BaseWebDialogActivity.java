/*
 * Shows a web page as a scaled, positioned panel over a coloured mask, with optional background,
 * close-button and overlay images described by a JSON extra. parseExtra fills the style fields and
 * onCreate reads the size and pad flag from the intent. doBack then turns every design value into
 * pixels through one ratio and passes the container box to the subclass's setContainerBounds. Once
 * the web view has been laid out taller than 100 pixels, the stored URL goes to sendCallback once.
 * openDialog picks a portrait or landscape subclass from the extra and starts it with the intent
 * keys onCreate reads.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.util.AppInfoUtil;
import com.netease.bugo.sdk.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseWebDialogActivity extends BaseWebActivity {
    /**
     * Container size and offset in design units; doBack multiplies them by its ratio before they
     * reach setContainerBounds.
     */
    private int width = 0;
    private int height = 0;
    private int marginX = 0;
    private int marginY = 0;
    private boolean maskClose = false;

    /**
     * Mask colour as ARGB: the default is black at alpha 0x80, about half opaque, and a mask_color
     * value in the extra replaces it whole.
     */
    private int maskColor3 = 0x80000000;
    private boolean padMode = false;
    private int bgWidth = 0;
    private int bgHeight = 0;
    private String bgImageUrl;

    /**
     * True only when the background came from the bg9p key; doBack then loads it through
     * FileUtils.showBgImage instead of Glide.
     */
    private boolean hasBg9Patch = false;
    private int bgX = 0;
    private int bgY = 0;

    private int closeWidth = 0;
    private int closeHeight = 0;
    private String closeImageUrl;
    private int closeX = 0;
    private int closeY = 0;

    /**
     * Overlay images from the front array, in array order; doBack adds them to the front layer in
     * that order, so later ones draw above earlier ones.
     */
    private ArrayList<FrontElement> frontElements = new ArrayList<FrontElement>();
    private View dialogView;
    private ImageView bgImage;
    private String url;
    private FrameLayout frontLayer;

    private static class FrontElement {
        public String imageUrl;
        public int width = 0;
        public int height = 0;
        public int x = 0;
        public int y = 0;
    }

    /**
     * Every key is optional, and a missing one leaves the field's default. A bad value stops
     * parsing there and prints the stack trace, but values already set are kept, including front
     * elements already added.
     */
    @Override
    protected void parseExtra(String extra) {
        if (extra == null) return;
        try {
            JSONObject jo = new JSONObject(extra);
            if (jo.has("mask_close")) {
                maskClose = jo.getBoolean("mask_close");
            }
            if (jo.has("x")) {
                marginX = jo.getInt("x");
            }
            if (jo.has("y")) {
                marginY = jo.getInt("y");
            }
            if (jo.has("mask_color")) {
                maskColor3 = jo.getInt("mask_color");
            }

            // bg9p wins over bg: when both are present, the bg object is ignored.
            if (jo.has("bg9p")) {
                JSONObject od = jo.getJSONObject("bg9p");
                if (od.has("img")) {
                    bgImageUrl = od.getString("img");
                }
                if (od.has("x")) {
                    bgX = od.getInt("x");
                }
                if (od.has("y")) {
                    bgY = od.getInt("y");
                }
                if (od.has("width")) {
                    bgWidth = od.getInt("width");
                }
                if (od.has("height")) {
                    bgHeight = od.getInt("height");
                }
                hasBg9Patch = true;
            } else {
                if (jo.has("bg")) {
                    JSONObject od = jo.getJSONObject("bg");
                    if (od.has("img")) {
                        bgImageUrl = od.getString("img");
                    }
                    if (od.has("x")) {
                        bgX = od.getInt("x");
                    }
                    if (od.has("y")) {
                        bgY = od.getInt("y");
                    }
                    if (od.has("width")) {
                        bgWidth = od.getInt("width");
                    }
                    if (od.has("height")) {
                        bgHeight = od.getInt("height");
                    }
                }
            }

            if (jo.has("close")) {
                JSONObject od = jo.getJSONObject("close");
                if (od.has("img")) {
                    closeImageUrl = od.getString("img");
                }
                if (od.has("x")) {
                    closeX = od.getInt("x");
                }
                if (od.has("y")) {
                    closeY = od.getInt("y");
                }
                if (od.has("width")) {
                    closeWidth = od.getInt("width");
                }
                if (od.has("height")) {
                    closeHeight = od.getInt("height");
                }
            }
            if (jo.has("front")) {
                JSONArray ja = jo.getJSONArray("front");
                for (int i = 0; i < ja.length(); i++) {
                    FrontElement frontElement = new FrontElement();
                    JSONObject od = ja.getJSONObject(i);
                    if (od.has("img")) {
                        frontElement.imageUrl = od.getString("img");
                    }
                    if (od.has("x")) {
                        frontElement.x = od.getInt("x");
                    }
                    if (od.has("y")) {
                        frontElement.y = od.getInt("y");
                    }
                    if (od.has("width")) {
                        frontElement.width = od.getInt("width");
                    }
                    if (od.has("height")) {
                        frontElement.height = od.getInt("height");
                    }
                    frontElements.add(frontElement);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The mask colour and mask-close flag are read from fields that parseExtra fills, so they
     * reflect the extra only if it was parsed before this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources turn off the open animation; finish does the same for the close.
        overridePendingTransition(0, 0);
        width = getIntent().getIntExtra("param_w", 0);
        height = getIntent().getIntExtra("param_h", 0);
        padMode = getIntent().getBooleanExtra("param_pad", false);
        url = getIntent().getStringExtra("param_url");
        dialogView = findViewById(R.id.dialog);
        bgImage = findViewById(R.id.bg);
        frontLayer = findViewById(R.id.front);
        dialogView.setBackgroundColor(maskColor3);
        if (maskClose) {
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a page id, the close goes through the manager's /g/close route; without
                    // one, the activity just finishes.
                    if (pageId != null) {
                        BugoManager.getInstance().dispatch("/g/close", new
                                String[]{pageId});
                    } else {
                        finish();
                    }
                }
            });
        }
        // Must come after the findViewById calls, because doBack lays out bgImage and frontLayer.
        doBack();
        getWebView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Stops the URL from being sent twice if another layout pass fires before the listener
            // is removed.
            private boolean laidOut = false;

            @Override
            public void onGlobalLayout() {
                Log.e("webDialog", "height" + getWebView().getHeight());
                // A height of 100 pixels or less counts as not yet laid out, so the URL is sent
                // only once the view has real size.
                if (getWebView().getHeight() > 100 && !laidOut) {
                    sendCallback(url);
                    laidOut = true;
                    getWebView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Gets pixel values already scaled by doBack; subclasses size and place their web view
     * container with them.
     */
    abstract protected void setContainerBounds(int w, int h, int marginX, int marginY);

    /**
     * Left empty, so page loads do not change the close button here; its look is set once in
     * doBack.
     */
    @Override
    protected void onWebStateChanged() {

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Converts design units to pixels with one ratio, normally density divided by 3, so a 900-unit
     * width stays 900 at density 3.0 and becomes 600 at density 2.0. In pad mode the ratio is 80%
     * of the screen height over 1080, so on a 1080-pixel-tall screen a 900-unit width becomes 720.
     * The int casts truncate toward zero.
     */
    private void doBack() {
        float rat = AppInfoUtil.getDensity(this) / 3.0f;
        if (padMode) {
            rat = AppInfoUtil.getScreenSize(this).y * 0.8f / 1080.0f;
        }
        setContainerBounds((int) (width * rat), (int) (height * rat), (int) (marginX * rat), (int) (marginY * rat));
        // An empty or null background URL hides the view and skips its layout.
        if (TextUtils.isEmpty(bgImageUrl)) {
            bgImage.setVisibility(View.GONE);
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bgImage.getLayoutParams();
            lp.width = (int) (bgWidth * rat);
            lp.height = (int) (bgHeight * rat);
            lp.leftMargin = (int) (bgX * rat);
            lp.topMargin = (int) (bgY * rat);
            bgImage.setLayoutParams(lp);
            bgImage.setVisibility(View.VISIBLE);
            // The listener makes the background clickable, so taps on it are consumed there and do
            // not reach a mask-close handler on an enclosing view.
            bgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if (hasBg9Patch) {
                FileUtils.showBgImage(bgImage, bgImageUrl, true);
            } else {
                Glide.with(BaseWebDialogActivity.this).load(FileUtils.getImageUri(bgImageUrl)).into(bgImage);
            }
        }
        // btnStyle ends as 2 when there is no close image and as 1 when there is one.
        btnStyle = 2;
        if (TextUtils.isEmpty(closeImageUrl)) {
            closeButton.setVisibility(View.GONE);
        } else {
            btnStyle = 1;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
            lp.width = (int) (closeWidth * rat);
            lp.height = (int) (closeHeight * rat);
            lp.leftMargin = (int) (closeX * rat);
            lp.topMargin = (int) (closeY * rat);
            closeButton.setLayoutParams(lp);
            closeButton.setVisibility(View.VISIBLE);
            Glide.with(BaseWebDialogActivity.this).load(FileUtils.getImageUri(closeImageUrl)).into(closeButton);
        }
        for (FrontElement fe : frontElements) {
            if (!TextUtils.isEmpty(fe.imageUrl)) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Adding the view first gives it the frame layout's default params, which makes
                // the cast below valid.
                frontLayer.addView(iv);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) iv.getLayoutParams();
                // Centred in the front layer, then shifted by the scaled margins.
                lp.gravity = Gravity.CENTER;
                lp.width = (int) (fe.width * rat);
                lp.height = (int) (fe.height * rat);
                lp.leftMargin = (int) (fe.x * rat);
                lp.topMargin = (int) (fe.y * rat);
                iv.setLayoutParams(lp);

                Glide.with(BaseWebDialogActivity.this).load(FileUtils.getImageUri(fe.imageUrl)).into(iv);
            }
        }
    }

    /**
     * Returns false without starting anything for a null context or an empty URL, otherwise true.
     */
    public static boolean openDialog(Context context, String url, int width, int height, boolean padMode, String pageId, String extra) {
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
        // Orientation -1 asks the SDK for the current screen direction; a missing key or a parse
        // error leaves 0.
        if (target == -1) {
            target = BugoSDK.getInstance().getScreenDirection();
        }

        Intent intent;
        // Only portrait (1) opens the portrait dialog; 0, landscape and any other value open the
        // landscape one.
        if (target == Configuration.ORIENTATION_PORTRAIT) {
            intent = new Intent(context, WebDialogSYSPortActivity.class);
        } else {
            intent = new Intent(context, WebDialogSYSLandActivity.class);
            intent.putExtra("param_navigation_stable", true);
        }


        // Starting an activity from a non-activity context needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_url", url);
        intent.putExtra("param_w", width);
        intent.putExtra("param_h", height);
        intent.putExtra("param_pad", padMode);
        intent.putExtra("param_enable_offline", true);
        intent.putExtra("param_page_id", pageId);
        intent.putExtra("param_extra", extra);

        context.startActivity(intent);
        return true;
    }
}
