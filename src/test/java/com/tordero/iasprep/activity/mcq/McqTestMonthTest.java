/*
 * Opens the month screen with the extras a month card sends, then checks its label, its coverage
 * and its two test rows, and checks that the attempted row's start control opens the start screen
 * for quiz 302.
 */
package com.tordero.iasprep.activity.mcq;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;

import org.junit.Test;

/** One month's daily tests. */
public class McqTestMonthTest extends McqScreens {

    @Test
    public void monthScreenListsTheMonthsTestsAndItsCoverage() {
        signIn("asha@mail.example");
        // The extras the month card gives.
        Intent intent = new Intent(app, TestMonthActivity.class).putExtra("year", 2024).putExtra("month", 3)
                .putExtra("month_name", "March").putExtra("total_tests", 2).putExtra("attempted_tests", 1);
        TestMonthActivity month = launch(intent, TestMonthActivity.class);
        waitFor(() -> month.findViewById(R.id.monthTestsLayout).isShown());
        assertEquals("March, 2024", text(month, R.id.txtCurrentMonthLabel));
        // 50% matches attempted_tests 1 of total_tests 2 from the intent.
        assertEquals("50%", text(month, R.id.txtCovered));
        RecyclerView tests = month.findViewById(R.id.rvDailyMonthMCQs);
        assertEquals(2, count(tests));
        assertEquals("Polity and Governance", text(row(tests, 0), R.id.txtQuizName));
        // "Start" on the row that has no attempt, "Re-attempt" on the attempted one below.
        assertEquals("Start", text(row(tests, 0), R.id.txtStartTest));
        View attempted = row(tests, 1);
        assertEquals("Economy Basics", text(attempted, R.id.txtQuizName));
        assertEquals("3 questions", text(attempted, R.id.txtQuestionCount));
        assertEquals("Re-attempt", text(attempted, R.id.txtStartTest));

        // The tap goes to the row's startTestLayout, not to its label.
        attempted.findViewById(R.id.startTestLayout).performClick();
        Intent start = nextStarted();
        assertEquals(TestStartActivity.class.getName(), start.getComponent().getClassName());
        // The quiz id arrives as the String "302", so getStringExtra is needed to read it.
        assertEquals("302", start.getStringExtra("quiz_id"));
    }
}
