/*
 * Shows the result of one prelims test attempt, whose id arrives as the "attempt_id" intent extra.
 * Each time the screen resumes, it first asks the test-completion endpoint whether the report is
 * released. If it is not, it shows the release date. If it is, it makes a second request for the
 * attempt report, stores score, counts, rank and section data in fields, fills the stats and rank
 * views, and wires the answer-key card. Those same fields are later used to launch the answer key
 * screen and to build the share intent, so both only work after a successful report load.
 */
package com.tordero.iasprep.activity.prelims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Networking is done with OkHttp inside AsyncTasks, and every UI change from a response is posted
 * back with runOnUiThread.
 */
public class PrelimsTestResultActivity extends BaseBackActivity {
    private static final String TAG = PrelimsTestResultActivity.class.getSimpleName();

    CustomTextView txtScore, txtTotalMarks, txtAttempted, txtTotalAttempted, txtTimeMin, txtTimeMinUnit, txtTimeSec, txtTimeSecUnit, txtAccuracy, txtCorrect, txtTotalCorrect, txtIncorrect, txtTotalIncorrect,
            txtRank, txtTotalStudents, txtQuizDate, txtQuizMonth, liveTestResultDeclarationDateTime;

    ImageView imgThumbsUp, imgRank;
    LinearLayout rankLayoutParent, resultLayout,layoutLiveTestNoRank,testCompletionLayout,testStatsLayout;
    CardView noAttemptCard,viewAnswerKeyCard;
    RelativeLayout testResultLayout;

    /**
     * The fields below stay at their defaults until GetAttemptDetailTask parses a report;
     * populateStats, populateRank, populateAnswerKey and shareTest all read them.
     */
    Double score;
    int rank, totalStudents, correctCount, incorrectCount, unansweredCount, timeTaken, totalCount, accuracy, attemptedCount;
    Double totalMarks;
    /**
     * These are boxed, so they stay null until a response sets them; shareTest compares
     * isReportReleased with Boolean.TRUE.equals, so a null value counts as not released.
     */
    Boolean showRank,isLiveTest,isReportReleased;
    String sections;
    String attemptID;
    String solutions;
    String TEST_ID,attempts,testName;
    private String SECOND_LANGUAGE;

    /**
     * The three lists are kept in step, one entry per report section at the same index, and are
     * passed to the answer key screen as extras.
     */
    ArrayList<String> sectionName = new ArrayList<>();
    ArrayList<Integer> currentIndex = new ArrayList<>();
    ArrayList<String> sectionID = new ArrayList<>();

    PrelimsAnswerKeyActivity prelimsAnswerKeyActivity;


    /**
     * onCreate only binds views; loading starts in onResume, which runs after onCreate, so every
     * view field is already set before any response handler uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelims_test_result);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Result");


        setupStats();
        setupAnswerKey();
    }

    private void setupStats() {
        testResultLayout = findViewById(R.id.testResultLayout);
        resultLayout = findViewById(R.id.resultLayout);
        rankLayoutParent = findViewById(R.id.rankLayoutParent);

        // attemptID is the key for both requests and for the retry dialogs.
        attemptID = getIntent().getStringExtra("attempt_id");
        TEST_ID = getIntent().getStringExtra("test_id");

        prelimsAnswerKeyActivity = new PrelimsAnswerKeyActivity();

        txtScore = findViewById(R.id.txtScore);
        txtTotalMarks = findViewById(R.id.txtTotalMarks);
        txtAttempted = findViewById(R.id.txtAttempted);
        txtTotalAttempted = findViewById(R.id.txtTotalAttempted);
        txtTimeMin = findViewById(R.id.txtTimeMin);
        txtTimeMinUnit = findViewById(R.id.txtTimeMinUnit);
        txtTimeSec = findViewById(R.id.txtTimeSec);
        txtTimeSecUnit = findViewById(R.id.txtTimeSecUnit);
        txtAccuracy = findViewById(R.id.txtAccuracy);
        txtCorrect = findViewById(R.id.txtCorrect);
        txtTotalCorrect = findViewById(R.id.txtTotalCorrect);
        txtIncorrect = findViewById(R.id.txtIncorrect);
        txtTotalIncorrect = findViewById(R.id.txtTotalIncorrect);
        imgRank = findViewById(R.id.imgRank);
        txtRank = findViewById(R.id.txtRank);
        txtTotalStudents = findViewById(R.id.txtTotalStudents);
        layoutLiveTestNoRank = findViewById(R.id.layoutLiveTestNoRank);
        testCompletionLayout = findViewById(R.id.testCompletionLayout);
        testStatsLayout = findViewById(R.id.testStatsLayout);
        imgThumbsUp = findViewById(R.id.imgThumbsUp);
        txtQuizDate = findViewById(R.id.txtQuizDate);
        txtQuizMonth = findViewById(R.id.txtQuizMonth);
        liveTestResultDeclarationDateTime = findViewById(R.id.liveTestResultDeclarationDateTime);
        noAttemptCard = findViewById(R.id.noAttemptCard);

        // The no-attempt card goes to HomeActivity with pageNumber 0, using the intent flags that
        // setIntentFlag applies.
        noAttemptCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailViewIntent = new Intent(PrelimsTestResultActivity.this,HomeActivity.class);
                detailViewIntent.putExtra("pageNumber", 0);
                setIntentFlag(detailViewIntent);
                startActivity(detailViewIntent);
            }
        });
    }

    /**
     * Only looks up the card here; its click listener is attached in populateAnswerKey once the
     * report data exists, so tapping it earlier does nothing.
     */
    private void setupAnswerKey() {
        viewAnswerKeyCard = findViewById(R.id.viewAnswerKeyCard);
    }

