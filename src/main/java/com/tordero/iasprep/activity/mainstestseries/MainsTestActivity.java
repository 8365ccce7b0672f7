/*
 * Shows one mains test fetched from the test API, lets the student download question papers and
 * the evaluated answer sheet, and starts answer uploads from a PDF picker or the image gallery.
 * onCreate reads the test id and name from the intent extras and wires the views. onResume then
 * calls loadDataFromApi, whose GetMainsTest task sends an authenticated OkHttp request and
 * rebuilds the screen from the JSON on the UI thread. Downloads go through the system
 * DownloadManager, and two static maps record each enqueued id so the two broadcast receivers can
 * tell question downloads from answer-sheet downloads. Picker results return through
 * onActivityResult and are handed to the UploadMainsTestFragment shown when an upload option is
 * tapped.
 */
package com.tordero.iasprep.activity.mainstestseries;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.mainsquestions.AnswerImagesAdapter;
import com.tordero.iasprep.adapter.mainstestseries.QuestionAdapter;
import com.tordero.iasprep.fragment.UploadMainsTestFragment;
import com.tordero.iasprep.interfaces.OnDownloadQuestionClickListener;
import com.tordero.iasprep.model.mainsquestions.AnswerFeedback;
import com.tordero.iasprep.model.mainsquestions.QuestionModel;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited helpers such as getRESTClient, showProgressBar, hideProgressBar, showToast,
 * fileExists, isPermissionGranted, askPermission and the isActivityRunning flag. All screen state
 * lives in the fields below and is rewritten on every successful load.
 */
