/*
 * Shows the end-of-quiz summary for a running MCQ test and submits the attempt. onCreate reads the
 * values that newInstance packed into the arguments. onCreateView then starts a countdown from the
 * remaining time, counts attempted and skipped questions from the local database, and lists them
 * in a five-column grid. Resume hands control back to the host through
 * OnFragmentInteractionListener. A confirmed Submit, or the countdown reaching zero, runs
 * SubmitQuizTask, which builds a JSON body from the stored answers, posts it with the saved bearer
 * token, and then opens a result, login or home screen depending on the reply.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.mcq.LiveTestResultActivity;
import com.tordero.iasprep.activity.mcq.TestActivity;
import com.tordero.iasprep.activity.mcq.TestResultActivity;
import com.tordero.iasprep.adapter.mcq.AttemptedQuestionsAdapter;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.interfaces.GridQuestionClickListener;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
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

/**
 * The host activity must implement OnFragmentInteractionListener. submitQuiz and
 * showNoInternetDialog also cast the host context to TestActivity, and a confirmed submit reaches
 * into that activity's countDownTimer field.
 */
public class EndQuizFragment extends BaseFragment {

    private static final String TAG = EndQuizFragment.class.getSimpleName();
    CustomTextView txtQuizEndReached, txtEndQuizName, txtTimeRemainingCount, txtQuestionsAttemptedCount, txtQuestionsSkippedCount, quizSubmitText, quizResumeText, txtTimeRemaining, txtQuestionsAttempted, txtQuestionsSkipped;
    RelativeLayout quizSubmitLayout, quizResumeLayout;
    private String quizID;
    private String quizName;
    private int attemptNumber;
    private String attemptID;
    /**
     * Milliseconds still left in the test. It starts from the arguments and is overwritten on
     * every countdown tick, so SubmitQuizTask measures the time spent up to the latest tick.
     */
    private long timeLeft;
    /**
     * Full test length in milliseconds. It is used only together with timeLeft to work out the
     * time spent.
     */
    private long totalMilliseconds;
    /**
     * Chooses which result screen opens after a successful submit. The two release fields below
     * are passed on only in the live case.
     */
    private Boolean isLiveTest;
    private String liveTestReportReleaseDate;
    private String liveTestReportReleaseTime;
    RecyclerView rvQuestionStatus;
    /**
     * This screen's own timer, separate from the host TestActivity's countDownTimer. It is
     * cancelled on resume, on confirmed submit, on view destruction and on detach.
     */
    CountDownTimer countDownTimer;
    private OnFragmentInteractionListener mListener;
    private GridQuestionClickListener gridQuestionClickListener;
    private static final String ARG_QUIZ_ID = "quizID";
    private static final String ARG_QUIZ_NAME = "quizName";
    private static final String ARG_ATTEMPT_NUMBER = "attemptNumber";
    private static final String ARG_ATTEMPT_ID = "attemptID";
    private static final String ARG_TIME_LEFT = "timeLeft";
    private static final String ARG_TOTAL_MILLISECONDS = "totalMilliseconds";
    private static final String ARG_IS_LIVE_TEST = "isLiveTest";
    private static final String ARG_LIVE_TEST_REPORT_RELEASE_DATE = "liveTestReportReleaseDate";
    private static final String ARG_LIVE_TEST_REPORT_RELEASE_TIME = "liveTestReportReleaseTime";
    /**
     * Locale-adjusted context returned by setLocaleBasedOnPref and used for every string lookup,
     * so text follows the chosen language. It stays null until onCreateView runs.
     */
    Context context;

    public EndQuizFragment() {
        // Required empty public constructor
    }

