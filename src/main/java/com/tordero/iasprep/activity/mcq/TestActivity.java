/*
 * Runs a timed multiple-choice test. It loads a quiz's questions from the local database into a
 * paging view that can only move by button or grid click, and counts down the test time on screen.
 * Every ten ticks it writes the time left to shared preferences, so a later launch of the same
 * quiz resumes from that point. Finishing opens a summary fragment on the back stack. When time
 * runs out, a background task posts every question's chosen options as JSON and, depending on the
 * HTTP status, opens a result screen, the login screen or the home screen. onCreate builds the
 * views before starting the timer because each tick writes to those views.
 */
package com.tordero.iasprep.activity.mcq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.mcq.QuizQuestionAdapter;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.fragment.EndQuizFragment;
import com.tordero.iasprep.interfaces.GridQuestionClickListener;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.ScrollDisabledViewpager;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements EndQuizFragment.OnFragmentInteractionListener, GridQuestionClickListener {
    private static final String TAG = TestActivity.class.getSimpleName();
    private static final String FORMAT = "%02d:%02d:%02d";
    /**
     * Created by timerStart and cancelled on destroy, on submit and when the user confirms
     * leaving, so onFinish cannot auto-submit after any of these.
     */
    public CountDownTimer countDownTimer;
    private CustomTextView nextButton, previousButton;
    private ProgressBar circularprogressbar;
    private TextView tvquizname, tvquiztime;
    private ImageView imgTimer;
    private RelativeLayout endQuizLayout, nextButtonLayout, previousButtonLayout;
    private ScrollDisabledViewpager vpQuestions;
    private String quizID;
    private String quizName;
    /**
     * Locale-adjusted context from setLocaleBasedOnPref; every visible string is read through it
     * so text follows the chosen language rather than the activity's own resources.
     */
    Context context;
    /**
     * Full test length from the intent, kept even when resuming, so progress and time taken are
     * always measured against the whole test.
     */
    long totalMilliseconds;
    /**
     * Milliseconds left as of the latest tick; it stays 0 until the first tick arrives.
     */
    long timeLeft;
    int timeTaken;
    /**
     * Ticks since the time left was last written to preferences; reset to 0 on each write.
     */
    int timeDBCounter = 0;
    int attemptNumber;
    String attemptID;
    Boolean isLiveTest;
    String liveTestReportReleaseDate;
    String liveTestReportReleaseTime;

    /**
     * Most recent summary fragment, checked by onFinish to decide whether to auto-submit.
     */
    EndQuizFragment endQuizFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Everything below is read from the launching intent; the String extras are null when
        // absent, isLiveTest defaults to false.
        quizID = getIntent().getStringExtra("quizid");
        attemptID = getIntent().getStringExtra("attempt_id");
        isLiveTest = getIntent().getBooleanExtra("is_live_test", false);
        liveTestReportReleaseDate = getIntent().getStringExtra("report_release_date");
        liveTestReportReleaseTime = getIntent().getStringExtra("report_release_time");
        quizName = getIntent().getStringExtra("quizname");
        // Must be set before setupTest, which reads button labels and error text through it.
        context = setLocaleBasedOnPref();
        setupTest();
        setupTimer();
        // Set after the timer starts; setupTimer has already read the flag left by any earlier
        // run, so this value only affects later launches.
        SharedPreferenceManager.getInstance(getApplicationContext()).saveTestRunning(quizID, true);
    }

    @Override
    public void onDestroy() {
        // Stops ticks and onFinish, which would otherwise save time and submit after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void setupTest() {
        tvquiztime = (TextView) findViewById(R.id.tvquiztime);
        tvquizname = (TextView) findViewById(R.id.tvquizname);
        circularprogressbar = (ProgressBar) findViewById(R.id.circularprogressbar);
        imgTimer = (ImageView) findViewById(R.id.imgTimer);
        endQuizLayout = (RelativeLayout) findViewById(R.id.endQuizLayout);
        vpQuestions = (ScrollDisabledViewpager) findViewById(R.id.vpQuestions);
        nextButtonLayout = (RelativeLayout) findViewById(R.id.nextButtonLayout);
        nextButton = (CustomTextView) findViewById(R.id.nextButton);
        previousButton = (CustomTextView) findViewById(R.id.previousButton);
        nextButton.setText(context.getResources().getString(R.string.mcq_next));

        nextButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // On the last page Next acts as Finish and opens the summary; otherwise it
                    // moves one page forward with animation.
                    if (vpQuestions.getCurrentItem() == vpQuestions.getAdapter().getCount() - 1) {
                        openEndQuiz();
                    } else {
                        vpQuestions.setCurrentItem(getCurrentItem(1), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error while pressing Next - " + e.getMessage());
                }
            }
        });

        previousButtonLayout = (RelativeLayout) findViewById(R.id.previousButtonLayout);
        previousButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Moves one page back; the button is hidden on page 0, and ViewPager clamps a
                    // negative index to 0 in any case.
                    vpQuestions.setCurrentItem(getCurrentItem(-1), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error while pressing Previous - " + e.getMessage());
                }
            }
        });

        if(SharedPreferenceManager.getInstance(getApplicationContext()).isNightModeEnabled()) {
            imgTimer.setImageResource(R.drawable.sandclock_blue);
        } else {
            imgTimer.setImageResource(R.drawable.timer);
        }


        // Keeps the Previous button visibility and the Next/Finish label in step with the page
        // under the scroll, since the pager's own swiping is disabled.
        vpQuestions.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == 0) {
                    previousButtonLayout.setVisibility(View.GONE);
                } else {
                    previousButtonLayout.setVisibility(View.VISIBLE);
                    previousButton.setText(context.getResources().getString(R.string.mcq_previous));
                }
                if (position == vpQuestions.getAdapter().getCount() - 1) {
                    // Label matches the Next handler, which opens the summary on this same page.
                    nextButton.setText(context.getResources().getString(R.string.finish));
                } else {
                    nextButton.setText(context.getResources().getString(R.string.mcq_next));
                }
            }
        });

        endQuizLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEndQuiz();
            }
        });

        tvquizname.setText(quizName);
        // Attempt number defaults to 1 and is shared with the adapter, the summary fragment and
        // the submit query.
        attemptNumber = getIntent().getIntExtra("attemptNumber", 1);
        try {
            // If the questions cannot be loaded, no adapter is set and an error toast is shown
            // instead.
            ArrayList<Question> questionList =
                    VajiDataBaseHelper.getInstance(getApplicationContext()).getQuestionsFromQuizId(quizID);
            QuizQuestionAdapter questionAdapter = new QuizQuestionAdapter(
                    getSupportFragmentManager(),
                    this,
                    questionList,
                    attemptNumber, isLiveTest
            );
            // Keeps up to five pages on each side of the current one alive, so nearby question
            // fragments keep their state.
            vpQuestions.setOffscreenPageLimit(5);
            vpQuestions.setAdapter(questionAdapter);
        } catch (Exception e) {
            Log.e(TAG, "Error while fetching Quiz - " + e.getMessage());
            showToast(true,  context.getResources().getString(R.string.mcq_error));
        }

    }

    private void setupTimer() {
        // The quiztime extra is in seconds, defaulting to 60; for example 1800 becomes 1,800,000
        // ms.
        long milliseconds = 1000 * getIntent().getIntExtra("quiztime", 60);
        totalMilliseconds = milliseconds;
        // Resumes only when an earlier run left the running flag set and a positive saved time;
        // otherwise the full length is used. The saved value can be up to about ten seconds old.
        if (SharedPreferenceManager.getInstance(getApplicationContext()).getTestRunning(quizID)) {
            long timeLeft = SharedPreferenceManager.getInstance(getApplicationContext()).getTestTimeLeft(quizID);
            if (timeLeft > 0) {
                timerStart(timeLeft);
            } else {
                timerStart(milliseconds);
            }
        } else {
            timerStart(milliseconds);
        }
    }

    /**
     * Ticks every 1000 ms; each tick updates progress and the clock, and onFinish ends the test.
     */
    private void timerStart(long milliseconds) {
        countDownTimer = new CountDownTimer(milliseconds, 1000) {

            public void onTick(long millisUntilFinished) {
                try {
                    // Stored for openEndQuiz and submitQuiz, which read it outside the timer.
                    timeLeft = millisUntilFinished;
                    // Elapsed share in percent, shown as at least 3
                    float progress = (totalMilliseconds - timeLeft) * 100.0f / totalMilliseconds;
                    // For example, with 600,000 ms total and 594,000 ms left, progress is 1 and is
                    // raised to 3; at 300,000 ms left it is 50.
                    if ((int) progress < 3) {
                        progress = 3;
                    }
                    circularprogressbar.setProgress((int) progress);
                    // Formatted as HH:MM:SS with the time left rounded up to whole seconds. For
                    // example, 125400 ms shows as "00:02:06" and 299500 ms as "00:05:00".
                    long shownMillis = (millisUntilFinished + 999) / 1000 * 1000;
                    // Hours, then minutes less whole hours, then seconds less whole minutes;
                    // 3,725,000 ms shows as "01:02:05".
                    tvquiztime.setText("" + String.format(FORMAT,
                            TimeUnit.MILLISECONDS.toHours(shownMillis),
                            TimeUnit.MILLISECONDS.toMinutes(shownMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(shownMillis)),
                            TimeUnit.MILLISECONDS.toSeconds(shownMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(shownMillis))
                    ));
                    timeDBCounter++;
                    // With a 1000 ms interval this saves about every ten seconds.
                    if (timeDBCounter >= 10) {
                        timeDBCounter = 0;
                        SharedPreferenceManager.getInstance(getApplicationContext()).saveTestTimeLeft(quizID, timeLeft);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error while processing Timer - " + e.getMessage());
                }
            }

            public void onFinish() {
                // Clears the running flag and the saved time so the next launch starts from the
                // full length.
                SharedPreferenceManager.getInstance(getApplicationContext()).saveTestRunning(quizID, false);
                SharedPreferenceManager.getInstance(getApplicationContext()).saveTestTimeLeft(quizID, 0);
                // Auto-submits only when the summary fragment was never opened or is not currently
                // visible.
                if (endQuizFragment == null || !endQuizFragment.isVisible()) {
                    submitQuiz();
                }
            }

        }.start();
    }

    /**
     * Current page plus the given offset, with no bounds check; callers pass +1 or -1.
     */
    private int getCurrentItem(int item) {
        return vpQuestions.getCurrentItem() + item;
    }

    private void openEndQuiz() {
        // The fragment receives the time left as of the latest tick, not a live value.
        endQuizFragment = EndQuizFragment.newInstance(quizID, quizName, attemptNumber, attemptID,
                timeLeft, totalMilliseconds, isLiveTest, liveTestReportReleaseDate, liveTestReportReleaseTime);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        // Putting it on the back stack makes onBackPressed see a non-zero count and close the
        // summary instead of asking to exit.
        ft.addToBackStack(null);
        // onFragmentInteraction finds the fragment again by this tag.
        ft.add(R.id.fragmentContainer, endQuizFragment, "END_QUIZ_FRAGMENT").commit();
    }

    private void submitQuiz() {
        SharedPreferenceManager.getInstance(getApplicationContext()).saveTestRunning(quizID, false);
        SharedPreferenceManager.getInstance(getApplicationContext()).saveTestTimeLeft(quizID, 0);
        countDownTimer.cancel();
        // Whole seconds used plus one: with 600,000 ms total and 594,200 ms left, 5,800 / 1000 =
        // 5.8, which truncates to 5 and becomes 6.
        timeTaken = (int)((totalMilliseconds - timeLeft)/1000.0f)+1;
        // Written here and again inside the background task before the request is built.
        VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuizTimeInDatabase(quizID, attemptNumber, timeTaken);
        // The spinner is shown only while getActivityRunning reports true.
        if (getActivityRunning()) {
            showProgressBar();
        }
        // A new task each time, since an AsyncTask instance can only execute once.
        new SubmitQuizTask().execute();
    }


    @Override
    public void onBackPressed() {
        // With no summary on the back stack, back asks for confirmation; otherwise it closes the
        // summary.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showExitQuizAlert();
        } else {
            onFragmentInteraction();
        }
    }

    private void showExitQuizAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.mcq_dialog_message));
        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The running flag and last saved time stay in preferences, so reopening
                        // this quiz resumes it.
                        countDownTimer.cancel();
                        dialog.dismiss();
                        TestActivity.super.onBackPressed();
                        finish();
                    }
                });
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        // A failure to show the dialog is logged and otherwise ignored.
        try {
            builder.show();
        } catch (Exception e) {
            Log.e(TAG, "Error while doing auto-submission of quiz - " + e.getMessage());
        }
    }

    @Override
    public void onFragmentInteraction() {
        // Does nothing when no summary fragment is attached. Otherwise it removes the fragment and
        // pops the entry that openEndQuiz added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("END_QUIZ_FRAGMENT");
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fake_animation, R.anim.exit_to_right);
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onQuestionClick(int position) {
        // Closes the summary first, if open, so the chosen question is visible.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onFragmentInteraction();
        }
        vpQuestions.setCurrentItem(position);
    }

    /**
     * doInBackground only builds the payload and enqueues the request; enqueue returns at once, so
     * the response is handled later on OkHttp's callback thread, and view work is moved to the UI
     * thread with runOnUiThread.
     */
    private class SubmitQuizTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuizTimeInDatabase(quizID, attemptNumber, timeTaken);
            RequestBody body = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("total_time_spent", timeTaken);
                jsonObject.put("attempt_id", attemptID);
                ArrayList<Question> questions = VajiDataBaseHelper.getInstance(getApplicationContext())
                        .getQuestionsFromQuizId(quizID);
                HashMap<String, String> answers = VajiDataBaseHelper.getInstance(getApplicationContext())
                        .getAnsweredQuestionsFromQuizId(quizID, attemptNumber);
                JSONArray questionsArray = new JSONArray();
                // Every question is sent, including unanswered ones, which get an empty option_ids
                // array.
                for (Question question : questions) {
                    JSONObject questionObject = new JSONObject();
                    questionObject.put("question_id", question.getId());

                    JSONArray optionsArray = new JSONArray();
                    if (answers.containsKey(question.getId())) {
                        String ansId = answers.get(question.getId());
                        // A stored answer holds comma-separated option ids; for example "12,15"
                        // becomes ["12","15"].
                        String[] opts = ansId.split(",");
                        for (String opt : opts) {
                            optionsArray.put(opt);
                        }
                    }
                    questionObject.put("option_ids", optionsArray);
                    questionsArray.put(questionObject);
                }
                jsonObject.put("questions", questionsArray);
                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString());
            } catch (Exception e) {
                showToast(true, context.getResources().getString(R.string.mcq_unexpected_error));
            }


            // The bearer token from preferences authorizes the post to the submit endpoint for
            // this quiz id.
            Request request = new Request.Builder()
                    .url("https://prep.example/api/submit-mcq-test/" + quizID + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(body)
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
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
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once here and then shared by the branches below.
                    final String message = response.body().string();
                    int status = response.code();
                    // Success opens the result screen on the UI thread and then finishes this
                    // activity.
                    if (status == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d(TAG, "Auto Submit Response - " + message);
                                    // Live tests go to a screen given the report release date and
                                    // time; other tests read attempt_id from the response and pass
                                    // it to the result screen.
                                    if(isLiveTest) {
                                        Intent intent =
                                                new Intent(getApplicationContext(), LiveTestResultActivity.class);
                                        intent.putExtra("report_release_date", liveTestReportReleaseDate);
                                        intent.putExtra("report_release_time", liveTestReportReleaseTime);
                                        // Clears activities above the target in the task and
                                        // allows starting from the application context.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        JSONObject object = new JSONObject(message);
                                        String attempt_id = object.getString("attempt_id");
                                        Intent intent = new Intent(getApplicationContext(), TestResultActivity.class);
                                        intent.putExtra("attempt_id", attempt_id);
                                        intent.putExtra("is_live_test", isLiveTest);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                    // Local quiz data is cleared only after a result screen was
                                    // started; if parsing fails, this is skipped and the user is
                                    // sent home.
                                    VajiDataBaseHelper.getInstance(getApplicationContext()).clearDBQuiz(quizID);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while Submitting Quiz - " + e.getMessage());
                                    e.printStackTrace();
                                    hideProgressBar();
                                    showToast(true,  context.getResources().getString(R.string.mcq_submit_error));
                                    gotoFeed();
                                }
                                // Runs whether the result screen opened or the error path sent the
                                // user home.
                                finish();
                            }
                        });
                    } else if(status == 401) {
                        // An expired or rejected token sends the user to login; this activity
                        // stays open with the spinner hidden.
                        Intent intent =
                                new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressBar();
                            }
                        });
                    } else {
                        // Any other status is logged with its body, then the user sees an error
                        // toast and is sent home.
                        Log.e(TAG, "Error while Submitting Quiz - " + message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressBar();
                                showToast(true,  context.getResources().getString(R.string.mcq_submit_error));
                                gotoFeed();
                            }
                        });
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
     * Opens the home screen with the flags set by setIntentFlag.
     */
    private void gotoFeed() {
        Intent intent =
                new Intent(getApplicationContext(), HomeActivity.class);
        setIntentFlag(intent);
        startActivity(intent);

    }

    /**
     * Shown after a network failure. It cannot be dismissed, and its only button retries the
     * submit with a new task. timeTaken is unchanged because the timer was already cancelled.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SubmitQuizTask().execute();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }
}
