/*
 * Exercises the test-series screen. The tests cover uploading an answer sheet as one PDF or as
 * photos through UploadMainsTestFragment, deleting an uploaded photo, downloading and then opening
 * the question paper, rendering each submission state from the data, refusing an empty submission,
 * and an unknown token. Results come back through Robolectric shadows. Uploads are checked in the
 * user record from stub.user, where each submission lists file ids resolved against mains_files.
 * Two @Before steps run for every test: one clears the static upload sheet, and one makes Retrofit
 * choose its main-thread callbacks before any request is made.
 */
package com.tordero.iasprep.activity.mainstestseries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.fragment.UploadMainsTestFragment;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MainsTestActivityTest extends AppTest {

    /**
     * A small PDF-shaped byte array. The upload test compares the stored data to it byte for byte,
     * and the download test writes it as the saved paper.
     */
    private static final byte[] PDF = "%PDF-1.4\n% answer sheet of the test\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    @Before
    public void newUploadSheet() throws Exception {
        // The upload sheet is one instance for the whole process; each test is a fresh start.
        Field instance = UploadMainsTestFragment.class.getDeclaredField("uploadFragmentInstance");
        instance.setAccessible(true);
        // Clears the static sheet, as in the detail tests, so getInstance returns the one this
        // test's screen shows.
        instance.set(null, null);
    }

    @Before
    public void retrofitAnswersOnTheMainThreadAsOnAPhone() throws Exception {
        // Retrofit picks its platform once, by the VM's name: on a phone ("Dalvik") it calls back
        // on the main thread. Robolectric's VM has another name, so Retrofit is shown the phone's
        // while it picks (OkHttp has picked its own before).
        okhttp3.internal.platform.Platform.get();
        // Saved first so that the finally block restores the VM's own name even if loading the
        // class throws.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Class.forName with initialize set to true runs Retrofit's Platform setup now, while
            // the property says Dalvik. Restoring the property afterwards leaves that choice in
            // place.
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Test
    public void anAnswerSheetPdfIsUploadedAndSubmitted() throws Exception {
        signInWithProfile("asha@mail.example");
        // Storage read permission is granted for the PDF picker path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainsTestActivity test = open("mt-11");
        // The upload area is shown before anything is submitted, and checked again later to be
        // hidden.
        assertTrue(test.findViewById(R.id.llUploadAnswer).isShown());
        Uri pdf = document("answer-sheet.pdf", "application/pdf", PDF);

        test.findViewById(R.id.pdfLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult picker = shadowOf(test).getNextStartedActivityForResult();
        // The picker is a chooser, and the intent it wraps under EXTRA_INTENT must ask for
        // application/pdf.
        assertEquals("application/pdf", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(test).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pdf));
        UploadMainsTestFragment sheet = UploadMainsTestFragment.getInstance(null);
        // The sheet's title switches to the file's display name once the PDF has been added.
        waitFor(() -> ((TextView) sheet.getView().findViewById(R.id.tvResumeTitle)).getText().toString().equals("answer-sheet.pdf"));
        sheet.getView().findViewById(R.id.submitAnswerLayout).performClick();

        // After submitting, the answer area replaces the upload area.
        waitFor(() -> test.findViewById(R.id.llAnswer).isShown());
        assertFalse(test.findViewById(R.id.llUploadAnswer).isShown());
        List<JsonNode> files = submittedFiles("asha@mail.example", "mt-11");
        assertEquals(1, files.size());
        assertEquals("application/pdf", files.get(0).get("content_type").asText());
        // The stored file must be the PDF's exact bytes with its content type kept.
        assertArrayEquals(PDF, files.get(0).get("data").binaryValue());
    }

    @Test
    public void answerPhotosAreUploadedOneByOneAndARemovedOneIsDeletedFromTheServer() throws Exception {
        signInWithProfile("asha@mail.example");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainsTestActivity test = open("mt-11");
        Uri page1 = document("page1.jpg", "image/jpeg", jpeg());
        Uri page2 = document("page2.jpg", "image/jpeg", jpeg());
        // Names are taken from the files on disk, since those are the names expected in the stored
        // records.
        String name1 = new File(path(page1)).getName();
        String name2 = new File(path(page2)).getName();

        test.findViewById(R.id.galleryLayout).performClick();
        pick(test, page1);
        UploadMainsTestFragment sheet = UploadMainsTestFragment.getInstance(null);
        waitFor(() -> filesAdded(sheet).equals("Images Added : 1"));
        sheet.getView().findViewById(R.id.addMoreLayout).performClick();
        pick(test, page2);
        waitFor(() -> filesAdded(sheet).equals("Images Added : 2"));
        // Each photo is uploaded as it is added, before any submit, so both names are already in
        // mains_files.
        assertTrue(uploadedNames("asha@mail.example").containsAll(List.of(name1, name2)));

        RecyclerView thumbnails = sheet.getView().findViewById(R.id.rvAnswerImages);
        thumbnails.measure(0, 0);
        thumbnails.layout(0, 0, 1080, 1920);
        thumbnails.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteImageLayout).performClick();
        // Deleting a thumbnail must also remove the first photo's record from mains_files.
        waitFor(() -> !uploadedNames("asha@mail.example").contains(name1));
        assertEquals("Images Added : 1", filesAdded(sheet));
        sheet.getView().findViewById(R.id.submitAnswerLayout).performClick();

        waitFor(() -> test.findViewById(R.id.llAnswer).isShown());
        List<JsonNode> files = submittedFiles("asha@mail.example", "mt-11");
        assertEquals(1, files.size());
        // The submission holds only the photo that was kept.
        assertEquals(name2, files.get(0).get("name").asText());
    }

    @Test
    public void aPhotoWithNoFileOnThePhoneUploadsNothingAndLeavesTheSheetUsable() throws Exception {
        signInWithProfile("asha@mail.example");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainsTestActivity test = open("mt-11");
        Uri page1 = document("page1.jpg", "image/jpeg", jpeg());
        test.findViewById(R.id.galleryLayout).performClick();
        pick(test, page1);
        UploadMainsTestFragment sheet = UploadMainsTestFragment.getInstance(null);
        waitFor(() -> filesAdded(sheet).equals("Images Added : 1"));
        sheet.getView().findViewById(R.id.addMoreLayout).performClick();
        // A photo kept only in a cloud album: the phone has no file path for it.
        pick(test, Uri.parse("content://photos.cloud.example/photo/7"));
        // Idling runs what the failed read posted, so the sheet is checked after it has settled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sheet.getView().findViewById(R.id.addMoreLayout).isClickable());
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.pbSubmitAnswer).getVisibility());
        assertEquals("Images Added : 1", filesAdded(sheet));
    }

    @Test
    public void theQuestionPaperIsDownloadedThenOpened() throws Exception {
        signInWithProfile("asha@mail.example");
        // A static map keyed by download id. It is cleared so that the only entry after the click
        // belongs to this test.
        MainsTestActivity.QUESTION_BEING_DOWNLOADED.clear();
        MainsTestActivity test = open("mt-11");
        RecyclerView papers = test.findViewById(R.id.rvQuestions);
        papers.measure(0, 0);
        papers.layout(0, 0, 1080, 1920);

        // Tapping a paper that has not been downloaded asks for confirmation, naming the file.
        papers.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to download GS2_Polity_Governance_QP.pdf?", shadowOf(confirm).getMessage().toString());
        // In this dialog, the negative button starts the download.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !MainsTestActivity.QUESTION_BEING_DOWNLOADED.isEmpty());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The single key is the download id used to read back the request the screen enqueued.
        long id = MainsTestActivity.QUESTION_BEING_DOWNLOADED.keySet().iterator().next();
        // The request's uri must point at the paper for this test id and file name.
        assertEquals("https://media-bucket.example/media/mains/tests/mt-11/GS2_Polity_Governance_QP.pdf",
                shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

        // The download manager saves the file where it was told to.
        File saved = new File(shadowOf(shadowOf(downloads).getRequest(id)).getDestination().getPath());
        // The destination directory may not exist, so it is created before the PDF bytes are
        // written there.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), PDF);
        // With the file now saved, tapping the row again shows a different dialog, whose positive
        // button opens the paper.
        papers.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The paper is opened with a view intent typed as PDF.
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void theSubmissionStateAndEvaluationComeFromTheData() {
        signInWithProfile("asha@mail.example");
        MainsTestActivity evaluated = open("mt-12");
        // Marks are shown as obtained over total, each with one decimal.
        assertEquals("Marks Obtained : 112.5/250.0", text(evaluated, R.id.tvMarksObtained));
        assertTrue(evaluated.findViewById(R.id.evaluatedAnswerCard).isShown());
        assertTrue(evaluated.findViewById(R.id.llAnswer).isShown());
        assertFalse(evaluated.findViewById(R.id.llUploadAnswer).isShown());

        MainsTestActivity rejected = open("mt-15");
        // A rejected submission shows the reason, relabels the upload prompt for re-upload, shows
        // the resubmission deadline, and keeps the upload area open.
        assertEquals("Pages 3 and 4 are not legible. Please scan them again.", text(rejected, R.id.tvRejectReason));
        assertEquals("Re-Upload your Answer sheet", text(rejected, R.id.tvUpload));
        assertEquals("Last Date of Re-Submission - 31 DEC' 2099", text(rejected, R.id.tvResubmitDate));
        assertTrue(rejected.findViewById(R.id.llUploadAnswer).isShown());

        MainsTestActivity missed = open("mt-13");
        // Once the deadline has passed, a notice replaces the upload area.
        assertEquals("The Submission Deadline is Over. You can not upload answer now. ", text(missed, R.id.tvEvaluated));
        assertFalse(missed.findViewById(R.id.llUploadAnswer).isShown());
        missed.findViewById(R.id.solutionCard).performClick();
        // The solution card starts an intent whose data is the test's solutions PDF.
        assertEquals("https://media-bucket.example/media/mains/tests/mt-13/GS4_Ethics_Solutions.pdf", nextStarted().getDataString());

        MainsTestActivity scheduled = open("mt-14");
        assertEquals("Question Paper will be uploaded on the scheduled date and time 01 JUN 2099, 10:00 AM", text(scheduled, R.id.tvEvaluated));
        assertEquals("10 JUN 2099, 11:59 PM", text(scheduled, R.id.tvLastDate));
        // A scheduled test shows when the paper will be published, hides the paper list, and
        // offers no upload.
        assertFalse(scheduled.findViewById(R.id.rvQuestions).isShown());
        assertFalse(scheduled.findViewById(R.id.llUploadAnswer).isShown());
    }

    @Test
    public void submittingWithoutAnUploadedFileIsRefused() {
        signInWithProfile("asha@mail.example");
        MainsTestActivity test = open("mt-11");
        test.findViewById(R.id.galleryLayout).performClick();
        // Idling lets the sheet appear before it is fetched with no file added.
        shadowOf(Looper.getMainLooper()).idle();

        UploadMainsTestFragment.getInstance(null).getView().findViewById(R.id.submitAnswerLayout).performClick();

        assertEquals("Please upload atleast 1 image", waitForToast());
        // A refused submission leaves no submitted files for the test.
        assertTrue(submittedFiles("asha@mail.example", "mt-11").isEmpty());
    }

    @Test
    public void aTokenTheServerDoesNotKnowLeadsToLogin() {
        SharedPreferenceManager.getInstance(app).setToken("expired-token");
        // test_name is passed too, as in the open helper.
        launch(new Intent(app, MainsTestActivity.class).putExtra("test_id", "mt-11").putExtra("test_name", "GS Paper II"), MainsTestActivity.class);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- helpers ----

    private MainsTestActivity open(String testId) {
        // test_name is set to the id because none of these tests checks the title.
        MainsTestActivity test = launch(new Intent(app, MainsTestActivity.class).putExtra("test_id", testId).putExtra("test_name", testId),
                MainsTestActivity.class);
        // The question-count text is filled only once the test's data is bound, so each test reads
        // a loaded screen.
        waitFor(() -> text(test, R.id.tvNoOfQuestion).length() > 0);
        return test;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String filesAdded(UploadMainsTestFragment sheet) {
        return ((TextView) sheet.getView().findViewById(R.id.txtFilesSelected)).getText().toString();
    }

    private static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A blank 60 by 80 bitmap compressed at quality 90, giving small valid JPEG bytes.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A file on the phone: its media-store entry and the file behind it. */
    private Uri document(String name, String mimeType, byte[] content) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // Images go to Pictures through the images table. Any other type goes to Downloads through
        // the downloads table.
        boolean image = mimeType.startsWith("image/");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS);
        Uri uri = app.getContentResolver().insert(image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        // The media store picks the file's path. The content is written there so the uri resolves
        // to a readable file.
        File file = new File(path(uri));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return uri;
    }

    private String path(Uri uri) {
        // The uri names one row, so the first row's DATA column is the file path.
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    /** The gallery app hands the chosen photo back to the screen that asked for it. */
    private static void pick(Activity activity, Uri photo) {
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must have wrapped its picker in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The names of the files the user has uploaded, as the stand-in keeps them. */
    private List<String> uploadedNames(String user) {
        List<String> names = new ArrayList<>();
        // path rather than get, so a user with no files gives an empty list.
        for (JsonNode file : stub.user(user).path("mains_files")) {
            names.add(file.get("name").asText());
        }
        return names;
    }

    /** The files of the user's submission for the test, as the stand-in keeps them. */
    private List<JsonNode> submittedFiles(String user, String testId) {
        List<JsonNode> files = new ArrayList<>();
        for (JsonNode submission : stub.user(user).path("mains_test_submissions")) {
            if (submission.get("test_id").asText().equals(testId)) {
                for (JsonNode id : submission.get("files")) {
                    for (JsonNode file : stub.user(user).get("mains_files")) {
                        if (file.get("file_id").asText().equals(id.asText())) {
                            files.add(file);
                        }
                    }
                }
            }
        }
        return files;
    }
}