    /**
     * Puts every value into the argument Bundle so the framework can restore them when it
     * re-creates the fragment through the empty constructor. putBoolean unboxes isLiveTest, so a
     * null there throws.
     */
    public static EndQuizFragment newInstance(String quizID, String quizName, int attemptNumber, String attemptID, long timeLeft, long totalMilliseconds, Boolean isLiveTest, String liveTestReportReleaseDate, String liveTestReportReleaseTime) {
        EndQuizFragment fragment = new EndQuizFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUIZ_ID, quizID);
        args.putString(ARG_QUIZ_NAME, quizName);
        args.putInt(ARG_ATTEMPT_NUMBER, attemptNumber);
        args.putString(ARG_ATTEMPT_ID, attemptID);
        args.putLong(ARG_TIME_LEFT, timeLeft);
        args.putLong(ARG_TOTAL_MILLISECONDS, totalMilliseconds);
        args.putBoolean(ARG_IS_LIVE_TEST, isLiveTest);
        args.putString(ARG_LIVE_TEST_REPORT_RELEASE_DATE, liveTestReportReleaseDate);
        args.putString(ARG_LIVE_TEST_REPORT_RELEASE_TIME, liveTestReportReleaseTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their Java defaults: null strings, zero counts and
        // times, and a null isLiveTest.
        if (getArguments() != null) {
            quizID = getArguments().getString(ARG_QUIZ_ID);
            quizName = getArguments().getString(ARG_QUIZ_NAME);
            attemptNumber = getArguments().getInt(ARG_ATTEMPT_NUMBER);
            attemptID = getArguments().getString(ARG_ATTEMPT_ID);
            timeLeft = getArguments().getLong(ARG_TIME_LEFT);
            totalMilliseconds = getArguments().getLong(ARG_TOTAL_MILLISECONDS);
            isLiveTest = getArguments().getBoolean(ARG_IS_LIVE_TEST);
            liveTestReportReleaseDate = getArguments().getString(ARG_LIVE_TEST_REPORT_RELEASE_DATE);
            liveTestReportReleaseTime = getArguments().getString(ARG_LIVE_TEST_REPORT_RELEASE_TIME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_end, container, false);
        // This has to happen before the setText calls below, which all resolve their strings
        // through this context.
        context = setLocaleBasedOnPref();
        quizResumeLayout = view.findViewById(R.id.quizResumeLayout);
        quizSubmitLayout = view.findViewById(R.id.quizSubmitLayout);
        txtEndQuizName = view.findViewById(R.id.txtEndQuizName);
        txtTimeRemainingCount = view.findViewById(R.id.txtTimeRemainingCount);
        txtQuestionsAttemptedCount = view.findViewById(R.id.txtQuestionsAttemptedCount);
        txtQuestionsSkippedCount = view.findViewById(R.id.txtQuestionsSkippedCount);
        txtQuizEndReached = view.findViewById(R.id.txtQuizEndReached);
        quizSubmitText = view.findViewById(R.id.quizSubmitText);
        quizResumeText = view.findViewById(R.id.quizResumeText);
        txtQuestionsSkipped = view.findViewById(R.id.txtQuestionsSkipped);
        txtQuestionsAttempted = view.findViewById(R.id.txtQuestionsAttempted);
        txtTimeRemaining = view.findViewById(R.id.txtTimeRemaining);
        txtQuizEndReached.setText(context.getResources().getString(R.string.end_quiz_text));
        quizSubmitText.setText(context.getResources().getString(R.string.end_submit));
        quizResumeText.setText(context.getResources().getString(R.string.end_resume));
        txtQuestionsSkipped.setText(context.getResources().getString(R.string.skipped));
        txtQuestionsAttempted.setText(context.getResources().getString(R.string.end_attempted));
        txtTimeRemaining.setText(context.getResources().getString(R.string.time_remaining));
        txtEndQuizName.setText(quizName);

        // Counts down from the remaining time with one-second ticks. Each tick writes back into
        // timeLeft, so a later submit knows how much time was used.
        countDownTimer = new CountDownTimer(timeLeft, 1000) {
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                // Seconds are always reduced mod 60, but minutes only when hours are shown. For
                // example, 3,725,000 ms gives 3725 s → 5 s, 62 min → 2 min and 1 hour, which reads
                // "1 Hour 2 Min 5 sec". 125,000 ms gives "2 Min 5 sec".
                int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeLeft);
                if (seconds >= 60) {
                    seconds = seconds % 60;
                }
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeLeft);
                int hours = (int) TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                if (hours > 0) {
                    int minutesMod = minutes % 60;
                    txtTimeRemainingCount.setText(hours + " Hour " + minutesMod + " Min " + seconds + " sec");
                } else if (minutes > 0) {
                    txtTimeRemainingCount.setText(minutes + " Min " + seconds + " sec");
                } else {
                    txtTimeRemainingCount.setText(seconds + " sec");
                }
            }

