/*
 * Shows live MCQ tests in three sections (ongoing, upcoming and previous), filled from an
 * authenticated REST call made with OkHttp each time the screen resumes or the user swipes to
 * refresh. loadDataFromAPI empties and hides every section, GetLiveTests enqueues the request, and
 * the callback parses the JSON on the UI thread into the lists behind the three adapters,
 * revealing only the sections that received items. Previous tests can be downloaded through
 * DownloadManager, and a static map links each download id to a list position from enqueue until
 * the completion broadcast arrives. getQuiz fetches one test and then either shows a dialog
 * explaining why it cannot start, or stores it locally and opens TestActivity. A 401 from either
 * endpoint sends the user to LoginActivity.
 */
package com.tordero.iasprep.activity.mcq;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseDrawerActivity;
import com.tordero.iasprep.adapter.mcq.OngoingLiveTestAdapter;
import com.tordero.iasprep.adapter.mcq.PreviousLiveTestAdapter;
import com.tordero.iasprep.adapter.mcq.UpcomingLiveTestAdapter;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.mcq.MCQLive;
import com.tordero.iasprep.model.mcq.Option;
import com.tordero.iasprep.model.mcq.Question;
import com.tordero.iasprep.model.mcq.Quiz;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the swipe listener for its own SwipeRefreshLayout, so a pull gesture ends up in
 * onRefresh.
 */
