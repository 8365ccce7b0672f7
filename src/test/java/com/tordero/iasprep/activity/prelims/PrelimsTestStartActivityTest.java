/*
 * Checks the screen shown before a prelims test: its instructions, starting or resuming an
 * attempt, the attempt limit, and refusal for a paid test of a series not bought. Tests read the
 * backend's recorded attempts through attempts() and the local database through
 * VajiDataBaseHelper. A start is therefore judged both by what the server stored and by what was
 * cached on the device.
 */
package com.tordero.iasprep.activity.prelims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordero.iasprep.R;
import com.tordero.iasprep.database.VajiDataBaseHelper;

import org.junit.Test;

import java.util.List;

public class PrelimsTestStartActivityTest extends PrelimsAppTest {

    private PrelimsTestStartActivity open(String testId) {
        PrelimsTestStartActivity start = launch(new Intent(app, PrelimsTestStartActivity.class)
                .putExtra("test_id", testId).putExtra("test_name", "A test"), PrelimsTestStartActivity.class);
        // The attempts-left label is filled from the reply, so non-empty text marks the load as
        // done.
        waitFor(() -> ((TextView) start.findViewById(R.id.attemptsLeft)).getText().length() > 0);
        return start;
    }

    @Test
    public void theInstructionsShowAndStartOpensANewAttempt() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestStartActivity start = open("pt-101");
        List<String> texts = texts(start.getWindow().getDecorView());
        assertTrue(texts.contains("Attempts left: 3"));
        assertTrue(texts.contains("The test has 5 questions."));
        assertTrue(texts.contains("Each wrong answer costs 0.66 marks."));
        // Section counts are joined with newlines into one text, so the whole collected list is
        // searched as a string rather than element by element.
        assertTrue(texts.toString().contains("General Studies - 3 questions\nCSAT - 2 questions"));

        start.findViewById(R.id.startButtonLayout).performClick();
        Intent test = nextStarted();
        assertEquals(PrelimsTestActivity.class.getName(), test.getComponent().getClassName());
        JsonNode attempt = attempts().get(0);
        // A new attempt is stored with status "I", and its server id is the one handed to the test
        // screen.
        assertEquals("I", attempt.get("status").asText());
        assertEquals(attempt.get("id").asText(), test.getStringExtra("ATTEMPTID"));
        assertEquals("pt-101", test.getStringExtra("TESTID"));
        assertEquals("Hindi", test.getStringExtra("SECONDLANGUAGE"));
        assertEquals("Mock Test 1: General Studies and CSAT", VajiDataBaseHelper.getInstance(app).getTestNameFromTestId("pt-101"));
        // Starting caches the test's name and questions locally; a question with no answer yet
        // reads back as -1.
        assertEquals(-1, VajiDataBaseHelper.getInstance(app).getSelectedFromQuestionId("q-101-5"));
    }

    @Test
    public void startingAgainResumesTheAttemptInProgress() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestActivity first = startTest("pt-101", "Mock Test 1");
        choose(first, 0, 3);
        first.findViewById(R.id.rlprogressClickable).performClick();
        // Confirming closes the test screen, yet the next start below resumes the same attempt, so
        // this path leaves the attempt open.
        confirm();
        assertTrue(first.isFinishing());

        PrelimsTestStartActivity start = open("pt-101");
        start.findViewById(R.id.startButtonLayout).performClick();
        Intent again = nextStarted();
        // A second start reuses the open attempt rather than creating another, and the choice made
        // earlier, 3, is still stored for the first question.
        assertEquals(1, attempts().size());
        assertEquals(attempts().get(0).get("id").asText(), again.getStringExtra("ATTEMPTID"));
        assertEquals(3, VajiDataBaseHelper.getInstance(app).getSelectedFromQuestionId("q-101-1"));
    }

    @Test
    public void noAttemptIsLeftAfterTheAllowedOnes() throws Exception {
        signIn("asha@mail.example");
        finishedAttempt("pt-102", "q-102-1=o-102-1-a");
        PrelimsTestStartActivity start = open("pt-102");
        // One finished attempt already leaves zero for this test, so the start is refused by toast
        // and no attempt is added.
        assertEquals("Attempts left: 0", ((TextView) start.findViewById(R.id.attemptsLeft)).getText().toString());
        start.findViewById(R.id.startButtonLayout).performClick();
        assertEquals("Your maximum attempts exceeded", waitForToast());
        assertEquals(1, attempts().size());
    }

    @Test
    public void aPaidTestOfASeriesNotBoughtCannotBeStarted() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestStartActivity start = open("pt-201");
        start.findViewById(R.id.startButtonLayout).performClick();
        assertEquals("Error while Starting Test", waitForToast());
        assertEquals(0, attempts().size());
        // The refused start leaves no attempt on the server and caches nothing for the test
        // locally.
        assertTrue(!VajiDataBaseHelper.getInstance(app).isTestExit("pt-201"));
    }
}
