/*
 * Checks the prelims series detail screen for a free series, a series not bought and a rejected
 * token. The helper open starts the screen with a series id, title and image, then waits for the
 * test list's adapter, which is set once the reply is in. Tests then read rows, click them and
 * inspect the Intent the screen starts next. One test holds the backend's lock across launch and
 * refresh so that two loads overlap, and checks that the list is not doubled.
 */
package com.tordero.iasprep.activity.prelims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;

import java.util.List;

public class PrelimsTestSeriesDetailTest extends PrelimsAppTest {

    /**
     * Title and image are passed because the screen reads them from extras; only the series id is
     * used to pick the backend's data.
     */
    private PrelimsTestSeriesDetail open(String seriesId) {
        PrelimsTestSeriesDetail detail = launch(new Intent(app, PrelimsTestSeriesDetail.class).putExtra("test_series_id", seriesId)
                .putExtra("title", "A series").putExtra("image", "https://media-bucket.example/media/prelims/a.jpg"), PrelimsTestSeriesDetail.class);
        RecyclerView tests = detail.findViewById(R.id.rvPrelimsTestDetail);
        // Asserting before the adapter exists would read an empty list, so this wait is what lets
        // the item lookups below see rows.
        waitFor(() -> tests.getAdapter() != null);
        return detail;
    }

    @Test
    public void aFreeSeriesListsItsTestsAndOpensOne() throws Exception {
        signIn("asha@mail.example");
        // The finished attempt answers q-101-1 correctly; at 2 marks for a right answer this gives
        // the "Scored 2.0 marks" shown on the first row.
        finishedAttempt("pt-101", "q-101-1=o-101-1-d");
        PrelimsTestSeriesDetail detail = open("ts-101");
        assertEquals("Free for External", ((TextView) detail.findViewById(R.id.discountPrice)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.buyNowCard).getVisibility());
        RecyclerView tests = detail.findViewById(R.id.rvPrelimsTestDetail);
        View done = item(tests, 0).itemView;
        List<String> doneTexts = texts(done);
        assertTrue(doneTexts.contains("Mock Test 1: General Studies and CSAT"));
        assertTrue(doneTexts.contains("5 questions"));
        assertTrue(doneTexts.contains("Scored 2.0 marks"));
        // A released report with a video: start again or see the video.
        assertEquals(View.VISIBLE, done.findViewById(R.id.videoStartLayout).getVisibility());
        // The third row is a scheduled test: its buy card reads "Not available" and is disabled so
        // it cannot be tapped.
        View scheduled = item(tests, 2).itemView;
        assertEquals("Not available", ((TextView) scheduled.findViewById(R.id.buytestText)).getText().toString());
        assertFalse(scheduled.findViewById(R.id.buyTestCard).isEnabled());

        // Tapping the second row's card opens the start screen with that test's id and name, which
        // that screen needs to load its instructions.
        item(tests, 1).itemView.findViewById(R.id.testDetailCard).performClick();
        Intent start = nextStarted();
        assertEquals(PrelimsTestStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("pt-102", start.getStringExtra("test_id"));
        assertEquals("Sectional Test: Polity and Economy", start.getStringExtra("test_name"));
        // Tapping the finished row's layout opens the video of its released report.
        done.findViewById(R.id.prelimsLayout).performClick();
        assertEquals("https://vimeo.example/482913", nextStarted().getStringExtra("video_url"));
    }

    @Test
    public void aRefreshWhileTheListLoadsListsEachTestOnce() throws Exception {
        signIn("asha@mail.example");
        PrelimsTestSeriesDetail detail;
        // Pulled to refresh before the first load's reply is in: the stand-in answers no call while
        // its lock is held, so both loads are on their way before either reply arrives.
        synchronized (stub) {
            detail = launch(new Intent(app, PrelimsTestSeriesDetail.class).putExtra("test_series_id", "ts-101")
                    .putExtra("title", "A series").putExtra("image", "https://media-bucket.example/media/prelims/a.jpg"), PrelimsTestSeriesDetail.class);
            detail.onRefresh();
        }
        // The adapter may be set by either load, so settleNetwork lets both replies land before
        // counting; a list appended twice would show 6 rows instead of 3.
        RecyclerView tests = detail.findViewById(R.id.rvPrelimsTestDetail);
        waitFor(() -> tests.getAdapter() != null);
        settleNetwork();
        assertEquals(3, tests.getAdapter().getItemCount());
    }

    @Test
    public void aSeriesNotBoughtStaysLocked() {
        signIn("asha@mail.example");
        PrelimsTestSeriesDetail detail = open("ts-201");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buyNowCard).getVisibility());
        // A series not bought shows its discounted price and a buy card, and each row shows a buy
        // button in place of the start layout.
        assertEquals("1299", ((TextView) detail.findViewById(R.id.discountPrice)).getText().toString());
        View test = item(detail.findViewById(R.id.rvPrelimsTestDetail), 0).itemView;
        assertEquals("Buy test series", ((TextView) test.findViewById(R.id.buytestText)).getText().toString());
        assertEquals(View.GONE, test.findViewById(R.id.startTestLayout).getVisibility());

        test.findViewById(R.id.buyTestCard).performClick();
        Intent buy = nextStarted();
        assertEquals(PaymentActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("ts", buy.getStringExtra("purchase_type"));
        assertEquals("ts-201", buy.getStringExtra("id"));
        // The price travels as a double extra; the default 0 would show if it were missing.
        assertEquals(1299.0, buy.getDoubleExtra("discounted_price", 0), 0);
    }

    @Test
    public void aRejectedSignInOpensLogin() {
        // A token the backend rejects makes the first load send the user to the login screen.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        launch(new Intent(app, PrelimsTestSeriesDetail.class).putExtra("test_series_id", "ts-101")
                .putExtra("title", "A series").putExtra("image", ""), PrelimsTestSeriesDetail.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
