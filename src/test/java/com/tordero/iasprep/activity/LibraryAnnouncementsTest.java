/*
 * Exercises the two-tab announcements and class-schedule screens. It checks each tab's titles, the
 * schedule loading page by page as it is scrolled, and the schedule on home. It checks saving an
 * attachment through DownloadManager and opening it through the app's file provider, and the
 * redirect to login on an expired token. Rows are only read after layout() has measured them and
 * given every position a view holder, which titles() and fileRow() depend on. The static helpers
 * hold no state; saveAndOpen chains them in the order a user would tap.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LibraryAnnouncementsTest extends AppTest {

    /** Shows the tab of the two-tab screen, waits for its rows and lays them all out. */
    private RecyclerView openTab(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> {
            View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
            rows[0] = page == null ? null : page.findViewById(R.id.rvAnnouncements);
            return rows[0] != null && rows[0].getAdapter().getItemCount() > 0 && layout(rows[0]);
        });
        return rows[0];
    }

    static boolean layout(View view) {
        // Width is fixed at exactly 1080 pixels and height is left unspecified, so the view takes
        // whatever height it measures and is laid out at that height. It returns true only so it
        // can be chained into waitFor conditions with &&.
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return true;
    }

    static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Reads the header of every adapter position; a row with no visible header adds null, so
        // the list keeps one entry per position and its indexes are adapter positions.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            TextView title = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtAnnouncementHeader);
            titles.add(title != null && title.isShown() ? title.getText().toString() : null);
        }
        return titles;
    }

    /** The file row of the announcement's n-th attachment. */
    static View fileRow(RecyclerView rows, String title, int file) {
        // The rows set their file lists up while being laid out; a second pass lays those out.
        layout(rows);
        // Because titles() keeps one entry per row, the title's index is the adapter position of
        // its row.
        int position = titles(rows).indexOf(title);
        RecyclerView files = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rvFiles);
        return files.findViewHolderForAdapterPosition(file).itemView;
    }

    static String label(View fileRow) {
        return ((TextView) fileRow.findViewById(R.id.txtFileDownload)).getText().toString();
    }

    /** Does what the phone's DownloadManager does when the download is done: the file, then the broadcast. */
    static File finishDownload(Context context, long id, String content) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request's destination is the path the app asked for, so the file is written exactly
        // there, creating missing folders first.
        File file = new File(shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath());
        file.getParentFile().mkdirs();
        // The file is written and the status set to successful before the broadcast, so whatever
        // handles ACTION_DOWNLOAD_COMPLETE for this id finds a finished file.
        Files.writeString(file.toPath(), content);
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    /**
     * Taps SAVE on the attachment and says yes; the DownloadManager finishes; taps SAVED and says
     * yes to open it. Returns the file saved and the intent that opens it.
     */
    private Object[] saveAndOpen(RecyclerView rows, String title, String link, Context context) throws Exception {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("SAVE", label(fileRow(rows, title, 0)));
        fileRow(rows, title, 0).findViewById(R.id.fileDownloadLayout).performClick();
        // In this dialog the negative button confirms the save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits until exactly one request is queued, laying the rows out on each check so the
        // row's new label is in place.
        waitFor(() -> shadowOf(manager).getRequestCount() == 1 && layout(rows));
        // The id is read from the first queued row, which is the only one since the count is 1.
        android.database.Cursor enqueued = manager.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(Uri.parse(link), shadowOf(shadowOf(manager).getRequest(id)).getUri());
        assertEquals("SAVING", label(fileRow(rows, title, 0)));

        // Clears the toasts shown so far, so the one read next comes from this download.
        ShadowToast.reset();
        File saved = finishDownload(context, id, "%PDF-1.4 attachment");
        assertEquals("Download complete", waitForToast());
        // The label changes once the broadcast is handled; laying out again lets fileRow read the
        // new text.
        layout(rows);
        assertEquals("SAVED", label(fileRow(rows, title, 0)));

        // Tapping a saved file opens another dialog, where the positive button opens the file;
        // nextStarted then returns the viewing intent.
        fileRow(rows, title, 0).findViewById(R.id.fileDownloadLayout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return new Object[] {saved, nextStarted()};
    }

    @Test
    public void activeAndOldAnnouncementsAreListedInTheirTabs() {
        signIn("asha@mail.example");
        AnnouncementsActivity activity = launch(AnnouncementsActivity.class);
        ViewPager pager = activity.findViewById(R.id.vpSchedule);

        // Tab 0 holds the active announcements and tab 1 the old ones, each in the order listed
        // here.
        assertEquals(List.of("Library closed on Saturday", "New batch of test series opens", "Results of the scholarship test"), titles(openTab(pager, 0)));
        assertEquals(List.of("Holiday list for 2023", "Fee deadline extended"), titles(openTab(pager, 1)));
    }

    @Test
    public void anAttachmentIsSavedThenOpened() throws Exception {
        signIn("asha@mail.example");
        AnnouncementsActivity activity = launch(AnnouncementsActivity.class);
        RecyclerView rows = openTab(activity.findViewById(R.id.vpSchedule), 0);

        Object[] savedAndOpened = saveAndOpen(rows, "Results of the scholarship test",
                "https://files.coaching.example/announcements/Scholarship-results.pdf", activity);
        File saved = (File) savedAndOpened[0];
        Intent open = (Intent) savedAndOpened[1];
        assertEquals("Scholarship-results.pdf", saved.getName());
        assertTrue(saved.getPath().startsWith(activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS).getPath()));
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The content URI ends with the file's path below getExternalFilesDir(null); the + 1 drops
        // the separator, so a file under the Download folder maps to
        // external_app_files/Download/... .
        assertEquals("content://com.tordero.iasprep.fileprovider/external_app_files/" + saved.getPath().substring(
                activity.getExternalFilesDir(null).getPath().length() + 1), open.getData().toString());
    }

    @Test
    public void theClassScheduleLoadsPageByPageAsItIsScrolled() {
        signIn("meera@mail.example");
        ClassScheduleActivity activity = launch(ClassScheduleActivity.class);
        ViewPager pager = activity.findViewById(R.id.vpSchedule);
        RecyclerView rows = openTab(pager, 0);
        // The first page holds 10 rows; scrolling to the last row loads the next 10, and the third
        // page adds 3, making 23.
        assertEquals(10, rows.getAdapter().getItemCount());

        rows.scrollToPosition(9);
        waitFor(() -> rows.getAdapter().getItemCount() == 20);
        rows.scrollToPosition(19);
        waitFor(() -> rows.getAdapter().getItemCount() == 23);
        layout(rows);
        List<String> expected = new ArrayList<>();
        // Weeks run newest first and the subject is SUBJECTS[(23 - week) % 12]: week 23 is Polity,
        // week 22 Economy, and week 11 comes back round to Polity.
        for (int week = 23; week >= 1; week--) {
            expected.add("Class schedule, week " + week + ": " + SUBJECTS[(23 - week) % SUBJECTS.length]);
        }
        assertEquals(expected, titles(rows));

        assertEquals(List.of("Class schedule, March: Polity", "Class schedule, April: Economy"), titles(openTab(pager, 1)));
    }

    @Test
    public void homeShowsTheClassScheduleToInternalStudents() {
        signIn("meera@mail.example");
        // Home is opened with pageNumber 8, and only the first two schedule titles it shows are
        // checked.
        HomeActivity home = launch(new Intent(app, HomeActivity.class).putExtra("pageNumber", 8), HomeActivity.class);
        RecyclerView[] rows = new RecyclerView[1];
        waitFor(() -> (rows[0] = home.findViewById(R.id.rvAnnouncements)) != null && rows[0].getAdapter().getItemCount() > 0 && layout(rows[0]));
        assertEquals(List.of("Class schedule, week 23: Polity", "Class schedule, week 22: Economy"), titles(rows[0]).subList(0, 2));
    }

    /**
     * The subject of each schedule week, cycled from week 23 downward.
     */
    private static final String[] SUBJECTS = {"Polity", "Economy", "Geography", "History", "Environment", "Ethics", "Science",
            "Art and culture", "Internal security", "International relations", "Society", "Governance"};

    @Test
    public void aScheduleAttachmentIsSavedThenOpened() throws Exception {
        signIn("meera@mail.example");
        ClassScheduleActivity activity = launch(ClassScheduleActivity.class);
        RecyclerView rows = openTab(activity.findViewById(R.id.vpSchedule), 0);

        // The attachment is on the week 22 schedule row and goes through the same save-and-open
        // steps as an announcement's.
        Object[] savedAndOpened = saveAndOpen(rows, "Class schedule, week 22: Economy",
                "https://files.coaching.example/schedule/Schedule-week-22.pdf", activity);
        assertEquals("Schedule-week-22.pdf", ((File) savedAndOpened[0]).getName());
        assertEquals(Intent.ACTION_VIEW, ((Intent) savedAndOpened[1]).getAction());
    }

    @Test
    public void anExpiredSessionOpensLogin() {
        // With the stored token set to "expired", each of the two screens starts LoginActivity
        // when launched.
        SharedPreferenceManager.getInstance(app).setToken("expired");
        launch(AnnouncementsActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        launch(ClassScheduleActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
