/*
 * Loads one daily mains question by its id and fills the screen with the question HTML, its date
 * and subject tags, the answer outline or its publish time, the user's own answer images with any
 * feedback, and other users' answers. Each onResume starts GetMainsQuestionDetail, which queues an
 * OkHttp request; the response is parsed and pushed into the views on the main thread. A user
 * without an answer taps the gallery or camera card, which sets mode, runs the permission checks,
 * opens the upload dialog and launches the picker or camera; the chosen image comes back through
 * onActivityResult into uploadFragment. The menu icon offers edit or delete for the current
 * answer, using the answerId and isFeedbackAvailable fields that the last response set, and a
 * successful delete reloads the screen. A 401 reply from either request opens LoginActivity.
 */
package com.tordero.iasprep.activity.mainsquestions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.mainsquestions.AnswerImagesAdapter;
import com.tordero.iasprep.adapter.mainsquestions.FeedbackAdapter;
import com.tordero.iasprep.adapter.mainsquestions.MainsDailySubjectAdapter;
import com.tordero.iasprep.adapter.mainsquestions.OtherAnswerAdapter;
import com.tordero.iasprep.fragment.UploadFragment;
import com.tordero.iasprep.model.mainsquestions.AnswerFeedback;
import com.tordero.iasprep.model.mainsquestions.MainsQuestionDetail;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PhotoFullPopupWindow;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Screen state lives in fields shared by the network callbacks, click listeners and permission
 * callbacks. View updates from a parsed response are posted with runOnUiThread because OkHttp runs
 * its callbacks on its own worker thread, not the main thread.
 */
public class MainsQuestionDetailActivity extends BaseBackActivity {

    private static String TAG = MainsQuestionDetailActivity.class.getSimpleName();

    //Widgets
    HtmlTextView txtMainsQuestion;
    CustomTextView txtMainsDailyDate;
    HtmlTextView txtMainsDailyModelAnswer;
    RecyclerView rvMainsDailyTag, rvOtherAnswers, rvAnswerImages, rvFeedback;
    RelativeLayout uploadAnswerLayout, noAnswerLayout, noFeedbackLayout, viewMoreOtherAnswersLayout, galleryCard, cameraCard;
    CustomTextView txtNoOtherAnswer, txtQuestion, txtYourAnswer, txtOtherAnswers, txtModelAnswer;
    LinearLayout answerImagesLayout, feedbackLayout;
    UploadFragment uploadFragment;
    ImageView menu;

    //variables
    public String answerId;
    /**
     * Holds "CAMERA" or "GALLERY" once a card or the Edit item has been used, and stays empty
     * before that. onRequestPermissionsResult reads it to decide where a storage grant continues;
     * any value other than "CAMERA", including the empty start value, leads to the gallery picker.
     */
    public String mode = "";
    /**
     * Set to "ADD" by the gallery and camera cards and to "EDIT" by the Edit menu item, each time
     * just before the upload dialog is shown.
     */
    public String answerMode = "";


    /**
     * Maps a captured photo's content URI to the file name chosen for it. onActivityResult adds an
     * entry only for successful camera results, so images picked from the gallery have no entry
     * here.
     */
    public HashMap<Uri, String> uriFileNameMap;
    //Camera Permissions
    public String clickedPictureName;
    /**
     * Set by openCameraIntent before the camera starts and read back in onActivityResult. The
     * camera app writes the photo to this URI, passed as EXTRA_OUTPUT, so the result intent is not
     * used to find the image.
     */
    public Uri clickedPictureUri;
    /**
     * The permission codes (123, 246) are matched in onRequestPermissionsResult and the activity
     * codes (100, 101) in onActivityResult, so each only has to differ from the others in its own
     * group.
     */
    private static final int CAMERA_REQUEST_CODE = 123;
    private static final int GALLERY_INTENT_CALLED = 100;  //gallery
    private static final int CAMERA_INTENT_CALLED = 101;
    private static final int EXTERNAL_REQUEST_CODE = 246; //shared

    /**
     * True while a detail fetch is in flight. It is set at the start of the background task and
     * cleared in onResponse.
     */
    private Boolean isFeedLoading = false;

    /**
     * Sent as the page query parameter of every detail fetch. It starts at 1.
     */
    public int PAGE = 1;
    /**
     * Cleared when a 200 response has no top-level mains_daily_question key. Nothing here sets it
     * back to true.
     */
    public Boolean HAS_MORE_ITEMS = true;

    //Intent variables
    public String ID;

