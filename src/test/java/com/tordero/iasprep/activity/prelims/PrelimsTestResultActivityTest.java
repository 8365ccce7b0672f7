/*
 * Checks the result screen of a finished prelims attempt against the backend's replies. For a
 * released report it checks the score card, counts, time and rank. For a report not yet released
 * it checks that the declaration date shows and the cards stay hidden. Each test signs in, records
 * a finished attempt through the shared base class, opens the screen with the attempt and test
 * ids, and waits on a view that only the reply changes before asserting.
 */
package com.tordero.iasprep.activity.prelims;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordero.iasprep.R;

import org.junit.Test;

public class PrelimsTestResultActivityTest extends PrelimsAppTest {

    /**
     * Reads a TextView's current text as a String so it can be compared with assertEquals.
     */
    private static String text(PrelimsTestResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /**
     * Starts the screen with the two extras it reads, "attempt_id" and "test_id"; the attempt id
     * must come from finishedAttempt for the backend to know it.
     */
    private PrelimsTestResultActivity open(String attemptId, String testId) {
        return launch(new Intent(app, PrelimsTestResultActivity.class).putExtra("attempt_id", attemptId).putExtra("test_id", testId),
                PrelimsTestResultActivity.class);
    }

    @Test
    public void theResultCountsRightWrongAndSkippedWithNegativeMarking() throws Exception {
        signIn("asha@mail.example");
        // Two right (2 marks each), one wrong (-0.66), two left, out of five questions.
        String attemptId = finishedAttempt("pt-101", "q-101-1=o-101-1-d", "q-101-2=o-101-2-a", "q-101-4=o-101-4-c");
        PrelimsTestResultActivity result = open(attemptId, "pt-101");
        waitFor(() -> result.findViewById(R.id.testStatsLayout).getVisibility() == View.VISIBLE);
        // Worked score: 2 right at 2 marks each is 4, and minus 0.66 for the wrong one gives 3.34;
        // five questions at 2 marks make the total 10.0. Accuracy is 2 of 3 attempted, 66.67%,
        // shown as "66", so the fraction is dropped rather than rounded.
        assertEquals("3.34", text(result, R.id.txtScore));
        assertEquals("/10.0", text(result, R.id.txtTotalMarks));
        assertEquals("3", text(result, R.id.txtAttempted));
        assertEquals("/5", text(result, R.id.txtTotalAttempted));
        assertEquals("66", text(result, R.id.txtAccuracy));
        assertEquals("2", text(result, R.id.txtCorrect));
        assertEquals("1", text(result, R.id.txtIncorrect));
        assertEquals("12", text(result, R.id.txtTimeMin));
        assertEquals("34", text(result, R.id.txtTimeSec));
        // Only this attempt is ranked, so the rank is 1 out of 1.
        assertEquals("1", text(result, R.id.txtRank));
        assertEquals("out of 1", text(result, R.id.txtTotalStudents));
        assertEquals(View.VISIBLE, result.findViewById(R.id.viewAnswerKeyCard).getVisibility());
    }

    @Test
    public void aReportNotYetReleasedShowsItsDate() throws Exception {
        signIn("asha@mail.example");
        String attemptId = finishedAttempt("pt-102", "q-102-1=o-102-1-a");
        PrelimsTestResultActivity result = open(attemptId, "pt-102");
        // The completion layout is visible from the start: wait for the reply's date instead.
        waitFor(() -> !text(result, R.id.liveTestResultDeclarationDateTime).isEmpty());
        assertEquals(View.VISIBLE, result.findViewById(R.id.testCompletionLayout).getVisibility());
        assertEquals("31 DECEMBER, 2099", text(result, R.id.liveTestResultDeclarationDateTime));
        assertEquals(View.GONE, result.findViewById(R.id.viewAnswerKeyCard).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.testStatsLayout).getVisibility());
    }
}
