/*
 * Shows one month's current-affairs entries, grouped by date, in a RecyclerView inside a
 * NestedScrollView, and fetches them page by page from a REST endpoint. onCreate reads year and
 * month from the launching Intent, builds the list and its adapter, and starts the first fetch.
 * The scroll listener asks for the next page when the bottom is reached. Each fetch goes through
 * GetMonthCurrentAffairsTask, whose OkHttp callback appends the parsed entries on the UI thread
 * and saves the list and page number through SharedPreferenceManager. The scroll handler, the
 * callback and onResume share the PAGE, HAS_MORE_ITEMS, isFeedLoading and feedGeneration fields,
 * and onResume resets the list when bookmarks have changed.
 */
package com.tordero.iasprep.activity.currentaffairs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.currentaffairs.CurrentAffairsDatewiseAdapter;
import com.tordero.iasprep.fragment.CurrentAffairsFragment;
import com.tordero.iasprep.model.currentaffairs.CurrentAffairsForDate;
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

public class CurrentAffairsMonthActivity extends BaseBackActivity {
    private static final String TAG = CurrentAffairsMonthActivity.class.getSimpleName();

    Context context;

    RelativeLayout monthCurrentAffairsLayout;
    NestedScrollView currentAffairsScrollView;
    RecyclerView rvDateCurrentAffairs;
    ProgressBar pbLoadCurrentAffairs;

    ArrayList<CurrentAffairsForDate> currentAffairsForDatesList;
    CurrentAffairsDatewiseAdapter currentAffairsDatewiseAdapter;

    LinearLayoutManager linearLayoutManager;

    /**
     * Scratch values the scroll listener fills in to decide whether the last loaded row is on
     * screen.
     */
    public int currentItems, totalItems, scrollOutItems;

    /**
     * Page number sent as the page query parameter. It starts at 1, goes up by one before each
     * load-more request and goes back to 1 on a full reload.
     */
    public int PAGE = 1;
    /**
     * Becomes false when a 200 response lacks the date_wise_current_affairs_list key. After that,
     * loadMoreDataFromAPI requests no more pages until a reset sets it true again.
     */
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Stops load-more requests from overlapping. loadMoreDataFromAPI and doInBackground set it,
     * and a response clears it only if the request's generation is still current.
     */
    private Boolean isFeedLoading = false;
    /**
     * onResume increments this when it resets the list. Each task captures the value when it is
     * constructed, so a response from before the reset is dropped rather than appended to the new
     * list. It is volatile because the OkHttp callback also reads it on a background thread.
     */
    private volatile int feedGeneration = 0;