    /**
     * Raw question HTML from the last successful fetch, kept before the list markup is rewritten
     * for display.
     */
    public String questionText;
    /**
     * modelImageUrl receives the first quoted src URL of whichever view was tapped last, either
     * the question or the answer outline.
     */
    String questionImageUrl, modelImageUrl;

    /**
     * The locale-adjusted context returned by setLocaleBasedOnPref. Resource strings, the popup
     * menu and the image popups use it, so they follow the chosen language.
     */
    Context context;
    public ArrayList<Uri> answerImageUris;
    public ArrayList<Uri> compressedAnswerImageUris;
    /**
     * Replaced by the feedback list of the answer being shown, whenever that answer has feedback.
     */
    List<AnswerFeedback> answerFeedbackArrayList;
    AnswerImagesAdapter answerImagesAdapter;
    FeedbackAdapter feedbackAdapter;

    /**
     * Copies the feedback flag of the last user answer in the response. popup reads it to hide the
     * Edit item, so an answer with feedback cannot be edited from the menu.
     */
    Boolean isFeedbackAvailable =  false;

    public int currentItems , scrollOutItems , totalItems;


    /**
     * Only the views and the toolbar title are set up here. The first fetch happens in onResume,
     * which runs after onCreate. Because onResume runs again on every return to the screen, the
     * data is reloaded each time too.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setUpMainsQuestion looks up views; otherwise
        // findViewById returns null and every later view call fails.
        setContentView(R.layout.activity_mains_daily_detail);

        // Later getString calls go through this context, so the title, the dialog texts and the
        // model-answer message follow the stored language.
        context = setLocaleBasedOnPref();

        //Initialising Tool bar
        getSupportActionBar().setTitle(context.getResources().getString(R.string.mains_daily_toolbar));

        //Handling Intent
        ID = getIntent().getStringExtra("question_id");

        //Widgets
        setUpMainsQuestion();
    }


    /**
     * Binds the view fields, creates the empty collections and wires the menu icon. It must run
     * before any response arrives, because the response handler writes straight into these views
     * and assumes they are already bound.
     */
    private void setUpMainsQuestion(){

        txtMainsQuestion = findViewById(R.id.txtMainsDailyQuestion);
        txtMainsDailyDate = findViewById(R.id.txtMainsDailyDate);
        rvMainsDailyTag = findViewById(R.id.rvMainsDailyTag);
        txtMainsDailyModelAnswer = findViewById(R.id.txtMainsDailyModelAnswer);
        txtNoOtherAnswer = findViewById(R.id.txtNoOtherAnswer);
        rvOtherAnswers = findViewById(R.id.rvOtherAnswers);
        uploadAnswerLayout = findViewById(R.id.uploadAnswerLayout);
        noAnswerLayout = findViewById(R.id.noAnswerLayout);
        answerImagesLayout = findViewById(R.id.answerImagesLayout);

        rvAnswerImages = findViewById(R.id.rvAnswerImages);

        noFeedbackLayout = findViewById(R.id.noFeedbackLayout);
        feedbackLayout = findViewById(R.id.feedbackLayout);
        txtOtherAnswers = findViewById(R.id.txtOtherAnswers);
        txtYourAnswer = findViewById(R.id.txtYourAnswer);
        txtModelAnswer = findViewById(R.id.txtModelAnswer);
        txtQuestion = findViewById(R.id.txtQuestion);

        viewMoreOtherAnswersLayout = findViewById(R.id.viewMoreOtherAnswersLayout);

        galleryCard = findViewById(R.id.galleryCard);
        cameraCard = findViewById(R.id.cameraCard);
        menu = findViewById(R.id.menu);

        rvFeedback = findViewById(R.id.rvFeedback);

        answerImageUris = new ArrayList<Uri>();
        compressedAnswerImageUris = new ArrayList<Uri>();
        uriFileNameMap = new HashMap<>();
        answerFeedbackArrayList = new ArrayList<AnswerFeedback>();

        // Passing each view's current typeface keeps its font family and only adds bold to these
        // four section headings.
        txtOtherAnswers.setTypeface(txtOtherAnswers.getTypeface(), Typeface.BOLD);
        txtYourAnswer.setTypeface(txtYourAnswer.getTypeface(), Typeface.BOLD);
        txtModelAnswer.setTypeface(txtModelAnswer.getTypeface(), Typeface.BOLD);
        txtQuestion.setTypeface(txtQuestion.getTypeface(), Typeface.BOLD);

        // The menu icon opens the edit and delete options. Whether the icon is visible at all is
        // decided later by the response handler.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup(view);
            }
        });
    }

    /**
     * Shows the progress indicator and starts a new detail fetch task. It is called from onResume,
     * from notifyAdapter, and after a delete succeeds; each call starts a separate task with its
     * own request.
     */
    private void loadDataFromAPI(){

        showProgressBar();
        new GetMainsQuestionDetail().execute();

    }

    /**
     * The dialog cannot be cancelled, so the retry button is the only way out of it. A retry that
     * fails again reaches onFailure and opens another copy of this dialog.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //retry code.
                showProgressBar();
                new GetMainsQuestionDetail().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Only the first grant result is checked. An empty array, which the platform returns when the
     * request is interrupted, counts as a denial, and nothing else happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // After a camera grant the code checks isCameraPermissionGranted again and then
                // opens the camera directly. It does not repeat the storage check that
                // checkPermissionsAndOpenCamera makes.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    //We have the permission
                    if(!isCameraPermissionGranted())
                        askCameraPermission();
                    else
                        openCameraIntent();

                }
                break;

            case EXTERNAL_REQUEST_CODE:
                // A storage grant continues to the camera or the gallery picker, whichever was chosen.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    //We have the permission
                    if(!isPermissionGranted())
                        askPermission();
                    else if("CAMERA".equals(mode))
                        checkPermissionsAndOpenCamera();
                    else
                        openGalleryIntent();

                }
                break;
        }
    }


    /**
     * Public entry point that reruns the same detail fetch that onResume starts.
     */
    public void notifyAdapter(){
        loadDataFromAPI();
    }



    /**
     * Asks for at most one missing permission per call, camera before storage. It opens the camera
     * only when both checks pass.
     */
    private void checkPermissionsAndOpenCamera() {
        if(!isCameraPermissionGranted()){
            askCameraPermission();
        }
        else if(!isPermissionGranted()){
            askPermission();
        }
        else
        {
            openCameraIntent();
        }
    }

    /**
     * The gallery needs only the storage permission. After that grant, onRequestPermissionsResult
     * opens the picker because mode is not "CAMERA".
     */
    private void checkPermissionsAndOpenGallery() {
        if(!isPermissionGranted()){
            askPermission();
        }
        else
        {
            openGalleryIntent();
        }
    }



    //Camera Implementation
    public void openCameraIntent(){
        // The photo goes to a new file in the shared Pictures directory. The file is exposed
        // through a FileProvider content URI so the camera app is allowed to write to it.
        try {
            //Capture Image should be in Public Directory
            Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File storageDir =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The name is kept in a field because onActivityResult stores it against the URI once
            // the capture succeeds.
            clickedPictureName = getPictureName();

            File clickedPicture = new File(storageDir,clickedPictureName);
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths. That failure, like any other here, lands in the catch,
            // which logs it and suggests uploading from the gallery instead.
            clickedPictureUri = FileProvider.getUriForFile(getApplicationContext(), "com.tordero.iasprep.fileprovider", clickedPicture);

            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, clickedPictureUri);
            startActivityForResult(pictureIntent, CAMERA_INTENT_CALLED);

        }
        catch (Exception e){
            Log.d(TAG, e.getMessage());
            showToast(true, "Try to upload image from gallery!");
        }
    }

    /**
     * Uses ACTION_PICK over external images, wrapped in a chooser. If the picker cannot be
     * launched, the failure is ignored without any message.
     */
    private void openGalleryIntent() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent,"Select File"),GALLERY_INTENT_CALLED);
        }catch (Exception e){
        }
    }




    /**
     * Names come from the current time to the second. The pattern yyyyMMdd_HHmmss gives 8 digits,
     * an underscore and 6 digits, so with the IMG_ prefix and the .jpg suffix a name is 4+8+1+6+4
     * = 23 characters. Two captures within the same second get the same name.
     */
    public String getPictureName(){
        try{
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = sdf.format(new Date());
            String imageFileName = "IMG_" + timeStamp + ".jpg";
            return imageFileName;
        }
        catch (Exception e){
            Log.d(TAG, e.getMessage());
            return null;
        }

    }

    /**
     * A camera result counts only with RESULT_OK. A gallery result is taken whatever its result
     * code, so a cancelled pick arrives with null data; the getData call then throws, and the
     * catch only logs it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == CAMERA_INTENT_CALLED && resultCode == Activity.RESULT_OK) {
            // The URI goes to the upload dialog that was shown when the card was tapped, so
            // uploadFragment must already be set when a capture returns.
            uploadFragment.onImageAdd(clickedPictureUri);
            uriFileNameMap.put(clickedPictureUri, clickedPictureName);
        }
        else if(requestCode == GALLERY_INTENT_CALLED ) {

                try {
                    Log.d("UploadFragment", "Image =" + data);
                    Uri selectedImage = data.getData();

                    uploadFragment.onImageAdd(selectedImage);


                }  catch (final Exception e) {
                    // onActivityResult runs on the main thread, where runOnUiThread runs its
                    // action immediately, so the logging happens right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Unexpected Error occurred while Processing file. Please contact Customer Care");
                            e.printStackTrace();
                        }
                    });
                }



        } else {
            // Other request codes, and camera results without RESULT_OK, end up here. The posted
            // runnable does nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        // The super call passes every result on, so fragments that started an activity for a
        // result still receive theirs.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The menu is built again on each tap, so the Edit item's visibility matches
     * isFeedbackAvailable from the latest response. Both handled items return false.
     */
    public void popup(View view) {

        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.edit_mains_question_menu, popup.getMenu());

        if(isFeedbackAvailable){
            popup.getMenu().findItem(R.id.nav_edit).setVisible(false);
        }
        else {
            popup.getMenu().findItem(R.id.nav_edit).setVisible(true);
        }



        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_delete:

                        deleteDialog();
                        return false;

                    case R.id.nav_edit:
                        // answerId is set only when a response contained a user answer. Before
                        // that, choosing Edit does nothing.
                        if (answerId != null) {
                            answerMode = "EDIT";
                            // Setting mode to GALLERY makes any later storage grant open the
                            // picker rather than the camera.
                            mode = "GALLERY";

                            uploadFragment = UploadFragment.getInstance(ID);
                            uploadFragment.setCancelable(false);
                            uploadFragment.show(getSupportFragmentManager(), uploadFragment.getTag());

                            uploadFragment.loadEditAnswer(answerId);

                        }
                        return false;

                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * The confirming "Yes" is attached to the negative button and "No" to the positive one. Only
     * the Yes click starts the delete task.
     */
    private void deleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete it?");
        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteQuestionAnswer().execute();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }
    /**
     * The reload runs on the first start and on every return to the screen, so coming back from
     * the camera, the gallery or a login finishes with fresh data.
     */
    @Override
    protected void onResume() {
        loadDataFromAPI();
        super.onResume();
    }

    /**
     * Deletes the user's answer: the answer id goes in the request path and the question id in a
     * form body. Both are read from the fields when the task runs. doInBackground only queues the
     * OkHttp call and returns at once; the result is handled in the callback.
     */
    private class DeleteQuestionAnswer extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            showProgressBar();

            Log.d(TAG, "ID -" + answerId + " " +  ID);
            RequestBody requestBody = new FormBody.Builder()
                    .add("question_id", ID)
                    .build();

            // This local url is also captured by both callbacks for error reports.
            String url = "https://coaching.example/api/delete-mains-daily-question-answer/" + answerId  +  "/";
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization",
                            "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(requestBody).build();


            // enqueue runs the request on OkHttp's dispatcher and returns immediately. Both
            // callbacks then run off the main thread, which is why their UI work is wrapped in
            // runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    recordError("Mains question Detail", e.getMessage(), url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The progress update and the toast are skipped when isActivityRunning
                            // is false.
                            if (isActivityRunning) {
                                hideProgressBar();
                                showToast(true, "Please check your Internet connection.");
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // An OkHttp response body can be read only once, so its text is kept in
                    // message for both the log line and the error report.
                    final String message = response.body().string();
                    Log.d(TAG, "Delete EditAnswer Response -" + message);
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showToast(true, "Answer Deleted Successfully");
                                    // After a successful delete the detail is reloaded, so the
                                    // answer section is rebuilt from what the server now returns.
                                    loadDataFromAPI();
                                    hideProgressBar();
                                }
                                catch (Exception e) {
                                    hideProgressBar();
                                    recordError("Mains question Detail", e.getMessage(), url);
                                    Log.e(TAG, "Error while deleting Mains Question EditAnswer - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, "Error while deleting Mains Question Answer");

                                }
                            }
                        });
                    }
                    else if (response.code() == 401) {
                        // An unauthorized reply sends the user to LoginActivity, with the intent
                        // flags applied by setIntentFlag.
                        hideProgressBar();
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    }
                    else {
                        hideProgressBar();
                        recordError("Mains question Detail", message, url);
                        Log.e(TAG, "Error while deleting Mains Question EditAnswer - " + message);
                        showToast(true, "Error while deleting Mains Question Answer");
                    }

                    // This runs after every response code branch, so the progress indicator is
                    // hidden whichever branch was taken.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    });
                }
            });

            // onPostExecute ignores the returned string.
            return "kuchbhi";
        }

        protected void onPostExecute(String result1) {

        }
    }

    /**
     * Fetches the question detail and renders it. As in the delete task, doInBackground only
     * queues the call, and the parsing and view updates run in the callback.
     */
    private class GetMainsQuestionDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Marks a fetch as in flight. The flag is cleared in onResponse.
            isFeedLoading = true;


            String url;

            // Exclusive mode adds exclusive=true to the query. Example: with ID 42 and PAGE 1, the
            // path ends in 42?page=1&exclusive=true, or in 42?page=1 otherwise.
            if(SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode()){
                url = "https://coaching.example/api/mains-daily-question/" + ID + "?page=" + PAGE + "&exclusive=true";
            }

            else {
                url = "https://coaching.example/api/mains-daily-question/" + ID +  "?page=" + PAGE;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization",
                            "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get().build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // Error reports use the question's address without the page query.
                    recordError("Mains question Detail", e.getMessage(), "https://coaching.example/api/mains-daily-question/" + ID);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                hideProgressBar();
                                // A network failure opens the retry dialog rather than showing a
                                // toast.
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String message = response.body().string();
                    Log.d(TAG, "Mains Response - " + message);
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The body is parsed twice: JSONObject for the key checks and
                                    // Jackson for the typed model. If the top-level
                                    // mains_daily_question key is missing, nothing is rendered and
                                    // HAS_MORE_ITEMS is cleared.
                                    JSONObject jsonObject = new JSONObject((message));
                                    if (jsonObject.has("mains_daily_question")) {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("mains_daily_question");
                                        // Any parse failure, or a missing nested value that leads
                                        // to an exception, goes to the catch below, which hides
                                        // progress, records the error and shows a toast.
                                        final MainsQuestionDetail mainsQuestionFeed = new ObjectMapper().readValue((message), MainsQuestionDetail.class);
                                        questionText = mainsQuestionFeed.getMainsDailyQuestion().getQuestionText();
                                         // Lists are flattened into paragraphs with a bullet. For
                                         // example, "<ul><li>A</li></ul>" becomes "<p><p>&emsp;
                                         // &#9679; A</p><br></p>": an em space and a black circle
                                         // before each item, and a line break after it.
                                         String html = mainsQuestionFeed.getMainsDailyQuestion().getQuestionText().replace("<ul>", "<p>").replace("</ul>", "</p>");
                                        String html2 = html.replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
                                        txtMainsQuestion.setHtml(html2,new PicassoImageGetterHtmlText(MainsQuestionDetailActivity.this, txtMainsQuestion));
                                        txtMainsQuestion.setTextIsSelectable(true);

                                            // A table is detected when the raw text contains
                                            // "<table". Only then are the table span, the link
                                            // label, its colour and the reading font size applied.
                                            // The HTML is then set a second time so the new
                                            // rendering uses them.
                                            if(mainsQuestionFeed.getMainsDailyQuestion().getQuestionText().contains("<table")){
                                                txtMainsQuestion.setClickableTableSpan(new ClickableTableSpanImpl(MainsQuestionDetailActivity.this));
                                                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                                                drawTableLinkSpan.setTableLinkText(getResources().getString(R.string.view_table));
                                                drawTableLinkSpan.setTextColor(getResources().getColor(R.color.orange));
                                                txtMainsQuestion.setDrawTableLinkSpan(drawTableLinkSpan);
                                                txtMainsQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                                                txtMainsQuestion.setHtml(html2,new PicassoImageGetterHtmlText(MainsQuestionDetailActivity.this, txtMainsQuestion));
                                            }
                                            else {
                                                // Without a table the text keeps its layout size and
                                                // gets the copy highlight colour.
                                                txtMainsQuestion.setTextIsSelectable(true);
                                                txtMainsQuestion.setHighlightColor(getResources().getColor(R.color.textCopy));
                                            }
                                            // This is a plain substring test, so text containing a
                                            // word like "source" also passes. A tap then finds no
                                            // quoted src attribute and does nothing.
                                            if(mainsQuestionFeed.getMainsDailyQuestion().getQuestionText().contains("src")){
                                                txtMainsQuestion.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Only the first quoted src attribute is used. If
                                                        // none matches, no popup is shown.
                                                        Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                                                        // The lazy group stops at the first closing quote.
                                                        // For img src="a.png" alt="x", group 1 is a.png.
                                                        Matcher matcher = pattern.matcher(mainsQuestionFeed.getMainsDailyQuestion().getQuestionText());
                                                        if(matcher.find())
                                                        {
                                                            Log.d("Adapter", "Print -" + matcher.group(1) );
                                                            modelImageUrl =  matcher.group(1);
                                                            // The URL is also stored in modelImageUrl, which the
                                                            // answer outline's tap handler shares.
                                                            new PhotoFullPopupWindow(context, R.layout.popup_photo_full, txtMainsQuestion, modelImageUrl, null);
                                                        }
                                                    }
                                                });
                                            }
                                        if (mainsQuestionFeed.getMainsDailyQuestion().getQuestionText().contains("href")) {

                                            // Links open outside the app through ACTION_VIEW. If
                                            // no app can handle the URL, the failure is logged
                                            // and shown in a toast. Returning true stops the default link
                                            // handling.
                                            BetterLinkMovementMethod linkMethod = BetterLinkMovementMethod.linkifyHtml(txtMainsQuestion);
                                            linkMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                                                @Override
                                                public boolean onClick(TextView textView, String url) {

                                                    try {
                                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(i);
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "Error while opening Link: " + e.toString());
                                                        showToast(true, "Unable to open link");
                                                    }
                                                    return true;
                                                }
                                            });
                                        }
                                        // Subject tags are shown in a single horizontal row.
                                        txtMainsDailyDate.setText(mainsQuestionFeed.getMainsDailyQuestion().getDate());
                                        MainsDailySubjectAdapter mainsDailySubjectAdapter = new MainsDailySubjectAdapter(MainsQuestionDetailActivity.this, mainsQuestionFeed.getMainsDailyQuestion().getQuestionSubjects());
                                        rvMainsDailyTag.setLayoutManager(new LinearLayoutManager(MainsQuestionDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                        rvMainsDailyTag.setAdapter(mainsDailySubjectAdapter);

                                        // When no outline is provided yet, the model answer area
                                        // shows when the outline will be published instead.
                                        if(mainsQuestionFeed.getMainsDailyQuestion().getIsAnswerOutlineProvided()){
                                            // The outline gets the same list flattening, table
                                            // handling, image tap and link handling as the
                                            // question text.
                                            String html3 = mainsQuestionFeed.getMainsDailyQuestion().getAnswerOutline().replace("<ul>", "<p>").replace("</ul>", "</p>");
                                            String html4 = html3.replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
                                            txtMainsDailyModelAnswer.setHtml(html4, new PicassoImageGetterHtmlText(MainsQuestionDetailActivity.this, txtMainsDailyModelAnswer));
                                            txtMainsDailyModelAnswer.setTextIsSelectable(true);

                                            if(mainsQuestionFeed.getMainsDailyQuestion().getAnswerOutline().contains("<table")){
                                                txtMainsDailyModelAnswer.setClickableTableSpan(new ClickableTableSpanImpl(MainsQuestionDetailActivity.this));
                                                DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                                                drawTableLinkSpan.setTableLinkText(getResources().getString(R.string.view_table));
                                                drawTableLinkSpan.setTextColor(getResources().getColor(R.color.orange));
                                                txtMainsDailyModelAnswer.setDrawTableLinkSpan(drawTableLinkSpan);
                                                txtMainsDailyModelAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                                                txtMainsDailyModelAnswer.setHtml(html4,new PicassoImageGetterHtmlText(MainsQuestionDetailActivity.this, txtMainsDailyModelAnswer));
                                            }
                                            else {
                                                txtMainsDailyModelAnswer.setTextIsSelectable(true);
                                                txtMainsDailyModelAnswer.setHighlightColor(getResources().getColor(R.color.textCopy));
                                            }

                                            if(mainsQuestionFeed.getMainsDailyQuestion().getAnswerOutline().contains("src")){
                                                txtMainsDailyModelAnswer.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Pattern pattern = Pattern.compile("src=\"(.*?)\"");
                                                        Matcher matcher = pattern.matcher(mainsQuestionFeed.getMainsDailyQuestion().getAnswerOutline());
                                                        if(matcher.find())
                                                        {
                                                            Log.d("Adapter", "Print -" + matcher.group(1) );
                                                            modelImageUrl =  matcher.group(1);
                                                            new PhotoFullPopupWindow(context, R.layout.popup_photo_full, txtMainsDailyModelAnswer, modelImageUrl, null);
                                                        }
                                                    }
                                                });
                                            }

                                            if (mainsQuestionFeed.getMainsDailyQuestion().getAnswerOutline().contains("href")) {
                                                BetterLinkMovementMethod linkMethod = BetterLinkMovementMethod.linkifyHtml(txtMainsDailyModelAnswer);
                                                linkMethod.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
                                                    @Override
                                                    public boolean onClick(TextView textView, String url) {
                                                        try {
                                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            startActivity(i);
                                                        } catch (Exception e) {
                                                            Log.e(TAG, "Error while opening Link: " + e.toString());
                                                            showToast(true, "Unable to open link");
                                                        }
                                                        return true;
                                                    }
                                                });
                                            }
                                        }

                                        else {
                                            // The resource is formatted with one argument: the
                                            // publish date and time joined by " , ". For example,
                                            // date D and time T give "D , T".
                                            String htmlModelAnswer = context.getResources().getString(R.string.mains_model_answer_date, mainsQuestionFeed.getMainsDailyQuestion().getAnswerPublishDate() + " , " + mainsQuestionFeed.getMainsDailyQuestion().getAnswerPublishTime());
                                            txtMainsDailyModelAnswer.setHtml(htmlModelAnswer);
                                        }
                                        // Text selection is turned on in both branches, including
                                        // the publish-time message.
                                        txtMainsDailyModelAnswer.setTextIsSelectable(true);
                                        //Setup Adapter

                                        if(mainsQuestionFeed.getMainsDailyQuestion().getHasAnswered()){

                                            // The user has answered: the upload area and the
                                            // no-answer message are hidden, and the answer section
                                            // is filled from the user's answers.
                                            uploadAnswerLayout.setVisibility(View.GONE);
                                            noAnswerLayout.setVisibility(View.GONE);
                                            // Each pass replaces the adapter, answerId and the
                                            // feedback state, so with several answers the last one
                                            // is what the screen shows and what edit and delete
                                            // act on. For example, with two answers, answerId ends
                                            // up as the second answer's id.
                                            for(int i=0; i < mainsQuestionFeed.getMainsDailyQuestion().getUserAnswer().size(); i++) {

                                                answerImagesAdapter = new AnswerImagesAdapter(MainsQuestionDetailActivity.this, mainsQuestionFeed.getMainsDailyQuestion().getUserAnswer().get(i).getAnswerImagesAndIcons());
                                                // Two columns, so five answer images fill three
                                                // rows.
                                                rvAnswerImages.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                                                rvAnswerImages.setItemAnimator(null);
                                                rvAnswerImages.setAdapter(answerImagesAdapter);
                                                answerImagesLayout.setVisibility(View.VISIBLE);
                                                menu.setVisibility(View.VISIBLE);

                                                answerId = mainsQuestionFeed.getMainsDailyQuestion().getUserAnswer().get(i).getId();

                                                 isFeedbackAvailable = mainsQuestionFeed.getMainsDailyQuestion().getUserAnswer().get(i).getFeedbackAvailable();

                                                 // An answer with feedback hides the menu, so it can
                                                 // no longer be edited or deleted from this screen.
                                                 if(isFeedbackAvailable){
                                                     menu.setVisibility(View.GONE);
                                                 }
                                                 else {
                                                     menu.setVisibility(View.VISIBLE);
                                                 }

                                                // When feedback exists, its list replaces
                                                // answerFeedbackArrayList and fills a vertical list.
                                                // Otherwise the no-feedback message is shown
                                                // instead.
                                                if (mainsQuestionFeed.getMainsDailyQuestion().getUserAnswer().get(i).getFeedbackAvailable()) {

                                                    answerFeedbackArrayList = mainsQuestionFeed.getMainsDailyQuestion().getUserAnswer().get(i).getAnswerFeedbackList();
                                                    feedbackAdapter = new FeedbackAdapter(getApplicationContext(), answerFeedbackArrayList);
                                                    rvFeedback.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false));
                                                    rvFeedback.setItemAnimator(null);
                                                    rvFeedback.setAdapter(feedbackAdapter);
                                                    feedbackLayout.setVisibility(View.VISIBLE);
                                                    noFeedbackLayout.setVisibility(View.GONE);

                                                } else {
                                                    noFeedbackLayout.setVisibility(View.VISIBLE);
                                                    feedbackLayout.setVisibility(View.GONE);
                                                }
                                            }

                                        }
                                        else {
                                            // No answer yet: the answer images, feedback and menu
                                            // are hidden, and the gallery and camera cards become
                                            // the way to start an answer.
                                            noAnswerLayout.setVisibility(View.VISIBLE);
                                            answerImagesLayout.setVisibility(View.GONE);
                                            feedbackLayout.setVisibility(View.GONE);
                                            noFeedbackLayout.setVisibility(View.GONE);
                                            menu.setVisibility(View.GONE);
                                            galleryCard.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // mode and answerMode are set before the permission
                                                    // check, because a grant that arrives later in
                                                    // onRequestPermissionsResult reads mode to choose
                                                    // the gallery.
                                                    mode = "GALLERY";
                                                    answerMode = "ADD";
                                                    checkPermissionsAndOpenGallery();
                                                    // The card is disabled for 2000 ms, so a quick
                                                    // second tap cannot open another picker and another
                                                    // upload dialog. The Handler re-enables it on the
                                                    // main thread.
                                                    galleryCard.setClickable(false);
                                                    // The upload dialog is shown now, before any image
                                                    // returns, because onActivityResult hands the picked
                                                    // image to uploadFragment.
                                                    uploadFragment = UploadFragment.getInstance(ID);
                                                    uploadFragment.setCancelable(false);
                                                    uploadFragment.show(getSupportFragmentManager(), uploadFragment.getTag());

                                                    //Allow 2 seconds
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            // Enable click
                                                            galleryCard.setClickable(true);
                                                        }
                                                    }, 2000);
                                                }
                                            });

                                            cameraCard.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    mode = "CAMERA";
                                                    answerMode = "ADD";
                                                    // The camera path may stop at a permission request.
                                                    // The dialog is still shown at once, and the photo
                                                    // reaches it later through onActivityResult.
                                                    checkPermissionsAndOpenCamera();
                                                    cameraCard.setClickable(false);
                                                    uploadFragment = UploadFragment.getInstance(ID);
                                                    uploadFragment.setCancelable(false);
                                                    uploadFragment.show(getSupportFragmentManager(), uploadFragment.getTag());

                                                    //Allow 2 seconds
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            // Enable click
                                                            cameraCard.setClickable(true);
                                                        }
                                                    }, 2000);
                                                }
                                            });
                                            
                                            // The upload layout is hidden here too. If it becomes
                                            // visible, a click on it opens the upload dialog for
                                            // this question.
                                            uploadAnswerLayout.setVisibility(View.GONE);
                                            uploadAnswerLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    uploadFragment = UploadFragment.getInstance(ID);
                                                    uploadFragment.setCancelable(false);
                                                    uploadFragment.show(getSupportFragmentManager(), uploadFragment.getTag());
                                                }
                                            });

                                        }


                                        // The key is checked on the nested question object. If
                                        // present with a non-empty list, the list is filled; if
                                        // present but empty, visibility is left unchanged; if
                                        // absent, the no-other-answers text is shown.
                                        if(jsonObject1.has("other_answers")){

                                            if(mainsQuestionFeed.getMainsDailyQuestion().getOtherAnswers().size() > 0) {
                                                // The raw ArrayList cast works because Jackson fills
                                                // List properties with ArrayList by default.
                                                OtherAnswerAdapter otherAnswerAdapter = new OtherAnswerAdapter(MainsQuestionDetailActivity.this, (ArrayList) mainsQuestionFeed.getMainsDailyQuestion().getOtherAnswers());
                                                rvOtherAnswers.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                                rvOtherAnswers.setItemAnimator(null);
                                                rvOtherAnswers.setAdapter(otherAnswerAdapter);
                                                rvOtherAnswers.setVisibility(View.VISIBLE);

                                            }

                                        }
                                        else {
                                            txtNoOtherAnswer.setVisibility(View.VISIBLE);
                                            rvOtherAnswers.setVisibility(View.GONE);
                                        }

                                    }
                                    else {
                                        // Without the mains_daily_question key, nothing on the
                                        // screen changes apart from the progress indicator.
                                        HAS_MORE_ITEMS = false;
                                    }

                                    hideProgressBar();
                                }
                                catch (Exception e) {
                                    hideProgressBar();
                                    recordError("Mains question Detail", e.getMessage(), "https://coaching.example/api/mains-daily-question/" + ID);
                                    Log.e(TAG, "Error while fetching Mains Question detail - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, "Error while fetching Mains Question detail");

                                }
                            }
                        });
                    }

                    else if (response.code() == 401) {
                        // An unauthorized reply redirects to LoginActivity, as in the delete task.
                        hideProgressBar();
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    }
                    else {
                        hideProgressBar();
                        recordError("Mains question Detail", message, "https://coaching.example/api/mains-daily-question/" + ID);
                        Log.e(TAG, "Error while fetching Mains Question detail - " + message);
                        showToast(true, "Error while fetching Mains Question detail");
                    }

                    // Cleared after every response, whatever its code.
                    isFeedLoading = false;

                    // This final hide covers every response code, the same way as in the delete
                    // task.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    });
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

}
