/*
 * Checks the bookmarks screen for every item type: bookmarks added on an item's own screen or
 * through BookmarksActivity.addBookmark appear in a tab per type, titled with its count and listed
 * newest first. A tab exists only for a type that has bookmarks, so each test opens
 * BookmarksActivity and waits for the expected tab count before reading. Tab pages are laid out at
 * full height by the layout helper so every row is bound, which column and headlines need. Each
 * add or remove is confirmed by its toast before the next step, so the server has the change
 * before anything is reread.
 */
package com.tordero.iasprep.activity.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.articles.ArticleSingleActivity;
import com.tordero.iasprep.activity.videoseries.VideoDetailActivity;
import com.tordero.iasprep.fragment.HandoutsBookmarksFragment;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LibraryBookmarksTest extends AppTest {

    /**
     * Runs before every test, so each one starts signed in as the same user.
     */
    @Before
    public void signInFromHome() throws Exception {
        // Home saves the profile before the drawer screens open.
        signInWithProfile("asha@mail.example");
    }

    /** The article opened by its id, as a search result opens it, once it has loaded. */
    private ArticleSingleActivity openArticle(String id) {
        ArticleSingleActivity article = launch(new Intent(app, ArticleSingleActivity.class).putExtra("id", id), ArticleSingleActivity.class);
        // The article layout becomes visible only once the article has loaded.
        waitFor(() -> article.findViewById(R.id.articleLayout).getVisibility() == View.VISIBLE);
        return article;
    }

    private void bookmarkArticleOnItsScreen(String id) {
        // Clears recorded toasts so the toast checked is one shown after this click.
        ShadowToast.reset();
        openArticle(id).findViewById(R.id.articleBookmarkLayout).performClick();
        assertEquals("Bookmark added successfully", waitForToast());
    }

    private static List<String> tabTitles(BookmarksActivity activity) {
        // Titles are read in tab order; their number is the number of item types that have
        // bookmarks.
        TabLayout tabs = activity.findViewById(R.id.myBookmarksTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Opens the tab, waits for its first page and lays it out; returns the tab's page. */
    private View openTab(BookmarksActivity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.vpMyBookmarks);
        // The index of the tab with this exact title, -1 if no tab has it.
        int index = tabTitles(activity).indexOf(title);
        pager.setCurrentItem(index);
        // A one-element array lets the lambda hand back the page it found, since a lambda can only
        // capture effectively final locals.
        View[] page = new View[1];
        // Polls until the tab's fragment has a view, lays it out, and sees text in it, which is
        // the sign its first page has loaded.
        waitFor(() -> (page[0] = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView()) != null
                && layout(page[0]) && !texts(page[0]).isEmpty());
        return page[0];
    }

    /** Lays the view out at its full height, so every row of its lists is bound and shown. */
    private static boolean layout(View view) {
        // A fixed 1080 width and an unspecified height let the view grow to fit all its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        // Always true, so the call can sit inside a condition chained with &&.
        return true;
    }

    private BookmarksActivity openBookmarks(int tabs) {
        // Tabs appear only after the bookmarks load, so the count is polled; 0 is the expected
        // count when nothing is bookmarked yet.
        BookmarksActivity activity = launch(BookmarksActivity.class);
        waitFor(() -> tabTitles(activity).size() == tabs);
        return activity;
    }

    /** What each row of the list shows in the text view, each followed by "|". */
    private static String column(RecyclerView rows, int textId) {
        StringBuilder out = new StringBuilder();
        // Needs a bound holder for every adapter position, so the list must be laid out at full
        // height first. For two rows "A" and "B" the result is "A|B|".
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            out.append(((android.widget.TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString().trim()).append('|');
        }
        return out.toString();
    }

    private static String headlines(View articlesTab) {
        // The Mentor Articles tab uses the same list and header ids, so this also reads that tab.
        return column(articlesTab.findViewById(R.id.rvBookmarkedArticles), R.id.txtImportantArticleHeader);
    }

    /** What an item screen's bookmark button sends, "TYPE:id". */
    private void addBookmark(BookmarksActivity screen, String key) {
        ShadowToast.reset();
        // "AR:ar-101" is split at the colon: id ar-101 goes first, type AR second. A key without a
        // colon throws ArrayIndexOutOfBoundsException.
        screen.addBookmark(key.split(":")[1], key.split(":")[0]);
        assertEquals("Bookmark added successfully", waitForToast());
    }

    @Test
    public void articlesBookmarkedOnTheirScreenAreListedNewestFirstInTheArticlesTab() {
        bookmarkArticleOnItsScreen("ar-103");
        // ar-101 is bookmarked after ar-103, so it must be listed first.
        bookmarkArticleOnItsScreen("ar-101");

        BookmarksActivity bookmarks = openBookmarks(1);
        assertEquals(List.of("Articles (2)"), tabTitles(bookmarks));
        View tab = openTab(bookmarks, "Articles (2)");
        assertEquals("Monsoon forecast and the kharif outlook|The semiconductor mission: where India stands|", headlines(tab));
        // The row also shows the article's attached file name.
        assertTrue(texts(tab).contains("monsoon-outlook.pdf"));
    }

    @Test
    public void aVideoBookmarkedOnItsScreenIsListedInTheVideosTab() {
        // The extras the videos tab gives for its first video.
        Intent intent = new Intent(app, VideoDetailActivity.class).putExtra("video_details_id", "pL9xQ2mK7aB")
                .putExtra("video_name", "Preamble of the Constitution").putExtra("video_desc", "<p>Why the Preamble matters and how courts have read it.</p>")
                .putExtra("video_id", "301").putExtra("video_source", "YOUTUBE").putExtra("video_date", "2020-03-15T10:00:00")
                .putExtra("video_category", "Polity").putExtra("on_back_press", "ungroupedvideos");
        VideoDetailActivity video = launch(intent, VideoDetailActivity.class);
        RecyclerView suggested = video.findViewById(R.id.rvSuggestedVideoDetailSeries);
        // The suggested list is waited for so the video screen has loaded before its bookmark
        // button is pressed.
        waitFor(() -> suggested.getAdapter().getItemCount() == 1);
        ShadowToast.reset();
        video.findViewById(R.id.bookmarkLayout).performClick();
        // Only waits for the toast; its text is not checked.
        waitForToast();

        // The only tab is Videos, with one bookmark.
        View tab = openTab(openBookmarks(1), "Videos (1)");
        assertTrue(texts(tab).contains("Preamble of the Constitution"));
    }

    @Test
    public void everyTabListsItsBookmarkedItemsNewestFirst() {
        // Opened with no tabs only to call addBookmark on it.
        BookmarksActivity start = openBookmarks(0);
        // What each item screen's bookmark button sends: two items of every type.
        // Two items of every type from the areas' own data, older first, each with what its row shows first.
        String[][] bookmarked = {
                {"CF:cf-101", "RBI keeps the repo rate unchanged", "CF:cf-102", "Cabinet approves a national mission on natural farming"},
                {"AR:ar-101", "Monsoon forecast and the kharif outlook", "AR:ar-102", "Judicial appointments and the collegium debate"},
                {"MAR:mar-101", "Revising the static syllabus in sixty days", "MAR:mar-102", "Structuring a 250-word answer"},
                {"DMT:301", "Polity and Governance", "DMT:302", "Economy Basics"},
                {"DMQ:3012", "Who presides over a joint sitting", "DMQ:3021", "Which body decides the repo rate in India?"},
                {"SM:sm-101", "Parliament: a compilation of notes", "SM:sm-102", "Economic Survey in brief"},
                {"HO:ho-101", "The revolt of 1857", "HO:ho-102", "The Governor-Generals and their reforms"},
                {"VI:301", "Preamble of the Constitution", "VI:302", "Parliament and its Committees"},
                {"PT:pt-101", "Mock Test 1: General Studies and CSAT", "PT:pt-102", "Sectional Test: Polity and Economy"},
                {"PQ:q-101-2", "The Tropic of Cancer does NOT pass through", "PQ:q-102-2", "Who appoints the Governor of a State?"},
                {"MDQ:mdq-101", "Discuss the role of the Finance Commission", "MDQ:mdq-102", "Examine the significance of wetlands"}};
        for (String[] pair : bookmarked) {
            // The older item of each pair is added first, so the second must be listed on top.
            addBookmark(start, pair[0]);
            addBookmark(start, pair[2]);
        }

        // All eleven types now have bookmarks, so eleven tabs.
        BookmarksActivity bookmarks = openBookmarks(11);
        List<String> titles = tabTitles(bookmarks);
        // The tabs come in the same order as the rows of bookmarked, so tab i is checked against
        // row i.
        assertEquals(List.of("Current Affairs (2)", "Articles (2)", "Mentor Articles (2)", "MCQ Tests (2)", "MCQ Questions (2)", "Study Materials (2)",
                "Handouts (2)", "Videos (2)", "Prelims Tests (2)", "Prelims Questions (2)", "Mains Questions (2)"), titles);
        for (int i = 0; i < titles.size(); i++) {
            String shown = String.join("\n", texts(openTab(bookmarks, titles.get(i))));
            String older = bookmarked[i][1];
            String newer = bookmarked[i][3];
            // Both items appear, and the newer one comes before the older in the tab's joined
            // text.
            assertTrue(titles.get(i) + " shows " + shown, shown.contains(newer) && shown.contains(older) && shown.indexOf(newer) < shown.indexOf(older));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfBookmarks() {
        BookmarksActivity start = openBookmarks(0);
        // Twelve MCQ questions, more than the ten a first page holds.
        for (String id : new String[] {"3011", "3012", "3013", "3014", "3021", "3022", "3023", "3031", "3032", "3033", "3041", "3042"}) {
            addBookmark(start, "DMQ:" + id);
        }
        BookmarksActivity bookmarks = openBookmarks(1);
        // The title counts all twelve although only the first page is loaded.
        View tab = openTab(bookmarks, "MCQ Questions (12)");
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedQuestions);
        assertEquals(10, rows.getAdapter().getItemCount());

        // On a screen-sized page the list scrolls.
        tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // At 1920 high the page is shorter than its content, so the scroll view can scroll.
        tab.layout(0, 0, 1080, 1920);
        NestedScrollView scroll = tab.findViewById(R.id.mcqQuestionsBookmarkScroll);
        // Scrolling to the bottom of the scroll view's child asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        // Waits for all twelve rows, then lays the page out again so the two new rows are bound.
        waitFor(() -> rows.getAdapter().getItemCount() == 12 && layout(tab));
        // The last two rows are the two oldest, 3012 and then 3011, after the first page's ten.
        assertTrue(column(rows, R.id.txtQuestion).endsWith("|Who presides over a joint sitting of the two Houses of Parliament?"
                + "|Which Article of the Constitution of India gives the right to move the Supreme Court to enforce the Fundamental Rights?|"));
    }

    @Test
    public void removingABookmarkFromItsTabOrFromTheArticleOpenedThereDropsIt() {
        bookmarkArticleOnItsScreen("ar-102");
        bookmarkArticleOnItsScreen("ar-104");
        bookmarkArticleOnItsScreen("ar-105");
        BookmarksActivity bookmarks = openBookmarks(1);
        View tab = openTab(bookmarks, "Articles (3)");
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedArticles);

        // From the tab: the row's bookmark button, then "Yes".
        ShadowToast.reset();
        // Row 0 is the newest bookmark, ar-105.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.importantArticleBookmarkLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        // The open screen's tab title counts down without being reopened.
        assertEquals(List.of("Articles (2)"), tabTitles(bookmarks));
        layout(tab);
        // The removed row is gone and the other two keep their order.
        assertEquals("Lok Adalats and access to justice|Judicial appointments and the collegium debate|", headlines(tab));

        // From the article the row opens: its bookmark button, then "Yes".
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.readMoreLayout).performClick();
        Intent reader = nextStarted();
        // A row opened from the tab marks the article as bookmarked, so its button removes rather
        // than adds.
        assertTrue(reader.getBooleanExtra("bookmarked", false));
        ArticleSingleActivity article = launch(reader, ArticleSingleActivity.class);
        ShadowToast.reset();
        article.findViewById(R.id.articleBookmarkLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        // Removing from the article also updates the tab title on the bookmarks screen left open
        // beneath it.
        assertEquals(List.of("Articles (1)"), tabTitles(bookmarks));
        layout(tab);
        assertEquals("Lok Adalats and access to justice|", headlines(tab));

        // A newly opened bookmarks screen agrees with the count.
        assertEquals(List.of("Articles (1)"), tabTitles(openBookmarks(1)));
    }

    @Test
    public void aHandoutBeingSavedStaysSavingWhenABookmarkAboveItIsRemoved() {
        // The set of handouts being saved is static, so it is emptied first to start with no saves
        // under way.
        HandoutsBookmarksFragment.MATERIALS_BEING_DOWNLOADED.clear();
        BookmarksActivity start = openBookmarks(0);
        addBookmark(start, "HO:ho-101");
        addBookmark(start, "HO:ho-102");
        addBookmark(start, "HO:ho-103");
        BookmarksActivity bookmarks = openBookmarks(1);
        View tab = openTab(bookmarks, "Handouts (3)");
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedHandouts);

        // The oldest, last row is saved: its download button, then "Yes".
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.downloadMaterialLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits until the save is recorded, then lays the page out so the rows show it.
        waitFor(() -> !HandoutsBookmarksFragment.MATERIALS_BEING_DOWNLOADED.isEmpty() && layout(tab));
        // Only the oldest, last row shows SAVING.
        assertEquals("SAVE|SAVE|SAVING|", column(rows, R.id.txtDownloadStudyMaterial));

        // The newest, first row's bookmark is removed while it saves.
        ShadowToast.reset();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.studyMaterialBookmarkLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        layout(tab);
        // The removed row was the newest, so the other two move up one position.
        assertEquals("The Governor-Generals and their reforms|The revolt of 1857|", column(rows, R.id.txtStudyMaterialHeader));
        // SAVING moves with its handout to position 1 and does not stay at position 2.
        assertEquals("SAVE|SAVING|", column(rows, R.id.txtDownloadStudyMaterial));
    }

    @Test
    public void removingAMentorArticleBookmarkCountsDownItsOwnTab() {
        BookmarksActivity start = openBookmarks(0);
        addBookmark(start, "MAR:mar-101");
        addBookmark(start, "MAR:mar-102");
        BookmarksActivity bookmarks = openBookmarks(1);
        View tab = openTab(bookmarks, "Mentor Articles (2)");
        // The Mentor Articles tab uses the same list and row ids as the Articles tab.
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedArticles);

        ShadowToast.reset();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.importantArticleBookmarkLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        // The removal counts down the Mentor Articles title, the only tab.
        assertEquals(List.of("Mentor Articles (1)"), tabTitles(bookmarks));
        layout(tab);
        // Only mar-101 is left.
        assertEquals("Revising the static syllabus in sixty days|", headlines(tab));
    }

    @Test
    public void aSecondYesForTheSameCurrentAffairRemovesNoOtherBookmark() {
        BookmarksActivity start = openBookmarks(0);
        addBookmark(start, "CF:cf-101");
        addBookmark(start, "CF:cf-102");
        addBookmark(start, "CF:cf-104");
        BookmarksActivity bookmarks = openBookmarks(1);
        View tab = openTab(bookmarks, "Current Affairs (3)");
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedCurrentAffairs);

        // A double tap on the row's bookmark button opens two dialogs; "Yes" in both.
        View button = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.currentAffairBookmarkLayout);
        button.performClick();
        android.app.AlertDialog first = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        button.performClick();
        android.app.AlertDialog second = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The second "Yes" is for the same item; the row that moved up to position 0 must stay.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        assertEquals(List.of("Current Affairs (2)"), tabTitles(bookmarks));
        layout(tab);
        // cf-102 and cf-101 remain, newest first.
        assertEquals("Cabinet approves a national mission on natural farming|RBI keeps the repo rate unchanged|",
                column(rows, R.id.txtCurrentAffairHeader));
    }

    @Test
    public void bookmarkingWithAnExpiredSessionOpensLogin() {
        ArticleSingleActivity article = openArticle("ar-101");
        // The token is replaced after the article has loaded, so only the bookmark request meets
        // the expired session.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        article.findViewById(R.id.articleBookmarkLayout).performClick();
        // The rejected bookmark request sends the user to login.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
