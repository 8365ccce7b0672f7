/*
 * Shows a paged, endlessly scrolling list of date-wise mains daily questions for the year and
 * month passed in the intent. onResume bumps a generation counter, clears the list, resets to page
 * 1 and starts a GetMonthMainsTask. Scrolling to the bottom of the NestedScrollView increments
 * PAGE and starts another task, but only while more items remain and no page is loading. Each task
 * builds the page URL from year, month, PAGE and the exclusive-mode preference, enqueues an OkHttp
 * call with the stored bearer token, and on a 200 response appends the parsed entries on the UI
 * thread. The generation captured when a task is created lets responses for a feed that has since
 * been reset be dropped.
 */
package com.tordero.iasprep.activity.mainsquestions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.mainsquestions.MainsDatewiseAdapter;
import com.tordero.iasprep.model.mainsquestions.DateWiseMainsDailyQuestionList;
import com.tordero.iasprep.util.Helper;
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

public class MainsMonthActivity extends BaseBackActivity {

    private static final String TAG = MainsMonthActivity.class.getSimpleName();
    /**
     * Both come from intent extras as strings; month must parse as an integer for the title, and
     * both go unchanged into the request path.
     */
    String month, year;
    Context context;
    NestedScrollView mainsScrollView;
    RecyclerView rvDateMains;
    RelativeLayout monthMainsLayout;
    LinearLayoutManager linearLayoutManager;
    ArrayList<DateWiseMainsDailyQuestionList> mainsForDateList;
    MainsDatewiseAdapter mainsMonthAdapter;
    /**
     * Page number read by each task when it builds its URL; starts at 1, is reset to 1 on every
     * resume and is only incremented by loadMoreDataFromAPI just before that method starts a task.
     */
    public int PAGE = 1;
    /**
     * Cleared when a 200 response lacks the list key; while false, scroll-triggered loads only
     * hide the footer spinner until the next resume sets it back to true.
     */
    public Boolean HAS_MORE_ITEMS = true;
    public int currentItems, totalItems, scrollOutItems;
    /**
     * Set when a page load starts and cleared after its response, but only if the response belongs
     * to the current generation.
     */
    private Boolean isFeedLoading = false;
    /**
     * Incremented on each onResume and captured by every task at construction; volatile because it
     * is also read on the OkHttp callback thread.
     */
    private volatile int feedGeneration = 0;
    ProgressBar pbLoadMains;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains_month);
        // The locale-adjusted context is used for string resources and handed to the adapter.
        context = setLocaleBasedOnPref();

        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");

        Log.d(TAG, "Year " + year);
        // For example, a month extra of "3" gives the full name of month 3, then ", " and the year
        // string as passed.
        getSupportActionBar().setTitle(Helper.getFullMonthName(Integer.parseInt(month)) + ", " + year);

        setUpMains();

        // No request is started here; onResume, which follows onCreate, repeats this reset and
        // issues the first request.
        mainsForDateList.clear();
        mainsMonthAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
    }

    private void setUpMains() {
        mainsScrollView = (NestedScrollView) findViewById(R.id.mainsScrollView);
        monthMainsLayout = (RelativeLayout) findViewById(R.id.monthMainsLayout);
        rvDateMains = (RecyclerView) findViewById(R.id.rvDateMains);
        pbLoadMains = (ProgressBar) findViewById(R.id.pbLoadMains);
        // Kept in a field because the scroll listener queries it for child and item counts.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvDateMains.setLayoutManager(linearLayoutManager);

        mainsForDateList = new ArrayList<>();

        mainsMonthAdapter = new MainsDatewiseAdapter(this, mainsForDateList, context);
        rvDateMains.setAdapter(mainsMonthAdapter);
        // With the animator off, the per-item insert notifications made while appending a page do
        // not animate.
        rvDateMains.setItemAnimator(null);

        // The RecyclerView sits inside this NestedScrollView, so the end of the list is detected
        // from the scroll view's offsets.
        mainsScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // True only when scrolling down and the scroll offset has reached the last
                    // child's height minus the viewport height; for example, 3000 px of content in
                    // a 1000 px viewport triggers at scrollY 2000 or more.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) &&
                            scrollY > oldScrollY) {
                        //code to fetch more data for endless scrolling
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

                        Log.d(TAG, "Scroll Items =" + (currentItems + scrollOutItems) + " - " + totalItems);

                        // For example, 5 laid-out children starting at position 0 with 5 items in
                        // total gives 5 >= 5, so the next page is requested.
                        if ((currentItems + scrollOutItems) >= totalItems) {
                            // The spinner is shown before the gate is checked; loadMoreDataFromAPI
                            // hides it again if the request is not allowed.
                            pbLoadMains.setVisibility(View.VISIBLE);
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    /**
     * First-page load: shows the full progress bar and starts a task without touching
     * isFeedLoading, which the task itself sets.
     */
    private void loadDataFromAPI() {
        showProgressBar();
        new GetMonthMainsTask().execute();
    }

    private void loadMoreDataFromAPI() {
        // Allows one page in flight at a time, and only while more pages exist; PAGE is
        // incremented before the task runs, so the task's URL asks for the new page.
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            isFeedLoading = true;
            PAGE = PAGE + 1;
            pbLoadMains.setVisibility(View.VISIBLE);
            new GetMonthMainsTask().execute();
        } else {
            pbLoadMains.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog cannot be cancelled; its button reruns the task with PAGE unchanged, so the page
     * that failed is the one requested again.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(context.getResources().getString(R.string.disonnectmessage))
                .setPositiveButton(context.getResources().getString(R.string.search_faqs_try),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                showProgressBar();
                                new GetMonthMainsTask().execute();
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
    public void onResume() {
        super.onResume();

        // Bumping the generation first makes responses still in flight from before the resume
        // discard their results instead of appending to the fresh list.
        feedGeneration++;
        mainsForDateList.clear();
        mainsMonthAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
        loadDataFromAPI();
    }

    /**
     * doInBackground only builds and enqueues the request; the response is handled later in OkHttp
     * callbacks, so the task's result and onPostExecute carry nothing from the response.
     */
    private class GetMonthMainsTask extends AsyncTask<String, Void, String> {

        /**
         * The field initializer runs when the task is constructed, so it records the generation
         * current at that moment.
         */
        private final int requestGeneration = feedGeneration;

        @Override
        protected String doInBackground(String... strings) {
            isFeedLoading = true;

            String url = "";
            // Exclusive mode only adds an exclusive=true query parameter; the path and page
            // parameter are the same in both branches.
            if (SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode()) {
                url = "https://prep-portal.example/api/mains-daily-question/" + year 
                        + "/" + month
                        + "?page=" + PAGE + "&exclusive=true";
            } else {
                url = "https://prep-portal.example/api/mains-daily-question/" + year
                        + "/" + month
                        + "?page=" + PAGE;
            }
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    recordError("Month wise mains question", e.getMessage(), "https://prep-portal.example/api/mains-daily-question/" + year
                            + "/" + month
                            + "?page=" + PAGE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown only while the base class reports the activity
                            // as running.
                            if (isActivityRunning) {
                                hideProgressBar();
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread before any switch to the UI thread,
                    // because the runnables only receive the resulting string.
                    final String message = response.body().string();

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response whose generation no longer matches belongs to a feed
                                // that onResume has since reset, so it is ignored.
                                if (requestGeneration != feedGeneration) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    if (jsonObject.has("date_wise_mains_daily_question_list")) {
                                        JSONArray dataArray = jsonObject.getJSONArray("date_wise_mains_daily_question_list");
                                        // org.json only extracts the array; Jackson then reads the
                                        // array's JSON text into a typed list of entries.
                                        ObjectReader reader = new ObjectMapper().readerFor(new TypeReference<ArrayList<DateWiseMainsDailyQuestionList>>() {
                                        });
                                        ArrayList<DateWiseMainsDailyQuestionList> questionArray = (ArrayList<DateWiseMainsDailyQuestionList>)
                                                reader.readValue(dataArray.toString());
                                        Log.d(TAG, "On Response Article Date =" + questionArray.size());
                                        // Entries are appended one at a time with an insert
                                        // notification at the new last index; for example, with 10
                                        // items already shown and 3 new, notifications go to 10,
                                        // 11 and 12.
                                        for (int i = 0; i < questionArray.size(); i++) {
                                            mainsForDateList.add(questionArray.get(i));
                                            mainsMonthAdapter.notifyItemInserted(mainsForDateList.size() - 1);
                                        }
                                        // The page number is saved to preferences only after a
                                        // page has been appended successfully.
                                        SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthMainsPage(PAGE);
                                        monthMainsLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // A response without the list key marks the end of the
                                        // feed, which stops further loadMoreDataFromAPI requests.
                                        HAS_MORE_ITEMS = false;
                                    }
                                    hideProgressBar();
                                } catch (Exception e) {
                                    hideProgressBar();
                                    recordError("Month wise mains question", e.getMessage(), "https://prep-portal.example/api/mains-daily-question/" + year
                                            + "/" + month
                                            + "?page=" + PAGE);
                                    Log.e(TAG, "Error while fetching Month Mains Question - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, "Error while fetching Month Mains Question");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        hideProgressBar();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        hideProgressBar();
                        recordError("Month wise mains question", message, "https://prep-portal.example/api/mains-daily-question/" + year
                                + "/" + month
                                + "?page=" + PAGE);
                        Log.e(TAG, "Error while fetching Month Mains Question - " + message);
                        showToast(true, "Error while fetching Month Mains Question");
                    }
                    // Only the current generation may clear the flag, so a stale response cannot
                    // release a load that a newer feed started.
                    if (requestGeneration == feedGeneration) {
                        isFeedLoading = false;
                    }
                    // Both progress indicators are hidden after every response, whatever its
                    // status or generation.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                            pbLoadMains.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // A fixed string is returned; onPostExecute only calls super with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
