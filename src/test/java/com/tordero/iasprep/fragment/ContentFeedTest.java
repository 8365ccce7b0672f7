package com.tordero.iasprep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.mcq.LiveTestStartActivity;
import com.tordero.iasprep.activity.mcq.TestStartActivity;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.viewholder.ImportantArticleViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveMCQViewHolder;
import com.tordero.iasprep.viewholder.exclusive.ExclusiveMainsDailyViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * UI tests of the home feed built on the helpers inherited from ContentTestBase. Each test opens
 * HomeActivity for an account, waits for the feed list to reach an expected row count, and then
 * clicks views inside rows. It then asserts on the next started intent, a dialog tagged "dialog",
 * a popup window, a toast or text-to-speech output. State shared through SharedPreferenceManager
 * is written before home() is called, so the screen reads it when it is built. That state is
 * exclusive mode, the showcased flag and the stored reading font size.
 */
public class ContentFeedTest extends ContentTestBase {

    // Rows of the first page of the public feed: 2 notices, 2 banners, then the 10 newest items.
    private static final int FIRST_PAGE = 14;
    // Rows of the newest articles and current affair, after the three newest prelims tests.
    private static final int ARTICLE = 7;
    private static final int CURRENT_AFFAIR = 9;

    @Test
    public void publicFeedShowsNoticesBannersAndCardsOfSeveralTypes() {
        HomeActivity home = home("asha@mail.example", 0);
        // The row constants below index into this exact layout, so they move if the number of
        // notices or banners on the first page changes.
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);

        List<String> texts = texts(rv);
        for (String text : new String[] {"Admissions for the 2025 foundation batch close on 31 May.",
                "Monsoon forecast and the kharif outlook", "RBI keeps the repo rate unchanged", "CSAT Paper 1",
                "Parliament: a compilation of notes", "The revolt of 1857"}) {
            // Row texts are trimmed before comparing, so padded text still matches; anyMatch is
            // used because contains would compare untrimmed strings.
            assertTrue(text, texts.stream().anyMatch(t -> t.trim().equals(text)));
        }
        // Rows 2 and 3 hold the two banners that follow the two notices, and the adapter reports
        // one shared view type for both.
        assertEquals(6, rv.getAdapter().getItemViewType(2));
        assertEquals(6, rv.getAdapter().getItemViewType(3));

