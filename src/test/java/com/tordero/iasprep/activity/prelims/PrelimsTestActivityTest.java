/*
 * Robolectric tests of the prelims test screen, driven through PrelimsAppTest's helpers: start
 * from the start screen, choose options, move on with Next, pause through the progress control,
 * submit from the palette, and read the recorded attempt through attempts(). The screen's timers
 * run on the main looper's clock, which idleFor moves forward with no real waiting; one test also
 * sleeps for real. pt-101 has two sections, General Studies with three questions and CSAT with
 * two, under one hour. pt-102 times each section on its own for 600 seconds and refuses switching
 * sections.
 */
package com.tordero.iasprep.activity.prelims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordero.iasprep.R;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PrelimsTestActivityTest extends PrelimsAppTest {

    @Test
    public void aSectionedTestIsAnsweredInPartAndSubmitted() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-101", "Mock Test 1");
        // A few milliseconds into the test's hour, the clock still shows the whole hour.
        assertEquals("01:00:00", ((TextView) test.findViewById(R.id.tvexamtime)).getText().toString());
        // General Studies: right, wrong, seen and left.
        choose(test, 0, 3);
        // Each next() moves the clock two seconds, so the three Next taps add the six seconds
        // checked at the end.
        next(test);
        // Option A on q-101-2, the wrong answer.
        choose(test, 1, 0);
        next(test);
        // The third Next leaves q-101-3 seen without an answer, recorded below as skipped.
        next(test);
        // Next at the end of the section opens CSAT: right, and its last question never seen.
        assertTrue(texts(test.findViewById(R.id.rvPager)).toString().contains("If 3x + 5 = 20, what is the value of x?"));
        // Index 0 of the pager is now CSAT's first question, q-101-4; option 2 is C.
        choose(test, 0, 2);
        // Opens the palette, taps submit and confirms with the positive button.
        submitFromPalette(test);

        Intent result = nextStarted();
        assertEquals(PrelimsTestResultActivity.class.getName(), result.getComponent().getClassName());
        // The first attempt in attempts() is the one just submitted, since the user has only this
        // one.
        JsonNode attempt = attempts().get(0);
        assertEquals(attempt.get("id").asText(), result.getStringExtra("attempt_id"));
        assertEquals("pt-101", result.getStringExtra("test_id"));
        // "A" after submission, unlike the "I" the later tests see while a test is paused or still
        // running.
        assertEquals("A", attempt.get("status").asText());
        JsonNode answers = attempt.get("answers");
        assertEquals("[\"o-101-1-d\"]", answers.get("q-101-1").get("option_ids").toString());
        assertEquals("[\"o-101-2-a\"]", answers.get("q-101-2").get("option_ids").toString());
        assertEquals("skipped", answers.get("q-101-3").get("status").asText());
        assertEquals("[\"o-101-4-c\"]", answers.get("q-101-4").get("option_ids").toString());
        // A question never shown is "unseen", kept apart from the "skipped" q-101-3.
        assertEquals("unseen", answers.get("q-101-5").get("status").asText());
        // Six seconds of the clock went by on the way, give or take the tick at each end, which
        // depends on when the paper arrived.
        int timeTaken = attempt.get("time_taken_in_seconds").asInt();
        // The value is the assertion message, so a failure prints the actual seconds; 6 to 8
        // allows one extra tick at each end.
        assertTrue(String.valueOf(timeTaken), timeTaken >= 6 && timeTaken <= 8);
        // After a successful submit the database no longer treats pt-101 as exited.
        assertFalse(VajiDataBaseHelper.getInstance(app).isTestExit("pt-101"));
    }

    @Test
    public void aSubmissionTheServerRefusesKeepsTheAnswersForTheNextStart() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-101", "Mock Test 1");
        choose(test, 0, 3);
        // Reads the stored choice for q-101-1 before the submit that fails.
        int chosen = VajiDataBaseHelper.getInstance(app).getSelectedFromQuestionId("q-101-1");
        // The session ended meanwhile, so the stand-in refuses the token.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        submitFromPalette(test);
        assertEquals("Error while submitting test", waitForToast());
        // A stored choice of at least 0 keeps the equality below from passing on two empty values.
        assertTrue(chosen >= 0);
        assertEquals(chosen, VajiDataBaseHelper.getInstance(app).getSelectedFromQuestionId("q-101-1"));
    }

    @Test
    public void timeOnTheFirstQuestionOfTheNextSectionIsCountedForIt() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-101", "Mock Test 1");
        // Three Next taps pass General Studies' three questions and open q-101-4, CSAT's first.
        next(test);
        next(test);
        next(test);
        // The question clock runs in real time; the test's clock writes it down each second.
        for (int i = 0; i < 3; i++) {
            // Both clocks must move: the sleep for the question clock, idleFor for the test
            // clock's tick that records it.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        submitFromPalette(test);
        nextStarted();
        int timeSpent = attempts().get(0).get("answers").get("q-101-4").get("time_spent").asInt();
        // At least 2 of the 3 seconds allows one lost tick at either end.
        assertTrue(String.valueOf(timeSpent), timeSpent >= 2);
    }

    @Test
    public void aTestPausedAfterTheScreenTurnedIsNotSubmittedWhenItsTimeRunsOut() throws Exception {
        signIn("asha@mail.example");
        // Built with a controller so the screen can be recreated, as when the screen turns.
        ActivityController<PrelimsTestActivity> test = Robolectric.buildActivity(PrelimsTestActivity.class, testIntent("pt-101", "Mock Test 1")).setup();
        // recreate destroys the screen and builds a new one, which then has to honour the pause.
        test.recreate();
        // Pauses through the progress control, then confirms the dialog.
        test.get().findViewById(R.id.rlprogressClickable).performClick();
        confirm();
        // 3601 seconds is one past the hour, so a timer still running would have run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3601));
        settleNetwork();
        // No screen was opened and the attempt is still "I", so nothing was submitted.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("I", attempts().get(0).get("status").asText());
    }

    @Test
    public void aQuestionIsMarkedForReviewAndReadInTheSecondLanguage() {
        signIn("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-101", "Mock Test 1");
        RecyclerView pager = test.findViewById(R.id.rvPager);
        // Marks the first question for review from its page.
        pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvreview).performClick();
        assertEquals("Marked for Review", waitForToast());
        // The stored status of q-101-1 becomes 1 after marking.
        assertEquals(1, VajiDataBaseHelper.getInstance(app).getQuestionStatus("q-101-1"));
        test.findViewById(R.id.menuLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(test.findViewById(R.id.flexamdetails)).contains("Marked for Review"));
        RecyclerView sections = test.findViewById(R.id.rvexamsections);
        // Number 1 in the palette's first section shows the review marker.
        RecyclerView numbers = item(sections, 0).itemView.findViewById(R.id.rvQuestionDetails);
        assertEquals(View.VISIBLE, item(numbers, 0).itemView.findViewById(R.id.tvreview).getVisibility());
        // Back closes the palette so the language control below can be tapped.
        test.onBackPressed();

        test.findViewById(R.id.changeLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first question now shows Hindi text.
        assertTrue(texts(pager.findViewHolderForAdapterPosition(0).itemView).toString().contains("संवैधानिक उपचारों"));
    }

    @Test
    public void aQuestionBookmarkedEarlierIsRemovedAndThenBookmarkedAgain() {
        signIn("asha@mail.example");
        // Bookmarked before the test opens, so the first tap removes it and the second adds it
        // back.
        VajiDataBaseHelper.getInstance(app).saveQuestionBookmarkInDatabase("q-101-1");
        PrelimsTestActivity test = startTest("pt-101", "Mock Test 1");
        RecyclerView pager = test.findViewById(R.id.rvPager);
        View bookmark = pager.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookmarkQuestionLayout);
        bookmark.performClick();
        assertFalse(VajiDataBaseHelper.getInstance(app).isQuestionBookMarked("q-101-1"));
        bookmark.performClick();
        assertTrue(VajiDataBaseHelper.getInstance(app).isQuestionBookMarked("q-101-1"));
    }

    @Test
    public void tappingTheOpenSectionsTabLeavesItOpenForTheNextStart() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-101", "Mock Test 1");
        next(test);
        next(test);
        next(test);
        assertTrue(texts(test.findViewById(R.id.rvPager)).toString().contains("If 3x + 5 = 20, what is the value of x?"));
        // The tab of the section already open, then pause: the next start carries on in CSAT.
        item(test.findViewById(R.id.rvTab), 1).itemView.performClick();
        test.findViewById(R.id.rlprogressClickable).performClick();
        confirm();

        // A fresh start of the same test carries on in CSAT.
        PrelimsTestActivity again = startTest("pt-101", "Mock Test 1");
        assertTrue(texts(again.findViewById(R.id.rvPager)).toString().contains("If 3x + 5 = 20, what is the value of x?"));
    }

    @Test
    public void aQuestionOfAnotherSectionTappedInThePaletteLeavesTheOpenSectionOpen() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-102", "Sectional Test");
        // 601 seconds is one past Polity's 600, so Economy opens on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertTrue(texts(test.findViewById(R.id.rvPager)).toString().contains("The repo rate is the rate at which"));
        // Polity's clock ran out and Economy is open; a Polity number in the palette is refused,
        // and after a pause the next start carries on in Economy.
        test.findViewById(R.id.menuLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sections = test.findViewById(R.id.rvexamsections);
        // Taps the first question number of Polity, the first section, in the palette.
        item(item(sections, 0).itemView.findViewById(R.id.rvQuestionDetails), 0).itemView.performClick();
        assertEquals("You cannot switch sections in this test.", waitForToast());
        test.onBackPressed();
        // Economy's clock carries on after the refusal.
        String clock = ((TextView) test.findViewById(R.id.tvexamtime)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(clock, ((TextView) test.findViewById(R.id.tvexamtime)).getText().toString());
        test.findViewById(R.id.rlprogressClickable).performClick();
        confirm();

        PrelimsTestActivity again = startTest("pt-102", "Sectional Test");
        assertTrue(texts(again.findViewById(R.id.rvPager)).toString().contains("The repo rate is the rate at which"));
    }

    @Test
    public void sectionWiseTimingKeepsToTheSectionUntilItsClockRunsOut() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestActivity test = startTest("pt-102", "Sectional Test");
        // The language control is hidden for pt-102.
        assertEquals(View.GONE, test.findViewById(R.id.changeLanguage).getVisibility());
        RecyclerView tabs = test.findViewById(R.id.rvTab);
        // Tapping Economy's tab is refused and Polity's first question stays on the pager.
        item(tabs, 1).itemView.performClick();
        assertEquals("You cannot switch sections in this test.", waitForToast());
        assertTrue(texts(test.findViewById(R.id.rvPager)).toString().contains("Who appoints the Governor"));

        // Clears recorded toasts before the clock moves on.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertTrue(texts(test.findViewById(R.id.rvPager)).toString().contains("The repo rate is the rate at which"));
        // Moving into the next section does not submit; the attempt is still "I".
        assertEquals("I", attempts().get(0).get("status").asText());

        // Another 601 seconds ends Economy too, which submits and opens the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        assertEquals(PrelimsTestResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("A", attempts().get(0).get("status").asText());
        // 1202 seconds passed in all, yet 1200 is recorded: two sections of 600 seconds each.
        assertEquals(1200, attempts().get(0).get("time_taken_in_seconds").asInt());
    }
}
