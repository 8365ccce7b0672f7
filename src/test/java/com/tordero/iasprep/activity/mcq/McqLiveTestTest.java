/*
 * Exercises the live test screens. These are the list with its ongoing, upcoming and previous
 * sections, the start screen with its countdown and start window, an attempt taken through
 * TestActivity, and the result and report-release screens. Each test signs in with a profile whose
 * attempt history decides what the rows offer, then opens the list and follows the intents it
 * starts. Timing cases move the main looper's clock forward. The download case clears the static
 * LiveTestListActivity.TESTS_BEING_DOWNLOADED at its end, because that collection outlives a
 * single test.
 */
package com.tordero.iasprep.activity.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;
import java.time.LocalDate;

/** Live tests: the list, the start window, the attempt, and the report after its release. */
public class McqLiveTestTest extends McqScreens {

    private LiveTestListActivity openList() {
        LiveTestListActivity list = launch(LiveTestListActivity.class);
        // The previous-tests section showing is taken as the sign that the list has finished
        // loading.
        waitFor(() -> list.findViewById(R.id.previousLiveTestsLayout).isShown());
        return list;
    }

    private static View ongoing(LiveTestListActivity list, int i) {
        return row(list.findViewById(R.id.rvOngoingLiveTests), i);
    }

    private static View previous(LiveTestListActivity list, int i) {
        return row(list.findViewById(R.id.rvPreviousLiveTests), i);
    }

    /** Taps a row and opens the start screen it asks for. */
    private LiveTestStartActivity openStart(View row) {
        // The info area of a row leads to the start screen. Its class is checked before launching,
        // so a wrong target fails here rather than later.
        row.findViewById(R.id.mcqInfoLayout).performClick();
        Intent intent = nextStarted();
        assertEquals(LiveTestStartActivity.class.getName(), intent.getComponent().getClassName());
        LiveTestStartActivity start = launch(intent, LiveTestStartActivity.class);
        idle();
        return start;
    }

    @Test
    public void listShowsOngoingUpcomingAndPreviousTests() {
        signInWithProfile("asha@mail.example");
        LiveTestListActivity list = openList();
        // There are two ongoing rows. The first is still open and offers an attempt, and the
        // second is past its start window and reads Time over. Later tests rely on this order.
        assertEquals(2, count(list.findViewById(R.id.rvOngoingLiveTests)));
        assertEquals("Live Test: Modern History", text(ongoing(list, 0), R.id.txtQuizName));
        assertTrue(text(ongoing(list, 0), R.id.ribbonText).startsWith("Available till "));
        assertEquals("ATTEMPT TEST", text(ongoing(list, 0), R.id.txtOpenTest));
        assertEquals("Time over", text(ongoing(list, 1), R.id.ribbonText));
        View upcoming = row(list.findViewById(R.id.rvUpcomingLiveTests), 0);
        assertEquals("Live Test: Art and Culture", text(upcoming, R.id.txtQuizName));
        // An upcoming test's ribbon counts down in hours.
        assertTrue(text(upcoming, R.id.ribbonText).endsWith("hours left"));
        assertEquals(2, count(list.findViewById(R.id.rvPreviousLiveTests)));
        assertEquals("Live Test: Science and Technology", text(previous(list, 0), R.id.txtQuizName));
        assertEquals("Attempted", text(previous(list, 0), R.id.ribbonText).trim());
        assertEquals("VIEW RESULT", text(previous(list, 0), R.id.txtViewResult));
    }

