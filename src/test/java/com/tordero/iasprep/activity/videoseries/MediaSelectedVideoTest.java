/*
 * Checks the screen that lists one video series: its rows, the tap that opens a video's detail,
 * and that a pause and resume before the reply arrives doesn't list the videos twice.
 */
package com.tordero.iasprep.activity.videoseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MediaSelectedVideoTest extends MediaScreenTest {

    @Test
    public void aSeriesListsItsVideosAndEachOpensTheYouTubeScreen() {
        signIn("asha@mail.example");
        // The extras the series list gives.
        Intent intent = new Intent(app, SelectedVideoActivity.class)
                .putExtra("videos_series_id", "42")
                .putExtra("videos_series_name", "Economy This Year");
        SelectedVideoActivity activity = launch(intent, SelectedVideoActivity.class);
        RecyclerView list = activity.findViewById(R.id.rvAllVideos);
        // The series has two videos, so a count of 2 marks the load as done.
        waitFor(() -> count(list) == 2);
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("Economy This Year"));
        assertTrue(texts(row(list, 0)).contains("Union Budget Explained"));

        row(list, 0).findViewById(R.id.videoThumbnailLayout).performClick();
        Intent next = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("303", next.getStringExtra("video_id"));
        // The detail screen gets the first video's backend id, "303", and "selectedvideos" as the
        // target for its back handling.
        assertEquals("selectedvideos", next.getStringExtra("on_back_press"));
    }

    @Test
    public void aSeriesLeftAndResumedBeforeItsVideosArriveListsThemOnce() throws Exception {
        signIn("asha@mail.example");
        Intent intent = new Intent(app, SelectedVideoActivity.class)
                .putExtra("videos_series_id", "42")
                .putExtra("videos_series_name", "Economy This Year");
        ActivityController<SelectedVideoActivity> controller = Robolectric.buildActivity(SelectedVideoActivity.class, intent).setup();
        // Resuming starts a second load while the first is still pending.
        controller.pause().resume();
        RecyclerView list = controller.get().findViewById(R.id.rvAllVideos);
        waitFor(() -> count(list) >= 2);
        // Both replies land before the count is read.
        settleNetwork();
        // Waiting for at least 2 and then settling lets both replies land; a doubled list would
        // count 4.
        assertEquals(2, count(list));
    }
}
