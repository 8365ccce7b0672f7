/*
 * Covers the articles area: the Articles tab on Home, one month's list, the swipe reader it opens,
 * a single article and reading it aloud. Each test signs a user in, opens a screen and reads the
 * views it builds from the test server's article data through the ContentTestBase helpers list,
 * row and texts. May 2024 is the month used throughout; its articles come in pages, and the second
 * page is only fetched when the reader reaches the end of what it has. Premium articles are gated
 * per user, and a missing session sends the user to login.
 */
package com.tordero.iasprep.activity.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.fragment.ArticlesFragment;
import com.tordero.iasprep.util.TTSManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.List;

public class ContentArticlesTest extends ContentTestBase {

    /**
     * Signs the user in with a saved profile and opens May 2024; year and month go as the strings
     * "2024" and "5", the same extras the tab's month card sends.
     */
    private ArticlesMonthActivity may(String user) throws Exception {
        signInWithProfile(user);
        return launch(new Intent(app, ArticlesMonthActivity.class).putExtra("year", "2024").putExtra("month", "5"), ArticlesMonthActivity.class);
    }

    @Test
    public void articlesTabShowsRecentArticlesAndOpensAMonth() {
        // Page 8 of Home is the Articles tab, the same 8 that back from a month sends as
        // pageNumber.
        View tab = fragmentView(home("asha@mail.example", 8), ArticlesFragment.class);
        RecyclerView recent = list(tab, R.id.rvRecentArticles, 5);
        assertTrue(texts(recent).contains("Monsoon forecast and the kharif outlook"));
        RecyclerView months = list(tab, R.id.rvAllMonthsArticles, 2);
        assertEquals("May, 2024", ((TextView) row(months, 0).findViewById(R.id.txtMonthLabel)).getText().toString());
        // The month card's count ends with " 4", the number of May articles, matching the four
        // pages the reader holds once both pages are loaded.
        assertTrue(((TextView) row(months, 0).findViewById(R.id.txtMonthCurrentAffairs)).getText().toString().endsWith(" 4"));

        row(months, 0).findViewById(R.id.cardMonthCurrentAffairs).performClick();
        Intent month = nextStarted();
        assertEquals(ArticlesMonthActivity.class.getName(), month.getComponent().getClassName());
        assertEquals("2024", month.getStringExtra("year"));
        assertEquals("5", month.getStringExtra("month"));
    }

    @Test
    public void monthListOpensTheSwipeReaderWhichLoadsTheNextPageAtItsEnd() throws Exception {
        ArticlesMonthActivity month = may("asha@mail.example");
        RecyclerView dates = list(month, R.id.rvDateArticles, 2);
        List<String> texts = texts(dates);
        assertTrue(texts.contains("Judicial appointments and the collegium debate"));
        assertTrue(texts.contains("The semiconductor mission: where India stands"));
        // Only the month's first page is loaded, so this article is not yet listed.
        assertFalse(texts.contains("Lok Adalats and access to justice"));   // on the month's second page

        RecyclerView day = row(dates, 0).findViewById(R.id.rvArticles);
        // Opens the second article of the first date, so the reader must start at position 1, not
        // 0.
        row(day, 1).findViewById(R.id.readMoreLayout).performClick();
        Intent open = nextStarted();
        assertEquals(ArticlesSwipeActivity.class.getName(), open.getComponent().getClassName());

        ArticlesSwipeActivity reader = launch(open, ArticlesSwipeActivity.class);
        ViewPager pager = reader.findViewById(R.id.vpArticles);
        assertEquals(1, pager.getCurrentItem());
        // Reader pages are tagged "AR" plus their position, so AR1 is the page at position 1.
        View page = pager.findViewWithTag("AR1");
        assertTrue(texts(page).contains("Judicial appointments and the collegium debate"));
        // The counter shows the position plus one, 2 for position 1, followed by the slash.
        assertEquals("2/", ((TextView) reader.findViewById(R.id.txtArticleCount)).getText().toString());

        pager.setCurrentItem(2, false);
        // Moving to position 2, the end of what is loaded, makes the reader fetch the month's next
        // page; the adapter grows to four.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3, false);
        idle();
        // The fourth page, AR3, holds the article from the month's second page.
        assertTrue(texts(pager.findViewWithTag("AR3")).contains("Lok Adalats and access to justice"));
    }

