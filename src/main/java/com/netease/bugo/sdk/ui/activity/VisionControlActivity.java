/*
 * Shows two bundled images in a screen that stays until the bridge closes it, registered in the UI
 * registry under vid. The back button is swallowed, so close() is the only way out shown here, and
 * both entry and exit run without animation.
 */
package com.netease.bugo.sdk.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.BridgeListener;
import com.netease.bugo.sdk.util.FileUtils;

public class VisionControlActivity extends ImmersiveBaseActivity implements BridgeListener {
    private String vid;

    private ImageView image;
    private ImageView textView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the enter transition so the screen appears without animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.ddl_activity_visioncontrol);

        image = (ImageView) findViewById(R.id.ddl_vc_image);
        textView = (ImageView) findViewById(R.id.ddl_vc_text);

        Glide.with(VisionControlActivity.this).load(FileUtils.getImageUri("visioncontrol_image.png")).into(image);
        Glide.with(VisionControlActivity.this).load(FileUtils.getImageUri("visioncontrol_text.png")).into(textView);

        // A missing vid is registered as null and removed with the same value in onDestroy.
        vid = getIntent().getStringExtra("vid");
        if(BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().addView(vid, this);
        }
    }

    @Override
    protected void onDestroy() {
        if(BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().removeView(vid, this);
        }
        super.onDestroy();
    }

    @Override
    public void close() {
        finish();
        // Clears the exit transition so closing is not animated either.
        overridePendingTransition(0, 0);
    }

    @Override
    public void goBack() {

    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void showLoading(String text) {

    }

    @Override
    public void closeLoading() {

    }

    @Override
    public void sendEvent(String event, String msg) {

    }

    /**
     * The empty override keeps the back button from finishing the activity.
     */
    @Override
    public void onBackPressed() {

    }
}