public class MainsTestActivity extends BaseBackActivity {
    List<AnswerFeedback> answerFeedbackArrayList;
    /**
     * Holds the same test_id extra as mainsTestId. The gallery upload path passes this field to
     * UploadMainsTestFragment, while the PDF path and the API URL use mainsTestId.
     */
    public String ID;
    private static String TAG = MainsTestActivity.class.getSimpleName();
    /**
     * Maps a DownloadManager id to the position string passed to DownloadFileWithFileManager.
     * Because it is static, every instance of the activity shares it and entries outlive the
     * instance that queued them. onDownloadComplete removes an id once its completion broadcast
     * arrives.
     */
    public static HashMap<Long, Integer> QUESTION_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Same bookkeeping as QUESTION_BEING_DOWNLOADED, but filled by
     * DownloadAnswerFileWithFileManager and drained by onAnswerDownloadComplete. Keeping the maps
     * apart is what lets the two receivers react only to their own downloads.
     */
    public static HashMap<Long, Integer> ANSWER_BEING_DOWNLOADED = new HashMap<>();
    private LinearLayout llUploadAnswer, galleryLayout, pdfLayout, llSolution, llAnswer;
    private TextView tvTitle, tvDescription, tvStartDate, tvNoOfQuestion, tvTotalMarks, tvLastDate, tvRejectReason, tvUpload, tvQuestionPaperHead, tvEvaluatedHead, tvResubmitDate, tvMarksObtained, tvEvaluated, tvHowUpload;
    private CardView evaluatedAnswerCard, solutionCard, answerCard;
    private ImageView ivQuestion;
    private RelativeLayout uploadAnswerLayout;
    /**
     * Content URI of the most recently picked PDF, set in the PICK_PDF_REQUEST branch of
     * onActivityResult.
     */
    private Uri filePath;
    /**
     * Request code for the PDF chooser started in openFileManager. onActivityResult matches on it
     * to run the PDF branch.
     */
    private int PICK_PDF_REQUEST = 1;
    /**
     * Request code for the READ_EXTERNAL_STORAGE request made in requestStoragePermission. Its
     * value equals the literal 123 tested first in onRequestPermissionsResult.
     */
    private int STORAGE_PERMISSION_CODE = 123;
    private ConstraintLayout mainsTest;
    private RecyclerView rvQuestions;
    private RelativeLayout rlAnswerRejected;
    String title;
    AnswerImagesAdapter answerImagesAdapter;
    Context context;
    String questionImageUrl;
    String modelImageUrl;
    /**
     * Absolute path built from the picked URI's text in onActivityResult. It is not resolved
     * through the content resolver.
     */
    public String path = "";
    /**
     * File name of the picked PDF. It is only reassigned for content or file URIs, so any other
     * scheme leaves the previous value in place.
     */
    public String displayName;
    /**
     * Image URI passed to uploadMainsTestFragment.onImageAdd when request code 101 returns
     * RESULT_OK. It is stored in uriFileNameMap under clickedPictureName.
     */
    public Uri clickedPictureUri;
    String mainsTestId;
    public ArrayList<Uri> answerImageUris;
    public ArrayList<Uri> compressedAnswerImageUris;
    public String questionText;
    /**
     * Remembers the file name for each image URI added through request code 101, keyed by the same
     * URI instance handed to the fragment.
     */
    public HashMap<Uri, String> uriFileNameMap;
    public String clickedPictureName;
    public int currentItems, totalItems, scrollOutItems;
    public int PAGE = 1;
    public Boolean HAS_MORE_ITEMS = true;
    private Boolean isFeedLoading = false;
    UploadMainsTestFragment uploadMainsTestFragment;
    /**
     * mode records which upload option was tapped, either "FILE" or "GALLERY". answerMode is set
     * to "ADD" by both options.
     */
    public String mode = "", answerId, answerMode = "";
    Boolean isFeedbackAvailable = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains_test);
        // The locale-adjusted context returned here is the one later used for string resources in
        // the download tasks and for the question list's layout manager.
        context = setLocaleBasedOnPref();
        // The launching intent must carry extras. Without them getExtras returns null and the
        // following getString call throws before the screen is built.
        Bundle bundle = getIntent().getExtras();
        mainsTestId = bundle.getString("test_id");
        ID = bundle.getString("test_id");
        title = bundle.getString("test_name");

        getSupportActionBar().setTitle(title);
        // Must run after setContentView, since it looks up every view by id. It also registers the
        // download receivers that onDestroy unregisters.
        setUpMainsTestView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds the views, creates the empty lists, installs the two listeners that don't depend on
     * the server response, and registers the download receivers. Listeners that need response data
     * are set later inside GetMainsTest.
     */
    private void setUpMainsTestView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        tvStartDate = findViewById(R.id.tvStartDate);
        tvNoOfQuestion = findViewById(R.id.tvNoOfQuestion);
        tvTotalMarks = findViewById(R.id.tvTotalMarks);
        tvLastDate = findViewById(R.id.tvLastDate);
        llAnswer = findViewById(R.id.llAnswer);
        answerCard = findViewById(R.id.answerCard);
        rlAnswerRejected = findViewById(R.id.rlAnswerRejected);
        tvRejectReason = findViewById(R.id.tvRejectReason);
        tvUpload = findViewById(R.id.tvUpload);
        tvHowUpload = findViewById(R.id.tvHowUpload);
        uploadAnswerLayout = findViewById(R.id.uploadAnswerLayout);
        pdfLayout = findViewById(R.id.pdfLayout);
        galleryLayout = findViewById(R.id.galleryLayout);
        evaluatedAnswerCard = findViewById(R.id.evaluatedAnswerCard);
        llUploadAnswer = findViewById(R.id.llUploadAnswer);
        ivQuestion = findViewById(R.id.ivQuestion);
        rvQuestions = findViewById(R.id.rvQuestions);
        tvQuestionPaperHead = findViewById(R.id.tvQuestionPaperHead);
        tvEvaluatedHead = findViewById(R.id.tvEvaluatedHead);
        mainsTest = findViewById(R.id.mainsTest);
        tvResubmitDate = findViewById(R.id.tvResubmitDate);
        tvMarksObtained = findViewById(R.id.tvMarksObtained);
        tvEvaluated = findViewById(R.id.tvEvaluated);
        solutionCard = findViewById(R.id.solutionCard);
        llSolution = findViewById(R.id.llSolution);
        // The lists are created here, once per instance, so results arriving from the pickers
        // always find them allocated.
        answerImageUris = new ArrayList<>();
        compressedAnswerImageUris = new ArrayList<>();
        uriFileNameMap = new HashMap<>();
        answerFeedbackArrayList = new ArrayList<>();

        tvTitle.setText(title);

        // PDF upload option. It sets the mode fields, asks for storage access or opens the PDF
        // picker, and shows the upload fragment for this test.
        pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "FILE";
                answerMode = "ADD";
                // If storage permission is already granted, this opens the PDF chooser at once.
                // Otherwise it only asks for permission, and the chooser does not open from the
                // permission result. The fragment below is shown in both cases, and
                // setCancelable(false) keeps back presses and outside touches from dismissing it.
                requestStoragePermission();
                uploadMainsTestFragment = UploadMainsTestFragment.getInstance(mainsTestId);
                uploadMainsTestFragment.setCancelable(false);
                uploadMainsTestFragment.show(getSupportFragmentManager(), uploadMainsTestFragment.getTag());
            }
        });

        tvHowUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The how-to-upload sheet is inflated with a null parent, so the dialog supplies
                // the layout parameters.
                RoundedBottomSheetDialog dialog = new RoundedBottomSheetDialog(MainsTestActivity.this);
                dialog.setContentView(getLayoutInflater().inflate(R.layout.layout_how_to_upload_answer, null));
                dialog.show();
            }
        });
        // Both receivers listen for the same system action, so every completed download reaches
        // both of them. Each one ignores ids that are not in its own map. This registration must
        // stay paired with the unregisterReceiver calls in onDestroy, which throw
        // IllegalArgumentException for a receiver that was never registered.
        registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(onAnswerDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the test every time the activity returns to the foreground, including after a
        // chooser or picker launched here closes. Upload and resubmission status therefore reflect
        // the server after each round trip.
        loadDataFromApi();
    }

    private void loadDataFromApi() {
        showProgressBar();
        // Content stays hidden until a 200 response is parsed. A failed or unparsable load leaves
        // the layout hidden behind the error dialog or toast.
        mainsTest.setVisibility(View.GONE);
        new GetMainsTest().execute();
    }

    @Override
    public void onDestroy() {
        hideProgressBar();
        // Matches the two registrations in setUpMainsTestView. Skipping either one would leak the
        // receiver past the activity.
        unregisterReceiver(onDownloadComplete);
        unregisterReceiver(onAnswerDownloadComplete);
        super.onDestroy();
    }

    /**
     * Public refresh hook. It reruns the full load rather than updating any adapter in place.
     */
    public void notifyAdapter() {
        loadDataFromApi();
    }

    /**
     * Wraps the test fetch. doInBackground only enqueues an asynchronous OkHttp call, so it
     * returns at once. The real work happens in the callbacks on OkHttp's thread, which post every
     * view change through runOnUiThread.
     */
    private class GetMainsTest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // GET request for this test's details, authenticated with the bearer token kept by
            // SharedPreferenceManager.
            Request request = new Request.Builder()
                    .url("https://testprep.example/api/mains-test/" + mainsTestId + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken()).get().build();

            // The response is delivered on an OkHttp worker thread, not on this AsyncTask thread.
            // That is why each UI change below is wrapped in runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // The dialog is only shown while the activity is running. Showing a
                            // dialog on a finished activity's window raises a BadTokenException.
                            if(isActivityRunning)
                            {
                                showNoInternetDialog();
                            }
                        }
                    });
                    hideProgressBar();
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into message before the status check because an OkHttp
                    // response body can only be consumed once.
                    final String message = response.body().string();
                    Log.d(TAG, "Response -" + message + " " + response.code());
                    hideProgressBar();
                    // Only a 200 response renders the screen. A 401 response sends the user to
                    // login, and any other code shows an error toast.
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mainsTest.setVisibility(View.VISIBLE);
                                    // The response must contain mains_test_series, mains_test and
                                    // mains_test.current_student_submission. A missing object
                                    // makes getJSONObject throw, which jumps to the catch at the
                                    // end and shows the loading error toast.
                                    JSONObject object = new JSONObject(message);
                                    JSONObject seriesObject = object.getJSONObject("mains_test_series");
                                    JSONObject mainsTestObject = object.getJSONObject("mains_test");
                                    JSONObject submissionObject = mainsTestObject.getJSONObject("current_student_submission");
                                    Boolean hasSubmitted = mainsTestObject.getBoolean("has_user_submitted_answer");
                                    tvNoOfQuestion.setText(mainsTestObject.getString("questions_count") + " Questions");
                                    // getDouble is concatenated as a double, so maximum_marks 250
                                    // is shown as "250.0 Marks".
                                    tvTotalMarks.setText(mainsTestObject.getDouble("maximum_marks") + " Marks");
                                    // details arrives as HTML and is rendered with its markup
                                    // rather than as raw tags.
                                    tvDescription.setText(Html.fromHtml((mainsTestObject.getString("details"))));
                                    tvLastDate.setText(Helper.getFormattedDateAndTime(mainsTestObject.getString("expiry_date_time")));
                                    tvStartDate.setText(Helper.getFormattedDateAndTime(mainsTestObject.getString("publish_date_time")));
                                    // When the solution_files key is absent, llSolution keeps
                                    // whatever visibility it already had.
                                    if(mainsTestObject.has("solution_files")) {
                                        if (mainsTestObject.getJSONArray("solution_files").length()>0) {
                                            llSolution.setVisibility(View.VISIBLE);
                                            // Only the first solution file is used. Its url is
                                            // opened with ACTION_VIEW when the solution card is
                                            // tapped, and a missing url or a missing viewer app is
                                            // only logged.
                                            JSONObject solutionObject = new JSONObject(mainsTestObject.getJSONArray("solution_files").
                                                    get(0).toString());
                                            solutionCard.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        String url = solutionObject.getString("url");
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse(url));
                                                        startActivity(i);
                                                    } catch (Exception e) {
                                                        Log.e(TAG, "No Application available to view PDF");
                                                    }
                                                }
                                            });
                                        }
                                        else {
                                            llSolution.setVisibility(View.GONE);
                                        }
                                    }
                                    // optBoolean returns false when is_rejected is missing or is
                                    // not a boolean. The rejection banner is therefore shown only
                                    // when the server sends true.
                                    if (submissionObject.optBoolean("is_rejected")) {
                                        Boolean is_rejected = submissionObject.getBoolean("is_rejected");
                                        // If the submission is rejected but carries no
                                        // rejection_reason, getString throws and the rest of the
                                        // screen is not rendered.
                                        String rejection_reason = submissionObject.getString("rejection_reason");

                                        if (is_rejected != null && is_rejected) {
                                            rlAnswerRejected.setVisibility(View.VISIBLE);
                                            tvRejectReason.setText(rejection_reason);

                                        }
                                    }
                                    else {
                                        // These defaults are set before the hasSubmitted branch
                                        // runs. That later branch can make the upload row visible
                                        // again, so the order of the blocks decides what finally
                                        // shows.
                                        rlAnswerRejected.setVisibility(View.GONE);
                                        llUploadAnswer.setVisibility(View.GONE);
                                        tvUpload.setText("Upload your Answer");

                                    }
                                    // As with is_rejected, a missing or non-boolean
                                    // is_result_published counts as false and leads to the else
                                    // branch.
                                    if (submissionObject.optBoolean("is_result_published")) {
                                        Boolean is_result_published = submissionObject.getBoolean("is_result_published");
                                        if (is_result_published != null && is_result_published) {
                                            tvMarksObtained.setVisibility(View.VISIBLE);
                                            evaluatedAnswerCard.setVisibility(View.VISIBLE);
                                            tvEvaluatedHead.setVisibility(View.VISIBLE);
                                            tvEvaluated.setVisibility(View.GONE);
                                            // Both values go through getDouble. For example,
                                            // marks_obtained 45 and maximum_marks 100 display
                                            // "Marks Obtained : 45.0/100.0".
                                            tvMarksObtained.setText("Marks Obtained : " + submissionObject.getDouble("marks_obtained") + "/" + submissionObject.getDouble("maximum_marks"));
                                                evaluatedAnswerCard.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        // If a file with the evaluated sheet's name is
                                                        // already present, the student is offered to open it
                                                        // instead of downloading it again.
                                                        if (fileExists(submissionObject.getString("evaluated_answer_sheet_filename"))) {
                                                            hideProgressBar();
                                                            showOpenFileConfirmationDialog(submissionObject.getString("evaluated_answer_sheet_filename"));
                                                        }
                                                        else {
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(MainsTestActivity.this);
                                                            builder.setMessage("Are you sure you want to download " + submissionObject.getString("evaluated_answer_sheet_filename") + "?");
                                                            // "Yes" is bound to the negative button and starts
                                                            // the download. "No" is bound to the positive button
                                                            // and only dismisses the dialog.
                                                            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // When storage permission is missing, this only asks
                                                                    // for it. The student has to tap the card again
                                                                    // after granting it.
                                                                    if (!isPermissionGranted()) {
                                                                        askPermission();
                                                                    } else {
                                                                        try {
                                                                            // Parameters are the URL, the file name, and the
                                                                            // position string "0". The download is recorded in
                                                                            // ANSWER_BEING_DOWNLOADED so that only
                                                                            // onAnswerDownloadComplete reacts to it.
                                                                            new DownloadAnswerFileWithFileManager().execute(submissionObject.getString("evaluated_answer_sheet_full_url"),
                                                                                    submissionObject.getString("evaluated_answer_sheet_filename"),
                                                                                    String.valueOf(0));
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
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
                                                    } catch (Exception e) {
                                                        // Reached when the submission has no
                                                        // evaluated_answer_sheet_filename, among other
                                                        // failures. The student sees a not-available toast
                                                        // instead of a crash.
                                                        Log.e(TAG, "Error while opening evaluated answer sheet - " + e.getMessage());
                                                        showToast(true, "Evaluated answer sheet is not available");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    else {
                                        // No published result: marks and the evaluated card are
                                        // hidden, and tvEvaluated is shown in their place.
                                        tvMarksObtained.setVisibility(View.GONE);
                                        tvEvaluatedHead.setVisibility(View.GONE);
                                        evaluatedAnswerCard.setVisibility(View.GONE);
                                        tvEvaluated.setVisibility(View.VISIBLE);

                                    }

                                    // hasSubmitted comes from getBoolean, so a missing
                                    // has_user_submitted_answer key aborts rendering through the
                                    // outer catch.
                                    if (hasSubmitted) {
                                        // Resubmission is offered only when can_resubmit is true.
                                        // In that case resubmission_due_date must be present, or
                                        // getString throws.
                                        if (submissionObject.optBoolean("can_resubmit")) {
                                            Boolean can_resubmit = submissionObject.getBoolean("can_resubmit");
                                            String  resubmission_due_date = submissionObject.getString("resubmission_due_date");
                                            if ((can_resubmit != null) && (can_resubmit)) {
                                                tvResubmitDate.setVisibility(View.VISIBLE);
                                                llUploadAnswer.setVisibility(View.VISIBLE);
                                                // The due date is reformatted by
                                                // Helper.getFormattedDateByShortMonthName. The
                                                // upload label switches to the re-upload wording.
                                                tvResubmitDate.setText("Last Date of Re-Submission - "+ Helper.getFormattedDateByShortMonthName(resubmission_due_date));
                                                tvUpload.setText("Re-Upload your Answer sheet");
                                            }
                                        }
                                        else {
                                            // A submitted answer without a resubmission right
                                            // hides the upload row entirely.
                                            llUploadAnswer.setVisibility(View.GONE);
                                            tvResubmitDate.setVisibility(View.GONE);
                                            tvUpload.setText("Upload your Answer");
                                        }
                                        // The student's own sheet stays reachable through
                                        // answerCard. It opens answer_sheet_url in an external
                                        // viewer, and failures are only logged.
                                        llAnswer.setVisibility(View.VISIBLE);
                                        answerCard.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    String url = submissionObject.getString("answer_sheet_url");
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse(url));
                                                    startActivity(i);
                                                } catch (Exception e) {
                                                    Log.e(TAG, "No Application available to view PDF");
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // status is compared as an object against each string, so
                                        // only an exact match counts. "scheduled" hides the
                                        // question list, while "missed" and "expired" show it. All
                                        // three hide both upload and answer rows.
                                        if(mainsTestObject.get("status").equals("expired") || mainsTestObject.get("status").equals("missed") || mainsTestObject.get("status").equals("scheduled")) {
                                            llUploadAnswer.setVisibility(View.GONE);;
                                            llAnswer.setVisibility(View.GONE);
                                            if(mainsTestObject.get("status").equals("scheduled")) {
                                                rvQuestions.setVisibility(View.GONE);
                                                tvQuestionPaperHead.setVisibility(View.GONE);
                                                tvEvaluatedHead.setVisibility(View.GONE);
                                                // For a scheduled test, tvEvaluated is reused to
                                                // show when the question paper will appear,
                                                // formatted from publish_date_time and coloured red.
                                                tvEvaluated.setText("Question Paper will be uploaded on the scheduled date and time " + Helper.getFormattedDateAndTime(mainsTestObject.getString("publish_date_time")));
                                                tvEvaluated.setTextColor(Color.parseColor("#D83E46"));
                                            } else if(mainsTestObject.get("status").equals("missed") || mainsTestObject.get("status").equals("expired")) {
                                                rvQuestions.setVisibility(View.VISIBLE);
                                                tvQuestionPaperHead.setVisibility(View.VISIBLE);
                                                // After the deadline the questions stay visible, but
                                                // tvEvaluated carries the closed-submission message
                                                // in red.
                                                tvEvaluated.setText("The Submission Deadline is Over. You can not upload answer now. ");
                                                tvEvaluated.setTextColor(Color.parseColor("#D83E46"));
                                            }
                                        }
                                        else {
                                            // Any other status, before submission, shows the
                                            // question list and the upload row.
                                            rvQuestions.setVisibility(View.VISIBLE);
                                            llUploadAnswer.setVisibility(View.VISIBLE);
                                            tvEvaluatedHead.setVisibility(View.VISIBLE);
                                            tvQuestionPaperHead.setVisibility(View.VISIBLE);
                                            llAnswer.setVisibility(View.GONE);
                                        }

                                    }

                                    // Each entry of question_files is mapped into a QuestionModel
                                    // by Jackson. The adapter and layout manager are set again on
                                    // every iteration, so after the loop the list shows every
                                    // parsed entry. An empty array sets no adapter on this load.
                                    JSONArray questionFiles = mainsTestObject.getJSONArray("question_files");
                                    ArrayList<QuestionModel> questionModelList = new ArrayList<>();
                                    for (int i = 0; i < questionFiles.length(); i++) {
                                        JSONObject object1 = questionFiles.getJSONObject(i);
                                        QuestionModel questionModel = new ObjectMapper().readValue(object1.toString(), QuestionModel.class);
                                        questionModelList.add(questionModel);
                                        QuestionAdapter questionAdapter = new QuestionAdapter(questionModelList, onDownloadQuestionClickListener);
                                        rvQuestions.setLayoutManager(new LinearLayoutManager(context));
                                        rvQuestions.setAdapter(questionAdapter);
                                    }
                                    // The gallery listener is installed only after a successful
                                    // parse. Until then, tapping the gallery option does nothing.
                                    galleryLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mode = "GALLERY";
                                            answerMode = "ADD";
                                            // This opens the gallery when storage permission is
                                            // granted, and otherwise only requests it. The upload
                                            // fragment is shown either way.
                                            checkPermissionsAndOpenGallery();
                                            // Clicks stay disabled for 2000 ms, then the posted
                                            // runnable re-enables them.
                                            galleryLayout.setClickable(false);
                                            uploadMainsTestFragment = UploadMainsTestFragment.getInstance(ID);
                                            uploadMainsTestFragment.setCancelable(false);
                                            uploadMainsTestFragment.show(getSupportFragmentManager(), uploadMainsTestFragment.getTag());
                                            // Re-enable the gallery option after a short delay to avoid double taps
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    galleryLayout.setClickable(true);
                                                }
                                            }, 2000);
                                        }
                                    });
                                } catch (Exception e) {
                                    // Any JSON, Jackson or formatting error in the block above
                                    // ends here. The views already updated keep their new state,
                                    // and the rest stay as they were.
                                    Log.e(TAG, "Error while loading Test  - " + e.getMessage());
                                    showToast(true, "Error while loading Test");
                                }
                            }
                        });

                    }
                    else if (response.code() == 401) {
                        // An unauthorized response clears the task stack above login and opens
                        // LoginActivity. This activity is not finished here.
                        Intent intent = new Intent(MainsTestActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else {
                        Log.e(TAG, "Error while loading Test");
                        showToast(true, "Error while loading Test");
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Offers a retry that re-runs GetMainsTest directly. Because the dialog is not cancelable, the
     * student must tap Try Again to leave it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainsTestActivity.this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                new GetMainsTest().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Passed to each QuestionAdapter. It decides whether to open an existing copy of a question
     * file or confirm and queue a new download.
     */
    private OnDownloadQuestionClickListener onDownloadQuestionClickListener = new OnDownloadQuestionClickListener() {
        @Override
        public void onQuestionDownloadClick(final QuestionModel questionModel) {
            try {
                // The check uses only the question's name, so any existing file with that name is
                // treated as already downloaded.
                if(fileExists(questionModel.getName())) {
                    hideProgressBar();
                    showOpenFileConfirmationDialog(questionModel.getName());
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainsTestActivity.this);
                    builder.setMessage("Are you sure you want to download " + questionModel.getName() + "?");
                    // As in the evaluated-sheet dialog, "Yes" sits on the negative button and
                    // starts the download.
                    builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isPermissionGranted()) {
                                askPermission();
                            } else {
                                // Queues the download through DownloadFileWithFileManager with
                                // position "0". Completion is then reported by onDownloadComplete.
                                new DownloadFileWithFileManager().execute(questionModel.getUrl(), questionModel.getName(), String.valueOf(0));
                            }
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
            } catch (Exception e) {

            }
        }
    };

    /**
     * Reacts only to ids queued by DownloadFileWithFileManager. It shows a toast when the download
     * succeeded and always drops the id, so each download is handled once.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The id defaults to -1 when the broadcast carries no download id extra.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (QUESTION_BEING_DOWNLOADED.containsKey(downloadId)) {
                    // Helper.isDownloadSuccessful judges the download's final state. A failed
                    // download still removes its map entry, just without the toast.
                    if (Helper.isDownloadSuccessful(context, downloadId)) {
                        showToast(true, getResources().getString(R.string.download_complete));
                    }
                    int position = QUESTION_BEING_DOWNLOADED.get(downloadId);
                    // After any tracked question download finishes, the question icon is switched
                    // to the R.drawable.right background.
                    ivQuestion.setBackgroundResource(R.drawable.right);
                    QUESTION_BEING_DOWNLOADED.remove(downloadId);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Counterpart of onDownloadComplete for answer-sheet downloads. It only toasts on success and
     * removes the id from ANSWER_BEING_DOWNLOADED.
     */
    private BroadcastReceiver onAnswerDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (ANSWER_BEING_DOWNLOADED.containsKey(downloadId)) {
                    if (Helper.isDownloadSuccessful(context, downloadId)) {
                        showToast(true, getResources().getString(R.string.download_complete));
                    }
                    int position = ANSWER_BEING_DOWNLOADED.get(downloadId);
                    ANSWER_BEING_DOWNLOADED.remove(downloadId);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Queues a question-paper file with DownloadManager and records the returned id for
     * onDownloadComplete. The constructor replaces the StrictMode thread policy of the thread that
     * creates the task with one that permits everything.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        @Override
        protected Void doInBackground(String... params) {
            // Expected parameters are the download URL, the file name to save as, and a position
            // that must parse as an integer.
            String downloadUrl = params[0];
            String displayName = params[1];
            int position = Integer.parseInt(params[2]);
            long downloadID = 0;
            try {
                DownloadManager manager = (DownloadManager) MainsTestActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The file may download over Wi-Fi or mobile data and is saved in the app's
                // external files directory under Downloads/testprep_downloads/ using the display
                // name. Its notification stays visible after completion.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(displayName)
                        .setDescription(context.getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getBaseContext(),
                                Environment.DIRECTORY_DOWNLOADS + "/testprep_downloads/", displayName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).allowScanningByMediaScanner();
                // enqueue returns the id that the completion broadcast will carry. That id is
                // stored so the receiver can recognise this download.
                downloadID = manager.enqueue(request);
                QUESTION_BEING_DOWNLOADED.put(downloadID,  position);
                // Download completion will be handled by onDownloadComplete Broadcast Receiver
                showToast(true, context.getResources().getString(R.string.download_progress));
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                // On failure the error toast appends the file name to the download error text, for
                // example the error string followed by the question's name.
                showToast(true, context.getResources().getString(R.string.download_error) + displayName);
            }
            return null;
        }
    }

    /**
     * Identical to DownloadFileWithFileManager except that the id goes into
     * ANSWER_BEING_DOWNLOADED. As a result, only onAnswerDownloadComplete handles its completion
     * broadcast.
     */
    public class DownloadAnswerFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadAnswerFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        @Override
        protected Void doInBackground(String... params) {
            String downloadUrl = params[0];
            String displayName = params[1];
            int position = Integer.parseInt(params[2]);
            long downloadID = 0;
            try {
                DownloadManager manager = (DownloadManager) MainsTestActivity.this.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(displayName)
                        .setDescription(context.getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getBaseContext(),
                                Environment.DIRECTORY_DOWNLOADS + "/testprep_downloads/", displayName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).allowScanningByMediaScanner();
                downloadID = manager.enqueue(request);
                ANSWER_BEING_DOWNLOADED.put(downloadID,  position);
                // Download completion will be handled by onAnswerDownloadComplete Broadcast Receiver
                showToast(true, context.getResources().getString(R.string.download_progress));
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, context.getResources().getString(R.string.download_error) + displayName);
            }
            return null;
        }
    }

    /**
     * Opens the image picker when storage access is granted. Otherwise it only requests access,
     * and the picker is not opened by the permission result.
     */
    private void checkPermissionsAndOpenGallery() {
        if (!isPermissionGranted()) {
            askPermission();
        } else {
            openGalleryIntent();
        }
    }

    /**
     * Starts an image chooser with request code 100, which onActivityResult routes to the gallery
     * branch. If the chooser cannot be started, the exception is dropped and nothing opens.
     */
    private void openGalleryIntent() {
        try {
            Intent galleryIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), 100);
        } catch (Exception e) {
        }
    }
    /**
     * CATEGORY_OPENABLE limits the chooser to documents that can be opened as streams. Results
     * return under PICK_PDF_REQUEST.
     */
    private void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select PDF"), PICK_PDF_REQUEST);
    }

    /**
     * Opens the PDF chooser immediately only when READ_EXTERNAL_STORAGE is already granted. Both
     * other branches send the same permission request with STORAGE_PERMISSION_CODE.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openFileManager();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
}
    /**
     * Chains permission requests. A granted result for one code triggers the next missing
     * permission, and no branch opens a picker or starts a download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 123 covers the storage request from requestStoragePermission. Once it is granted,
        // camera permission is asked for if still missing.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isCameraPermissionGranted()) {
                    askCameraPermission();
                }
            }
            return;
        }
        // When request code 246 is granted, the inherited storage permission is asked for if
        // isPermissionGranted still reports it missing.
        if (requestCode == 246) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isPermissionGranted()) {
                    askPermission();
                }
            }
            return;
        }
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isPermissionGranted()) {
                    askPermission();
                }
            }
            return;
        }
    }
    /**
     * Routes picker results to the upload fragment by request code. The fragment must already have
     * been created by a tap on an upload option, since every branch calls uploadMainsTestFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "on Activity -" + requestCode + " - " + resultCode);
        // Code 101 with RESULT_OK adds clickedPictureUri to the fragment and remembers its name in
        // uriFileNameMap.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            uploadMainsTestFragment.onImageAdd(clickedPictureUri);
            uriFileNameMap.put(clickedPictureUri, clickedPictureName);
        }
        else if (requestCode == 100) {
            try {
                Log.d(TAG, "Image =" + data);
                uploadMainsTestFragment.onImageAdd(data.getData());
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Unexpected Error occurred while Processing file. Please contact Customer Care");
                        e.printStackTrace();
                    }
                });
            }
        }
        else if (requestCode == PICK_PDF_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                filePath = data.getData();

                Uri uri = data.getData();
                String myUriString = uri.toString();
                // path treats the URI's text as a file path. A content URI therefore yields a path
                // string that points at no real file.
                File myFile = new File(myUriString);
                path = myFile.getAbsolutePath();
                // For content URIs the file name comes from the provider's
                // OpenableColumns.DISPLAY_NAME on the first row of the query.
                if (myUriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst())
                        {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (myUriString.startsWith("file://")) {
                    // For file URIs, the last path segment becomes the name. For example, a URI
                    // ending in answer.pdf gives "answer.pdf".
                    displayName = myFile.getName();
                }
                // The PDF goes to the fragment through the same onImageAdd method used for gallery
                // images.
                uploadMainsTestFragment.onImageAdd(data.getData());
            } catch (Exception e) {
                // Any failure while reading the URI or its name leaves the fragment unchanged and
                // shows the unable-to-process toast.
                Log.e(TAG, "Error while processing selected PDF - " + e.getMessage());
                showToast(true, "Unable to process the selected file");
            }

        }
    }
}
