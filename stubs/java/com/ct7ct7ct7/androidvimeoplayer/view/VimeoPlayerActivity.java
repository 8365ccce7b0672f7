// Stand-in for android-vimeo-player's VimeoPlayerActivity (com.ct7ct7ct7.androidvimeoplayer.view),
// the full-screen player, which no registry serves. The app starts createIntent(context,
// "REQUEST_ORIENTATION_LANDSCAPE", view) for result 200 and reads back the extras
// RESULT_STATE_VIDEO_PLAY_AT (float seconds) and RESULT_STATE_PLAYER_STATE (a PlayerState name).
// This screen holds a VimeoPlayerView with the small view's video, position and state and hands
// them back when it closes.
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;

public class VimeoPlayerActivity extends Activity {

    private static final String EXTRA_ORIENTATION = "EXTRA_ORIENTATION";
    private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";
    private static final String EXTRA_PLAY_AT = "EXTRA_PLAY_AT";
    private static final String EXTRA_PLAYER_STATE = "EXTRA_PLAYER_STATE";

    private VimeoPlayerView vimeoPlayerView;

    public static Intent createIntent(Context context, String orientation, VimeoPlayerView vimeoPlayerView) {
        Intent intent = new Intent(context, VimeoPlayerActivity.class);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        intent.putExtra(EXTRA_VIDEO_ID, vimeoPlayerView.getVideoId());
        intent.putExtra(EXTRA_PLAY_AT, vimeoPlayerView.getCurrentTimeSeconds());
        intent.putExtra(EXTRA_PLAYER_STATE, vimeoPlayerView.getPlayerState().name());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if ("REQUEST_ORIENTATION_LANDSCAPE".equals(intent.getStringExtra(EXTRA_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        vimeoPlayerView = new VimeoPlayerView(this);
        vimeoPlayerView.initialize(false, intent.getIntExtra(EXTRA_VIDEO_ID, 0));
        vimeoPlayerView.seekTo(intent.getFloatExtra(EXTRA_PLAY_AT, 0f));
        if (PlayerState.PLAYING.name().equals(intent.getStringExtra(EXTRA_PLAYER_STATE))) {
            vimeoPlayerView.play();
        } else {
            vimeoPlayerView.pause();
        }
        setContentView(vimeoPlayerView);
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("RESULT_STATE_VIDEO_PLAY_AT", vimeoPlayerView.getCurrentTimeSeconds());
        result.putExtra("RESULT_STATE_PLAYER_STATE", vimeoPlayerView.getPlayerState().name());
        setResult(RESULT_OK, result);
        super.finish();
    }
}
