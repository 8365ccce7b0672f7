/*
 * Shows one month's study materials, grouped by date, and downloads single files through the
 * system DownloadManager. On each resume it clears the list and fetches page 1 from the REST API.
 * Scrolling to the bottom fetches the next page, and each response appends to the adapter's list.
 * A generation counter lets only the newest load change the list or the loading flag. Download IDs
 * map to a "date;position" key in a static map, which the completion receiver uses to redraw the
 * matching row in the per-date adapter.
 */
package com.tordero.iasprep.activity.studymaterials;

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
import com.tordero.iasprep.activity.articles.ArticlesMonthActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.studymaterial.StudyMaterialDatewiseAdapter;
import com.tordero.iasprep.model.studymaterials.StudyMaterialsForDate;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyMaterialsMonthActivity extends BaseBackActivity {

    private static final String TAG = ArticlesMonthActivity.class.getSimpleName();
    /**
     * Static, so every instance of this activity shares it. Maps a DownloadManager ID to
     * "date;position", where position is the row index inside that date's adapter.
     */
    public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();
    Context context;
    String year;
    String month;
    ArrayList<StudyMaterialsForDate> studyMaterialsForDatesList;
    StudyMaterialDatewiseAdapter studyMaterialDatewiseAdapter;
    RecyclerView rvDateStudyMaterials;
    ProgressBar pbLoadStudyMaterials;
    NestedScrollView studyMaterialsScrollView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Scroll metrics, refreshed on each downward scroll at the bottom and compared to decide when
     * to load the next page.
     */
    public int currentItems, totalItems, scrollOutItems;
    /**
     * One-based page number, read when a fetch task builds its URL.
     */
    public int PAGE = 1;
    /**
     * Cleared only when a successful response lacks the "date_wise_study_material_list" key. An
     * empty array leaves it true, so paging continues.
     */
    public Boolean HAS_MORE_ITEMS = true;
    RelativeLayout monthStudyMaterialsLayout;
    /**
     * Written from the OkHttp callback thread and read on the UI thread, so it is volatile. While
     * true, loadMoreDataFromAPI starts no second page request.
     */
    private volatile Boolean isFeedLoading = false;
    /**
     * Incremented on each full reload. Tasks capture it when constructed and compare it on
     * completion, so replies to superseded loads are dropped.
     */
    private volatile int feedGeneration = 0;

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // get the ID for the download in question
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // check that we requested that download
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)) {
                // The toast appears only when the download succeeded, but the row is redrawn and
                // the entry removed either way.
                if (Helper.isDownloadSuccessful(ctxt, downloadId)) {
                    showToast(true, ctxt.getResources().getString(R.string.download_complete));
                }
                // The stored value splits on ';' into the date and the row index. For example,
                // "d;4" gives date "d" and position 4.
                String date = MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";")[0];
                int positionToUpdate = Integer.parseInt(MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";")[1]);
                Log.d(TAG, "positionToUpdate = " + positionToUpdate);
                Log.d(TAG, "StudyMaterialDatewiseAdapter.datewiseAdapters.get(date) = " + StudyMaterialDatewiseAdapter.datewiseAdapters.get(date));
                if (StudyMaterialDatewiseAdapter.datewiseAdapters.get(date) != null) {
                    StudyMaterialDatewiseAdapter.datewiseAdapters.get(date).notifyItemChanged(positionToUpdate);
                }
                // Removing the ID means a repeated broadcast for the same download is ignored.
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_materials_month);
        // The context returned here supplies every localized string used in this activity.
        context = setLocaleBasedOnPref();

        year = getIntent().getStringExtra("year");
        month = getIntent().getStringExtra("month");

        // The month extra must be a numeric string, or parseInt throws.
        getSupportActionBar().setTitle(Helper.getFullMonthName(Integer.parseInt(month)) + ", " + year);

        setupMonthArticles();

    }


    private void loadDataFromAPI() {
        // Bumping the generation first makes any request still in flight stale, so its reply
        // cannot append old rows to the cleared list.
        feedGeneration++;
        studyMaterialsForDatesList.clear();
        studyMaterialDatewiseAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
        showProgressBar();
        // The task reads PAGE, which has just been reset to 1.
        new GetMonthStudyMaterialsTask().execute();
    }


    private void loadMoreDataFromAPI() {
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            isFeedLoading = true;
            // PAGE is advanced before the task starts, because doInBackground reads it to build
            // the URL.
            PAGE++;

            pbLoadStudyMaterials.setVisibility(View.VISIBLE);

            new GetMonthStudyMaterialsTask().execute();
        } else {
            // Hides the spinner that the scroll listener turned on just before this call when no
            // load can start.
            pbLoadStudyMaterials.setVisibility(View.GONE);
        }
    }


    private void setupMonthArticles() {
        monthStudyMaterialsLayout = findViewById(R.id.monthStudyMaterialsLayout);
        studyMaterialsScrollView = findViewById(R.id.studyMaterialsScrollView);
        rvDateStudyMaterials = findViewById(R.id.rvDateStudyMaterials);
        pbLoadStudyMaterials = findViewById(R.id.pbLoadStudyMaterials);

        linearLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvDateStudyMaterials.setLayoutManager(linearLayoutManager);
        studyMaterialsForDatesList = new ArrayList<>();
        studyMaterialDatewiseAdapter = new StudyMaterialDatewiseAdapter(this, studyMaterialsForDatesList, context);

        rvDateStudyMaterials.setAdapter(studyMaterialDatewiseAdapter);
        // With no animator, notifyItemChanged redraws a row immediately, without animation.
        rvDateStudyMaterials.setItemAnimator(null);
        studyMaterialsScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {

                // The last child is the scroll view's content. The view is at the bottom once
                // scrollY reaches the content height minus the viewport height.
                View view = v.getChildAt(v.getChildCount() - 1);
                if (view != null) {


                    int diff = (view.getMeasuredHeight() - (v.getMeasuredHeight()));
                    if (scrollY >= diff) {
                        // Only downward movement triggers paging, so upward scrolls at the bottom
                        // do nothing.
                        if (scrollY > oldScrollY) {
                            currentItems = linearLayoutManager.getChildCount();
                            totalItems = linearLayoutManager.getItemCount();
                            scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

                            // Loads more when the visible rows reach the end. For example, 3
                            // visible children plus first visible position 7 against 10 items
                            // gives 10 >= 10.
                            if (currentItems + scrollOutItems >= totalItems) {
                                pbLoadStudyMaterials.setVisibility(View.VISIBLE);
                                loadMoreDataFromAPI();
                            }
                        }
                    }
                }
            }
        });

    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(StudyMaterialsMonthActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage))
                .setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry repeats the request for the current PAGE under the current
                        // generation. The dialog can't be cancelled, so retrying is the only way
                        // out.
                        new GetMonthStudyMaterialsTask().execute();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Boolean isInternalUser = SharedPreferenceManager.getInstance(context).isInternalStudent();
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        if (isInternalUser) {
            // HomeActivity receives pageNumber 12 for internal students and 3 for everyone else.
            intent.putExtra("pageNumber", 12);
        } else {
            intent.putExtra("pageNumber", 3);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, discarding rows already shown.
        loadDataFromAPI();
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    public void downloadFile(String url, String fileName, String date, int position) {
        // All arguments travel as strings, so the position is converted here and parsed back in
        // doInBackground.
        new DownloadFileWithFileManager().execute(new String[]{url, fileName, date, String.valueOf(position)});
    }

    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        /**
         * Constructor for DownloadFile Task
         */
        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        /**
         * @param strings String[] - [0] - URL
         *                String[] - [1] - File Name
         *                String[] - [2] - Date - used for notifying the UI
         *                String[] - [3] - Position - used for notifying the UI
         * @return nothing
         * @desc Async task for downloading the given file
         */
        @Override
        protected Void doInBackground(String... strings) {

            String url = strings[0];
            String fileName = strings[1];
            String date = strings[2];
            int adapterPosition = Integer.parseInt(strings[3]);

            try {
                // The request is built on the worker thread and enqueued on the UI thread below.
                final DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription(context.getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getBaseContext(),
                                Environment.DIRECTORY_DOWNLOADS + "/prep_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The mapping is stored right after enqueueing, so the completion
                            // receiver can find the row.
                            long downloadId = dm.enqueue(dlrequest);
                            Log.d(TAG, "Material being downloaded - " + date + ";" + adapterPosition);
                            MATERIALS_BEING_DOWNLOADED.put(downloadId, date + ";" + adapterPosition);
                            if (StudyMaterialDatewiseAdapter.datewiseAdapters.get(date) != null) {
                                // Redraws the row at once so the adapter can reflect the queued
                                // download.
                                StudyMaterialDatewiseAdapter.datewiseAdapters.get(date).notifyItemChanged(adapterPosition);
                            }
                        } catch (Exception e) {
                            showToast(true, context.getResources().getString(R.string.downloading_error));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                // Reached when building the request throws. A failure to enqueue shows
                // downloading_error instead.
                showToast(true, context.getResources().getString(R.string.calendar_error_download) + " " + fileName);
            }
            return null;
        }
    }

    private class GetMonthStudyMaterialsTask extends AsyncTask<String, Void, String> {
        /**
         * Captured when the task is constructed on the UI thread, not when doInBackground runs.
         */
        private final int requestGeneration = feedGeneration;

        @Override
        protected String doInBackground(String... strings) {
            isFeedLoading = true;
            String url = "";

            Boolean exclusiveMode = SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();

            // Exclusive mode only adds "&exclusive=true". The path and page are the same in both
            // branches.
            if (exclusiveMode) {
                url = "https://iasprep-api.example/api/study-materials/" + year + "/" + month + "?page=" + PAGE + "&exclusive=true";
            } else {
                url = "https://iasprep-api.example/api/study-materials/" + year + "/" + month + "?page=" + PAGE;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();


            // The call is enqueued asynchronously, so doInBackground returns at once. The results
            // arrive in these callbacks on an OkHttp thread, and onPostExecute does nothing.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown only while the activity is running.
                            if (isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once into a string, and every branch below reuses that
                    // copy.
                    String message = response.body().string();

                    if (response.code() == 200) {
                        hideProgressBar();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply from an older generation is dropped so it can't add rows
                                // to a list that a newer load has cleared.
                                if (requestGeneration != feedGeneration) {
                                    return;
                                }
                                try {
                                    JSONObject messageObj = new JSONObject(message);

                                    if (messageObj.has("date_wise_study_material_list")) {
                                        JSONArray studyMaterialsDateWiseJSONArray = messageObj.getJSONArray("date_wise_study_material_list");

                                        // Jackson maps the JSON array into StudyMaterialsForDate
                                        // objects.
                                        List<StudyMaterialsForDate> studyMaterialsForDatesFromAPI = new ObjectMapper().readValue(studyMaterialsDateWiseJSONArray.toString(), new TypeReference<ArrayList<StudyMaterialsForDate>>() {
                                        });

                                        for (int i = 0; i < studyMaterialsForDatesFromAPI.size(); i++) {
                                            studyMaterialsForDatesList.add(studyMaterialsForDatesFromAPI.get(i));
                                            // Each row is appended and announced at its new index.
                                            // With 5 rows and 3 new ones, the inserts are at 5, 6
                                            // and 7.
                                            studyMaterialDatewiseAdapter.notifyItemInserted(studyMaterialsForDatesList.size() - 1);
                                        }

                                        monthStudyMaterialsLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        HAS_MORE_ITEMS = false;
                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, "Error while fetching Month Study Materials - " + e.getMessage());

                                    e.printStackTrace();
                                    showToast(true, context.getResources().getString(R.string.fetching_material_error));
                                }
                            }
                        });


                    } else {
                        if (response.code() == 401) {
                            // A 401 sends the user to LoginActivity with the flags from
                            // setIntentFlag.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            setIntentFlag(intent);
                            startActivity(intent);
                        } else {
                            Log.e(TAG, "Error while fetching Month Study Materials - " + message);
                            showToast(true, context.getResources().getString(R.string.fetching_material_error));
                        }
                    }

                    hideProgressBar();
                    // Only the current generation clears the flag, so a stale reply can't allow a
                    // second page request while the current one is still loading.
                    if (requestGeneration == feedGeneration) {
                        isFeedLoading = false;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the bottom paging spinner after every response, whatever its
                            // status code.
                            pbLoadStudyMaterials.setVisibility(View.GONE);
                        }
                    });
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }


}
