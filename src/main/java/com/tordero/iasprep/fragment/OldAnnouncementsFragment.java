/*
 * Shows expired announcements of type GEN in a paged list and lets the user download files
 * attached to them through the system DownloadManager. GetAnnouncementsTask fetches the first page
 * through the REST client and applies the JSON reply on the UI thread. When the user scrolls,
 * GetMoreAnnouncementsTask fetches the next page number and appends to the same list. Both tasks
 * share the announcements list, currentPage, isLoading and isLastPage with the scroll listener.
 * Downloads are queued by DownloadFileWithFileManager and recorded in a static map keyed by
 * download id, and a broadcast receiver registered in onCreateView and unregistered in onDestroy
 * matches each finished id back to its list row.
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

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.announcements.OldAnnouncementsAdapter;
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
 * Fragment that owns the list views, the paging state and the download receiver. It is handed to
 * its adapter so rows can reach its public members.
 */
public class OldAnnouncementsFragment extends BaseFragment {
    private static final String TAG = OldAnnouncementsFragment.class.getSimpleName();
    /**
     * Backing list for the adapter. The same instance is given to the adapter, so the tasks change
     * it in place and then notify the adapter.
     */
    ArrayList<Announcement> announcements;
    /**
     * Context returned by setLocaleBasedOnPref and used for every localized string lookup. It must
     * be set before setupAnnouncements runs, because that method reads a string from it.
     */
    Context languageContext;
    RelativeLayout noAnnouncementsLayout, announcementsLayout;
    ImageView imgEmptyDrawer;
    CustomTextView noAnnouncementsMessage;
    RecyclerView rvAnnouncements;
    OldAnnouncementsAdapter oldAnnouncementsAdapter;

    //Pagination Vars
    public final int PAGE_START = 1;
    /**
     * Page number last requested. loadMoreItems raises it before a later-page fetch, and the
     * later-page task lowers it by one again on a network failure or an error code other than 401.
     */
    private int currentPage = PAGE_START;
    /**
     * Reported to PaginationScrollListener through isLastPage(). It is set once a first page has
     * fewer than 10 items or a later page comes back empty.
     */
    private boolean isLastPage = false;
    /**
     * Fixed ceiling. It is compared only in branches where currentPage equals PAGE_START, so the
     * check reduces to 1 < 100.
     */
    private int totalPage = 100;
    /**
     * Reported to PaginationScrollListener through isLoading(). It is set just before a later-page
     * fetch and cleared by that fetch's outcome.
     */
    public boolean isLoading = false;

