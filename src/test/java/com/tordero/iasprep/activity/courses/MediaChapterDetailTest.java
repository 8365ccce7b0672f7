/*
 * Drives ChapterDetailActivity through Robolectric as a signed-in user. It checks that a free
 * chapter's sections become the "Theory" and "Handouts" tabs, that the theory is rendered in a
 * WebView and its video preview starts CourseVideoActivity, and that a handout goes from SAVE
 * through SAVING to SAVED and is then opened with a view intent. It also checks that the screen
 * rebuilds its tabs after recreation and that a locked chapter ends in an error toast. The chapter
 * helper builds the launch intent, and the page helper locates a tab's fragment by the Section
 * stored in its arguments.
 */
package com.tordero.iasprep.activity.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.DynamicChapterFragment;
import com.tordero.iasprep.model.courses.Section;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class MediaChapterDetailTest extends MediaScreenTest {

    /**
     * Signs in before launching, then passes the course id, chapter id and title as the
     * "course_id", "chapter_id" and "title" extras; course "21" with chapter "211" is the free
     * chapter used throughout, "212" the locked one.
     */
    private ChapterDetailActivity chapter(String courseId, String chapterId, String title) {
        signIn("asha@mail.example");
        Intent intent = new Intent(app, ChapterDetailActivity.class)
                .putExtra("course_id", courseId).putExtra("chapter_id", chapterId).putExtra("title", title);
        return launch(intent, ChapterDetailActivity.class);
    }

    /** The tab page of the section with this name. */
    private static DynamicChapterFragment page(ChapterDetailActivity activity, String name) {
        // Walks every fragment the activity's support fragment manager holds and returns the first
        // one whose view exists and whose serialized Section has the given name; it returns null
        // while the pages are still being built, so callers wait for a non-null result.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Section section = (Section) f.getArguments().getSerializable("preparationSectionModel");
            if (f.getView() != null && section.getName().equals(name)) {
                return (DynamicChapterFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aFreeChapterShowsItsTheoryInTheWebViewAndItsVideoOpensThePlayer() {
        ChapterDetailActivity activity = chapter("21", "211", "Making of the Constitution");
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tabs are filled only after the chapter loads, so their titles are read only once both
        // have appeared.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Theory", tabs.getTabAt(0).getText().toString());
        assertEquals("Handouts", tabs.getTabAt(1).getText().toString());

        waitFor(() -> page(activity, "Theory") != null);
        WebView theory = page(activity, "Theory").getView().findViewById(R.id.tvRawData);
        // The shadow records the last loadDataWithBaseURL call and stays null until the theory
        // HTML arrives, so waiting on it avoids reading an empty page.
        waitFor(() -> shadowOf(theory).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(theory).getLastLoadDataWithBaseURL().data.contains("The Assembly first met on 9 December 1946"));

        View preview = page(activity, "Theory").getView().findViewById(R.id.ivPreviewVideo);
        assertEquals(View.VISIBLE, page(activity, "Theory").getView().findViewById(R.id.rlVideoLayout).getVisibility());
        // The preview opens the player with the video id, source and theory id; these are the same
        // three values MediaCourseVideoTest launches its DRM case with.
        preview.performClick();
        Intent video = nextStarted();
        assertEquals(CourseVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("f0e1d2c3b4a5968778695a4b3c2d1e0f", video.getStringExtra("VIDEO_ID"));
        assertEquals("RALRONIA", video.getStringExtra("VIDEO_SOURCE"));
        assertEquals("5101", video.getStringExtra("THEORY_ID"));
    }

    @Test
    public void aHandoutIsSavedToTheCourseDownloadsAndThenOpened() throws Exception {
        ChapterDetailActivity activity = chapter("21", "211", "Making of the Constitution");
        waitFor(() -> page(activity, "Handouts") != null);
        DynamicChapterFragment handouts = page(activity, "Handouts");
        RecyclerView list = handouts.getView().findViewById(R.id.rvPracticeList);
        // The handout list is filled asynchronously; this chapter has exactly one handout.
        waitFor(() -> count(list) == 1);
        // "SAVE" is the label of a handout not yet on disk; the middle text joins size and date
        // with " | ".
        assertTrue(texts(row(list, 0)).containsAll(java.util.List.of("Constitution timeline", "1.2 MB | 02 MAR' 2020", "SAVE")));

        row(list, 0).findViewById(R.id.rlDownload).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the download is the negative button of this dialog, so clicking it enqueues
        // the file.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> texts(row(list, 0)).contains("SAVING"));

        // The phone's download manager saves the file and announces it.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The private downloadId of the first queued entry is the key under which the shadow
        // download manager kept the request.
        long id = field(handouts.downloadList.get(0), "downloadId");
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("https://courses.example/media/handouts/constitution-timeline.pdf", shadowOf(request).getUri().toString());
        File file = new File(shadowOf(request).getDestination().getPath());
        assertTrue(file.getPath().endsWith("/Download/course_downloads/constitution-timeline.pdf"));
        // The shadow manager writes nothing, so the file is created at the requested destination
        // with a PDF header before the completion broadcast announces it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {'%', 'P', 'D', 'F'});
        // The broadcast carries the same id, which lets the screen match it to the queued handout
        // and flip the row to "SAVED".
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> texts(row(list, 0)).contains("SAVED"));

        row(list, 0).findViewById(R.id.rlDownload).performClick();
        // Tapping a saved handout shows an androidx AlertDialog rather than a platform one, so it
        // is fetched through ShadowDialog and cast before its positive button opens the file.
        Dialog open = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) open).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed to the viewer through the app's FileProvider content URI with the PDF
        // type.
        assertTrue(view.getData().toString().startsWith("content://com.tordero.iasprep.fileprovider/"));
    }

    @Test
    public void aChapterTurnedWithTheScreenShowsItsSectionsAgain() {
        signIn("asha@mail.example");
        Intent intent = new Intent(app, ChapterDetailActivity.class)
                .putExtra("course_id", "21").putExtra("chapter_id", "211").putExtra("title", "Making of the Constitution");
        // Built through a controller instead of launch so the same activity can be recreated
        // below.
        ActivityController<ChapterDetailActivity> controller = Robolectric.buildActivity(ChapterDetailActivity.class, intent).setup();
        waitFor(() -> ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabCount() == 2);

        // Recreation destroys and rebuilds the activity as a screen turn does; the new instance
        // must show both tabs again and keep the title taken from the "title" extra.
        controller.recreate();
        TabLayout tabs = controller.get().findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Theory", tabs.getTabAt(0).getText().toString());
        assertEquals("Making of the Constitution", controller.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aLockedChapterOfACourseNotBoughtIsRefused() {
        // Chapter "212" belongs to a course the user has not bought, so the load is refused and
        // only the toast appears.
        chapter("21", "212", "Fundamental Rights");
        assertEquals("Error while loading Chapter detail", waitForToast());
    }
}
