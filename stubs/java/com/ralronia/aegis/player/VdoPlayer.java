// Stand-in for the DRM video player SDK's VdoPlayer (the SDK binary is not available). It plays
// nothing: it keeps the params it was given to load and the play/pause request, and reports them
// to the listeners the code adds.
package com.ralronia.aegis.player;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;

import java.util.ArrayList;

public class VdoPlayer {

    private static final int STATE_IDLE = 1;
    private static final int STATE_READY = 3;

    private final ArrayList<PlaybackEventListener> listeners = new ArrayList<>();
    private VdoInitParams loadedParams;
    private boolean playWhenReady;

    public void load(VdoInitParams params) {
        for (PlaybackEventListener listener : new ArrayList<>(listeners)) {
            listener.onLoading(params);
        }
        loadedParams = params;
        for (PlaybackEventListener listener : new ArrayList<>(listeners)) {
            listener.onLoaded(params);
        }
    }

    /** What load was last given; null before the first load. */
    public VdoInitParams getLoadedParams() {
        return loadedParams;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        int state = loadedParams != null ? STATE_READY : STATE_IDLE;
        for (PlaybackEventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void addPlaybackEventListener(PlaybackEventListener listener) {
        listeners.add(listener);
    }

    public static class VdoInitParams {
        public final String otp;
        public final String playbackInfo;

        private VdoInitParams(String otp, String playbackInfo) {
            this.otp = otp;
            this.playbackInfo = playbackInfo;
        }

        public static VdoInitParams createParamsWithOtp(String otp, String playbackInfo) {
            return new VdoInitParams(otp, playbackInfo);
        }
    }

    /** What hosts a player; VdoPlayerFragment is one. */
    public interface PlayerHost {
    }

    public interface InitializationListener {
        void onInitializationSuccess(PlayerHost playerHost, VdoPlayer player, boolean wasRestored);

        void onInitializationFailure(PlayerHost playerHost, ErrorDescription errorDescription);
    }

    public interface PlaybackEventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onSeekTo(long millis);

        void onProgress(long millis);

        void onBufferUpdate(long bufferTime);

        void onPlaybackSpeedChanged(float speed);

        void onLoading(VdoInitParams vdoInitParams);

        void onLoaded(VdoInitParams vdoInitParams);

        void onLoadError(VdoInitParams vdoInitParams, ErrorDescription errorDescription);

        void onMediaEnded(VdoInitParams vdoInitParams);

        void onError(VdoInitParams vdoInitParams, ErrorDescription errorDescription);

        void onTracksChanged(Track[] tracks, Track[] selectedTracks);
    }
}
