// Stand-in for the YouTube Android Player API's YouTubePlayerView
// (com.google.android.youtube.player), which no registry serves. The app finds it by id and calls
// initialize(apiKey, listener). Nothing is rendered: initialisation reports success to the
// listener (after the caller's code has run, as the real service answers later), and the player
// keeps the video id, position and playing state that the app sets and reads.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private static class Player implements YouTubePlayer {

        private String videoId;
        private int currentTimeMillis;
        private boolean playing;
        private PlayerStyle playerStyle = PlayerStyle.DEFAULT;
        private OnFullscreenListener onFullscreenListener;

        /** Loading a video starts it playing from the given position. */
        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            this.currentTimeMillis = timeMillis;
            this.playing = true;
        }

        @Override
        public void play() {
            playing = true;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            return currentTimeMillis;
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.playerStyle = style;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            this.onFullscreenListener = listener;
        }
    }
}
