/*
 * Gives ShareBaseActivity the portrait layout through getLayoutId; all other behaviour comes from
 * the base class.
 */
package com.netease.bugo.sdk.ui.activity;

import com.netease.bugo.sdk.R;

/**
 * 竖屏分享面板，方向由 manifest 指定
 */
public class SharePortActivity extends ShareBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.ddl_activity_share_port;
    }
}
