/*
 * Robolectric tests of the mentor articles screens: the home tab's recent and monthly lists, the
 * month screen leading to the swipe reader, and text-to-speech reading a long Hindi article. Each
 * tap is checked through the Intent the app started before a screen is launched from that Intent.
 * The last test edits the JSON held in stub's private data field through reflection before the
 * screen loads it.
 */
package com.tordero.iasprep.activity.mentorarticles;

import static org.junit.Assert.assertEquals;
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
import com.tordero.iasprep.fragment.MentorArticlesFragment;
import com.tordero.iasprep.util.TTSManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

public class ContentMentorArticlesTest extends ContentTestBase {

    @Test
    public void mentorArticlesTabShowsRecentArticlesAndOpensAMonth() {
        View tab = fragmentView(home("asha@mail.example", 7), MentorArticlesFragment.class);
        RecyclerView recent = list(tab, R.id.rvRecentArticles, 4);
        // Looks for the title anywhere in the list's texts, so the check does not depend on row
        // order.
        assertTrue(texts(recent).contains("Revising the static syllabus in sixty days"));
        RecyclerView months = list(tab, R.id.rvAllMonthsArticles, 2);
        // The month label combines month name and year with a comma, as in "May, 2024".
        assertEquals("May, 2024", ((TextView) row(months, 0).findViewById(R.id.txtMonthLabel)).getText().toString());

        // Row 0 is May and row 1 opens month "4", so the list runs backward from May; the month
        // goes into the extra as a String.
        row(months, 1).findViewById(R.id.cardMonthCurrentAffairs).performClick();
        Intent month = nextStarted();
        assertEquals(MentorArticlesMonthActivity.class.getName(), month.getComponent().getClassName());
        assertEquals("4", month.getStringExtra("month"));
    }

    @Test
    public void aBookmarkChangeMadeBeforeTheTabIsBuiltListsEachArticleOnce() throws Exception {
        // Raised before fragmentView creates the fragment, so the flag is already set the first
        // time the fragment reads it.
        MentorArticlesFragment.BOOKMARK_CHANGES = true;
        View tab = fragmentView(home("asha@mail.example", 7), MentorArticlesFragment.class);
        RecyclerView recent = list(tab, R.id.rvRecentArticles, 4);
        // After pending network work has settled, the count must still be 4, so a second load must
        // not have added the same articles again.
        settleNetwork();
        assertEquals(4, recent.getAdapter().getItemCount());
    }

    @Test
    public void monthListOpensTheSwipeReader() throws Exception {
        signInWithProfile("asha@mail.example");
        // Year and month are passed as Strings on this screen.
        MentorArticlesMonthActivity month = launch(new Intent(app, MentorArticlesMonthActivity.class)
                .putExtra("year", "2024").putExtra("month", "5"), MentorArticlesMonthActivity.class);
        RecyclerView dates = list(month, R.id.rvDateArticles, 2);
        assertTrue(texts(dates).contains("Choosing an optional subject"));

        // Each date row holds its own nested list, so row() is applied again to lay out that inner
        // list and bind its second article.
        RecyclerView day = row(dates, 0).findViewById(R.id.rvArticles);
        row(day, 1).findViewById(R.id.readMoreLayout).performClick();
        Intent open = nextStarted();
        assertEquals(MentorArticlesSwipeActivity.class.getName(), open.getComponent().getClassName());

        // The reader is launched from the Intent the tap produced, so it gets exactly the extras
        // the month list sent.
        MentorArticlesSwipeActivity reader = launch(open, MentorArticlesSwipeActivity.class);
        ViewPager pager = reader.findViewById(R.id.vpArticles);
        assertTrue(texts(pager.findViewWithTag("MAR1")).contains("Structuring a 250-word answer"));
        // Jumps to page 2 without smooth scrolling; idle lets the pager build the page before its
        // tag is looked up.
        pager.setCurrentItem(2, false);
        idle();
        assertTrue(texts(pager.findViewWithTag("MAR2")).contains("Choosing an optional subject"));
        assertEquals("1/", ((TextView) reader.findViewById(R.id.txtArticleCount)).getText().toString());
    }

    @Test
    public void aLongMentorArticleWithNoFullStopIsReadToItsEnd() throws Exception {
        // Hindi text ends its sentences with a danda, not a full stop.
        String sentence = "वैकल्पिक विषय चुनते समय रुचि और उपलब्ध सामग्री देखें। ";
        // Throws NoSuchFieldException if stub has no field named data; setAccessible lets a
        // private field be read.
        Field data = stub.getClass().getDeclaredField("data");
        data.setAccessible(true);
        for (JsonNode item : ((JsonNode) data.get(stub)).get("content_items")) {
            // Only mar-103's highlights are replaced: 80 copies of a danda-ended sentence and a
            // last word, so the text holds no full stop at all.
            if (item.get("id").asText().equals("mar-103")) {
                ((ObjectNode) item).put("mentor_article_highlights", "<p>" + sentence.repeat(80) + "अंत</p>");
            }
        }
        signIn("asha@mail.example");
        MentorArticleSingleActivity single = launch(new Intent(app, MentorArticleSingleActivity.class).putExtra("id", "mar-103"), MentorArticleSingleActivity.class);
        waitFor(() -> texts(single.getWindow().getDecorView()).contains("Choosing an optional subject"));

        // The manager must be initialized with the app context before the tap, or the screen has
        // no TextToSpeech to speak with.
        TTSManager.getInstance().initializeTTS(app);   // as Home does when the app starts
        single.findViewById(R.id.hearMoreLayout).performClick();
        // The spoken text is read from the last TextToSpeech instance Robolectric recorded.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Choosing an optional subject"));
        // Reporting the first utterance as done should lead to the next part being spoken; the
        // last spoken text then ends with the final word, so the tail was not dropped.
        shadowOf(tts).getUtteranceProgressListener().onDone("first part");
        idle();
        assertTrue(shadowOf(tts).getLastSpokenText().endsWith("अंत"));
    }
}
