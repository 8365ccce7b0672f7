/*
 * Plays one Vimeo video identified by a numeric id taken from the URL passed in the intent.
 * onCreate extracts the id, initialises the player with a fullscreen control, and a ready listener
 * starts playback once the player reports it is ready. A RESULT_OK result for request code 200
 * seeks to the returned play time, then pauses according to the returned player state.
 */
package com.tordero.iasprep.activity.prelims;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.Log;

public class PrelimsVimeoPlayerActivity extends AppCompatActivity {
    private static String TAG = PrelimsVimeoPlayerActivity.class.getSimpleName();

    VimeoPlayerView vimeoPlayerView;
    String videoID;
    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelims_vimeo_player);

        vimeoPlayerView = findViewById(R.id.vimeo_player_detail_view);
        videoUrl = getIntent().getStringExtra("video_url");
        videoID = videoUrl.split("/")[3];

        Log.d(TAG, "ID = " + videoID);

        initializeVimeoPlayer();
    }

    private void initializeVimeoPlayer() {
        vimeoPlayerView.initialize(false, Integer.parseInt(videoID));
        vimeoPlayerView.setFullscreenVisibility(true);
        final VimeoPlayerReadyListener vimeoPlayerReadyListener = new VimeoPlayerReadyListener() {

            @Override
            public void onReady(String videoId, float duration, TextTrack[] textTracks) {
                // Playback starts only after the player reports it is ready.
                vimeoPlayerView.play();
            }

            @Override
            public void onInitFailed() {
                Log.d(TAG, "playVideoFailed");
            }

        };
        vimeoPlayerView.addReadyListener(vimeoPlayerReadyListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // Falls back to the current position when the result carries no play time.
            Float played = data.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", vimeoPlayerView.getCurrentTimeSeconds());

            vimeoPlayerView.seekTo(played);
            // valueOf throws if the state extra is missing or is not the name of a PlayerState
            // constant.
            PlayerState playerState = PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE"));
            Log.d(TAG, "State:- " + playerState);
            switch (playerState) {
                case PLAYING:
                    vimeoPlayerView.pause();
                case PAUSED:
                    vimeoPlayerView.pause();
                    break;
                case UNKNOWN:
                    break;
                default:
                    return;
            }
            vimeoPlayerView.pause();
        }
    }
}
