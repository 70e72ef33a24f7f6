/*
 * Setup goes in order: listeners and path first, then startPlayback, which releases any earlier
 * player and builds a fresh one with the listeners set at that moment. The surface may come before
 * or after the player; whichever arrives second attaches the display, and losing the surface
 * detaches it. Failures while opening the source are logged and reported as MEDIA_ERROR_UNKNOWN
 * with extra MEDIA_ERROR_IO.
 */
package com.netease.bugo.sdk.ui.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays one video on a surface. A path "assets://name" is read from the app's assets; any other
 * path is a file or URL. Playback starts once the player is prepared.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String ASSETS = "assets://";

    /**
     * Null until startPlayback and again after stopPlayback; every control method checks it.
     */
    private MediaPlayer player;
    private String path;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    public void startPlayback() {
        stopPlayback();
        player = new MediaPlayer();
        // The listeners are copied onto this player now, so changing them later affects only the
        // next start.
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            if (path.startsWith(ASSETS)) {
                AssetFileDescriptor fd = getContext().getAssets().openFd(path.substring(ASSETS.length()));
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(path);
            }
            // If the surface is not ready yet, surfaceCreated attaches it later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("VideoView", "cannot play " + path, e);
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumePlayback() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public int getCurrentPosition() {
        // Reads 0 when no player exists.
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaching keeps the player from drawing to a destroyed surface; the player itself is
            // kept.
            player.setDisplay(null);
        }
    }
}
