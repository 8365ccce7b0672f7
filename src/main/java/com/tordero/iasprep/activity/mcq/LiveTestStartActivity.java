/*
 * Controls entry to a scheduled live MCQ test. Each onResume runs setupLiveTest, which parses the
 * start time from intent extras and either counts down to it or, once it has passed, opens a
 * window of test_start_time_limit minutes. During that window the attempt card and a seconds
 * countdown are shown, and when the window closes a blocking dialog sends the user back. Tapping
 * the card runs GetQuizTask, which fetches the test, shows a dialog for refusals, sends 401 to
 * login, and on success saves the quiz locally before opening TestActivity. Both countdowns are
 * stored in testStartCountDownTimer, which onPause and onBackPressed cancel.
 */
package com.tordero.iasprep.activity.mcq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.mcq.Option;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.model.mcq.Quiz;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class LiveTestStartActivity extends BaseBackActivity {

    private static final String TAG = LiveTestStartActivity.class.getSimpleName();

    CardView cardAttemptNow;
    RelativeLayout liveTestStartLayout;
    LinearLayout layoutProgressBars;
    ImageView imgRocket;

    CustomTextView txtLiveTestDescription, txtLiveTestMessage, txtLiveTestInstructions, txtLiveTestStartTimeLeft;

    ProgressBar pbDaysRemaining, pbHoursRemaining, pbMinutesRemaining, pbSecondsRemaining;
    CustomTextView txtDayCount, txtHourCount, txtMinuteCount, txtSecondCount;

    /**
     * Whole days between the publish date and the start time; it is the denominator of the days
     * progress bar.
     */
    int totalDays;

    /**
     * Holds whichever countdown is current, either the one before the start or the one for the
     * start window, so a single cancel stops either.
     */
    CountDownTimer testStartCountDownTimer;

    String testId, testName, testStartDate, testStartTime, testPublishDate, testDescription;
    String reportReleaseDate, reportReleaseTime;

    int questionCount, testStartTimeLimit;

    /**
     * testStartLimitDateTime is the start time plus testStartTimeLimit minutes, and it marks the
     * last moment an attempt can be begun from this screen.
     */
    Date testStartDateTime, testStartLimitDateTime, testPublishDateTime;

    long totalMilliseconds;

    SimpleDateFormat dateTimeFormat, dateFormat, startTimeLimitFormat;

    String attemptID;

    /**
     * Comes from the has_exited extra; when true, the local copy of the quiz is neither cleared
     * nor saved again, so earlier stored data is reused.
     */
    Boolean isExitedTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_test_start);

        testId = getIntent().getStringExtra("test_id");
        testName = getIntent().getStringExtra("test_name");
        testStartDate = getIntent().getStringExtra("test_start_date");
        testStartTime = getIntent().getStringExtra("test_start_time");
        // If the extra is absent, the start window defaults to 10 minutes.
        testStartTimeLimit = getIntent().getIntExtra("test_start_time_limit", 10);
        testPublishDate = getIntent().getStringExtra("test_publish_date");
        testDescription = getIntent().getStringExtra("test_description");
        questionCount = getIntent().getIntExtra("question_count", 0);

        reportReleaseDate = getIntent().getStringExtra("report_release_date");
        reportReleaseTime = getIntent().getStringExtra("report_release_time");

        isExitedTest = getIntent().getBooleanExtra("has_exited", false);

        getSupportActionBar().setTitle(testName);
    }

    /**
     * Runs from onResume every time, so views are looked up again and a fresh countdown is built
     * from the current clock; this is what restores the display after onPause cancelled the timer.
     */
    private void setupLiveTest() {

        liveTestStartLayout = findViewById(R.id.liveTestStartLayout);
        imgRocket = findViewById(R.id.imgRocket);

        txtLiveTestDescription = findViewById(R.id.txtLiveTestDescription);
        txtLiveTestMessage = findViewById(R.id.txtLiveTestMessage);
        layoutProgressBars = findViewById(R.id.layoutProgressBars);

        pbDaysRemaining = findViewById(R.id.pbDaysRemaining);
        txtDayCount = findViewById(R.id.txtDayCount);

        pbHoursRemaining = findViewById(R.id.pbHoursRemaining);
        txtHourCount = findViewById(R.id.txtHourCount);

        pbMinutesRemaining = findViewById(R.id.pbMinutesRemaining);
        txtMinuteCount = findViewById(R.id.txtMinuteCount);

        pbSecondsRemaining = findViewById(R.id.pbSecondsRemaining);
        txtSecondCount = findViewById(R.id.txtSecondCount);

        cardAttemptNow = findViewById(R.id.cardAttemptNow);

        txtLiveTestInstructions = findViewById(R.id.txtLiveTestInstructions);
        txtLiveTestStartTimeLeft = findViewById(R.id.txtLiveTestStartTimeLeft);

        imgRocket.setImageResource(R.drawable.rocket_launch);

        // Removing any html tags from Test Description
        String plain = Html.fromHtml(testDescription).toString().trim();
        txtLiveTestDescription.setText(plain);

        // Generate test description and instructions
        txtLiveTestInstructions.setText(
                getResources().getString(R.string.live_test_instructions_before_start, questionCount, plain));

        // These formats parse and print in the device's default time zone, so the server's start
        // date and time are treated as local time.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        startTimeLimitFormat = new SimpleDateFormat("HH:mm");

        try {
            // A malformed or missing date or time makes parse or string concatenation fail, and
            // the catch below then shows a toast instead of a countdown.
            testStartDateTime = dateTimeFormat.parse(testStartDate + " " + testStartTime);
            Date currentDate = new Date();

            // Get time difference in milliseconds.
            totalMilliseconds = testStartDateTime.getTime() - currentDate.getTime();

            // Get the test start limit datetime by adding test_start_time_limit to test_start_datetime
            Calendar cal = Calendar.getInstance();
            cal.setTime(testStartDateTime);
            cal.add(Calendar.MINUTE, testStartTimeLimit);
            testStartLimitDateTime = cal.getTime();

            // Only the part before "T" is parsed, so a publish value with a time part counts from
            // midnight of its date.
            testPublishDateTime = dateFormat.parse(testPublishDate.split("T")[0]);

            // Get total days difference from Test Start DateTime to Test Publish DateTime
            totalDays = (int) ((testStartDateTime.getTime() - testPublishDateTime.getTime()) / (1000 * 60 * 60 * 24));

            // A positive difference means the start is still ahead; otherwise the test has already
            // begun and liveTestStarted(true) is called, which delays the animation by 500 ms.
            if (totalMilliseconds > 0) {
                liveTestStartLayout.setVisibility(View.VISIBLE);
                testStartCountdownTimer(totalMilliseconds);
            } else {
                liveTestStarted(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToast(true, "Unknown error occurred while Starting Live Test");
        }

        // The listener is set again on each resume; setOnClickListener replaces the previous one.
        cardAttemptNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local quiz data is cleared only when no run of this test is recorded in
                // preferences and the user did not exit it earlier, so a fresh download overwrites
                // nothing in progress.
                if (!SharedPreferenceManager.getInstance(getApplicationContext()).getTestRunning(testId)) {
                    // No running quiz, so remove all data of this quiz from local database
                    if (!isExitedTest) {
                        VajiDataBaseHelper.getInstance(getApplicationContext()).clearDBQuiz(testId);
                    }
                }
                showProgressBar();
                new GetQuizTask().execute();
            }
        });
    }

    /**
     * Ticks once a second until the start time, then calls liveTestStarted(false), with no
     * animation delay because the screen is already visible.
     */
    private void testStartCountdownTimer(long millis) {
        testStartCountDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each unit is taken from the remaining milliseconds by division and modulo:
                // 3,725,000 ms is 3725 s, which gives hours 1, minutes 2 and seconds 5.
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                long hours = (millisUntilFinished / (1000 * 60 * 60)) % 24;

                Date currentDate = new Date();
                // Days are measured from the wall clock to the start rather than from
                // millisUntilFinished, and are truncated to whole days.
                int remainingDays = (int) ((testStartDateTime.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24));

                // When the seconds reaches 0, set progress bar to 100 and show 60 instead of 0
                if (seconds == 0 && millisUntilFinished > 1000) {
                    pbSecondsRemaining.setProgress(100);
                    txtSecondCount.setText(60 + "");
                } else {
                    // Progress is the share of a minute: 45 seconds gives 75.
                    float seconds_percentage = seconds * 100.0F / 60.0F;
                    pbSecondsRemaining.setProgress((int) seconds_percentage);
                    txtSecondCount.setText(seconds + "");
                }

                float minutes_percentage = minutes * 100.0F / 60.0F;
                pbMinutesRemaining.setProgress((int) minutes_percentage);
                txtMinuteCount.setText(minutes + "");

                float hours_percentage = hours * 100.0F / 24.0F;
                pbHoursRemaining.setProgress((int) hours_percentage);
                txtHourCount.setText(hours + "");

                // Progress is the remaining days over totalDays: 1 day left of 4 gives 25.
                float days_percentage = remainingDays * 100.0F / totalDays;
                pbDaysRemaining.setProgress((int) days_percentage);
                txtDayCount.setText(remainingDays + "");
            }

            @Override
            public void onFinish() {
                liveTestStarted(false);
            }
        }.start();
    }

    /**
     * delayAnimation is true when the screen opens after the start time. It only decides whether
     * the animation waits 500 ms.
     */
    private void liveTestStarted(Boolean delayAnimation) {

        // Time left until Test Start Date Time + No. Of minutes allowed to start this test
        final long milliSecondsUntilEnd = testStartLimitDateTime.getTime() - new Date().getTime();

        // If the Test Start Date Time + n minutes is still not reached, then allow attempting the test
        if (milliSecondsUntilEnd > 1000) {

            // The screen switches from countdown to start mode: the progress bars are hidden and
            // the attempt card is shown, while the instructions and the seconds text stay
            // invisible until showAnimationAndStartTimer makes them visible.
            liveTestStartLayout.setVisibility(View.VISIBLE);
            layoutProgressBars.setVisibility(View.GONE);
            cardAttemptNow.setVisibility(View.VISIBLE);
            txtLiveTestMessage.setText(getResources().getString(R.string.live_test_started));
            txtLiveTestInstructions.setVisibility(View.INVISIBLE);
            txtLiveTestStartTimeLeft.setVisibility(View.INVISIBLE);

            // Handler() with no arguments posts to the looper of the calling thread, here the main
            // thread, so the animation runs on the UI thread.
            if (delayAnimation) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showAnimationAndStartTimer(milliSecondsUntilEnd);
                    }
                }, 500);
            } else {
                showAnimationAndStartTimer(milliSecondsUntilEnd);
            }
        } else {
            // Show test finished message
            showTimeElapsedMessage();
        }
    }

    /**
     * The seconds countdown starts at once, while the visuals are chained through listeners: the
     * rocket exits upward, its image changes, it enters from the top, and only then do the
     * instructions fade in.
     */
    private void showAnimationAndStartTimer(long milliSecondsUntilEnd) {
        testStartedCountdownTimer(milliSecondsUntilEnd);

        // Show rocket animation, then the instructions for starting the test
        Animation exitAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_to_top);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgRocket.setImageResource(R.drawable.start);

                Animation enterAnimation = AnimationUtils.loadAnimation(getApplication(), R.anim.enter_from_top);
                enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The deadline is formatted as HH:mm, so a start at 10:00 with a 10-minute
                        // limit shows 10:10.
                        txtLiveTestInstructions.setText(getResources().getString(R.string.live_test_instructions_after_start,
                                startTimeLimitFormat.format(testStartLimitDateTime)));
                        txtLiveTestInstructions.setVisibility(View.VISIBLE);

                        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                        txtLiveTestInstructions.startAnimation(fadeInAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                imgRocket.startAnimation(enterAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imgRocket.startAnimation(exitAnimation);
    }

    /**
     * Replaces the reference in testStartCountDownTimer, so onPause and onBackPressed cancel this
     * timer once the test has started.
     */
    private void testStartedCountdownTimer(long millis) {
        testStartCountDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59,400 ms shows 59.
                txtLiveTestStartTimeLeft.setText((millisUntilFinished / 1000) + " SECONDS");
            }

            @Override
            public void onFinish() {
                showTimeElapsedMessage();
            }
        }.start();
    }

    /**
     * The dialog cannot be cancelled, so the user must press Ok, which calls onBackPressed to
     * leave the screen and cancel the timer. It is shown only while isActivityRunning is true.
     */
    private void showTimeElapsedMessage() {
        // Show test finished message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.live_test_finished_message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.setCancelable(false);
        if (isActivityRunning) {
            builder.show();
        }
    }

    /**
     * Cannot be cancelled; the only way out is Try Again, which runs GetQuizTask again.
     */
    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new GetQuizTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The server reported maximum_attempts_exceeded; the dialog can be dismissed and the user
     * stays on this screen.
     */
    private void showTestAlreadyAttemptedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.live_test_already_attempted);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Rows are written parent first: the quiz, then each question under the quiz id, then each
     * option under its question id. Any exception reaches the caller's catch, which shows an error
     * toast.
     */
    private void saveQuizLocally(Quiz quiz) throws Exception {

        VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuizInDatabase(
                quiz.getId(), quiz.getTitle(), quiz.getTimeLimit());

        for (Question q : quiz.getQuestions()) {

            VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuestionInDatabase(
                    quiz.getId(), q.getId(), q.getQuestionText(),
                    q.getExplanationText(), q.getHasMultipleAnswers(), q.getBookmarked());

            for (Option o : q.getOptions()) {
                VajiDataBaseHelper.getInstance(getApplicationContext()).saveOptionInDatabase(
                        q.getId(), o.getId(), o.getOptionText());
            }
        }
    }

    /**
     * Stopping the timer here keeps ticks from updating a paused screen; onResume rebuilds the
     * countdown from the clock.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (testStartCountDownTimer != null) {
            testStartCountDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupLiveTest();
    }

    /**
     * super.onBackPressed runs first, then the current countdown is cancelled so it cannot fire
     * after leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (testStartCountDownTimer != null) {
            testStartCountDownTimer.cancel();
        }
    }

    // Call MCQ-List single test REST end point here
    private class GetQuizTask extends AsyncTask<String, Void, String> {

        /**
         * enqueue returns at once, so the request finishes in the OkHttp callbacks on another
         * thread; the string returned here is ignored and onPostExecute does nothing.
         */
        protected String doInBackground(String... urls) {

            // A GET request for this testId, carrying the token from SharedPreferenceManager as a
            // Bearer Authorization header.
            Request request = new Request.Builder()
                    .url("https://quizhost.example/api/daily-mcq-test/" + testId)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp calls onFailure off the main thread, so the dialog is posted with
                    // runOnUiThread and shown only while isActivityRunning is true.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once, on the callback thread, before branching, so both the
                    // success path and the error path use the same text.
                    final String message = response.body().string();

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject object = new JSONObject(message);

                                    Boolean testCanBeStarted = true;

                                    // Any test_status field means the server refused the attempt.
                                    // maximum_attempts_exceeded and time_elapsed have their own
                                    // dialogs, and every other value gets the generic one.
                                    if (object.has("test_status")) { // Test cannot be started
                                        testCanBeStarted = false;
                                        if (object.getString("test_status").equals("maximum_attempts_exceeded")) {
                                            showTestAlreadyAttemptedDialog();
                                        } else if (object.getString("test_status").equals("time_elapsed")) {
                                            showTestCantBeStartedDialog();
                                        } else {
                                            showTestCantBeStartedDialogGeneric();
                                        }
                                    }

                                    if (testCanBeStarted) { // Test can be started
                                        ObjectMapper mapper = new ObjectMapper();
                                        // The "test" field is read as a string and mapped by
                                        // Jackson into Quiz, so a missing field or bad JSON ends
                                        // in the catch below.
                                        Quiz quiz = mapper.readValue(object.getString("test"), Quiz.class);

                                        // Attempt id for this attempt, as returned by the server
                                        attemptID = object.getString("attempt_id");

                                        // Save the quiz locally only if the test wasn't exited earlier
                                        if (!isExitedTest) {
                                            // Save the quiz in local database
                                            saveQuizLocally(quiz);

                                            // The attempt is recorded locally as number 1 with
                                            // status "started", like the attemptNumber extra
                                            // below.
                                            VajiDataBaseHelper.getInstance(getApplicationContext()).saveAttemptInDatabase(testId, 1, "started");
                                        }

                                        Intent intent = new Intent(getApplicationContext(), TestActivity.class);
                                        intent.putExtra("quizid", quiz.getId());
                                        intent.putExtra("quizname", quiz.getTitle());
                                        // The quiz time limit is multiplied by 60 before it is
                                        // passed on, so a limit of 30 is sent as 1800.
                                        intent.putExtra("quiztime", quiz.getTimeLimit() * 60);
                                        intent.putExtra("attemptNumber", 1);
                                        intent.putExtra("attempt_id", attemptID);
                                        intent.putExtra("is_live_test", true);
                                        intent.putExtra("report_release_date", reportReleaseDate);
                                        intent.putExtra("report_release_time", reportReleaseTime);
                                        // NEW_TASK with CLEAR_TOP opens TestActivity, and finish()
                                        // then removes this screen so back cannot return to the
                                        // countdown.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);

                                        finish();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Quiz - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, "Error while fetching Quiz");
                                }
                            }
                        });
                    } else {
                        // A 401 sends the user to LoginActivity with the flags from setIntentFlag;
                        // any other non-200 code is logged and shown as a toast.
                        if (response.code() == 401) {
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            setIntentFlag(i);
                            startActivity(i);

                        } else {
                            Log.e(TAG, "Error while fetching Quiz - " + message);
                            showToast(true, "Error while fetching Quiz");
                        }
                    }

                    // Reached on every response path. For a 200, it runs after the UI work has
                    // been posted to the main thread, not after it has finished.
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        protected void onPostExecute(String result) {
        }
    }

    /**
     * Shown for time_elapsed; the dialog can be dismissed and nothing else changes.
     */
    private void showTestCantBeStartedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cant_start_quiz);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Shown for any test_status other than the two handled above; the dialog can be dismissed.
     */
    private void showTestCantBeStartedDialogGeneric() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cant_start_quiz_generic);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }
}
