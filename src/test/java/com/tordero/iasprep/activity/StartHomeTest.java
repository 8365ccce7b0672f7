/*
 * Opens HomeActivity for users held by BackendStub and checks page switching from the bottom bar
 * and the More sheet, the drawer header and items, search, back navigation, a retry after the
 * backend drops, a forced password change and a blocked account. Most tests go through openHome,
 * which waits until the bar's More item exists before acting. After clicks, tests idle the main
 * looper so the navigation work the click queued has run before they assert.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.MoreFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** Home: its pager and bottom bar, the drawer, the More sheet, and where Home sends a user. */
public class StartHomeTest extends AppTest {

    /** Signs the user in and opens Home as the launcher does, once its navigation is built. */
    private HomeActivity openHome(String username) {
        signIn(username);
        HomeActivity home = launch(HomeActivity.class);
        // nav_more is used as a readiness sign: until it exists the bottom navigation is not
        // built, and clicks on the bar would find no views.
        waitFor(() -> home.findViewById(R.id.nav_more) != null);
        return home;
    }

    private static String headerText(HomeActivity home, int id) {
        NavigationView drawer = home.findViewById(R.id.navigationView);
        return ((TextView) drawer.getHeaderView(0).findViewById(id)).getText().toString();
    }

    @Test
    public void bottomBarSwitchesThePagerAndTheTitle() {
        HomeActivity home = openHome("asha@mail.example");
        ViewPager pager = home.findViewById(R.id.navViewPager);
        // The pager holds 13 pages and starts on the feed page.
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals("Feed", home.getSupportActionBar().getTitle().toString());

        home.findViewById(R.id.nav_daily_mcq).performClick();
        // Idling the main looper runs the work the click queued, so the pager and title have
        // changed before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
        assertEquals(home.getString(R.string.toolbar_mcq), home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void withoutNetworkHomeOffersARetryThatBuildsItOnceOnline() throws Exception {
        // After sign-in, the HTTP server kept in the backendstub.server system property is stopped
        // and the entry removed, so Home finds no backend and shows a platform AlertDialog
        // offering a retry.
        signIn("asha@mail.example");
        ((HttpServer) System.getProperties().get("backendstub.server")).stop(0);
        System.getProperties().remove("backendstub.server");
        try {
            HomeActivity home = launch(HomeActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            // The backend is started again before the retry button is pressed, so the retry can
            // build the navigation.
            BackendStub.start();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> home.findViewById(R.id.nav_more) != null);
        } finally {
            // Starting it again in finally keeps a backend running for the following tests even if
            // the wait above fails.
            BackendStub.start();
        }
    }

    @Test
    public void drawerShowsTheStudentAndItsItemsOpenTheirScreens() {
        HomeActivity home = openHome("meera@mail.example");
        // The header is filled in only after the profile arrives, so the name is waited for; the
        // initials view shows its first letter.
        waitFor(() -> headerText(home, R.id.drawerStudentName).equals("Meera Iyer"));
        assertEquals("M", headerText(home, R.id.txtNameInitials));
        assertEquals("STU-2024-0042", headerText(home, R.id.drawerStudentUID));

        ((DrawerLayout) home.findViewById(R.id.activity_container)).openDrawer(GravityCompat.START);
        NavigationView drawer = home.findViewById(R.id.navigationView);
        assertTrue(drawer.getMenu().findItem(R.id.nav_schedule).isVisible());
        // performIdentifierAction runs the item as a tap would, and the FAQ item starts
        // FaqActivity.
        drawer.getMenu().performIdentifierAction(R.id.nav_faq, 0);

        assertEquals(FaqActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void moreSheetRowOpensItsPage() {
        HomeActivity home = openHome("asha@mail.example");
        home.findViewById(R.id.nav_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MoreFragment more = null;
        // The More sheet is found among the manager's fragments by type; if none matched, more
        // stays null and the next line fails.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreFragment) {
                more = (MoreFragment) fragment;
            }
        }
        RecyclerView rows = more.getView().findViewById(R.id.rvMore);
        // Measured and laid out so that view holders exist for the lookup below.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(7, rows.getAdapter().getItemCount());
        // Row 4 of the 7 is the courses row; clicking it moves the pager to page 9 with the
        // courses title and dismisses the sheet.
        RecyclerView.ViewHolder courses = rows.findViewHolderForAdapterPosition(4);
        assertEquals(home.getString(R.string.toolbar_courses), ((TextView) courses.itemView.findViewById(R.id.txtMoreItem)).getText().toString());
        courses.itemView.findViewById(R.id.moreItemLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(9, ((ViewPager) home.findViewById(R.id.navViewPager)).getCurrentItem());
        assertEquals(home.getString(R.string.toolbar_courses), home.getSupportActionBar().getTitle().toString());
        assertFalse(more.isAdded());
    }

    @Test
    public void backAfterTheMoreSheetIsClosedReturnsToTheFeed() {
        HomeActivity home = openHome("asha@mail.example");
        ViewPager pager = home.findViewById(R.id.navViewPager);
        home.findViewById(R.id.nav_daily_mcq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.nav_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MoreFragment) {
                ((MoreFragment) fragment).dismiss();
            }
        }
        // Closing the sheet without choosing a row leaves the pager on the MCQ page, 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());

        // Back from any page but the first returns to page 0 instead of finishing Home.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
    }

    @Test
    public void drawerSearchNeedsThreeCharactersThenOpensTheResults() {
        HomeActivity home = openHome("asha@mail.example");
        home.searchView().showSearch();
        // A submitted two-letter query shows the three-character warning dialog and starts
        // nothing; the longer query opens SearchResultActivity with the term.
        home.searchView().setQuery("ab", true);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please enter atleast 3 characters to search", message.getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        home.searchView().setQuery("polity", true);
        Intent results = nextStarted();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("polity", results.getStringExtra("search_term"));
    }

    @Test
    public void aRequiredPasswordChangeIsAskedForAndSent() {
        HomeActivity home = openHome("dev@mail.example");
        // This user's profile requires a password change, so Home shows the androidx dialog
        // holding the three password fields; the wait holds until that dialog is the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.existingPasswordText) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.existingPasswordText)).setText("dev@123");
        ((EditText) dialog.findViewById(R.id.newPasswordText)).setText("dev@789");
        ((EditText) dialog.findViewById(R.id.confirmNewPasswordText)).setText("dev@789");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The new password reaches the backend record, and the change-required flag is cleared.
        waitFor(() -> stub.user("dev@mail.example").get("password").asText().equals("dev@789"));
        assertFalse(stub.user("dev@mail.example").get("personal_info").get("is_password_change_required").asBoolean());
    }

    @Test
    public void aBlockedUserIsShownTheServersMessage() {
        signIn("kiran@mail.example");
        HomeActivity home = launch(HomeActivity.class);
        // For a blocked user Home starts BlockUserActivity at once and then finishes itself.
        Intent blocked = nextStarted();
        assertEquals(BlockUserActivity.class.getName(), blocked.getComponent().getClassName());
        waitFor(home::isFinishing);

        BlockUserActivity screen = launch(blocked, BlockUserActivity.class);
        // The blocked screen shows the message the server sends, found as text anywhere under its
        // content view.
        waitFor(() -> texts(screen.findViewById(android.R.id.content)).contains("Your account has been blocked. Please write to support@coaching.example to get it reviewed."));
    }
}
