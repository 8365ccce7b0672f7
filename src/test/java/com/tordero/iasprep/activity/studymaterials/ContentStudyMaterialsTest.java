/*
 * Checks the study materials tab and the monthly materials screen. The tab lists recent materials
 * and months, and a material is saved through DownloadManager and then opened. The download test
 * steps the row's label from save to saving to saved. It drives the shadowed DownloadManager with
 * latestDownload and finishLatestDownload, and answers each confirmation dialog by button.
 */
package com.tordero.iasprep.activity.studymaterials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.ContentTestBase;
import com.tordero.iasprep.R;
import com.tordero.iasprep.fragment.StudyMaterialFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContentStudyMaterialsTest extends ContentTestBase {

    @Test
    public void materialsTabShowsRecentMaterialsAndOpensAMonth() {
        View tab = fragmentView(home("asha@mail.example", 3), StudyMaterialFragment.class);
        RecyclerView recent = list(tab, R.id.rvRecentStudyMaterials, 3);
        assertTrue(texts(recent).contains("Parliament: a compilation of notes"));
        RecyclerView months = list(tab, R.id.rvAllMonthsStudyMaterials, 2);
        assertEquals("May, 2024", ((TextView) row(months, 0).findViewById(R.id.txtMonthLabel)).getText().toString());

        row(months, 0).findViewById(R.id.cardMonthCurrentAffairs).performClick();
        Intent month = nextStarted();
        assertEquals(StudyMaterialsMonthActivity.class.getName(), month.getComponent().getClassName());
        // The month goes as a string extra, "5" for the "May, 2024" row.
        assertEquals("5", month.getStringExtra("month"));
    }

    @Test
    public void aMaterialIsSavedThroughTheDownloadManagerAndThenOpened() throws Exception {
        signInWithProfile("asha@mail.example");
        StudyMaterialsMonthActivity month = launch(new Intent(app, StudyMaterialsMonthActivity.class)
                .putExtra("year", "2024").putExtra("month", "5"), StudyMaterialsMonthActivity.class);
        RecyclerView day = row(list(month, R.id.rvDateStudyMaterials, 1), 0).findViewById(R.id.rvStudyMaterials);
        View material = row(day, 0);
        TextView label = material.findViewById(R.id.txtDownloadStudyMaterial);
        assertEquals("Parliament: a compilation of notes", ((TextView) material.findViewById(R.id.txtStudyMaterialHeader)).getText().toString());
        assertEquals(app.getString(R.string.save), label.getText().toString());

        material.findViewById(R.id.downloadMaterialLayout).performClick();
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);   // "Yes"
        // The request is queued after the dialog closes, so the test waits for it before reading
        // its URI.
        waitFor(() -> latestDownload(month) != null);
        DownloadManager.Request request = latestDownload(month);
        assertEquals("https://coaching.example/media/materials/parliament-notes.pdf", shadowOf(request).getUri().toString());
        // The label moves to "saving" only once the request is queued.
        waitFor(() -> label.getText().toString().equals(app.getString(R.string.saving)));

        finishLatestDownload(month);
        assertEquals(app.getString(R.string.download_complete), waitForToast());
        // The row is looked up again after the download finishes, since the list may have rebound
        // it when its state changed to saved.
        View saved = row(day, 0);
        assertEquals(app.getString(R.string.saved), ((TextView) saved.findViewById(R.id.txtDownloadStudyMaterial)).getText().toString());

        // Tapping a saved material asks again, and here the positive button opens the file.
        saved.findViewById(R.id.downloadMaterialLayout).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);   // "Open"
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is handed over with ACTION_VIEW as a FileProvider content URI ending in the
        // saved file's name; the actual URI is the failure message.
        assertTrue(open.getDataString(), open.getDataString().startsWith("content://com.tordero.iasprep.fileprovider/")
                && open.getDataString().endsWith("/parliament-notes.pdf"));
    }
}
