/*
 * Exercises the handouts screens: the handouts tab on the home screen, a subject's dated handout
 * list, its pagination and resume, and saving then opening a handout file. The home cases read the
 * tab's lists and the HandoutsFragment instance. The subject cases launch HandoutsSubjectActivity
 * with a subject id and name and drive the download through the base class's download helpers.
 */
package com.tordero.iasprep.activity.handouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.HandoutsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

public class ContentHandoutsTest extends ContentTestBase {

    @Test
    public void handoutsTabShowsRecentHandoutsAndOpensASubject() {
        View tab = fragmentView(home("meera@mail.example", 3), HandoutsFragment.class);
        RecyclerView recent = list(tab, R.id.rvRecentStudyMaterials, 3);
        assertTrue(texts(recent).contains("The revolt of 1857"));
        RecyclerView subjects = list(tab, R.id.rvAllMonthsStudyMaterials, 2);
        List<String> texts = texts(subjects);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("History")));

        // The first subject row is History, id "1", sent with its name as "subject_id" and
        // "subject_name".
        row(subjects, 0).findViewById(R.id.cardMonthCurrentAffairs).performClick();
        Intent subject = nextStarted();
        assertEquals(HandoutsSubjectActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("1", subject.getStringExtra("subject_id"));
        assertEquals("History", subject.getStringExtra("subject_name"));
    }

    @Test
    public void twoRefreshesInARowShowEachHandoutAndSubjectOnce() throws Exception {
        HomeActivity home = home("meera@mail.example", 3);
        View tab = fragmentView(home, HandoutsFragment.class);
        list(tab, R.id.rvRecentStudyMaterials, 3);
        HandoutsFragment handouts = null;
        // The fragment is picked out of the home screen's fragments by type so its refresh can be
        // called directly.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HandoutsFragment) {
                handouts = (HandoutsFragment) f;
            }
        }

        // A pull to refresh while the previous one is still loading.
        handouts.onRefresh();
        // After two overlapping refreshes settle, the lists must still hold 3 recent handouts and
        // 2 subjects, so the results of the second refresh must replace those of the first instead
        // of being appended to them.
        handouts.onRefresh();
        settleNetwork();

        assertEquals(3, ((RecyclerView) tab.findViewById(R.id.rvRecentStudyMaterials)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.rvAllMonthsStudyMaterials)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void comingBackToASubjectScrolledToItsEndShowsItsHandoutsAgain() {
        signInWithProfile("meera@mail.example");
        ActivityController<HandoutsSubjectActivity> screen = Robolectric.buildActivity(HandoutsSubjectActivity.class,
                new Intent(app, HandoutsSubjectActivity.class).putExtra("subject_id", "1").putExtra("subject_name", "History")).setup();
        RecyclerView dates = list(screen.get(), R.id.rvDateHandouts, 2);
        // Scrolled to the end: the next page is asked for, and there is none.
        ((NestedScrollView) screen.get().findViewById(R.id.handoutsScrollView)).scrollTo(0, 100000);
        // HAS_MORE_ITEMS turns false once the next page comes back empty.
        waitFor(() -> !screen.get().HAS_MORE_ITEMS);

        // Pausing and resuming mimics coming back to the screen; the two date rows must still be
        // there after it.
        screen.pause().resume();

        waitFor(() -> dates.getAdapter().getItemCount() == 2);
        idle();
        assertTrue(texts(dates).contains("The Governor-Generals and their reforms"));
    }

    @Test
    public void aSubjectsHandoutIsSavedAndThenOpened() throws Exception {
        signInWithProfile("meera@mail.example");
        HandoutsSubjectActivity subject = launch(new Intent(app, HandoutsSubjectActivity.class)
                .putExtra("subject_id", "1").putExtra("subject_name", "History"), HandoutsSubjectActivity.class);
        RecyclerView dates = list(subject, R.id.rvDateHandouts, 2);
        assertTrue(texts(dates).contains("The Governor-Generals and their reforms"));
        RecyclerView day = row(dates, 0).findViewById(R.id.rvHandouts);
        View handout = row(day, 0);
        assertEquals("The revolt of 1857", ((TextView) handout.findViewById(R.id.txtStudyMaterialHeader)).getText().toString());

        handout.findViewById(R.id.downloadMaterialLayout).performClick();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);   // "Yes"
        // The download is queued asynchronously, so the request is read only once it exists.
        waitFor(() -> latestDownload(subject) != null);
        assertEquals("https://coaching.example/media/handouts/revolt-1857-handout.pdf", shadowOf(latestDownload(subject)).getUri().toString());

        // Once the download is finished, the first row is read again and must show "SAVED".
        finishLatestDownload(subject);
        View saved = row(day, 0);
        assertEquals("SAVED", ((TextView) saved.findViewById(R.id.txtDownloadStudyMaterial)).getText().toString());
        saved.findViewById(R.id.downloadMaterialLayout).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);   // "Open"
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The view intent points at the saved file, identified here by its file name.
        assertTrue(open.getDataString().endsWith("/revolt-1857-handout.pdf"));
    }
}