    @Test
    public void ongoingRowOpensItsStartScreenWithTheTestWindow() {
        signInWithProfile("asha@mail.example");
        LiveTestListActivity list = openList();
        // The open-test area also leads to the start screen. Its extras carry the window length,
        // the question count, a start time as hh:mm:ss and a release time as hh:mm.
        ongoing(list, 0).findViewById(R.id.openTestLayout).performClick();
        Intent start = nextStarted();
        assertEquals(LiveTestStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("401", start.getStringExtra("test_id"));
        assertEquals(30, start.getIntExtra("test_start_time_limit", 0));
        assertEquals(3, start.getIntExtra("question_count", 0));
        assertTrue(start.getStringExtra("test_start_time").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(start.getStringExtra("report_release_time").matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void beforeItsStartALiveTestShowsTheCountdown() {
        signInWithProfile("asha@mail.example");
        LiveTestStartActivity start = openStart(row(openList().findViewById(R.id.rvUpcomingLiveTests), 0));
        // Before the start, the countdown shows and the attempt card stays hidden. The count of
        // two days comes from the upcoming test's start.
        assertTrue(start.findViewById(R.id.layoutProgressBars).isShown());
        assertFalse(start.findViewById(R.id.cardAttemptNow).isShown());
        assertEquals("2", text(start, R.id.txtDayCount));
        // The instructions join the question-count sentence with the test's own description.
        assertEquals("The test has 3 questions. A live test on the art and culture of India.",
                text(start, R.id.txtLiveTestInstructions));
    }

    @Test
    public void inItsWindowALiveTestIsTakenAndTheReleaseOfItsReportShown() {
        signInWithProfile("asha@mail.example");
        LiveTestStartActivity start = openStart(ongoing(openList(), 0));
        assertTrue(start.findViewById(R.id.cardAttemptNow).isShown());
        start.findViewById(R.id.cardAttemptNow).performClick();
        Intent testIntent = nextStarted();
        // The attempt is flagged as live in the intent the start screen builds.
        assertTrue(testIntent.getBooleanExtra("is_live_test", false));
        TestActivity test = launch(testIntent, TestActivity.class);
        idle();
        // Answers the first question and moves past all three, reaching the end.
        tapOption(test, 0, 0);
        next(test);
        next(test);
        next(test);

        Intent released = submit(test);
        // A live submission leads to LiveTestResultActivity rather than to the scored result
        // screen.
        assertEquals(LiveTestResultActivity.class.getName(), released.getComponent().getClassName());
        LiveTestResultActivity result = launch(released, LiveTestResultActivity.class);
        // Builds the expected release line from the intent's ISO date. The day is padded to two
        // digits and the month is Month's upper-case enum name, followed by the year and the
        // release time. A day of 5, for example, prints as 05.
        LocalDate date = LocalDate.parse(testIntent.getStringExtra("report_release_date"));
        assertEquals(String.format("%02d", date.getDayOfMonth()) + " " + date.getMonth()
                        + ", " + date.getYear() + " at " + testIntent.getStringExtra("report_release_time"),
                text(result, R.id.liveTestResultDeclarationDateTime));

        // Reopening the list after the submission, the same ongoing row now reads Attempted.
        assertEquals("Attempted", text(ongoing(openList(), 0), R.id.ribbonText));
    }

    @Test
    public void afterItsReportTimeTheLiveReportOpensWithTheRank() {
        signInWithProfile("asha@mail.example");
        // A previous test whose report is out opens the scored result screen flagged as live, and
        // that screen shows the rank among all takers.
        previous(openList(), 0).findViewById(R.id.viewReportLayout).performClick();
        Intent intent = nextStarted();
        assertTrue(intent.getBooleanExtra("is_live_test", false));
        TestResultActivity result = openResult(intent);
        assertEquals("3.0", text(result, R.id.txtScore));
        assertEquals("2", text(result, R.id.txtCorrect));
        assertEquals("2", text(result, R.id.txtRank));
        assertEquals("out of 3", text(result, R.id.txtTotalStudents));
    }

    @Test
    public void beforeItsReportTimeAPreviousTestSaysWhenTheReportComes() {
        signInWithProfile("asha@mail.example");
        // The second previous test's report time is still ahead, so a dialog appears instead of a
        // screen.
        previous(openList(), 1).findViewById(R.id.viewReportLayout).performClick();
        idle();
        assertTrue(dialogMessage().startsWith("The report will be published on "));
    }

    @Test
    public void afterItsStartWindowTheStartScreenSaysTheTestIsOver() {
        signInWithProfile("asha@mail.example");
        // The second ongoing test is already past its window, so its start screen reports it as
        // over straight away.
        openStart(ongoing(openList(), 1));
        assertEquals("This live test is over.", dialogMessage());
    }

    @Test
    public void whenItsStartWindowEndsTheOpenStartScreenSaysTheTestIsOver() {
        signInWithProfile("asha@mail.example");
        // At first there is no dialog. Moving the clock 26 minutes carries the first test past its
        // start window, and the open start screen then reports the test as over by itself.
        openStart(ongoing(openList(), 0));
        assertNull(dialogMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(26));
        assertEquals("This live test is over.", dialogMessage());
    }

    @Test
    public void aSecondLiveAttemptIsRefused() {
        // This profile has already taken the first ongoing test, so its attempt tap is refused
        // with a dialog.
        signInWithProfile("meera@mail.example");
        LiveTestStartActivity start = openStart(ongoing(openList(), 0));
        start.findViewById(R.id.cardAttemptNow).performClick();
        waitFor(() -> "You have already attempted this live test.".equals(dialogMessage()));
    }

    @Test
    public void afterTheReportAMissedTestIsPractisedWithoutARank() {
        // This profile missed the previous test. After the report, its row offers ATTEMPT TEST
        // instead of a result.
        signInWithProfile("neha@mail.example");
        LiveTestListActivity list = openList();
        assertEquals("ATTEMPT TEST", text(previous(list, 0), R.id.txtViewResult));
        previous(list, 0).findViewById(R.id.viewReportLayout).performClick();
        Intent testIntent = nextStarted();
        // The extra is read with a default of true, so only an explicit false passes: a missing
        // extra would fail. The practice attempt is thus not live.
        assertFalse(testIntent.getBooleanExtra("is_live_test", true));
        TestActivity test = launch(testIntent, TestActivity.class);
        idle();
        tapOption(test, 0, 0);
        test.findViewById(R.id.endQuizLayout).performClick();
        idle();
        TestResultActivity result = openResult(submit(test));
        assertEquals("1", text(result, R.id.txtCorrect));
        // A practice attempt shows the no-rank layout and its message instead of a rank.
        assertTrue(result.findViewById(R.id.layoutLiveTestNoRank).isShown());
        assertEquals("Rank not available yet", text(result, R.id.txtLiveTest));
    }

    @Test
    public void previousTestPaperDownloadsWhenItHasOne() {
        signInWithProfile("asha@mail.example");
        LiveTestListActivity list = openList();
        // The second previous test has no paper, so the download tap only shows a dialog.
        previous(list, 1).findViewById(R.id.downloadTestLayout).performClick();
        idle();
        assertEquals("This live test is not available for download.", dialogMessage());

        assertEquals("DOWNLOAD TEST", text(previous(list, 0), R.id.txtDownloadTest));
        previous(list, 0).findViewById(R.id.downloadTestLayout).performClick();
        idle();
        assertEquals("Are you sure you want to Download Live Test: Science and Technology?", dialogMessage());
        // Here the negative button is the one that starts the download, and the row's label then
        // turns to DOWNLOADING.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "DOWNLOADING".equals(text(previous(list, 0), R.id.txtDownloadTest)));
        // Exactly one request reached the system DownloadManager, as counted by its shadow.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The static collection would otherwise carry this row's download into later tests in the
        // same run.
        LiveTestListActivity.TESTS_BEING_DOWNLOADED.clear();
    }

    @Test
    public void withAnExpiredSignInTheListOpensLogin() {
        signInWithProfile("asha@mail.example");
        // The user signed in with a profile, but the token is then replaced by one the server
        // rejects, so the list opens login.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        launch(LiveTestListActivity.class);
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
