/*
 * Shows a paged list of general announcements fetched from a REST endpoint and starts file
 * downloads for them through the system DownloadManager. onCreateView builds the RecyclerView and
 * adapter, loads the first page and registers a receiver for download-complete broadcasts, which
 * onDestroy unregisters. Each fetch is an AsyncTask whose background step only enqueues an OkHttp
 * call; the callback then posts to the UI thread to parse the JSON, keep items of type GEN in the
 * shared announcements list and notify the adapter. Scrolling bumps currentPage and fetches the
 * next page, with isLoading and isLastPage reported to the scroll listener. Downloads record their
 * id against the row position in a static map so the completion receiver can refresh that row.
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
import com.tordero.iasprep.adapter.announcements.AnnouncementsAdapter;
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

public class ActiveAnnouncementsFragment extends BaseFragment {

    private static final String TAG = ActiveAnnouncementsFragment.class.getSimpleName();
    /**
     * Backing list handed to the adapter in setupAnnouncements; the fetch callbacks clear or
     * append to it on the UI thread and then notify the adapter.
     */
    ArrayList<Announcement> announcements;
    AnnouncementsAdapter announcementsAdapter;
    RecyclerView rvAnnouncements;
    /**
     * Maps a DownloadManager id to "announcementPosition;filePosition", e.g. row 3, file 1 is
     * stored as "3;1". Being static, its entries outlive this fragment instance; an entry is added
     * when a download is enqueued and removed when its completion broadcast arrives.
     */
    public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    /**
     * Context carrying the locale from setLocaleBasedOnPref; the string resources used for
     * messages and dialog text here are read through it.
     */
    Context languageContext;

    RelativeLayout announcementsLayout;
    RelativeLayout noAnnouncementsLayout;

    CustomTextView noAnnouncementsMessage;

    ImageView imgEmptyDrawer;

    /**
     * Pages are numbered from 1; currentPage is reset to this on every full reload, moves up by
     * one per scroll-triggered fetch, and is stepped back by one when that fetch fails.
     */
    public final int PAGE_START = 1;
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Upper bound on pages, used only in the currentPage comparisons in the reply handlers.
     */
    private int totalPage = 100;
    /**
     * Set when a page request starts and cleared when it finishes or fails; the scroll listener
     * reads it through its isLoading() override.
     */
    public boolean isLoading = false;
    private BroadcastReceiver onDownloadComplete=new BroadcastReceiver(){

        // Ids not present in MATERIALS_BEING_DOWNLOADED are ignored, so only downloads enqueued by
        // this fragment are handled.
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //Checking if the received broadcast is for our enqueued download by matching download id
            if(MATERIALS_BEING_DOWNLOADED.containsKey(downloadID)){
                // The toast appears only on success, but the row refresh and map removal below run
                // either way, so a failed download still clears its entry.
                if(Helper.isDownloadSuccessful(context, downloadID)){
                    showToast(true, languageContext.getResources().getString(R.string.download_complete));
                }

                String downloadVariablePositions = MATERIALS_BEING_DOWNLOADED.get(downloadID);
                String[] split = downloadVariablePositions.split(";");
                // Only the part before ';' is used; e.g. "3;1" refreshes row 3, and the file
                // position is not needed here.
                int announcementPosition = Integer.parseInt(split[0]);

                announcementsAdapter.notifyItemChanged(announcementPosition);

                MATERIALS_BEING_DOWNLOADED.remove(downloadID);

            }
        }
    };
    public ActiveAnnouncementsFragment() { // Required empty public constructor
    }

    /**
     * Order matters: languageContext must exist before setupAnnouncements reads strings through
     * it, and the adapter must be built before loadDataFromAPI's callbacks notify it. The receiver
     * registered last is paired with the unregister in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_active_announcements, container, false);
        languageContext = this.setLocaleBasedOnPref();

        setHasOptionsMenu(true);
        setupAnnouncements(rootView);
        loadDataFromAPI();
        getActivity().registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return rootView;
    }

    /**
     * Binds the views and wires the adapter to the shared announcements list. The scroll listener
     * increments currentPage before starting GetMoreAnnouncementsTask, so that task's URL carries
     * the next page number.
     */
    private void setupAnnouncements(View rootView){
        announcementsLayout = rootView.findViewById(R.id.announcementsLayout);
        noAnnouncementsLayout = rootView.findViewById(R.id.noAnnouncementsLayout);
        imgEmptyDrawer = rootView.findViewById(R.id.imgEmptyDrawer);
        rvAnnouncements = rootView.findViewById(R.id.rvAnnouncements);
        noAnnouncementsMessage = rootView.findViewById(R.id.noAnnouncementsMessage);
        noAnnouncementsMessage.setText(languageContext.getResources().getString(R.string.no_active_announcement));

        announcements = new ArrayList<>();
        announcementsAdapter = new AnnouncementsAdapter(getContext(), announcements, this, languageContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAnnouncements.setLayoutManager(linearLayoutManager);
        rvAnnouncements.setAdapter(announcementsAdapter);
        rvAnnouncements.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is raised before the task starts so the listener sees a load in
                // progress; the failure paths lower it again and subtract one from currentPage.
                isLoading = true;
                currentPage += 1;

                new GetMoreAnnouncementsTask().execute();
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
     * Full reload: paging goes back to page 1 and the progress bar is shown until the fetch
     * callback hides it.
     */
    private void loadDataFromAPI(){
        currentPage = PAGE_START;
        showProgressBar();
        new GetAnnouncementsTask().execute();
    }

    /**
     * doInBackground only enqueues an asynchronous OkHttp call and returns at once; its return
     * value goes unused because onPostExecute is empty, and all handling happens in the callback.
     */
    private class GetAnnouncementsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request.Builder()
                    .url("https://prep-api.example/api/announcements/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            // OkHttp runs these callbacks off the UI thread, so every view or list change below is
            // posted with runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // Guarded because the fragment may be detached by the time the call ends; the
                    // retry dialog is shown only while isFragmentRunning reports true.
                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFragmentRunning()){
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before branching, because it feeds both parsing and
                    // the error logs, and an OkHttp response body can be consumed only once.
                    String message = response.body().string();
                    if(response.code() == 200) {
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);
                                        JSONArray jsonArray = null;
                                        Boolean hasAnnouncements = false;

                                        // A missing announcement_list key and an empty array both
                                        // fall through to the empty-state view below.
                                        if (jsonObject.has("announcement_list")) {
                                            jsonArray = jsonObject.getJSONArray("announcement_list");
                                            if (jsonArray.length() > 0) {
                                                hasAnnouncements = true;
                                            }
                                        }

                                        // hasAnnouncements is decided on the raw array length,
                                        // before the GEN filter, so a reply whose items are all of
                                        // other types still takes this branch and shows an empty
                                        // list.
                                        if (hasAnnouncements) {
                                            // Cleared first because this path is a full reload
                                            // that replaces any pages loaded earlier.
                                            announcements.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                ObjectMapper om = new ObjectMapper();
                                                // Each array element is turned back into a JSON
                                                // string and bound to an Announcement by Jackson.
                                                Announcement announcement = om.readValue(jsonArray.get(i).toString(), Announcement.class);
                                                // Items whose type is null or not exactly "GEN" are
                                                // dropped; the comparison is case-sensitive.
                                                if(announcement.getType()!=null && announcement.getType().equals("GEN")){
                                                    announcements.add(announcement);
                                                }
                                            }

                                            announcementsAdapter.notifyDataSetChanged();
                                            announcementsLayout.setBackgroundColor(getResources().getColor(R.color.lightgray));
                                            // The first branch applies once paging has moved past
                                            // PAGE_START. On the first page a loading footer is
                                            // added only if the reply held at least 10 items and
                                            // the page is below totalPage (100). Otherwise paging
                                            // stops.
                                            if (currentPage != PAGE_START) {
                                                announcementsAdapter.removeLoading();
                                            } else if (currentPage < totalPage && jsonArray.length() >= 10) {
                                                announcementsAdapter.addLoading();
                                            } else {
                                                isLastPage = true;
                                                isLoading = false;
                                            }
                                            announcementsLayout.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            // The empty-state image depends on the night-mode
                                            // preference.
                                            if(SharedPreferenceManager.getInstance(getContext()).isNightModeEnabled()){
                                                imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
                                            }
                                            else{
                                                imgEmptyDrawer.setImageResource(R.drawable.empty_box);
                                            }
                                            noAnnouncementsLayout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        // A parse or mapping failure logs the raw body and shows a
                                        // fixed English toast; the adapter is not notified on this
                                        // path.
                                        Log.e(TAG, "Error while getting Announcements List - " + message);
                                        showToast(true,"Error while getting Announcements List");
                                    }
                                }
                            });

                        }
                    }
                    else if(response.code() == 401) {
                        // A 401 sends the user to LoginActivity with the flags applied by
                        // setIntentFlag, leaving the list untouched.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent i = new Intent(activity, LoginActivity.class);
                            setIntentFlag(i);
                            activity.startActivity(i);
                        }
                    }
                    else {
                        Log.e(TAG, "Error while getting Announcements List - " + message);
                        showToast(true,"Error while getting Announcements List");
                    }
                    // Called on the callback thread for every response code, so it can run before
                    // the posted parsing work has finished.
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Fetches the page held in currentPage, which loadMoreItems has already incremented, and
     * appends its GEN items to the list instead of replacing it.
     */
    private class GetMoreAnnouncementsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            Log.d(TAG,"currentPage = "+currentPage);
            Request request = new Request.Builder()
                    .url("https://prep-api.example/api/announcements/?page="+currentPage)
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isFragmentRunning();
                                isLoading = false;
                                // Stepping the page back means the next scroll asks for the same
                                // page again; e.g. a failed request for page 3 leaves currentPage
                                // at 2.
                                currentPage -= 1;
                            }
                        });
                    }
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String message = response.body().string();
                    if(response.code() == 200) {
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);
                                        JSONArray jsonArray = null;
                                        Boolean hasAnnouncements = false;

                                        if (jsonObject.has("announcement_list")) {
                                            jsonArray = jsonObject.getJSONArray("announcement_list");
                                            if (jsonArray.length() > 0) {
                                                hasAnnouncements = true;
                                            }
                                        }

                                        if (hasAnnouncements) {
                                            // As on the first page, only items of type "GEN"
                                            // are appended.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                ObjectMapper om = new ObjectMapper();
                                                Announcement announcement = om.readValue(jsonArray.get(i).toString(), Announcement.class);
                                                if(announcement.getType()!=null && announcement.getType().equals("GEN")){
                                                    announcements.add(announcement);
                                                }
                                            }

                                            announcementsAdapter.notifyDataSetChanged();
                                            // Since loadDataFromAPI resets the page to 1 and
                                            // loadMoreItems adds one before this task runs,
                                            // currentPage is normally at least 2 here, so this
                                            // first branch removes the footer and ends loading
                                            // with isLastPage still false.
                                            if (currentPage != PAGE_START) {
                                                announcementsAdapter.removeLoading();
                                                isLoading = false;
                                            } else if (currentPage < totalPage ) {
                                                announcementsAdapter.addLoading();
                                            } else {
                                                isLastPage = true;
                                                isLoading = false;
                                            }
                                        }
                                        else {
                                            // An empty or missing list ends paging: isLastPage is
                                            // set and the loading footer is removed.
                                            isLoading = false;
                                            isLastPage = true;
                                            announcementsAdapter.removeLoading();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // isLoading is reset so that scrolling can request a page
                                        // again.
                                        isLoading = false;
                                        Log.e(TAG, "Error while getting Announcements List - " + message);
                                        showToast(true,"Error while getting Announcements List");
                                    }
                                }
                            });
                        }
                    }
                    else if(response.code() == 401) {
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent i = new Intent(activity, LoginActivity.class);
                            setIntentFlag(i);
                            activity.startActivity(i);
                        }
                    }
                    else {
                        // Non-200, non-401 replies roll the page back in the same way as a network
                        // failure, so the same page is requested next time.
                        isLoading = false;
                        currentPage -= 1;
                        Log.e(TAG, "Error while getting Announcements List - " + message);
                        showToast(true,"Error while getting Announcements List");
                    }
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Non-cancelable dialog whose only button restarts the first-page fetch with the progress bar
     * shown, so the user can leave it only by retrying.
     */
    private void showNoInternetDialog(){
        if(getActivity()!=null){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            String disonnectmessage = languageContext.getResources().getString(R.string.disonnectmessage);
            builder1.setMessage(disonnectmessage);
            String search_faqs_try = languageContext.getResources().getString(R.string.search_faqs_try);
            builder1.setPositiveButton(
                    search_faqs_try,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showProgressBar();
                            new GetAnnouncementsTask().execute();
                        }
                    });

            builder1.setCancelable(false);
            builder1.show();
        }
    }

    /**
     * Positions are passed to the task as strings because the AsyncTask takes String varargs, and
     * doInBackground parses them back to ints. The catch only covers failures in starting the
     * task.
     */
    public void downloadFile(String url, String dest, int announcementPosition,int filePosition) {
        try {
            new DownloadFileWithFileManager().execute(url, dest, String.valueOf(announcementPosition),String.valueOf(filePosition));
        }
        catch (Exception e){
            showToast(true, languageContext.getResources().getString(R.string.downloading_error));
        }
    }

    /**
     * Builds a DownloadManager request in the background and enqueues it on the UI thread, then
     * records the id so onDownloadComplete can match the completion broadcast.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            // Installs a permit-all StrictMode thread policy on the thread that constructs the
            // task.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... stringsUrl) {
            String url = stringsUrl[0];
            String dest = stringsUrl[1];
            int announcementPosition = Integer.parseInt(stringsUrl[2]);
            int filePosition = Integer.parseInt(stringsUrl[3]);
            try{
                // getContext() is called without a null check, so the fragment must still be
                // attached when the task runs.
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));
                // The file goes under the app's external files directory in
                // Downloads/prep_downloads/, named by dest, which also becomes the notification
                // title; the notification stays visible after completion.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(dest)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(
                                getContext(),  Environment.DIRECTORY_DOWNLOADS+"/prep_downloads/",dest)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // If the activity is gone, the request is built but never enqueued.
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG,"downloadID = "+downloadID);
                                Log.d(TAG,"announcementPosition = "+announcementPosition);
                                Log.d(TAG,"filePosition = "+filePosition);
                                // Stored right after enqueue so the completion receiver can
                                // recognize this id; e.g. row 2, file 0 is stored as "2;0".
                                MATERIALS_BEING_DOWNLOADED.put(downloadID,announcementPosition+";"+filePosition);
                                // Redraws the announcement row that started the download.
                                announcementsAdapter.notifyItemChanged(announcementPosition);
                            }
                            catch (Exception e){
                                showToast(true, languageContext.getResources().getString(R.string.downloading_error));
                            }
                }
            });
                }
            } catch (final Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                // A failure while building the request shows download_error followed by the file
                // name.
                String toastMessage = languageContext.getResources().getString(R.string.download_error)+dest;
                showToast(true, toastMessage);
            }

            return null;
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreateView; it uses getActivity(), so the
        // activity must still be attached when this runs.
        getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }
}
