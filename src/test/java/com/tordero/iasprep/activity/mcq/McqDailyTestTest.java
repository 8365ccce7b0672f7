/*
 * Walks a daily MCQ test through its screens: the start screen, the test screen, the end panel,
 * the result and the answer key. Helpers inherited from McqScreens launch activities, tap options,
 * move between questions and submit. Each test signs in and then follows the intents the screens
 * start, launching each one in turn, so a screen is reached only the way the app itself reaches
 * it. Several tests move the main looper's clock forward to make a timer run out, and then check
 * that no further screen is started.
 */
package com.tordero.iasprep.activity.mcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** A daily MCQ test from its start screen to the answer key. */
public class McqDailyTestTest extends McqScreens {

    /**
     * Builds the intent the start screen reads, with the quiz id, the name and a bookmark flag of
     * false. It does not wait for loading, so callers wait for testStartLayout themselves.
     */
    private TestStartActivity openStart(String quizId, String name) {
        Intent start = new Intent(app, TestStartActivity.class)
                .putExtra("quiz_id", quizId).putExtra("quiz_name", name).putExtra("quiz_bookmarked", false);
        return launch(start, TestStartActivity.class);
    }

    /** Start screen → Start → the test screen. */
    private TestActivity startTest(String quizId, String name) {
        TestStartActivity start = openStart(quizId, name);
        // The details this layout shows arrive asynchronously, so the start tap waits until the
        // layout is visible.
        waitFor(() -> start.findViewById(R.id.testStartLayout).isShown());
        start.findViewById(R.id.startTestLayout).performClick();
        Intent test = nextStarted();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        // The test screen is created from the very intent the start screen built. idle lets its
        // first question render before callers tap options.
        TestActivity activity = launch(test, TestActivity.class);
        idle();
        return activity;
    }

    @Test
    public void startScreenShowsTheRulesAndThePreviousAttemptWhoseReportOpens() {
        signIn("asha@mail.example");
        TestStartActivity start = openStart("302", "Economy Basics");
        waitFor(() -> start.findViewById(R.id.testStartLayout).isShown());
        assertEquals("The quiz has 3 questions.", text(start, R.id.txtQuestionCount));
        assertEquals("You can attempt this quiz 1 time.", text(start, R.id.txtAttempts));
        assertEquals("Time allowed: 5 minutes.", text(start, R.id.txtDuration));
        // The quiz allows one attempt, and this row is that earlier attempt. The same quiz is
        // refused a new start in whenAllAttemptsAreUsedTheTestDoesNotStart.
        View attempt = row(start.findViewById(R.id.rvPreviousAttempts), 0);
        assertEquals("13-03-2024", text(attempt, R.id.attemptDate));
        assertEquals("18:20", text(attempt, R.id.attemptTime));
        assertEquals("1", text(attempt, R.id.attemptMarks));

        attempt.findViewById(R.id.attemptReport).performClick();
        Intent report = nextStarted();
        assertEquals(TestResultActivity.class.getName(), report.getComponent().getClassName());
        // The report is opened by the attempt's own id.
        assertEquals("9021", report.getStringExtra("attempt_id"));
    }

    @Test
    public void takeATestAnswerRightWrongAndSkipSubmitThenReadTheScoreAndTheAnswerKey() {
        signIn("asha@mail.example");
        TestActivity test = startTest("301", "Polity and Governance");
        // A few milliseconds into its ten minutes, the clock still shows them whole.
        assertEquals("00:10:00", text(test, R.id.tvquiztime));
        // Q1 right; Q2 right at first, then changed to a wrong option; Q3 (several answers) both
        // right options; Q4 left out.
        tapOption(test, 0, 2);
        next(test);
        tapOption(test, 1, 1);
        tapOption(test, 1, 0);
        next(test);
        tapOption(test, 2, 0);
        tapOption(test, 2, 2);
        next(test);
        next(test);
        View end = test.findViewById(R.id.fragmentContainer);
        // Of the four questions, the three answered ones count as attempted whatever their
        // correctness, and the fourth, left out, counts as skipped.
        assertEquals("3", text(end, R.id.txtQuestionsAttemptedCount));
        assertEquals("1", text(end, R.id.txtQuestionsSkippedCount));

        TestResultActivity result = openResult(submit(test));
        assertEquals("3.0", text(result, R.id.txtScore));
        assertEquals("/8.0", text(result, R.id.txtTotalMarks));
        assertEquals("3", text(result, R.id.txtAttempted));
        assertEquals("/4", text(result, R.id.txtTotalAttempted));
        assertEquals("2", text(result, R.id.txtCorrect));
        assertEquals("1", text(result, R.id.txtIncorrect));
        // Accuracy is correct answers over attempted ones. Here 2 of 3 is 66.67 percent, shown as
        // 66, so the fraction is cut off, not rounded.
        assertEquals("66", text(result, R.id.txtAccuracy));
        assertEquals("2", text(result, R.id.txtRank));
        assertEquals("out of 3", text(result, R.id.txtTotalStudents));
        // The live-test marker stays hidden for a daily test. The live flow shows it when no rank
        // is available yet.
        assertFalse(result.findViewById(R.id.txtLiveTest).isShown());

        result.findViewById(R.id.viewAnswerKeyCard).performClick();
        AnswerKeyActivity key = launch(nextStarted(), AnswerKeyActivity.class);
        RecyclerView solutions = key.findViewById(R.id.rvSolutions);
        // The banners follow the answers given: Q2 is Wrong because of the changed choice, and Q4,
        // left out, is Not attempted.
        String[] banners = {"Correct", "Wrong", "Correct", "Not attempted"};
        for (int i = 0; i < banners.length; i++) {
            assertEquals(banners[i], text(row(solutions, i), R.id.txtQuestionRightWrong));
        }
        // In Q2, the option finally chosen (index 0) is tinted red as wrong. The correct option
        // (index 1), tapped first and then abandoned, is tinted green.
        RecyclerView q2 = row(solutions, 1).findViewById(R.id.rvOptions);
        assertEquals(key.getColor(R.color.transparent_red), background(row(q2, 0)));
        assertEquals(key.getColor(R.color.transparent_green), background(row(q2, 1)));
    }

