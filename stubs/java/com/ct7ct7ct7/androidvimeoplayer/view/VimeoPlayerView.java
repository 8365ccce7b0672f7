// Stand-in for android-vimeo-player's VimeoPlayerView (com.ct7ct7ct7.androidvimeoplayer.view),
// which no registry serves. Only the members the app's video screens call. Nothing is rendered:
// initialize keeps the video id and then reports ready to the ready listeners (after the caller's
// code has run, so listeners added after initialize hear it too); play, pause and seekTo set the
// state and position that getCurrentTimeSeconds and VimeoPlayerActivity read back.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

import java.util.ArrayList;
import java.util.List;

public class VimeoPlayerView extends FrameLayout {

    private final List<VimeoPlayerReadyListener> readyListeners = new ArrayList<>();
    private final List<VimeoPlayerErrorListener> errorListeners = new ArrayList<>();
    private int videoId;
    private PlayerState playerState = PlayerState.UNKNOWN;
    private float currentTimeSeconds;
    private boolean fullscreenVisible;
    private View.OnClickListener fullscreenClickListener;

    public VimeoPlayerView(Context context) {
        super(context);
    }

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(boolean hideControlsOnStart, int videoId) {
        this.videoId = videoId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playerState == PlayerState.UNKNOWN) {
                    playerState = PlayerState.READY;
                }
                for (VimeoPlayerReadyListener listener : new ArrayList<>(readyListeners)) {
                    listener.onReady("", 0f, new TextTrack[0]);
                }
            }
        });
    }

    public void addReadyListener(VimeoPlayerReadyListener listener) {
        readyListeners.add(listener);
    }

    public void addErrorListener(VimeoPlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    public void setFullscreenVisibility(boolean visible) {
        this.fullscreenVisible = visible;
    }

    public void setFullscreenClickListener(View.OnClickListener listener) {
        this.fullscreenClickListener = listener;
    }

    public void play() {
        playerState = PlayerState.PLAYING;
    }

    public void pause() {
        playerState = PlayerState.PAUSED;
    }

    public void seekTo(float seconds) {
        currentTimeSeconds = seconds;
    }

    public float getCurrentTimeSeconds() {
        return currentTimeSeconds;
    }

    public int getVideoId() {
        return videoId;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }
}