        // The second banner's image opens an external ACTION_VIEW link rather than an app screen.
        row(rv, 3).findViewById(R.id.imgBanner).performClick();
        Intent banner = nextStarted();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals("https://coaching.example/courses/interview-guidance", banner.getDataString());
    }

    @Test
    public void liveTestStripShowsTheLiveTestStillOpenToBeginAndOpensItsStartScreen() {
        HomeActivity home = home("asha@mail.example", 0);
        // The live strip can be absent or hidden until its data arrives, so both findViewById
        // returning non-null and isShown are waited on.
        waitFor(() -> home.findViewById(R.id.layoutLiveTestFeed) != null && home.findViewById(R.id.layoutLiveTestFeed).isShown());
        View strip = home.findViewById(R.id.layoutLiveTestFeed);
        assertEquals("LIVE TEST has started!", ((TextView) home.findViewById(R.id.txtLiveTest)).getText().toString());

        strip.performClick();
        Intent start = nextStarted();
        assertEquals(LiveTestStartActivity.class.getName(), start.getComponent().getClassName());
        // The live test id travels under "test_id", while a daily test card uses "quiz_id".
        assertEquals("401", start.getStringExtra("test_id"));
    }

    @Test
    public void reachingTheEndLoadsTheOlderPages() {
        HomeActivity home = home("asha@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);
        // 38 public items in four pages; the oldest is a video.
        waitFor(() -> {
            // Each pass scrolls to whatever is now the last row and lets queued work run. The item
            // count grows as each older page arrives, so the target moves forward until the oldest
            // item appears.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            idle();
            return texts(rv).contains("Monsoon Mechanism");
        });
    }

    @Test
    public void aDailyTestCardOpensTheTestOfTheMcqArea() {
        HomeActivity home = home("asha@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);
        // The daily tests of March come with the third page.
        waitFor(() -> {
            idle();
            // The wait ends once any row shows the daily test title, which happens after the third
            // page has been loaded.
            return texts(rv).contains("Polity and Governance");
        });
        // The card's position depends on where the third page lands, so it is found by scanning.
        // The loop relies on the wait above guaranteeing the title exists.
        int position = 0;
        while (!texts(row(rv, position)).contains("Polity and Governance")) {
            position++;
        }
        row(rv, position).findViewById(R.id.startTestLayout).performClick();

        Intent start = nextStarted();
        assertEquals(TestStartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("301", start.getStringExtra("quiz_id"));
        // Launching from the captured intent alone checks that its extras are enough to build the
        // start screen.
        TestStartActivity screen = launch(start, TestStartActivity.class);
        waitFor(() -> screen.findViewById(R.id.testStartLayout).isShown());
        // 4 questions and 10 minutes match the test 301 entry in the MCQ area.
        assertEquals("The quiz has 4 questions.", ((TextView) screen.findViewById(R.id.txtQuestionCount)).getText().toString());
        assertEquals("Time allowed: 10 minutes.", ((TextView) screen.findViewById(R.id.txtDuration)).getText().toString());
    }

    @Test
    public void exclusiveFeedShowsTheClassContentToAnInternalStudent() {
        // Exclusive mode is stored before home() so the first build shows the exclusive list,
        // which expects 8 rows.
        SharedPreferenceManager.getInstance(app).setExclusiveMode(true);
        HomeActivity home = home("meera@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvExclusiveFeed, 8);

        List<String> texts = texts(rv);
        assertTrue(texts.contains("Class notes: cooperative federalism and the finance commission"));
        assertTrue(texts.contains("Class handout: the Mughal administration"));
        assertTrue(texts.contains("Mentor note for the test series batch"));
        assertTrue(texts.contains("Batch test moved to Saturday"));
        // A public current-affair title being absent shows the public items are not mixed into
        // this list.
        assertFalse(texts.contains("RBI keeps the repo rate unchanged"));
    }

    @Test
    public void anExclusiveMainsQuestionWithoutABookmarkFlagCanBeBookmarked() {
        SharedPreferenceManager.getInstance(app).setExclusiveMode(true);
        HomeActivity home = home("meera@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvExclusiveFeed, 8);
        // A fresh holder from the adapter is bound by hand, so the rows already on screen are not
        // disturbed.
        ExclusiveMainsDailyViewHolder holder = (ExclusiveMainsDailyViewHolder) rv.getAdapter().onCreateViewHolder(rv, ExclusiveItemFeed.MAINS_DAILY);
        // The JSON has no bookmark field, so the click below runs from the default state.
        holder.bindData(new ExclusiveItemFeed(ExclusiveItemFeed.MAINS_DAILY,
                "{\"id\":\"mdq-104\",\"question_text\":\"Urban flooding\",\"date\":\"2024-03-11\",\"subjects\":[]}"), 0);

        holder.itemView.findViewById(R.id.bookmarkLayout).performClick();
        assertEquals(app.getString(R.string.bookmarked), ((TextView) holder.itemView.findViewById(R.id.txtBookmarkMainsDaily)).getText().toString());
    }

    @Test
    public void anExclusiveDailyTestCardShowsAgainAfterItsHolderFailedToShowAnIncompleteTest() {
        SharedPreferenceManager.getInstance(app).setExclusiveMode(true);
        HomeActivity home = home("meera@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvExclusiveFeed, 8);
        ExclusiveMCQViewHolder holder = (ExclusiveMCQViewHolder) rv.getAdapter().onCreateViewHolder(rv, ExclusiveItemFeed.DAILY_MCQ);
        // The first bind gets an item without date, question count or time limit. The second,
        // complete bind must make the card visible again, so a holder that hid itself stays
        // reusable.
        holder.bindData(new ExclusiveItemFeed(ExclusiveItemFeed.DAILY_MCQ, "{\"id\":\"301\",\"title\":\"Polity\"}"));
        holder.bindData(new ExclusiveItemFeed(ExclusiveItemFeed.DAILY_MCQ,
                "{\"id\":\"301\",\"title\":\"Polity\",\"date\":\"2020-03-02\",\"questions_count\":4,\"time_limit\":10}"));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.feedMCQLayout).getVisibility());
    }

    @Test
    public void aClosedNoticeLeavesTheFeedForGood() {
        HomeActivity home = home("asha@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);
        // Row 0 is the first notice, and its close icon removes it from the list at once.
        row(rv, 0).findViewById(R.id.ivNotificationClose).performClick();
        idle();
        assertFalse(texts(rv).contains("Admissions for the 2025 foundation batch close on 31 May."));

        // The stand-in was told: the notice does not come back with the next feed.
        waitFor(() -> {
            // A new home screen is opened on each pass until the served feed leaves the closed
            // notice out; one row fewer is expected for that reason.
            HomeActivity again = home("asha@mail.example", 0);
            RecyclerView next = list(again, R.id.rvFeed, FIRST_PAGE - 1);
            return !texts(next).contains("Admissions for the 2025 foundation batch close on 31 May.");
        });
    }

    @Test
    public void readOpensTheArticleInAPopUpWhoseTextCanBeEnlarged() {
        HomeActivity home = home("asha@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);
        // The read control of the article row opens a DialogFragment found by the tag "dialog".
        row(rv, ARTICLE).findViewById(R.id.readMoreLayout).performClick();
        idle();

        DialogFragment popUp = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        List<String> texts = texts(popUp.getView());
        assertTrue(texts.contains("Monsoon forecast and the kharif outlook"));
        assertTrue(texts.stream().anyMatch(t -> t.contains("Rainfall is forecast at 106% of the long period average.")));
        assertTrue(texts.contains("monsoon-outlook.pdf"));

        TextView body = popUp.getView().findViewById(R.id.detailText);
        // One click on the font control stores size 16 and applies it to the body text in sp
        // units.
        popUp.getView().findViewById(R.id.articleFontSizeLayout).performClick();
        assertEquals(16, SharedPreferenceManager.getInstance(app).getReadingFontSize());
        // The expected pixel size is converted from 16 sp with the body's own display metrics, so
        // the check holds at any density, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, body.getResources().getDisplayMetrics()), body.getTextSize(), 0.01);
        // The toast text is the two string resources joined with nothing between them.
        assertEquals(app.getString(R.string.article_font_size) + app.getString(R.string.settings_font_large), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenOpensTheArticleAndReadsItAloud() {
        HomeActivity home = home("asha@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);
        row(rv, ARTICLE).findViewById(R.id.hearMoreLayout).performClick();

        // The speech engine instance appears and speaks only some time after the click, so the
        // wait needs both a last instance and a spoken text.
        waitFor(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        String spoken = shadowOf(tts).getLastSpokenText();
        // The spoken text starts with the title and goes on into the body.
        assertTrue(spoken, spoken.startsWith("Monsoon forecast and the kharif outlook"));
        assertTrue(spoken, spoken.contains("A good monsoon eases food inflation"));
        // Listening also opens the same pop-up class under the "dialog" tag.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ArticleDialogFragmentPopUp);
    }

    @Test
    public void anArticleRowThatHeldAnUnreadableItemShowsTheNextArticleItIsGiven() {
        HomeActivity home = home("asha@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);
        ImportantArticleViewHolder holder = (ImportantArticleViewHolder) rv.findViewHolderForAdapterPosition(ARTICLE);
        // A truncated JSON "{" is bound first. The adapter then rebinds the real item at the same
        // position, and that row must be shown again.
        holder.bindData(new ItemFeed(ItemFeed.IMPORTANT_ARTICLE, "{"), ARTICLE);
        rv.getAdapter().onBindViewHolder(holder, ARTICLE);
        assertTrue(row(rv, ARTICLE).findViewById(R.id.feedImportantArticle).isShown());
    }

    @Test
    public void readOpensTheCurrentAffairInAPopUp() {
        HomeActivity home = home("asha@mail.example", 0);
        RecyclerView rv = list(home, R.id.rvFeed, FIRST_PAGE);
        // CURRENT_AFFAIR is row 9 of the first page, and its read control opens the same tagged
        // dialog.
        row(rv, CURRENT_AFFAIR).findViewById(R.id.readMoreLayout).performClick();
        idle();

        DialogFragment popUp = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        List<String> texts = texts(popUp.getView());
        assertTrue(texts.contains("RBI keeps the repo rate unchanged"));
        assertTrue(texts.contains("The policy rate stays at 6.5% for the seventh meeting in a row"));
        // The glossary entry is matched by contains because it sits inside a longer text.
        assertTrue(texts.stream().anyMatch(t -> t.contains("Repo rate: the rate at which the central bank lends to banks.")));
    }

    @Test
    public void theDailyPopUpShowsItsImageAndOpensItsLink() {
        // The showcased flag is stored before the home screen starts.
        SharedPreferenceManager.getInstance(app).setShowcasedToTrue();
        HomeActivity home = home("asha@mail.example", 0);
        list(home, R.id.rvFeed, FIRST_PAGE);
        waitFor(() -> {
            // The main looper is advanced one second per pass, so delayed posts run until a popup
            // window exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        PopupWindow popUp = shadowOf(app).getLatestPopupWindow();
        assertTrue(popUp.isShowing());
        // A stored pop-up date above 0 shows the date was recorded when the pop-up was shown.
        assertTrue(SharedPreferenceManager.getInstance(app).getPopUpDate().getTime() > 0);

        // The know-more control of the shown pop-up opens its external link.
        popUp.getContentView().findViewById(R.id.knowMorePopUpLayout).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://coaching.example/events/open-day", link.getDataString());
    }
}