    @Test
    public void aLinkInAnAnswerKeyQuestionStaysALink() {
        signIn("asha@mail.example");
        // Stores a one-question answer key whose question text holds an HTML anchor with escaped
        // quotes. The key screen, launched below without extras, shows this stored list.
        SharedPreferenceManager.getInstance(app).saveSolutions("[{\"id\": \"9\", \"question_text\": "
                + "\"Read <a href=\\\"https://prep.example/notes\\\">the notes</a> first.\", \"explanation_text\": \"\", "
                + "\"options\": [{\"id\": \"91\", \"option_text\": \"Yes\", \"is_correct_answer\": true}], "
                + "\"marked_option_id_list\": [\"91\"], \"has_solved_correctly\": true, \"is_bookmarked\": false}]");
        AnswerKeyActivity key = launch(AnswerKeyActivity.class);
        Spanned question = (Spanned) ((TextView) row(key.findViewById(R.id.rvSolutions), 0)
                .findViewById(R.id.txtQuestion)).getText();
        // The anchor must survive as one URLSpan with its target, not as plain or escaped text.
        URLSpan[] links = question.getSpans(0, question.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://prep.example/notes", links[0].getURL());
    }

    private static int background(View option) {
        // The option's background must be a plain ColorDrawable. Any other drawable makes the cast
        // throw and fails the test.
        return ((ColorDrawable) option.findViewById(R.id.optionLayout).getBackground()).getColor();
    }

    @Test
    public void answerKeyPanelCountsAndJumpsToAQuestion() {
        signIn("asha@mail.example");
        // Opens the result of the earlier stored attempt directly by its id, without taking a
        // test.
        TestResultActivity result = openResult(new Intent(app, TestResultActivity.class).putExtra("attempt_id", "9021"));
        result.findViewById(R.id.viewAnswerKeyCard).performClick();
        AnswerKeyActivity key = launch(nextStarted(), AnswerKeyActivity.class);
        idle();
        ((Toolbar) key.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.moreMenu, 0);
        idle();
        View panel = key.findViewById(R.id.fragmentContainer);
        // The attempt has one correct, one incorrect and one skipped answer, so the status grid
        // holds three circles.
        assertEquals("1", text(panel, R.id.txtCorrectAnswerCount));
        assertEquals("1", text(panel, R.id.txtIncorrectAnswerCount));
        assertEquals("1", text(panel, R.id.txtQuestionsSkippedCount));
        RecyclerView grid = panel.findViewById(R.id.rvAnswerStatus);
        assertEquals(3, count(grid));
        row(grid, 2).findViewById(R.id.questionCircleLayout).performClick();
        idle();
        // Tapping a circle closes the panel, so no fragment is left under its tag.
        assertNull(key.getSupportFragmentManager().findFragmentByTag("ANSWER_KEY_FRAGMENT"));
    }

    @Test
    public void whenAllAttemptsAreUsedTheTestDoesNotStart() {
        signIn("asha@mail.example");
        TestStartActivity start = openStart("302", "Economy Basics");
        waitFor(() -> start.findViewById(R.id.testStartLayout).isShown());
        start.findViewById(R.id.startTestLayout).performClick();
        waitFor(() -> "You have already used all attempts of this quiz.".equals(dialogMessage()));
        // A null result means the refused start tap opened no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSecondTapTakesBackOneOfSeveralAnswers() {
        signIn("asha@mail.example");
        TestActivity test = startTest("301", "Polity and Governance");
        next(test);
        next(test);
        // The third tap on option 0 undoes the first one, leaving only option 2 of the question's
        // two right answers.
        tapOption(test, 2, 0);
        tapOption(test, 2, 2);
        tapOption(test, 2, 0);
        test.findViewById(R.id.endQuizLayout).performClick();
        idle();
        TestResultActivity result = openResult(submit(test));
        // A partial choice on a question with several answers scores as incorrect: 0 correct and 1
        // incorrect.
        assertEquals("0", text(result, R.id.txtCorrect));
        assertEquals("1", text(result, R.id.txtIncorrect));
    }

    @Test
    public void whenTheTimeRunsOutTheTestIsSubmitted() {
        signIn("asha@mail.example");
        TestActivity test = startTest("304", "Environment and Ecology");
        tapOption(test, 0, 0);
        // Moves the main looper's clock 61 seconds ahead, past this quiz's time, so the timer
        // submits and the result screen starts without any tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestResultActivity result = openResult(nextStarted());
        assertEquals("1", text(result, R.id.txtAttempted));
        // One of the quiz's three questions was answered before the time ran out.
        assertEquals("/3", text(result, R.id.txtTotalAttempted));
        assertEquals("1", text(result, R.id.txtCorrect));
    }

    @Test
    public void aTestLeftAfterTheScreenTurnedIsNotSubmittedWhenItsTimeRunsOut() throws Exception {
        signIn("asha@mail.example");
        TestStartActivity start = openStart("304", "Environment and Ecology");
        waitFor(() -> start.findViewById(R.id.testStartLayout).isShown());
        start.findViewById(R.id.startTestLayout).performClick();
        // The screen is built through an ActivityController so that recreate can rebuild it as on
        // rotation. The rebuilt screen is then left through the back dialog.
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class, nextStarted()).setup();
        test.recreate();
        test.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the leave, 61 seconds pass and pending network work is settled. No screen may have
        // started, so neither the recreated screen nor the one it replaced submits after the user
        // left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settleNetwork();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aManualSubmitTheServerRefusedIsNotSentAgainWhenTheEndPanelsTimeRunsOut() throws Exception {
        signIn("asha@mail.example");
        TestActivity test = startTest("304", "Environment and Ecology");
        // Opens the end panel, whose own timer keeps running while it is shown.
        test.findViewById(R.id.endQuizLayout).performClick();
        idle();
        // The session ended meanwhile, so the stand-in refuses the token and the app opens login.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        assertEquals(LoginActivity.class.getName(), submit(test).getComponent().getClassName());
        // Once the refused submit has opened login, the end panel's time running out must not
        // submit again or start another screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settleNetwork();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingATestKeepsItsAnswersForTheNextStart() {
        signIn("asha@mail.example");
        TestActivity test = startTest("301", "Polity and Governance");
        tapOption(test, 0, 2);
        // Back asks for confirmation first. The positive button is the one that leaves and
        // finishes the screen.
        test.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the test?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(test.isFinishing());

        // A second start of the same quiz restores the answer given before leaving. The end panel
        // counts it as attempted, and it scores as correct.
        TestActivity again = startTest("301", "Polity and Governance");
        again.findViewById(R.id.endQuizLayout).performClick();
        idle();
        assertEquals("1", text(again.findViewById(R.id.fragmentContainer), R.id.txtQuestionsAttemptedCount));
        TestResultActivity result = openResult(submit(again));
        assertEquals("1", text(result, R.id.txtCorrect));
    }

    @Test
    public void questionGridOfTheEndPanelJumpsToAQuestion() {
        signIn("asha@mail.example");
        TestActivity test = startTest("301", "Polity and Governance");
        test.findViewById(R.id.endQuizLayout).performClick();
        idle();
        RecyclerView grid = test.findViewById(R.id.rvQuestionStatus);
        // The grid has one circle per question, four here.
        assertEquals(4, count(grid));
        row(grid, 2).findViewById(R.id.questionCircleLayout).performClick();
        idle();
        assertNull(test.getSupportFragmentManager().findFragmentByTag("END_QUIZ_FRAGMENT"));
        // After the jump the pager shows index 2, the third question.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) test.findViewById(R.id.vpQuestions)).getCurrentItem());
    }

    @Test
    public void withoutAValidSignInTheStartScreenOpensLogin() {
        // Without signing in, the start screen's request lacks a valid session and the screen
        // opens login.
        openStart("301", "Polity and Governance");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
