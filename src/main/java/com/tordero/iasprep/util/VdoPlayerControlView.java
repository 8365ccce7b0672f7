/*
 * Builds a horizontal row that holds the play/pause button, a stretching spacer and the fullscreen
 * button, and lays it across the frame at its natural height. Before setPlayer the play/pause
 * button has nothing to act on. Once a player is attached, its click toggles playWhenReady, and a
 * registered playback listener redraws the icon when the player's state changes.
 * updatePlayPauseButton is the one place where the icon and its spoken description are derived
 * from the player, and setFullscreenState is the one place where the fullscreen flag and its
 * description change.
 */
package com.tordero.iasprep.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.tordero.iasprep.R;

/**
 * Controls for the DRM player: a play/pause button and a fullscreen button. hide() makes the
 * buttons invisible, keeping their space, and a tap on the view brings them back. The fullscreen
 * button asks the FullscreenActionListener, and the state flips only when it returns true. The
 * play/pause button follows the player's state changes.
 */
public class VdoPlayerControlView extends FrameLayout {

    /**
     * Receives the requested direction, true to enter; returning false leaves both the flag and
     * the button's description as they were.
     */
    public interface FullscreenActionListener {
        boolean onFullscreenAction(boolean enterFullscreen);
    }

    /**
     * Called with VISIBLE or INVISIBLE on every show() and hide(), even when the row was already
     * in that state.
     */
    public interface ControllerVisibilityListener {
        void onControllerVisibilityChange(int visibility);
    }

    private final LinearLayout controls;
    private final ImageButton playPauseButton;
    private final ImageButton fullscreenButton;
    /**
     * Null until setPlayer; each use checks for null, so a tap on play/pause does nothing before
     * then.
     */
    private VdoPlayer player;
    private FullscreenActionListener fullscreenActionListener;
    private ControllerVisibilityListener controllerVisibilityListener;
    /**
     * Written only by setFullscreenState; the fullscreen click reads it to pick the direction it
     * asks for.
     */
    private boolean fullscreen;

    public VdoPlayerControlView(Context context) {
        this(context, null);
    }

    public VdoPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VdoPlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);

        playPauseButton = new ImageButton(context);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    // Flips playWhenReady and redraws at once from the new value.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    updatePlayPauseButton();
                }
            }
        });
        controls.addView(playPauseButton);

        View spacer = new View(context);
        // The zero-size spacer has weight 1, so it takes all the free width and pushes the
        // fullscreen button to the far end.
        controls.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));

        fullscreenButton = new ImageButton(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enter = !fullscreen;
                // With no listener set, a tap on the fullscreen button changes nothing.
                if (fullscreenActionListener != null && fullscreenActionListener.onFullscreenAction(enter)) {
                    setFullscreenState(enter);
                }
            }
        });
        controls.addView(fullscreenButton);

        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Taps on the frame itself toggle the row, while a tap on either button goes to that
        // button's own listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controls.getVisibility() == VISIBLE) {
                    hide();
                } else {
                    show();
                }
            }
        });
        // Starts with the play icon, because no player is attached yet, and with the
        // enter-fullscreen description.
        updatePlayPauseButton();
        setFullscreenState(false);
    }

    /**
     * The player must not be null, because the listener is added to it without a check.
     */
    public void setPlayer(VdoPlayer player) {
        this.player = player;
        player.addPlaybackEventListener(playbackListener);
        updatePlayPauseButton();
    }

    public void setFullscreenActionListener(FullscreenActionListener listener) {
        this.fullscreenActionListener = listener;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    public void show() {
        setControlsVisibility(VISIBLE);
    }

    public void hide() {
        setControlsVisibility(INVISIBLE);
    }

    /**
     * Updates only the flag and the content description; the button image stays ic_menu_zoom in
     * both states.
     */
    public void setFullscreenState(boolean fullscreen) {
        this.fullscreen = fullscreen;
        fullscreenButton.setContentDescription(getContext().getString(fullscreen
                ? R.string.vdo_control_exit_fullscreen : R.string.vdo_control_enter_fullscreen));
    }

    /**
     * Changes only the inner row and never the frame, so the frame stays clickable and a tap can
     * bring the row back.
     */
    private void setControlsVisibility(int visibility) {
        controls.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Redraws the play/pause icon each time the row is shown.
            updatePlayPauseButton();
        }
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onControllerVisibilityChange(visibility);
        }
    }

    /**
     * Only onPlayerStateChanged does anything; every other playback event is ignored.
     */
    private final VdoPlayer.PlaybackEventListener playbackListener = new VdoPlayer.PlaybackEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPauseButton();
        }

        @Override
        public void onSeekTo(long millis) {
        }

        @Override
        public void onProgress(long millis) {
        }

        @Override
        public void onBufferUpdate(long bufferTime) {
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
        }

        @Override
        public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
        }

        @Override
        public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
        }

        @Override
        public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        }

        @Override
        public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
        }

        @Override
        public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        }

        @Override
        public void onTracksChanged(Track[] tracks, Track[] selectedTracks) {
        }
    };

    private void updatePlayPauseButton() {
        // Derived only from playWhenReady and not from the playback state, so a player that is
        // buffering with play requested shows the pause icon.
        boolean playing = player != null && player.getPlayWhenReady();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playPauseButton.setContentDescription(getContext().getString(playing
                ? R.string.vdo_control_pause : R.string.vdo_control_play));
    }
}
