/*
 * Robolectric tests for the courses list on HomeActivity's courses page, run against data that
 * gives three courses. Each test starts from coursesTab, which signs in, opens the home screen and
 * waits until the list has three rows. The tests then tap a row, the buy button, the subject
 * filter dialog or refresh. They check either the Intent that was started or what the list shows.
 * State set by one step carries into the next: the signed-in user, the token in the
 * SharedPreferenceManager singleton, and the fragment's filter.
 */
package com.tordero.iasprep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.courses.CourseChapterActivity;
import com.tordero.iasprep.activity.courses.CourseSubjectActivity;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MediaCoursesFragmentTest extends MediaScreenTest {

    /**
     * Waits twice because the fragment is attached after the activity starts and its list is
     * filled only when the course load finishes. Three rows is the precondition every test relies
     * on when it indexes rows 0 to 2.
     */
    private CoursesFragment coursesTab() {
        signIn("asha@mail.example");
        HomeActivity home = home(9);
        waitFor(() -> fragment(home, CoursesFragment.class) != null);
        CoursesFragment courses = fragment(home, CoursesFragment.class);
        waitFor(() -> count(list(courses)) == 3);
        return courses;
    }

    private static RecyclerView list(CoursesFragment courses) {
        return courses.getView().findViewById(R.id.rvCourses);
    }

    @Test
    public void coursesTabShowsPriceBadgesAndOpensACourseByItsGrouping() {
        CoursesFragment courses = coursesTab();
        // Row 0 is a paid course. Its price is shown with the decimal of a double, so 3999 reads
        // "₹ 3999.0".
        assertTrue(texts(row(list(courses), 0)).containsAll(java.util.List.of("Indian Polity Complete Course", "Paid Course", "₹ 3999.0")));
        assertTrue(texts(row(list(courses), 1)).contains("Free"));
        // A free course's row hides its buy button rather than only disabling it.
        assertEquals(View.GONE, row(list(courses), 1).findViewById(R.id.buyCourse).getVisibility());

        // Row 0 and row 1 open different screens. Row 0 goes straight to its chapters with the
        // "course" grouping; row 1 goes to its subjects.
        row(list(courses), 0).findViewById(R.id.feedCourses).performClick();
        Intent chapters = nextStarted();
        assertEquals(CourseChapterActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("21", chapters.getStringExtra("id"));
        assertEquals("", chapters.getStringExtra("sub_title"));
        assertEquals("course", chapters.getStringExtra("has_course_subject"));
        // The default passed is true, so this passes only if the extra is present and set to
        // false.
        assertEquals(false, chapters.getBooleanExtra("has_purchased", true));

        row(list(courses), 1).findViewById(R.id.feedCourses).performClick();
        Intent subjects = nextStarted();
        assertEquals(CourseSubjectActivity.class.getName(), subjects.getComponent().getClassName());
        assertEquals("22", subjects.getStringExtra("id"));
        assertEquals("f", subjects.getStringExtra("price_model"));
    }

    @Test
    public void buyOnAPaidCourseOpensPaymentWithItsPrices() {
        CoursesFragment courses = coursesTab();
        // Row 2 is the paid course whose buy button opens payment.
        row(list(courses), 2).findViewById(R.id.buyCourse).performClick();
        Intent payment = nextStarted();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("23", payment.getStringExtra("id"));
        assertEquals("co", payment.getStringExtra("purchase_type"));
        assertEquals("Geography Optional", payment.getStringExtra("name"));
        // Both prices travel as doubles, and the delta of 0 demands exact values.
        assertEquals(7999.0, payment.getDoubleExtra("actual_price", 0), 0);
        assertEquals(6499.0, payment.getDoubleExtra("discounted_price", 0), 0);
    }

    @Test
    public void subjectFilterKeepsTheCoursesOfThatSubjectAndItsChipClearsIt() {
        CoursesFragment courses = coursesTab();
        // Row 1 of the filter dialog is Macroeconomics. Selecting it and applying leaves the one
        // matching course, and the subject's name appears in the chip.
        courses.getView().findViewById(R.id.filterLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView subjects = dialog.findViewById(R.id.rvPreferences);
        assertTrue(texts(row(subjects, 1)).contains("Macroeconomics"));
        row(subjects, 1).findViewById(R.id.rlSubject).performClick();
        dialog.findViewById(R.id.btnAddPreferences).performClick();

        waitFor(() -> count(list(courses)) == 1);
        assertTrue(texts(row(list(courses), 0)).contains("Economy Essentials"));
        assertTrue(texts(courses.getView()).contains("Macroeconomics"));

        // Tapping the chip clears the filter: the list goes back to three rows and the chip is
        // hidden.
        courses.getView().findViewById(R.id.filterSubjectLayout).performClick();
        waitFor(() -> count(list(courses)) == 3);
        assertEquals(View.GONE, courses.getView().findViewById(R.id.filterSubjectLayout).getVisibility());
    }

    @Test
    public void aSubjectLeftWithBackIsNotAppliedLater() {
        CoursesFragment courses = coursesTab();
        courses.getView().findViewById(R.id.filterLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.rvPreferences), 1).findViewById(R.id.rlSubject).performClick();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        courses.getView().findViewById(R.id.filterLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddPreferences).performClick();
        waitFor(() -> count(list(courses)) == 3);
        assertEquals(View.GONE, courses.getView().findViewById(R.id.filterSubjectLayout).getVisibility());
    }

    @Test
    public void anExpiredTokenOnRefreshOpensLogin() {
        CoursesFragment courses = coursesTab();
        // Replaces the token so the refresh call is rejected. Clearing started activities first
        // means nextStarted returns the refresh's result, not an earlier launch.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        shadowOf(app).clearNextStartedActivities();

        courses.onRefresh();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