    private void populateRank() {
        txtRank.setText(String.valueOf(rank));
        // The total is put into a formatted string resource, while the rank itself is shown as a
        // bare number.
        txtTotalStudents.setText(getResources().getString(R.string.live_test_rank_out_of,totalStudents));
    }

    private void populateStats() {

        txtScore.setText("" + score);
        txtTotalMarks.setText("/" + totalMarks);
        txtAttempted.setText(String.valueOf(attemptedCount));
        txtTotalAttempted.setText("/" + String.valueOf(totalCount));

        // Under a minute only the seconds views are used; for example 45 shows "45" and hides both
        // minute views.
        if(timeTaken<60){
            txtTimeMin.setVisibility(View.GONE);
            txtTimeMinUnit.setVisibility(View.GONE);
            txtTimeSec.setText(String.valueOf(timeTaken));
        }else{
            // For example timeTaken 125 gives min 2 and sec 5.
            int min = timeTaken/60;
            int sec = timeTaken%60;
            txtTimeMin.setText(String.valueOf(min));
            txtTimeSec.setText(String.valueOf(sec));
        }

        txtAccuracy.setText(String.valueOf(accuracy));
        txtCorrect.setText(String.valueOf(correctCount));
        // Correct and incorrect counts are both shown out of the attempted count, not the total
        // question count.
        txtTotalCorrect.setText("/" + String.valueOf(attemptedCount));
        txtIncorrect.setText(String.valueOf(incorrectCount));
        txtTotalIncorrect.setText("/" + String.valueOf(attemptedCount));
    }

