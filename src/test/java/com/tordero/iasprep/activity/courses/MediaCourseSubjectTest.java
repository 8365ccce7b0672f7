/*
 * Exercises CourseSubjectActivity, the subject list of a course, as a signed-in user. It checks
 * subject rows and chapter counts, the hidden or shown unlock bar depending on price model, the
 * hand-off of a subject to CourseChapterActivity in subject mode, and the path from unlock into
 * PaymentActivity. The course helper builds the card extras from an id, title, actual and offer
 * price, and price model.
 */
package com.tordero.iasprep.activity.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MediaCourseSubjectTest extends MediaScreenTest {

    /** The extras a course card gives. */
    private Intent course(String id, String title, double actual, double offer, String priceModel) {
        // Every course here starts not purchased; only the price fields and price model vary
        // between cases.
        return new Intent(app, CourseSubjectActivity.class)
                .putExtra("title", title).putExtra("id", id).putExtra("url", "https://courses.example/media/icons/x.png")
                .putExtra("has_purchased", false).putExtra("actual_price", actual).putExtra("offer_price", offer)
                .putExtra("price_model", priceModel);
    }

    @Test
    public void aFreeCourseListsItsSubjectsAndASubjectOpensItsChapters() {
        signIn("asha@mail.example");
        CourseSubjectActivity activity = launch(course("22", "Economy Essentials", 0.0, 0.0, "f"), CourseSubjectActivity.class);
        RecyclerView subjects = activity.findViewById(R.id.rvSubjects);
        // Course "22" is free and grouped into two subjects; the chapter count reads "2 Chapters"
        // or "1 Chapter", choosing the singular for one.
        waitFor(() -> count(subjects) == 2);
        assertTrue(texts(row(subjects, 0)).containsAll(java.util.List.of("Macroeconomics", "2 Chapters")));
        assertTrue(texts(row(subjects, 1)).containsAll(java.util.List.of("Budget and Banking", "1 Chapter")));
        // A free course has nothing to unlock, so the unlock bar stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.clUnLockCourse).getVisibility());

        row(subjects, 0).findViewById(R.id.clMainTechnical).performClick();
        // The chapter screen is started for a result rather than with a plain start.
        Intent chapters = nextStartedForResult(activity, 200);
        assertEquals(CourseChapterActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("22", chapters.getStringExtra("id"));
        // Macroeconomics is subject "5"; its name travels as "sub_title" and "has_course_subject"
        // is "subject", the same extras MediaCourseChapterTest uses for its grouped course.
        assertEquals("5", chapters.getStringExtra("subject_id"));
        assertEquals("Macroeconomics", chapters.getStringExtra("sub_title"));
        assertEquals("subject", chapters.getStringExtra("has_course_subject"));
    }

    @Test
    public void aCourseTurnedWithTheScreenListsItsSubjectsAgain() {
        signIn("asha@mail.example");
        ActivityController<CourseSubjectActivity> controller =
                Robolectric.buildActivity(CourseSubjectActivity.class, course("22", "Economy Essentials", 0.0, 0.0, "f")).setup();
        waitFor(() -> count(controller.get().findViewById(R.id.rvSubjects)) == 2);

        // The rebuilt screen must fetch and show both subjects again.
        controller.recreate();
        RecyclerView subjects = controller.get().findViewById(R.id.rvSubjects);
        waitFor(() -> count(subjects) == 2);
        assertTrue(texts(row(subjects, 0)).contains("Macroeconomics"));
    }

    @Test
    public void unlockOnAPaidCourseOpensPaymentAndCloses() {
        signIn("asha@mail.example");
        // Course "23" has price model "p", an actual price of 7999.0 and an offer price of 6499.0,
        // so the unlock bar is shown.
        CourseSubjectActivity activity = launch(course("23", "Geography Optional", 7999.0, 6499.0, "p"), CourseSubjectActivity.class);
        waitFor(() -> count(activity.findViewById(R.id.rvSubjects)) == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clUnLockCourse).getVisibility());

        activity.findViewById(R.id.clUnLockCourse).performClick();
        Intent payment = nextStarted();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("23", payment.getStringExtra("id"));
        assertEquals("co", payment.getStringExtra("purchase_type"));
        // Payment receives the offer price as "discounted_price"; the activity then finishes
        // itself.
        assertEquals(6499.0, payment.getDoubleExtra("discounted_price", 0), 0);
        assertTrue(activity.isFinishing());
    }
}
