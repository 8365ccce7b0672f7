/*
 * Checks the mains test series detail screen. Each test either signs in or stores a token,
 * launches the screen with a series id and title as extras, and then reads its views and the
 * intent it starts next. The private open helper waits for the test list to fill and lays it out,
 * so that later row lookups have view holders to return.
 */
package com.tordero.iasprep.activity.mainstestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MainsTestSeriesDetailActivityTest extends AppTest {

    @Test
    public void aFreeSeriesListsItsTestsWithTheUsersProgressAndStartsOne() {
        signIn("asha@mail.example");
        MainsTestSeriesDetailActivity detail = open("mts-1", "Mains Answer Writing Programme 2024");
        RecyclerView tests = detail.findViewById(R.id.rvMainsTestSeriesDetail);

        assertEquals("Free for External", ((TextView) detail.findViewById(R.id.discountPrice)).getText().toString());
        List<String> ribbons = new ArrayList<>();
        // Reads the ribbon of every adapter row. This works only because open laid the list out
        // tall enough for all five rows to be bound, since findViewHolderForAdapterPosition
        // returns null for rows that are not laid out. trim() makes the comparison ignore
        // whitespace around each label.
        for (int i = 0; i < tests.getAdapter().getItemCount(); i++) {
            ribbons.add(((TextView) tests.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.attemptText)).getText().toString().trim());
        }
        assertEquals(List.of("Unattempted", "Attempted", "Missed", "Scheduled", "Attempted"), ribbons);

        View first = tests.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(first).contains("GS Paper II: Polity and Governance"));
        first.findViewById(R.id.testDetailCard).performClick();
        Intent test = nextStarted();
        assertEquals(MainsTestActivity.class.getName(), test.getComponent().getClassName());
        // The extras carry the tapped test's own id and name, not the series id, so the next
        // screen opens that single test.
        assertEquals("mt-11", test.getStringExtra("test_id"));
        assertEquals("GS Paper II: Polity and Governance", test.getStringExtra("test_name"));
    }

    @Test
    public void aPaidSeriesNotYetBoughtIsLockedBehindItsPurchase() {
        signIn("asha@mail.example");
        MainsTestSeriesDetailActivity detail = open("mts-2", "Public Administration Optional Test Series");
        RecyclerView tests = detail.findViewById(R.id.rvMainsTestSeriesDetail);

        assertTrue(detail.findViewById(R.id.buyNowCard).isShown());
        assertEquals("3999", ((TextView) detail.findViewById(R.id.discountPrice)).getText().toString());
        View test = tests.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(test.findViewById(R.id.lockImg).isShown());
        assertEquals(View.GONE, test.findViewById(R.id.startTestLayout).getVisibility());

        test.findViewById(R.id.buyTestCard).performClick();
        Intent buy = nextStarted();
        assertEquals(PaymentActivity.class.getName(), buy.getComponent().getClassName());
        // Unlike the start intent of the free series, the purchase intent carries the series id
        // with purchase_type MT, so the whole series is bought rather than the tapped test.
        assertEquals("MT", buy.getStringExtra("purchase_type"));
        assertEquals("mts-2", buy.getStringExtra("id"));
    }

    @Test
    public void aTokenTheServerDoesNotKnowLeadsToLogin() {
        // There is no signIn here, only a token the server does not accept, so the screen's first
        // request is expected to end on the login screen.
        SharedPreferenceManager.getInstance(app).setToken("expired-token");
        launch(new Intent(app, MainsTestSeriesDetailActivity.class).putExtra("test_series_id", "mts-1").putExtra("title", "Mains"),
                MainsTestSeriesDetailActivity.class);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private MainsTestSeriesDetailActivity open(String id, String title) {
        MainsTestSeriesDetailActivity detail = launch(new Intent(app, MainsTestSeriesDetailActivity.class)
                .putExtra("test_series_id", id).putExtra("title", title), MainsTestSeriesDetailActivity.class);
        RecyclerView tests = detail.findViewById(R.id.rvMainsTestSeriesDetail);
        // Loading is asynchronous, so this waits until the adapter is set and holds at least one
        // row before any row is read.
        waitFor(() -> tests.getAdapter() != null && tests.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes a MeasureSpec of 0, which is UNSPECIFIED on both axes. layout then
        // gives a 1080 by 10000 pixel box, tall enough that each row gets bound.
        tests.measure(0, 0);
        tests.layout(0, 0, 1080, 10000);
        return detail;
    }
}
