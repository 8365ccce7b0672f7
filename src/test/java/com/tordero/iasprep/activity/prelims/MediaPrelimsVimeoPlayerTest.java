/*
 * Launches the Vimeo player screen with a video_url extra, waits until the player reports PLAYING
 * and checks that the video id is the number at the end of that URL.
 */
package com.tordero.iasprep.activity.prelims;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;

import org.junit.Test;

public class MediaPrelimsVimeoPlayerTest extends MediaScreenTest {

    @Test
    public void theExplanationVideoOfTheUrlPlays() {
        Intent intent = new Intent(app, PrelimsVimeoPlayerActivity.class).putExtra("video_url", "https://vimeo.example/402917733");
        PrelimsVimeoPlayerActivity activity = launch(intent, PrelimsVimeoPlayerActivity.class);
        VimeoPlayerView player = activity.findViewById(R.id.vimeo_player_detail_view);
        waitFor(() -> player.getPlayerState() == PlayerState.PLAYING);
        // 402917733 is the last path segment of the video_url extra, read as an int.
        assertEquals(402917733, player.getVideoId());
    }
}
