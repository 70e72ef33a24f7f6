/*
 * Plays a bundled asset video full screen and reports the outcome once to a Lua callback. start
 * picks the landscape or portrait subclass by screen direction, stashes a LuaCallback in
 * BugoManager and passes its key through the intent, and onCreate pops it back. Whichever comes
 * first out of the close click, playback completion, a player error or a back press invokes the
 * callback with a success flag and a reason, then clears it. The activity registers in the UI
 * registry under vid while alive, and its bridge methods do nothing.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.BridgeListener;
import com.netease.bugo.sdk.ui.view.VideoView;

import org.keplerproject.luajava.LuaObject;

public class VideoActivity extends ImmersiveBaseActivity implements BridgeListener {
    private VideoView videoView;
    protected View closeView;

    /**
     * Cleared after the first invocation, so the result is delivered at most once.
     */
    private BugoManager.LuaCallback callback;
    private String vid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key comes from start, which stashed the callback object under it.
        callback = (BugoManager.LuaCallback) BugoManager.getInstance().popObject(getIntent().getStringExtra("callback"));
        setContentView(R.layout.bugo_activity_video);
        // Type 1 uses the image close control; any other value, including a missing extra, uses
        // the text one.
        if(getIntent().getIntExtra("type", 0) != 1) {
            closeView = findViewById(R.id.bugo_closeText);
        } else {
            closeView = findViewById(R.id.bugo_closeImage);
        }

        if(closeView != null) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null) {
                        // The callback is cleared before onBackPressed, so that path does not
                        // report a second result with "onBackPressed".
                        callback.invoke(new Object[]{false, "close"});
                        callback = null;
                    }
                    onBackPressed();
                }
            });
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(callback != null) {
                    callback.invoke(new Object[]{true, "success"});
                    callback = null;
                }
                onBackPressed();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(callback != null) {
                    // The reason carries the player's what and extra codes, for example
                    // "mediaplayer error:1,-1004".
                    callback.invoke(new Object[]{false, "mediaplayer error:" + what + "," + extra});
                    callback = null;
                }
                onBackPressed();
                return false;
            }
        });

        String path;
        path = "assets://" + getIntent().getStringExtra("video");
        videoView.setVideoPath(path);
        videoView.startPlayback();
        vid = getIntent().getStringExtra("vid");
        if(BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().addView(vid, this);
        }
    }

    @Override
    public void close() {

    }

    @Override
    public void goBack() {

    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        if(callback != null) {
            callback.invoke(new Object[]{false, "onBackPressed"});
            callback = null;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity leaves the UI registry.
        videoView.stopPlayback();
        if(BugoManager.getInstance().getUI() != null) {
            BugoManager.getInstance().getUI().removeView(vid, this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the lifecycle, paused in onPause and resumed here.
        videoView.resumePlayback();
    }

    @Override
    protected void onPause() {
        videoView.pausePlayback();
        super.onPause();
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
     * A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added only in that case.
     */
    public static void start(Context context, LuaObject callbackObj, Object self, String vid, String video, int type) {
        Intent intent;
        // screen direction 0 is landscape
        if(BugoSDK.getInstance().getScreenDirection() == 0) {
            intent = new Intent(context, VideoLandActivity.class);
        } else {
            intent = new Intent(context, VideoPortActivity.class);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("vid", vid);
        intent.putExtra("video", video);
        intent.putExtra("type", type);

        BugoManager.LuaCallback callback = new BugoManager.LuaCallback(self, callbackObj);
        // The callback object cannot travel in intent extras, so it is stashed in BugoManager and
        // only its key is passed.
        intent.putExtra("callback", BugoManager.getInstance().stashObject(callback));

        context.startActivity(intent);
    }
}
