/*
 * Shows the signed-in user's bookmarked mentor articles in a paged list and lets rows start file
 * downloads. onCreateView binds the views and calls loadDataFromAPI. Its GetArticlesBookmarks task
 * sends an authorized GET through the REST client and, on the UI thread, replaces articleList with
 * the Jackson-parsed page or shows the empty state. Scrolling to the bottom calls
 * loadMoreDataFromAPI, and GetMoreArticlesBookmarks appends the next page, keyed by the last
 * item's bookmark timestamp. downloadFile hands a URL to DownloadManager and records the ID in
 * MATERIALS_BEING_DOWNLOADED, which the completion receiver reads to refresh that row.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.bookmarks.BookmarkedMentorArticleAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedMentorArticles;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.util.CustomTextView;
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

public class MentorArticlesBookmarksFragment extends BaseFragment {
    private static final String TAG = MentorArticlesBookmarksFragment.class.getSimpleName();
    /**
     * Written from the UI thread, from the task's worker thread and from the OkHttp callback
     * thread.
     */
    private Boolean isFeedLoading = false;
    /**
     * Set back to true by each successful full reload, so paging can start again after a refresh.
     */
    public Boolean HAS_MORE_ITEMS = true;
    Context context;
    ProgressBar pbLoadBookmarkedArticles;
    ProgressBar pbLoadMoreItems;
    NestedScrollView articlesBookmarkScroll;
    /**
     * Snapshot taken in the scroll listener: rows laid out, rows in the adapter, and the first
     * visible position.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * Static so the static removeArticle and showNoBookmarksMessage can reach them; each
     * setupBookmarkedArticles call replaces them with the new view's instances.
     */
    static ArrayList<MentorArticlesFeed> articleList;
    public static BookmarkedMentorArticleAdapter articlesAdapter;
    static RecyclerView rvBookmarkedArticles;
    static RelativeLayout noBookmarksLayout;
    static ImageView imgEmptyDrawer;
    static Boolean isNightModeEnable;
    LinearLayoutManager linearLayoutManager;
    CustomTextView noDownloadsMessage;
    /**
     * Maps a DownloadManager ID to an "announcementPosition;filePosition" string written when a
     * download is enqueued. Because it is static it outlives any one fragment, and an entry is
     * removed only when the completion broadcast for its ID arrives.
     */
    public static HashMap<Long, String> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver registered here is unregistered in onDestroy. The two calls must stay
        // paired, so it is registered once per fragment, not once per view.
        getActivity().registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mybookmarks_articles, container, false);
        setHasOptionsMenu(true);
        // The returned context is stored and used for the no-bookmarks text and the offline dialog
        // strings. It must be set before setupBookmarkedArticles, which reads it.
        context = setLocaleBasedOnPref();
        setupBookmarkedArticles(rootView);
        loadDataFromAPI();
        return rootView;
    }

    private void setupBookmarkedArticles(View rootView) {
        pbLoadBookmarkedArticles = rootView.findViewById(R.id.pbLoadBookmarkedArticles);
        pbLoadMoreItems = rootView.findViewById(R.id.pbLoadMoreItems);
        articlesBookmarkScroll = rootView.findViewById(R.id.articlesBookmarkScroll);
        noBookmarksLayout = rootView.findViewById(R.id.noBookmarksLayout);
        rvBookmarkedArticles = rootView.findViewById(R.id.rvBookmarkedArticles);
        imgEmptyDrawer = rootView.findViewById(R.id.imgEmptyDrawer);
        noDownloadsMessage = rootView.findViewById(R.id.noDownloadsMessage);
        noDownloadsMessage.setText(context.getResources().getString(R.string.no_article_bookmarks));
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvBookmarkedArticles.setLayoutManager(linearLayoutManager);
        // With no item animator, the notifyItemChanged calls made when a download starts or
        // finishes redraw the row in place without a change animation.
        rvBookmarkedArticles.setItemAnimator(null);
        // A fresh list and adapter are made for each view, so anything loaded for an earlier view
        // is dropped and fetched again by loadDataFromAPI.
        articleList = new ArrayList<>();
        articlesAdapter = new BookmarkedMentorArticleAdapter(getContext(), articleList, MentorArticlesBookmarksFragment.this, context);
        rvBookmarkedArticles.setAdapter(articlesAdapter);

        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();
        // The RecyclerView sits inside a NestedScrollView, so the end of the list is detected from
        // the scroll view's offsets rather than from the RecyclerView's own scrolling.
        articlesBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView sc, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (sc.getChildAt(sc.getChildCount() - 1) != null) {
                    // Fires only on downward scrolls that reach the bottom, because the last
                    // child's height minus the viewport height is the largest possible offset.
                    // Example: with 3000 px of content and a 1000 px viewport, scrollY must be at
                    // least 2000 and greater than oldScrollY.
                    if (scrollY >= (sc.getChildAt(sc.getChildCount() - 1).getMeasuredHeight() - sc.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // Example: with 20 items, the first visible at 15 and 5 laid out, 15 + 5
                        // >= 20, so the next page is requested; with 30 items it is not.
                        if (currentItems + scrollOutItems >= totalItems) {
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    /**
     * Hears every DownloadManager completion on the device. Broadcasts whose ID is not in
     * MATERIALS_BEING_DOWNLOADED fail containsKey and are ignored.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)) {
                // Only the toast depends on success; the row refresh and map cleanup below run
                // whether the download succeeded or failed.
                if (Helper.isDownloadSuccessful(context, downloadId)) {
                    showToast(true, getResources().getString(R.string.download_complete));
                }
                // A stored value of "3;1" splits into row 3 and file 1; only the row index is
                // needed to redraw that item.
                String[] positions = MATERIALS_BEING_DOWNLOADED.get(downloadId).split(";");
                int announcementPosition = Integer.parseInt(positions[0]);
                articlesAdapter.notifyItemChanged(announcementPosition);
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };

    private void loadDataFromAPI() {
        pbLoadBookmarkedArticles.setVisibility(View.VISIBLE);
        // The spinner shown here is hidden by the task's final UI post after a success or HTTP
        // error. On a network failure it stays visible behind the retry dialog.
        new GetArticlesBookmarks().execute();
    }

    private void loadMoreDataFromAPI() {
        // The guard stops a second page request while one is in flight. isFeedLoading is set here
        // before the task starts and cleared on failure or after the page is applied.
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            isFeedLoading = true;
            pbLoadMoreItems.setVisibility(View.VISIBLE);
            new GetMoreArticlesBookmarks().execute();
        } else {
            pbLoadMoreItems.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner at once and reloads the first page after 2000 ms. new Handler() binds to
     * the calling thread's Looper, so this must be called from a thread that has one, such as the
     * UI thread.
     */
    public void loadAfterSomeTime() {
        pbLoadBookmarkedArticles.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataFromAPI();
            }
        }, 2000);
    }

    /**
     * Unlike loadMoreDataFromAPI, this checks neither HAS_MORE_ITEMS nor isFeedLoading. The task
     * sets isFeedLoading itself, which then blocks scroll-triggered requests until the flag is
     * cleared.
     */
    public void loadMore() {
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMoreArticlesBookmarks().execute();
    }

    /**
     * The dialog cannot be cancelled, so the retry button is the only way out. It starts a new
     * GetArticlesBookmarks, and a repeated failure shows the dialog again.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder((BookmarksActivity) getContext());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new GetArticlesBookmarks().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Static so callers can switch to the empty state without a fragment reference. The image
     * follows the night-mode preference read in setupBookmarkedArticles.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedArticles.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);
        if (isNightModeEnable) {
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        } else {
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
        }
    }

    /**
     * Removes by index from the shared list and rebinds every row, and the empty state replaces
     * the list when the last bookmark goes. removePosition must be within 0..size-1 or
     * ArrayList.remove throws.
     */
    public static void removeArticle(int removePosition) {
        articleList.remove(removePosition);
        articlesAdapter.notifyDataSetChanged();
        if (articleList.size() == 0) {
            showNoBookmarksMessage();
        }
    }

    /**
     * Positions are passed as strings because the task takes String varargs, and doInBackground
     * parses them back. The catch covers only what execute throws on the calling thread; failures
     * inside the task are handled there.
     */
    public void downloadFile(String downloadURL, String download_file_name, int materialPosition, int filePosition) {
        try {
            new DownloadFileWithFileManager().execute(new String[]{
                    downloadURL,
                    download_file_name,
                    String.valueOf(materialPosition),
                    String.valueOf(filePosition)
            });
        } catch (Exception e) {
            showToast(true, getResources().getString(R.string.downloading_error));
        }
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadFileWithFileManager() {
            // The constructor runs on the thread that creates the task, so this permit-all policy
            // applies to that thread and not to the background worker.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        protected Void doInBackground(String... arg0) {
            hideProgressBar();
            String fileURL = arg0[0];
            String fileName = arg0[1];
            // The order of arg0 must match downloadFile: URL, file name, row position, file
            // position.
            int announcementPosition = Integer.parseInt(arg0[2]);
            int filePosition = Integer.parseInt(arg0[3]);
            try {
                final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(fileURL);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(downloadUri);
                // The file is saved in the app-specific external files directory under
                // Downloads/study_downloads/ with the given name, and the system notification
                // stays visible after completion.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(
                                getContext(),
                                Environment.DIRECTORY_DOWNLOADS + "/study_downloads/",
                                fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                if (getActivity() != null) {
                    // enqueue and the map write run on the UI thread, which is also where the
                    // registered receiver runs. So any completion broadcast for this ID is handled
                    // only after its entry exists.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = " + downloadID);
                                Log.d(TAG, "announcementPosition = " + announcementPosition);
                                Log.d(TAG, "filePosition = " + filePosition);
                                // Recorded before notifyItemChanged, so the row is redrawn with
                                // its entry already in the map.
                                MATERIALS_BEING_DOWNLOADED.put(downloadID, announcementPosition + ";" + filePosition);
                                articlesAdapter.notifyItemChanged(announcementPosition);
                            } catch (Exception e) {
                                showToast(true, getResources().getString(R.string.downloading_error));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, getResources().getString(R.string.download_error) + fileName);
            }
            return null;
        }
    }

    /**
     * Fetches the first page of bookmarks. doInBackground only builds the request and enqueues it;
     * OkHttp runs the call on its own thread, and the callbacks post every view and list change to
     * the UI thread.
     */
    public class GetArticlesBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            Request request = new Request.Builder()
                    .url("https://app.example/api/bookmarks/MAR/")
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read here on the OkHttp thread
                    // before branching on the status code; the error branch logs it.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedMentorArticles bookmarkedArticles = new ObjectMapper().readValue(message, BookmarkedMentorArticles.class);
                                        // The list is cleared and refilled only after parsing
                                        // succeeds, so a malformed body leaves the previous list
                                        // on screen with an error toast.
                                        articleList.clear();
                                        HAS_MORE_ITEMS = true;
                                        pbLoadBookmarkedArticles.setVisibility(View.GONE);
                                        if (bookmarkedArticles.getBookmarkedItemList().size() > 0) {
                                            articleList.addAll(bookmarkedArticles.getBookmarkedItemList());
                                            articlesAdapter.notifyDataSetChanged();
                                            rvBookmarkedArticles.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        } else {
                                            showNoBookmarksMessage();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Articles Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, getResources().getString(R.string.error_loading_articles));
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading Articles bookmarks" + message);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, getResources().getString(R.string.error_loading_articles));
                                }
                            });
                        }
                    }
                    // Posted after the branch above, so it runs after the parse runnable and hides
                    // the spinner after both a success and an HTTP error.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedArticles.setVisibility(View.GONE);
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
     * Fetches the next page. The cursor is the bookmarkedOn value of the last loaded item, sent as
     * the timestamp query parameter, so each page continues from the end of the current list.
     */
    public class GetMoreArticlesBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            isFeedLoading = true;
            String timestamp;
            try {
                // With an empty list, get(-1) throws; the catch reports an error, clears
                // isFeedLoading and sends no request.
                timestamp = articleList.get(articleList.size() - 1).getBookmarkedOn();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error while loading more Articles - " + e.getMessage());
                showToast(true, getResources().getString(R.string.error_loading_articles));
                isFeedLoading = false;
                return null;
            }

            Request request = new Request.Builder()
                    .url("https://app.example/api/bookmarks/MAR/?timestamp=" + timestamp)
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
                                showToast(true, getResources().getString(R.string.failed_loading_articles));
                                pbLoadMoreItems.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Cleared here on the OkHttp thread, because no later UI post resets the flag
                    // on the failure path.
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
                                        BookmarkedMentorArticles bookmarkedArticles = new ObjectMapper().readValue(message, BookmarkedMentorArticles.class);
                                        if (bookmarkedArticles.getBookmarkedItemList().size() > 0) {
                                            // The page is appended after the existing items, and
                                            // notifyDataSetChanged rebinds the whole list.
                                            articleList.addAll(bookmarkedArticles.getBookmarkedItemList());
                                            articlesAdapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page marks the end of the bookmarks. Until a
                                            // full reload, loadMoreDataFromAPI starts no requests.
                                            HAS_MORE_ITEMS = false;
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading more Articles Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, getResources().getString(R.string.error_loading_articles));
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading more Articles bookmarks" + message);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, getResources().getString(R.string.error_loading_articles));
                                }
                            });
                        }
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadMoreItems.setVisibility(View.GONE);
                                // This runnable is queued after the parse runnable, so scroll
                                // events handled in between still find the flag set and start
                                // nothing.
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
}
