/*
 * Opens HomeActivity with pageNumber 4 after recording one finished attempt. It checks that the
 * test-series list shows a free series and a paid one, each with its own cards, and that the
 * packages list is filled. Tapping the free series' detail card must then start
 * PrelimsTestSeriesDetail with that series' id, title and image.
 */
package com.tordero.iasprep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.prelims.PrelimsAppTest;
import com.tordero.iasprep.activity.prelims.PrelimsTestSeriesDetail;

import org.junit.Test;

import java.util.List;

public class PrelimsTestSeriesFragmentTest extends PrelimsAppTest {

    @Test
    public void homePageFourListsTheSeriesAndPackagesAndOpensASeries() throws Exception {
        signIn("asha@mail.example");
        // Records one finished attempt on the first of the free series' two tests. That gives the
        // "1/2 Tests Attempted" text checked below.
        finishedAttempt("pt-101", "q-101-1=o-101-1-d");
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 4), HomeActivity.class);
        // The list view exists only once the page's fragment is created, and its adapter only
        // after the load. Each is checked for null before counting its two items.
        waitFor(() -> {
            RecyclerView list = home.findViewById(R.id.rvPrelimsTestSeries);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        RecyclerView series = home.findViewById(R.id.rvPrelimsTestSeries);
        View free = item(series, 0).itemView;
        List<String> freeTexts = texts(free);
        assertTrue(freeTexts.contains("Prelims Foundation Test Series 2025"));
        assertTrue(freeTexts.contains("2 mock tests"));
        assertTrue(freeTexts.contains("1/2 Tests Attempted"));
        // A free series shows the take-test card and hides the detail layout. The paid series
        // instead shows its price and buy card and hides take-test.
        assertEquals(View.VISIBLE, free.findViewById(R.id.takeTestCard).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.testDetailLayout).getVisibility());
        View paid = item(series, 1).itemView;
        assertEquals("1299", ((TextView) paid.findViewById(R.id.testSeriesPrice)).getText().toString());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.buyTestLayoutCard).getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.takeTestCard).getVisibility());
        RecyclerView packages = home.findViewById(R.id.rvPackages);
        assertTrue(texts(item(packages, 0).itemView).contains("Prelims Complete Package"));

        free.findViewById(R.id.seeDetailCard).performClick();
        Intent detail = nextStarted();
        assertEquals(PrelimsTestSeriesDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("ts-101", detail.getStringExtra("test_series_id"));
        assertEquals("Prelims Foundation Test Series 2025", detail.getStringExtra("title"));
        assertEquals("https://media-bucket.example/media/prelims/foundation.jpg", detail.getStringExtra("image"));
    }
}
