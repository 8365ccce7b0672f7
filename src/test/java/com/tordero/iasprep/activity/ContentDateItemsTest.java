/*
 * Drives DateItemsActivity through its day, month, year and content_type extras and checks what it
 * shows for that day in rvDateResults. It covers article rows under a dated header, a view-all
 * link that reopens the screen with content type "all", and the cards that other kinds of content
 * get. It also covers the article pop-up, the message for an empty day and the retry dialog shown
 * while offline. Each test reaches the screen through day(), which signs in before launching, so
 * no screen is shared between tests.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.R;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.viewholder.MainsDailyViewHolder;

import org.junit.Test;

import java.util.List;

public class ContentDateItemsTest extends ContentTestBase {

    /** As the section fragments' date pickers open it: day, month (1-based) and year as text. */
    private DateItemsActivity day(String day, String month, String year, String contentType) throws Exception {
        signInWithProfile("asha@mail.example");
        Intent intent = new Intent(app, DateItemsActivity.class).putExtra("day", day).putExtra("month", month)
                .putExtra("year", year).putExtra("content_type", contentType);
        return launch(intent, DateItemsActivity.class);
    }

    @Test
    public void aDaysArticlesAreListedAndViewAllOpensEverything() throws Exception {
        DateItemsActivity items = day("14", "5", "2024", "AR");
        RecyclerView rv = list(items, R.id.rvDateResults, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Articles for 14 MAY, 2024", ((TextView) items.findViewById(R.id.txtDateMessage)).getText().toString());
        List<String> texts = texts(rv);
        assertTrue(texts.contains("Monsoon forecast and the kharif outlook"));
        assertTrue(texts.contains("Judicial appointments and the collegium debate"));

        // The view-all click is checked through the intent it starts: the same screen class, the
        // same day and content type "all".
        items.findViewById(R.id.viewAllResultsLayout).performClick();
        Intent all = nextStarted();
        assertEquals(DateItemsActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("all", all.getStringExtra("content_type"));
        assertEquals("14", all.getStringExtra("day"));
    }

    @Test
    public void allContentOfADayShowsEachKindWithItsOwnCard() throws Exception {
        DateItemsActivity items = day("14", "5", "2024", "all");
        RecyclerView rv = list(items, R.id.rvDateResults, 4);
        List<String> texts = texts(rv);
        assertTrue(texts.contains("RBI keeps the repo rate unchanged"));
        assertTrue(texts.contains("Monsoon forecast and the kharif outlook"));
        // With content type "all" already shown there is nothing more to open, so the view-all
        // link is hidden.
        assertEquals(View.GONE, items.findViewById(R.id.viewAllResultsLayout).getVisibility());

        // The other areas' items of a day come with their own cards: a daily test, a mains question.
        texts = texts(list(day("14", "3", "2024", "all"), R.id.rvDateResults, 1));
        assertTrue(texts.contains("Polity and Governance"));
        texts = texts(list(day("18", "3", "2024", "all"), R.id.rvDateResults, 1));
        assertTrue(texts.stream().anyMatch(t -> t.trim().equals("Discuss the role of the Finance Commission in strengthening fiscal federalism in India.")));
    }

    @Test
    public void aMainsQuestionCardGivenAnUnreadableItemNoLongerShowsThePreviousQuestion() throws Exception {
        RecyclerView rv = list(day("18", "3", "2024", "all"), R.id.rvDateResults, 1);
        ((MainsDailyViewHolder) rv.findViewHolderForAdapterPosition(0)).bindData(new ItemFeed(ItemFeed.MAINS_DAILY, "{"), 0);
        assertFalse(row(rv, 0).isShown());
    }

    @Test
    public void readingADaysArticleOpensItInAPopUp() throws Exception {
        DateItemsActivity items = day("14", "5", "2024", "AR");
        RecyclerView rv = list(items, R.id.rvDateResults, 2);
        row(rv, 1).findViewById(R.id.readMoreLayout).performClick();
        idle();
        // The article pop-up is looked up by the fragment tag "dialog" after idle() has let the
        // click's work run.
        DialogFragment popUp = (DialogFragment) items.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(texts(popUp.getView()).contains("Judicial appointments and the collegium debate"));
    }

    @Test
    public void aDayWithNothingPublishedSaysSo() throws Exception {
        // 1 January 2024 has nothing for content type CF, so noResultsLayout appears; its date
        // label has no content-type prefix, unlike the "Articles for ..." list header.
        DateItemsActivity items = day("1", "1", "2024", "CF");
        waitFor(() -> items.findViewById(R.id.noResultsLayout).getVisibility() == View.VISIBLE);
        assertEquals("1 JANUARY, 2024", ((TextView) items.findViewById(R.id.txtNoResultsDate)).getText().toString());
        assertEquals(app.getString(R.string.date_error), ((TextView) items.findViewById(R.id.txtNoResultsMessage)).getText().toString());
    }

    @Test
    public void withoutNetworkARetryDialogLoadsTheDayOnceOnlineAgain() throws Exception {
        // The finally block restores the network even when an assertion fails, so later tests are
        // not left offline.
        goOffline();
        try {
            DateItemsActivity items = day("14", "5", "2024", "AR");
            waitFor(() -> latestDialog() != null && latestDialog().isShowing());
            assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(app.getString(R.string.disonnectmessage)));
            goOnline();
            // Going online before the positive button is tapped matters: the retry then loads the
            // two articles of 14 May into the list.
            tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            list(items, R.id.rvDateResults, 2);
        } finally {
            goOnline();
        }
    }
}