    @Test
    public void premiumArticleIsBehindTheNoticeForAnInternalStudentOnly() throws Exception {
        ArticlesMonthActivity month = may("meera@mail.example");
        // The first article of the second date is the premium one.
        RecyclerView day = row(list(month, R.id.rvDateArticles, 2), 1).findViewById(R.id.rvArticles);
        View premium = row(day, 0).findViewById(R.id.premiumLayout);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        idle();
        // For this user the premium row is visible, and tapping it shows the premium notice
        // somewhere in the window.
        assertTrue(texts(month.getWindow().getDecorView()).contains(app.getString(R.string.base_premium_message)));

        ArticlesMonthActivity other = may("asha@mail.example");
        RecyclerView otherDay = row(list(other, R.id.rvDateArticles, 2), 1).findViewById(R.id.rvArticles);
        // For the other user the same row hides the premium layout, so the article is open to
        // them.
        assertEquals(View.GONE, row(otherDay, 0).findViewById(R.id.premiumLayout).getVisibility());
    }

    @Test
    public void singleArticleOpensById() {
        signIn("asha@mail.example");
        ArticleSingleActivity single = launch(new Intent(app, ArticleSingleActivity.class).putExtra("id", "ar-103"), ArticleSingleActivity.class);
        // The article loads after launch, so the title is polled before its body is checked.
        waitFor(() -> texts(single.getWindow().getDecorView()).contains("The semiconductor mission: where India stands"));
        assertTrue(texts(single.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("Three fabrication and packaging units")));
    }

    @Test
    public void aLongArticleWithNoFullStopIsReadToItsEnd() throws Exception {
        // Hindi text ends its sentences with a danda, not a full stop.
        String sentence = "तीन फैब्रिकेशन और पैकेजिंग इकाइयों को इस साल मंज़ूरी मिली। ";
        // Reaches the private data field of stub by reflection and rewrites ar-103's highlights in
        // place, before the article is loaded.
        Field data = stub.getClass().getDeclaredField("data");
        data.setAccessible(true);
        for (JsonNode item : ((JsonNode) data.get(stub)).get("content_items")) {
            if (item.get("id").asText().equals("ar-103")) {
                ((ObjectNode) item).put("article_highlights", "<p>" + sentence.repeat(80) + "अंत</p>");
            }
        }
        signIn("asha@mail.example");
        ArticleSingleActivity single = launch(new Intent(app, ArticleSingleActivity.class).putExtra("id", "ar-103"), ArticleSingleActivity.class);
        waitFor(() -> texts(single.getWindow().getDecorView()).contains("The semiconductor mission: where India stands"));

        // Home is not started in this test, so the text-to-speech engine is set up here.
        TTSManager.getInstance().initializeTTS(app);   // as Home does when the app starts
        single.findViewById(R.id.hearMoreLayout).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The first utterance starts with the title.
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("The semiconductor mission: where India stands"));
        // Reports the first utterance as finished; the id is only a label.
        shadowOf(tts).getUtteranceProgressListener().onDone("first part");
        idle();
        // The next utterance ends with the closing word, so the text was read to its end rather
        // than cut off.
        assertTrue(shadowOf(tts).getLastSpokenText().endsWith("अंत"));
    }

    @Test
    public void backFromAMonthReturnsToTheArticlesPage() throws Exception {
        ArticlesMonthActivity month = may("asha@mail.example");
        // Waits for the month's list before pressing back, so the screen has loaded.
        list(month, R.id.rvDateArticles, 2);
        month.onBackPressed();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Back starts Home on page 8, the Articles tab.
        assertEquals(8, home.getIntExtra("pageNumber", -1));
    }

    @Test
    public void anExpiredSessionOpensLogin() {
        // No sign-in here, so there is no session and the month screen sends the user to login.
        launch(new Intent(app, ArticlesMonthActivity.class).putExtra("year", "2024").putExtra("month", "5"), ArticlesMonthActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
