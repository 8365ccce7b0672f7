/*
 * Shows a paged list of mentor articles grouped by date for the month and year given in the
 * launching Intent, and downloads article files through the system DownloadManager. Each onResume
 * clears the list, resets PAGE to 1 and starts GetMonthArticlesTask, which sends an authorized
 * OkHttp GET and appends the parsed date groups to the adapter on the UI thread. Scrolling to the
 * bottom calls loadMoreDataFromAPI, which raises PAGE and fetches the next page, while
 * isFeedLoading keeps requests from overlapping. feedGeneration changes on every resume so late
 * responses from earlier requests are dropped. Downloads are kept in ARTICLES_BEING_DOWNLOADED by
 * id so the completion receiver can refresh the matching date row.
 */
package com.tordero.iasprep.activity.mentorarticles;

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
import com.tordero.iasprep.adapter.mentorarticles.MentorArticlesDatewiseAdapter;
import com.tordero.iasprep.model.mentorarticles.DateWiseMentorArticleList;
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

public class MentorArticlesMonthActivity extends BaseBackActivity {

    private static final String TAG = MentorArticlesMonthActivity.class.getSimpleName();

    Context context;

    RelativeLayout monthArticlesLayout;
    NestedScrollView articlesScrollView;

    ArrayList<DateWiseMentorArticleList> articlesForDatesList;
    MentorArticlesDatewiseAdapter articlesDatewiseAdapter;

    /**
     * Page number of the last request, starting at 1; raised before each load-more request and set
     * back to 1 in onCreate and onResume.
     */
    public int PAGE = 1;
    /**
     * Set to false only when a 200 response has no date_wise_mentor_article_list key; after that
     * loadMoreDataFromAPI sends no more requests.
     */
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Set to true when a request starts; cleared after a response only if that response belongs to
     * the current feedGeneration.
     */
    private Boolean isFeedLoading = false;
    /**
     * Volatile because it is read on the OkHttp callback thread as well as the UI thread. Each
     * task keeps the value it saw when it was built and compares it later.
     */
    private volatile int feedGeneration = 0;

    public int currentItems;
    public int totalItems;
    public int scrollOutItems;

    RecyclerView rvDateArticles;
    LinearLayoutManager linearLayoutManager;

    String month;
    String year;

