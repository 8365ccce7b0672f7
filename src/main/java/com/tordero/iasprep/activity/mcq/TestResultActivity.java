/*
 * Shows the outcome of one test attempt: marks, attempted count, time taken, accuracy, correct and
 * incorrect counts and, when the server supplies them, the rank among all students. Each time the
 * screen resumes it hides the content, shows a progress bar and fetches the attempt report with
 * the attempt id taken from the launching intent. The HTTP callback parses the JSON into the
 * activity's fields, and the populate methods then render those fields. The same fields feed the
 * answer key screen, which gets the question solutions through SharedPreferenceManager. They also
 * feed the share action, which sends a screenshot of the result area with a text naming the rank.
 */
package com.tordero.iasprep.activity.mcq;

import android.app.AlertDialog;
import android.content.Context;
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
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TestResultActivity extends BaseBackActivity {

    private static final String TAG = TestResultActivity.class.getSimpleName();
    RelativeLayout testResultLayout;
    LinearLayout testStatsLayout;
    LinearLayout rankLayoutParent;
    LinearLayout resultLayout;
    CustomTextView txtScore, txtTotalMarks, txtAttempted, txtTotalAttempted, txtTimeMin, txtTimeMinUnit, txtTimeSec,
            txtTimeSecUnit, txtAccuracy, txtCorrect, txtTotalCorrect, txtIncorrect, txtTotalIncorrect, txtRank, txtTotalStudents,
            txtYourRank, txtScoreHeader, txtAttemptedHeader, txtTimeHeader, txtAccuracyHeader, txtCorrectHeader, txtIncorrectHeader,
            txtViewAnswerKey, txtLiveTest;
    CardView viewAnswerKeyCard;
    ImageView imgRank;

    LinearLayout layoutLiveTestNoRank;
    /**
     * Question array of the last fetched report, kept as JSON text and written to shared
     * preferences just before the answer key screen opens.
     */
    String solutions;
    /**
     * Comes from the launching intent, defaults to false, and is only passed on to the answer key
     * screen.
     */
    Boolean isLiveTest;
    double score;
    /**
     * The first five counts and rank/totalStudents come straight from the report; totalCount,
     * attemptedCount and accuracy are derived from the three question counts after each fetch.
     */
    int timeTaken, correctCount, incorrectCount, unansweredCount, accuracy, attemptedCount, totalCount, rank, totalStudents;
    /**
     * Boxed Double printed after a slash, so a maximum of 100 shows as "/100.0".
     */
    Double totalMarks;
    String attemptID, testName;
    /**
     * Localized context from setLocaleBasedOnPref; every UI string here is looked up through it so
     * texts follow the app's language setting rather than the device locale.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);

        // Must run before setupStats, which reads header strings through this context.
        context = setLocaleBasedOnPref();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(context.getResources().getString(R.string.test_result));

        // Besides binding views, this reads the attempt id that onResume later needs, so it has to
        // run in onCreate before the first fetch.
        setupStats();
        setupAnswerKey();
    }

    //Setup UI
    private void setupStats() {
        testResultLayout = findViewById(R.id.testResultLayout);
        resultLayout = findViewById(R.id.resultLayout);
        rankLayoutParent = findViewById(R.id.rankLayoutParent);

        attemptID = getIntent().getStringExtra("attempt_id");
        isLiveTest = getIntent().getBooleanExtra("is_live_test", false);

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
        testStatsLayout = findViewById(R.id.testStatsLayout);

        txtYourRank = findViewById(R.id.txtYourRank);
        txtScoreHeader = findViewById(R.id.txtScoreHeader);
        txtAttemptedHeader = findViewById(R.id.txtAttemptedHeader);
        txtTimeHeader = findViewById(R.id.txtTimeHeader);
        txtAccuracyHeader = findViewById(R.id.txtAccuracyHeader);
        txtCorrectHeader = findViewById(R.id.txtCorrectHeader);
        txtIncorrectHeader = findViewById(R.id.txtIncorrectHeader);
        txtViewAnswerKey = findViewById(R.id.txtViewAnswerKey);
        txtLiveTest = findViewById(R.id.txtLiveTest);

        // Header labels are set in code from the localized context, overriding whatever text the
        // layout holds.
        txtYourRank.setText(context.getResources().getString(R.string.live_test_your_rank));
        txtScoreHeader.setText(context.getResources().getString(R.string.test_score));
        txtAttemptedHeader.setText(context.getResources().getString(R.string.end_attempted));
        txtTimeHeader.setText(context.getResources().getString(R.string.time_take));
        txtAccuracyHeader.setText(context.getResources().getString(R.string.accuracy));
        txtCorrectHeader.setText(context.getResources().getString(R.string.correct));
        txtIncorrectHeader.setText(context.getResources().getString(R.string.incorrect));
        txtViewAnswerKey.setText(context.getResources().getString(R.string.answer_key));
        txtLiveTest.setText(context.getResources().getString(R.string.live_test_rank_not_available));
    }

    private void setupAnswerKey() {
        viewAnswerKeyCard = findViewById(R.id.viewAnswerKeyCard);
    }

    /**
     * Only fills in the texts; whether the rank block is visible is decided by the response
     * handler after this call.
     */
    private void populateRank() {
        txtRank.setText(String.valueOf(rank));
        // The "out of" string is a format resource taking totalStudents as its argument.
        txtTotalStudents.setText(context.getResources().getString(R.string.live_test_rank_out_of, totalStudents));
    }

    private void populateStats() {
        // score is a double, so whole marks still print with a decimal, e.g. "8.0".
        txtScore.setText(String.valueOf(score));
        txtTotalMarks.setText("/" + totalMarks);

        txtAttempted.setText(String.valueOf(attemptedCount));
        txtTotalAttempted.setText("/" + String.valueOf(totalCount));

        // timeTaken is split as seconds: 45 shows only "45" with the minute views hidden, while
        // 125 gives 125 / 60 = 2 minutes and 125 % 60 = 5 seconds.
        if (timeTaken < 60) {
            txtTimeMin.setVisibility(View.GONE);
            txtTimeMinUnit.setVisibility(View.GONE);
            txtTimeSec.setText(String.valueOf(timeTaken));
        } else {
            int min = timeTaken / 60;
            int sec = timeTaken % 60;
            txtTimeMin.setText(String.valueOf(min));
            txtTimeSec.setText(String.valueOf(sec));
        }

        txtAccuracy.setText(String.valueOf(accuracy));

        txtCorrect.setText(String.valueOf(correctCount));
        // Correct and incorrect counts are both shown out of attemptedCount, not out of
        // totalCount.
        txtTotalCorrect.setText("/" + String.valueOf(attemptedCount));

        txtIncorrect.setText(String.valueOf(incorrectCount));
        txtTotalIncorrect.setText("/" + String.valueOf(attemptedCount));
    }

    /**
     * Called after every successful fetch, so each resume replaces the listener, which reads the
     * fields current at click time.
     */
    private void populateAnswerKey() {
        viewAnswerKeyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent answerKeyIntent = new Intent(getApplicationContext(), AnswerKeyActivity.class);
                // Solutions travel through shared preferences rather than as an extra; the intent
                // itself carries only the name, the live flag and the three counts.
                SharedPreferenceManager.getInstance(getApplicationContext()).saveSolutions(solutions);
                answerKeyIntent.putExtra("quiz_name", testName);
                answerKeyIntent.putExtra("is_live_test", isLiveTest);
                answerKeyIntent.putExtra("correct_count", correctCount);
                answerKeyIntent.putExtra("incorrect_count", incorrectCount);
                answerKeyIntent.putExtra("skipped_count", unansweredCount);
                setIntentFlag(answerKeyIntent);
                startActivity(answerKeyIntent);
            }
        });
    }

    /**
     * Retry starts a fresh fetch with the same attempt id, and the dialog cannot be cancelled, so
     * the only way out is the retry button or the back button.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new GetAttemptDetailTask().execute(attemptID);
                    }
                });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    //Handle Backpress
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //Setup Menu for Share icon
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the share item is handled; the method reports false for every item, including
        // share.
        if (item.getItemId() == R.id.shareMenu) {
            shareTest();
        }
        return false;
    }

    //Handle Share Click
    private void shareTest() {
        // Without the permission, a dialog explains why it is needed and its OK button calls
        // askPermission. A grant comes back through onRequestPermissionsResult, which calls this
        // method again.
        if (!isPermissionGranted()) {
            showPermissionDialog();
        } else {
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String appShare = getResources().getString(R.string.app_share);

            // The result area is captured as a bitmap and inserted into the media store. The
            // returned content path is parsed into the Uri sent as EXTRA_STREAM.
            Bitmap bitmap = takeScreenshot(resultLayout);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
            Uri imageUri = Uri.parse(path);

            intentShare.setType("image/*");
            // The share text uses the fields as they stand, so an attempt with no rank data reads
            // "Rank 0 out of 0".
            String shareText = "Hey! I secured Rank " + rank + " out of " + totalStudents + " while attempting '" + testName + "'\n\n" + appShare;
            String shareSub = "Hey! I secured Rank " + rank + " out of " + totalStudents + " while attempting " + testName;

            intentShare.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            intentShare.putExtra(Intent.EXTRA_STREAM, imageUri);
            intentShare.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intentShare, "Share via"));
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.share_result));
        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                askPermission();
            }
        });

        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.settings_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Only request code 123 is acted on, and only when the first result is a grant; a denial or
     * any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareTest();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, for example when coming back from the answer key.
        // The content is hidden and the report fetched again, so the figures are always those of
        // the latest response.
        super.onResume();
        testResultLayout.setVisibility(View.GONE);
        showProgressBar();
        new GetAttemptDetailTask().execute(attemptID);
    }

    /**
     * doInBackground only builds the request and enqueues it on the REST client. The response
     * arrives on OkHttp's callback thread, and onPostExecute does nothing with the returned value.
     */
    private class GetAttemptDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String attemptID = strings[0];

            Request request = new Request.Builder()
                    .url("https://tests.example/api/daily-mcq-test-report/" + attemptID)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            Log.d(TAG, "URL -https://tests.example/api/daily-mcq-test-report//" + attemptID + "/");

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (isActivityRunning)
                                showNoInternetDialog();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once before the status check, so the same text serves both
                    // parsing and the error log.
                    final String message = response.body().string();

                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        hideProgressBar();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Log.d(TAG, "Test Result Response - " + message);
                                    JSONObject jsonObject = new JSONObject(message);
                                    // Counts, time, title and marks come from the nested "attempt"
                                    // object. Rank and total_students are read from the top level
                                    // and default to 0 when absent.
                                    JSONObject attemptObject = new JSONObject(message).getJSONObject("attempt");

                                    score = attemptObject.getDouble("marks_obtained");
                                    Log.d(TAG, "Score -" + score + " ::: " + attemptObject.getDouble("marks_obtained"));
                                    correctCount = attemptObject.getInt("correct_question_count");
                                    incorrectCount = attemptObject.getInt("incorrect_question_count");
                                    unansweredCount = attemptObject.getInt("unanswered_question_count");
                                    timeTaken = attemptObject.getInt("time_taken");
                                    testName = attemptObject.getString("test_title");
                                    totalMarks = attemptObject.getDouble("maximum_marks");
                                    if (jsonObject.has("rank"))
                                        rank = jsonObject.getInt("rank");
                                    else
                                        rank = 0;
                                    if (jsonObject.has("total_students"))
                                        totalStudents = jsonObject.getInt("total_students");
                                    else
                                        totalStudents = 0;

                                    // Example: 6 correct, 2 incorrect and 2 unanswered give
                                    // totalCount 10, attemptedCount 8 and accuracy 6 * 100.0 / 8 =
                                    // 75. With nothing attempted, 0.0 / 0 is NaN, which the int
                                    // cast turns into 0.
                                    totalCount = correctCount + incorrectCount + unansweredCount;
                                    attemptedCount = correctCount + incorrectCount;
                                    accuracy = (int) (correctCount * 100.0 / attemptedCount);

                                    // The question array is kept as JSON text and handed over only
                                    // when the answer key is opened.
                                    solutions = attemptObject.getJSONArray("questions").toString();

                                    //Populate data into view
                                    populateRank();
                                    populateStats();
                                    populateAnswerKey();

                                    // A rank of -1 shows the live-test "rank not available" block.
                                    // Both rank and totalStudents non-zero show the rank block.
                                    // Any other case leaves both blocks as they are.
                                    if (rank == -1) {
                                        layoutLiveTestNoRank.setVisibility(View.VISIBLE);
                                    } else if (!(rank == 0) & !(totalStudents == 0)) {
                                        rankLayoutParent.setVisibility(View.VISIBLE);
                                    }
                                    // The content is revealed only after parsing and populating
                                    // succeed; an exception leaves it hidden.
                                    testResultLayout.setVisibility(View.VISIBLE);
                                    testStatsLayout.setVisibility(View.VISIBLE);

                                    // The rank image enters after one second and the rank number
                                    // fades in after two, so they appear one after the other once
                                    // the stats are shown.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Do something after 1000ms
                                            imgRank.setVisibility(View.VISIBLE);
                                            Animation pushAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_from_top);
                                            imgRank.startAnimation(pushAnimation);
                                        }
                                    }, 1000);
                                    final Handler rankHandler = new Handler();
                                    rankHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Do something after 2000ms
                                            txtRank.setVisibility(View.VISIBLE);
                                            Animation pushAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                                            txtRank.startAnimation(pushAnimation);
                                        }
                                    }, 2000);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while Fetching Report - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, context.getResources().getString(R.string.mcq_month_quiz_error));
                                }
                            }
                        });
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    } else {
                        Log.e(TAG, "Error while Submitting Quiz - " + message);
                        showToast(true, context.getResources().getString(R.string.mcq_month_quiz_error));
                    }
                    // The progress bar is hidden after every response, whatever its status code.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBar();
                        }
                    });
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