public class LiveTestListActivity extends BaseDrawerActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = LiveTestListActivity.class.getSimpleName();
    /**
     * Maps a DownloadManager reference id to the previous-tests list position of the test it
     * fetches. The map is static, so it is shared by every instance of this screen. It is written
     * from the download task's background thread and read and cleared in onDownloadComplete.
     */
    public static HashMap<Long, Integer> TESTS_BEING_DOWNLOADED = new HashMap<>();
    SwipeRefreshLayout liveTestSwipeRefreshLayout;
    RelativeLayout ongoingLiveTestsLayout, upcomingLiveTestsLayout, previousLiveTestsLayout, close;
    RecyclerView rvOngoingLiveTests, rvUpcomingLiveTests, rvPreviousLiveTests;
    LinearLayoutManager ongoingLiveTestsLayoutManager, upcomingLiveTestsLayoutManager, previousLiveTestsLayoutManager;
    OngoingLiveTestAdapter ongoingLiveTestAdapter;
    UpcomingLiveTestAdapter upcomingLiveTestAdapter;
    PreviousLiveTestAdapter previousLiveTestAdapter;
    /**
     * These lists are cleared and refilled in place and never replaced, because the same objects
     * were passed to the adapter constructors in setupLiveTests.
     */
    ArrayList<MCQLive> ongoingLiveTests, upcomingLiveTests, previousLiveTests;
    MenuItem helpMenu;
    LinearLayout englishNoteLayout;
    /**
     * Read once in onCreate; the value "H" makes the dismissible English note visible, and any
     * other value hides it.
     */
    String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be inflated before any findViewById, language must be set
        // before setupLiveTests reads it, and the adapters must exist before the receiver is
        // registered, because onReceive calls previousLiveTestAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetest_list);
        language = getLanguage();
        setupToolbar();
        setupDrawer();
        updateName();
        setupLiveTests();
        // Paired with unregisterReceiver in onDestroy; the receiver object is created by its field
        // initializer, so it already exists at this point.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_and_threedot, menu);
        helpMenu = menu.findItem(R.id.helpMenu);
        // The help item opens the FAQ web page in whatever app handles ACTION_VIEW, with flags
        // added by setIntentFlag from the base class.
        helpMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://testprep.example/upsc-prelims-current-affairs-live-test/#faq"));
                setIntentFlag(intent);
                startActivity(intent);
                return true;
            }
        });
        // Returning true makes the inflated menu visible.
        return true;
    }

    private void setupToolbar() {
        // toolbar is a field of the base drawer activity, not of this class.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so the title is
        // set last.
        getSupportActionBar().setTitle("Live Tests");
    }

    private void setupLiveTests() {
        liveTestSwipeRefreshLayout = findViewById(R.id.liveTestSwipeRefreshLayout);
        liveTestSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts 100 px above the top and comes to rest at the height computed by
        // getHeightforSwipeLayout.
        liveTestSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        liveTestSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        ongoingLiveTestsLayout = findViewById(R.id.ongoingLiveTestsLayout);
        upcomingLiveTestsLayout = findViewById(R.id.upcomingLiveTestsLayout);
        previousLiveTestsLayout = findViewById(R.id.previousLiveTestsLayout);
        rvUpcomingLiveTests = findViewById(R.id.rvUpcomingLiveTests);
        rvPreviousLiveTests = findViewById(R.id.rvPreviousLiveTests);
        rvOngoingLiveTests = findViewById(R.id.rvOngoingLiveTests);
        close = findViewById(R.id.close);
        englishNoteLayout = findViewById(R.id.englishNoteLayout);

        // Exact, case-sensitive match; the close button only hides the note for the current screen
        // instance, so it reappears the next time the activity is created.
        if (language.equals("H")) {
            englishNoteLayout.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    englishNoteLayout.setVisibility(View.GONE);
                }
            });
        } else
            englishNoteLayout.setVisibility(View.GONE);

        ongoingLiveTestsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        upcomingLiveTestsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        previousLiveTestsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        rvOngoingLiveTests.setLayoutManager(ongoingLiveTestsLayoutManager);
        rvUpcomingLiveTests.setLayoutManager(upcomingLiveTestsLayoutManager);
        rvPreviousLiveTests.setLayoutManager(previousLiveTestsLayoutManager);

        ongoingLiveTests = new ArrayList<>();
        upcomingLiveTests = new ArrayList<>();
        previousLiveTests = new ArrayList<>();

        ongoingLiveTestAdapter = new OngoingLiveTestAdapter(this, ongoingLiveTests);
        upcomingLiveTestAdapter = new UpcomingLiveTestAdapter(this, upcomingLiveTests);
        previousLiveTestAdapter = new PreviousLiveTestAdapter(this, previousLiveTests);

        rvOngoingLiveTests.setAdapter(ongoingLiveTestAdapter);
        rvUpcomingLiveTests.setAdapter(upcomingLiveTestAdapter);
        rvPreviousLiveTests.setAdapter(previousLiveTestAdapter);
    }

    @Override
    public void onRefresh() {
        // The pull gesture takes the same path as onResume, so the lists are cleared and reloaded
        // in full.
        loadDataFromAPI();
    }

    /**
     * Runs on the UI thread; it resets everything first, so a section stays hidden unless the new
     * response has at least one item for it.
     */
    private void loadDataFromAPI() {
        ongoingLiveTestsLayout.setVisibility(View.GONE);
        upcomingLiveTestsLayout.setVisibility(View.GONE);
        previousLiveTestsLayout.setVisibility(View.GONE);
        ongoingLiveTests.clear();
        upcomingLiveTests.clear();
        previousLiveTests.clear();

        // Adapters are notified right after clearing so that no row points at an entry that no
        // longer exists.
        ongoingLiveTestAdapter.notifyDataSetChanged();
        previousLiveTestAdapter.notifyDataSetChanged();
        upcomingLiveTestAdapter.notifyDataSetChanged();

        toggleRefreshLayout(true);
        new GetLiveTests().execute();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is Try Again, which refetches the
     * live-test list without clearing it first. getQuiz failures also land here, and pressing Try
     * Again there reloads the list rather than the quiz.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleRefreshLayout(true);
                new GetLiveTests().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * The AsyncTask only builds the request and hands it to OkHttp's enqueue, so the network work
     * runs on OkHttp's own thread and doInBackground returns at once; onPostExecute does nothing
     * with the returned string.
     */
    private class GetLiveTests extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // Each request reads the bearer token from SharedPreferenceManager, so a token saved
            // after a fresh login is picked up on the next refresh.
            Request request = new Request.Builder()
                    .url("https://testprep.example/api/live-tests/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the spinner stops, and the retry dialog appears only
                    // while isActivityRunning is set, so no dialog is shown for a screen that is
                    // no longer active.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    toggleRefreshLayout(false);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if(isActivityRunning)
                                showNoInternetDialog();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the callback thread before any branching, and the
                    // string is captured for the UI runnable.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        // Parsing and adapter updates happen on the UI thread because they touch
                        // the views and the lists that back the adapters.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    Log.d(TAG, "Live Test List API Response = " + message);

                                    // getJSONArray throws if a key is absent, which jumps to the
                                    // catch; any section filled before that point stays visible.
                                    // For example, a missing "upcoming_live_test_list" still
                                    // leaves the ongoing tests shown.
                                    JSONArray ongoingLiveTestList = jsonObject.getJSONArray("ongoing_live_test_list");
                                    if (ongoingLiveTestList.length() > 0) {
                                        ongoingLiveTests.clear();
                                        for (int i = 0; i < ongoingLiveTestList.length(); ++i) {
                                            // Each element is turned back into a JSON string and
                                            // mapped by Jackson into an MCQLive, so the field
                                            // names in the JSON must match what MCQLive expects.
                                            String liveTestData = ongoingLiveTestList.get(i).toString();
                                            MCQLive liveTest = new ObjectMapper().readValue(liveTestData, MCQLive.class);
                                            ongoingLiveTests.add(liveTest);
                                        }
                                        ongoingLiveTestAdapter.notifyDataSetChanged();
                                        ongoingLiveTestsLayout.setVisibility(View.VISIBLE);
                                    }

                                    JSONArray upcomingLiveTestList = jsonObject.getJSONArray("upcoming_live_test_list");
                                    if (upcomingLiveTestList.length() > 0) {
                                        upcomingLiveTests.clear();
                                        for (int i = 0; i < upcomingLiveTestList.length(); ++i) {
                                            String liveTestData = upcomingLiveTestList.get(i).toString();
                                            MCQLive liveTest = new ObjectMapper().readValue(liveTestData, MCQLive.class);
                                            upcomingLiveTests.add(liveTest);
                                        }
                                        upcomingLiveTestAdapter.notifyDataSetChanged();
                                        upcomingLiveTestsLayout.setVisibility(View.VISIBLE);
                                    }

                                    // The server's expired list feeds the "previous" section,
                                    // which is the one with download support.
                                    JSONArray previousLiveTestList = jsonObject.getJSONArray("expired_live_test_list");
                                    if (previousLiveTestList.length() > 0) {
                                        previousLiveTests.clear();
                                        for (int i = 0; i < previousLiveTestList.length(); ++i) {
                                            String liveTestData = previousLiveTestList.get(i).toString();
                                            MCQLive liveTest = new ObjectMapper().readValue(liveTestData, MCQLive.class);
                                            previousLiveTests.add(liveTest);
                                        }
                                        previousLiveTestAdapter.notifyDataSetChanged();
                                        previousLiveTestsLayout.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, "Error while loading Live Tests- " + e.getMessage());
                                    showToast(true, "Error while loading Live Tests");
                                }
                            }
                        });

                    } else if (response.code() == 401) {
                        // CLEAR_TOP together with NEW_TASK brings the login screen to the front,
                        // removing any activities stacked above an existing instance of it.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Log.e(TAG, "Error while loading Live Tests");
                        showToast(true, "Error while loading Live Tests");
                    }
                    // Runs for every status code. For a 200, the parsing runnable was posted to
                    // the main thread first, so the spinner stops only after the lists have been
                    // filled.
                    toggleRefreshLayout(false);
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            // -1 is the fallback when the extra is missing; only ids present in the map are
            // handled, so completion broadcasts for downloads this screen did not start are
            // ignored.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Locks on the same map as the put in DownloadFileWithFileManager, so an entry is
            // never read while it is being added.
            synchronized (TESTS_BEING_DOWNLOADED) {
            if (TESTS_BEING_DOWNLOADED.containsKey(referenceId)) {
                // The success toast depends on Helper.isDownloadSuccessful; the entry is removed
                // whether the download succeeded or failed.
                if (Helper.isDownloadSuccessful(ctxt, referenceId)) {
                    showToast(true, "Download Completed!");
                }
                TESTS_BEING_DOWNLOADED.get(referenceId).intValue();
                TESTS_BEING_DOWNLOADED.remove(referenceId);
                // The receiver runs on the main thread, and the adapter is refreshed so the rows
                // redraw once the download has ended.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previousLiveTestAdapter.notifyDataSetChanged();
                    }
                });
            }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first start, right after onCreate, so the list loads when the screen opens
        // and again whenever the user returns to it.
        loadDataFromAPI();
    }

    /**
     * Arguments are passed in order url, file name, position, which is the order doInBackground
     * reads them.
     */
    public void downloadTest(String url, String fileName, String position) {
        // position travels as a String because AsyncTask parameters share one type; a value that
        // is not numeric makes Integer.parseInt throw before the try block in doInBackground is
        // reached.
        new DownloadFileWithFileManager().execute(url, fileName, position);
    }

    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadFileWithFileManager() {
            // The constructor runs on the thread that creates the task, so the relaxed thread
            // policy applies to that thread and not to the background worker.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... urlAndFilename) {
            String url = urlAndFilename[0];
            String fileName = urlAndFilename[1];
            int position = Integer.parseInt(urlAndFilename[2]);
            try {
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Downloads may use either Wi-Fi or mobile data, are saved under
                // Downloads/testprep_downloads inside the app's external files directory, and keep
                // a notification visible during and after the download.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/testprep_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // enqueue returns the id that DownloadManager later puts in the completion
                // broadcast, which is why it becomes the key of the map.
                long downloadReferenceID = downloadManager.enqueue(request);
                synchronized (TESTS_BEING_DOWNLOADED) {
                    // The entry is stored before the adapter refresh below, so the redrawn rows
                    // can already see that this position is downloading.
                    TESTS_BEING_DOWNLOADED.put(downloadReferenceID, position);
                }
                showToast(true, "Download in Progress...");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previousLiveTestAdapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                // Any failure while building or enqueuing the request, such as a URL that cannot
                // be parsed, ends here; no entry is added to the map.
                showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    /**
     * Can be called from OkHttp callback threads because the change is always posted to the UI
     * thread.
     */
    private void toggleRefreshLayout(boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                liveTestSwipeRefreshLayout.setRefreshing(status);
            }
        });
    }

    public void getQuiz(String testId, Boolean hasExited) {
        // The flag travels as a string and is parsed back with Boolean.parseBoolean; a null
        // hasExited becomes "null", which parses as false.
        new GetQuizTask().execute(testId, String.valueOf(hasExited));
    }

    private class GetQuizTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            final String testId = params[0];
            final Boolean hasExited = Boolean.parseBoolean(params[1]);

            // The test id is appended directly to the path, so it is sent exactly as it was
            // passed.
            Request request = new Request.Builder()
                    .url("https://testprep.example/api/daily-mcq-test/" + testId)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, "Request Failure - " + e.toString());
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if(isActivityRunning)
                                        showNoInternetDialog();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String message = response.body().string();
                            if (response.code() == 200) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(message);
                                            Log.d(TAG, "GetQuiz response - " + message);
                                            // Any "test_status" key blocks the start.
                                            // "maximum_attempts_exceeded" shows the
                                            // already-attempted dialog, "time_elapsed" shows the
                                            // cannot-start dialog, and any other value shows the
                                            // generic one.
                                            Boolean canStart = true;
                                            if (jsonObject.has("test_status")) {
                                                canStart = false;
                                                if (jsonObject.getString("test_status").equals("maximum_attempts_exceeded"))
                                                    showTestAlreadyAttemptedDialog();
                                                else if (jsonObject.getString("test_status").equals("time_elapsed"))
                                                    showTestCantBeStartedDialog();
                                                else
                                                    showTestCantBeStartedDialogGeneric();
                                            }
                                            if (canStart) {
                                                Quiz quiz = new ObjectMapper().readValue(jsonObject.getString("test"), Quiz.class);
                                                String attemptId = jsonObject.getString("attempt_id");
                                                Log.d(TAG, "hasExited = " + String.valueOf(hasExited));
                                                // On a fresh start, the quiz and an attempt with
                                                // number 1 and status "started" are stored locally.
                                                // When hasExited is true, the local save is skipped
                                                // and only the activity is reopened.
                                                if (!hasExited) {
                                                    saveQuizLocally(quiz);
                                                    VajiDataBaseHelper.getInstance(getApplicationContext()).saveAttemptInDatabase(testId, 1, "started");
                                                }
                                                Intent testIntent = new Intent(getApplicationContext(), TestActivity.class);
                                                testIntent.putExtra("quizid", quiz.getId());
                                                testIntent.putExtra("quizname", quiz.getTitle());
                                                // The time limit is multiplied by 60, so a limit of
                                                // 30 is passed as 1800, which suggests minutes
                                                // converted to seconds.
                                                testIntent.putExtra("quiztime", quiz.getTimeLimit() * 60);
                                                // The attempt number is always 1 here, and
                                                // is_live_test is always passed as false.
                                                testIntent.putExtra("attemptNumber", 1);
                                                testIntent.putExtra("attempt_id", attemptId);
                                                testIntent.putExtra("is_live_test", false);
                                                testIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(testIntent);
                                                // This list screen is closed once the test screen
                                                // starts, so leaving the test does not return to it.
                                                finish();
                                            }
                                        } catch (Exception e) {
                                            // A missing "test" or "attempt_id" key, a mapping
                                            // error, or an exception from the local save all end
                                            // up here and only show a toast.
                                            Log.e(TAG, "Error while fetching Quiz - " + e.getMessage());
                                            e.printStackTrace();
                                            showToast(true, "Error while fetching Quiz");
                                        }
                                    }
                                });
                            } else if (response.code() == 401) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                setIntentFlag(intent);
                                startActivity(intent);
                            } else {
                                Log.e(TAG, "Error while fetching Quiz - " + message);
                                showToast(true, "Error while fetching Quiz");
                            }
                            // Runs after every HTTP response, whatever the status; the failure
                            // path above does not call it.
                            hideProgressBar();
                        }
                    });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Shown when the server reports that the maximum number of attempts has been used; tapping Ok
     * or cancelling simply closes it.
     */
    private void showTestAlreadyAttemptedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.live_test_already_attempted);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Shown when the server reports "time_elapsed" for the requested test.
     */
    private void showTestCantBeStartedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cant_start_quiz);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Shown for any other "test_status" value that the two checks above do not match.
     */
    private void showTestCantBeStartedDialogGeneric() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.cant_start_quiz_generic);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Rows are written from parent to child: the quiz first, then each question under the quiz id,
     * then each option under its question id. A quiz with 10 questions of 4 options each makes 1 +
     * 10 + 40 = 51 save calls.
     */
    private void saveQuizLocally(Quiz quiz) throws Exception {
        VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuizInDatabase(quiz.getId(),
                quiz.getTitle(), quiz.getTimeLimit());
        for (Question question : quiz.getQuestions()) {
            VajiDataBaseHelper.getInstance(getApplicationContext()).saveQuestionInDatabase(quiz.getId(),
                    question.getId(), question.getQuestionText(), question.getExplanationText(),
                    question.getHasMultipleAnswers(), question.getBookmarked());
            for (Option option : question.getOptions()) {
                VajiDataBaseHelper.getInstance(getApplicationContext()).saveOptionInDatabase(question.getId(),
                        option.getId(), option.getOptionText());
            }
        }
    }
}
