/*
 * Shows the user's bookmarked study materials as a paged list, loading the first page when the
 * view is created and further pages when the scroll reaches the bottom. Each load runs an
 * AsyncTask whose background step only enqueues an OkHttp call. The callbacks parse the JSON into
 * BookmarkedStudyMaterials and move to the UI thread to update the shared list and adapter. Later
 * pages are requested with the last item's bookmarkedOn value as a timestamp cursor, and
 * isFeedLoading and HAS_MORE_ITEMS stop repeat requests. Downloads go through DownloadManager, and
 * MATERIALS_BEING_DOWNLOADED maps each download id to a row so the completion receiver can refresh
 * that row.
 */
package com.tordero.iasprep.fragment;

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
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.bookmarks.BookmarkedStudyMaterialsAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedStudyMaterials;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;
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

public class StudyMaterialBookmarksFragment extends BaseFragment {

    private static final String TAG = StudyMaterialBookmarksFragment.class.getSimpleName();
    RelativeLayout studyMaterialsBookmarksLayout;
    ProgressBar pbLoadBookmarkedStudyMaterials;
    ProgressBar pbLoadMoreItems;
    NestedScrollView studyMaterialsBookmarkScroll;
    Context context;
    /**
     * These views, the list and the adapter are static so the static methods below can reach them
     * without an instance. They are reassigned on every setupBookmarkedStudyMaterials call, so the
     * static methods act on the most recently created view and must not be called before
     * onCreateView has run.
     */
    static RelativeLayout noBookmarksLayout;
    static ImageView imgEmptyDrawer;
    static RecyclerView rvBookmarkedStudyMaterials;
    static ArrayList<StudyMaterialFeed> studyMaterialList;
    static BookmarkedStudyMaterialsAdapter studyMaterialsAdapter;
    /**
     * Scratch values written only by the scroll listener to decide whether the last row is on
     * screen.
     */
    int currentItems, totalItems, scrollOutItems;
    LinearLayoutManager linearLayoutManager;
    private Boolean isFeedLoading = false;
    public Boolean HAS_MORE_ITEMS = true;
    static Boolean isNightModeEnable;
    /**
     * Download id to adapter position. Entries are added on the UI thread when DownloadManager
     * accepts a request and removed by onDownloadComplete. Being static, it is shared by every
     * instance of this fragment.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy, so each fragment instance holds one
        // registration however often its view is recreated.
        if (getActivity() != null)
            getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mybookmarks_study_materials, container, false);

        setHasOptionsMenu(true);

        // The Context returned here is used for string lookups in the retry dialog and is handed
        // to the adapter alongside getContext().
        context = setLocaleBasedOnPref();

        // Setup must come first: loadDataFromAPI shows pbLoadBookmarkedStudyMaterials, and its
        // callbacks write into studyMaterialList and studyMaterialsAdapter, which are created
        // during setup.
        setupBookmarkedStudyMaterials(rootView);

        loadDataFromAPI();

        return rootView;
    }

    private void setupBookmarkedStudyMaterials(View rootView) {

        studyMaterialsBookmarksLayout = rootView.findViewById(R.id.studyMaterialsBookmarksLayout);
        pbLoadBookmarkedStudyMaterials = rootView.findViewById(R.id.pbLoadBookmarkedStudyMaterials);
        pbLoadMoreItems = rootView.findViewById(R.id.pbLoadMoreItems);
        studyMaterialsBookmarkScroll = rootView.findViewById(R.id.studyMaterialsBookmarkScroll);
        noBookmarksLayout = rootView.findViewById(R.id.noBookmarksLayout);
        imgEmptyDrawer = rootView.findViewById(R.id.imgEmptyDrawer);

        rvBookmarkedStudyMaterials = rootView.findViewById(R.id.rvBookmarkedStudyMaterials);

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBookmarkedStudyMaterials.setLayoutManager(linearLayoutManager);
        // With no item animator, notifyItemChanged calls from the download code redraw a row in
        // place without a change animation.
        rvBookmarkedStudyMaterials.setItemAnimator(null);

        // A fresh list on each view creation. The adapter holds this same reference, so adding to
        // the list and then calling a notify method is how new rows reach the screen.
        studyMaterialList = new ArrayList<>();

        studyMaterialsAdapter = new BookmarkedStudyMaterialsAdapter(getContext(), studyMaterialList, this, context);

        rvBookmarkedStudyMaterials.setAdapter(studyMaterialsAdapter);

        // Read once per view creation. showNoBookmarksMessage uses it to choose the empty-state
        // image.
        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

        studyMaterialsBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Reached the bottom while scrolling down
                if ((v.getChildAt(v.getChildCount() - 1) != null) && (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY) {
                    // Worked example of the bottom test: content 3000 px tall in an 1800 px
                    // viewport passes once scrollY reaches 1200 while moving down. Then with 5
                    // laid-out children starting at position 15 of 20 items, 5 + 15 = 20 >= 20, so
                    // the next page is requested.
                    currentItems = linearLayoutManager.getChildCount();
                    totalItems = linearLayoutManager.getItemCount();
                    scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if ((currentItems + scrollOutItems) >= totalItems) {
                        loadMoreDataFromAPI();
                    }
                }
            }
        });
    }

    private void loadDataFromAPI() {
        pbLoadBookmarkedStudyMaterials.setVisibility(View.VISIBLE);
        // No arguments are passed. doInBackground reads none, and the token comes from
        // SharedPreferenceManager.
        new GetStudyMaterialsBookmarks().execute();
    }

    private void loadMoreDataFromAPI() {
        // Both flags must allow a request. loadMore, by contrast, starts the same task without
        // this check.
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            isFeedLoading = true;
            pbLoadMoreItems.setVisibility(View.VISIBLE);
            new GetMoreStudyMaterialsBookmarks().execute();
        } else
            pbLoadMoreItems.setVisibility(View.GONE);
    }

    /**
     * The first-page load. doInBackground only builds and enqueues the request, then returns at
     * once, so onPostExecute runs before any response arrives. All result handling happens in the
     * OkHttp callbacks.
     */
    public class GetStudyMaterialsBookmarks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            Request request = new Request.Builder()
                    .url("https://bookmarks.example/api/bookmarks/SM/")
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            // OkHttp runs these callbacks on its own thread. Each UI change is posted through
            // runOnUiThread and only when an activity is attached; after detachment the result is
            // dropped.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is shown only while the fragment is still running.
                                // Its Try button reruns this task.
                                if(isFragmentRunning())
                                    showNoInternetDialog();
                            }
                        });
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check so the error branch can log it. It
                    // is read only this once and then reused.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedStudyMaterials bookmarkedStudyMaterials = new ObjectMapper().readValue(message, BookmarkedStudyMaterials.class);

                                        // Clearing happens only after a successful parse, so a
                                        // parse failure leaves the previous list on screen.
                                        // Resetting HAS_MORE_ITEMS lets paging resume after an
                                        // earlier load reached the end.
                                        studyMaterialList.clear();
                                        HAS_MORE_ITEMS = true;

                                        pbLoadBookmarkedStudyMaterials.setVisibility(View.GONE);

                                        // An empty first page switches to the empty-state layout
                                        // instead of the list.
                                        if (bookmarkedStudyMaterials.getStudyMaterialList().size() > 0) {

                                            studyMaterialList.addAll(bookmarkedStudyMaterials.getStudyMaterialList());
                                            studyMaterialsAdapter.notifyDataSetChanged();
                                            rvBookmarkedStudyMaterials.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        } else {
                                            showNoBookmarksMessage();
                                        }

                                    } catch (Exception e) {
                                        // Catches mapping failures and a null list from
                                        // getStudyMaterialList. Either way the user sees the same
                                        // error toast as for a non-200 status.
                                        Log.e(TAG, "Error while loading Study Material Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, getResources().getString(R.string.error_loading_material_bookmark));
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading Study Material bookmarks" + message);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, getResources().getString(R.string.error_loading_material_bookmark));
                                }
                            });
                        }
                    }
                    // Posted after any runnable above, so on the UI thread's queue it runs last
                    // and hides the main spinner in every response outcome, success or error.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedStudyMaterials.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            });

            // The return value is not used: onPostExecute ignores it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) { //when everything is done

        }
    }

    /**
     * The next-page load. It uses the bookmarkedOn value of the current last item as a cursor, so
     * it depends on the list already holding at least the first page.
     */
    public class GetMoreStudyMaterialsBookmarks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Set on the AsyncTask worker and cleared on the early return below, on OkHttp's
            // thread (failure) or on the UI thread (response). If no activity is attached when
            // the response arrives, the UI-thread reset never runs and further loads through
            // loadMoreDataFromAPI stay blocked.
            isFeedLoading = true;

            String bookmarkedOn;

            try {
                // With an empty list this becomes get(-1), which throws. The catch then shows a
                // toast, clears isFeedLoading and returns without a request.
                bookmarkedOn = studyMaterialList.get(studyMaterialList.size() - 1).getBookmarkedOn();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error while loading more Study Materials - " + e.getMessage());
                showToast(true, getResources().getString(R.string.error_loading_material_bookmark));
                isFeedLoading = false;
                return null;
            }

            // The same endpoint as the first page, with the cursor appended as the timestamp query
            // parameter.
            Request request = new Request.Builder()
                    .url("https://bookmarks.example/api/bookmarks/SM/?timestamp=" + bookmarkedOn)
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(true, getResources().getString(R.string.error_loading_material_bookmark));
                                pbLoadMoreItems.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Runs on OkHttp's thread right after the UI runnable is posted, so a new load
                    // can start before that toast appears.
                    isFeedLoading = false;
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
                                        BookmarkedStudyMaterials bookmarkedStudyMaterials = new ObjectMapper().readValue(message, BookmarkedStudyMaterials.class);
                                        if (bookmarkedStudyMaterials.getStudyMaterialList().size() > 0) {
                                            // New items are appended, so the next cursor is the
                                            // last item of this page. Existing rows keep their
                                            // positions.
                                            studyMaterialList.addAll(bookmarkedStudyMaterials.getStudyMaterialList());
                                            studyMaterialsAdapter.notifyDataSetChanged();
                                        } else {
                                            // Only an empty page sets this, and a full reload
                                            // sets it back to true. Until then
                                            // loadMoreDataFromAPI just hides the spinner.
                                            HAS_MORE_ITEMS = false;
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading more Study Materials Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, getResources().getString(R.string.error_loading_material_bookmark));
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading more Study Materials bookmarks" + message);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, getResources().getString(R.string.error_loading_material_bookmark));
                                }
                            });
                        }
                    }

                    // Posted after the append runnable above. isFeedLoading is therefore cleared
                    // only after the page has been added, and the next cursor reflects it.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadMoreItems.setVisibility(View.GONE);
                                isFeedLoading = false;
                            }
                        });
                    }

                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) { //when everything is done


        }
    }

    /**
     * Requires the host to be a BookmarksActivity, because getContext() is cast to it. The dialog
     * cannot be dismissed without pressing Try, which reruns the first-page task without showing
     * the main spinner again.
     */
    private void showNoInternetDialog() {
        BookmarksActivity activity = (BookmarksActivity) getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetStudyMaterialsBookmarks().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Hides the list and shows the empty layout, choosing the image from isNightModeEnable as read
     * at the last setup. Being static, it acts on the views from the most recent onCreateView.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedStudyMaterials.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);
        if (isNightModeEnable)
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        else imgEmptyDrawer.setImageResource(R.drawable.empty_box);
    }

    /**
     * position is an index into studyMaterialList; an index outside 0..size-1 throws.
     * notifyDataSetChanged rebinds every row, so rows after the removed one show their shifted
     * positions. Removing the last remaining item switches to the empty state.
     */
    public static void removeStudyMaterial(int position) {

        studyMaterialList.remove(position);
        studyMaterialsAdapter.notifyDataSetChanged();

        if (studyMaterialList.size() == 0)
            showNoBookmarksMessage();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. Both are guarded the same way, so the receiver is
        // unregistered only when an activity is attached.
        if (getActivity() != null)
            getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Takes three strings: URL, file name and adapter position as text. The request is built in
     * the background, and DownloadManager.enqueue runs on the UI thread, where the id is recorded.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            // Runs on the thread that creates the task, which is the caller of downloadFile. It
            // replaces that thread's StrictMode policy with one that permits everything.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            String filename = strings[1];
            // Reverses the String.valueOf done in downloadFile, so the row index arrives
            // unchanged.
            int adapterPosition = Integer.parseInt(strings[2]);

            try {
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));
                // The file is saved under the app's external files directory, in
                // Downloads/app_downloads/ with the given name. The system notification stays
                // visible after completion.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setTitle(filename)
                        .setDescription(getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/app_downloads/", filename)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The id returned here is what the ACTION_DOWNLOAD_COMPLETE
                                // broadcast later carries. Storing it with the row lets
                                // onDownloadComplete find that row.
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = " + downloadID);
                                //remove after download complete
                                MATERIALS_BEING_DOWNLOADED.put(downloadID, adapterPosition);

                                studyMaterialsAdapter.notifyItemChanged(adapterPosition);
                            } catch (Exception e) {
                                // A failure from enqueue itself lands here. The request is never
                                // recorded in the map, so no completion refresh will happen for
                                // it.
                                showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                            }

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                // Covers failures while building the request, for example a null getContext(). It
                // runs on the background thread.
                showToast(true, getResources().getString(R.string.calendar_error_download) + " " + filename);
            }
            return null;
        }
    }

    /**
     * Receives every ACTION_DOWNLOAD_COMPLETE broadcast while registered, not only those for this
     * fragment's downloads. The lookup in MATERIALS_BEING_DOWNLOADED picks out its own rows. A
     * missing id extra reads as -1.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // This toast shows for every successful download, whether or not the id is
            // in the map.
            if (Helper.isDownloadSuccessful(context, id)) {
                Toast.makeText(getContext(), "Download Completed!", Toast.LENGTH_SHORT).show();
            }
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (MATERIALS_BEING_DOWNLOADED.containsKey(id)) {
                // The row is refreshed and its entry then removed, so each download id is handled
                // once.
                studyMaterialsAdapter.notifyItemChanged(MATERIALS_BEING_DOWNLOADED.get(id));
                MATERIALS_BEING_DOWNLOADED.remove(id);
            }
        }
    };

    /**
     * The public entry for starting a download. The position is sent as text because the task
     * takes String varargs.
     */
    public void downloadFile(String url, String filename, int adapterPosition) {
        new DownloadFileWithFileManager().execute(url, filename, String.valueOf(adapterPosition));
    }

    /**
     * The main spinner appears immediately and the first page reloads 2000 ms later. new Handler()
     * binds to the calling thread's Looper, so this must be called from a thread that has one,
     * such as the UI thread.
     */
    public void loadAfterSomeTime() {
        pbLoadBookmarkedStudyMaterials.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataFromAPI();
            }
        }, 2000);
    }

    /**
     * Starts the next-page task directly, without the HAS_MORE_ITEMS and isFeedLoading checks in
     * loadMoreDataFromAPI. The task itself then sets isFeedLoading.
     */
    public void loadMore() {
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMoreStudyMaterialsBookmarks().execute();
    }
}
