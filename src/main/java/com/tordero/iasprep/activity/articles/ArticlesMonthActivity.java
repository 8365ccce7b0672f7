/*
 * Shows one month's articles grouped by date in a paged list that loads more pages as the user
 * scrolls to the bottom, and downloads files attached to the articles through the system
 * DownloadManager. The year and month come from the launching intent. Each onResume resets the
 * list and page counter and starts GetMonthArticlesTask, which builds the request from year, month
 * and PAGE and enqueues it on the REST client; the results are applied on the UI thread. The
 * scroll listener calls loadMoreDataFromAPI, which advances PAGE, and isFeedLoading stops page
 * loads from overlapping. Download IDs are kept in ARTICLES_BEING_DOWNLOADED with their list
 * positions, so the completion receiver registered in onCreate can refresh the matching date row.
 */
package com.tordero.iasprep.activity.articles;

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
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.articles.ArticlesDatewiseAdapter;
import com.tordero.iasprep.model.articles.ArticlesForDate;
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

public class ArticlesMonthActivity extends BaseBackActivity {

    private static final String TAG = ArticlesMonthActivity.class.getSimpleName();

    RelativeLayout monthArticlesLayout;
    NestedScrollView articlesScrollView;
    RecyclerView rvDateArticles;
    ProgressBar pbLoadArticles;

    ArticlesDatewiseAdapter articlesDatewiseAdapter;
    ArrayList<ArticlesForDate> articlesForDatesList;
    LinearLayoutManager linearLayoutManager;

    String year;
    String month;
    /**
     * One-based page number sent as the page query parameter. It is reset to 1 in onCreate and
     * onResume and is only increased in loadMoreDataFromAPI, before a fetch starts.
     */
    public int PAGE = 1;
    /**
     * Set to false when a 200 response has no date_wise_article_list. After that,
     * loadMoreDataFromAPI stops fetching until the next onResume resets it.
     */
    public Boolean HAS_MORE_ITEMS = true;

    /**
     * Counts read from the layout manager by the scroll listener. Their sum, currentItems plus
     * scrollOutItems, is compared with totalItems to decide whether the end of the list has been
     * reached.
     */
    public int currentItems;
    public int totalItems;
    public int scrollOutItems;

