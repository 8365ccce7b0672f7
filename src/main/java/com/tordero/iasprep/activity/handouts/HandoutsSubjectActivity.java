/*
 * Shows a subject's handouts grouped by date in a paged list, fetches the pages from an HTTP
 * service and starts file downloads through the system DownloadManager. onResume resets the list
 * to page 1 and fetches it. Scrolling to the bottom of the NestedScrollView fetches the next page,
 * guarded by isFeedLoading and HAS_MORE_ITEMS. Each fetch runs an AsyncTask that only enqueues an
 * OkHttp call, and the callback parses the response and appends the results on the UI thread. Each
 * download records its id with "date;position" in MATERIALS_BEING_DOWNLOADED, and a receiver
 * registered in onResume uses that entry to refresh the matching per-date adapter row when the
 * download finishes.
 */
package com.tordero.iasprep.activity.handouts;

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
import com.tordero.iasprep.adapter.handouts.HandoutDatewiseAdapter;
import com.tordero.iasprep.model.handouts.HandoutsForDate;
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

public class HandoutsSubjectActivity extends BaseBackActivity {

    private static final String TAG = HandoutsSubjectActivity.class.getSimpleName();
    RelativeLayout subjectHandoutsLayout;
    String subjectID;
    String subjectName;
    RecyclerView rvDateHandouts;
    HandoutDatewiseAdapter handoutDatewiseAdapter;
    LinearLayoutManager linearLayoutManager;
    ProgressBar pbLoadHandouts;
    NestedScrollView handoutsScrollView;

    /**
     * Snapshot of the layout manager taken by the scroll listener each time the bottom is reached;
     * nothing else writes these.
     */
    public int currentItems, totalItems, scrollOutItems;
    /**
     * Page number sent in the next request: loadDataFromAPI resets it to 1 and loadMoreDataFromAPI
     * increments it before each extra page.
     */
    public int PAGE = 1;
    /**
     * Turns false when a 200 response lacks "date_wise_handout_list", which stops further page
     * fetches until the next full reload sets it back to true.
     */
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Set to true by loadMoreDataFromAPI and by doInBackground, and cleared at the end of
     * onResponse whatever the status code.
     */
    private Boolean isFeedLoading = false;
    /**
     * Maps a DownloadManager id to "date;adapterPosition"; written when a download is enqueued,
     * then read and removed by onDownloadComplete; static, so every instance of this activity
     * shares it.
     */
    public static HashMap<Long,String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();


