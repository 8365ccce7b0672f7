// Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player),
// which no registry serves. Only the members the app's video screens call
// (VideoDetailActivity, BookmarkedVideoDetailActivity, CourseVideoActivity).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId);

    void loadVideo(String videoId, int timeMillis);

    void play();

    boolean isPlaying();

    int getCurrentTimeMillis();

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
