/*
 * Checks the attempt history screen for prelims tests: a paused attempt is listed as incomplete
 * and resumes into that same attempt, a finished one opens its result, and no attempt at all shows
 * an empty card leading Home. Attempts are made through the PrelimsAppTest helpers, and the screen
 * is compared with the attempts the backend stores.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.prelims.PrelimsAppTest;
import com.tordero.iasprep.activity.prelims.PrelimsTestActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestResultActivity;

import org.junit.Test;

import java.util.List;

public class PrelimsAttemptHistoryTest extends PrelimsAppTest {

    /**
     * Returns the list only once an adapter is set, so callers do not read rows from a list that
     * has not been filled.
     */
    private RecyclerView history() {
        AttemptHistoryActivity history = launch(AttemptHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.rvAttemptHistory);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    @Test
    public void aPausedTestIsResumedFromTheHistoryAndSubmitted() throws Exception {
        signInWithProfile("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-101", "Mock Test 1");
        // One answer is chosen before the progress control is clicked and confirmed, leaving the
        // attempt unfinished.
        choose(test, 0, 3);
        test.findViewById(R.id.rlprogressClickable).performClick();
        confirm();

        View row = item(history(), 0).itemView;
        List<String> texts = texts(row);
        assertTrue(texts.contains("Mock Test 1: General Studies and CSAT"));
        assertTrue(texts.contains("Incomplete"));
        assertTrue(texts.contains("Resume"));
        // For an incomplete row cardOpenReport resumes the test, passing the stored attempt's id
        // as ATTEMPTID.
        row.findViewById(R.id.cardOpenReport).performClick();
        Intent resume = nextStarted();
        assertEquals(attempts().get(0).get("id").asText(), resume.getStringExtra("ATTEMPTID"));
        PrelimsTestActivity resumed = launch(resume, PrelimsTestActivity.class);
        // The resumed test moves on to the next question, and its answer joins the one saved
        // before the pause.
        next(resumed);
        choose(resumed, 1, 2);
        submitFromPalette(resumed);

        assertEquals(PrelimsTestResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        // There is still one attempt after the submit, so resuming reused the paused attempt, now
        // at status A; the answers pair choose(test, 0, 3) with option d of the first question and
        // choose(resumed, 1, 2) with option c of the second.
        assertEquals(1, attempts().size());
        assertEquals("A", attempts().get(0).get("status").asText());
        assertEquals("[\"o-101-1-d\"]", attempts().get(0).get("answers").get("q-101-1").get("option_ids").toString());
        assertEquals("[\"o-101-2-c\"]", attempts().get(0).get("answers").get("q-101-2").get("option_ids").toString());
    }

    @Test
    public void aFinishedAttemptIsAnalysedFromTheHistory() throws Exception {
        signInWithProfile("asha@mail.example");
        String attemptId = finishedAttempt("pt-101", "q-101-1=o-101-1-d");
        View row = item(history(), 0).itemView;
        assertTrue(texts(row).contains("Completed"));
        assertTrue(texts(row).contains("Analyze"));
        // For a completed row the same card opens the result screen with the attempt id and the
        // test id.
        row.findViewById(R.id.cardOpenReport).performClick();
        Intent result = nextStarted();
        assertEquals(PrelimsTestResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(attemptId, result.getStringExtra("attempt_id"));
        assertEquals("pt-101", result.getStringExtra("test_id"));
    }

    @Test
    public void noAttemptYetShowsTheEmptyCard() throws Exception {
        signInWithProfile("asha@mail.example");
        AttemptHistoryActivity history = launch(AttemptHistoryActivity.class);
        // With no attempts the screen shows noAttemptLayout, and the drawer header still shows the
        // signed-in student's name.
        waitFor(() -> history.findViewById(R.id.noAttemptLayout).getVisibility() == View.VISIBLE);
        NavigationView drawer = history.findViewById(R.id.navigationView);
        assertEquals("Asha Verma", ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawerStudentName)).getText().toString());
        history.findViewById(R.id.noAttemptCard).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The -1 default makes the check fail when pageNumber is missing instead of passing on 0.
        assertEquals(0, home.getIntExtra("pageNumber", -1));
    }
}
