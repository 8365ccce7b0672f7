/*
 * Exercises CourseChapterActivity, the chapter list of a course, for a signed-in user. It covers
 * the course-wide mode used by the paid polity course and the subject mode of a grouped course.
 * For each it checks chapter rows, lock icons, which taps start ChapterDetailActivity, the unlock
 * path into PaymentActivity, and the list surviving recreation. The polity helper holds the extras
 * a course card passes, so each case starts from the same launch intent.
 */
package com.tordero.iasprep.activity.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.MediaScreenTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MediaCourseChapterTest extends MediaScreenTest {

    /** The extras the card of the paid, ungrouped course gives. */
    private Intent polity() {
        // With "has_course_subject" set to "course" the chapters are listed for the course id "21"
        // as a whole; "has_purchased" false with price model "p" leaves the paid chapters locked.
        return new Intent(app, CourseChapterActivity.class)
                .putExtra("title", "Indian Polity Complete Course").putExtra("sub_title", "").putExtra("id", "21")
                .putExtra("url", "https://courses.example/media/icons/polity.png").putExtra("has_purchased", false)
                .putExtra("actual_price", 4999.0).putExtra("offer_price", 3999.0).putExtra("price_model", "p")
                .putExtra("has_course_subject", "course");
    }

    @Test
    public void aFreeChapterOfAPaidCourseOpensAndALockedOneDoesNot() {
        signIn("asha@mail.example");
        CourseChapterActivity activity = launch(polity(), CourseChapterActivity.class);
        RecyclerView chapters = activity.findViewById(R.id.rvChapters);
        // Two chapters come back; the first row reads "1", the chapter name and "1 Theory | 1
        // Handout", while a chapter with two handouts reads "2 Handouts", so the count picks
        // singular or plural.
        waitFor(() -> count(chapters) == 2);
        assertTrue(texts(row(chapters, 0)).containsAll(java.util.List.of("1", "Making of the Constitution", "1 Theory | 1 Handout")));
        assertTrue(texts(row(chapters, 1)).contains("1 Theory | 2 Handouts"));
        // The first chapter is free and shows no lock, the second is locked.
        assertEquals(View.GONE, row(chapters, 0).findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, row(chapters, 1).findViewById(R.id.ivLock).getVisibility());

        row(chapters, 1).findViewById(R.id.clMainTechnical).performClick();
        // Tapping a locked chapter must start nothing at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        row(chapters, 0).findViewById(R.id.clMainTechnical).performClick();
        // The free chapter passes the course id, chapter id and title that MediaChapterDetailTest
        // launches the detail screen with.
        Intent detail = nextStarted();
        assertEquals(ChapterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("21", detail.getStringExtra("course_id"));
        assertEquals("211", detail.getStringExtra("chapter_id"));
        assertEquals("Making of the Constitution", detail.getStringExtra("title"));
    }

    @Test
    public void aCourseChapterListTurnedWithTheScreenShowsItsChaptersAgain() {
        signIn("asha@mail.example");
        ActivityController<CourseChapterActivity> controller = Robolectric.buildActivity(CourseChapterActivity.class, polity()).setup();
        waitFor(() -> count(controller.get().findViewById(R.id.rvChapters)) == 2);

        // After recreation the list must load again and the action bar keeps the course title,
        // since "sub_title" is empty in this mode.
        controller.recreate();
        RecyclerView chapters = controller.get().findViewById(R.id.rvChapters);
        waitFor(() -> count(chapters) == 2);
        assertTrue(texts(row(chapters, 0)).contains("Making of the Constitution"));
        assertEquals("Indian Polity Complete Course", controller.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unlockOpensPaymentForTheCourseAndCloses() {
        signIn("asha@mail.example");
        CourseChapterActivity activity = launch(polity(), CourseChapterActivity.class);
        waitFor(() -> count(activity.findViewById(R.id.rvChapters)) == 2);

        // Unlocking opens payment for the whole course, with purchase type "co" and the course's
        // actual price of 4999.0, then the chapter list finishes itself.
        activity.findViewById(R.id.clUnLockCourse).performClick();
        Intent payment = nextStarted();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("21", payment.getStringExtra("id"));
        assertEquals("co", payment.getStringExtra("purchase_type"));
        assertEquals("Indian Polity Complete Course", payment.getStringExtra("name"));
        // A delta of 0 demands the exact price carried by the "actual_price" extra.
        assertEquals(4999.0, payment.getDoubleExtra("actual_price", 0), 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSubjectOfAGroupedCourseListsOnlyItsChapters() {
        signIn("asha@mail.example");
        // A grouped course sends "has_course_subject" "subject" and a "subject_id", so only
        // chapters of subject "6" are listed; price model "f" with zero prices marks a free
        // course.
        Intent intent = new Intent(app, CourseChapterActivity.class)
                .putExtra("title", "Economy Essentials").putExtra("sub_title", "Budget and Banking").putExtra("id", "22")
                .putExtra("subject_id", "6").putExtra("has_purchased", false).putExtra("actual_price", 0.0)
                .putExtra("offer_price", 0.0).putExtra("price_model", "f").putExtra("has_course_subject", "subject");
        CourseChapterActivity activity = launch(intent, CourseChapterActivity.class);
        RecyclerView chapters = activity.findViewById(R.id.rvChapters);
        waitFor(() -> count(chapters) == 1);
        assertTrue(texts(row(chapters, 0)).contains("Banking Basics"));
        // In subject mode the action bar shows the subject name from "sub_title" instead of the
        // course title.
        assertEquals("Budget and Banking", activity.getSupportActionBar().getTitle().toString());
    }
}
