/*
 * Tests the daily MCQ page of the home screen, opened with pageNumber 2, using helpers from
 * McqScreens. openMcqPage launches the page and waits until an MCQFragment has a view with a
 * filled month list, then hands that view to each test. The tests read row texts and click cards,
 * then check the started intent: a month screen with counts, a test start screen, or a share
 * chooser. Exclusive mode is stored before the page opens, and the last test checks that two
 * refreshes in a row do not duplicate rows.
 */
package com.tordero.iasprep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.mcq.McqScreens;
import com.tordero.iasprep.activity.mcq.TestMonthActivity;
import com.tordero.iasprep.activity.mcq.TestStartActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;

/** Home page 2: the recent daily tests and the months. */
public class McqHomeTest extends McqScreens {

    /** The daily MCQ page of Home, once both lists have loaded. */
    private View openMcqPage() {
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 2), HomeActivity.class);
        // A one-element array lets the lambda store the found view, since a local the lambda
        // captures must stay effectively final.
        View[] page = new View[1];
        waitFor(() -> {
            // All fragments of the activity are scanned, and only an MCQFragment whose view exists
            // and whose month list has rows is taken.
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof MCQFragment && f.getView() != null && count(f.getView().findViewById(R.id.rvMonthMcq)) > 0) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void mcqPageShowsRecentTestsAndMonthsAndAMonthOpens() {
        signInWithProfile("asha@mail.example");
        View page = openMcqPage();
        RecyclerView recent = page.findViewById(R.id.rvRecentMCQs);
        assertEquals(4, count(recent));
        assertEquals("Polity and Governance", text(row(recent, 0), R.id.txtQuizName));
        assertEquals("4 questions", text(row(recent, 0), R.id.txtQuizQuestions));
        assertEquals("10 minutes", text(row(recent, 0), R.id.txtQuizTime));
        RecyclerView months = page.findViewById(R.id.rvMonthMcq);
        assertEquals(2, count(months));
        View march = row(months, 0);
        assertEquals("March, 2024", text(march, R.id.txtMonthLabel));
        // 50% follows from the counts passed below: 1 attempted of 2 tests is 1/2.
        assertEquals("50%", text(march, R.id.txtCovered));

        march.findViewById(R.id.cardMonthTests).performClick();
        Intent month = nextStarted();
        assertEquals(TestMonthActivity.class.getName(), month.getComponent().getClassName());
        assertEquals(2024, month.getIntExtra("year", 0));
        // Year and month go as ints here, with month 3 for March.
        assertEquals(3, month.getIntExtra("month", 0));
        assertEquals(2, month.getIntExtra("total_tests", 0));
        assertEquals(1, month.getIntExtra("attempted_tests", 0));
    }

    @Test
    public void recentTestCardStartsItsTestAndSharesIt() {
        signInWithProfile("asha@mail.example");
        // Row 1 is the second recent test, quiz 302 "Economy Basics".
        View card = row(openMcqPage().findViewById(R.id.rvRecentMCQs), 1);
        card.findViewById(R.id.startTestLayout).performClick();
        Intent start = nextStarted();
        assertEquals(TestStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("302", start.getStringExtra("quiz_id"));
        assertEquals("Economy Basics", start.getStringExtra("quiz_name"));

        card.findViewById(R.id.shareQuizLayout).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Economy Basics"));
    }

    @Test
    public void inExclusiveModeAnInternalStudentSeesOnlyTheExclusiveTests() {
        signInWithProfile("meera@mail.example");
        // Exclusive mode is stored before the page opens, so both lists load the exclusive data.
        SharedPreferenceManager.getInstance(app).setExclusiveMode(true);
        View page = openMcqPage();
        RecyclerView recent = page.findViewById(R.id.rvRecentMCQs);
        assertEquals(1, count(recent));
        assertEquals("Geography of India", text(row(recent, 0), R.id.txtQuizName));
        // The exclusive test card shows its premium marker.
        assertTrue(row(recent, 0).findViewById(R.id.premiumLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, count(page.findViewById(R.id.rvMonthMcq)));
    }

    @Test
    public void aSecondRefreshBeforeTheFirstReplyShowsEachTestOnce() throws Exception {
        signInWithProfile("asha@mail.example");
        View page = openMcqPage();
        // FragmentManager.findFragment returns the fragment that owns the page view.
        MCQFragment mcq = FragmentManager.findFragment(page);
        mcq.onRefresh();
        // The second refresh starts before the first reply is handled. Once both settle, the
        // counts must still be 4 and 2, the same as a single load.
        mcq.onRefresh();
        settleNetwork();
        assertEquals(4, count(page.findViewById(R.id.rvRecentMCQs)));
        assertEquals(2, count(page.findViewById(R.id.rvMonthMcq)));
    }
}