    /**
     * Static, so every instance of this screen shares it. The value is
     * "datePosition;articlePosition;filePosition": for example, "2;0;1" is the second file of the
     * first article under the third date. The receiver reads only the first field.
     */
    public static HashMap<Long, String> ARTICLES_BEING_DOWNLOADED = new HashMap<>(); //downloadID Vs Files

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_month);
        // This locale-adjusted context supplies the dialog strings and is passed to the adapter.
        // It must therefore be assigned before setupMonthArticles builds the adapter.
        context = setLocaleBasedOnPref();

        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");

        // The month extra must be a numeric string such as "3". Integer.parseInt throws if it is
        // null or not a number.
        getSupportActionBar().setTitle(Helper.getFullMonthName(Integer.parseInt(month)) + ", " + year);

        // Registered here and unregistered in onDestroy, so the receiver hears completed downloads
        // for the whole life of the activity, including while it is in the background.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        setupMonthArticles();

        // Resets the list that setupMonthArticles just created. No data is fetched here: onResume,
        // which always follows onCreate, repeats this reset and starts the first load.
        articlesForDatesList.clear();
        articlesDatewiseAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
    }

    /**
     * Used for the first page only. It shows the main progress bar, not the bottom pbLoadArticles,
     * and leaves isFeedLoading to the task, which sets it in doInBackground.
     */
    private void loadDataFromAPI() {
        showProgressBar();
        new GetMonthArticlesTask().execute();
    }

    /**
     * A next page is fetched only when the last response did not signal the end and no fetch is
     * pending. PAGE is increased before the task starts because the task reads it when building
     * the URL: with page 1 shown, reaching the bottom requests page=2. When the fetch is blocked,
     * the bottom spinner that the scroll listener just showed is hidden again.
     */
    private void loadMoreDataFromAPI() {
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            isFeedLoading = true;
            PAGE = PAGE + 1;
            pbLoadArticles.setVisibility(View.VISIBLE);
            new GetMonthArticlesTask().execute();
        } else {
            pbLoadArticles.setVisibility(View.GONE);
        }
    }

    private void setupMonthArticles() {
        monthArticlesLayout = findViewById(R.id.monthArticlesLayout);
        articlesScrollView = findViewById(R.id.articlesScrollView);
        rvDateArticles = findViewById(R.id.rvDateArticles);
        pbLoadArticles = findViewById(R.id.pbLoadArticles);

        // The RecyclerView sits inside a NestedScrollView, so reaching the bottom is detected on
        // the scroll view's listener rather than on the RecyclerView.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvDateArticles.setLayoutManager(linearLayoutManager);

        articlesForDatesList = new ArrayList<>();
        articlesDatewiseAdapter = new ArticlesDatewiseAdapter(ArticlesMonthActivity.this, articlesForDatesList, this, context);
        rvDateArticles.setAdapter(articlesDatewiseAdapter);
        // With no item animator, the per-item insert and change notifications redraw without
        // animation.
        rvDateArticles.setItemAnimator(null);

        articlesScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The last child's height minus the viewport height is the largest possible scroll
                // offset. For example, with 3000 px of content and a 1200 px viewport, the check
                // passes at scrollY >= 1800, and only while scrolling down (scrollY > oldScrollY).
                if (v.getChildAt(v.getChildCount() - 1) != null) {

                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {

                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

                        Log.d(TAG, "Scroll Items =" + (currentItems + scrollOutItems) + " - " + totalItems);

                        // Compares the first visible position plus the laid-out child count with
                        // the adapter's item count. For example, first visible 0, 10 children and
                        // 10 items gives 10 >= 10, which requests another page.
                        if ((currentItems + scrollOutItems) >= totalItems) {
                            pbLoadArticles.setVisibility(View.VISIBLE);
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the only way out is Retry. Retry reruns the task with the
     * current PAGE, which repeats the page that failed instead of moving to the next one.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(context.getResources().getString(R.string.disonnectmessage));

        alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try),
                (DialogInterface arg0, int arg1) -> {
                    showProgressBar();
                    new GetMonthArticlesTask().execute();
                });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen. HomeActivity is then started with pageNumber 1
        // for internal students and 8 for everyone else.
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        if (isInternalStudent) {
            intent.putExtra("pageNumber", 1);
        } else {
            intent.putExtra("pageNumber", 8);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The generation is increased before the reset. A task started before this resume then
        // carries an older generation, and its 200 response is ignored, so it cannot add rows to
        // the new list.
        feedGeneration++;
        articlesForDatesList.clear();
        articlesDatewiseAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
        loadDataFromAPI();
    }

    private Boolean isFeedLoading = false;

    /**
     * Volatile because the OkHttp callback thread reads it in onResponse while onResume writes it
     * on the UI thread.
     */
    private volatile int feedGeneration = 0;

    private class GetMonthArticlesTask extends AsyncTask<String, Void, String> {

        /**
         * Captured when the task is constructed on the UI thread. Later comparisons against
         * feedGeneration tell whether a resume has happened since then.
         */
        private final int requestGeneration = feedGeneration;

        @Override
        protected String doInBackground(String... params) {
            // This method only builds and enqueues the request. OkHttp runs the call
            // asynchronously, so doInBackground returns at once, onPostExecute has nothing to do,
            // and all result handling happens in the Callback.
            isFeedLoading = true;
            String ARTICLE_URL;
            Boolean isExclusiveMode = SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();
            // In exclusive mode (read from shared preferences) the URL also gets exclusive=true;
            // otherwise its only query parameter is page.
            if (isExclusiveMode) {
                ARTICLE_URL = "https://articles.example/api/articles/" + year + "/" + month + "?page="+PAGE+"&exclusive=true";
            } else {
                ARTICLE_URL = "https://articles.example/api/articles/" + year + "/" + month + "?page="+PAGE;
            }

            Request request = new Request.Builder()
                    .url(ARTICLE_URL)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            // The URL is copied into an effectively final local so the nested runnable can log it.
            String articlesUrl = ARTICLE_URL;

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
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
                    // The body is read into a string once, on the callback thread, before
                    // switching to the UI thread. Every status branch below uses this string.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops responses to requests made before the latest onResume.
                                if (requestGeneration != feedGeneration) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    if (jsonObject.has("date_wise_article_list")) {
                                        JSONArray articleDatesArray = jsonObject.getJSONArray("date_wise_article_list");
                                        Log.d(TAG, "On Response Article Date =" + articlesUrl + "   " + articleDatesArray.toString());
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        // The org.json array is turned back into text so Jackson
                                        // can map it into ArticlesForDate objects.
                                        ArrayList<ArticlesForDate> currentArticlesForDatesList = objectMapper.readValue(articleDatesArray.toString(),
                                                new TypeReference<ArrayList<ArticlesForDate>>() {
                                                });
                                        Log.d(TAG, "On Response Article Date =" + currentArticlesForDatesList.size());
                                        // Rows are appended one at a time, each notified at the
                                        // new last index, so existing rows keep their positions.
                                        // For example, 5 rows plus a page of 3 inserts at
                                        // positions 5, 6 and 7.
                                        for (int i = 0; i < currentArticlesForDatesList.size(); i++) {
                                            articlesForDatesList.add(currentArticlesForDatesList.get(i));
                                            articlesDatewiseAdapter.notifyItemInserted(articlesForDatesList.size() - 1);
                                        }
                                        // After each successful page, the whole accumulated list
                                        // and the current page number are saved to preferences.
                                        SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthArticlesList(articlesForDatesList);
                                        SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthArticlePage(PAGE);
                                        monthArticlesLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // A missing key is treated as the end of the data. Later
                                        // scrolls then only hide the bottom spinner.
                                        HAS_MORE_ITEMS = false;
                                    }
                                    hideProgressBar();
                                } catch (Exception e) {
                                    hideProgressBar();
                                    Log.e(TAG, "Error while fetching Month Articles - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, getResources().getString(R.string.month_article_error));
                                }

                            }
                        });

                    } else if (response.code() == 401) {
                        // A 401 clears the spinner and sends the user to LoginActivity, using the
                        // flags set by setIntentFlag.
                        hideProgressBar();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        hideProgressBar();
                        Log.e(TAG, "Error while fetching Month Articles - " + message);
                        showToast(true, getResources().getString(R.string.month_article_error));
                    }

                    // Only a task from the current generation clears the flag. A stale task that
                    // finishes late therefore cannot release a guard held by a newer load.
                    if (requestGeneration == feedGeneration) {
                        isFeedLoading = false;
                    }
                    // Whatever the status code, both spinners are hidden on the UI thread once the
                    // response is handled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                            pbLoadArticles.setVisibility(View.GONE);
                        }
                    });
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * The adapter passes list positions here. They are turned into strings because the AsyncTask
     * takes String varargs, and doInBackground parses them back in the same order.
     */
    public void downloadFile(String fileURL, String fileNameWithOutExt, int datePosition, int articlePosition, int filePosition) {
        try {
            new DownloadFileWithFileManager().execute(fileURL, fileNameWithOutExt, String.valueOf(datePosition), String.valueOf(articlePosition), String.valueOf(filePosition));
        } catch (Exception ex) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }

    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            hideProgressBar();
            // The argument order matches downloadFile: URL, file name, then the date, article and
            // file positions.
            String downloadurl = arg0[0];
            String filename = arg0[1];
            int datePosition = Integer.parseInt(arg0[2]);
            int articlePosition = Integer.parseInt(arg0[3]);
            int filePosition = Integer.parseInt(arg0[4]);

            try {
                DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(downloadurl));
                // The file is saved in a downloads subfolder of the app's external files
                // directory, with a system notification shown during the download and after it
                // completes.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setTitle(filename)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/vajiram_downloads/", filename)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                // The enqueue and the map and adapter updates run on the UI thread, the same
                // thread that runs the completion receiver.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long downloadId = dm.enqueue(dlrequest);
                            Log.d(TAG, "downloadID = " + downloadId);
                            Log.d(TAG, "datePosition = " + datePosition);
                            Log.d(TAG, "articlePosition = " + articlePosition);
                            Log.d(TAG, "filePosition = " + filePosition);
                            // The positions are recorded under the new ID before the row at
                            // datePosition is rebound, so the completion broadcast for that ID can
                            // find them.
                            ARTICLES_BEING_DOWNLOADED.put(downloadId, datePosition + ";" + articlePosition + ";" + filePosition);

                            articlesDatewiseAdapter.notifyItemChanged(datePosition);
                        } catch (Exception ex) {
                            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + filename);
            }
            return null;
        }
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Only IDs recorded in the map are handled. Completion broadcasts for any other
            // download are ignored.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (ARTICLES_BEING_DOWNLOADED.containsKey(reference)) {
                // The success toast depends on Helper.isDownloadSuccessful, but the row is
                // refreshed and the entry removed in either case.
                if (Helper.isDownloadSuccessful(ctx, reference)) {
                    showToast(true, "Download Completed!");
                }
                String valToUpdate = ARTICLES_BEING_DOWNLOADED.get(reference);
                // Only the date position is used. For example, "2;0;1" rebinds row 2, the date
                // group that holds the file.
                int PositionToUpdate = Integer.parseInt(valToUpdate.split(";")[0]);
                Log.d(TAG, "PositionToUpdate =" + PositionToUpdate);
                articlesDatewiseAdapter.notifyItemChanged(PositionToUpdate);
                ARTICLES_BEING_DOWNLOADED.remove(reference);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is released before the activity
        // is destroyed.
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }
}
