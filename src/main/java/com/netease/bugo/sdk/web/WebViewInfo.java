package com.netease.bugo.sdk.web;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.netease.bugo.sdk.ui.activity.BaseWebActivity;

/**
 * Holds one managed web view with its bridge, client, owning activity, page vid and URI.
 * matchesUri compares host and path only, so addresses that differ only in scheme, query or
 * fragment still match.
 */
public class WebViewInfo {

    public boolean matchesUri(Uri url) {
        if (uri == null || url == null) {
            return false;
        }

        // A page address may have no host, such as a local file's.
        if (TextUtils.equals(uri.getHost(), url.getHost())
                && TextUtils.equals(uri.getPath(), url.getPath())) {
            return true;
        }
        return false;
    }
    public View view;
    /**
     * 1 means scripts are run directly on view; 0 means messages go through activity; other values
     * drop messages.
     */
    public int state = 0;
    public Uri uri;
    public BugoJs js;
    public WebViewManager.WebClientHost callback;
    public BaseWebActivity activity;
    public String vid;
}
