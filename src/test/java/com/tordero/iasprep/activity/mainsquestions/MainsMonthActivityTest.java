/*
 * Drives the month screen through its nested lists: an outer list with one row per date, each row
 * holding its own list of questions, and each question row offering an answer link and a share
 * action. Both tests sign in and launch with the year and month passed as string extras. They then
 * wait until the outer adapter reports two dates, and measure and lay out the outer list so that
 * view holders exist before any lookup by position.
 */
package com.tordero.iasprep.activity.mainsquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;

import org.junit.Test;


public class MainsMonthActivityTest extends AppTest {

    @Test
    public void aMonthListsItsQuestionsByDateAndOpensOne() {
        signIn("asha@mail.example");
        MainsMonthActivity month = launch(new Intent(app, MainsMonthActivity.class).putExtra("year", "2024").putExtra("month", "3"),
                MainsMonthActivity.class);
        RecyclerView dates = month.findViewById(R.id.rvDateMains);
        waitFor(() -> dates.getAdapter().getItemCount() == 2);
        // Without a measure and layout pass, findViewHolderForAdapterPosition returns null. The
        // 10000-pixel height gives both date rows room to be bound.
        dates.measure(0, 0);
        dates.layout(0, 0, 1080, 10000);

        // The title is built from the extras: month "3" is expected to show as the upper-case
        // month name, then a comma and the year.
        assertEquals("MARCH, 2024", month.getSupportActionBar().getTitle().toString());
        // Position 1 is the second date row. The test reads holders of its inner question list
        // without laying that list out separately.
        View fifteenth = dates.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(texts(fifteenth).contains("15 MARCH, 2024"));
        RecyclerView questions = fifteenth.findViewById(R.id.rvMainsDaily);
        assertEquals(2, questions.getAdapter().getItemCount());
        assertTrue(texts(questions.findViewHolderForAdapterPosition(1).itemView).contains("Governance"));

        // Clicking the answer area of the second question is expected to start the detail screen,
        // carrying that question's id in the question_id extra.
        questions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.viewAnswerLayout).performClick();
        Intent detail = nextStarted();
        assertEquals(MainsQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("mdq-103", detail.getStringExtra("question_id"));
    }

    @Test
    public void aSharedQuestionIsTheTextShownNotItsMarkup() {
        signIn("asha@mail.example");
        MainsMonthActivity month = launch(new Intent(app, MainsMonthActivity.class).putExtra("year", "2024").putExtra("month", "3"),
                MainsMonthActivity.class);
        RecyclerView dates = month.findViewById(R.id.rvDateMains);
        waitFor(() -> dates.getAdapter().getItemCount() == 2);
        dates.measure(0, 0);
        dates.layout(0, 0, 1080, 10000);
        RecyclerView questions = dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rvMainsDaily);

        questions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.shareLayout).performClick();
        // The share click starts a chooser, so the text intent is nested under EXTRA_INTENT rather
        // than being the started intent itself.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The question must appear as plain text framed by blank lines, and no paragraph tag may
        // survive, so the shared text is the rendered text and not the stored markup.
        assertTrue(text, text.contains("\n\nTo what extent has the Right to Information Act improved transparency in public administration?\n\n"));
        assertFalse(text, text.contains("<p>"));
    }
}
