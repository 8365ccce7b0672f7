/*
 * Shows the signed-in user's past test attempts in a pull-to-refresh list, and lets one attempt be
 * resumed by downloading it into the local database. Each onResume and each swipe clears
 * historyArrayList and starts GetHistoryTask. Its OkHttp callback parses the attempt_history array
 * on the UI thread and either sets a new adapter or shows the empty-state card. loadResumeTest
 * stores the attempt id in ATTEMPT_ID and runs TestResumeTask. On a 200 reply, parseData saves the
 * test, then saveSectionalData saves its sections and questions before opening
 * PrelimsTestActivity. A 401 on either request sends the user to LoginActivity.
 */
package com.tordero.iasprep.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseDrawerActivity;
import com.tordero.iasprep.activity.prelims.PrelimsTestActivity;
import com.tordero.iasprep.adapter.AttemptHistoryAdapter;
import com.tordero.iasprep.database.DatabaseConstants;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.attempthistory.AttemptHistory;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh listener itself, so the swipe gesture calls onRefresh on this instance.
 */
public class AttemptHistoryActivity extends BaseDrawerActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static String TAG = AttemptHistoryActivity.class.getSimpleName();
    Context context;
    SwipeRefreshLayout attemptRefreshLayout;
    RecyclerView rvAttemptHistory;
    AttemptHistoryAdapter attemptHistoryAdapter;
    /**
     * Backing list for the adapter, reused across fetches; it is cleared before each new request
     * because the reply handler only appends to it.
     */
    ArrayList<AttemptHistory> historyArrayList = new ArrayList<>();
    RelativeLayout noAttemptLayout,attemptHistory;
    CustomTextView noAttemptText,noAttemptButton;
    CardView noAttemptCard;
    /**
     * ATTEMPT_ID holds the id of the attempt being resumed, so the retry dialog and the intent to
     * PrelimsTestActivity can reuse it after the request returns; second_language_name is filled
     * by parseData before the sections are saved.
     */
    private String ATTEMPT_ID,second_language_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attempt_history);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Attempt History");

        attemptRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.attemptRefreshLayout);
        attemptRefreshLayout.setOnRefreshListener(this);

        // The spinner starts 100 pixels above the layout and comes to rest at the offset returned
        // by getHeightforSwipeLayout.
        attemptRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        attemptRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        setupDrawer();
        updateName();
        rvAttemptHistory = (RecyclerView) findViewById(R.id.rvAttemptHistory);
        attemptHistory = (RelativeLayout) findViewById(R.id.attemptHistory);
        noAttemptLayout = (RelativeLayout) findViewById(R.id.noAttemptLayout);
        noAttemptText = (CustomTextView) findViewById(R.id.noAttemptText);
        noAttemptCard = (CardView) findViewById(R.id.noAttemptCard);
        noAttemptButton = (CustomTextView) findViewById(R.id.noAttemptButton);
        noAttemptText.setText("No Attempts Available!");
        noAttemptButton.setText("Go to Home");


        rvAttemptHistory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        // The empty-state card goes back to HomeActivity on its first page (pageNumber 0), with
        // flags applied by setIntentFlag.
        noAttemptCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent navItent = new Intent(AttemptHistoryActivity.this, HomeActivity.class);
                navItent.putExtra("pageNumber", 0);
                setIntentFlag(navItent);
                startActivity(navItent);
            }
        });


    }

    /**
     * Reloads the history each time the screen becomes visible; the list is cleared first so the
     * fresh reply does not append to the previous rows.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "On Resume called");

        historyArrayList.clear();
        showProgressBar();
        new GetHistoryTask().execute();
        super.onResume();
    }

    /**
     * Same reload as onResume but without the full-screen progress bar, since the swipe layout
     * shows its own spinner; GetHistoryTask turns that spinner off when the request ends.
     */
    @Override
    public void onRefresh() {
        historyArrayList.clear();
        new GetHistoryTask().execute();
    }

    /**
     * Posts the change to the UI thread because it is called from OkHttp callback threads; passing
     * false stops the swipe spinner.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getApplicationContext() != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    attemptRefreshLayout.setRefreshing(status);
                }
            });
    }

     /**
      * Keeps the id in ATTEMPT_ID before starting the request, because the retry dialog and
      * saveSectionalData read it later.
      */
     public void loadResumeTest(String aID) {
        showProgressBar();
        ATTEMPT_ID = aID;
        new TestResumeTask().execute(aID);
    }

    /**
     * The AsyncTask only queues the OkHttp call; the work happens in the enqueued callback, so
     * doInBackground returns at once and onPostExecute has nothing to do.
     */
    private class TestResumeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected String doInBackground(String... params) {

            // The stored login token goes into a Bearer header, and the attempt id is appended to
            // the resume path.
            String token = SharedPreferenceManager.getInstance(getApplicationContext()).getToken();
            String attemptID = params[0];
            Request request = new Request.Builder()
                    .url("https://app.example/api/resume-online-test/" + attemptID)
                    .addHeader("Authorization","Bearer " + token)
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure offers a retry dialog, but only while the activity is
                    // still running, so no dialog is attached to a finished activity.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning)
                                showNoInternetDialogResumeTest();
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An OkHttp body can be read only once, so it is captured here on the callback
                    // thread as a final string for the UI-thread runnable.
                    final String myResponse = response.body().string();
                    Log.d(TAG, "Resume Test Response - " + myResponse);

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // parseData writes to the database and starts an activity, so
                                    // it runs on the UI thread. It handles JSONException itself;
                                    // any other exception ends in the error toast below.
                                    parseData(myResponse);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(TAG, "Error while Resuming Test - " + e.getMessage());
                                    hideProgressBar();
                                    showToast(true, "Error while Resuming Test");
                                }
                            }
                        });
                    }
                    else if(response.code() == 401){
                        // A rejected token sends the user to the login screen.
                        hideProgressBar();
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    }
                    else {
                        Log.e(TAG, "Error while Resuming Test" + myResponse);
                        hideProgressBar();
                        showToast(true, "Error while Resuming Test");
                    }
                }
            });
            // The return value is not used, since onPostExecute ignores it.
            return "kuchbhi";
        }
    }

    /**
     * The retry dialog cannot be dismissed with back or an outside tap; its button shows the
     * progress bar again and resubmits TestResumeTask with the saved ATTEMPT_ID.
     */
    private void showNoInternetDialogResumeTest() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.disonnectmessage));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                new TestResumeTask().execute(ATTEMPT_ID);
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }
    /**
     * Saves the test header from the test_detail object and top-level fields, then passes the
     * sections to saveSectionalData, which also opens the test screen. A missing or mistyped key
     * throws JSONException, which hides the progress bar and shows the error in a toast, so
     * nothing after the failing key runs.
     */
    private void parseData(String responseData) {
        try {
            JSONObject root = new JSONObject(responseData);
            JSONArray sectionsArray = root.getJSONArray("sections");
            JSONObject prelimsTestJsonObject = root.getJSONObject("prelims_test");
            String prelimsTestId = prelimsTestJsonObject.getString("id");

            // save test data to database

            VajiDataBaseHelper.getInstance(getApplicationContext()).saveTestInDatabase(
                    prelimsTestId,
                    root.getJSONObject("test_detail").getString("test_title"),
                    root.getJSONObject("test_detail").getString("instructions"),
                    root.getJSONObject("test_detail").getString("duration_in_seconds"),
                    root.getString("language"),
                    root.getString("first_language_name"),
                    root.getString("attempt_id"),
                    root.getBoolean("enable_section_wise_timings"),
                    root.getJSONObject("test_detail").getBoolean("reveal_answer"),root.getJSONObject("test_detail").getInt("questions_count"), root.getInt("attempt_number")
            );

            // Kept in a field rather than passed as an argument, because saveSectionalData puts it
            // into the PrelimsTestActivity intent.
            second_language_name = root.getString("second_language_name");
            // save section data to database
            saveSectionalData(prelimsTestId, sectionsArray);

        } catch (JSONException e) {
            hideProgressBar();
            Toast.makeText(this,"Error -> "+e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves every section and its questions, then starts PrelimsTestActivity. A section already
     * stored for this test is not saved again, but its questions are still passed to
     * saveQuestionData. A JSONException on any section stops the loop and skips the launch; it
     * only hides the progress bar and logs.
     */
    private void saveSectionalData(String prelimsTestId, JSONArray sectionsArray) {
        try {
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject sectionsObject = sectionsArray.getJSONObject(i);
                String prelimsTestSectionID = sectionsObject.getString("id");

                // Fallback string written when a section has no section_time_in_seconds key; the
                // same value is passed for both time arguments of saveSectionInDatabase.
                String prelimsTestSEctionTime = "noexamsectiontime";

                if(sectionsObject.has("section_time_in_seconds")){
                    prelimsTestSEctionTime = sectionsObject.getString("section_time_in_seconds");
                    Log.d(TAG,"Sections Time " + sectionsObject.getString("section_time_in_seconds"));
                }

                // save section data to database

                if (!VajiDataBaseHelper.getInstance(this).isSectionExistForTest(prelimsTestId, prelimsTestSectionID))
                    VajiDataBaseHelper.getInstance(getApplicationContext()).saveSectionInDatabase(
                            prelimsTestId,
                            prelimsTestSectionID,
                            sectionsObject.getString("name"),
                            sectionsObject.getString("questions_count"),
                            prelimsTestSEctionTime,prelimsTestSEctionTime
                    );

                JSONArray questionsArray = sectionsObject.getJSONArray("questions");
                for (int j = 0; j < questionsArray.length(); j++) {
                    JSONObject questionsObject = questionsArray.getJSONObject(j);

                    // Paragraph texts are optional in the reply and default to empty strings; the
                    // other question fields are required and are read inside saveQuestionData.
                    this.saveQuestionData(
                            prelimsTestId,
                            prelimsTestSectionID,
                            questionsObject.has("first_language_paragraph_text") ? questionsObject.getString("first_language_paragraph_text") : "",
                            questionsObject.has("second_language_paragraph_text") ? questionsObject.getString("second_language_paragraph_text") : "",
                            questionsObject
                    );
                }
            }

            // Reached only after every section has been processed; the test screen receives
            // TESTID, ATTEMPTID and SECONDLANGUAGE.
            Intent i = new Intent(getApplicationContext(), PrelimsTestActivity.class);
            setIntentFlag(i);
            startActivity(i.putExtra("TESTID", prelimsTestId).putExtra("ATTEMPTID",ATTEMPT_ID).putExtra("SECONDLANGUAGE",second_language_name));
            hideProgressBar();
        } catch (JSONException e) {
            hideProgressBar();
            Log.e(TAG, "Error in Question -" + e.getMessage());
        }
    }

    /**
     * Saves one question with its progress state reset to the DatabaseConstants defaults: unseen,
     * not marked for review, and the default time taken. A JSONException here is only logged, so a
     * bad question is skipped while the remaining questions and sections still load.
     */
    private void saveQuestionData(String prelimsTestId, String prelimsTestSectionId, String firstLanguageParagraphText, String secondLanguageParagraphText, JSONObject jsonObject) {
        try {

            VajiDataBaseHelper.getInstance(this).savePrelimsQuestionInDatabase(
                    prelimsTestId,
                    prelimsTestSectionId,
                    jsonObject.getString("question_id"),
                    firstLanguageParagraphText,
                    secondLanguageParagraphText,
                    jsonObject.getString("first_language_question_text"),
                    jsonObject.getString("second_language_question_text"),
                    jsonObject.getString("marks"),
                    jsonObject.getString("negative_marking"),
                    jsonObject.getString("options"),
                    DatabaseConstants.DEFAULT_SELECTED_UNSEEN,
                    DatabaseConstants.DEFAULT_NOT_MARKED_FOR_REVIEW,
                    DatabaseConstants.DEFAULT_TIME_TAKEN,
                    jsonObject.getString("type"),
                    jsonObject.getBoolean("has_multiple_correct_answer"),
                    jsonObject.getBoolean("is_bookmarked")
            );
        } catch (JSONException e) {
            Log.e(TAG, "Error in Question Table -" + e.getMessage());
        }
    }

    /**
     * Fetches the attempt list; as in TestResumeTask, doInBackground only enqueues the OkHttp
     * call, and all handling happens in its callback.
     */
    private class GetHistoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected String doInBackground(String... strings) {
            String token = SharedPreferenceManager.getInstance(getApplicationContext()).getToken();
            Request request = new Request.Builder()
                    .url("https://app.example/api/my-attempt-history")
                    .addHeader("Authorization", "Bearer " + token)
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // On a network failure the list stays as it was cleared and both progress
                    // indicators are turned off; no message is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isActivityRunning.booleanValue();
                            hideProgressBar();
                            toggleRefreshLayout(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String myResponse = response.body().string();
                    Log.d(TAG, "ATTEMPT RESPONSE " + response.code() + " " + myResponse);

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(myResponse);
                                    JSONArray array = jsonObject.getJSONArray("attempt_history");
                                    Log.d(TAG,"Array list "+array.length());
                                    // An empty attempt_history array shows the no-attempts card in
                                    // place of the list.
                                    if (array.length()==0){
                                        noAttemptLayout.setVisibility(View.VISIBLE);
                                        attemptHistory.setVisibility(View.GONE);
                                    }
                                    else {
                                        noAttemptLayout.setVisibility(View.GONE);
                                        attemptHistory.setVisibility(View.VISIBLE);

                                        for (int i = 0; i < array.length(); i++) {

                                            // Each entry is turned back into text and mapped to
                                            // AttemptHistory by Jackson; an entry that fails to
                                            // map ends the loop, skips the adapter setup and shows
                                            // the error toast.
                                            AttemptHistory attemptHistory = new ObjectMapper().readValue(array.get(i).toString(), AttemptHistory.class);
                                            historyArrayList.add(attemptHistory);
                                        }
                                        // A new adapter is created on every successful fetch over
                                        // the same historyArrayList.
                                        attemptHistoryAdapter = new AttemptHistoryAdapter(AttemptHistoryActivity.this, historyArrayList, context);
                                        rvAttemptHistory.setAdapter(attemptHistoryAdapter);
                                        attemptHistoryAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while getting history list - " + e.getMessage());
                                    showToast(true, "Error while getting history list");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        // Clears activities above LoginActivity, with the flags set directly here
                        // instead of through setIntentFlag.
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(loginIntent);
                    } else {
                        Log.e(TAG, "Error while getting history list - " + myResponse);
                        showToast(true, "Error while getting history list");
                    }
                    // Runs for every status code, so both spinners stop; on 200 this can happen
                    // before the posted parsing runnable fills the list.
                    hideProgressBar();
                    toggleRefreshLayout(false);
                }
            });
            return "kuchbhi";
        }
    }


}
