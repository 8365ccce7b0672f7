package com.tordero.iasprep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.mainstestseries.MainsTestSeriesDetailActivity;

import org.junit.Test;

/**
 * Tests the Mains test series list of the home screen, opened with pageNumber 10. Of its two
 * cards, the free series shows a take-test control and the paid one shows a price and a buy
 * control. Take-test starts MainsTestSeriesDetailActivity with the series id and title. Buy starts
 * PaymentActivity with the purchase type "MT", the series id and the discounted price.
 */
public class MainsTestSeriesFragmentTest extends AppTest {

    @Test
    public void seriesCardsOpenTheSeriesOrTheirPurchase() {
        signIn("asha@mail.example");
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 10), HomeActivity.class);
        // The list view can be null before the tab inflates, and the wait ends only at exactly two
        // series.
        waitFor(() -> home.findViewById(R.id.rvMainsTestSeries) != null
                && ((RecyclerView) home.findViewById(R.id.rvMainsTestSeries)).getAdapter().getItemCount() == 2);
        RecyclerView series = home.findViewById(R.id.rvMainsTestSeries);
        series.measure(0, 0);
        // A layout pass is needed for the holders at positions 0 and 1 to exist.
        series.layout(0, 0, 1080, 1920);

        View free = series.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(free).contains("Mains Answer Writing Programme 2024"));
        assertTrue(texts(free).contains("01 JAN' 2024 to Onwards"));
        assertTrue(free.findViewById(R.id.takeTestCard).isShown());
        assertFalse(free.findViewById(R.id.buyTestLayoutCard).isShown());
        View paid = series.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(texts(paid).contains("\u20B93999"));
        assertFalse(paid.findViewById(R.id.takeTestCard).isShown());

        free.findViewById(R.id.takeTestCard).performClick();
        Intent detail = nextStarted();
        assertEquals(MainsTestSeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("mts-1", detail.getStringExtra("test_series_id"));
        assertEquals("Mains Answer Writing Programme 2024", detail.getStringExtra("title"));

        paid.findViewById(R.id.buyTestLayoutCard).performClick();
        Intent buy = nextStarted();
        assertEquals(PaymentActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("MT", buy.getStringExtra("purchase_type"));
        assertEquals("mts-2", buy.getStringExtra("id"));
        // The price is sent as a double and compared exactly, with delta 0.
        assertEquals(3999.0, buy.getDoubleExtra("discounted_price", 0), 0);
    }
}