    ProgressBar pbLoadArticles;
    /**
     * Static, so every instance of this activity shares it. Maps a DownloadManager id to
     * "datePosition;articlePosition;filePosition".
     */
    public static HashMap<Long, String> ARTICLES_BEING_DOWNLOADED = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_month);
        // Locale-adjusted Context, passed to the adapter and used for dialog strings so they
        // follow the language preference.
        context = setLocaleBasedOnPref();
        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");
        // Integer.parseInt throws if the "month" extra is missing or not numeric; "3", for
        // example, becomes the full name of month 3 followed by ", " and the year.
        getSupportActionBar().setTitle(Helper.getFullMonthName(Integer.parseInt(month)) + ", " + year);
        // Unregistered in onDestroy, so download completions are handled only while this instance
        // exists.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Must run before the clear below, because it creates articlesForDatesList and the
        // adapter. No fetch starts here; onResume, which follows onCreate, loads the first page.
        setupMonthArticles();
        articlesForDatesList.clear();
        articlesDatewiseAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
    }

    /**
     * Loads the first page. It shows the full-screen progress indicator and leaves PAGE unchanged.
     */
    private void loadDataFromAPI() {
        showProgressBar();
        new GetMonthArticlesTask().execute();
    }

    private void loadMoreDataFromAPI() {
        // If a load is already running or no pages remain, the footer spinner is hidden, undoing
        // the VISIBLE set by the scroll listener.
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            // Set here on the UI thread, and not only in the task, so a second scroll event before
            // the background thread starts cannot send a duplicate request.
            isFeedLoading = true;
            PAGE++;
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
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        rvDateArticles.setLayoutManager(linearLayoutManager);
        articlesForDatesList = new ArrayList<>();
        articlesDatewiseAdapter = new MentorArticlesDatewiseAdapter(this, articlesForDatesList, this, context);
        rvDateArticles.setAdapter(articlesDatewiseAdapter);
        rvDateArticles.setItemAnimator(null);
        articlesScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires when the scroll reaches the bottom of the last child while moving down.
                // With content 3000 px high in a 1200 px viewport, it fires at scrollY of 1800 or
                // more, and only when scrollY > oldScrollY.
                if (v.getChildAt(v.getChildCount() - 1) != null
                        && scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())
                        && scrollY > oldScrollY) {
                    currentItems = linearLayoutManager.getChildCount();
                    totalItems = linearLayoutManager.getItemCount();
                    scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                    Log.d(TAG, "Scroll Items =" + (currentItems + scrollOutItems) + " - " + totalItems);
                    // The last adapter item is laid out when the child count plus the first
                    // visible position reaches itemCount. For example, 4 children starting at
                    // position 6 with 10 items gives 10 >= 10.
                    if (currentItems + scrollOutItems >= totalItems) {
                        pbLoadArticles.setVisibility(View.VISIBLE);
                        loadMoreDataFromAPI();
                    }
                }
            }
        });
    }

    /**
     * doInBackground only builds the request and enqueues it asynchronously. It returns before the
     * response arrives, and onPostExecute ignores the result.
     */
    private class GetMonthArticlesTask extends AsyncTask<String, Void, String> {
        /**
         * The field initializer runs when the task is built on the UI thread, so it captures the
         * generation current at that moment.
         */
        private final int requestGeneration = feedGeneration;

        @Override
        protected String doInBackground(final String... params) {
            isFeedLoading = true;
            String url;
            // Exclusive mode adds exclusive=true. Both URLs read PAGE when the request is built.
            if (SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode()) {
                url = "https://app.example/api/mentor-articles/" + year + "/" + month + "?page=" + PAGE + "&exclusive=true";
            } else {
                url = "https://app.example/api/mentor-articles/" + year + "/" + month + "?page=" + PAGE;
            }
            Log.d(TAG, "URL -" + url);
            // The stored token is sent as a Bearer Authorization header.
            Request request = new Request.Builder().url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The retry dialog appears only while isActivityRunning is true.
                            if (isActivityRunning) {
                                hideProgressBar();
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once on the callback thread before branching, so every
                    // branch, including the error log, can use it.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops responses from requests started before the latest
                                // onResume, so stale pages are not added to the newly cleared
                                // list.
                                if (requestGeneration != feedGeneration) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    if (jsonObject.has("date_wise_mentor_article_list")) {
                                        JSONArray dateArticleData = jsonObject.getJSONArray("date_wise_mentor_article_list");
                                        // Jackson turns the JSON array, passed as its string form,
                                        // into DateWiseMentorArticleList objects.
                                        ArrayList<DateWiseMentorArticleList> dateWiseMentorArticleLists = new ObjectMapper().readValue(dateArticleData.toString(), new TypeReference<ArrayList<DateWiseMentorArticleList>>() {
                                        });
                                        Log.d(TAG, "On Response Article Date =" + dateWiseMentorArticleLists.size());
                                        // Rows are added one at a time with notifyItemInserted at
                                        // the new last index, so existing rows are not rebound.
                                        for (int i = 0; i < dateWiseMentorArticleLists.size(); i++) {
                                            DateWiseMentorArticleList dateWiseMentorArticleList = dateWiseMentorArticleLists.get(i);
                                            articlesForDatesList.add(dateWiseMentorArticleList);
                                            articlesDatewiseAdapter.notifyItemInserted((articlesForDatesList.size() - 1));
                                        }
                                        // After each successful page, the whole accumulated list
                                        // and the current page are saved to shared preferences.
                                        SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthMentorArticlesList(articlesForDatesList);
                                        SharedPreferenceManager.getInstance(getApplicationContext()).saveMonthArticlePage(PAGE);
                                        monthArticlesLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // Only a missing key ends paging; an empty array under the
                                        // key leaves HAS_MORE_ITEMS true.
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
                        // A 401 sends the user to LoginActivity, with flags set by setIntentFlag.
                        hideProgressBar();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        hideProgressBar();
                        Log.e(TAG, "Error while fetching Month Articles - " + message);
                        showToast(true, getResources().getString(R.string.month_article_error));
                    }
                    // Only a request from the current generation clears the flag. This runs on the
                    // callback thread right after the UI work is posted, not after it finishes.
                    if (requestGeneration == feedGeneration) {
                        isFeedLoading = false;
                    }
                    // Posted for every response whatever its status or generation, so both
                    // spinners end up hidden.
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
        protected void onPostExecute(String resp) {
        }
    }

    /**
     * Retry runs the task again with the same PAGE. Because setCancelable(false), the dialog can
     * only be closed through this button.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MentorArticlesMonthActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                new GetMonthArticlesTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, then HomeActivity starts with pageNumber 7
        // for either student type.
        super.onBackPressed();
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        if (isInternalStudent) {
            intent.putExtra("pageNumber", 7);
        } else {
            intent.putExtra("pageNumber", 7);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes responses from requests started before this resume fail the generation check.
        feedGeneration++;
        articlesForDatesList.clear();
        articlesDatewiseAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
        // Every return to the foreground reloads from page 1.
        loadDataFromAPI();
    }

    /**
     * Positions are passed as strings because the task takes String parameters; doInBackground
     * parses them back. An exception while starting the task shows the permissions toast.
     */
    public void downloadFile(String downloadUrl, String downloadName, final int datePosition, final int articlePosition, final int filePosition) {
        try {
            new DownloadFileWithFileManager().execute(downloadUrl, downloadName, String.valueOf(datePosition), String.valueOf(articlePosition), String.valueOf(filePosition));
        } catch (Exception e) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }

    /**
     * The constructor runs on the thread that creates the task and gives that thread a StrictMode
     * policy that permits all operations.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll()
                    .build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(final String... arg0) {
            hideProgressBar();
            // Parameters are read in this order: url, file name, then date, article and file
            // positions.
            String URLstring = arg0[0];
            final String fileName = arg0[1];
            final int datePosition = Integer.parseInt(arg0[2]);
            final int articlePosition = Integer.parseInt(arg0[3]);
            final int filePosition = Integer.parseInt(arg0[4]);
            try {
                final DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);

                final Uri Download_Uri = Uri.parse(URLstring);
                final DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                // Allows Wi-Fi and mobile networks. Saves the file under Downloads/prep_downloads/
                // in the app's external files directory, and keeps the notification after
                // completion.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/prep_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // The enqueue and map update run on the UI thread, the same thread as the adapter
                // and the completion receiver.
                MentorArticlesMonthActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long downloadID = downloadManager.enqueue(request);
                            Log.d(TAG, "downloadID = " + downloadID);
                            Log.d(TAG, "datePosition = " + datePosition);
                            Log.d(TAG, "articlePosition = " + articlePosition);
                            Log.d(TAG, "filePosition = " + filePosition);
                            // Date 2, article 0 and file 1 are stored as "2;0;1"; the receiver
                            // reads back only the first field.
                            ARTICLES_BEING_DOWNLOADED.put(downloadID, datePosition + ";" + articlePosition + ";" + filePosition);
                            // Rebinds the date row that holds the file being downloaded.
                            articlesDatewiseAdapter.notifyItemChanged(datePosition);
                        } catch (Exception e) {
                            MentorArticlesMonthActivity.this.showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Ignores broadcasts for downloads not started here, including id -1 when the extra is
            // missing.
            if (ARTICLES_BEING_DOWNLOADED.containsKey(downloadId)) {
                // The toast appears only on success, but the row is refreshed and the entry
                // removed either way.
                if (Helper.isDownloadSuccessful(context, downloadId)) {
                    showToast(true, "Download Completed!");
                }
                String downloadPosString = ARTICLES_BEING_DOWNLOADED.get(downloadId);
                // "2;0;1" gives position 2, the date row index.
                int positionToUpdate = Integer.parseInt(downloadPosString.split(";")[0]);
                Log.d(TAG, "PositionToUpdate =" + positionToUpdate);
                articlesDatewiseAdapter.notifyItemChanged(positionToUpdate);
                ARTICLES_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }
}
