/*
 * Helpers that drive the MCQ screens in Robolectric tests: they run queued main-looper work, read
 * TextView text by id, lay out a RecyclerView so a row's view holder exists, read the latest
 * AlertDialog and send taps. Most UI actions end with idle() so the caller's assertions see the
 * views after the work posted by the click has run. submit and openResult chain a click, a dialog
 * button and the next launched screen, so the end panel must already be open when submit is
 * called.
 */
package com.tordero.iasprep.activity.mcq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.MCQQuestionFragment;

import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers shared by the daily MCQ and live test screen tests. */
public abstract class McqScreens extends AppTest {


    public static void idle() {
        // Runs the tasks on the main looper that are due now, without moving its clock forward;
        // without it, work posted by a click would not have run when the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        // Throws NullPointerException if the id is not in the activity's views and
        // ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up only inside root, such as a list row, so an id repeated in every row
     * resolves to this row's view.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A list's row, laid out on a phone-sized screen. */
    public static View row(RecyclerView rv, int position) {
        // Scrolling first makes the layout pass below bind this position; without it, a row past
        // the first screenful has no view holder and the lookup returns null.
        rv.scrollToPosition(position);
        // An explicit measure and layout at exactly 1080 x 1920 pixels makes the list create and
        // bind its visible rows before they are looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // An out-of-range position gives a null holder, so this line throws NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(RecyclerView rv) {
        // A list whose adapter is not set yet counts as 0 rows instead of throwing.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown; a dialog with no message would make toString throw.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    public static void next(TestActivity test) {
        test.findViewById(R.id.nextButtonLayout).performClick();
        idle();
    }

    /** On the open end panel: Submit, Yes; returns what the app opens next. */
    protected Intent submit(TestActivity test) {
        // The submit control is looked up under the fragment container, so it must be in the
        // fragment attached there, the end panel.
        test.findViewById(R.id.fragmentContainer).findViewById(R.id.quizSubmitLayout).performClick();
        // Confirms through the dialog's negative button; this fails with NullPointerException if
        // no dialog was opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return nextStarted();
    }

    /** A result screen as the app opened it, once its report is shown. */
    protected TestResultActivity openResult(Intent intent) {
        // Fails before launching if the Intent targets any screen other than TestResultActivity.
        assertEquals(TestResultActivity.class.getName(), intent.getComponent().getClassName());
        TestResultActivity result = launch(intent, TestResultActivity.class);
        // isShown is true only once the layout and all its ancestors are visible, so the wait ends
        // when the report is displayed.
        waitFor(() -> result.findViewById(R.id.testResultLayout).isShown());
        return result;
    }

    /** Taps an option row of a question page, as a finger would. */
    public static void tapOption(TestActivity test, int question, int option) {
        RecyclerView options = null;
        for (Fragment f : test.getSupportFragmentManager().getFragments()) {
            // Several question fragments can be attached at once; the one whose "position"
            // argument equals question is used, the last such one if several match, and if none
            // matches options stays null and the lookup below throws.
            if (f instanceof MCQQuestionFragment && f.getArguments().getInt("position") == question) {
                options = f.getView().findViewById(R.id.rvOptions);
            }
        }
        // Unlike row(), no layout pass is forced here, so the option row must already be bound.
        View row = options.findViewHolderForAdapterPosition(option).itemView;
        // The row's left and top are relative to the list, so the touch point is in the list's
        // coordinates: a row at left 0 and width 1080, top 200 and height 120 is tapped at (540,
        // 260).
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN, then an UP at the same point 50 ms later, goes through the list's own touch
        // handling, which performClick on the row would skip.
        options.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        options.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
