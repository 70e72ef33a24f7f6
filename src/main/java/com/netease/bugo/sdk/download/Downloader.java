/*
 * Bridges bundle download requests to DownloadService and relays its progress and final result to
 * BundleManager under the caller's id. download parses the JSON request and starts the service
 * with a listener bound to that id. Any exception is reported at once as a failed finish. The
 * static field only remembers the latest request for nativeCheckDownload's log.
 */
package com.netease.bugo.sdk.download;

import android.util.Log;

import com.netease.base.callback.JsonCallback;
import com.netease.base.download.DownloadService;
import com.netease.bugo.sdk.bundle.BundleManager;
import com.netease.bugo.sdk.core.BugoSDK;

import org.json.JSONObject;

public class Downloader {
    /**
     * Overwritten by every download call, including ones that fail to start.
     */
    static private String downloadId;

    /** Reports under the id of the download it was made for, even once another one starts. */
    private static JsonCallback downloadListener(final String downloadId) {
        return new JsonCallback() {
            @Override
            public void onUpdate(JSONObject data) {
                // false marks an intermediate progress report.
                nativeCallback(downloadId, data.toString(), false);
            }

            @Override
            public void onFinish(JSONObject data) {
                // true marks the final report, whatever its result.
                nativeCallback(downloadId, data.toString(), true);
            }
        };
    }

    public static void download(String id, String json) {
        downloadId = id;
        try {
            JSONObject js = new JSONObject(json);
            // Both malformed JSON and a throwing service land in the catch below.
            DownloadService.getInstance().download(BugoSDK.getInstance().getContext(), js, downloadListener(id));
        } catch (Exception e) {
            Log.e("bugo", "download " + id + " failed to start: " + e);
            // Reported as a failed finish, so the caller is not left waiting.
            nativeCallback(id, "{\"result\":-1}", true);
        }
    }

    /** Hands the download's progress and result to the bundle update that asked for it. */
    static void nativeCallback(String id, String jsonResult, boolean result) {
        BundleManager.onDownloadCallback(id, jsonResult, result);
    }

    /** Logs the download last asked for. */
    static void nativeCheckDownload() {
        Log.v("bugo", "download in progress: " + downloadId);
    }
}
