package com.netease.bugo.sdk.ui.activity;

/**
 * 横屏，方向由 manifest 指定
 */
public class VisionControlLandActivity extends VisionControlActivity {
}
