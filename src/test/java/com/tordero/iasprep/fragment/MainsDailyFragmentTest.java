package com.tordero.iasprep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.mainsquestions.MainsMonthActivity;
import com.tordero.iasprep.activity.mainsquestions.MainsQuestionDetailActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Tests of the Mains daily tab of the home screen, opened with pageNumber 5. The tests check the
 * recent-question and month lists and the detail and month screens their clicks start. They also
 * check that a bookmark-change flag set before launch does not list questions twice, and that
 * exclusive mode narrows both lists. The last test picks a calendar date and follows it to
 * DateItemsActivity. MainsDailyFragment.BOOKMARK_CHANGES is static, so setting it affects any
 * fragment built afterwards. Lists are given a size with layout() before rows are read, because
 * RecyclerView creates no holders without a layout pass.
 */
public class MainsDailyFragmentTest extends AppTest {

    @Test
    public void recentQuestionsAndMonthsOpenTheirScreens() {
        signIn("asha@mail.example");
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 5), HomeActivity.class);
        // Both lists fill separately, so the wait checks each one, and count gives 0 while a list
        // view is absent.
        waitFor(() -> count(home, R.id.rvRecentMainsQuestions) > 0 && count(home, R.id.rvAllMonthsMainsQuestions) > 0);
        RecyclerView recent = home.findViewById(R.id.rvRecentMainsQuestions);
        RecyclerView months = home.findViewById(R.id.rvAllMonthsMainsQuestions);
        // Without measure and layout, findViewHolderForAdapterPosition returns null.
        layout(recent);
        layout(months);

        // Newest first; the question for internal students only is not among them.
        assertEquals(5, recent.getAdapter().getItemCount());
        assertEquals("Discuss the role of the Finance Commission in strengthening fiscal federalism in India.",
                texts(recent.findViewHolderForAdapterPosition(0).itemView).get(0).trim());
        // "Total Questions : 3" is March's count, and the other months are matched by label only.
        assertTrue(texts(months).containsAll(List.of("March, 2024", "Total Questions : 3", "February, 2024", "January, 2024")));

        recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewAnswerLayout).performClick();
        Intent detail = nextStarted();
        assertEquals(MainsQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first recent question's id is passed under "question_id".
        assertEquals("mdq-101", detail.getStringExtra("question_id"));

        months.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardMonthCurrentAffairs).performClick();
        Intent month = nextStarted();
        assertEquals(MainsMonthActivity.class.getName(), month.getComponent().getClassName());
        // Year and month go as strings, and the month is 1-based: "3" is March.
        assertEquals("2024", month.getStringExtra("year"));
        assertEquals("3", month.getStringExtra("month"));
    }

    @Test
    public void aBookmarkChangeMadeBeforeTheTabIsBuiltListsEachQuestionOnce() throws Exception {
        signIn("asha@mail.example");
        // The static flag is set before the tab is built, so it is seen on first load.
        MainsDailyFragment.BOOKMARK_CHANGES = true;
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 5), HomeActivity.class);
        waitFor(() -> count(home, R.id.rvRecentMainsQuestions) > 0);
        // Any second request the flag might start is allowed to finish before counting, so
        // duplicates would show up.
        settleNetwork();

        // 5 is the same count a plain load gives in the first test.
        assertEquals(5, count(home, R.id.rvRecentMainsQuestions));
    }

    @Test
    public void exclusiveModeAsksForTheExclusiveQuestionsOnly() {
        signIn("meera@mail.example");
        SharedPreferenceManager.getInstance(app).setExclusiveMode(true);
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 5), HomeActivity.class);
        waitFor(() -> count(home, R.id.rvRecentMainsQuestions) > 0);
        RecyclerView recent = home.findViewById(R.id.rvRecentMainsQuestions);
        RecyclerView months = home.findViewById(R.id.rvAllMonthsMainsQuestions);
        layout(recent);
        layout(months);

        // In exclusive mode only one question is listed, and March counts 1.
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals("Critically analyse the causes of urban flooding in Indian cities and suggest measures to reduce it.",
                texts(recent.findViewHolderForAdapterPosition(0).itemView).get(0).trim());
        assertTrue(texts(months).containsAll(List.of("March, 2024", "Total Questions : 1")));
    }

    @Test
    public void aDatePickedFromTheCalendarListsThatDaysMainsQuestions() {
        signInWithProfile("asha@mail.example");
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 5), HomeActivity.class);
        waitFor(() -> count(home, R.id.rvRecentMainsQuestions) > 0);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.calendarMenu, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so 2 means March, matching "18 MARCH, 2024" below.
        picker.updateDate(2024, 2, 18);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent day = nextStarted();
        // "MDQ" tells the date screen to list Mains daily questions.
        assertEquals("MDQ", day.getStringExtra("content_type"));

        DateItemsActivity items = launch(day, DateItemsActivity.class);
        RecyclerView rv = items.findViewById(R.id.rvDateResults);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        layout(rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Mains Questions for 18 MARCH, 2024", ((TextView) items.findViewById(R.id.txtDateMessage)).getText().toString());
        assertTrue(texts(rv).stream().anyMatch(t -> t.trim().equals("Discuss the role of the Finance Commission in strengthening fiscal federalism in India.")));
    }

    /** Items in a list of the home page, once the page is there. */
    private static int count(HomeActivity home, int id) {
        RecyclerView list = home.findViewById(id);
        // A list that is not yet inflated counts as 0, and an inflated list is taken to have its
        // adapter set.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void layout(RecyclerView list) {
        // Measuring with 0, 0 passes UNSPECIFIED specs, and layout then fixes a 1080 by 1920 frame
        // so visible rows get holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }
}
