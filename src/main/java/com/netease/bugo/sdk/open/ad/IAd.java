/*
 * Ad provider contract: init from a config string, then show a video ad for a rewardId.
 */
package com.netease.bugo.sdk.open.ad;

import android.app.Activity;

import com.netease.bugo.sdk.open.BugoCallback;

public interface IAd {
    void init(Activity activity, String configStr, BugoCallback callback);
    void showVideoAd(Activity activity, int rewardId, BugoCallback callback);
}
