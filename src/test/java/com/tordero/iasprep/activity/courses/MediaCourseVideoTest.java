/*
 * Drives CourseVideoActivity, which picks a player from the "VIDEO_SOURCE" extra. "RALRONIA" loads
 * a VdoPlayer with an OTP and playback info from the backend, "YOUTUBE" cues a YouTubePlayerView,
 * and "VIMEO" plays in a VimeoPlayerView. The video helper signs in and launches with the three
 * extras a theory's preview sends. The DRM cases read the activity's private "player" field, which
 * is set only after the backend answers, so each check first waits for it.
 */
package com.tordero.iasprep.activity.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.ralronia.aegis.player.VdoPlayer;
import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class MediaCourseVideoTest extends MediaScreenTest {

    /** The extras a theory's video preview gives. */
    private CourseVideoActivity video(String videoId, String source, String theoryId) {
        signIn("asha@mail.example");
        Intent intent = new Intent(app, CourseVideoActivity.class)
                .putExtra("VIDEO_ID", videoId).putExtra("VIDEO_SOURCE", source).putExtra("THEORY_ID", theoryId);
        return launch(intent, CourseVideoActivity.class);
    }

    @Test
    public void aDrmTheoryVideoGetsItsOtpAndPlaybackInfoFromTheBackendAndPlays() {
        CourseVideoActivity activity = video("f0e1d2c3b4a5968778695a4b3c2d1e0f", "RALRONIA", "5101");
        // Both the player and its loaded parameters appear asynchronously, so the wait covers the
        // field being assigned and the parameters being loaded.
        waitFor(() -> field(activity, "player") != null && ((VdoPlayer) field(activity, "player")).getLoadedParams() != null);
        VdoPlayer player = field(activity, "player");
        // The OTP is checked only for shape: 32 lowercase hexadecimal characters.
        assertTrue(player.getLoadedParams().otp.matches("[0-9a-f]{32}"));
        // The playback info, read through assetOf, must be the JSON naming the requested video id.
        assertEquals("{\"videoId\":\"f0e1d2c3b4a5968778695a4b3c2d1e0f\"}", assetOf(player.getLoadedParams().playbackInfo));
        // Play-when-ready set means playback starts on its own once the player is ready.
        assertTrue(player.getPlayWhenReady());

        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drmFullScreenTurnsTheScreenAndFillsItWithThePlayer() {
        signIn("asha@mail.example");
        Intent intent = new Intent(app, CourseVideoActivity.class).putExtra("VIDEO_ID", "f0e1d2c3b4a5968778695a4b3c2d1e0f")
                .putExtra("VIDEO_SOURCE", "RALRONIA").putExtra("THEORY_ID", "5101");
        // A controller is kept so a configuration change can be delivered to the same activity
        // later.
        ActivityController<CourseVideoActivity> controller = Robolectric.buildActivity(CourseVideoActivity.class, intent).setup();
        CourseVideoActivity activity = controller.get();
        waitFor(() -> field(activity, "player") != null);

        ViewGroup controls = activity.findViewById(R.id.player_control_view);
        ArrayList<View> button = new ArrayList<>();
        // The full-screen button is found by its content description among the player's control
        // views.
        controls.findViewsWithText(button, activity.getString(R.string.vdo_control_enter_fullscreen), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        // Entering full screen asks for sensor landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        // Robolectric does not rotate by itself, so the qualifiers switch to landscape and the new
        // configuration is pushed to the activity; the player container must then fill the height.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.vdo_cipher_fragment).getLayoutParams().height);
    }

    @Test
    public void youTubeAndVimeoTheoryVideosPlayInTheirPlayers() {
        CourseVideoActivity youTube = video("Qm3vT7kL2pZ", "YOUTUBE", "5201");
        YouTubePlayerView youTubePlayer = youTube.findViewById(R.id.youtube_player_view);
        // The YouTube player is cued asynchronously; the cued id must be the one passed in
        // "VIDEO_ID".
        waitFor(() -> youTubeVideo(youTubePlayer) != null);
        assertEquals("Qm3vT7kL2pZ", youTubeVideo(youTubePlayer));

        CourseVideoActivity vimeo = video("402917733", "VIMEO", "5202");
        VimeoPlayerView vimeoPlayer = vimeo.findViewById(R.id.vimeo_player_detail_view);
        // The Vimeo id arrives as the string "402917733" and the player reports it as the number
        // 402917733 once it is playing.
        waitFor(() -> vimeoPlayer.getPlayerState() == PlayerState.PLAYING);
        assertEquals(402917733, vimeoPlayer.getVideoId());
    }
}
