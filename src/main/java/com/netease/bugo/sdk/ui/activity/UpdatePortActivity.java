package com.netease.bugo.sdk.ui.activity;

/**
 * 竖屏，方向由 manifest 指定
 */
public class UpdatePortActivity extends UpdateDialogActivity {
}
