package com.netease.bugo.sdk.web;

import android.net.Uri;
import android.view.View;

import com.netease.bugo.sdk.ui.activity.BaseWebActivity;

public class WebViewInfo {

    public boolean matchesUri(Uri url) {
        if (uri == null || url == null) {
            return false;
        }

        if (uri.getHost().equals(url.getHost())
                && uri.getPath().equals(url.getPath())) {
            return true;
        }
        return false;
    }
    public View view;
    public int state = 0;
    public Uri uri;
    public BugoJs js;
    public WebViewManager.WebClientHost callback;
    public BaseWebActivity activity;
    public String vid;
}
