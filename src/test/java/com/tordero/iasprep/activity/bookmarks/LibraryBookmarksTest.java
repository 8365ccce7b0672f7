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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.articles.ArticleSingleActivity;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryBookmarksTest extends AppTest {

    private JsonNode items;

    @Before
    public void signInFromHome() throws Exception {
        signIn("asha@mail.example");
        // Home saves the profile before the drawer screens open.
        ObjectMapper json = new ObjectMapper();
        ObjectNode userInfo = json.createObjectNode().set("personal_info", stub.user("asha@mail.example").get("personal_info"));
        SharedPreferenceManager.getInstance(app).saveUserInfo(json.treeToValue(userInfo, UserInfo.class));
        items = json.readTree(new File(System.getProperty("stub.data", "stubs/data"), "library.json")).get("bookmarkable_items");
    }

    private ArticleSingleActivity openArticle(String id) {
        Intent intent = new Intent(app, ArticleSingleActivity.class).putExtra("json", items.get("AR:" + id).toString());
        return launch(intent, ArticleSingleActivity.class);
    }

    private void bookmarkArticleOnItsScreen(String id) {
        ShadowToast.reset();
        openArticle(id).findViewById(R.id.articleBookmarkLayout).performClick();
        assertEquals("Bookmark added successfully", waitForToast());
    }

    private static List<String> tabTitles(BookmarksActivity activity) {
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
        int index = tabTitles(activity).indexOf(title);
        pager.setCurrentItem(index);
        View[] page = new View[1];
        waitFor(() -> (page[0] = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView()) != null
                && layout(page[0]) && !texts(page[0]).isEmpty());
        return page[0];
    }

    /** Lays the view out at its full height, so every row of its lists is bound and shown. */
    private static boolean layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return true;
    }

    private BookmarksActivity openBookmarks(int tabs) {
        BookmarksActivity activity = launch(BookmarksActivity.class);
        waitFor(() -> tabTitles(activity).size() == tabs);
        return activity;
    }

    private static String headlines(View articlesTab) {
        RecyclerView rows = articlesTab.findViewById(R.id.rvBookmarkedArticles);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            out.append(((android.widget.TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtImportantArticleHeader)).getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void articlesBookmarkedOnTheirScreenAreListedNewestFirstInTheArticlesTab() {
        bookmarkArticleOnItsScreen("503");
        bookmarkArticleOnItsScreen("501");

        BookmarksActivity bookmarks = openBookmarks(1);
        assertEquals(List.of("Articles (2)"), tabTitles(bookmarks));
        View tab = openTab(bookmarks, "Articles (2)");
        assertEquals("Monetary policy transmission and the repo rate|Coastal erosion along the eastern shore|", headlines(tab));
        assertTrue(texts(tab).contains("Repo-rate-notes.pdf"));
    }

    @Test
    public void everyTabListsItsBookmarkedItemsNewestFirst() {
        BookmarksActivity start = openBookmarks(0);
        // What each item screen's bookmark button sends: two items of every type.
        String[][] bookmarked = {
                {"CF:601", "CF:602"}, {"AR:501", "AR:502"}, {"MAR:701", "MAR:702"}, {"DMT:801", "DMT:802"}, {"DMQ:811", "DMQ:812"},
                {"SM:901", "SM:902"}, {"HO:951", "HO:952"}, {"VI:1001", "VI:1002"}, {"PT:1101", "PT:1102"}, {"PQ:1201", "PQ:1202"},
                {"MDQ:1301", "MDQ:1302"}};
        for (String[] pair : bookmarked) {
            for (String key : pair) {
                ShadowToast.reset();
                start.addBookmark(key.split(":")[1], key.split(":")[0]);
                assertEquals("Bookmark added successfully", waitForToast());
            }
        }

        BookmarksActivity bookmarks = openBookmarks(11);
        List<String> titles = tabTitles(bookmarks);
        assertEquals(List.of("Current Affairs (2)", "Articles (2)", "Mentor Articles (2)", "MCQ Tests (2)", "MCQ Questions (2)", "Study Materials (2)",
                "Handouts (2)", "Videos (2)", "Prelims Tests (2)", "Prelims Questions (2)", "Mains Questions (2)"), titles);
        for (int i = 0; i < titles.size(); i++) {
            String shown = String.join("\n", texts(openTab(bookmarks, titles.get(i))));
            String older = label(items.get(bookmarked[i][0]));
            String newer = label(items.get(bookmarked[i][1]));
            assertTrue(titles.get(i) + " shows " + shown, shown.contains(newer) && shown.contains(older) && shown.indexOf(newer) < shown.indexOf(older));
        }
    }

    /** The text a bookmark row shows first: its heading, title or question. */
    private static String label(JsonNode item) {
        for (String field : new String[] {"headline", "title", "question_text", "first_language_question_text"}) {
            if (item.has(field)) {
                return item.get(field).asText().replaceAll("<[^>]+>", "");
            }
        }
        throw new AssertionError(item.toString());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOfBookmarks() {
        for (int id = 501; id <= 512; id++) {
            bookmarkArticleOnItsScreen(String.valueOf(id));
        }
        BookmarksActivity bookmarks = openBookmarks(1);
        View tab = openTab(bookmarks, "Articles (12)");
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedArticles);
        assertEquals(10, rows.getAdapter().getItemCount());

        // On a screen-sized page the list scrolls.
        tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.layout(0, 0, 1080, 1920);
        NestedScrollView scroll = tab.findViewById(R.id.articlesBookmarkScroll);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        waitFor(() -> rows.getAdapter().getItemCount() == 12 && layout(tab));
        assertTrue(headlines(tab).endsWith("Federalism and the finance commission|Monetary policy transmission and the repo rate|"));
    }

    @Test
    public void removingABookmarkFromItsTabOrFromTheArticleOpenedThereDropsIt() {
        bookmarkArticleOnItsScreen("502");
        bookmarkArticleOnItsScreen("504");
        bookmarkArticleOnItsScreen("506");
        BookmarksActivity bookmarks = openBookmarks(1);
        View tab = openTab(bookmarks, "Articles (3)");
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedArticles);

        // From the tab: the row's bookmark button, then "Yes".
        ShadowToast.reset();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.importantArticleBookmarkLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        assertEquals(List.of("Articles (2)"), tabTitles(bookmarks));
        layout(tab);
        assertEquals("Wetlands and migratory birds|Federalism and the finance commission|", headlines(tab));

        // From the article the row opens: its bookmark button, then "Yes".
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.readMoreLayout).performClick();
        Intent reader = nextStarted();
        assertTrue(reader.getBooleanExtra("bookmarked", false));
        ArticleSingleActivity article = launch(reader, ArticleSingleActivity.class);
        ShadowToast.reset();
        article.findViewById(R.id.articleBookmarkLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        assertEquals(List.of("Articles (1)"), tabTitles(bookmarks));
        layout(tab);
        assertEquals("Wetlands and migratory birds|", headlines(tab));

        assertEquals(List.of("Articles (1)"), tabTitles(openBookmarks(1)));
    }

    @Test
    public void removingAMentorArticleBookmarkCountsDownItsOwnTab() {
        BookmarksActivity start = openBookmarks(0);
        for (String id : new String[] {"701", "702"}) {
            ShadowToast.reset();
            start.addBookmark(id, "MAR");
            assertEquals("Bookmark added successfully", waitForToast());
        }
        BookmarksActivity bookmarks = openBookmarks(1);
        View tab = openTab(bookmarks, "Mentor Articles (2)");
        RecyclerView rows = tab.findViewById(R.id.rvBookmarkedArticles);

        ShadowToast.reset();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.importantArticleBookmarkLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Bookmark removed", waitForToast());
        assertEquals(List.of("Mentor Articles (1)"), tabTitles(bookmarks));
        layout(tab);
        assertEquals("How to revise current affairs in the last month|", headlines(tab));
    }

    @Test
    public void bookmarkingWithAnExpiredSessionOpensLogin() {
        ArticleSingleActivity article = openArticle("501");
        SharedPreferenceManager.getInstance(app).setToken("expired");
        article.findViewById(R.id.articleBookmarkLayout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
