/*
 * Checks the bookmarked video detail screen: Vimeo playback that carries on after full screen, the
 * bookmark toggle, YouTube playback, and a detail request that fails only after the screen has
 * closed. The helper bookmarked builds the extras with a backend id, a player id and a source
 * name, and the source decides which player the screen shows. The last test replaces the HTTP
 * server with a socket that accepts but never replies, so the failure can be timed against
 * finish().
 */
package com.tordero.iasprep.activity.videoseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MediaBookmarkedVideoDetailTest extends MediaScreenTest {

    /** The extras the bookmarks tab gives. */
    private Intent bookmarked(String id, String playerId, String source) {
        // "video_details_id" carries the player's own video id while "video_id" carries the
        // backend's id.
        return new Intent(app, BookmarkedVideoDetailActivity.class)
                .putExtra("video_details_id", playerId)
                .putExtra("video_name", "Monsoon Mechanism")
                .putExtra("video_desc", "<p>Jet streams, El Nino and the Indian monsoon.</p>")
                .putExtra("video_id", id)
                .putExtra("video_source", source)
                .putExtra("video_date", "2020-03-08T08:45:00")
                .putExtra("video_category", "Geography")
                .putExtra("on_back_press", "bookmarks");
    }

    @Test
    public void bookmarkedVimeoVideoPlaysAndResumesPlayingAfterFullScreen() {
        signIn("asha@mail.example");
        BookmarkedVideoDetailActivity activity = launch(bookmarked("305", "391204558", "VIMEO"), BookmarkedVideoDetailActivity.class);
        VimeoPlayerView player = activity.findViewById(R.id.vimeo_player_detail_view);
        waitFor(() -> player.getPlayerState() == PlayerState.PLAYING);
        assertEquals(391204558, player.getVideoId());

        clickFullscreen(player);
        // The full-screen player is started for a result with request code 200; building it from
        // that Intent and finishing it yields the result to hand back.
        Intent fullScreen = nextStartedForResult(activity, 200);
        VimeoPlayerActivity big = Robolectric.buildActivity(VimeoPlayerActivity.class, fullScreen).setup().get();
        big.finish();
        // Pausing before the result is delivered shows that handling the result is what sets the
        // player playing again.
        player.pause();
        shadowOf(activity).receiveResult(fullScreen, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
    }

    @Test
    public void bookmarkTapFlipsTheIconOnceTheBookmarkStateHasLoaded() {
        signIn("asha@mail.example");
        BookmarkedVideoDetailActivity activity = launch(bookmarked("305", "391204558", "VIMEO"), BookmarkedVideoDetailActivity.class);
        // The private isBookmarked field stays null until the bookmark state arrives, and a tap
        // before that would have no state to flip.
        waitFor(() -> field(activity, "isBookmarked") != null);

        activity.findViewById(R.id.bookmarkLayout).performClick();
        ImageView icon = activity.findViewById(R.id.ivBookmark);
        // After one tap the icon is the resource Helper picks for the current mode.
        assertEquals(Helper.getBookmarkIconBasedOnMode(activity), shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aYouTubeBookmarkPlaysInTheYouTubePlayer() {
        signIn("asha@mail.example");
        BookmarkedVideoDetailActivity activity = launch(bookmarked("304", "Xr4tB8nQ1sE", "YOUTUBE"), BookmarkedVideoDetailActivity.class);
        YouTubePlayerView player = activity.findViewById(R.id.youtube_player_detail_view);
        waitFor(() -> youTubeVideo(player) != null);
        assertEquals("Xr4tB8nQ1sE", youTubeVideo(player));
        // For a YouTube source the Vimeo player layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.vimeoVideoPlayerLayout).getVisibility());
    }

    @Test
    public void aDetailRequestFailingAfterTheScreenClosedShowsNoDialog() throws Exception {
        signIn("asha@mail.example");
        // The stand-in stops (the next test starts it again) and a socket that never answers takes
        // its address, so the request fails only when that socket closes.
        ((com.sun.net.httpserver.HttpServer) System.getProperties().remove("backendstub.server")).stop(0);
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName(System.getProperty("stub.address")))) {
            // The 15 second timeout keeps accept from blocking the test forever if the screen
            // never connects.
            silent.setSoTimeout(15000);
            BookmarkedVideoDetailActivity activity = launch(bookmarked("305", "391204558", "VIMEO"), BookmarkedVideoDetailActivity.class);
            try (Socket held = silent.accept()) {
                // The screen finishes while its connection is held open; closing the socket at the
                // end of the block then fails the request.
                activity.finish();
            }
        }
        settleNetwork();
        // settleNetwork lets the failure's callback run, and no dialog may appear for a screen
        // that is already closed.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
