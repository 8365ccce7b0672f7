/*
 * Checks the video detail screen for a YouTube video. It covers playback with the video's details,
 * suggestions that open by their own source, the bookmark toggle, returning to the screen, and a
 * rejected token. The helper preamble builds the extras the screen reads. The suggestion list
 * loads from the backend after launch, and its single row serves as the sign that the detail has
 * arrived.
 */
package com.tordero.iasprep.activity.videoseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MediaVideoDetailTest extends MediaScreenTest {

    /** The extras the videos tab gives for its first video. */
    private Intent preamble() {
        return new Intent(app, VideoDetailActivity.class)
                .putExtra("video_details_id", "pL9xQ2mK7aB")
                .putExtra("video_name", "Preamble of the Constitution")
                .putExtra("video_desc", "<p>Why the Preamble matters and how courts have read it.</p>")
                .putExtra("video_id", "301")
                .putExtra("video_source", "YOUTUBE")
                .putExtra("video_date", "2020-03-15T10:00:00")
                .putExtra("video_category", "Polity")
                .putExtra("on_back_press", "ungroupedvideos");
    }

    @Test
    public void youTubeVideoPlaysWithItsDetailsAndSuggestionsThatOpenByTheirSource() {
        signIn("asha@mail.example");
        VideoDetailActivity activity = launch(preamble(), VideoDetailActivity.class);
        YouTubePlayerView player = activity.findViewById(R.id.youtube_player_detail_view);
        waitFor(() -> youTubeVideo(player) != null);
        assertEquals("pL9xQ2mK7aB", youTubeVideo(player));
        // Category and date are joined by a bar with three spaces on each side, and
        // "2020-03-15T10:00:00" is shown as "15-03-2020".
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("Polity   |   15-03-2020"));

        RecyclerView suggested = activity.findViewById(R.id.rvSuggestedVideoDetailSeries);
        waitFor(() -> count(suggested) == 1);
        assertTrue(texts(row(suggested, 0)).contains("Parliament and its Committees"));
        // The suggestion's source picks the screen: this one opens the Vimeo detail screen with
        // its player id and backend id, and passes on the back target it was given.
        row(suggested, 0).findViewById(R.id.layoutSuggestedVideoDetail).performClick();
        Intent next = nextStarted();
        assertEquals(VimeoVideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("408215377", next.getStringExtra("video_details_id"));
        assertEquals("302", next.getStringExtra("video_id"));
        assertEquals("ungroupedvideos", next.getStringExtra("on_back_press"));
    }

    @Test
    public void bookmarkTapFlipsTheIconOnceTheDetailHasLoaded() {
        signIn("asha@mail.example");
        VideoDetailActivity activity = launch(preamble(), VideoDetailActivity.class);
        // A tap before the detail is in would find no bookmark state to flip, so the suggestion
        // row is used as the sign that the load finished.
        waitFor(() -> count(activity.findViewById(R.id.rvSuggestedVideoDetailSeries)) == 1);

        activity.findViewById(R.id.bookmarkLayout).performClick();
        ImageView icon = activity.findViewById(R.id.ivBookmark);
        assertEquals(Helper.getBookmarkIconBasedOnMode(activity), shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The bookmark call answers with a toast; waiting for it lets that call finish within the
        // test.
        waitForToast();
    }

    @Test
    public void comingBackToTheScreenKeepsOneCopyOfEachSuggestion() throws Exception {
        signIn("asha@mail.example");
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, preamble()).setup();
        RecyclerView suggested = controller.get().findViewById(R.id.rvSuggestedVideoDetailSeries);
        waitFor(() -> count(suggested) == 1);

        // Stopping and restarting makes the screen load its suggestions again.
        controller.pause().stop().restart().start().resume();
        // The reload is answered well within this time.
        long until = System.currentTimeMillis() + 1500;
        // A duplicate would appear only after the reload's reply, so a fixed wait is used rather
        // than a condition; a second copy would make the count 2.
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, count(suggested));
    }

    @Test
    public void anExpiredTokenOpensLogin() {
        SharedPreferenceManager.getInstance(app).setToken("expired");
        launch(preamble(), VideoDetailActivity.class);
        // The expired token is rejected on the first load and the screen opens login.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
