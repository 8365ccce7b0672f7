/*
 * Launches SearchResultActivity with a search_term extra after signing in, then checks what the
 * screen does with it. It checks the results list and its count message, opening an article
 * result, the no-match layout, and saving a study-material result through the DownloadManager. It
 * also checks that a new query needs at least three characters. Every test reaches the screen
 * through search().
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.articles.ArticleSingleActivity;

import org.junit.Test;

public class ContentSearchTest extends ContentTestBase {

    private SearchResultActivity search(String term) throws Exception {
        signInWithProfile("asha@mail.example");
        return launch(new Intent(app, SearchResultActivity.class).putExtra("search_term", term), SearchResultActivity.class);
    }

    @Test
    public void resultsAreListedAndOpenTheirItem() throws Exception {
        SearchResultActivity results = search("monsoon");
        RecyclerView rv = list(results, R.id.rvSearchResults, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The message is the count, a space, the matching_result string and the quoted term; two
        // matches for monsoon read as "2 ", that string, then " 'monsoon'".
        assertEquals("2 " + app.getString(R.string.matching_result) + " 'monsoon'",
                ((TextView) results.findViewById(R.id.txtResultsMessage)).getText().toString());
        assertEquals("Monsoon forecast and the kharif outlook", ((TextView) row(rv, 0).findViewById(R.id.txtSearchResultHeader)).getText().toString());
        assertEquals("Monsoon mechanism", ((TextView) row(rv, 1).findViewById(R.id.txtSearchResultHeader)).getText().toString());

        // Tapping the first row starts ArticleSingleActivity with the article's id as the "id"
        // extra, ar-101 here.
        row(rv, 0).findViewById(R.id.searchResultItemLayout).performClick();
        Intent open = nextStarted();
        assertEquals(ArticleSingleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ar-101", open.getStringExtra("id"));
    }

    @Test
    public void aTermWithNoMatchShowsTheNoResultsMessage() throws Exception {
        SearchResultActivity results = search("zanzibar");
        waitFor(() -> results.findViewById(R.id.noResultsLayout).getVisibility() == View.VISIBLE);
        assertEquals("'zanzibar'", ((TextView) results.findViewById(R.id.txtNoResultsSearchTerm)).getText().toString());
        // When nothing matches, resultsLayout is hidden while noResultsLayout shows the term in
        // quotes.
        assertEquals(View.GONE, results.findViewById(R.id.resultsLayout).getVisibility());
    }

    @Test
    public void aStudyMaterialResultIsFetchedAndSaved() throws Exception {
        SearchResultActivity results = search("parliament");
        RecyclerView rv = list(results, R.id.rvSearchResults, 1);
        // A study-material row carries the toolbar_materials string as its category, and tapping
        // it opens a dialog before anything is downloaded.
        assertEquals(app.getString(R.string.toolbar_materials), ((TextView) row(rv, 0).findViewById(R.id.txtSearchResultCategory)).getText().toString());
        row(rv, 0).findViewById(R.id.searchResultItemLayout).performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);   // "Yes"
        waitFor(() -> latestDownload(results) != null);
        // The queued request must point at the material's file URL; finishLatestDownload then
        // completes it, which brings up the download_complete toast.
        assertEquals("https://coaching.example/media/materials/parliament-notes.pdf", shadowOf(latestDownload(results)).getUri().toString());
        finishLatestDownload(results);
        assertEquals(app.getString(R.string.download_complete), waitForToast());
    }

    @Test
    public void aNewSearchNeedsThreeCharacters() throws Exception {
        SearchResultActivity results = search("monsoon");
        list(results, R.id.rvSearchResults, 2);
        // Submitting a two-letter query after a normal search shows a dialog with the search_text
        // message instead of searching.
        results.searchView().setQuery("gs", true);
        idle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains(app.getString(R.string.search_text)));
    }
}
