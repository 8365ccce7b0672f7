/*
 * Checks the downloads screen, which gathers files from the app's "*_downloads" folders under its
 * external Download directory. It lists them newest first with their sizes, filters them by name
 * from three letters on, and deletes ticked files from both the list and the disk. Files are
 * created on disk with saved() before the screen launches, and rows are read only after rows() has
 * laid the list out at a fixed size. Selection starts with a long press and continues with taps or
 * checkboxes, and the counter shows how many rows are picked.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LibraryDownloadsTest extends AppTest {

    @Before
    public void signInFromHome() throws Exception {
        // Home saves the profile before the drawer screens open.
        signInWithProfile("asha@mail.example");
    }

    /** A file as the screens' downloads leave it: in one of the app's "*_downloads" folders. */
    private File saved(String folder, String name, int size, long minutesAgo) throws Exception {
        // The file holds size zero bytes and its modified time is set minutesAgo back, so 30
        // minutes is 1,800,000 ms; the listing order checked below follows these times.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000);
        return file;
    }

    private static RecyclerView rows(MyDownloadsActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.rvDownloads);
        // A fixed 1080 by 1920 layout gives the list room to bind view holders for the rows the
        // tests read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    /** "name size" of every row shown. */
    private static List<String> shown(MyDownloadsActivity activity) {
        List<String> shown = new ArrayList<>();
        // When downloadsLayout is hidden, nothing counts as shown and an empty list is returned.
        if (activity.findViewById(R.id.downloadsLayout).getVisibility() != View.VISIBLE) {
            return shown;
        }
        RecyclerView rows = rows(activity);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            // Each entry joins the name and size texts; for example, 1536 bytes reads
            // "Economy-summary.pdf 1.5 KB".
            shown.add(((TextView) row.findViewById(R.id.txtFileDownloadName)).getText() + " " + ((TextView) row.findViewById(R.id.txtFileSize)).getText());
        }
        return shown;
    }

    private static View row(MyDownloadsActivity activity, int position) {
        return rows(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fileDownloadLayout);
    }

    private static String counter(MyDownloadsActivity activity) {
        return ((TextView) activity.findViewById(R.id.counter)).getText().toString();
    }

    /**
     * Depth-first search for the first EditText in the view tree, used to type into the search
     * view; returns null when there is none.
     */
    private static EditText searchBox(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText box = searchBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /** Presses the row, holds it past the long-press time and lifts the finger. */
    private static void longPress(View view) {
        // Both events share one down time and the point (10, 10); idling past the long-press
        // timeout plus 200 ms lets the long press fire before the finger lifts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFilesTheScreensSavedAreListedNewestFirstAndOpen() throws Exception {
        saved("app_downloads", "Economy-summary.pdf", 1536, 30);
        saved("prep_downloads", "Scholarship-results.pdf", 1048576, 5);
        saved("study_downloads", "Revolt-1857.doc", 500, 60);
        MyDownloadsActivity activity = launch(MyDownloadsActivity.class);

        // Files saved 5, 30 and 60 minutes ago set the order; sizes read 1048576 bytes as 1.0 MB,
        // 1536 as 1.5 KB and 500 as 500.0 bytes.
        assertEquals(List.of("Scholarship-results.pdf 1.0 MB", "Economy-summary.pdf 1.5 KB", "Revolt-1857.doc 500.0 bytes"), shown(activity));

        // Row 1 is Economy-summary.pdf, the middle time; the dialog's positive button opens it.
        row(activity, 1).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.tordero.iasprep.fileprovider/external_app_files/Download/app_downloads/Economy-summary.pdf", open.getData().toString());
    }

    @Test
    public void searchingFromThreeLettersShowsTheMatchingFiles() throws Exception {
        saved("app_downloads", "Economy-summary.pdf", 1536, 30);
        saved("prep_downloads", "Scholarship-results.pdf", 2048, 5);
        MyDownloadsActivity activity = launch(MyDownloadsActivity.class);
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.searchMenu, 0);
        assertTrue(activity.searchView().isSearchOpen());
        EditText box = searchBox(activity.searchView());

        // Two letters leave both rows shown; "ECO" matches Economy-summary.pdf although the case
        // differs, and "xyz" leaves no row.
        box.setText("ec");
        assertEquals(2, shown(activity).size());
        box.setText("ECO");
        assertEquals(List.of("Economy-summary.pdf 1.5 KB"), shown(activity));
        box.setText("xyz");
        assertEquals(List.of(), shown(activity));

        // Back closes the search and brings the full list back.
        activity.onBackPressed();
        assertFalse(activity.searchView().isSearchOpen());
        assertEquals(2, shown(activity).size());
    }

    @Test
    public void selectedFilesAreDeletedFromTheListAndTheFolder() throws Exception {
        File economy = saved("app_downloads", "Economy-summary.pdf", 1536, 30);
        File results = saved("prep_downloads", "Scholarship-results.pdf", 2048, 5);
        File revolt = saved("study_downloads", "Revolt-1857.pdf", 4096, 60);
        MyDownloadsActivity activity = launch(MyDownloadsActivity.class);

        // The long press on row 1 starts the selection with Economy-summary.pdf, and a plain tap
        // on row 2 adds Revolt-1857.pdf; the negative button confirms the delete.
        longPress(row(activity, 1));
        assertEquals("1 item selected", counter(activity));
        row(activity, 2).performClick();
        assertEquals("2 items selected", counter(activity));
        activity.findViewById(R.id.deleteSelectedLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(economy.exists());
        assertFalse(revolt.exists());
        assertTrue(results.exists());
        assertEquals(List.of("Scholarship-results.pdf 2.0 KB"), shown(activity));
        // A fresh launch reads the folders again, showing the files are gone from disk and not
        // just from the list.
        assertEquals(List.of("Scholarship-results.pdf 2.0 KB"), shown(launch(MyDownloadsActivity.class)));
    }

    @Test
    public void aRowTickedAfterTheSearchIsClearedDeletesThatRowsFile() throws Exception {
        File economy = saved("app_downloads", "Economy-summary.pdf", 1536, 30);
        File results = saved("prep_downloads", "Scholarship-results.pdf", 2048, 5);
        File revolt = saved("study_downloads", "Revolt-1857.pdf", 4096, 60);
        MyDownloadsActivity activity = launch(MyDownloadsActivity.class);
        ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.searchMenu, 0);
        EditText box = searchBox(activity.searchView());
        box.setText("ECO");
        // Filtering and then clearing the query must leave positions mapped to the full list
        // again.
        box.setText("");
        assertEquals(3, shown(activity).size());

        // With the full list back, row 2 is Revolt-1857.pdf and row 0 is Scholarship-results.pdf,
        // ticked through its checkbox; the delete must remove those two and keep
        // Economy-summary.pdf.
        longPress(row(activity, 2));
        rows(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chbDownloadedItem).performClick();
        activity.findViewById(R.id.deleteSelectedLayout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(results.exists());
        assertFalse(revolt.exists());
        assertTrue(economy.exists());
    }

    @Test
    public void deletingNeedsASelectionAndAnEmptyFolderShowsTheEmptyImage() throws Exception {
        MyDownloadsActivity empty = launch(MyDownloadsActivity.class);
        // With no saved files the screen shows noDownloadsLayout.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDownloadsLayout).getVisibility());

        saved("app_downloads", "Economy-summary.pdf", 1536, 30);
        MyDownloadsActivity activity = launch(MyDownloadsActivity.class);
        // The long press selects the only row and the tap on it unselects it, leaving the counter
        // at zero.
        longPress(row(activity, 0));
        row(activity, 0).performClick();
        assertEquals("0 item selected", counter(activity));
        ShadowToast.reset();
        // Deleting with nothing selected only shows a toast.
        activity.findViewById(R.id.deleteSelectedLayout).performClick();
        assertEquals("Please select at least one item to delete", waitForToast());
    }
}
