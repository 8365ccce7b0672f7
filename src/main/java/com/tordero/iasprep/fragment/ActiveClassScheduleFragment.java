/*
 * Shows the signed-in user's schedule announcements as a paged list with pull-to-refresh and
 * endless scrolling, and starts material downloads through the system DownloadManager. Each resume
 * or refresh resets paging and runs GetAnnouncementsTask for the first page; scrolling near the
 * end runs GetMoreAnnouncementsTask for the next page. Both tasks only enqueue an OkHttp call, and
 * their callbacks post list and flag updates to the UI thread. The announcements list is the same
 * object the adapter shows, and currentPage, isLoading and isLastPage gate the scroll listener.
 * Downloads are recorded in a static map by download id so the completion broadcast can refresh
 * the matching row.
 */
package com.tordero.iasprep.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.classschedule.ActiveClassScheduleAdapter;
import com.tordero.iasprep.model.announcements.Announcement;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PaginationScrollListener;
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
 * Implements the refresh listener itself, so the swipe layout calls onRefresh here. Paging state
 * lives in fields that the inner tasks and the scroll listener read and write.
 */
public class ActiveClassScheduleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ActiveClassScheduleFragment.class.getSimpleName();
    /**
     * Maps a DownloadManager id to "announcementPosition;filePosition". Because it is static and
     * public, every instance of this fragment shares it. The completion receiver acts only on ids
     * found here.
     */
    public static HashMap<Long,String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();


    ActiveClassScheduleAdapter activeClassScheduleAdapter;
    /**
     * The same list instance is handed to the adapter, so every clear or add here must be followed
     * by a notify call for the rows to change.
     */
    ArrayList<Announcement> announcements;
    RelativeLayout classScheduleLayout, noAnnouncementsLayout;
    RecyclerView rvClassSchedule;
    SwipeRefreshLayout activeSwipeRefresh;
    ImageView imgEmptyDrawer;
    CustomTextView noAnnouncementsMessage;
    public final int PAGE_START = 1;
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Read only while currentPage equals PAGE_START. There, 1 < 100 always holds, so the
     * first-page check depends on the item count alone.
     */
    private int totalPage = 100;
    /**
     * Set to true by loadMoreItems and cleared by the page-load handlers. While it is true, the
     * scroll listener does not ask for another page.
     */
    public boolean isLoading = false;
    /**
     * Every localized string in this class is read through this context, not through the
     * fragment's own resources.
     */
    Context languageContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_class_schedule, container, false);
        // Must be set before setupAnnouncements, which reads strings through it and passes it to
        // the adapter.
        languageContext = setLocaleBasedOnPref();
        setHasOptionsMenu(true);
        activeSwipeRefresh = view.findViewById(R.id.activeSwipeRefresh);
        activeSwipeRefresh.setOnRefreshListener(this);
        // The spinner starts 100 px above the top and ends at the offset that
        // getHeightforSwipeLayout returns.
        activeSwipeRefresh.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        activeSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setupAnnouncements(view);
        // Registered on the host activity each time the view is created. It is removed in
        // onDestroy.
        getActivity().registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here, not in onCreateView, so data is fetched again from page 1
        // every time the fragment returns to the foreground.
        loadDataFromAPI();
    }

    private void setupAnnouncements(View view) {
        classScheduleLayout = view.findViewById(R.id.announcementsLayout);
        noAnnouncementsLayout = view.findViewById(R.id.noAnnouncementsLayout);
        imgEmptyDrawer = view.findViewById(R.id.imgEmptyDrawer);
        rvClassSchedule = view.findViewById(R.id.rvAnnouncements);
        noAnnouncementsMessage = view.findViewById(R.id.noAnnouncementsMessage);
        noAnnouncementsMessage.setText(languageContext.getResources().getString(R.string.no_active_announcement));
        announcements = new ArrayList<>();
        // The adapter receives this fragment as well as the shared list and the language context.
        activeClassScheduleAdapter = new ActiveClassScheduleAdapter(getContext(),announcements,this,languageContext);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvClassSchedule.setLayoutManager(layoutManager);
        rvClassSchedule.setAdapter(activeClassScheduleAdapter);

        /**
         * add scroll listener
         */
        rvClassSchedule.addOnScrollListener(new PaginationScrollListener(layoutManager) {

            // Loads the next page of announcements
            @Override
            protected void loadMoreItems() {
                // The flag is set before the request so a fast scroll cannot start a second one.
                // The page is raised first because GetMoreAnnouncementsTask reads currentPage for
                // its query. For example, after page 1 this requests page 2, and a failure rolls
                // it back to 1.
                ActiveClassScheduleFragment.this.isLoading = true;
                ActiveClassScheduleFragment.this.currentPage += 1;
                new ActiveClassScheduleFragment.GetMoreAnnouncementsTask().execute();
            }

            @Override
            public boolean isLastPage() {
                // Becomes true when the first reply held fewer than 10 raw items or a later page
                // came back empty.
                return ActiveClassScheduleFragment.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return ActiveClassScheduleFragment.this.isLoading;
            }
        });

    }

    private void loadDataFromAPI(){
        // Restarts paging from page 1 and clears isLastPage, so scrolling can fetch more pages
        // again after a reload.
        currentPage = PAGE_START;
        isLastPage = false;
        toggleRefreshLayout(true);
        new ActiveClassScheduleFragment.GetAnnouncementsTask().execute();
    }


    @Override
    public void onRefresh() {
        // Clears before reloading so a pull-to-refresh never shows stale rows alongside new ones.
        // The adapter is notified of the clear right away.
        announcements.clear();
        activeClassScheduleAdapter.notifyDataSetChanged();
        loadDataFromAPI();
    }

    /**
     * Callers include OkHttp callback threads, so the spinner change is posted to the UI thread.
     * The call does nothing once the fragment is detached.
     */
    private void toggleRefreshLayout(final boolean status){
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activeSwipeRefresh.setRefreshing(status);
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside it, and its only button reruns
     * the first-page request. This leaves retry as the single way out.
     */
    private void showNoInternetDialog(){
        if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            // Setting Dialog Message
            alertDialog.setMessage(languageContext.getResources().getString(R.string.disonnectmessage));

            // Setting Positive retry Button
            alertDialog.setPositiveButton(languageContext.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    toggleRefreshLayout(true);
                    new ActiveClassScheduleFragment.GetAnnouncementsTask().execute();
                }
            });
            alertDialog.setCancelable(false);

            // Showing Alert Message
            alertDialog.show();
        }
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Falls back to -1 when the broadcast carries no id. Broadcasts whose id is not in the
            // map are ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if(MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)){
                if(Helper.isDownloadSuccessful(ctx, downloadId)){
                    showToast(true,languageContext.getResources().getString(R.string.download_complete));
                }
                // The value is split on ";" and its first part is parsed. For example, "3;1"
                // refreshes row 3. The row refresh and the map removal happen whether or not the
                // download succeeded, while the toast appears only on success.
                int announcementPosition = Integer.parseInt(MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";")[0]);
                activeClassScheduleAdapter.notifyItemChanged(announcementPosition);
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };

    /**
     * The positions are passed as strings because the task takes String varargs, and
     * doInBackground parses them back. The catch covers only failures in starting the task, not
     * failures in the background work.
     */
    public void downloadFile(String materialLink,String filename,int announcementPosition, int filePosition){
        try {
            new DownloadFileWithFileManager().execute(materialLink, filename,String.valueOf(announcementPosition),String.valueOf(filePosition));
        } catch (Exception e){
            showToast(true,languageContext.getResources().getString(R.string.downloading_error));
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Builds the DownloadManager request off the UI thread. It then enqueues the request and
     * records the download on the UI thread.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            // Relax the thread policy of the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The argument order (url, file name, announcement position, file position) must match
            // the order that downloadFile passes.
            final String url = strings[0];
            final String fileName = strings[1];
            final int announcementPosition =  Integer.parseInt(strings[2]);
            final int filePosition =  Integer.parseInt(strings[3]);
            try{
                final DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));
                // Allows Wi-Fi or mobile data and saves the file by name under a subfolder of
                // Downloads in the app's external files directory. The notification stays visible
                // after the download completes.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(),
                                Environment.DIRECTORY_DOWNLOADS+"/"+"vajiram_downloads/",
                                fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // If the fragment has detached, the request is dropped without a toast or a map
                // entry.
                if(getActivity()==null)
                    return  null;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            long downloadID = dm.enqueue(dlrequest);
                            Log.d(TAG,"downloadID = "+downloadID);
                            Log.d(TAG,"announcementPosition = "+announcementPosition);
                            Log.d(TAG,"filePosition = "+filePosition);
                            // Stores "position;file", for example "3;1" for row 3, file 1.
                            // onDownloadComplete later splits this value to find the row to
                            // refresh.
                            MATERIALS_BEING_DOWNLOADED.put(downloadID,announcementPosition+";"+filePosition);
                            activeClassScheduleAdapter.notifyItemChanged(announcementPosition);
                        } catch (Exception e){
                            showToast(true,languageContext.getResources().getString(R.string.downloading_error));
                        }
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");
                // The file name is appended directly after the localized error text.
                showToast(true,languageContext.getResources().getString(R.string.download_error)+fileName);
            }
            return null;
        }
    }


    /**
     * Loads the first page. doInBackground only builds and enqueues the call and returns at once,
     * and the reply is handled in the OkHttp callback. The returned string is unused because
     * onPostExecute is empty.
     */
    private class GetAnnouncementsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Sends no page parameter and authenticates with the stored token as a bearer header.
            Request request = new Request.Builder()
                    .url("https://api.example/api/schedule-announcements/")
                    .addHeader("Authorization", "Bearer "+SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, the retry dialog appears only if the fragment is still
                    // running. The spinner is stopped in every case.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, on the callback thread, before switching to the UI
                    // thread. An OkHttp body can be consumed only once.
                    final String message = response.body().string();
                    if (response.code()==200) {
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject announcementsData = new JSONObject(message);
                                        JSONArray announcements = null;
                                        // This flag ends up true only when "announcement_list"
                                        // exists and holds at least one entry.
                                        Boolean hasAnnouncements = false;
                                        if(announcementsData.has("announcement_list")){
                                            announcements = announcementsData.getJSONArray("announcement_list");
                                            if(announcements.length()>0)
                                                hasAnnouncements = true;
                                        }
                                        if(hasAnnouncements){
                                            // Old rows are replaced only when the reply has
                                            // entries. On an empty or missing list, the current
                                            // rows stay and the empty layout is shown.
                                            ActiveClassScheduleFragment.this.announcements.clear();
                                            for (int index = 0; index < announcements.length(); index++) {
                                                // Each array entry is turned back into a JSON string
                                                // and bound to Announcement with a new ObjectMapper.
                                                Announcement announcement = new ObjectMapper().readValue(announcements.get(index).toString(), Announcement.class);
                                                // Only entries whose type is exactly "SCH" are kept,
                                                // and a null type is skipped. The 10-item threshold
                                                // below counts the raw array length, not these
                                                // filtered rows.
                                                if (announcement.getType() != null && announcement.getType().equals("SCH")) {
                                                    ActiveClassScheduleFragment.this.announcements.add(announcement);
                                                }
                                            }
                                            activeClassScheduleAdapter.notifyDataSetChanged();
                                            classScheduleLayout.setBackgroundColor(getResources().getColor(R.color.lightgray));
                                            // When currentPage is past page 1, the footer is
                                            // removed instead of being added.
                                            if(currentPage!=PAGE_START)
                                                activeClassScheduleAdapter.removeLoading();
                                            else {
                                                // The loading footer is added only for the first
                                                // page when the reply held at least 10 items. For
                                                // example, 7 raw items sets isLastPage, and
                                                // scrolling will not request page 2.
                                                if (currentPage < totalPage && announcements.length() >= 10)
                                                    activeClassScheduleAdapter.addLoading();
                                                else {
                                                    isLastPage = true;
                                                    isLoading = false;
                                                }
                                            }
                                            classScheduleLayout.setVisibility(View.VISIBLE);
                                            noAnnouncementsLayout.setVisibility(View.GONE);
                                        }
                                        else {
                                            // The empty-state picture follows the stored
                                            // night-mode preference.
                                            if(SharedPreferenceManager.getInstance(getContext()).isNightModeEnabled()){
                                                imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
                                            }
                                            else {
                                                imgEmptyDrawer.setImageResource(R.drawable.empty_box);
                                            }
                                            noAnnouncementsLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        // Any parse or binding error drops the whole reply and
                                        // shows a generic toast.
                                        Log.e(TAG, "Error while getting Announcements List - " + message);
                                        showToast(true, "Error while getting Announcements List");
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // An unauthorized reply sends the user to LoginActivity, with intent flags
                        // set by setIntentFlag.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            setIntentFlag(intent);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.e(TAG, "Error while getting Announcements List - " + message);
                        showToast(true, "Error while getting Announcements List");
                    }
                    // This runs after every reply code. Its UI post is queued behind the list
                    // update, so the spinner stops after the rows change.
                    toggleRefreshLayout(false);
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute( String result ) { }
    }

    /**
     * Appends the next page to the list without clearing it. It uses the currentPage value that
     * loadMoreItems already raised.
     */
    private class GetMoreAnnouncementsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d(TAG,"currentPage = "+currentPage);
            // The page number is read when the request is built. For example, the first scroll
            // after page 1 sends page=2.
            Request request = new Request.Builder()
                    .url("https://api.example/api/schedule-announcements/"+"?page="+ currentPage)
                    .addHeader("Authorization", "Bearer "+SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isFragmentRunning();
                                // A failed request frees the listener and rolls the page back, so
                                // the next scroll asks for the same page again.
                                isLoading = false;
                                currentPage -= 1;
                            }
                        });
                    }
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();
                    if (response.code()==200) {
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject announcementsData = new JSONObject(message);
                                        JSONArray announcements = null;
                                        Boolean hasAnnouncements = false;
                                        if(announcementsData.has("announcement_list")){
                                            announcements = announcementsData.getJSONArray("announcement_list");
                                            if(announcements.length()>0)
                                                hasAnnouncements = true;
                                        }
                                        if(hasAnnouncements){
                                            // Entries are added to the end of the existing rows,
                                            // with the same "SCH" filter as the first page.
                                            for (int index = 0; index < announcements.length(); index++) {
                                                Announcement announcement = new ObjectMapper().readValue(announcements.get(index).toString(), Announcement.class);
                                                if (announcement.getType() != null && announcement.getType().equals("SCH")) {
                                                    ActiveClassScheduleFragment.this.announcements.add(announcement);
                                                }
                                            }
                                            activeClassScheduleAdapter.notifyDataSetChanged();
                                            // loadMoreItems raises currentPage to at least 2
                                            // before this task runs, so this branch is the usual
                                            // one. The else branch runs only if a reload reset
                                            // currentPage to PAGE_START while the request was out.
                                            if(currentPage!=PAGE_START) {
                                                activeClassScheduleAdapter.removeLoading();
                                                isLoading = false;
                                            }
                                            else {
                                                if (currentPage < totalPage)
                                                    activeClassScheduleAdapter.addLoading();
                                                else {
                                                    isLastPage = true;
                                                    isLoading = false;
                                                }
                                            }
                                        }
                                        else {
                                            // An empty or missing list ends loading, drops the
                                            // footer and marks the last page.
                                            isLoading = false;
                                            isLastPage = true;
                                            activeClassScheduleAdapter.removeLoading();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // currentPage is not rolled back here, unlike on failure
                                        // and non-200 replies. The next scroll therefore asks for
                                        // the page after this one.
                                        isLoading = false;
                                        Log.e(TAG, "Error while getting Announcements List - " + message);
                                        showToast(true, "Error while getting Announcements List");
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            setIntentFlag(intent);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.e(TAG, "Error while getting Announcements List - " + message);
                        showToast(true, "Error while getting Announcements List");
                        // A non-200, non-401 reply frees the listener and rolls the page back, so
                        // the same page can be asked for again.
                        isLoading = false;
                        currentPage -= 1;
                    }
                    // hideProgressBar runs after every reply code, on the callback thread.
                    hideProgressBar();
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute( String result ) { }
    }
}
