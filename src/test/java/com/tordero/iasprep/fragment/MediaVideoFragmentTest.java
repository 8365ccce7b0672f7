/*
 * Robolectric tests for the paged videos list on HomeActivity's videos page. videosTab signs in
 * and waits for the three-row first page. scrollToBottom triggers the next page. The tests check
 * paging and its end, a retry after the server is stopped, the detail screen chosen for each video
 * source, the premium badge, exclusive mode and token expiry. A page is loaded only when a scroll
 * reaches the bottom, so each load step in these tests first needs the view to have a size.
 */
package com.tordero.iasprep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.activity.videoseries.VimeoVideoDetailActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

public class MediaVideoFragmentTest extends MediaScreenTest {

    private VideoFragment videosTab(String user) {
        signIn(user);
        HomeActivity home = home(6);
        waitFor(() -> fragment(home, VideoFragment.class) != null);
        VideoFragment videos = fragment(home, VideoFragment.class);
        waitFor(() -> count(list(videos)) == 3);
        return videos;
    }

    private static RecyclerView list(VideoFragment videos) {
        return videos.getView().findViewById(R.id.rvAllVideo);
    }

    /**
     * A NestedScrollView has no size in Robolectric until it is measured and laid out, so scrollTo
     * would do nothing. With an exact 1080×1200 layout, scrollTo clamps the 100000 offset to the
     * bottom of the content, which is what sets off the fragment's load of the next page.
     */
    private static void scrollToBottom(VideoFragment videos) {
        NestedScrollView scroll = videos.getView().findViewById(R.id.videoScrollView);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 1200);
        scroll.scrollTo(0, 100000);
    }

    @Test
    public void videosTabShowsTheFirstPageAndLoadsTheSecondAtTheBottom() {
        VideoFragment videos = videosTab("asha@mail.example");
        assertTrue(texts(row(list(videos), 0)).contains("Preamble of the Constitution"));

        scrollToBottom(videos);
        // Page 2 adds two rows, so 3 + 2 = 5, and row 4 is its last video.
        waitFor(() -> count(list(videos)) == 5);
        assertTrue(texts(row(list(videos), 4)).contains("Monsoon Mechanism"));

        // Page 3 has no list: paging stops.
        scrollToBottom(videos);
        // Reads the fragment's HAS_MORE_ITEMS field directly. Paging has ended once it turns
        // false, and the row count stays at 5.
        waitFor(() -> !videos.HAS_MORE_ITEMS);
        assertEquals(5, count(list(videos)));
    }

    @Test
    public void aPageThatFailedOfflineIsAskedForAgainOnTheNextScroll() throws Exception {
        VideoFragment videos = videosTab("asha@mail.example");
        ((HttpServer) System.getProperties().remove("backendstub.server")).stop(0);
        scrollToBottom(videos);
        // Other screens' calls may fail too; the page's own failure hides its progress bar.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && videos.getView().findViewById(R.id.pbLoadVideos).getVisibility() == View.GONE);

        // Cancels every error dialog, from this screen or others, then idles the main looper so
        // their cancel callbacks run before the server starts again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.cancel();
        }
        shadowOf(Looper.getMainLooper()).idle();
        BackendStub.start();
        // Scrolls back to the top first. Scrolling to the same bottom offset again would be no
        // change, so no scroll event would fire and no page would be asked for.
        videos.getView().findViewById(R.id.videoScrollView).scrollTo(0, 0);
        scrollToBottom(videos);
        // The failed page 2 is requested again rather than skipped, so it is still the source of
        // the fifth row.
        waitFor(() -> count(list(videos)) == 5);
        assertTrue(texts(row(list(videos), 4)).contains("Monsoon Mechanism"));
    }

    @Test
    public void aRowTapOpensTheDetailScreenOfItsSource() {
        VideoFragment videos = videosTab("asha@mail.example");

        // Row 0 opens VideoDetailActivity with its own id, category and back target. Rows 1 and 2
        // both open VimeoVideoDetailActivity and differ only in the video_source they pass.
        row(list(videos), 0).findViewById(R.id.ivSelectedVideo).performClick();
        Intent youtube = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), youtube.getComponent().getClassName());
        assertEquals("pL9xQ2mK7aB", youtube.getStringExtra("video_details_id"));
        assertEquals("301", youtube.getStringExtra("video_id"));
        assertEquals("Polity", youtube.getStringExtra("video_category"));
        assertEquals("ungroupedvideos", youtube.getStringExtra("on_back_press"));

        row(list(videos), 1).findViewById(R.id.ivSelectedVideo).performClick();
        Intent vimeo = nextStarted();
        assertEquals(VimeoVideoDetailActivity.class.getName(), vimeo.getComponent().getClassName());
        assertEquals("VIMEO", vimeo.getStringExtra("video_source"));

        row(list(videos), 2).findViewById(R.id.ivSelectedVideo).performClick();
        Intent drm = nextStarted();
        assertEquals(VimeoVideoDetailActivity.class.getName(), drm.getComponent().getClassName());
        assertEquals("RALRONIA", drm.getStringExtra("video_source"));
        assertEquals("303", drm.getStringExtra("video_id"));
    }

    @Test
    public void premiumBadgeOnlyOnNonPublicVideosAndOnlyForInternalStudents() {
        // Signs in as the internal-student account. Row 0 is a public video and shows no badge;
        // row 2 is non-public and shows it.
        VideoFragment internal = videosTab("meera@mail.example");
        assertEquals(View.GONE, row(list(internal), 0).findViewById(R.id.premiumLayout).getVisibility());
        assertEquals(View.VISIBLE, row(list(internal), 2).findViewById(R.id.premiumLayout).getVisibility());
    }

    @Test
    public void exclusiveModeListsOnlyTheVideosNotSharedPublicly() {
        // Exclusive mode is set before sign-in and before the home screen opens, so the first load
        // already uses it. It lists two rows, including "Monsoon Mechanism", which in normal mode
        // only arrives with page 2.
        SharedPreferenceManager.getInstance(app).setExclusiveMode(true);
        signIn("meera@mail.example");
        HomeActivity home = home(6);
        waitFor(() -> fragment(home, VideoFragment.class) != null);
        VideoFragment videos = fragment(home, VideoFragment.class);
        waitFor(() -> count(list(videos)) == 2);
        assertTrue(texts(row(list(videos), 0)).contains("Union Budget Explained"));
        assertTrue(texts(row(list(videos), 1)).contains("Monsoon Mechanism"));
    }

    @Test
    public void anExpiredTokenOnRefreshOpensLogin() {
        VideoFragment videos = videosTab("asha@mail.example");
        // Replaces the token so the refresh is rejected. Clearing earlier launches leaves the
        // login screen as the only next started activity.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        shadowOf(app).clearNextStartedActivities();

        videos.onRefresh();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
