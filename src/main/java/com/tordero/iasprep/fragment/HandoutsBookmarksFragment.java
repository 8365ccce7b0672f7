/*
 * Shows the bookmarked handouts in a RecyclerView, loading them from a REST endpoint with the
 * stored bearer token and paging further by timestamp. A full load through GetHandoutsBookmarks
 * replaces handoutList. Scrolling the outer NestedScrollView to its bottom runs
 * GetMoreHandoutsBookmarks, which appends the page after the last bookmark until an empty page
 * stops paging. Both tasks only enqueue an OkHttp call and touch views through runOnUiThread from
 * its callbacks. The list, adapter and several views are static so the static removeHandout and
 * showNoBookmarksMessage can reach them, and MATERIALS_BEING_DOWNLOADED maps DownloadManager ids
 * to row positions so the completion receiver can refresh the right row.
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
import com.tordero.iasprep.adapter.bookmarks.BookmarkedHandoutsAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedHandouts;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HandoutsBookmarksFragment extends BaseFragment {

    private static final String TAG = HandoutsBookmarksFragment.class.getSimpleName();

    RelativeLayout handoutsBookmarksLayout;

    ProgressBar pbLoadBookmarkedHandouts;
    ProgressBar pbLoadMoreItems;
    NestedScrollView handoutsBookmarkScroll;

    static RelativeLayout noBookmarksLayout;
    static ImageView imgEmptyDrawer;
    LinearLayoutManager linearLayoutManager;
    /**
     * Guards against overlapping page requests; it is set on the task's background thread and
     * cleared by callbacks.
     */
    private Boolean isFeedLoading = false;
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Scratch values written only by the scroll listener to decide whether the last row has been
     * reached.
     */
    int currentItems, scrollOutItems, totalItems;

    /**
     * Read once per view setup and used only to pick the empty-state image.
     */
    static Boolean isNightModeEnable;

    /**
     * Static and replaced on each setupBookmarkedStudyMaterials call, so the static methods act on
     * the list and views of the most recently created view.
     */
    static ArrayList<HandoutFeed> handoutList;
    static BookmarkedHandoutsAdapter handoutsAdapter;
    static RecyclerView rvBookmarkedHandouts;
    Context languageContext;
    /**
     * Key is the id returned by DownloadManager.enqueue, value the adapter position of the row
     * that started it; it is static, so it outlives a single fragment instance.
     */
    public static HashMap<Long,Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    /**
     * Shows a toast for every successful download, including ones started elsewhere, but refreshes
     * a row only when the download id is in MATERIALS_BEING_DOWNLOADED. A missing extra gives -1,
     * which is never a key.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if(Helper.isDownloadSuccessful(context, downloadID)){
                // The toast uses the fragment's context and resources, not the receiver's context
                // argument.
                Toast.makeText(getContext(), getResources().getString(R.string.download_complete),
                        Toast.LENGTH_SHORT).show();
            }

            // The entry is removed after the refresh, so the map holds only downloads still
            // pending. The stored value is the row position captured at enqueue time, shifted
            // down when a row above it is removed.
            if(MATERIALS_BEING_DOWNLOADED.containsKey(downloadID)){
                handoutsAdapter.notifyItemChanged(MATERIALS_BEING_DOWNLOADED.get(downloadID));
                MATERIALS_BEING_DOWNLOADED.remove(downloadID);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the first load, so downloads started from rows are
        // tracked. Registration pairs with unregisterReceiver in onDestroy, once per fragment
        // however often its view is recreated.
        if(getActivity() != null) {
            getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View handoutsBookmarksView = inflater.inflate(R.layout.fragment_mybookmarks_handouts, container, false);
        // languageContext must be set before setupBookmarkedStudyMaterials, because the adapter is
        // constructed there with it and showNoInternetDialog reads its strings.
        setHasOptionsMenu(true);
        languageContext = setLocaleBasedOnPref();
        setupBookmarkedStudyMaterials(handoutsBookmarksView);

        // The load starts only after the views are found, since every response callback writes to
        // them.
        loadDataFromAPI();
        return handoutsBookmarksView;
    }

    private void setupBookmarkedStudyMaterials(View handoutsBookmarksView) {
        handoutsBookmarksLayout = handoutsBookmarksView.findViewById(R.id.handoutsBookmarksLayout);
        pbLoadBookmarkedHandouts = handoutsBookmarksView.findViewById(R.id.pbLoadBookmarkedHandouts);
        pbLoadMoreItems = handoutsBookmarksView.findViewById(R.id.pbLoadMoreItems);
        handoutsBookmarkScroll = handoutsBookmarksView.findViewById(R.id.handoutsBookmarkScroll);
        noBookmarksLayout = handoutsBookmarksView.findViewById(R.id.noBookmarksLayout);
        imgEmptyDrawer = handoutsBookmarksView.findViewById(R.id.imgEmptyDrawer);

        rvBookmarkedHandouts = handoutsBookmarksView.findViewById(R.id.rvBookmarkedHandouts);

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBookmarkedHandouts.setLayoutManager(linearLayoutManager);
        // With no item animator, notifyItemChanged from download events rebinds the row in place
        // without a change animation.
        rvBookmarkedHandouts.setItemAnimator(null);
        // A fresh list and adapter on every view creation; the new adapter holds this fragment so
        // rows can call downloadFile.
        handoutList = new ArrayList<>();
        handoutsAdapter = new BookmarkedHandoutsAdapter(getContext(), handoutList, this, languageContext);
        rvBookmarkedHandouts.setAdapter(handoutsAdapter);

        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

        // The end of the list is detected on the outer scroll view, not on the RecyclerView
        // itself.
        handoutsBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child is the scroll content, and diff is how far it can scroll.
                // Example: content 3000 px tall in an 1800 px viewport gives diff 1200, so the
                // check passes once scrollY reaches 1200.
                View view = v.getChildAt(v.getChildCount() - 1);

                if (view != null) {
                    int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());
                    // scrollY > oldScrollY limits this to downward scrolling, so scrolling back up
                    // at the bottom does not request a page.
                    if (scrollY >= diff && scrollY > oldScrollY) {
                        currentItems =linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // Visible child count plus the first visible position reaching the item
                        // count means the last row is laid out. Example: 20 items, first visible
                        // 15 and 5 children gives 20 >= 20, so a page is requested.
                        if (currentItems + scrollOutItems >= totalItems) {
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    private void loadDataFromAPI() {
        // Only onResponse hides this spinner. onFailure leaves it visible while the retry dialog
        // is shown.
        pbLoadBookmarkedHandouts.setVisibility(View.VISIBLE);
        new GetHandoutsBookmarks().execute();
    }

    /**
     * doInBackground only builds and enqueues the call. enqueue returns at once, so the task ends
     * before any response arrives, and its result and onPostExecute carry nothing.
     */
    public class GetHandoutsBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request.Builder()
                    .url("https://api.example/api/bookmarks/HO/")
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            // OkHttp runs these callbacks on its own thread, so every view change is posted with
            // runOnUiThread, and only when the fragment still has an activity.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry dialog is shown only when isFragmentRunning is true at
                                // the moment the runnable runs.
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once on the callback thread, and only the resulting string
                    // crosses to the UI thread.
                    final String message = response.body().string();
                    if(response.code() == 200) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedHandouts bookmarkedHandouts = new ObjectMapper().readValue(message, BookmarkedHandouts.class);
                                        // Clearing happens after readValue succeeds, so a response
                                        // that fails to parse leaves the old rows in place.
                                        handoutList.clear();
                                        HAS_MORE_ITEMS = true;
                                        pbLoadBookmarkedHandouts.setVisibility(View.GONE);
                                        // An empty first page switches to the empty-state layout
                                        // instead of an empty list.
                                        if(bookmarkedHandouts.getHandoutList().size() > 0) {
                                            handoutList.addAll(bookmarkedHandouts.getHandoutList());
                                            handoutsAdapter.notifyDataSetChanged();
                                            rvBookmarkedHandouts.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        } else {
                                            showNoBookmarksMessage();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Handout Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        // A parse failure only toasts; the spinner is still hidden
                                        // by the runnable posted below.
                                        showToast(true, "Error while loading Handout Bookmarks");
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading Handout bookmarks" + message);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, "Error while loading Handout bookmarks");
                                }
                            });
                        }
                    }

                    // Posted after the branch's own runnable, so on the UI thread it runs last and
                    // hides the spinner for both success and error codes.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedHandouts.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Called from the scroll listener on every qualifying scroll event, so this check is what
     * stops repeated requests.
     */
    private void loadMoreDataFromAPI() {
        // HAS_MORE_ITEMS becomes false once a page comes back empty, and a full reload sets it
        // back to true. isFeedLoading blocks a second page request while one is in flight.
        if(HAS_MORE_ITEMS && isFeedLoading == false) {
            isFeedLoading = true;
            pbLoadMoreItems.setVisibility(View.VISIBLE);
            new GetMoreHandoutsBookmarks().execute();
        } else {
            pbLoadMoreItems.setVisibility(View.GONE);
        }
    }

    /**
     * Like GetHandoutsBookmarks, this task only builds and enqueues the request; the page is
     * handled in the callbacks.
     */
    public class GetMoreHandoutsBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The flag is cleared on the early return below, in onFailure directly, and in
            // onResponse only through the UI-thread runnable.
            isFeedLoading = true;
            String lastBookmarkedOn = "";
            try {
                // With an empty list, get(-1) throws, so the catch returns before any request is
                // sent.
                lastBookmarkedOn = handoutList.get(handoutList.size() - 1).getBookmarkedOn();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error while loading more Handouts - " + e.getMessage());
                showToast(true, "Error while loading more Handouts");
                isFeedLoading = false;
                return null;
            }

            // The next page starts after the last loaded bookmark's timestamp
            Request request = new Request.Builder()
                    .url("https://api.example/api/bookmarks/HO/" + "?timestamp=" + lastBookmarkedOn)
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(true, "Failed to fetch more items. Please check internet connection.");
                                pbLoadMoreItems.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Cleared directly on the OkHttp thread here, unlike onResponse, which clears
                    // it in a posted runnable.
                    isFeedLoading = false;
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String message = response.body().string();
                    if(response.code() == 200) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedHandouts bookmarkedHandouts = new ObjectMapper().readValue(message, BookmarkedHandouts.class);
                                        // A non-empty page is appended and the whole list rebound;
                                        // an empty page ends paging until the next full load.
                                        if(bookmarkedHandouts.getHandoutList().size() > 0) {
                                            handoutList.addAll(bookmarkedHandouts.getHandoutList());
                                            handoutsAdapter.notifyDataSetChanged();
                                        } else {
                                            HAS_MORE_ITEMS = false;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading more Handout Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, "Error while loading Handout Bookmarks");
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading more Handout bookmarks" + message);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, "Error while loading more Handout bookmarks");
                                }
                            });
                        }
                    }

                    // Runs after the success or error runnable, so the flag is cleared only once
                    // the page has been merged or reported.
                    if(getActivity() != null) {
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
        protected void onPostExecute(String s) {

        }
    }

    /**
     * getContext is cast to BookmarksActivity, so this assumes the fragment is hosted by that
     * activity. The dialog cannot be dismissed without tapping retry.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder connectionBuilder = new AlertDialog.Builder((BookmarksActivity) getContext());
        connectionBuilder.setMessage(languageContext.getResources().getString(R.string.disonnectmessage));
        connectionBuilder.setPositiveButton(languageContext.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry starts the task directly rather than through loadDataFromAPI, so it does
                // not set the spinner again.
                new GetHandoutsBookmarks().execute();
            }
        });
        connectionBuilder.setCancelable(false);
        connectionBuilder.show();
    }

    /**
     * Static so it can be called without an instance. It uses the static views and night-mode flag
     * from the latest setup.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedHandouts.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);
        if (isNightModeEnable) {
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        } else {
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
        }
    }

    /**
     * Removes the row and keeps MATERIALS_BEING_DOWNLOADED in step with the new positions.
     * Example: downloads tracked at positions 2 and 5; removing 3 keeps 2 and moves 5 to 4, and
     * removing 2 instead drops that entry.
     */
    public static void removeHandout(int adapterPosition) {
        handoutList.remove(adapterPosition);
        Iterator<Map.Entry<Long,Integer>> it = MATERIALS_BEING_DOWNLOADED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long,Integer> entry = it.next();
            // entry.getValue() is unboxed here, so the comparison is numeric.
            if (entry.getValue() == adapterPosition) {
                it.remove();
            } else if (entry.getValue() > adapterPosition) {
                entry.setValue(entry.getValue() - 1);
            }
        }
        // A full rebind, since every row after the removed one has moved.
        handoutsAdapter.notifyDataSetChanged();
        // Removing the last bookmark switches to the empty-state layout.
        if(handoutList.size() == 0) {
            showNoBookmarksMessage();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. It is skipped if the fragment has no activity
        // at this point.
        if(getActivity() != null) {
            getActivity().unregisterReceiver(onDownloadComplete);
        }
        super.onDestroy();
    }

    /**
     * The position travels as a string because the task's parameters are String varargs;
     * doInBackground parses it back to an int.
     */
    public void downloadFile(String URL, String fileName, int adapterPosition) {
        new DownloadFileWithFileManager().execute(URL, fileName, String.valueOf(adapterPosition));
    }

    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the thread that constructs the task and relaxes StrictMode thread checks there,
         * not on the background thread.
         */
        DownloadFileWithFileManager() {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            String filename = strings[1];
            int adapterPosition = Integer.parseInt(strings[2]);

            try {
                // The request is built on the background thread, while enqueue and the map update
                // are posted to the UI thread, the same thread the receiver and removeHandout use
                // for the map.
                final DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));
                // Wi-Fi or mobile data, a visible notification, and a destination in a subfolder
                // of the app's external downloads directory named by the filename argument.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(filename)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/vajiram_downloads/", filename)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .allowScanningByMediaScanner();

                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = " + downloadID);
                                // The id is stored before the row is rebound, so the map already
                                // holds it when the adapter redraws that position.
                                MATERIALS_BEING_DOWNLOADED.put(downloadID, adapterPosition);
                                handoutsAdapter.notifyItemChanged(adapterPosition);
                            } catch(Exception e) {
                                // An enqueue failure only toasts, and no map entry is added for
                                // it.
                                showToast(true, getResources().getString(R.string.downloading_error));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, getResources().getString(R.string.download_error) + " " + filename);
            }
            return null;
        }
    }

    /**
     * Shows the spinner now and starts a full reload after 2000 ms. new Handler() uses the calling
     * thread's Looper, so the caller must be on a thread that has one.
     */
    public void loadAfterSomeTime() {
        pbLoadBookmarkedHandouts.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataFromAPI();
            }
        }, 2000);
    }

    /**
     * Unlike loadMoreDataFromAPI, this skips the HAS_MORE_ITEMS and isFeedLoading checks, and it
     * always shows the page spinner.
     */
    public void loadMore() {
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMoreHandoutsBookmarks().execute();
    }
}
