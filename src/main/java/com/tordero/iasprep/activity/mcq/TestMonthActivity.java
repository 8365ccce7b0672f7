/*
 * Shows one month's MCQ tests for the year and month passed in the launching intent: a header
 * label, the total test count, a progress bar built from attempted and total tests, and a
 * RecyclerView list. Each onResume shows a progress indicator and starts GetMonthQuizTask, which
 * builds an authorized GET request and enqueues it on the REST client. The OkHttp callback parses
 * the month_test_list array into MCQFeed objects on the UI thread, then refills the shared mcqs
 * list in place and notifies the adapter. onCreate runs setupTestMonth before onResume, so the
 * list and adapter the callback writes into already exist. A 401 opens the login screen, and a
 * network failure shows a retry dialog that starts a new fetch.
 */
package com.tordero.iasprep.activity.mcq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.mcq.AllMonthTestsMCQAdapter;
import com.tordero.iasprep.model.feed.MCQFeed;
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

public class TestMonthActivity extends BaseBackActivity {
    private static final String TAG = TestMonthActivity.class.getSimpleName();

    /**
     * Read from the intent extras with a default of 0, then used both in the header label and in
     * the request path.
     */
    int year;
    int month;
    String monthName;
    int totalTests, attemptedTests;
    Context context;

    CustomTextView txtCurrentMonthLabel, txtCovered, txtCurrentMonthTests;
    ProgressBar monthProgressBar;

    /**
     * The same list instance the adapter holds, so it must be changed in place rather than
     * reassigned.
     */
    ArrayList<MCQFeed> mcqs;
    AllMonthTestsMCQAdapter allMonthTestsMCQAdapter;
    RecyclerView rvDailyMonthMCQs;
    RelativeLayout monthTestsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_month);
        // The returned context supplies every string resource in this activity, so texts follow
        // the saved locale preference.
        context = setLocaleBasedOnPref();
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        monthName = getIntent().getStringExtra("month_name");
        totalTests = getIntent().getIntExtra("total_tests", 0);
        attemptedTests = getIntent().getIntExtra("attempted_tests", 0);

        getSupportActionBar().setTitle(monthName + " MCQ List");

        setupTestMonth();
    }

    private void setupTestMonth() {
        monthTestsLayout = findViewById(R.id.monthTestsLayout);

        txtCurrentMonthLabel = findViewById(R.id.txtCurrentMonthLabel);
        txtCurrentMonthLabel.setText(monthName + ", " + year);
        txtCurrentMonthLabel.setTypeface(txtCurrentMonthLabel.getTypeface(), Typeface.BOLD);
        txtCurrentMonthTests = findViewById(R.id.txtCurrentMonthTests);
        txtCurrentMonthTests.setText(context.getResources().getString(R.string.mcq_total_test) + " " + totalTests);

        // Multiplying by 100.0F makes this float division: 7 attempted of 20 gives 35.0, shown as
        // 35. The int casts truncate, so 1 of 3 (33.33) shows 33.
        float monthlyProgress = attemptedTests * 100.0F / totalTests;
        monthProgressBar = findViewById(R.id.monthProgressBar);
        monthProgressBar.setProgress((int) monthlyProgress);
        txtCovered = findViewById(R.id.txtCovered);
        txtCovered.setText((int) monthlyProgress + "%");
        txtCovered.setTypeface(txtCovered.getTypeface(), Typeface.BOLD);

        rvDailyMonthMCQs = findViewById(R.id.rvDailyMonthMCQs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvDailyMonthMCQs.setLayoutManager(linearLayoutManager);
        // The assignment inside the constructor call makes the field and the adapter share one
        // list object.
        allMonthTestsMCQAdapter = new AllMonthTestsMCQAdapter(this, mcqs = new ArrayList<MCQFeed>(), context);
        rvDailyMonthMCQs.setAdapter(allMonthTestsMCQAdapter);
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out. That button starts a
     * fresh fetch but does not show the progress bar again.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                new GetMonthQuizTask().execute();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, this opens the home screen with pageNumber 2 in the
        // extras.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("pageNumber", 2);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the activity returns to the foreground, so the list is refetched on each
        // resume and not only at creation.
        showProgressBar();
        new GetMonthQuizTask().execute();
    }

    private class GetMonthQuizTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // When exclusive mode is enabled in preferences, the request adds the exclusive=true
            // query parameter.
            String mSearchUrl = SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode() ?
                    "https://mcqprep.example/api/daily-mcq/" + year + "/" + month + "?exclusive=true" :
                    "https://mcqprep.example/api/daily-mcq/" + year + "/" + month;
            Request request = new Request.Builder()
                    .url(mSearchUrl)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            // enqueue returns at once, so doInBackground finishes before any response arrives.
            // Both callbacks run on an OkHttp thread, which is why UI work goes through
            // runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown only while isActivityRunning is set.
                            if (isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string once, before the status check, so the success
                    // path and the error log can both use it.
                    final String responseString = response.body().string();
                    if (response.code() == 200) {
                        hideProgressBar();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The response must be an object holding a month_test_list
                                    // array. Jackson then maps the array's JSON text into a list
                                    // of MCQFeed.
                                    JSONObject responseJsonObject = new JSONObject(responseString);
                                    JSONArray monthTestListJSON = responseJsonObject.getJSONArray("month_test_list");
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    ArrayList<MCQFeed> tempMonthTestMCQFeeds = objectMapper.readValue(
                                            monthTestListJSON.toString(),
                                            new TypeReference<ArrayList<MCQFeed>>() {
                                            }
                                    );
                                    // Clearing and refilling keeps the adapter's list instance
                                    // while replacing the previous fetch's entries.
                                    mcqs.clear();
                                    mcqs.addAll(tempMonthTestMCQFeeds);
                                    allMonthTestsMCQAdapter.notifyDataSetChanged();
                                    monthTestsLayout.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Month Quiz - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, context.getResources().getString(R.string.mcq_month_quiz_error));
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    } else {
                        // Any status other than 200 or 401 logs the raw body and shows the same
                        // error toast as a parse failure.
                        Log.e(TAG, "Error while fetching Month Quiz - " + responseString);
                        showToast(true, context.getResources().getString(R.string.mcq_month_quiz_error));
                    }
                    // Runs after every response, whatever its status code.
                    hideProgressBar();
                }
            });

            // This value goes to onPostExecute, which ignores it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
