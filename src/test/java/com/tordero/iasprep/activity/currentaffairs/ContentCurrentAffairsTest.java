/*
 * Exercises the current affairs screens: the news tab on the home screen, the month list, the
 * swipe reader, the single-item screen, and the exclusive-mode empty state. The month list sends
 * its items to CurrentAffairsSwipeActivity, and that started intent is launched unchanged, so the
 * reader gets exactly what the list sent. One case edits the stub's JSON through reflection before
 * launching, to show how a missing field is handled.
 */
package com.tordero.iasprep.activity.currentaffairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.fragment.CurrentAffairsFragment;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

public class ContentCurrentAffairsTest extends ContentTestBase {

    @Test
    public void newsTabShowsRecentNewsAndOpensAMonth() {
        View tab = fragmentView(home("asha@mail.example", 1), CurrentAffairsFragment.class);
        RecyclerView recent = list(tab, R.id.rvRecentCurrentAffairs, 4);
        assertTrue(texts(recent).contains("RBI keeps the repo rate unchanged"));
        RecyclerView months = list(tab, R.id.rvAllMonthsCurrentAffairs, 2);
        // Months run newest first: the second row is "April, 2024" while the first opens year
        // "2024", month "5", a one-based month number sent as a string.
        assertEquals("April, 2024", ((TextView) row(months, 1).findViewById(R.id.txtMonthLabel)).getText().toString());

        row(months, 0).findViewById(R.id.cardMonthCurrentAffairs).performClick();
        Intent month = nextStarted();
        assertEquals(CurrentAffairsMonthActivity.class.getName(), month.getComponent().getClassName());
        assertEquals("2024", month.getStringExtra("year"));
        assertEquals("5", month.getStringExtra("month"));
    }

    @Test
    public void monthListOpensTheSwipeReader() throws Exception {
        signInWithProfile("asha@mail.example");
        CurrentAffairsMonthActivity month = launch(new Intent(app, CurrentAffairsMonthActivity.class)
                .putExtra("year", "2024").putExtra("month", "5"), CurrentAffairsMonthActivity.class);
        RecyclerView dates = list(month, R.id.rvDateCurrentAffairs, 2);
        assertTrue(texts(dates).contains("New ramsar sites added"));

        // Each date row holds its own nested list of that day's items.
        RecyclerView day = row(dates, 0).findViewById(R.id.rvCurrentAffairs);
        row(day, 0).findViewById(R.id.readMoreLayout).performClick();
        Intent open = nextStarted();
        assertEquals(CurrentAffairsSwipeActivity.class.getName(), open.getComponent().getClassName());

        CurrentAffairsSwipeActivity reader = launch(open, CurrentAffairsSwipeActivity.class);
        ViewPager pager = reader.findViewById(R.id.vpCurrentAffairs);
        // Pager pages are tagged "CA" plus their position, which is how a page's views are found.
        List<String> first = texts(pager.findViewWithTag("CA0"));
        assertTrue(first.contains("RBI keeps the repo rate unchanged"));
        assertTrue(first.contains("The policy rate stays at 6.5% for the seventh meeting in a row"));
        // Jumping without animation and then idling lets the pager build the second page before it
        // is read.
        pager.setCurrentItem(1, false);
        idle();
        assertTrue(texts(pager.findViewWithTag("CA1")).contains("Cabinet approves a national mission on natural farming"));
        // The counter shows the one-based position followed by a slash, so the second page reads
        // "2/".
        assertEquals("2/", ((TextView) reader.findViewById(R.id.txtCurrentAffairCount)).getText().toString());
    }

    @Test
    public void singleCurrentAffairOpensById() {
        signIn("asha@mail.example");
        CurrentAffairSingleActivity single = launch(new Intent(app, CurrentAffairSingleActivity.class).putExtra("id", "cf-104"), CurrentAffairSingleActivity.class);
        View screen = single.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("GST collections cross a new high"));
        List<String> texts = texts(screen);
        assertTrue(texts.contains("Gross collections in April rose 12% over last year"));
        // The fact sits inside a longer text view, so a substring match is used.
        assertTrue(texts.stream().anyMatch(t -> t.contains("GST came into force on 1 July 2017.")));
    }

    @Test
    public void aCurrentAffairWithoutImportantInfoStillShowsItsSource() throws Exception {
        // The stub's private "data" tree is edited in place; removing "important_info" from item
        // "cf-104" before launch means the screen loads that item without the field.
        Field data = stub.getClass().getDeclaredField("data");
        data.setAccessible(true);
        for (JsonNode item : ((JsonNode) data.get(stub)).get("content_items")) {
            if (item.get("id").asText().equals("cf-104")) {
                ((ObjectNode) item).remove("important_info");
            }
        }
        signIn("asha@mail.example");
        CurrentAffairSingleActivity single = launch(new Intent(app, CurrentAffairSingleActivity.class).putExtra("id", "cf-104"), CurrentAffairSingleActivity.class);
        View screen = single.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("GST collections cross a new high"));
        // Even without the important info block, the source line must still render.
        waitFor(() -> texts(screen).contains("Source: The Daily Ledger"));
    }

    @Test
    public void exclusiveModeWithNoClassNewsShowsTheNoContentView() {
        // Exclusive mode is set before the home screen is built so the news tab loads in that
        // mode.
        SharedPreferenceManager.getInstance(app).setExclusiveMode(true);
        HomeActivity home = home("meera@mail.example", 11);
        View news = fragmentView(home, CurrentAffairsFragment.class);
        waitFor(() -> news.findViewById(R.id.noExclusiveContentLayout).getVisibility() == View.VISIBLE);
        // The month list is not shown while the no-content view is.
        assertFalse(news.findViewById(R.id.rvAllMonthsCurrentAffairs).isShown());

        // Turning exclusive mode off reopens Home on the news page.
        news.findViewById(R.id.turnOffExclusiveModeLayout).performClick();
        // Turning exclusive mode off clears the preference and restarts HomeActivity with
        // "pageNumber" 11, the same page number this home screen was opened with.
        Intent again = nextStarted();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(11, again.getIntExtra("pageNumber", -1));
        assertFalse(SharedPreferenceManager.getInstance(app).getExclusiveMode());
    }
}
