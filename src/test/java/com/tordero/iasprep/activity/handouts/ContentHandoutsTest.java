package com.tordero.iasprep.activity.handouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.HandoutsFragment;

import org.junit.Test;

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

        row(subjects, 0).findViewById(R.id.cardMonthCurrentAffairs).performClick();
        Intent subject = nextStarted();
        assertEquals(HandoutsSubjectActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("1", subject.getStringExtra("subject_id"));
        assertEquals("History", subject.getStringExtra("subject_name"));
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
        waitFor(() -> latestDownload(subject) != null);
        assertEquals("https://coaching.example/media/handouts/revolt-1857-handout.pdf", shadowOf(latestDownload(subject)).getUri().toString());

        finishLatestDownload(subject);
        View saved = row(day, 0);
        assertEquals("SAVED", ((TextView) saved.findViewById(R.id.txtDownloadStudyMaterial)).getText().toString());
        saved.findViewById(R.id.downloadMaterialLayout).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);   // "Open"
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("/revolt-1857-handout.pdf"));
    }
}