    /**
     * The same list instance is handed to handoutDatewiseAdapter and is only changed in place, so
     * the adapter sees every append and clear.
     */
    ArrayList<HandoutsForDate> handoutsForDatesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handouts_subject);
        // subject_id goes into the request URL and subject_name into the action bar title.
        subjectID = getIntent().getStringExtra("subject_id");
        subjectName = getIntent().getStringExtra("subject_name");
        getSupportActionBar().setTitle(subjectName+" Handouts");
        // Must run here because onResume follows onCreate and loadDataFromAPI clears the list and
        // notifies the adapter that this creates.
        setupSubjectHandouts();
    }
    /**
     * Full reload: empties the list, tells the adapter, resets paging and requests page 1;
     * onResume calls it every time, so returning to the screen always refetches from the start.
     */
    private void loadDataFromAPI() {
        handoutsForDatesList.clear();
        handoutDatewiseAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
        showProgressBar();
        new GetSubjectHandoutsTask().execute();

    }

    /**
     * Increments PAGE before the fetch, so after page 1 has loaded the next call requests page 2;
     * while a fetch is in flight or no more items exist, it only hides the footer spinner.
     */
    private void loadMoreDataFromAPI() {
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            // Set here as well as in doInBackground so that a second scroll event arriving before
            // the task starts cannot begin another fetch.
            isFeedLoading = true;
            PAGE++;
            pbLoadHandouts.setVisibility(View.VISIBLE);
            new GetSubjectHandoutsTask().execute();

        } else {
            pbLoadHandouts.setVisibility(View.GONE);
        }

    }

    private void setupSubjectHandouts() {
        subjectHandoutsLayout = findViewById(R.id.subjectHandoutsLayout);
        handoutsScrollView = findViewById(R.id.handoutsScrollView);
        rvDateHandouts = findViewById(R.id.rvDateHandouts);
        pbLoadHandouts = findViewById(R.id.pbLoadHandouts);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false);
        rvDateHandouts.setLayoutManager(linearLayoutManager);

        handoutsForDatesList = new ArrayList<>();
        handoutDatewiseAdapter = new HandoutDatewiseAdapter(this,
                handoutsForDatesList);
        rvDateHandouts.setAdapter(handoutDatewiseAdapter);
        // With no item animator, rows appended page by page appear without insert animations.
        rvDateHandouts.setItemAnimator(null);

        // The RecyclerView sits inside this NestedScrollView, so end-of-list detection listens to
        // the scroll view rather than to the RecyclerView.
        handoutsScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
                                       int oldScrollY) {

                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Bottom is reached when scrollY is at least content height minus viewport
                    // height, e.g. content 3000 and viewport 1200 need scrollY ≥ 1800; scrollY >
                    // oldScrollY limits this to downward scrolls.
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight()
                        - v.getMeasuredHeight() && scrollY > oldScrollY) {

                        //code to fetch more data for endless scrolling
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // Checks that the last item is visible: 4 attached children from first
                        // position 6 with 10 items gives 4 + 6 ≥ 10.
                        if ((currentItems + scrollOutItems) >= totalItems) {

                            pbLoadHandouts.setVisibility(View.VISIBLE);
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes url, file name, date and adapter position (as a string); builds the download request
     * on the background thread and enqueues it on the UI thread.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {

            final String url = strings[0];
            final String fileName = strings[1];
            final String date = strings[2];
            final int adapterPosition = Integer.parseInt(strings[3]);

            try {
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse((url)));
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(HandoutsSubjectActivity.this.getBaseContext(), Environment.DIRECTORY_DOWNLOADS+"/study_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .allowScanningByMediaScanner();

                HandoutsSubjectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The returned id is the key the completion broadcast carries, so
                            // storing date and position against it lets the receiver find the row
                            // to refresh.
                            long downloadId = dm.enqueue(dlrequest);
                            Log.d(TAG,"Material being downloaded - "+date+";"+adapterPosition);
                            MATERIALS_BEING_DOWNLOADED.put(downloadId, date+";"+adapterPosition);
                            // datewiseAdapters is keyed by date; when no adapter is registered for
                            // that date the row refresh is skipped.
                            if (HandoutDatewiseAdapter.datewiseAdapters.get(date)!=null){
                                HandoutDatewiseAdapter.datewiseAdapters.get(date).notifyItemChanged(adapterPosition);
                            }

                        }catch (Exception e){
                            showToast(true,"Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");
                showToast(true,"Error while downloading file - "+fileName);
            }
            return null;
        }


    }


    /**
     * doInBackground only builds and enqueues an asynchronous OkHttp call, so the task ends before
     * the response arrives; onPostExecute therefore does nothing and all handling happens in the
     * callback.
     */
    private class GetSubjectHandoutsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected String doInBackground(String... strings) {
            isFeedLoading = true;
            String url = "";
            // Exclusive mode appends &exclusive=true, e.g. subject 7 on page 2 requests
            // .../subject/7?page=2&exclusive=true; PAGE and subjectID are read when the task runs.
            if (SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode()) {
                url += "https://handouts-service.example/api/handouts/subject/" +subjectID +"?page="
                        +PAGE +"&exclusive=true";
            }else{
                url += "https://handouts-service.example/api/handouts/subject/" + subjectID + "?page="
                        + PAGE;
            }
            // Bearer token comes from SharedPreferenceManager on every request.
            Request request = new Request.Builder().url(url).header("Authorization", "Bearer "+
                    SharedPreferenceManager.getInstance(getApplicationContext()).getToken()).get().build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    HandoutsSubjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning){
                                showNoInternetDialog();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once before branching, so the 200 parse and the error log
                    // both use the same string.
                    final String message = response.body().string();
                    if (response.code()==200){
                        hideProgressBar();
                        // Parsing and appending happen on the UI thread because they touch the
                        // adapter and views.
                        HandoutsSubjectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    if (jsonObject.has("date_wise_handout_list")){
                                        JSONArray _jsonArray = jsonObject.getJSONArray("date_wise_handout_list");
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        // org.json only extracts the array; Jackson then maps the
                                        // array's text into HandoutsForDate objects.
                                        ArrayList<HandoutsForDate> target = objectMapper.readValue(_jsonArray.toString(), new TypeReference<ArrayList<HandoutsForDate>>(){});
                                        // Appends and notifies one position at a time, so existing
                                        // rows stay put: a list of 5 receiving 3 items notifies
                                        // positions 5, 6 and 7.
                                        for (int i = 0; i < target.size(); i ++) {
                                            handoutsForDatesList.add(target.get(i));
                                            handoutDatewiseAdapter.notifyItemInserted(handoutsForDatesList.size() - 1);
                                        }
                                        subjectHandoutsLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        // A 200 response without the key is treated as the end of
                                        // the data.
                                        HAS_MORE_ITEMS = false;
                                    }

                                }catch (Exception e){
                                    Log.e(TAG, "Error while fetching Subject Handouts - "+e.getMessage());
                                    e.printStackTrace();
                                    showToast(true,"Error while fetching Subject Handouts");

                                }
                            }
                        });
                    }else if (response.code()==401){
                        // On 401 the user is sent to LoginActivity with flags set by the base
                        // class helper.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }
                    else{
                        Log.e(TAG, "Error while fetching Subject Handouts - "+message);
                        showToast(true,"Error while fetching Subject Handouts");
                    }
                    // Cleanup for every status code: clears the loading flag and hides the footer
                    // spinner on the UI thread.
                    hideProgressBar();
                    isFeedLoading =false;
                    HandoutsSubjectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbLoadHandouts.setVisibility(View.GONE);
                        }
                    });

                }
            });
            return "kuchbhi";
        }

    }


    /**
     * Non-cancelable dialog; Try Again starts a fetch for the current PAGE without clearing the
     * list, so it repeats the request that failed.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HandoutsSubjectActivity.this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetSubjectHandoutsTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * After the default back handling, opens HomeActivity with pageNumber 3.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        i.putExtra("pageNumber", 3);
        startActivity(i);
    }

    /**
     * Registers the download-complete receiver each time the activity resumes, after starting a
     * full reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDataFromAPI();
        registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before the activity is torn down.
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }
    /**
     * Entry point for downloads; the position is passed as a string because the task takes String
     * varargs and parses it back.
     */
    public void downloadFile(String url, String fileName, String date, int position){
        new DownloadFileWithFileManager().execute(url,fileName, date, String.valueOf(position));
    }

    /**
     * Ignores ids missing from MATERIALS_BEING_DOWNLOADED, including the -1 default when the extra
     * is absent.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)){
                // The toast appears only on success, but the row refresh and map removal below
                // happen either way.
                if (Helper.isDownloadSuccessful(context, downloadId)){
                    showToast(true,"Download Completed!");
                }
                // Splits the stored "date;position" value: "X;4" gives date "X" and position 4.
                String date = (MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";"))[0];
                int positionToUpdate = Integer.parseInt((MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";"))[1]);
                Log.d(TAG, "positionToUpdate = "+positionToUpdate);
                Log.d(TAG, "HandoutDatewiseAdapter.datewiseAdapters.get(date) = "+HandoutDatewiseAdapter.datewiseAdapters.get(date));
                if (HandoutDatewiseAdapter.datewiseAdapters.get(date)!=null){
                    HandoutDatewiseAdapter.datewiseAdapters.get(date).notifyItemChanged(positionToUpdate);
                }
                // Removing the entry makes any later broadcast for the same id a no-op.
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };


}
