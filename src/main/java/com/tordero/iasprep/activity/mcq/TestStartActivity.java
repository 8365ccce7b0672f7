/*
 * Shows the start screen for one timed multiple-choice test. On creation it reads the quiz id,
 * name and bookmark flags from the intent, binds the views and fetches the test details, which
 * fill in the question count, duration, allowed attempts and any previous attempts. Tapping start
 * fetches the full test. If the response has no test_status, it saves the quiz, questions and
 * options locally (unless a test for this id is already running), launches TestActivity and
 * finishes. Both fetches enqueue an OkHttp call from an AsyncTask, and the callbacks post UI work
 * through runOnUiThread. A 401 opens login, and a network failure shows a retry dialog.
 */
package com.tordero.iasprep.activity.mcq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.mcq.PreviousAttemptsAdapter;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.fragment.MCQTestBookmarksFragment;
import com.tordero.iasprep.model.mcq.Option;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.model.mcq.Quiz;
import com.tordero.iasprep.model.mcq.TestAttempt;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestStartActivity extends BaseBackActivity {

    private static final String TAG = TestStartActivity.class.getSimpleName();

    /**
     * Localized context returned by setLocaleBasedOnPref. Every label, dialog message and toast on
     * this screen is read from its resources, so the text follows the saved language preference.
     */
    Context context;

    RelativeLayout testStartLayout;
    CustomTextView txtQuestionCount;
    CustomTextView txtDuration;
    CustomTextView txtAttempts;
    LinearLayout previousAttemptsLayout;
    RecyclerView rvPreviousAttempts;
    CustomTextView txtBookmark;
    CustomTextView instruction;
    CustomTextView txtStart;
    RelativeLayout startTestLayout;
    CustomTextView attemptDateHeader;
    CustomTextView attemptTimeHeader;
    CustomTextView attemptMarksHeader;
    CustomTextView attemptReportHeader;
    CustomTextView attemptHistory;

    /**
     * Set from the start response's attempt_id and passed to TestActivity. It stays null until a
     * start response is parsed successfully.
     */
    String attemptID;

    /**
     * Boxed flag read from the intent with false as the default. onCreateOptionsMenu unboxes it,
     * and the menu listener flips it after each add or remove so the icon matches.
     */
    Boolean isBookmarked;
    /**
     * Position of this quiz in the bookmarks list, or -1 when the extra is absent. It is used only
     * when removing the bookmark from the bookmarks section.
     */
    int bookmarkPosition;

    /**
     * When true, the bookmark action only removes the bookmark, after confirmation, and then
     * closes this screen instead of toggling.
     */
    Boolean fromBookmarkedSection;

    String quizID;
    String quizName;

    /**
     * Kept so GetQuizTask can change the bookmark icon after the menu is built. It is null until
     * onCreateOptionsMenu has run.
     */
    Menu _menu;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_start);

        // Must run before setupTest, which reads every label from this context's resources.
        context = setLocaleBasedOnPref();

        // Both request URLs are built by appending quiz_id, so the launching screen must supply
        // it.
        quizID = getIntent().getStringExtra("quiz_id");
        quizName = getIntent().getStringExtra("quiz_name");
        isBookmarked = getIntent().getBooleanExtra("quiz_bookmarked", false);
        fromBookmarkedSection = getIntent().getBooleanExtra("from_my_bookmarks", false);
        bookmarkPosition = getIntent().getIntExtra("position", -1);

        getSupportActionBar().setTitle(quizName);



        // Views are bound before the details task starts because its callback writes into them.
        // The progress bar stays up until the details response or failure hides it.
        setupTest();
        showProgressBar();
        new GetQuizDetailsTask().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bookmark_menu, menu);

        // The filled white icon marks a bookmarked quiz. Otherwise the icon from the menu resource
        // is kept.
        if (isBookmarked) {
            menu.findItem(R.id.bookmarkMenu).setIcon(R.drawable.current_affair_bookmark_white);
        }

        menu.findItem(R.id.bookmarkMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // From the bookmarks section the user confirms, then the bookmark count and list
                // entry are reduced, removeBookmark is called with the same type code used when
                // adding, and the screen closes.
                if (fromBookmarkedSection) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TestStartActivity.this);
                    builder.setMessage(context.getResources().getString(R.string.remove_bookmark_test));
                    // "Yes" is attached to the negative button and "No" to the positive one, so
                    // the removal runs from the negative side of the dialog.
                    builder.setNegativeButton(context.getResources().getString(R.string.article_dialog_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            BookmarksActivity.reduceMCQBookmarksByOne();
                            MCQTestBookmarksFragment.removeMCQ(bookmarkPosition);
                            removeBookmark(quizID, "DMT");
                            onBackPressed();
                        }
                    });
                    builder.setPositiveButton(context.getResources().getString(R.string.article_dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.show();
                } else if (!isBookmarked) {
                    addBookmark(quizID, "DMT");
                    isBookmarked = true;
                    menu.findItem(R.id.bookmarkMenu).setIcon(R.drawable.current_affair_bookmark_white);
                } else {
                    removeBookmark(quizID, "DMT");
                    isBookmarked = false;
                    menu.findItem(R.id.bookmarkMenu).setIcon(R.drawable.current_affair_bookmark);
                }
                return true;

            }
        });

        // Stored so the start response can set the icon from the server's bookmark state.
        _menu = menu;

        return true;
    }


    /**
     * Binds the views and sets the fixed labels from the localized context. The click listener it
     * installs is the only way the start request is sent.
     */
    private void setupTest() {
        testStartLayout = findViewById(R.id.testStartLayout);
        txtQuestionCount = findViewById(R.id.txtQuestionCount);
        txtDuration = findViewById(R.id.txtDuration);
        txtAttempts = findViewById(R.id.txtAttempts);
        previousAttemptsLayout = findViewById(R.id.previousAttemptsLayout);
        rvPreviousAttempts = findViewById(R.id.rvPreviousAttempts);
        txtBookmark = findViewById(R.id.txtBookmark);
        instruction = findViewById(R.id.instruction);
        txtStart = findViewById(R.id.txtStart);
        attemptDateHeader = findViewById(R.id.attemptDateHeader);
        attemptTimeHeader = findViewById(R.id.attemptTimeHeader);
        attemptMarksHeader = findViewById(R.id.attemptMarksHeader);
        attemptReportHeader = findViewById(R.id.attemptReportHeader);
        attemptHistory = findViewById(R.id.attemptHistory);


        instruction.setText(context.getResources().getString(R.string.instruction));
        attemptDateHeader.setText(context.getResources().getString(R.string.date));
        attemptTimeHeader.setText(context.getResources().getString(R.string.time));
        attemptMarksHeader.setText(context.getResources().getString(R.string.test_score));
        attemptReportHeader.setText(context.getResources().getString(R.string.report));
        txtStart.setText(context.getResources().getString(R.string.mcq_start));
        attemptHistory.setText(context.getResources().getString(R.string.attempt_history));

        // Previous attempts are listed vertically. GetQuizDetailsTask attaches the adapter only
        // when attempts exist.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvPreviousAttempts.setLayoutManager(linearLayoutManager);

        startTestLayout = findViewById(R.id.startTestLayout);
        startTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no test is running for this quiz, its stored local data is cleared first,
                // so the start response saves it fresh. A running test keeps what is stored, and
                // GetQuizTask skips saving so the earlier data is reused.
                if (!SharedPreferenceManager.getInstance(getApplicationContext()).getTestRunning(quizID)) {
                    VajiDataBaseHelper.getInstance(getApplicationContext()).clearDBQuiz(quizID);
                }
                showProgressBar();
                new GetQuizTask().execute();
            }
        });

    }

    /**
     * Retry for the start request. The dialog cannot be cancelled, and its button re-runs
     * GetQuizTask directly.
     */
    public void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                  new GetQuizTask().execute();

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Retry for the details request. It shows the progress bar again because the failure callback
     * hid it.
     */
    private void showDetailsNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressBar();
                new GetQuizDetailsTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Shown when the start response has test_status maximum_attempts_exceeded.
     */
    private void showTestAlreadyAttemptedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.already_attempted_quiz));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Writes the quiz row, then each question with its multiple-answer and bookmark flags, then
     * each question's options keyed by question id. Rows are therefore written parent before
     * child. Any exception propagates to GetQuizTask's catch, which shows the fetch-error toast
     * and does not launch the test.
     */
    private void saveQuizLocally(Quiz quiz) throws Exception {
        VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuizInDatabase(quiz.getId(), quiz.getTitle(), quiz.getTimeLimit());
        for (Question question : quiz.getQuestions()) {
            VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuestionInDatabase(quiz.getId(), question.getId(), question.getQuestionText(), question.getExplanationText(), question.getHasMultipleAnswers(), question.getBookmarked());
            for (Option option : question.getOptions()) {
                VajiDataBaseHelper.getInstance(getApplicationContext()).saveOptionInDatabase(question.getId(), option.getId(), option.getOptionText());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Shown for test_status time_elapsed. The message comes from a resource, but the button text
     * is a literal.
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
     * Fallback for any test_status value other than the two handled above.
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


    /**
     * doInBackground only enqueues the request. OkHttp runs the call on its own thread and the
     * callbacks do the work, so the returned string and onPostExecute carry nothing.
     */
    private class GetQuizTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {

            // The bearer token comes from preferences, and a 401 response sends the user to login.
            Request request = new Request.Builder()
                    .url("https://quizhost.example/api/daily-mcq-test/" + quizID)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

        getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {


                Log.e(TAG, "Request Failure - " + e.toString());

                // OkHttp callbacks run off the main thread, so the dialog is posted to it. The
                // dialog is skipped when the activity is no longer running.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        if (isActivityRunning) {
                            showNoInternetDialog();
                        }
                    }
                });

            }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                // An OkHttp body can be read only once, so it is kept as a string for both success
                // parsing and error logging.
                final String message = response.body().string();

                if (response.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        try {
                        // Extracting the details

                        JSONObject jsonObject = new JSONObject(message);

                        // Any test_status key means the start is refused; its value only chooses
                        // the dialog. For example, {"test_status":"time_elapsed"} shows the
                        // can't-start dialog, and nothing is saved or launched.
                        Boolean canStartQuiz = true;

                        if (jsonObject.has("test_status")) {
                            canStartQuiz = false;
                            if (jsonObject.getString("test_status").equals("maximum_attempts_exceeded")) {
                                showTestAlreadyAttemptedDialog();
                            } else if (jsonObject.getString("test_status").equals("time_elapsed")) {
                                showTestCantBeStartedDialog();
                            } else {
                                showTestCantBeStartedDialogGeneric();
                            }
                        }

                        if (canStartQuiz) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            // The test field holds JSON text that Jackson maps into Quiz. A
                            // missing test or attempt_id key throws into the catch below, so the
                            // test is not started.
                            Quiz quiz = objectMapper.readValue(jsonObject.getString("test"), Quiz.class);
                            attemptID = jsonObject.getString("attempt_id");
                            Log.d(TAG, "attemptID = " + attemptID);
                            // getIsBookmarked may return null, so it is checked before unboxing.
                            // Only a true value changes the icon, and a false value leaves it
                            // unchanged.
                            if (quiz.getIsBookmarked() != null) {
                                if (quiz.getIsBookmarked()) {
                                    _menu.findItem(R.id.bookmarkMenu).setIcon(R.drawable.current_affair_bookmark_white);
                                }
                            }

                            // Saving quiz in local database
                            // If the test is already running, the quiz data saved earlier is reused.
                            if (!SharedPreferenceManager.getInstance(getApplicationContext()).getTestRunning(quizID)) {
                                saveQuizLocally(quiz);
                                // Records attempt number 1 with status started for this quiz,
                                // alongside the saved questions.
                                VajiDataBaseHelper.getInstance(getApplicationContext()).saveAttemptInDatabase(quizID, 1, "started");
                            }

                            // Starting the test activity
                            Intent startIntent = new Intent(getApplicationContext(), TestActivity.class);
                            startIntent.putExtra("quizid", quiz.getId());
                            startIntent.putExtra("quizname", quiz.getTitle());
                            // The time limit is in minutes, as the details screen labels it, and
                            // TestActivity receives seconds; for example, 30 becomes 1800.
                            startIntent.putExtra("quiztime", quiz.getTimeLimit() * 60);
                            startIntent.putExtra("attemptNumber", 1);
                            startIntent.putExtra("attempt_id", attemptID);
                            // NEW_TASK is needed because the intent is started from the
                            // application context. finish then removes this screen from the stack.
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(startIntent);
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while fetching Quiz - " + e.getMessage());
                        e.printStackTrace();
                        // Any parse or database failure ends here with a toast, leaving the user
                        // on the start screen.
                        showToast(true, context.getResources().getString(R.string.error_quiz_fetch));
                    }
                }
                    });
                } else if (response.code() == 401) {
                    // Unauthorized responses open the login screen, with flags applied by
                    // setIntentFlag.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    setIntentFlag(intent);
                    startActivity(intent);
                } else {
                    Log.e(TAG, "Error while fetching Quiz - " + message);
                    showToast(true, context.getResources().getString(R.string.error_quiz_fetch));
                    }
                    // Reached for every status code. On 200 it runs right after the parsing is
                    // posted, not after it finishes.
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        protected void onPostExecute(String result) {

        }
    }


    /**
     * Same enqueue pattern as GetQuizTask, against the detail endpoint. Its result only fills this
     * screen and never starts the test.
     */
    private class GetQuizDetailsTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {

            Request request = new Request.Builder()
                    .url("https://quizhost.example/api/daily-mcq-test-detail/" + quizID)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

        getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {

                    Log.e(TAG, "Request Failure - " + e.toString());

                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // Hidden before the retry dialog appears; the retry shows it again.
                            hideProgressBar();
                            if (isActivityRunning) {
                                showDetailsNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    final String message = response.body().string();

                    if (response.code() == 200) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Extracting the test details

                                    JSONObject jsonObject = new JSONObject(message);
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    Quiz quiz = objectMapper.readValue(jsonObject.getString("test"), Quiz.class);

                                    txtBookmark.setText(context.getResources().getString(R.string.instruction_bookmarks));
                                    txtQuestionCount.setText(context.getResources().getString(R.string.instruction_questions, quiz.getQuestionsCount()));
                                    // Attempts text: 1 uses the singular string, 99 shows the
                                    // unlimited-attempts text, and any other count uses the plural
                                    // format; for example, 3 is formatted into
                                    // instruction_attempts.
                                    if (quiz.getNoOfAttemptsAllowed()==1) {
                                        txtAttempts.setText(context.getResources().getString(R.string.instruction_attempts_single, quiz.getNoOfAttemptsAllowed()));
                                    } else if (quiz.getNoOfAttemptsAllowed()==99) {
                                        txtAttempts.setText(context.getResources().getString(R.string.unlimited_attempts));
                                    } else {
                                        txtAttempts.setText(context.getResources().getString(R.string.instruction_attempts, quiz.getNoOfAttemptsAllowed()));
                                    }
                                    // The duration is the time limit followed by the localized
                                    // word for minutes, passed as one formatted argument.
                                    txtDuration.setText(context.getResources().getString(R.string.instruction_time, quiz.getTimeLimit() + " " + context.getResources().getString(R.string.mcq_minutes)));

                                    // Setting up the Previous Attempts Recycler View

                                    JSONObject jsonObject1 = new JSONObject(message);
                                    JSONArray jsonObject2 = jsonObject1.getJSONArray("attempts");
                                    // With an empty array, no adapter is set and the
                                    // previous-attempts section keeps its layout visibility.
                                    if (jsonObject2.length() > 0) {
                                        String message2 = jsonObject2.toString();
                                        ObjectMapper objectMapper1 = new ObjectMapper();

                                        ArrayList<TestAttempt> testAttemptList = objectMapper1.readValue(message2, new TypeReference<ArrayList<TestAttempt>>() {
                                        });
                                        // The adapter receives both the application context and
                                        // the localized context.
                                        PreviousAttemptsAdapter previousAttemptsAdapter = new PreviousAttemptsAdapter(getApplicationContext(), testAttemptList, context);
                                        rvPreviousAttempts.setAdapter(previousAttemptsAdapter);
                                        previousAttemptsLayout.setVisibility(View.VISIBLE);
                                    }

                                    // Reached only when every parse above succeeded, so the start
                                    // button appears only after valid details load.
                                    testStartLayout.setVisibility(View.VISIBLE);



                            } catch (Exception e) {
                                Log.e(TAG, "Error while fetching Quiz - " + e.getMessage());
                                e.printStackTrace();
                                showToast(true, context.getResources().getString(R.string.error_quiz_fetch));
                            }
                        }
                    });

                } else if (response.code() == 401) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    setIntentFlag(intent);
                    startActivity(intent);
                } else {
                    Log.e(TAG, "Error while fetching Quiz - " + message);
                    showToast(true, context.getResources().getString(R.string.error_quiz_fetch));
                }
                // Hidden for every status code. On 200 the posted runnable that fills the views
                // may still be pending.
                hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        protected void onPostExecute(String result) {

        }
    }

}