    String year, month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_affair_month);


        // Context with the preferred locale, used for string resources and passed to the adapter,
        // so it must be set before setupMonthCurrentAffairs runs.
        context = setLocaleBasedOnPref();

        Intent i = getIntent();
        year = i.getStringExtra("year");
        month = i.getStringExtra("month");

        // month is parsed as an integer, so the Intent must carry a numeric month string; for
        // example "3" gives Helper.getFullMonthName(3), then ", " and the year.
        getSupportActionBar().setTitle(Helper.getFullMonthName(Integer.parseInt(month))+", "+year);

        setupMonthCurrentAffairs();

        // Puts the list and paging into the same starting state that onResume uses for a full
        // reload.
        currentAffairsForDatesList.clear();
        currentAffairsDatewiseAdapter.notifyDataSetChanged();

        PAGE = 1;
        HAS_MORE_ITEMS = true;

        loadDataFromAPI();
    }

    /**
     * Initial load: shows the full-screen progress indicator and fetches the current PAGE without
     * setting isFeedLoading.
     */
    private void loadDataFromAPI() {
        showProgressBar();
        new GetMonthCurrentAffairsTask().execute();
    }

    private void loadMoreDataFromAPI() {
        // Hides the footer spinner, which the scroll listener has already made visible, when
        // nothing will be fetched.
        if (!HAS_MORE_ITEMS || isFeedLoading) {
            pbLoadCurrentAffairs.setVisibility(View.GONE);
            return;
        }

        isFeedLoading = true;
        // PAGE goes up before the task builds its URL, so the request reads the new value; after
        // page 1, reaching the end sends page=2.
        PAGE++;
        pbLoadCurrentAffairs.setVisibility(View.VISIBLE);

        new GetMonthCurrentAffairsTask().execute();
    }

    private void setupMonthCurrentAffairs() {
        monthCurrentAffairsLayout = findViewById(R.id.monthCurrentAffairsLayout);

        currentAffairsScrollView = findViewById(R.id.currentAffairsScrollView);
        rvDateCurrentAffairs = findViewById(R.id.rvDateCurrentAffairs);
        pbLoadCurrentAffairs = findViewById(R.id.pbLoadCurrentAffairs);

        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        rvDateCurrentAffairs.setLayoutManager(linearLayoutManager);

        currentAffairsForDatesList = new ArrayList<>();
        currentAffairsDatewiseAdapter = new CurrentAffairsDatewiseAdapter(this,currentAffairsForDatesList, context);
        rvDateCurrentAffairs.setAdapter(currentAffairsDatewiseAdapter);
        rvDateCurrentAffairs.setItemAnimator(null);

        // Load the next page once the user scrolls down to the end of the list
        currentAffairsScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child holds the scrolled content; the null check skips the test while
                // the view has no children.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom counts as reached when scrollY is at least the content height
                    // minus the viewport height, checked only while scrolling down. For example,
                    // 3000 px of content in a 1200 px viewport triggers at scrollY >= 1800.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // The last adapter item must also be in the visible range: with 5 visible
                        // rows starting at position 15 and 20 items, 5 + 15 >= 20 loads more.
                        if ((currentItems + scrollOutItems) >= totalItems) {
                            pbLoadCurrentAffairs.setVisibility(View.VISIBLE);
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    /**
     * The AsyncTask only starts the request. doInBackground enqueues an asynchronous OkHttp call
     * and returns at once, so the real work happens in the callback and onPostExecute is empty.
     */
    private class GetMonthCurrentAffairsTask extends AsyncTask<String, Void, String> {

        /**
         * Initialised when the task is constructed, on the thread that calls execute, which fixes
         * the generation this request belongs to.
         */
        private final int requestGeneration = feedGeneration;

        @Override
        protected String doInBackground(String... strings) {
            isFeedLoading = true;
            String CURRENT_AFFAIRS_URL;

            // In exclusive mode, the same year/month/page URL gets an extra exclusive=true query
            // parameter.
            Boolean exclusiveMode = SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();

            if (exclusiveMode) {
                CURRENT_AFFAIRS_URL = "https://coaching.example/api/current-affairs/" + year + "/" + month + "?page=" + PAGE + "&exclusive=true";
            } else {
                CURRENT_AFFAIRS_URL = "https://coaching.example/api/current-affairs/" + year + "/" + month + "?page=" + PAGE;
            }

            // A bearer token read from stored preferences authenticates the GET.
            Request request = new Request.Builder()
                    .url(CURRENT_AFFAIRS_URL)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, the error is logged, then on the UI thread the
                    // progress bar is hidden and a retry dialog is shown, but only while the
                    // activity is running.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                hideProgressBar();
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string before the status is checked, so an error
                    // body can still be logged.
                    final String message = response.body().string();

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A response belonging to a generation that onResume has since
                                // discarded is ignored.
                                if (requestGeneration != feedGeneration) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    if (jsonObject.has("date_wise_current_affairs_list")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("date_wise_current_affairs_list");

                                        ObjectMapper objectMapper = new ObjectMapper();
                                        // Jackson maps the JSON array into CurrentAffairsForDate
                                        // objects; org.json is used only to find the array.
                                        ArrayList<CurrentAffairsForDate> list = objectMapper.readValue(
                                                jsonArray.toString(),
                                                new TypeReference<ArrayList<CurrentAffairsForDate>>() {
                                                });

                                        // Each entry is appended and its insert notified at the
                                        // new last index, so rows from earlier pages keep their
                                        // positions.
                                        for (int i = 0; i < list.size(); i++) {
                                            currentAffairsForDatesList.add(list.get(i));
                                            currentAffairsDatewiseAdapter.notifyItemInserted(currentAffairsForDatesList.size()-1);
                                        }

                                        // Saves the whole accumulated list and the page it reached
                                        // after each page that parses.
                                        SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthCurrentAffairList(currentAffairsForDatesList);
                                        SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthCurrentAffairPage(PAGE);

                                    } else {
                                        // A missing list key is the end-of-data signal; an empty
                                        // array still leaves HAS_MORE_ITEMS true.
                                        HAS_MORE_ITEMS = false;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Month Current Affairs - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, context.getResources().getString(R.string.monthly_current_affair_error));
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 sends the user to LoginActivity with the flags applied by
                        // setIntentFlag.
                        Intent loginActivityIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag (loginActivityIntent);
                        startActivity(loginActivityIntent);
                    } else {
                        Log.e(TAG, "Error while fetching Month Current Affairs - " + message);
                        showToast(true, context.getResources().getString(R.string.monthly_current_affair_error));
                    }
                    // Runs after any response that arrives, whatever its status code.
                    hideProgressBar();
                    // Only the current generation clears the guard, so a stale response cannot
                    // reopen loading while a newer request is in flight.
                    if (requestGeneration == feedGeneration) {
                        isFeedLoading = false;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbLoadCurrentAffairs.setVisibility(View.GONE);
                        }
                    });
                }
            });
            // The returned string is unused.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    private void showNoInternetDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(context.getResources().getString(R.string.disonnectmessage));

        alert.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry asks for the same PAGE, since PAGE was already incremented or reset before
                // the failed request.
                new GetMonthCurrentAffairsTask().execute();
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, opens HomeActivity with pageNumber 11 for internal
        // students and 1 for everyone else.
        Intent main = new Intent(getApplicationContext(), HomeActivity.class);
        if(SharedPreferenceManager.getInstance(context).isInternalStudent()){
            main.putExtra("pageNumber",11);
        }else {
            main.putExtra("pageNumber",1);
        }
        startActivity(main);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag on CurrentAffairsFragment. Clearing it here makes the reload happen once per
        // change.
        if (CurrentAffairsFragment.BOOKMARK_CHANGES) {
            CurrentAffairsFragment.BOOKMARK_CHANGES = false;
            // Invalidates in-flight requests before clearing, so their responses cannot add old
            // pages to the fresh list.
            feedGeneration++;

            currentAffairsForDatesList.clear();
            currentAffairsDatewiseAdapter.notifyDataSetChanged();

            PAGE = 1;
            HAS_MORE_ITEMS = true;

            loadDataFromAPI();
        }
    }
}
