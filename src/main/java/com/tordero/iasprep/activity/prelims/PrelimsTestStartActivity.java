/*
 * Shows the pre-start screen for one prelims test and then starts or resumes an attempt, storing
 * the test, its sections and its questions locally before opening PrelimsTestActivity. Each time
 * the screen resumes, GetTestDetailsTask fetches the test details and fills in the attempts-left
 * line, the previous attempts list, the key instructions and the explanation-video thumbnail. The
 * start button runs StartTestTask, which either hands the server's attempt id to TestResumeTask or
 * passes the full test payload straight to parseData; loadResumeTest enters the same resume path
 * for a given attempt. parseData, saveSectionalData and saveQuestionData run in that order on the
 * UI thread, and they share TEST_ID, ATTEMPT_ID and second_language_name through fields. Each
 * task's doInBackground only enqueues an OkHttp call, and the callbacks post their UI work back
 * with runOnUiThread.
 */
package com.tordero.iasprep.activity.prelims;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.prelims.TestDetailsAttemptAdapter;
import com.tordero.iasprep.database.DatabaseConstants;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.prelimstest.TestDetail;
import com.tordero.iasprep.model.prelimstest.TestDetailSection;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrelimsTestStartActivity extends BaseBackActivity {

    /**
     * Used as the log tag and passed to recordError as its first argument from parseData.
     */
    private static final String TAG = PrelimsTestStartActivity.class.getSimpleName();

    /**
     * Read from the "test_id" extra in onCreate and used in the start and details request paths;
     * it is also handed to the previous-attempts adapter and included in error reports.
     */
    private String TEST_ID;
    String title;
    /**
     * Set either by loadResumeTest or from the start response's attempt_id, then read when the
     * test activity is launched and when the resume retry dialog reruns the request.
     */
    private String ATTEMPT_ID;
    /**
     * Filled by parseData just before saveSectionalData puts it into the launch intent, so it must
     * be assigned before the sections are saved.
     */
    private String second_language_name;
    /**
     * The start click always sets this to 0 and sends it as the StartTestTask parameter;
     * StartTestTask only logs it. The start retry dialog resends the current value.
     */
    int new_test;

    /**
     * The localized context returned by setLocaleBasedOnPref. Every on-screen string is read
     * through it, so the text follows the language preference rather than the activity's default
     * resources.
     */
    Context context;

    /**
     * Explanation-video URL taken from the details response and passed to the player on a
     * thumbnail click. It stays null if the response has no test_explanation_video_url key.
     */
    String videoURL;
    String externalUrl;
    String videoID;

    CustomTextView attemptDateHeader, attemptMarksHeader, attemptReportHeader, previousAttemptsText, sameDeviceText, btnStart,
            keyInstructionsHeader, keyInstruction1, keyInstruction2, keyInstruction3, keyInstruction4, keyInstruction5,
            keyInstruction6, keyInstruction7, keyInstruction8, attemptsLeft, txtBookmark;

    RelativeLayout instructionsLayout, startButtonLayout, videoThumbnailLayout;

    LinearLayout previousAttemptsLayout;

    RecyclerView rvPreviousAttempts;

    ImageView startImg, ivSelectedVideo;

    TextView videoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelims_test_start);
        // Must be assigned before setupTestDetails runs, because that method reads all of its
        // label strings through context.
        context = setLocaleBasedOnPref();
        // The caller must supply the "test_id" and "test_name" extras. If the intent carries no
        // extras at all, getExtras returns null and the next line throws.
        Bundle bundle = getIntent().getExtras();
        TEST_ID = bundle.getString("test_id");
        title = bundle.getString("test_name");
        // toolbar is inherited from BaseBackActivity; the test name from the extras becomes the
        // action bar title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        // Binds the views here rather than in onResume, because onResume relies on btnStart
        // already being found.
        setupTestDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the start label every time the screen comes back.
        btnStart.setText(context.getResources().getString(R.string.start_test));
        showProgressBar();
        new GetTestDetailsTask().execute();
    }

    /**
     * Finds every view and sets the labels that do not depend on test data. keyInstruction3 to
     * keyInstruction7 and attemptsLeft are filled later by GetTestDetailsTask, since they need the
     * server response.
     */
    private void setupTestDetails() {
        instructionsLayout = (RelativeLayout) findViewById(R.id.instructionsLayout);
        attemptsLeft = (CustomTextView) findViewById(R.id.attemptsLeft);
        previousAttemptsLayout = (LinearLayout) findViewById(R.id.previousAttemptsLayout);
        previousAttemptsText = (CustomTextView) findViewById(R.id.previousAttemptsText);
        rvPreviousAttempts = findViewById(R.id.rvPreviousAttempts);
        sameDeviceText = (CustomTextView) findViewById(R.id.sameDeviceText);
        keyInstruction1 = (CustomTextView) findViewById(R.id.keyInstruction1);
        keyInstruction2 = (CustomTextView) findViewById(R.id.keyInstruction2);
        keyInstruction3 = (CustomTextView) findViewById(R.id.keyInstruction3);
        keyInstruction4 = (CustomTextView) findViewById(R.id.keyInstruction4);
        keyInstruction5 = (CustomTextView) findViewById(R.id.keyInstruction5);
        keyInstruction6 = (CustomTextView) findViewById(R.id.keyInstruction6);
        keyInstruction7 = (CustomTextView) findViewById(R.id.keyInstruction7);
        keyInstruction8 = (CustomTextView) findViewById(R.id.keyInstruction8);
        startButtonLayout = (RelativeLayout) findViewById(R.id.startButtonLayout);
        btnStart = (CustomTextView) findViewById(R.id.btnStart);
        startImg = (ImageView) findViewById(R.id.startImg);
        attemptDateHeader = findViewById(R.id.attemptDateHeader);
        attemptMarksHeader = findViewById(R.id.attemptMarksHeader);
        attemptReportHeader = findViewById(R.id.attemptReportHeader);
        keyInstructionsHeader = findViewById(R.id.keyInstructionsHeader);
        txtBookmark = findViewById(R.id.txtBookmark);

        videoThumbnailLayout = findViewById(R.id.videoThumbnailLayout);
        ivSelectedVideo = findViewById(R.id.ivSelectedVideo);
        videoText = findViewById(R.id.videoText);

        attemptDateHeader.setText(context.getResources().getString(R.string.date));
        attemptMarksHeader.setText(context.getResources().getString(R.string.scored));
        attemptReportHeader.setText(context.getResources().getString(R.string.report));
        previousAttemptsText.setText(context.getResources().getString(R.string.previous_attempts));
        sameDeviceText.setText(context.getResources().getString(R.string.same_device_message));
        keyInstructionsHeader.setText(context.getResources().getString(R.string.key_instructions_header));
        keyInstruction1.setText(context.getResources().getString(R.string.key_instruction_1));
        keyInstruction2.setText(context.getResources().getString(R.string.key_instruction_2));
        keyInstruction8.setText(context.getResources().getString(R.string.key_instruction_8));
        txtBookmark.setText(context.getResources().getString(R.string.key_instruction_bookmarks));
        videoText.setText(context.getResources().getString(R.string.video_explanation));
        // Tapping start requests the test by TEST_ID; StartTestTask then decides whether to start
        // fresh or resume an existing attempt.
        startButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new_test = 0;
                showProgressBar();
                // The progress bar shown here is hidden by StartTestTask's branches or later in
                // the parse chain.
                new StartTestTask().execute(String.valueOf(new_test));
            }
        });

        // Opens the video player with whatever videoURL holds. GetTestDetailsTask makes this
        // layout visible only when the URL is non-empty and the report is released.
        videoThumbnailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),PrelimsVimeoPlayerActivity.class);
                intent.putExtra("video_url",videoURL);
                setIntentFlag(intent);
                startActivity(intent);
            }
        });
    }

    /**
     * Public entry point for resuming a specific attempt. It stores the id first, so the launch
     * intent and the resume retry dialog both see the same attempt.
     */
    public void loadResumeTest(String ATTEMPT_ID) {
        showProgressBar();
        this.ATTEMPT_ID = ATTEMPT_ID;
        Log.d(TAG,ATTEMPT_ID);
        new TestResumeTask().execute(ATTEMPT_ID);
    }

    /**
     * Expects the full test payload: sections, prelims_test.id, test_detail fields, language
     * names, attempt_id and attempt_number. Any missing key throws JSONException, which is
     * reported and shown in a toast, and the test screen is not opened. Because saveTestInDatabase
     * runs first, the test row may already be written when a later key such as
     * second_language_name is missing.
     */
    private void parseData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray sections = object.getJSONArray("sections");
            String prelimsTestId = object.getJSONObject("prelims_test").getString("id");
            // The test row is keyed by prelims_test.id from the response, not by TEST_ID. That
            // same id is used for the sections, the questions and the TESTID extra.
            VajiDataBaseHelper.getInstance(getApplicationContext()).saveTestInDatabase(
                    prelimsTestId,
                    object.getJSONObject("test_detail").getString("test_title"),
                    object.getJSONObject("test_detail").getString("instructions"),
                    object.getJSONObject("test_detail").getString("duration_in_seconds"),
                    object.getString("language"),
                    object.getString("first_language_name"),
                    object.getString("attempt_id"),
                    object.getBoolean("enable_section_wise_timings"),
                    object.getJSONObject("test_detail").getBoolean("reveal_answer"),
                    object.getJSONObject("test_detail").getInt("questions_count"),
                    object.getInt("attempt_number")
            );

            second_language_name = object.getString("second_language_name");
            Log.d(TAG, "second_language_name - " + object.getString("second_language_name"));
            // Called last, so the sections and questions are only stored once the test row and
            // second_language_name are set.
            saveSectionalData(prelimsTestId, sections);
        } catch (JSONException e) {
            recordError(TAG, e.getMessage(), "While saveTestInDatabase");
            hideProgressBar();
            Toast.makeText(this, "Error -> " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks each section, inserts the section row only if it is not already stored, and then saves
     * every question in it. PrelimsTestActivity is launched only after all sections finish without
     * a JSONException. A failure at the section level hides the progress bar and skips the launch.
     */
    private void saveSectionalData(String prelimsTestId, JSONArray sections) {
        try {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);

                String sectionId = section.getString("id");

                // Placeholder used when a section has no timer. Whichever value applies is passed
                // for both time arguments of saveSectionInDatabase.
                String time = "noexamsectiontime";
                if (section.has("section_time_in_seconds")) {
                    time = section.getString("section_time_in_seconds");
                    Log.d(TAG, "Sections Time " + section.getString("section_time_in_seconds"));
                }

                // Checks for an existing section row first, so resuming the same test again does
                // not insert the section twice. The question loop below runs whether or not the
                // section existed.
                boolean isSectionExist = VajiDataBaseHelper.getInstance(PrelimsTestStartActivity.this)
                        .isSectionExistForTest(prelimsTestId, sectionId);

                if (!isSectionExist)
                    VajiDataBaseHelper.getInstance(getApplicationContext())
                            .saveSectionInDatabase(
                                    prelimsTestId,
                                    sectionId,
                                    section.getString("name"),
                                    section.getString("questions_count"),
                                    time,
                                    time
                            );
                // A section without a questions array throws here, which ends the whole loop and
                // skips the launch.
                JSONArray questions = section.getJSONArray("questions");
                for (int j = 0; j < questions.length(); j++) {
                    JSONObject object = questions.getJSONObject(j);
                    // Paragraph texts default to an empty string when a question has no passage in
                    // that language.
                    String firstLanguageParagraphText = "";
                    String secondLanguageParagraphText = "";
                    if (object.has("first_language_paragraph_text"))
                        firstLanguageParagraphText = object.getString("first_language_paragraph_text");
                    if (object.has("second_language_paragraph_text"))
                        secondLanguageParagraphText = object.getString("second_language_paragraph_text");
                    saveQuestionData(prelimsTestId, sectionId, firstLanguageParagraphText, secondLanguageParagraphText, object);
                }
            }

            // Reached only after every section and question has been processed. The intent carries
            // the stored test id, the current ATTEMPT_ID and the second-language name set by
            // parseData.
            Intent intent = new Intent(getApplicationContext(), PrelimsTestActivity.class);
            setIntentFlag(intent);
            startActivity(intent.putExtra("TESTID", prelimsTestId).putExtra("ATTEMPTID", ATTEMPT_ID).putExtra("SECONDLANGUAGE", second_language_name));
            hideProgressBar();
        } catch (JSONException e) {
            hideProgressBar();
            recordError("While saving sections in database", e.getMessage(), "");
            Log.e(TAG, "Error in Question -" + e.getMessage());
        }
    }

    /**
     * Saves one question with the defaults for a fresh question: unseen, not marked for review,
     * and default time taken. The options field is stored as its raw string. A JSONException is
     * caught here, so one bad question is logged and skipped while the other questions and the
     * launch go ahead.
     */
    private void saveQuestionData(String prelimsTestId, String sectionId, String firstLanguageParagraphText,
                                  String secondLanguageParagraphText, JSONObject question) {
        try {
            VajiDataBaseHelper.getInstance(PrelimsTestStartActivity.this)
                    .savePrelimsQuestionInDatabase(
                            prelimsTestId,
                            sectionId,
                            question.getString("question_id"),
                            firstLanguageParagraphText,
                            secondLanguageParagraphText,
                            question.getString("first_language_question_text"),
                            question.getString("second_language_question_text"),
                            question.getString("marks"),
                            question.getString("negative_marking"),
                            question.getString("options"),
                            DatabaseConstants.DEFAULT_SELECTED_UNSEEN,
                            DatabaseConstants.DEFAULT_NOT_MARKED_FOR_REVIEW,
                            DatabaseConstants.DEFAULT_TIME_TAKEN,
                            question.getString("type"),
                            question.getBoolean("has_multiple_correct_answer"),
                            question.getBoolean("is_bookmarked")
                    );
        } catch (JSONException e) {
            Log.e(TAG, "Error in Question Table -" + e.getMessage());
            recordError("While saving questions in database", e.getMessage(), "");
        }

    }

    /**
     * Retry dialog for the details request. The three no-internet dialogs differ only in which
     * task they rerun. Each one is not cancelable, so the only way out is the retry button.
     */
    private void showNoInternetDialogGetTestDetails() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(context.getResources().getString(R.string.disonnectmessage));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The progress bar is shown only while the activity is running, but the request is
                // rerun either way.
                if (isActivityRunning)
                    showProgressBar();
                new GetTestDetailsTask().execute();

            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showNoInternetDialogStartTest() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(context.getResources().getString(R.string.disonnectmessage));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isActivityRunning)
                    showProgressBar();
                // Reruns the start request with the current new_test value, which the start click
                // has set to 0.
                new StartTestTask().execute(String.valueOf(new_test));
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showNoInternetDialogResumeTest() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(context.getResources().getString(R.string.disonnectmessage));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isActivityRunning)
                    showProgressBar();
                // Reruns the resume request for the attempt stored in ATTEMPT_ID, which
                // loadResumeTest or StartTestTask set earlier.
                new TestResumeTask().execute(ATTEMPT_ID);
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Fetches the saved state of one attempt; params[0] is the attempt id. A 200 response goes
     * through parseData, exactly like a fresh start.
     */
    private class TestResumeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String token = SharedPreferenceManager.getInstance(getApplicationContext()).getToken();
            String attemptID = params[0];
            Request request = new Request.Builder()
                    .url("https://prep-portal.example/api/resume-online-test/" + attemptID)
                    .addHeader("Authorization", "Bearer " + token)
                    .get()
                    .build();

            // enqueue returns at once and the callbacks run on OkHttp's threads, so doInBackground
            // finishes before any response arrives.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The retry dialog is skipped if the screen is no longer running.
                            if (isActivityRunning)
                                showNoInternetDialogResumeTest();
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once. It is read before the status check so that
                    // error bodies can be logged and sent to recordError.
                    final String respon = response.body().string();
                    Log.d(TAG, "Resume Test Response - " + respon);
                    if (response.code() == 200) {
                        // Parsing moves to the UI thread because parseData and the methods it
                        // calls touch views, show toasts and start an activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    parseData(respon);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Error while Resuming Test - " + e.getMessage());
                                    recordError("https://prep-portal.example/api/resume-online-test/" + attemptID, e.getMessage(), "");
                                    hideProgressBar();
                                    showToast(true, "Error while Resuming Test");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        hideProgressBar();
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    } else {
                        Log.e(TAG, "Error while Resuming Test" + respon);
                        hideProgressBar();
                        recordError("https://prep-portal.example/api/resume-online-test/" + attemptID, respon, " ");
                        showToast(true, "Error while Resuming Test");
                    }
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Requests the test by TEST_ID. The response is either a status object that carries
     * test_status, or the full test payload that parseData expects.
     */
    private class StartTestTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String token = SharedPreferenceManager.getInstance(getApplicationContext()).getToken();
            String newTest = params[0];
            Log.e(TAG, "new test - " + newTest);
            Request request = new Request.Builder()
                    .url("https://prep-portal.example/api/online-prelims-test/" + TEST_ID)
                    .addHeader("Authorization", "Bearer " + token)
                    .get()
                    .build();

            // Like the other tasks, this only enqueues the call; all handling happens in the
            // callbacks below.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning)
                                showNoInternetDialogStartTest();
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String respon = response.body().string();
                    Log.d(TAG, "Start Test Response - " + respon);
                    Log.e(TAG, "Response Code =" + response.code());
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(respon);
                                    Log.e(TAG, "Test Detail JSON " + respon);
                                    // A test_status of resume_test chains to TestResumeTask with
                                    // the attempt id the server returned.
                                    // maximum_attempts_exceeded and no_multiple_attempts_allowed
                                    // both end in the same toast.
                                    if (object.has("test_status")) {
                                        if (object.getString("test_status").equals("resume_test")) {
                                            ATTEMPT_ID = object.getString("attempt_id");
                                            Log.e(TAG, "Attempt Id =" + ATTEMPT_ID);
                                            // The progress bar is shown again here, since
                                            // TestResumeTask's own failure branches hide it.
                                            showProgressBar();
                                            new TestResumeTask().execute(ATTEMPT_ID);
                                        } else if (object.getString("test_status").equals("maximum_attempts_exceeded") || object.getString("test_status").equals("no_multiple_attempts_allowed")) {
                                            Log.e(TAG, "maximum attempts exceeded");
                                            hideProgressBar();
                                            showToast(true, "Your maximum attempts exceeded");
                                        }
                                    } else {
                                        // With no test_status, the response is the test itself.
                                        // The attempt id is stored before parseData, so the launch
                                        // intent carries the new attempt.
                                        ATTEMPT_ID = object.getString("attempt_id");
                                        parseData(respon);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while Starting Test - " + e.getMessage());
                                    hideProgressBar();
                                    recordError("https://prep-portal.example/api/online-prelims-test/" + TEST_ID, e.getMessage(), "");
                                    showToast(true, "Error while Starting Test");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // An unauthorized response hides the progress bar and opens the login
                        // screen.
                        hideProgressBar();
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    } else {
                        Log.e(TAG, "Error while Starting Test" + respon);
                        hideProgressBar();
                        recordError("https://prep-portal.example/api/online-prelims-test/" + TEST_ID, respon, "");
                        showToast(true, "Error while Starting Test");
                    }
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Loads the display details for TEST_ID. It runs from onResume and from the details retry
     * dialog, and on success it makes the instructions layout visible.
     */
    private class GetTestDetailsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String token = SharedPreferenceManager.getInstance(getApplicationContext()).getToken();
            Request request = new Request.Builder()
                    .url("https://prep-portal.example/api/test/" + TEST_ID)
                    .addHeader("Authorization", "Bearer " + token)
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning)
                                showNoInternetDialogGetTestDetails();
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String respon = response.body().string();
                    Log.e(TAG, "Test detail -" + respon);
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(respon);
                                    // The same body is parsed twice: as a JSONObject for the video
                                    // fields and as a typed TestDetail through Jackson for
                                    // everything else. A failure in either goes to the catch
                                    // below.
                                    TestDetail testDetail = new ObjectMapper().readValue(respon, TestDetail.class);

                                    // The whole video block is skipped when the key is absent, and
                                    // the thumbnail layout then keeps its current visibility.
                                    if (obj.getJSONObject("prelims_test").has("test_explanation_video_url")) {
                                        videoURL = obj.getJSONObject("prelims_test").getString("test_explanation_video_url");
                                        String video_image_url = obj.getJSONObject("prelims_test").getString("test_explanation_video_preview_image_url");
                                        Boolean alreadyHasAttempt = obj.getJSONObject("prelims_test").getBoolean("has_a_complete_attempt");

                                        // org.json's getString returns the text "null" for a JSON
                                        // null, so both that text and an empty string count as no
                                        // video.
                                        if (videoURL.equals("null"))
                                            videoThumbnailLayout.setVisibility(View.GONE);
                                        else if (videoURL.equals(""))
                                            videoThumbnailLayout.setVisibility(View.GONE);
                                        else {

                                            // The explanation video is only shown after a completed attempt once the report is out
                                            if(alreadyHasAttempt) {
                                                // The thumbnail appears only when both flags are
                                                // true. For example, a completed attempt with the
                                                // report not yet released leaves it GONE.
                                                if(testDetail.getPrelimsTest().isReportReleased())
                                                    videoThumbnailLayout.setVisibility(View.VISIBLE);
                                                else
                                                    videoThumbnailLayout.setVisibility(View.GONE);
                                            } else
                                                videoThumbnailLayout.setVisibility(View.GONE);


                                            // The preview image is loaded whenever a video URL
                                            // exists, even while the layout is hidden. The
                                            // placeholder drawable shows until the image arrives.
                                            Glide.with(getApplicationContext())
                                                    .load(video_image_url)
                                                    .placeholder(R.drawable.video_thumbnail)
                                                    .into(ivSelectedVideo);
                                        }
                                    }


                                    // Any count above 100 is shown as unlimited. For example, 999
                                    // gives the no_of_attempts text followed by the unlimited
                                    // text, while 3 is formatted into attempts_left.
                                    if (testDetail.getPrelimsTest().getNoOfAttemptsLeft() > 100)
                                        attemptsLeft.setText(
                                                context.getResources().getString(R.string.no_of_attempts) + " " +
                                                        context.getResources().getString(R.string.unlimited)
                                        );
                                    else
                                        attemptsLeft.setText(
                                                context.getResources().getString(R.string.attempts_left, testDetail.getPrelimsTest().getNoOfAttemptsLeft())
                                        );


                                    // The list is built only when at least one attempt exists. The
                                    // adapter receives this activity, TEST_ID and the
                                    // report-released flag, so each row can act on this screen.
                                    if (testDetail.getPrelimsTest().getAttempts().size() > 0) {
                                        previousAttemptsLayout.setVisibility(View.VISIBLE);
                                        TestDetailsAttemptAdapter testDetailsAttemptAdapter = new TestDetailsAttemptAdapter(
                                                getApplicationContext(),
                                                testDetail.getPrelimsTest().getAttempts(),
                                                PrelimsTestStartActivity.this,
                                                TEST_ID,
                                                testDetail.getPrelimsTest().isReportReleased()
                                        );
                                        // A new layout manager and adapter are set on every
                                        // successful refresh, replacing the previous list.
                                        LinearLayoutManager mLayoutManager =
                                                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

                                        rvPreviousAttempts.setLayoutManager(mLayoutManager);
                                        rvPreviousAttempts.setAdapter(testDetailsAttemptAdapter);
                                    }

                                    // The question count, time limit and marks per correct answer
                                    // are formatted into their instruction strings as they come
                                    // from TestDetail.
                                    keyInstruction3.setText(context.getResources().getString(R.string.key_instruction_3, testDetail.getPrelimsTest().getQuestionsCount()));

                                    keyInstruction4.setText(context.getResources().getString(R.string.key_instruction_4, testDetail.getPrelimsTest().getTimeLimit()));

                                    keyInstruction5.setText(context.getResources().getString(R.string.key_instruction_5, testDetail.getPrelimsTest().getCorrectAnswerMarks()));

                                    Log.d(TAG, "Negative mark -" + testDetail.getPrelimsTest().getNegativeMarking());
                                    // The first else pairs with the inner check and the second
                                    // with the null check. A null value or one of 0 or less both
                                    // give the no-negative text; for example, 0.33 is formatted
                                    // into key_instruction_6_negative.
                                    if (testDetail.getPrelimsTest().getNegativeMarking() != null) if (testDetail.getPrelimsTest().getNegativeMarking() > 0)
                                        keyInstruction6.setText(
                                                context.getResources()
                                                        .getString(
                                                                R.string.key_instruction_6_negative,
                                                                testDetail.getPrelimsTest().getNegativeMarking()
                                                        )
                                        );
                                    else
                                        keyInstruction6.setText(context.getResources().getString(R.string.key_instruction_6_no_negative));
                                    else
                                        keyInstruction6.setText(context.getResources().getString(R.string.key_instruction_6_no_negative));


                                    // Builds one line per section after a leading newline. For
                                    // example, sections "GS" with 50 questions and "CSAT" with 80
                                    // give "\n\nGS - 50 questions\nCSAT - 80 questions". The loop
                                    // counts from 1 and reads index i - 1.
                                    if (testDetail.getPrelimsTest().getSections().size() > 0) {
                                        StringBuilder sectionString = new StringBuilder();
                                        sectionString.append("\n");
                                        for (int i = 1; i <= testDetail.getPrelimsTest().getSections().size(); i++) {
                                            TestDetailSection section = testDetail.getPrelimsTest().getSections().get(i - 1);
                                            sectionString.append("\n");
                                            sectionString.append(section.getSectionName());
                                            sectionString.append(" - ");
                                            sectionString.append(section.getQuestionCount());
                                            sectionString.append(" questions");
                                        }

                                        keyInstruction7.setText(
                                                context.getResources().getString(R.string.key_instruction_7_sections, sectionString.toString())
                                        );
                                    } else
                                        keyInstruction7.setText(context.getResources().getString(R.string.key_instruction_7_no_sections));

                                    // The instructions become visible only after every field above
                                    // is set, so a parse failure leaves the layout as it was.
                                    instructionsLayout.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    // Any exception on the success path is reported against the
                                    // details request, and the user sees a generic toast.
                                    recordError("https://prep-portal.example/api/test/" + TEST_ID, e.getMessage(), "");
                                    Log.e(TAG, "Error while getting Test Info - " + e.getMessage());
                                    showToast(true, "Error while getting Test Info");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // An unauthorized response opens the login screen.
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    } else {
                        Log.e(TAG, "Error while getting Test Info" + respon);
                        recordError("https://prep-portal.example/api/test/" + TEST_ID, respon, "");
                        showToast(true, "Error while getting Test Info");
                    }
                    // Unlike the other two tasks, this one hides the progress bar once after
                    // whatever status code came back. The success branch still runs later on the
                    // UI thread.
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
