/*
 * Checks the detail screen for Vimeo videos and for VdoPlayer videos. It covers Vimeo playback,
 * full screen and back navigation. For a "RALRONIA" source it checks the OTP and playback info
 * fetched from the backend, and the orientation changes of that player's full screen. The helper
 * video builds the extras with the backend id, player id and source. For that source the screen
 * keeps its player in the private field player, which the tests read through field() and wait on
 * until its loaded params are set.
 */
package com.tordero.iasprep.activity.videoseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.ralronia.aegis.player.VdoPlayer;
import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MediaVimeoVideoDetailTest extends MediaScreenTest {

    private Intent video(String id, String playerId, String source) {
        return new Intent(app, VimeoVideoDetailActivity.class)
                .putExtra("video_details_id", playerId)
                .putExtra("video_name", "A video")
                .putExtra("video_desc", "<p>About it.</p>")
                .putExtra("video_id", id)
                .putExtra("video_source", source)
                .putExtra("video_date", "2020-03-14T09:30:00")
                .putExtra("video_category", "Polity")
                .putExtra("on_back_press", "ungroupedvideos");
    }

    @Test
    public void vimeoVideoPlaysGoesFullScreenAndBackReturnsToTheVideosTab() {
        signIn("asha@mail.example");
        VimeoVideoDetailActivity activity = launch(video("302", "408215377", "VIMEO"), VimeoVideoDetailActivity.class);
        VimeoPlayerView player = activity.findViewById(R.id.vimeo_player_detail_view);
        waitFor(() -> player.getPlayerState() == PlayerState.PLAYING);
        assertEquals(408215377, player.getVideoId());

        // Seeking to 42 seconds before full screen lets the test see the position survive the
        // round trip.
        player.seekTo(42f);
        clickFullscreen(player);
        // The full-screen player is started for a result with request code 200, and the built
        // activity's result is handed back by hand.
        Intent fullScreen = nextStartedForResult(activity, 200);
        VimeoPlayerActivity big = Robolectric.buildActivity(VimeoPlayerActivity.class, fullScreen).setup().get();
        big.finish();
        shadowOf(activity).receiveResult(fullScreen, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
        assertEquals(42f, player.getCurrentTimeSeconds(), 0f);
        // Coming back keeps the position at 42 seconds and leaves the player paused.
        assertEquals(PlayerState.PAUSED, player.getPlayerState());

        activity.onBackPressed();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // For the "ungroupedvideos" back target, back opens HomeActivity with page 6 and finishes
        // this screen.
        assertEquals(6, home.getIntExtra("pageNumber", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drmVideoGetsAFreshOtpAndItsPlaybackInfoFromTheBackendAndPlays() {
        signIn("asha@mail.example");
        VimeoVideoDetailActivity activity = launch(video("303", "c7e1a94f2b6d4e0f9a3b5c8d1e2f3a4b", "RALRONIA"), VimeoVideoDetailActivity.class);
        // Both the player and its loaded params are set only after the backend's replies, so both
        // are checked before they are read.
        waitFor(() -> field(activity, "player") != null && ((VdoPlayer) field(activity, "player")).getLoadedParams() != null);
        VdoPlayer player = field(activity, "player");
        // The OTP is checked only by shape, 32 lowercase hex characters, so the check does not pin
        // one value.
        assertTrue(player.getLoadedParams().otp.matches("[0-9a-f]{32}"));
        assertEquals("{\"videoId\":\"c7e1a94f2b6d4e0f9a3b5c8d1e2f3a4b\"}", assetOf(player.getLoadedParams().playbackInfo));
        assertTrue(player.getPlayWhenReady());
        // For this source the Vimeo view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.vimeo_player_detail_view).getVisibility());
    }

    @Test
    public void drmFullScreenTurnsTheScreenAndBackTurnsItBackFirst() {
        signIn("asha@mail.example");
        ActivityController<VimeoVideoDetailActivity> controller =
                Robolectric.buildActivity(VimeoVideoDetailActivity.class, video("303", "c7e1a94f2b6d4e0f9a3b5c8d1e2f3a4b", "RALRONIA")).setup();
        VimeoVideoDetailActivity activity = controller.get();
        waitFor(() -> field(activity, "player") != null && ((VdoPlayer) field(activity, "player")).getLoadedParams() != null);

        ViewGroup controls = activity.findViewById(R.id.player_control_view);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The full-screen control is found by its content description, the same string the
        // player's controls use.
        controls.findViewsWithText(found, activity.getString(R.string.vdo_control_enter_fullscreen), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // Robolectric does not turn the screen on its own, so the test sets landscape qualifiers
        // and sends the configuration change that the requested orientation would cause.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        // In landscape the player fragment fills the full height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.vdo_player_fragment).getLayoutParams().height);

        activity.onBackPressed();
        // Back first returns the orientation to portrait and keeps the screen open rather than
        // finishing it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

}
