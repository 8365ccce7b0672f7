/*
 * Checks the local quiz store under Robolectric. The first test saves a quiz, two questions, one
 * attempt and several chosen options, then reads answers back per attempt, removes one option, and
 * looks up a present and an absent quiz id. The second test asks, option by option, whether a
 * multiple-answer question's choices read as selected.
 */
package com.tordero.iasprep.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The local store that the daily MCQ test screens keep their answers and attempts in. */
@RunWith(RobolectricTestRunner.class)
public class VajiDataBaseHelperTest {

    @Test
    public void answersAreKeptPerAttemptAndJoinedForMultipleAnswerQuestions() {
        // Both the shared instance here and the directly constructed helper in the next test use
        // the Robolectric application context.
        VajiDataBaseHelper db = VajiDataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.saveQuizInDatabase("q1", "Polity 1", 600);
        db.saveQuestionInDatabase("q1", "101", "Single?", "", false, false);
        db.saveQuestionInDatabase("q1", "102", "Multiple?", "", true, false);
        // Attempt 1 is stored for q1, and the attempt-number lookup near the end expects this same
        // value back.
        db.saveAttemptInDatabase("q1", 1, "I");
        db.saveOptionAnsweredInDatabase("101", 1, "a");
        db.saveOptionAnsweredInDatabase("102", 1, "b");
        // A second option for the same question and attempt is kept alongside the first, so the
        // read below returns both joined by a comma.
        db.saveOptionAnsweredInDatabase("102", 1, "c");
        // The same question answered under attempt 2 must not appear in attempt 1's map.
        db.saveOptionAnsweredInDatabase("101", 2, "d");

        HashMap<String, String> first = db.getAnsweredQuestionsFromQuizId("q1", 1);
        assertEquals("a", first.get("101"));
        assertEquals("b,c", first.get("102"));
        assertEquals("d", db.getAnsweredQuestionsFromQuizId("q1", 2).get("101"));

        // Removing "b" from "b,c" leaves only "c" for that question and attempt.
        db.removeOptionAnsweredInDatabase("102", 1, "b");
        assertEquals("c", db.getAnsweredQuestionsFromQuizId("q1", 1).get("102"));

        assertEquals("Polity 1", db.getQuizNameFromQuizID("q1"));
        assertEquals(1, db.getAttemptNumberFromQuizID("q1"));
        assertTrue(db.areQuestionsPresent("q1"));
        // An id that was never saved reports no questions, and its name lookup returns the literal
        // "error" instead of null.
        assertFalse(db.areQuestionsPresent("q2"));
        assertEquals("error", db.getQuizNameFromQuizID("q2"));
    }

    @Test
    public void everyChosenOptionOfAMultipleAnswerQuestionReadsAsSelected() {
        VajiDataBaseHelper db = new VajiDataBaseHelper(RuntimeEnvironment.getApplication());
        db.saveQuizInDatabase("q1", "Polity 1", 600);
        db.saveQuestionInDatabase("q1", "102", "Multiple?", "", true, false);
        db.saveOptionAnsweredInDatabase("102", 1, "b");
        db.saveOptionAnsweredInDatabase("102", 1, "c");

        assertTrue(db.isOptionSelected("102", "b"));
        assertTrue(db.isOptionSelected("102", "c"));
        assertFalse(db.isOptionSelected("102", "d"));
    }
}