            // Time has run out. Preferences record the test as stopped with zero time left before
            // the submit starts. The progress bar is shown only while the fragment is still
            // running, since the timer can fire after the screen is gone.
            public void onFinish() {
                SharedPreferenceManager.getInstance(getContext()).saveTestRunning(quizID, false);
                SharedPreferenceManager.getInstance(getContext()).saveTestTimeLeft(quizID, 0);
                if (isFragmentRunning()) {
                    showProgressBar();
                }
                new SubmitQuizTask().execute();
            }
        }.start();

        // These two reads use the same quiz id and attempt number as SubmitQuizTask, so the counts
        // shown match what will be sent. Skipped is the total minus the answered entries: 20
        // questions with 14 entries in the map gives 6 skipped.
        ArrayList<Question> questions = VajiDataBaseHelper.getInstance(getContext()).getQuestionsFromQuizId(quizID);
        HashMap<String, String> chosenOptionsMap = VajiDataBaseHelper.getInstance(getContext()).getAnsweredQuestionsFromQuizId(quizID, attemptNumber);
        int countAttempted = chosenOptionsMap.size();
        int countSkipped = questions.size() - countAttempted;
        txtQuestionsAttemptedCount.setText(String.valueOf(countAttempted));
        txtQuestionsSkippedCount.setText(String.valueOf(countSkipped));
        // gridQuestionClickListener stays null when the host does not implement
        // GridQuestionClickListener.
        AttemptedQuestionsAdapter attemptedQuestionsAdapter = new AttemptedQuestionsAdapter(getContext(), questions, chosenOptionsMap, gridQuestionClickListener, context);
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        rvQuestionStatus = view.findViewById(R.id.rvQuestionStatus);
        rvQuestionStatus.setLayoutManager(gridLayoutManager);
        rvQuestionStatus.setAdapter(attemptedQuestionsAdapter);

        quizResumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        quizSubmitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitQuiz();
            }
        });
        return view;
    }

    /**
     * Tells the host first, then stops this screen's timer. Without the cancel, onFinish could
     * still submit after the user has gone back to the questions.
     */
    public void onBack() {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is required, and attaching to any other host fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        // This listener is optional and is only handed to the grid adapter.
        if (context instanceof GridQuestionClickListener) {
            gridQuestionClickListener = (GridQuestionClickListener) context;
        }
    }

    /**
     * The timer can outlive the view, so it is stopped here so that onTick does not write to views
     * that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * The listener is dropped so onBack cannot call a detached host. The timer is cancelled again
     * in case the view was never destroyed first.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

    /**
     * Asks for confirmation before submitting. The positive button carries the "no" label and only
     * closes the dialog, while the negative button carries "yes" and submits. Because the dialog
     * cannot be cancelled, the user has to pick one of them.
     */
    public void submitQuiz() {
        AlertDialog.Builder builder = new AlertDialog.Builder((TestActivity) getContext());
        builder.setMessage(context.getResources().getString(R.string.test_submit));
        builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This screen's countdown stops, so its onFinish cannot submit a second time. The
                // host activity's own countdown is stopped as well, and only when the fragment is
                // still attached.
                countDownTimer.cancel();
                if (getActivity() != null) {
                    ((TestActivity) getActivity()).countDownTimer.cancel();
                }
                // These are the same preference writes as the timer's onFinish, so both submit
                // paths leave the test recorded as stopped with no time left.
                SharedPreferenceManager.getInstance(getContext()).saveTestRunning(quizID, false);
                SharedPreferenceManager.getInstance(getContext()).saveTestTimeLeft(quizID, 0);
                showProgressBar();
                new SubmitQuizTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Saves the time spent locally, builds the request body and enqueues the call, all off the
     * main thread. enqueue returns at once, so doInBackground finishes before any reply arrives.
     * Replies are handled in the OkHttp callbacks, not in onPostExecute.
     */
    private class SubmitQuizTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Time spent in whole seconds, truncated and then increased by one. For example,
            // 600,000 ms in total with 420,500 ms left gives 179.5 → 179 → 180.
            int timeTaken = (int) ((totalMilliseconds - timeLeft) / 1000.0f) + 1;
            // The time is stored locally before the network call, so it is kept even if the
            // request fails.
            VajiDataBaseHelper.getInstance(getContext()).saveQuizTimeInDatabase(quizID, attemptNumber, timeTaken);

            RequestBody body = null;
            try {
                // The body has the form {"total_time_spent":180, "attempt_id":…,
                // "questions":[{"question_id":…, "option_ids":[…]}]}, with one entry for each
                // question in the quiz.
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("total_time_spent", timeTaken);
                jsonRequest.put("attempt_id", attemptID);
                ArrayList<Question> questions = VajiDataBaseHelper.getInstance(getContext()).getQuestionsFromQuizId(quizID);
                HashMap<String, String> chosenOptionsMap = VajiDataBaseHelper.getInstance(getContext()).getAnsweredQuestionsFromQuizId(quizID, attemptNumber);
                JSONArray jsonArray = new JSONArray();
                for (Question question : questions) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("question_id", question.getId());
                    JSONArray array = new JSONArray();
                    // Chosen option ids are stored comma-separated per question
                    if (chosenOptionsMap.containsKey(question.getId())) {
                        // For example, a stored value "12,15" becomes the two entries "12" and
                        // "15". A question with no map entry still appears, with an empty
                        // option_ids array.
                        String[] optionIdArray = chosenOptionsMap.get(question.getId()).split(",");
                        for (String option : optionIdArray) {
                            array.put(option);
                        }
                    }
                    jsonObject.put("option_ids", array);
                    jsonArray.put(jsonObject);
                }
                jsonRequest.put("questions", jsonArray);
                Log.d(TAG, "Manual Request Body = " + jsonRequest.toString());
                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonRequest.toString());
            } catch (Exception e) {
                Toast.makeText(getContext(), context.getResources().getString(R.string.test_submit_unexpected_error), Toast.LENGTH_SHORT).show();
            }
            // The endpoint is chosen by quizID, and the stored token is sent as a bearer
            // Authorization header.
            Request request = new Request.Builder()
                    .url("https://quizapp.example/api/submit-mcq-test/" + quizID + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .post(body)
                    .build();
            // These callbacks run on an OkHttp worker thread, so UI work below is posted with
            // runOnUiThread and skipped once getActivity() returns null.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure leaves the progress bar showing and, if the fragment is
                    // still running, offers a retry dialog.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string for every branch
                    // below.
                    final String responseBody = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Manual Submit Response - " + responseBody);
                                    try {
                                        if (isLiveTest) {
                                            Intent intent = new Intent(getContext(), LiveTestResultActivity.class);
                                            intent.putExtra("report_release_date", liveTestReportReleaseDate);
                                            intent.putExtra("report_release_time", liveTestReportReleaseTime);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        } else {
                                            // Normal tests need attempt_id from the reply. If the
                                            // reply is not JSON or lacks that key, the catch below
                                            // shows an error and goes home.
                                            String attempt_id = new JSONObject(responseBody).getString("attempt_id");
                                            Intent intent = new Intent(getContext(), TestResultActivity.class);
                                            intent.putExtra("attempt_id", attempt_id);
                                            intent.putExtra("is_live_test", isLiveTest);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                        // The host is finished and the stored quiz cleared only
                                        // after the result screen has been started. If anything
                                        // earlier throws, the local quiz data is kept.
                                        getActivity().finish();
                                        VajiDataBaseHelper.getInstance(getContext()).clearDBQuiz(quizID);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while Submitting Quiz - " + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true,context.getResources().getString(R.string.test_submit_error));
                                        gotoFeed();
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // A rejected token sends the user to the login screen, using the flags
                        // from setIntentFlag.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            setIntentFlag(intent);
                            activity.startActivity(intent);
                        }
                    } else {
                        // Any other status code is logged with its body, and the user is returned
                        // home with an error toast.
                        Log.e(TAG, "Error while Submitting Quiz - " + responseBody);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), context.getResources().getString(R.string.test_submit_error), Toast.LENGTH_SHORT).show();
                                    gotoFeed();
                                }
                            });
                        }
                    }
                    // This runs after every branch of a reply, including 401, so the progress bar
                    // comes down once any response arrives while the fragment is attached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressBar();
                            }
                        });
                    }
                }
            });
            return "kuchbhi";
        }

        /**
         * The returned string is not used, because the result of the submit is handled in the
         * callbacks above.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Opens the home screen with the flags from setIntentFlag. It is used after any failed submit
     * that got a response.
     */
    private void gotoFeed() {
        Intent intent = new Intent(getContext(), HomeActivity.class);
        setIntentFlag(intent);
        startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, and its only button starts a fresh SubmitQuizTask, which
     * re-reads the database and rebuilds the body from the current timeLeft.
     */
    private void showNoInternetDialog() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder((TestActivity) getContext());
        alertDialog.setMessage(context.getResources().getString(R.string.disonnectmessage));
        alertDialog.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SubmitQuizTask().execute();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
