/*
 * Exercises the question detail screen the way a user would. The tests cover answering from the
 * gallery or camera through the upload sheet, rotating while a photo is open full screen, editing
 * and deleting an answer through its menu, read-only feedback views, refusing an empty submission,
 * and an unknown token. Picker and camera results are delivered through Robolectric shadows, and
 * the outcome is checked both on screen and in the JSON user record returned by stub.user. In that
 * record, each answer lists file ids that are resolved against mains_files. The upload sheet is a
 * static single instance, so @Before clears it, and each test fetches it with
 * UploadFragment.getInstance(null) only after the screen has shown it.
 */
package com.tordero.iasprep.activity.mainsquestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.fragment.UploadFragment;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainsQuestionDetailActivityTest extends AppTest {

    @Before
    public void newUploadSheet() throws Exception {
        // The upload sheet is one instance for the whole process; each test is a fresh start.
        Field instance = UploadFragment.class.getDeclaredField("uploadFragmentInstance");
        instance.setAccessible(true);
        // A static field is written with null as the target object. The second null clears the
        // held instance, so the next getInstance call in a test sees the sheet this test's screen
        // created.
        instance.set(null, null);
    }

    @Test
    public void twoPhotosFromTheGalleryBecomeTheAnswerShownOnTheQuestion() throws Exception {
        signInWithProfile("asha@mail.example");
        // Camera permission is granted before the screen opens, as in the other gallery and camera
        // tests here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainsQuestionDetailActivity detail = open("mdq-101");

        Uri page1 = galleryPhoto("page1.jpg");
        Uri page2 = galleryPhoto("page2.jpg");
        detail.findViewById(R.id.galleryCard).performClick();
        // The gallery card starts a picker for result. pick idles the main looper, takes that
        // request and answers it with the photo's content uri.
        pick(detail, page1);
        // Fetched only after the first pick has been delivered, so this is the sheet the screen
        // showed for this test.
        UploadFragment sheet = UploadFragment.getInstance(null);
        // The counter text is the signal that the picked photo was read and added. After the
        // second pick it must reach 2.
        waitFor(() -> filesAdded(sheet).equals("Images Added : 1"));
        sheet.getView().findViewById(R.id.addMoreLayout).performClick();
        pick(detail, page2);
        waitFor(() -> filesAdded(sheet).equals("Images Added : 2"));
        sheet.getView().findViewById(R.id.submitAnswerLayout).performClick();

        RecyclerView images = detail.findViewById(R.id.rvAnswerImages);
        // The adapter can still be null while the answer is being saved, so it is checked before
        // the two images are counted.
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 2);
        assertTrue(detail.findViewById(R.id.answerImagesLayout).isShown());
        // A freshly submitted answer has no evaluation yet, so the no-feedback area is expected to
        // show beside the images.
        assertTrue(detail.findViewById(R.id.noFeedbackLayout).isShown());
        JsonNode answer = answerTo("asha@mail.example", "mdq-101");
        // The stored names must match both gallery files in pick order. They come from fileName,
        // the file's name on disk, which is not necessarily the display name given to
        // galleryPhoto.
        assertEquals(List.of(fileName(page1), fileName(page2)), fileNames("asha@mail.example", answer));
        // Every file stored for the answer must be a JPEG with non-empty data, so the uploaded
        // bytes came from the written files.
        for (JsonNode file : files("asha@mail.example", answer)) {
            assertEquals("image/jpeg", file.get("content_type").asText());
            assertTrue(file.get("data").binaryValue().length > 0);
        }
    }

    @Test
    public void aPhotoWithNoFileOnThePhoneUploadsNothingAndLeavesTheSheetUsable() throws Exception {
        signInWithProfile("asha@mail.example");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainsQuestionDetailActivity detail = open("mdq-101");
        Uri page1 = galleryPhoto("page1.jpg");
        detail.findViewById(R.id.galleryCard).performClick();
        pick(detail, page1);
        UploadFragment sheet = UploadFragment.getInstance(null);
        waitFor(() -> filesAdded(sheet).equals("Images Added : 1"));
        sheet.getView().findViewById(R.id.addMoreLayout).performClick();
        // A photo kept only in a cloud album: the phone has no file path for it.
        pick(detail, Uri.parse("content://photos.cloud.example/photo/7"));
        // Idling runs whatever the failed read posted to the main thread, so the checks below see
        // the sheet after it has settled.
        shadowOf(Looper.getMainLooper()).idle();

        // The sheet must stay usable: add-more is still clickable, the progress bar is hidden, and
        // the count is still 1 from the first photo.
        assertTrue(sheet.getView().findViewById(R.id.addMoreLayout).isClickable());
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.pbSubmitAnswer).getVisibility());
        assertEquals("Images Added : 1", filesAdded(sheet));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedAsTheAnswer() throws Exception {
        // As on a phone, the public Pictures folder lies in external storage, where the app's
        // file provider shares files from.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        signInWithProfile("asha@mail.example");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainsQuestionDetailActivity detail = open("mdq-101");

        detail.findViewById(R.id.cameraCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera request is taken from the shadow after idling. Its action shows that an
        // image-capture intent was sent.
        IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app saves the photo where it was asked to (Pictures/<name>), then reports success.
        writeJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), detail.clickedPictureName));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // idle alone runs only tasks that are due now. idleFor advances the clock by eight seconds
        // so that delayed work posted after the result also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        UploadFragment sheet = UploadFragment.getInstance(null);
        waitFor(() -> filesAdded(sheet).equals("Images Added : 1"));
        sheet.getView().findViewById(R.id.submitAnswerLayout).performClick();

        RecyclerView images = detail.findViewById(R.id.rvAnswerImages);
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 1);
        // Exactly one file is stored, and its name is the picture name chosen by the activity.
        assertEquals(List.of(detail.clickedPictureName), fileNames("asha@mail.example", answerTo("asha@mail.example", "mdq-101")));
    }

    @Test
    public void aChosenPhotoOpenedFullScreenIsStillShownAfterTheScreenTurns() throws Exception {
        signInWithProfile("asha@mail.example");
        // Built through an ActivityController instead of launch, so that the same screen can be
        // recreated later as a rotation would do.
        ActivityController<MainsQuestionDetailActivity> screen = Robolectric.buildActivity(MainsQuestionDetailActivity.class,
                new Intent(app, MainsQuestionDetailActivity.class).putExtra("question_id", "mdq-101")).setup();
        MainsQuestionDetailActivity detail = screen.get();
        waitFor(() -> text(detail, R.id.txtMainsDailyDate).length() > 0);
        Uri page1 = galleryPhoto("page1.jpg");
        detail.findViewById(R.id.galleryCard).performClick();
        pick(detail, page1);
        UploadFragment sheet = UploadFragment.getInstance(null);
        waitFor(() -> filesAdded(sheet).equals("Images Added : 1"));
        RecyclerView thumbnails = sheet.getView().findViewById(R.id.rvAnswerImages);
        // The thumbnails must be laid out before their first holder can be found and clicked.
        layout(thumbnails);
        thumbnails.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate destroys the activity and builds a new one from saved state, as a configuration
        // change does.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // The full-screen dialog is looked up by the tag "gallery" on the new activity's fragment
        // manager. Finding it with its one page and a visible delete control shows it was restored
        // along with the chosen photo.
        DialogFragment gallery = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("gallery");
        ViewPager pages = gallery.getView().findViewById(R.id.vpImageGallery);
        assertEquals(1, pages.getAdapter().getCount());
        assertTrue(gallery.getView().findViewById(R.id.deleteLayout).isShown());
    }

    @Test
    public void editingTheAnswerToRemoveAnImageKeepsTheOther() {
        // Background tasks start after the work already queued on the main thread, as on a phone,
        // so the sheet shown just before the answer's images are fetched is there for the reply.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
        signInWithProfile("neha@mail.example");
        MainsQuestionDetailActivity detail = open("mdq-105");
        RecyclerView images = detail.findViewById(R.id.rvAnswerImages);
        // This user's answer to the question already holds two images in the data, and they are
        // shown on open.
        assertEquals(2, images.getAdapter().getItemCount());

        choose(detail, R.id.nav_edit);
        UploadFragment sheet = UploadFragment.getInstance(null);
        // Edit opens the sheet pre-filled with the answer's existing images, so the count starts
        // at 2.
        waitFor(() -> filesAdded(sheet).equals("Images Added : 2"));
        RecyclerView thumbnails = sheet.getView().findViewById(R.id.rvAnswerImages);
        thumbnails.measure(0, 0);
        thumbnails.layout(0, 0, 1080, 1920);
        // Deleting the first thumbnail updates the count at once; the next assertion does not
        // wait.
        thumbnails.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteImageLayout).performClick();
        assertEquals("Images Added : 1", filesAdded(sheet));
        sheet.getView().findViewById(R.id.submitAnswerLayout).performClick();

        // After resubmitting, the screen's list shrinks to one, and the stored answer keeps only
        // the second image.
        waitFor(() -> images.getAdapter().getItemCount() == 1);
        assertEquals(List.of("crisis-ethics-2.jpg"), fileNames("neha@mail.example", answerTo("neha@mail.example", "mdq-105")));
        // The removed image is deleted from the stand-in too.
        waitFor(() -> stub.user("neha@mail.example").get("mains_files").size() == 1);
    }

    @Test
    public void deletingTheAnswerBringsBackTheUploadChoices() {
        signInWithProfile("neha@mail.example");
        MainsQuestionDetailActivity detail = open("mdq-105");

        choose(detail, R.id.nav_delete);
        // In this confirmation, the negative button is the one that deletes, as the checks that
        // follow show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // With the answer gone, the no-answer area and gallery card return, the answer menu is
        // hidden, and no answer for the question remains stored.
        waitFor(() -> detail.findViewById(R.id.noAnswerLayout).isShown());
        assertTrue(detail.findViewById(R.id.galleryCard).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.menu).getVisibility());
        assertEquals(null, answerTo("neha@mail.example", "mdq-105"));
    }

    @Test
    public void feedbackOtherAnswersAndTheModelAnswerComeFromTheData() {
        signInWithProfile("asha@mail.example");
        MainsQuestionDetailActivity evaluated = open("mdq-102");
        RecyclerView feedback = evaluated.findViewById(R.id.rvFeedback);
        layout(feedback);
        // The feedback list for an evaluated answer names the evaluator. The edit menu is hidden,
        // so an evaluated answer cannot be changed.
        assertTrue(texts(feedback).contains("EVALUATED BY : S. Iyer"));
        assertEquals(View.GONE, evaluated.findViewById(R.id.menu).getVisibility());
        RecyclerView images = evaluated.findViewById(R.id.rvAnswerImages);
        layout(images);
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgAnswer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment gallery = (DialogFragment) evaluated.getSupportFragmentManager().findFragmentByTag("gallery");
        // Opening an image full screen hides the action bar, and the gallery's back control brings
        // it back.
        assertFalse(evaluated.getSupportActionBar().isShowing());
        gallery.getView().findViewById(R.id.backLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(evaluated.getSupportActionBar().isShowing());

        // Each open launches a separate screen and waits for its own data, so one test can check
        // three questions in different states.
        MainsQuestionDetailActivity answered = open("mdq-101");
        RecyclerView others = answered.findViewById(R.id.rvOtherAnswers);
        layout(others);
        // Other users' answers are listed by author, and the model answer text is shown in full.
        assertTrue(texts(others).containsAll(List.of("ANSWER BY: Meera Iyer", "ANSWER BY: Ravi Kumar")));
        assertTrue(text(answered, R.id.txtMainsDailyModelAnswer).contains("Article 280"));

        MainsQuestionDetailActivity unanswered = open("mdq-103");
        // A question with no other answers shows the empty message. Its model answer text carries
        // the publish time in place of the answer.
        assertTrue(unanswered.findViewById(R.id.txtNoOtherAnswer).isShown());
        assertTrue(text(unanswered, R.id.txtMainsDailyModelAnswer).contains("published on 2099-12-31 , 12:30"));
    }

    @Test
    public void submittingWithoutAnImageIsRefused() {
        signInWithProfile("asha@mail.example");
        MainsQuestionDetailActivity detail = open("mdq-101");
        detail.findViewById(R.id.galleryCard).performClick();
        // Idling lets the sheet appear before it is fetched. No photo is picked, so the sheet
        // holds zero images.
        shadowOf(Looper.getMainLooper()).idle();

        UploadFragment.getInstance(null).getView().findViewById(R.id.submitAnswerLayout).performClick();

        // The toast text is compared verbatim, spelling included.
        assertEquals("Please upload atleast 1 image", waitForToast());
        // A refused submission stores nothing for the question.
        assertEquals(null, answerTo("asha@mail.example", "mdq-101"));
    }

    @Test
    public void aTokenTheServerDoesNotKnowLeadsToLogin() {
        // The token is put straight into preferences without signing in. The server does not know
        // it, and the screen is expected to send the user to login.
        SharedPreferenceManager.getInstance(app).setToken("expired-token");
        launch(new Intent(app, MainsQuestionDetailActivity.class).putExtra("question_id", "mdq-101"), MainsQuestionDetailActivity.class);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- helpers ----

    private MainsQuestionDetailActivity open(String questionId) {
        MainsQuestionDetailActivity detail = launch(new Intent(app, MainsQuestionDetailActivity.class).putExtra("question_id", questionId),
                MainsQuestionDetailActivity.class);
        // The date text is filled only when the question's data has been bound, so every test
        // reads the screen after that point.
        waitFor(() -> text(detail, R.id.txtMainsDailyDate).length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String filesAdded(UploadFragment sheet) {
        return ((TextView) sheet.getView().findViewById(R.id.txtFilesSelected)).getText().toString();
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        // A 1080 by 1920 pass gives the lists in these tests room to bind their first holders.
        list.layout(0, 0, 1080, 1920);
    }

    /** A photo in the phone's gallery: its media-store entry and the JPEG file behind it. */
    private Uri galleryPhoto(String name) throws IOException {
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        photo.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The insert returns a content uri like the one a gallery app hands back.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // The media store assigns the file path. It is read from the DATA column and a JPEG is
        // written there, so the app can open the file behind the uri.
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // The uri names a single row, so the first row holds the path.
            row.moveToFirst();
            writeJpeg(new File(row.getString(0)));
        }
        return uri;
    }

    /** The name of the photo's file, as the gallery keeps it. */
    private String fileName(Uri photo) {
        try (Cursor row = app.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return new File(row.getString(0)).getName();
        }
    }

    private static void writeJpeg(File file) throws IOException {
        // The parent directories may not exist yet, and FileOutputStream would fail without them.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 60 by 80 bitmap compressed at quality 90 gives a small but valid JPEG with
            // non-zero length, as the upload checks require.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The gallery app hands the chosen photo back to the screen that asked for it. */
    private static void pick(Activity activity, Uri photo) {
        // Idling first lets the click's request be recorded before it is read from the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must have wrapped its picker in a chooser; otherwise this request belongs to
        // something else.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // RESULT_OK with the photo's uri as data is what a gallery app returns for one chosen
        // photo.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Opens the answer's ⋮ menu and picks an item. */
    private static void choose(MainsQuestionDetailActivity detail, int item) {
        detail.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item-click listener is invoked directly with the menu item, as a tap on that entry
        // would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** The user's answer to the question as the stand-in holds it, or null. */
    private JsonNode answerTo(String user, String questionId) {
        // path rather than get, so a user with no answers yields an empty iteration and the method
        // returns null.
        for (JsonNode answer : stub.user(user).path("mains_daily_answers")) {
            if (answer.get("question_id").asText().equals(questionId)) {
                return answer;
            }
        }
        return null;
    }

    /** The names of the answer's files as the stand-in keeps them. */
    private List<String> fileNames(String user, JsonNode answer) {
        List<String> names = new ArrayList<>();
        for (JsonNode file : files(user, answer)) {
            names.add(file.get("name").asText());
        }
        return names;
    }

    /**
     * Resolves each id in the answer's files against mains_files, keeping the answer's id order.
     * An id with no match is skipped, and an id matching two records adds both.
     */
    private List<JsonNode> files(String user, JsonNode answer) {
        List<JsonNode> files = new ArrayList<>();
        for (JsonNode id : answer.get("files")) {
            for (JsonNode file : stub.user(user).get("mains_files")) {
                if (file.get("file_id").asText().equals(id.asText())) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
