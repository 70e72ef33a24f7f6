/*
 * Plays a list of asset videos described by a JSON extra, and shows the web content once playback
 * passes a configured position. launch starts the activity with the extras that the web base class
 * reads. onCreate parses the config, starts the first video and checks the playback position every
 * 250 ms. On each completion the index moves to the next item unless the current one loops, and
 * then whatever item is current is played.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.ui.view.VideoView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪屏加webview
 **/

public class NewGuestActivity extends WebSystemBaseActivity {

    /**
     * One entry in the list. A looping entry is replayed on every completion, so the entries after
     * it are never reached.
     */
    private static final class VideoItem {
        public String fileName;
        public boolean loop = false;
    }

    /**
     * Always returns true. FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts, because
     * Android requires it to start an activity from outside an activity.
     */
    public static boolean launch(Context context, String webPageName, String url, String extra) {

        Intent intent = new Intent(context, NewGuestActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("param_url", url);
        intent.putExtra("param_enable_offline", true);
        intent.putExtra("param_page_id", webPageName);
        intent.putExtra("param_extra", extra);
        context.startActivity(intent);
        return true;
    }

    private VideoView videoView;
    private int currentIndex = 0;
    private ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
    /**
     * Playback position in milliseconds at which the web content is shown. The default -1, or any
     * value of 0 or less, means it is never shown and the polling timer runs until onDestroy.
     */
    private int showWebAt = -1;

    @Override
    int getLayoutId() {
        return R.layout.bugo_activity_newguest;
    }

    @Override
    protected void resumeWeb() {
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("orientation", "重置屏幕方向");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        parseConfig(getIntent().getStringExtra("param_extra"));

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // Advance the index, then play the item now at that index. After the last
                // non-looping item both calls return false and playback stops.
                doBack();
                doClose();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onBackPressed();
                return false;
            }
        });

        // Starts the first item, if there is one; with an empty list nothing plays.
        doClose();
        // Stopped by showWebIfReady once the web content is shown, or otherwise in onDestroy.
        progressTimer = Observable.interval(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        showWebIfReady();
                    }
                });

        // Passing 0 and 0 turns off the enter animation; finish turns off the exit animation the
        // same way.
        overridePendingTransition(0, 0);
    }


    private Disposable progressTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeTimer();
    }

    private void disposeTimer() {
        if (progressTimer != null && !progressTimer.isDisposed()) {
            progressTimer.dispose();
        }
    }

    private void showWebIfReady() {
        int cpos = videoView.getCurrentPosition();
        // Example: with showWeb 3000, the content appears on the first poll at or after 3000 ms,
        // so at most about 250 ms late.
        if (cpos >= showWebAt && showWebAt > 0) {
            contentWrapper.setVisibility(View.VISIBLE);
            disposeTimer();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        videoView.resumePlayback();
    }

    @Override
    protected void onPause() {

        // Playback is paused before super.onPause and resumed only after super.onResume.
        videoView.pausePlayback();
        super.onPause();
    }

    protected boolean doBack() {

        if (currentIndex >= videoItems.size())
            return false;

        VideoItem track = videoItems.get(currentIndex);
        if (!track.loop) {

            ++currentIndex;
        }
        return true;
    }

    protected boolean doClose() {

        if (currentIndex >= videoItems.size()) {
            return false;
        }

        VideoItem track = videoItems.get(currentIndex);
        String path = "assets://" + track.fileName;
        videoView.setVideoPath(path);
        videoView.startPlayback();
        return true;
    }

    /**
     * Expected form: {"video":[{"filename":"a.mp4","loop":false}],"showWeb":3000}. Each entry
     * needs both filename and loop. A missing key throws, and the exception is only printed; items
     * added before it stay in the list, and showWeb is not read.
     */
    protected void parseConfig(String config) {

        if (!TextUtils.isEmpty(config)) {

            JSONObject jobj;
            try {
                jobj = new JSONObject(config);

                if (jobj.has("video")) {

                    JSONArray jarr = jobj.getJSONArray("video");
                    for (int i = 0; i < jarr.length(); ++i) {

                        JSONObject curr = jarr.getJSONObject(i);
                        VideoItem track = new VideoItem();
                        track.fileName = curr.getString("filename");
                        track.loop = curr.getBoolean("loop");
                        videoItems.add(track);
                    }
                }

                if (jobj.has("showWeb"))
                    showWebAt = jobj.getInt("showWeb");
            } catch (final Throwable te) {
                te.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public int getPageType() {
        return 0;
    }
}
