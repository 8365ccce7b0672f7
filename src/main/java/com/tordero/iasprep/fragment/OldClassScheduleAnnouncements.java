/*
 * Shows expired schedule announcements, requested with expired=true, in a paged RecyclerView and
 * keeps only items whose type is "SCH". GetAnnouncementsTask loads the first page on every resume
 * or swipe refresh. GetMoreAnnouncementsTask appends later pages when the scroll listener asks for
 * more. Both tasks share currentPage, isLoading, isLastPage and the announcements list, which the
 * adapter displays. OkHttp callbacks run off the UI thread and post their view changes through
 * runOnUiThread. downloadFile hands a file to DownloadManager and records its id in a static map,
 * which the completion receiver reads to refresh the matching row.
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
import com.tordero.iasprep.adapter.classschedule.OldClassScheduleAdapter;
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
 * Implements OnRefreshListener so the SwipeRefreshLayout can call onRefresh directly on this
 * fragment.
 */
public class OldClassScheduleAnnouncements extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = OldClassScheduleAnnouncements.class.getSimpleName();
    /**
     * Maps a DownloadManager id to the text "announcementPosition;filePosition". For example, file
     * 1 of row 3 enqueued as id 42 is stored as 42 -> "3;1". The field is static, so entries are
     * shared by every instance of this fragment. Entries are added when a download is enqueued and
     * removed when its completion broadcast arrives.
     */
    public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    /**
     * Pages are numbered from 1. currentPage holds the number of the page most recently requested,
     * and totalPage is a fixed cap that no shown code changes.
     */
    public final int PAGE_START  =1;
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    private int totalPage = 100;
    /**
     * Public and read by the scroll listener, so a second page request is not started while one is
     * still in flight.
     */
    public boolean isLoading = false;
    RecyclerView rvAnnouncements;
    OldClassScheduleAdapter oldAnnouncementsAdapter;
    /**
     * This is the same list instance the adapter holds. It is changed in place and then notified,
     * and it is never reassigned after setupAnnouncements.
     */
    ArrayList<Announcement> announcements;
    SwipeRefreshLayout oldSwipeRefresh;
    RelativeLayout noAnnouncementsLayout, announcementsLayout;
    ImageView imgEmptyDrawer;
    CustomTextView noAnnouncementsMessage;
    /**
     * Context returned by setLocaleBasedOnPref. User-facing strings are read from it so they
     * follow the saved language.
     */
    Context languageContext;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OldClassScheduleAnnouncements(){
        // Required no-arg constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_old_class_schedule_announcements, container, false);
        setHasOptionsMenu(true);
        // This must be set before setupAnnouncements, which reads languageContext for the
        // empty-state message and passes it to the adapter.
        languageContext = setLocaleBasedOnPref();
        oldSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.oldSwipeRefresh);
        oldSwipeRefresh.setOnRefreshListener(this);
        // Moves the refresh spinner from above the top edge to the height given by
        // getHeightforSwipeLayout.
        oldSwipeRefresh.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        oldSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setupAnnouncements(v);
        // The completion receiver is registered here and unregistered in onDestroy.
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page every time the fragment resumes, which also resets the pagination
        // state.
        loadDataFromAPI();
    }

    private void setupAnnouncements(View v) {
        announcementsLayout = (RelativeLayout) v.findViewById(R.id.announcementsLayout);
        noAnnouncementsLayout = (RelativeLayout) v.findViewById(R.id.noAnnouncementsLayout);
        imgEmptyDrawer = (ImageView) v.findViewById(R.id.imgEmptyDrawer);
        rvAnnouncements = (RecyclerView)v.findViewById(R.id.rvAnnouncements);
        noAnnouncementsMessage = (CustomTextView) v.findViewById(R.id.noAnnouncementsMessage);
        noAnnouncementsMessage.setText(languageContext.getResources().getString(R.string.old_announcement));
        announcements = new ArrayList<>();
        // The adapter receives the fragment itself, so it can call public members such as
        // downloadFile and isLoading.
        oldAnnouncementsAdapter = new OldClassScheduleAdapter(getContext(), announcements, this,languageContext);
        LinearLayoutManager linearLayoutManagerNew = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAnnouncements.setLayoutManager(linearLayoutManagerNew);
        rvAnnouncements.setAdapter(oldAnnouncementsAdapter);

        // The listener reads the fragment's flags through isLastPage and isLoading and calls
        // loadMoreItems when more rows are needed.
        rvAnnouncements.addOnScrollListener(new PaginationScrollListener(linearLayoutManagerNew) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // The page is incremented before the task starts because GetMoreAnnouncementsTask
                // reads currentPage when it builds its URL. After the first page, for example, 1
                // becomes 2 and the task requests page=2.
                currentPage+=1;
                new OldClassScheduleAnnouncements.GetMoreAnnouncementsTask().execute();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    /**
     * Resets the paging counters and flags, shows the spinner, then starts the first-page request.
     * The list itself is not cleared here: GetAnnouncementsTask replaces its contents only when
     * the reply holds items.
     */
    private void loadDataFromAPI() {
        currentPage = PAGE_START;
        isLoading = false;
        isLastPage = false;
        toggleRefreshLayout(true);
        new OldClassScheduleAnnouncements.GetAnnouncementsTask().execute();
    }

    @Override
    public void onRefresh() {
        // Empties the list and notifies the adapter before reloading, so a swipe refresh shows no
        // stale rows while the request runs.
        announcements.clear();
        oldAnnouncementsAdapter.notifyDataSetChanged();
        loadDataFromAPI();
    }

    /**
     * Posts the change to the UI thread because this is called from OkHttp callback threads. It
     * does nothing once the fragment has no activity.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    oldSwipeRefresh.setRefreshing(status);
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so Try Again is its only way out. That button restarts the
     * first-page task without resetting the paging fields the way loadDataFromAPI does.
     */
    private void showNoInternetDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(languageContext.getResources().getString(R.string.disonnectmessage));
            alertDialogBuilder.setPositiveButton((languageContext.getResources().getString(R.string.search_faqs_try)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Try Again
                            toggleRefreshLayout(true);
                            new OldClassScheduleAnnouncements.GetAnnouncementsTask().execute();
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
    }




    /**
     * Positions are passed as strings because the task takes String arguments, and doInBackground
     * parses them back. The order is url, name, announcement position, file position.
     */
    public void downloadFile(final String fileUrl, final String fileName, final int announcementPosition, final int filePosition) {
        try {
            new OldClassScheduleAnnouncements.DownloadFileWithFileManager().execute(fileUrl, fileName, String.valueOf(announcementPosition), String.valueOf(filePosition));
        } catch (Exception exp) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }


    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Enqueues a single file with DownloadManager. The constructor runs on the thread that creates
     * the task, so the StrictMode policy is applied to that caller's thread, not to the background
     * thread.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadFileWithFileManager() {
            // Relax the thread policy so nothing is blocked by StrictMode
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Argument indices must match the execute call in downloadFile.
            String fileUrl = strings[0];
            final String fileName = strings[1];
            final int announcementPosition = Integer.parseInt(strings[2]);
            final int filePosition = Integer.parseInt(strings[3]);
            try{
                final DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // Saves to the app's external files directory under Downloads/app_downloads/ using
                // fileName. The system notification stays visible while the download runs and
                // after it completes.
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(fileUrl));
                dlrequest
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), (Environment.DIRECTORY_DOWNLOADS + "/app_downloads/"), fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                // Enqueueing is posted to the main thread, so the static HashMap is written on the
                // same thread where the receiver, registered without a handler, reads and removes
                // entries.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = "+downloadID);
                                Log.d(TAG, "announcementPosition = "+announcementPosition);
                                Log.d(TAG, "filePosition = "+filePosition);
                                // Stores the positions under the new id, then rebinds that row.
                                // The receiver later uses the stored announcement position to
                                // rebind it again.
                                MATERIALS_BEING_DOWNLOADED.put(downloadID, announcementPosition+";"+filePosition);
                                oldAnnouncementsAdapter.notifyItemChanged(announcementPosition);
                            } catch (Exception exp) {
                                showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                            }
                        }
                    });
                }
            }catch (Exception exp) {
                // Covers failures while building the request, such as a null context or a bad URL.
                // Nothing is enqueued and nothing is recorded in the map.
                exp.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - "+fileName);
            }
            return null;
        }
    }

    /**
     * Receives completion broadcasts for every download. It acts only on ids present in
     * MATERIALS_BEING_DOWNLOADED, and -1 is used when the extra is missing.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(id)) {
                // The toast appears only when Helper.isDownloadSuccessful reports success. The row
                // is still rebound and the entry removed either way.
                if (Helper.isDownloadSuccessful(context, id)) {
                    showToast(true, "Download Completed!");
                }
                // Only data[0], the announcement position, is used here; the file position in
                // data[1] is not read.
                String data[] = MATERIALS_BEING_DOWNLOADED.get(id).split(";");
                int announcementPosition = Integer.parseInt(data[0]);
                oldAnnouncementsAdapter.notifyItemChanged(announcementPosition);
                MATERIALS_BEING_DOWNLOADED.remove(id);
            }
        }
    };


    /**
     * Requests the first page, which has no page parameter. doInBackground only builds and
     * enqueues the OkHttp call, so it returns at once and the reply is handled in the callbacks on
     * OkHttp's thread.
     */
    private class GetAnnouncementsTask extends AsyncTask<String, Void, String> {
        Request request;
        @Override
        protected String doInBackground(String... strings) {
            // The stored token is sent as a Bearer Authorization header.
            request = new Request.Builder()
                    .url("https://api.example/api/schedule-announcements/?expired=true")
                    .addHeader("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is shown only while the fragment is still running.
                                // The spinner is stopped either way, after this block.
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before the status check, so the same text serves both
                    // parsing and the error log. An OkHttp body can be consumed only once.
                    final String message = response.body().string();
                    if (response.code()==200){
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonMessage = new JSONObject(message);
                                        JSONArray arrAnnouncements = null;
                                        // isAnnouncementsFound depends on the raw array length
                                        // before the SCH filter. A reply with, say, 5 items none
                                        // of which is "SCH" still takes this branch and shows an
                                        // empty announcementsLayout.
                                        Boolean isAnnouncementsFound = false;
                                        if (jsonMessage.has("announcement_list")) {
                                            arrAnnouncements = jsonMessage.getJSONArray("announcement_list");
                                            if (arrAnnouncements.length() > 0) {
                                                isAnnouncementsFound = true;
                                            }
                                        }
                                        if (isAnnouncementsFound) {
                                            // Clears the list only once the reply is known to hold
                                            // items, so an empty reply leaves the earlier rows in
                                            // place.
                                            announcements.clear();
                                            ObjectMapper objectMapper;
                                            for (int j = 0; j < arrAnnouncements.length(); j++) {
                                                objectMapper= new ObjectMapper();
                                                // Each JSON element is turned back into a string and
                                                // mapped to Announcement with Jackson, using a new
                                                // ObjectMapper for each item.
                                                Announcement announcement = objectMapper.readValue(arrAnnouncements.get(j).toString(), Announcement.class);
                                                if(announcement.getType()!=null && announcement.getType().equals("SCH")) {
                                                    announcements.add(announcement);
                                                }
                                            }
                                            oldAnnouncementsAdapter.notifyDataSetChanged();
                                            announcementsLayout.setBackgroundColor(getResources().getColor(R.color.lightgray));
                                            // On the first page, the loading footer is added only
                                            // when the reply held at least 10 items. Fewer are
                                            // treated as the final page. Example: 12 raw items of
                                            // which 8 are "SCH" gives 8 rows and a loading footer.
                                            if (currentPage != PAGE_START)
                                                oldAnnouncementsAdapter.removeLoading();
                                            else if (currentPage < totalPage && arrAnnouncements.length()>=10) {
                                                oldAnnouncementsAdapter.addLoading();
                                            }
                                            else {
                                                isLastPage = true;
                                                isLoading = false;
                                            }
                                            announcementsLayout.setVisibility(View.VISIBLE);
                                            noAnnouncementsLayout.setVisibility(View.GONE);
                                        } else {
                                            // The empty-state image depends on the night-mode
                                            // preference.
                                            if (SharedPreferenceManager.getInstance(getContext()).isNightModeEnabled())
                                                imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
                                            else
                                                imgEmptyDrawer.setImageResource(R.drawable.empty_box);
                                            // Only the empty layout is made visible here.
                                            // announcementsLayout keeps whatever visibility it had
                                            // before.
                                            noAnnouncementsLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception exp) {
                                        Log.e(TAG, "Error while getting Announcements List - "+message);
                                        showToast(true, "Error while getting Announcements List");
                                    }
                                }
                            });
                        }
                    } else if (response.code()==401) {
                        // A 401 sends the user to LoginActivity with flags set by setIntentFlag.
                        // No list or spinner state is changed on this path apart from the spinner
                        // call below.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            setIntentFlag(intent);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.e(TAG, "Error while getting Announcements List - "+message);
                        showToast(true, "Error while getting Announcements List");
                    }
                    // Runs for every status code. Because it also posts to the UI thread after the
                    // parsing runnable was posted, the spinner stops after the list is updated.
                    toggleRefreshLayout(false);
                }
            });
            // onPostExecute has an empty body, so this return value has no effect; completion is
            // handled only in the callbacks.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Loads page currentPage and appends it to the existing list. Like the first-page task, it
     * keeps only items whose type is "SCH".
     */
    private class GetMoreAnnouncementsTask extends AsyncTask<String, Void, String> {
        Request request;
        @Override
        protected String doInBackground(String... strings) {
            // currentPage already holds the page that loadMoreItems advanced to.
            Log.d(TAG, "OLD "+"currentPage = "+currentPage);
            request = new Request.Builder()
                    .url("https://api.example/api/schedule-announcements/?expired=true&page="+currentPage)
                    .addHeader("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentRunning()) {

                                }
                            }
                        });
                    }
                    // On failure the progress bar is hidden, the loading flag is cleared and the
                    // page is stepped back, so the next scroll asks for it again; the list is left
                    // as it was.
                    isLoading = false;
                    currentPage -= 1;
                    if (getActivity() != null) {
                        hideProgressBar();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read before the status check, as in the first-page task, so the text is
                    // available for both parsing and logging.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d("TAG","GetMoreAnnouncements = " + message);
                                        JSONObject jsonMessage = new JSONObject(message);
                                        JSONArray arrAnnouncements = null;
                                        Boolean isAnnouncementsFound = false;
                                        if (jsonMessage.has("announcement_list")) {
                                            arrAnnouncements = jsonMessage.getJSONArray("announcement_list");
                                            if (arrAnnouncements.length() > 0) {
                                                isAnnouncementsFound = true;
                                            }
                                        }
                                        // Rows are appended without clearing, so earlier pages
                                        // stay in the list.
                                        if (isAnnouncementsFound) {
                                            ObjectMapper objectMapper;
                                            for (int j = 0; j < arrAnnouncements.length(); j++) {
                                                objectMapper = new ObjectMapper();
                                                Announcement announcement = objectMapper.readValue(arrAnnouncements.get(j).toString(), Announcement.class);
                                                if(announcement.getType()!=null && announcement.getType().equals("SCH")) {
                                                    announcements.add(announcement);
                                                }
                                            }
                                            oldAnnouncementsAdapter.notifyDataSetChanged();
                                            announcementsLayout.setBackgroundColor(getResources().getColor(R.color.lightgray));
                                            // loadMoreItems has already advanced the page, so
                                            // currentPage is normally 2 or more and this first
                                            // branch runs. For example, a page-2 reply with 5
                                            // "SCH" items appends 5 rows, calls removeLoading and
                                            // clears isLoading, while isLastPage stays false so
                                            // page 3 can follow.
                                            if (currentPage != PAGE_START) {
                                                oldAnnouncementsAdapter.removeLoading();
                                                isLoading = false;
                                            }
                                            else if (currentPage < totalPage)
                                                oldAnnouncementsAdapter.addLoading();
                                            else {
                                                isLastPage = true;
                                                isLoading = false;
                                            }
                                        } else {
                                            // An empty page clears the loading flag, removes the
                                            // footer and sets isLastPage, so no further page is
                                            // requested until a full reload.
                                            isLoading = false;
                                            isLastPage = true;
                                            oldAnnouncementsAdapter.removeLoading();
                                        }
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                        Log.e(TAG, "Error while getting Announcements List - " + message);
                                        showToast(true, "Error while getting Announcements List");
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // On a 401, isLoading and currentPage are left as they are and only the
                        // login screen is started.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            setIntentFlag(intent);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.e(TAG, "Error while getting Announcements List - " + message);
                        showToast(true, "Error while getting Announcements List");
                        // Other status codes step back the page and clear the flag, as onFailure
                        // does, so the same page is requested on the next scroll.
                        isLoading = false;
                        currentPage -= 1;
                    }
                    if (getActivity() != null) {
                        // hideProgressBar is called after every status code, including 200 and
                        // 401.
                        hideProgressBar();
                    }
                }
            });
            // As in the first-page task, the return value has no effect because onPostExecute is
            // empty.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }
}
