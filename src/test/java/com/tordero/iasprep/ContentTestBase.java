package com.tordero.iasprep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.fragment.ArticleDateDialogFragmentPopUp;
import com.tordero.iasprep.fragment.ArticleDialogFragmentPopUp;
import com.tordero.iasprep.fragment.CurrentAffairDialogFragmentPopUp;
import com.tordero.iasprep.fragment.ExclusiveArticleDialogFragmentPopUp;
import com.tordero.iasprep.fragment.ExclusiveMentorArticleDialogFragmentPopUp;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.fragment.MentorArticleDateDialogFragmentPopUp;
import com.tordero.iasprep.fragment.MentorArticleDialogFragmentPopUp;
import com.tordero.iasprep.util.TTSManager;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backendstub.BackendStub;

/**
 * Base of the reading-content tests: a screen tall enough for every row of a list to be laid out,
 * and helpers for Home on a given page, lists, dialogs, the phone's download manager finishing a
 * download, and the network going away.
 */
@Config(qualifiers = "h20000dp")
public abstract class ContentTestBase extends AppTest {

    @Before
    public void freshAppState() throws Exception {
        // The app keeps one speech engine for the process; each test gets a new one.
        TTSManager.getInstance().shutdown();
        // Screen state the app keeps in static fields, left over from the previous test.
        ArticleDialogFragmentPopUp.isOpen = false;
        ExclusiveArticleDialogFragmentPopUp.isOpen = false;
        MentorArticleDialogFragmentPopUp.isOpen = false;
        ExclusiveMentorArticleDialogFragmentPopUp.isOpen = false;
        ArticleDateDialogFragmentPopUp.isOpen = false;
        MentorArticleDateDialogFragmentPopUp.isOpen = false;
        CurrentAffairDialogFragmentPopUp.isOpen = false;
        FeedFragment.ARTICLE_BEING_SPOKEN = -1;
    }

    /** Home, signed in as the user, on the given page of its pager. */
    protected HomeActivity home(String user, int page) {
        signIn(user);
        Intent intent = new Intent(app, HomeActivity.class).putExtra("pageNumber", page);
        return launch(intent, HomeActivity.class);
    }

    /** The view of the activity's fragment of that class, once it has one. */
    protected View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /** Waits until the list (found by id under root) has at least n rows. */
    protected RecyclerView list(View root, int id, int n) {
        waitFor(() -> root.findViewById(id) != null && ((RecyclerView) root.findViewById(id)).getAdapter() != null
                && ((RecyclerView) root.findViewById(id)).getAdapter().getItemCount() >= n);
        RecyclerView rv = root.findViewById(id);
        idle();
        return rv;
    }

    protected RecyclerView list(Activity activity, int id, int n) {
        return list(activity.getWindow().getDecorView(), id, n);
    }

    /** Runs the main looper, with time enough for a frame, so changed lists are laid out again. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The view of the list's row at the position. */
    protected static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The latest alert dialog shown (framework or AndroidX; progress dialogs are passed over), or null. */
    protected static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof android.app.AlertDialog || shown.get(i) instanceof AlertDialog) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    protected static void tapDialogButton(int which) {
        Dialog dialog = latestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /**
     * Does what the phone's download manager does with the latest request given through the
     * context: writes the file where the request asked, then broadcasts that it is complete.
     */
    protected void finishLatestDownload(Context context) throws Exception {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = shadowOf(dm).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("%PDF-1.4 " + shadowOf(request).getUri()).getBytes());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /** The latest request given to the download manager of the context. */
    protected static DownloadManager.Request latestDownload(Context context) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(dm).getRequestCount() == 0 ? null : shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
    }

    /** The backend can no longer be reached (until the stand-in is started again). */
    protected static void goOffline() {
        ((HttpServer) System.getProperties().get("backendstub.server")).stop(0);
        System.getProperties().remove("backendstub.server");
    }

    protected static void goOnline() throws Exception {
        BackendStub.start();
    }
}