    // download id -> "announcementPosition;filePosition"
    public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    /**
     * Receives every DOWNLOAD_COMPLETE broadcast but acts only on ids found in
     * MATERIALS_BEING_DOWNLOADED, so downloads started elsewhere are ignored. Because it is
     * registered without a handler it runs on the main thread, the same thread that fills the map.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A broadcast without the extra yields -1, and that id is acted on only if -1 is a key
            // in the map.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)) {
                // The toast appears only for a successful download. The row refresh and the map
                // removal below run for failed downloads as well.
                if (Helper.isDownloadSuccessful(ctxt, downloadId)) {
                    showToast(true, "Download Completed!");
                }
                // The stored value has the form "announcementPosition;filePosition". For example,
                // "3;1" refreshes row 3, and only the first part is used here.
                String[] positions = MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";");
                int announcementPosition = Integer.parseInt(positions[0]);
                oldAnnouncementsAdapter.notifyItemChanged(announcementPosition);
                // The entry is removed after the row is redrawn, so a later broadcast with the
                // same id falls outside the containsKey check.
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_old_announcements, container, false);

        setHasOptionsMenu(true);

        // The locale context is created before setupAnnouncements because that method reads the
        // empty-list message through it.
        languageContext = setLocaleBasedOnPref();

        setupAnnouncements(v);
        // The fetch starts only after the adapter and views exist, because its reply callbacks
        // write to them.
        loadDataFromAPI();

        // Paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        return v;
    }

    /**
     * Binds the views, creates the empty list and its adapter, and attaches the paging scroll
     * listener that starts later-page fetches.
     */
    private void setupAnnouncements(View v) {
        announcementsLayout = v.findViewById(R.id.announcementsLayout);
        noAnnouncementsLayout = v.findViewById(R.id.noAnnouncementsLayout);
        imgEmptyDrawer = v.findViewById(R.id.imgEmptyDrawer);

        rvAnnouncements = v.findViewById(R.id.rvAnnouncements);
        noAnnouncementsMessage = v.findViewById(R.id.noAnnouncementsMessage);
        noAnnouncementsMessage.setText(languageContext.getResources().getString(R.string.old_announcement));

        announcements = new ArrayList<>();
        // The adapter receives the shared list, this fragment and the locale context.
        oldAnnouncementsAdapter = new OldAnnouncementsAdapter(getContext(), announcements, this, languageContext);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAnnouncements.setLayoutManager(mLayoutManager);
        rvAnnouncements.setAdapter(oldAnnouncementsAdapter);

        // The listener's callbacks read and write this fragment's fields, so paging state lives
        // here and not in the listener.
        rvAnnouncements.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is raised and the page advanced before the task starts, because the
                // task reads currentPage when it builds its URL. For example, going from 1 to 2
                // requests page=2.
                isLoading = true;
                currentPage += 1;

                GetMoreAnnouncementsTask getMoreAnnouncementsTask = new GetMoreAnnouncementsTask();
                getMoreAnnouncementsTask.execute();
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
     * Resets paging to the first page and shows the progress bar, which a reply or failure
     * callback later hides.
     */
    private void loadDataFromAPI() {
        currentPage = PAGE_START;
        showProgressBar();
        GetAnnouncementsTask getAnnouncementsTask = new GetAnnouncementsTask();
        getAnnouncementsTask.execute();
    }

    /**
     * Called from a posted runnable after a failed first-page request. The activity check covers a
     * fragment that has detached by then.
     */
    private void showNoInternetDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(languageContext.getResources().getString(R.string.disonnectmessage));
            dialogBuilder.setPositiveButton(languageContext.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgressBar();
                    GetAnnouncementsTask getAnnouncementsTask = new GetAnnouncementsTask();
                    getAnnouncementsTask.execute();
                }
            });
            // With cancel disabled, the dialog closes only through its retry button, which shows
            // the progress bar and reruns the first-page fetch.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        }
    }

    /**
     * doInBackground only builds and enqueues the request, and OkHttp runs it on its own thread.
     * The task therefore finishes at once, and the empty onPostExecute runs before any reply
     * arrives.
     */
    private class GetAnnouncementsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The first page is requested with no page parameter, using the stored token as a
            // Bearer header.
            Request request = new Request.Builder()
                    .url("https://app-backend.example/api/announcements/?expired=true")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            // OkHttp calls these callbacks on a background thread, so each view change is posted
            // through runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment is checked again inside the runnable, because its
                                // state can change between posting and running.
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    // Called on the callback thread whether or not a dialog was posted.
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read fully once, before branching on the status code, because a
                    // response body can be consumed only one time.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObjectResponse = new JSONObject(message);
                                        JSONArray announcementsList = null;

                                        // Becomes true only when the key exists and the array is
                                        // non-empty. A missing key and an empty array both lead to
                                        // the empty-state view.
                                        Boolean hasAnnouncements = false;
                                        if (jsonObjectResponse.has("announcement_list")) {
                                            announcementsList = jsonObjectResponse.getJSONArray("announcement_list");

                                            if (announcementsList.length() > 0) {
                                                hasAnnouncements = true;
                                            }
                                        }

                                        if (hasAnnouncements) {
                                            // The list is cleared before refilling, so a retry
                                            // replaces the rows instead of adding them a second
                                            // time.
                                            announcements.clear();
                                            for (int i = 0; i < announcementsList.length(); i++) {
                                                // Each element is turned back into a JSON string and
                                                // mapped by Jackson, and any mapping error falls
                                                // through to the catch below.
                                                Announcement a1 = new ObjectMapper().readValue(announcementsList.get(i).toString(), Announcement.class);

                                                // Only items whose type is GEN are shown, and items
                                                // with a null type are dropped.
                                                if (a1.getType() != null) {
                                                    if (a1.getType().equals("GEN")) {
                                                        announcements.add(a1);
                                                    }
                                                }
                                            }
                                            // A full data-set notify is used because the whole
                                            // list was replaced.
                                            oldAnnouncementsAdapter.notifyDataSetChanged();
                                            announcementsLayout.setBackgroundColor(getResources().getColor(R.color.lightgray));

                                            // On the first load currentPage equals PAGE_START, so
                                            // the first branch is skipped. The loading footer is
                                            // added only if the reply held at least 10 items. For
                                            // example, a reply of 7 items sets isLastPage, and
                                            // scrolling never fetches page 2.
                                            if (currentPage != PAGE_START) {
                                                oldAnnouncementsAdapter.removeLoading();
                                            } else if (currentPage < totalPage && announcementsList.length() >= 10) {
                                                oldAnnouncementsAdapter.addLoading();
                                            } else {
                                                isLastPage = true;
                                                isLoading = false;
                                            }
                                            announcementsLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            // The empty-state picture follows the stored
                                            // night-mode setting.
                                            if (SharedPreferenceManager.getInstance(getContext()).isNightModeEnabled()) {
                                                imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
                                            } else {
                                                imgEmptyDrawer.setImageResource(R.drawable.empty_box);
                                            }
                                            noAnnouncementsLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        // Covers both JSON parse errors and Jackson mapping
                                        // errors. The user sees a toast, and the raw body is
                                        // logged.
                                        Log.e(TAG, "Error while getting Announcements List - " + message);
                                        showToast(true, "Error while getting Announcements List");
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // On 401 the activity is read once and LoginActivity is started with the
                        // flags from setIntentFlag. Nothing is parsed in this case.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent loginActivity = new Intent(activity, LoginActivity.class);
                            setIntentFlag(loginActivity);
                            activity.startActivity(loginActivity);
                        }
                    } else {
                        // Any other status code is logged with the body and reported with a toast.
                        Log.e(TAG, "Error while getting Announcements List - " + message);
                        showToast(true, "Error while getting Announcements List");
                    }
                    // Runs on the callback thread right after the runnable is posted, so it can
                    // run before the posted parsing does.
                    hideProgressBar();
                }
            });
            // The returned string is not used, and onPostExecute ignores it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String aVoid) {
        }
    }

    /**
     * Takes four string arguments in this order: url, file name, announcement position and file
     * position. It builds a DownloadManager request and enqueues it on the UI thread.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadFileWithFileManager() {
            // Building the task replaces the calling thread's StrictMode thread policy with one
            // that permits all operations. The change stays in effect after the task ends.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... string) {
            String url = string[0];
            String fileName = string[1];
            // Positions are parsed before the try block, so a non-numeric value throws out of
            // doInBackground and never reaches the toast below.
            int announcementPosition = Integer.parseInt(string[2]);
            int filePostion = Integer.parseInt(string[3]);
            try {
                final DownloadManager dm =
                        (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(
                        Uri.parse(url));

                // The request allows Wi-Fi or mobile data and keeps the notification visible
                // during and after the download. It saves the file under Downloads/app_downloads/
                // in the app's external files directory.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/app_downloads/", fileName)
                        .allowScanningByMediaScanner();

                // The enqueue and the map insert run on the UI thread, so the map is written on
                // the same thread the receiver reads it on.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // An exception from enqueue is caught here and reported as a
                                // possible permission problem, and no map entry is added.
                                long downloadId = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = " + downloadId);
                                Log.d(TAG, "announcementPosition = " + announcementPosition);
                                Log.d(TAG, "filePosition = " + filePostion);
                                // The entry is stored in the "announcementPosition;filePosition"
                                // form that the receiver splits. For example, row 3 with file 1
                                // gives "3;1".
                                MATERIALS_BEING_DOWNLOADED.put(downloadId, announcementPosition + ";" + filePostion);
                                // Redraws the row now that its download id is recorded.
                                oldAnnouncementsAdapter.notifyItemChanged(announcementPosition);
                            } catch (Exception e) {
                                showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                // Catches setup failures such as a missing context or a bad Uri, and names the
                // file in the toast.
                ex.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    /**
     * Public entry point that turns the positions into strings for the task's varargs. The catch
     * covers only exceptions thrown while creating or starting the task, since errors inside
     * doInBackground are handled there.
     */
    public void downloadFile(String url, String fileName, int announcemtPosition, int filePostion) {
        try {
            DownloadFileWithFileManager df = new DownloadFileWithFileManager();
            df.execute(url, fileName, String.valueOf(announcemtPosition), String.valueOf(filePostion));
        } catch (Exception ex) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before the base class tears down, matching the registration in
        // onCreateView.
        getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Fetches the page number that loadMoreItems has already raised and appends its GEN items to
     * the shared list without clearing it.
     */
    private class GetMoreAnnouncementsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            Log.d(TAG, "OLD currentPage = " + currentPage);
            // Unlike the first request, this one passes the page number explicitly.
            Request request = new Request.Builder()
                    .url("https://app-backend.example/api/announcements/?expired=true&page=" + currentPage)
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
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
                                // Rolls the page back so the next scroll asks for the same page
                                // again. For example, a failed page 3 returns currentPage to 2,
                                // and the next scroll raises it to 3.
                                isLoading = false;
                                currentPage -= 1;
                                isFragmentRunning();
                            }
                        });
                    }
                    // Called on the callback thread for failures too.
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Log.d("TAG", "GetMoreAnnouncements = " + message);
                                        JSONObject jsonObjectResponse = new JSONObject(message);
                                        JSONArray announcementsList = null;

                                        Boolean hasAnnouncements = false;
                                        if (jsonObjectResponse.has("announcement_list")) {
                                            announcementsList = jsonObjectResponse.getJSONArray("announcement_list");

                                            if (announcementsList.length() > 0) {
                                                hasAnnouncements = true;
                                            }
                                        }

                                        // Later pages are appended with the same type filter used
                                        // for the first page.
                                        if (hasAnnouncements) {
                                            // Items are appended to the existing rows and not
                                            // cleared first.
                                            for (int i = 0; i < announcementsList.length(); i++) {
                                                Announcement a1 = new ObjectMapper().readValue(announcementsList.get(i).toString(), Announcement.class);
                                                if (a1.getType() != null && a1.getType().equals("GEN")) {
                                                    announcements.add(a1);
                                                }
                                            }
                                            oldAnnouncementsAdapter.notifyDataSetChanged();
                                            announcementsLayout.setBackgroundColor(getResources().getColor(R.color.lightgray));

                                            // currentPage starts at 1 and loadMoreItems raises it
                                            // before this task runs, so it is at least 2 here. The
                                            // first branch is always taken: the footer is removed
                                            // and loading is cleared.
                                            if (currentPage != PAGE_START) {
                                                oldAnnouncementsAdapter.removeLoading();
                                                isLoading = false;
                                            } else if (currentPage < totalPage) {
                                                oldAnnouncementsAdapter.addLoading();
                                            } else {
                                                isLastPage = true;
                                                isLoading = false;
                                            }
                                        } else {
                                            // An empty later page clears the loading state and
                                            // footer and marks the last page.
                                            isLoading = false;
                                            isLastPage = true;
                                            oldAnnouncementsAdapter.removeLoading();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error while getting Announcements List - " + message);
                                        showToast(true, "Error while getting Announcements List");
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // On 401 this behaves like the first-page task and sends the user to
                        // LoginActivity.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent loginActivity = new Intent(activity, LoginActivity.class);
                            setIntentFlag(loginActivity);
                            activity.startActivity(loginActivity);
                        }
                    } else {
                        // Other status codes roll back the page and clear isLoading, the same as a
                        // network failure, so a later scroll retries the page.
                        Log.e(TAG, "Error while getting Announcements List - " + message);
                        showToast(true, "Error while getting Announcements List");
                        isLoading = false;
                        currentPage -= 1;
                    }
                    // Runs for every status code, right after any UI work has been posted.
                    hideProgressBar();
                }
            });
            // The returned string is not used, and onPostExecute ignores it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String aVoid) {
        }
    }
}