    /**
     * Each tap launches PrelimsAnswerKeyActivity with the parsed report data.
     */
    private void populateAnswerKey() {
        viewAnswerKeyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),PrelimsAnswerKeyActivity.class);

                // The large JSON strings for solutions, the attempt and the sections go through
                // SharedPreferenceManager rather than intent extras; only counts, ids and the
                // section lists travel in the intent.
                SharedPreferenceManager.getInstance(getApplicationContext()).saveSolutions(solutions);
                SharedPreferenceManager.getInstance(getApplicationContext()).saveAttempts(attempts);
                SharedPreferenceManager.getInstance(getApplicationContext()).saveAnswers(sections);

                i.putExtra("quiz_name", "Dummy Title");
                i.putExtra("is_live_test", isLiveTest);
                i.putExtra("correct_count", correctCount);
                i.putExtra("incorrect_count", incorrectCount);
                i.putExtra("skipped_count", unansweredCount);
                i.putExtra("testId", TEST_ID);
                i.putExtra("attemptId",attemptID);
                i.putExtra("SECONDLANGUAGE",SECOND_LANGUAGE);
                i.putStringArrayListExtra("section_name", sectionName);
                i.putIntegerArrayListExtra("current_index", currentIndex);
                i.putStringArrayListExtra("section_id", sectionID);

                setIntentFlag(i);
                startActivity(i);
            }
        });

    }

    /**
     * Non-cancelable, so "Try Again" is the only way out; it re-runs only the attempt report
     * request, not the completion check.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrelimsTestResultActivity.this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                new GetAttemptDetailTask().execute(attemptID);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        menu.findItem(R.id.shareMenu);
        return true;
    }

    /**
     * Only the share item is handled; any other item id falls through to the same false return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.shareMenu) {
            shareTest();
        }
        return false;
    }

    /**
     * Sharing needs the permission first; once it is granted, it also needs the report to be
     * released, otherwise only a toast is shown.
     */
    private void shareTest() {
        if(!isPermissionGranted()){
            showPermissionDialog();
        }else{
            if(Boolean.TRUE.equals(isReportReleased)){
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String share_link = getResources().getString(R.string.app_share);


                // The visible result layout is captured as a bitmap and added to the device's
                // MediaStore images; the returned content URI string becomes the shared stream.
                Bitmap bitmap = takeScreenshot(resultLayout);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                Uri imageUri = Uri.parse(path);

                intent.setType("image/*");

                // With rank shown, the subject and text name the rank, e.g. "Rank 12 out of 340",
                // and the test title; otherwise only the app share link goes as text.
                if (Boolean.TRUE.equals(showRank)) {
                    String shareBody = "Hey! I secured Rank " + rank + " out of " + totalStudents + " while attempting '" + testName + "'"
                            + "\n\n" + share_link;
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Hey! I secured Rank " + rank + " out of " + totalStudents + " while attempting " + testName);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.putExtra(Intent.EXTRA_TEXT, share_link);

                }

                startActivity(Intent.createChooser(intent, "Share via"));

            }else{
                showToast(true,"You can't share this report!");
            }
        }
    }

    private void showPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please grant permission to share your Result.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                askPermission();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Only request code 123 is handled; when its first permission is granted, sharing is retried
     * straight away. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode){
            case 123:{
                if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    shareTest();
                }
            }
        }
    }

    /**
     * The result is fetched again on every resume, so the layout is hidden and a progress bar
     * shown until the completion check answers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        testResultLayout.setVisibility(View.GONE);
        showProgressBar();
        new GetTestCompletionResult().execute(attemptID);
    }

    /**
     * Loads the full attempt report. doInBackground only builds and enqueues the call; the OkHttp
     * callback later delivers the response on its own thread.
     */
    private class GetAttemptDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... strings) {
            final String attemptID = strings[0];

            // The bearer token is read from SharedPreferenceManager at request time.
            Request request = new Request.Builder()
                    .url("https://testprep.example/api/prelims-test-report/" + attemptID + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(PrelimsTestResultActivity.this.getApplicationContext()).getToken())
                    .get().build();

            Log.d(TAG,"URL -https://testprep.example/api/prelims-test-report/" + attemptID + "/");

            OkHttpClient httpClient = PrelimsTestResultActivity.this.getRESTClient();

            // A network failure shows the retry dialog, but only while the activity is still
            // running, so no dialog is built for a finished screen.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    PrelimsTestResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before the status check, so the error branch can log
                    // and record the same text.
                    final String message = response.body().string();
                    Log.e(TAG,"Test Result -"+ attemptID + " - " + message);

                    // Only a 200 response is parsed; JSON parsing and all view updates happen
                    // inside runOnUiThread.
                    if (response.code() == 200) {
                        PrelimsTestResultActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d(TAG, "Test Result Response - " + message);
                                    JSONObject responseObject = new JSONObject(message);
                                    JSONArray sectionArray = responseObject.getJSONArray("sections");

                                    // The sections array is kept as a JSON string in sections for
                                    // the answer key screen, while sectionArray is walked below.
                                    sections = responseObject.getJSONArray("sections").toString();


                                    // The attempt object supplies both the parsed fields further
                                    // down and the attempts string that populateAnswerKey saves.
                                    JSONObject attemptDetailObject = new JSONObject(message).getJSONObject("attempt");
                                    attempts = new JSONObject(message).getJSONObject("attempt").toString();
                                    Log.d(TAG,"Solution -"+attempts);

                                    Log.d(TAG,"Section array -"+sectionArray);

                                    // The report is fetched again on every resume, so start the section lists afresh
                                    sectionID.clear();
                                    sectionName.clear();
                                    currentIndex.clear();

                                    // Each section adds its id, name and a starting index of 0, so
                                    // the three lists keep the same length and order.
                                    for(int i = 0; i < sectionArray.length(); i++) {
                                        JSONObject sectionObject = sectionArray.getJSONObject(i);
                                        String sec = sectionObject.getString("id");
                                        sectionID.add(sec);
                                        sectionName.add(sectionObject.getString("name"));
                                        currentIndex.add(0);
                                        // solutions is reassigned for every section, so after the
                                        // loop it holds the question array of the last section
                                        // only.
                                        solutions = sectionObject.getJSONArray("questions").toString();
                                        JSONArray questionArray = sectionObject.getJSONArray("questions");

                                        for(int j=0; j < questionArray.length(); j++){
                                            JSONObject questionObject = questionArray.getJSONObject(j);
                                            // SECOND_LANGUAGE is overwritten on each question,
                                            // ending with the text of the last question in the
                                            // last section that has questions.
                                            SECOND_LANGUAGE = questionObject.getString("second_language_question_text");
                                            Log.d(TAG,"secondlanguage ="+SECOND_LANGUAGE);
                                        }
                                    }

                                    score = attemptDetailObject.getDouble("marks_obtained");
                                    correctCount = attemptDetailObject.getInt("correct_question_count");
                                    incorrectCount = attemptDetailObject.getInt("incorrect_question_count");
                                    unansweredCount = attemptDetailObject.getInt("unanswered_question_count");
                                    timeTaken = attemptDetailObject.getInt("time_taken_in_seconds");
                                    testName = attemptDetailObject.getString("test_title");

                                    showRank = responseObject.getBoolean("show_rank_on_report_page");
                                    totalMarks = responseObject.getDouble("maximum_marks");

                                    // A missing rank or total_students becomes 0, which keeps the
                                    // rank branch below from showing the rank layout.
                                    if(responseObject.has("rank")){
                                        rank = responseObject.getInt("rank");
                                    }else{
                                        rank = 0;
                                    }

                                    if(responseObject.has("total_students")){
                                        totalStudents = responseObject.getInt("total_students");
                                    }else{
                                        totalStudents = 0;
                                    }

                                    // For example 30 correct, 10 incorrect and 10 unanswered give
                                    // total 50, attempted 40 and accuracy (30*100)/40.0 = 75. With
                                    // nothing attempted, 0/0.0 is NaN, and the int cast turns it
                                    // into 0.
                                    totalCount = correctCount+incorrectCount+unansweredCount;
                                    attemptedCount= correctCount+incorrectCount;
                                    accuracy = (int) ((correctCount*100)/(double)attemptedCount);

                                    // All fields are set before the populate calls, since each
                                    // reads them directly.
                                    testStatsLayout.setVisibility(View.VISIBLE);
                                    viewAnswerKeyCard.setVisibility(View.VISIBLE);
                                    populateRank();
                                    populateStats();
                                    populateAnswerKey();
                                    // A rank of -1 shows the no-rank layout; a non-zero rank
                                    // together with a non-zero total shows the rank layout.
                                    if(rank == -1) {
                                        layoutLiveTestNoRank.setVisibility(View.VISIBLE);
                                    }else if((rank!=0)&(totalStudents!=0)) {
                                        rankLayoutParent.setVisibility(View.VISIBLE);
                                    }

                                    // This check runs last, so show_rank_on_report_page decides
                                    // the final visibility of rankLayoutParent, overriding the
                                    // branch above.
                                    if(showRank){
                                        rankLayoutParent.setVisibility(View.VISIBLE);
                                    }else{
                                        rankLayoutParent.setVisibility(View.GONE);
                                    }

                                    // The rank image slides in after 200 ms and the rank text
                                    // fades in after 500 ms, giving a staggered entrance; both
                                    // Handlers are created here on the UI thread.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgRank.setVisibility(View.VISIBLE);
                                            Animation enter_from_top = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_top);
                                            imgRank.startAnimation(enter_from_top);
                                        }
                                    }, 200);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtRank.setVisibility(View.VISIBLE);
                                            Animation fade_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                                            txtRank.startAnimation(fade_in);
                                        }
                                    }, 500);

                                    // The progress bar is hidden only after everything is
                                    // populated, or in the catch block on failure.
                                    hideProgressBar();

                                } catch (Exception ex) {
                                    Log.e(TAG, "Error while Fetching Report - " + ex.getMessage());
                                    ex.printStackTrace();
                                    hideProgressBar();

                                    recordError("https://testprep.example/api/prelims-test-report/" + attemptID + "/", ex.getMessage(), "");

                                    showToast(true, "Error while Fetching Report");
                                }
                            }
                        });
                    } else if(response.code() == 401) {
                        Intent instructionsScreen = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(instructionsScreen);
                        startActivity(instructionsScreen);
                    } else {
                        // Any other status records the raw body with the URL and shows an error
                        // toast.
                        hideProgressBar();
                        recordError("https://testprep.example/api/prelims-test-report/" + attemptID + "/", message, "");
                        Log.e(TAG,"Error while Fetching Report - " + message);
                        showToast(true, "Error while Fetching Report");
                    }

                }
            });

            // The returned string is not used; onPostExecute is empty.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Checks whether the attempt's report is released and either shows the release date or chains
     * into GetAttemptDetailTask.
     */
    private class GetTestCompletionResult extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The token is read in doInBackground and added as a bearer header, as in the report
            // request.
            String authToken = SharedPreferenceManager.getInstance(getApplicationContext()).getToken();

            final String attemptID = strings[0];

            Log.d(TAG,"Attempt ID -"+attemptID);

            Request request = new Request.Builder()
                    .url("https://testprep.example/api/test-completion-page/" + attemptID)
                    .addHeader("Authorization", "Bearer " + authToken)
                    .get().build();

            OkHttpClient httpClient = PrelimsTestResultActivity.this.getRESTClient();

            httpClient.newCall(request).enqueue(new Callback() {
                // On failure the retry dialog is shown only if the activity is still running, and
                // the progress bar is hidden either way.
                @Override
                public void onFailure(Call call, IOException e) {
                    PrelimsTestResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isActivityRunning){
                                showNoInternetDialogTestResult();
                            }
                        }
                    });
                    PrelimsTestResultActivity.this.hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();

                    if (response.code() == 200) {
                        PrelimsTestResultActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseObject = new JSONObject(message);
                                    // Both values come from the nested prelims_test object; a
                                    // missing key goes to the catch block.
                                    final String releaseDateTime = responseObject.getJSONObject("prelims_test").getString("report_release_date_time");
                                    isReportReleased = responseObject.getJSONObject("prelims_test").getBoolean("is_report_released");

                                    Log.d(TAG,"Report ="+isReportReleased);

                                    // Not released: the completion card and thumbs-up animation
                                    // are shown, the answer key card is hidden, and the release
                                    // date is split into the date views.
                                    if(!isReportReleased){
                                        testCompletionLayout.setVisibility(View.VISIBLE);
                                        imgThumbsUp.setVisibility(View.VISIBLE);
                                        viewAnswerKeyCard.setVisibility(View.GONE);

                                        Animation thumbsUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.enter_from_left);
                                        imgThumbsUp.startAnimation(thumbsUpAnimation);

                                        // Release date comes as year-month-day, optionally followed by "T" and a time
                                        String day = releaseDateTime.split("-")[2];
                                        String month = releaseDateTime.split("-")[1];
                                        String year = releaseDateTime.split("-")[0];

                                        // Removes the "T" and the time that can follow the day,
                                        // leaving only the day digits.
                                        if (day.contains("T")) {
                                            day = day.split("T")[0];
                                        }

                                        txtQuizDate.setText(String.valueOf(day));
                                        // The month text is parsed to an int, so "05" becomes 5,
                                        // and then mapped to short and full month names through
                                        // Helper.
                                        txtQuizMonth.setText(Helper.getShortMonthName(Integer.parseInt(month)));
                                        liveTestResultDeclarationDateTime.setText(day + " " + Helper.getFullMonthName(Integer.parseInt(month))
                                                + ", " + year);
                                        hideProgressBar();
                                    }else{
                                        testCompletionLayout.setVisibility(View.GONE);
                                        imgThumbsUp.setVisibility(View.GONE);

                                        new GetAttemptDetailTask().execute(attemptID);
                                    }

                                    // The result layout is made visible in both branches, so when
                                    // the report is released it appears before the report has
                                    // filled it.
                                    testResultLayout.setVisibility(View.VISIBLE);

                                } catch (Exception ex) {
                                    // A parse error hides the progress bar and records the
                                    // completion URL with the exception message.
                                    hideProgressBar();
                                    recordError("https://testprep.example/api/test-completion-page/" + attemptID, ex.getMessage(), "");
                                    Log.e(TAG, "Error while getting Test Info - " + ex.getMessage());
                                    showToast(true, "Error while getting Test Info");
                                }
                            }
                        });
                    } else if(response.code() == 401) {
                        Intent instructionsScreen = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(instructionsScreen);
                        startActivity(instructionsScreen);
                    } else {
                        PrelimsTestResultActivity.this.hideProgressBar();
                        recordError("https://testprep.example/api/test-completion-page/" + attemptID, message, "");
                        Log.e(TAG,"Error while getting Test Info" + message);
                        PrelimsTestResultActivity.this.showToast(true, "Error while getting Test Info");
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
     * Retry dialog for the completion check; it restarts the whole flow from
     * GetTestCompletionResult and shows the progress bar only while the activity is running.
     */
    private void showNoInternetDialogTestResult() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PrelimsTestResultActivity.this);
        builder.setMessage(getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (isActivityRunning) {
                    PrelimsTestResultActivity.this.showProgressBar();
                }
                new GetTestCompletionResult().execute(attemptID);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
