/*
 * Shows the user's bookmarked MCQ items in a vertical RecyclerView, fetching them page by page
 * from a bookmarks REST endpoint with a bearer token. onCreateView wires the views and starts the
 * first fetch, and scrolling to the bottom of the NestedScrollView fetches the next page, keyed by
 * the bookmarkedOn value of the last loaded item. Both fetches run as AsyncTasks that only enqueue
 * OkHttp calls. Their callbacks move to the UI thread to parse JSON with Jackson, append to the
 * shared list and switch between the list and the empty-state layout. The list, adapter and
 * several views are static, so the static removeMCQ and showNoBookmarksMessage work only after
 * setupBookmarkedMCQs has run.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.bookmarks.BookmarkedMCQAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedMCQs;
import com.tordero.iasprep.model.feed.MCQFeed;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MCQTestBookmarksFragment extends BaseFragment {

    /**
     * Localized context returned by setLocaleBasedOnPref; every string resource shown to the user
     * is read through it rather than through getContext().
     */
    Context context;

    /**
     * Static, so each new fragment instance overwrites these in setupBookmarkedMCQs and the static
     * helpers act on the most recently created views.
     */
    static BookmarkedMCQAdapter mcqsAdapter;
    static ArrayList<MCQFeed> mcqList;

    static RecyclerView rvBookmarkedMCQs;
    LinearLayoutManager linearLayoutManager;

    /**
     * True while a next-page request is in flight; loadMoreDataFromAPI refuses to start another
     * while it is set.
     */
    private Boolean isFeedLoading = false;
    /**
     * Cleared when a next-page response holds zero items, which stops further paging until
     * loadDataFromAPI sets it back to true.
     */
    public Boolean HAS_MORE_ITEMS = true;

    static RelativeLayout noBookmarksLayout;

    /**
     * Scratch values filled by the scroll listener just before the load-more check; nothing else
     * reads them.
     */
    int scrollOutItems;
    int currentItems;
    int totalItems;

    NestedScrollView mcqTestsBookmarkScroll;
    static ImageView imgEmptyDrawer;

    ProgressBar pbLoadBookmarkedMCQs;
    ProgressBar pbLoadMoreItems;

    /**
     * Read once during setup, so a night-mode change made later does not alter the empty-state
     * image until the fragment is recreated.
     */
    static Boolean isNightModeEnable;


    private static final String TAG = MCQTestBookmarksFragment.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_mybookmarks_mcq_tests, container, false);
        setHasOptionsMenu(true);
        // Must run before setupBookmarkedMCQs, because the adapter built there is handed this
        // localized context.
        context = setLocaleBasedOnPref();

        setupBookmarkedMCQs(view);
        // Setup must come first: loadDataFromAPI clears mcqList and shows pbLoadBookmarkedMCQs,
        // both created in setupBookmarkedMCQs.
        loadDataFromAPI();

        return view;
    }


    private void setupBookmarkedMCQs(View view) {

        pbLoadBookmarkedMCQs = (ProgressBar) view.findViewById(R.id.pbLoadBookmarkedMCQs);
        pbLoadMoreItems = (ProgressBar) view.findViewById(R.id.pbLoadMoreItems);

        mcqTestsBookmarkScroll = (NestedScrollView) view.findViewById(R.id.mcqTestsBookmarkScroll);

        noBookmarksLayout = (RelativeLayout) view.findViewById(R.id.noBookmarksLayout);
        rvBookmarkedMCQs = (RecyclerView) view.findViewById(R.id.rvBookmarkedMCQs);
        imgEmptyDrawer = (ImageView) view.findViewById(R.id.imgEmptyDrawer);

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBookmarkedMCQs.setLayoutManager(linearLayoutManager);
        // With no item animator, the full-list notifyDataSetChanged calls used throughout redraw
        // without change animations.
        rvBookmarkedMCQs.setItemAnimator(null);

        // A new empty list and adapter are created on every setup, replacing any static list left
        // by a previous instance.
        mcqList = new ArrayList<>();
        mcqsAdapter = new BookmarkedMCQAdapter(getContext(), mcqList, this, context);
        rvBookmarkedMCQs.setAdapter(mcqsAdapter);

        // Unboxed later in showNoBookmarksMessage, so that method needs this to have been assigned
        // first.
        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

        mcqTestsBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once the user scrolls down to the bottom of the list
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The first test is true once the content's bottom edge is reached, e.g.
                    // content height 3000 and viewport 1800 gives a threshold of scrollY 1200; the
                    // second accepts only downward scrolls.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // Example: 5 laid-out children, first visible position 15 and 20 items in
                        // total gives 5 + 15 = 20 >= 20, so the next page is requested.
                        if (currentItems + scrollOutItems >= totalItems) {
                            loadMoreDataFromAPI();
                        }
                    }
                }

            }
        });
    }

    /**
     * A fresh load empties the list and re-enables paging before fetching the first page. The
     * adapter is notified of the emptied list and again when new data arrives.
     */
    private void loadDataFromAPI() {
        pbLoadBookmarkedMCQs.setVisibility(View.VISIBLE);

        mcqList.clear();
        mcqsAdapter.notifyDataSetChanged();

        HAS_MORE_ITEMS = true;

        new GetMCQBookmarks().execute();

    }

    private void loadMoreDataFromAPI() {
        // The progress bar is hidden here so a refused request never leaves the footer spinner
        // showing.
        if (!(HAS_MORE_ITEMS) || isFeedLoading) {
            pbLoadMoreItems.setVisibility(View.GONE);
            return;
        }

        pbLoadMoreItems.setVisibility(View.VISIBLE);
        // Set before the task starts so a second scroll event arriving before doInBackground runs
        // is already blocked.
        isFeedLoading = true;
        new GetMoreMCQBookmarks().execute();
    }

    private void showNoInternetDialog() {
        // The cast requires the hosting context to be a BookmarksActivity; any other host throws
        // ClassCastException here.
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) getContext());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadDataFromAPI();
            }
        });

        // The dialog cannot be dismissed without pressing retry, which restarts the full load from
        // an emptied list.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Static so the adapter can call it directly; it throws NullPointerException if no fragment
     * has run setupBookmarkedMCQs yet.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedMCQs.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);

        if (isNightModeEnable) {
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        } else {
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
        }

    }

    /**
     * position must be a valid index into mcqList, otherwise ArrayList.remove throws
     * IndexOutOfBoundsException; removing the last item switches to the empty-state layout.
     */
    public static void removeMCQ(int position) {
        mcqList.remove(position);
        mcqsAdapter.notifyDataSetChanged();

        if (mcqList.size() == 0) {
            showNoBookmarksMessage();
        }
    }

    public void loadAfterSomeTime() {
        pbLoadBookmarkedMCQs.setVisibility(View.VISIBLE);
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs 2000 ms after the call; the spinner set above stays visible during the
                // delay, and loadDataFromAPI shows it again.
                loadDataFromAPI();

            }
        }, 2000);
    }

    /**
     * Unlike loadMoreDataFromAPI, this checks neither HAS_MORE_ITEMS nor isFeedLoading before
     * starting; GetMoreMCQBookmarks sets isFeedLoading itself.
     */
    public void loadMore(){
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMoreMCQBookmarks().execute();

    }

    /**
     * Fetches the first page; doInBackground only enqueues the request, so all results are handled
     * in the OkHttp callbacks rather than in onPostExecute.
     */
    public class GetMCQBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected String doInBackground(String... params) {

            Request request = new Request.Builder()
                    .url("https://app.example/api/bookmarks/DMT/")
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is
            // why every view change below is posted with runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());

                    // getActivity() is null once the fragment is detached, in which case the
                    // failure is only logged.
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
                    // The body is read before the status check so that non-200 responses can still
                    // be logged with their content.
                    String jsonData = response.body().string();

                    Log.d(TAG, "MCQ Response -" + jsonData);

                    if (response.code() == 200) {
                        if (getActivity() != null)

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        ObjectMapper objectMapper = new ObjectMapper();
                                        // Parsing happens on the UI thread; any parse failure, or
                                        // a null mcq list inside the result, lands in the catch
                                        // below and shows a toast instead of changing the list.
                                        BookmarkedMCQs bookmarkedMCQs = objectMapper.readValue(jsonData, BookmarkedMCQs.class);

                                        pbLoadBookmarkedMCQs.setVisibility(View.GONE);
                                        // A first page with zero items means there are no
                                        // bookmarks at all, so the empty-state layout is shown
                                        // instead of the list.
                                        if (bookmarkedMCQs.getMcqList().size() > 0) {
                                            mcqList.addAll(bookmarkedMCQs.getMcqList());
                                            mcqsAdapter.notifyDataSetChanged();

                                            rvBookmarkedMCQs.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);

                                        } else {
                                            showNoBookmarksMessage();
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading MCQ Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, context.getResources().getString(R.string.error_loading_dmq_bookmark));

                                    }
                                }
                            });
                    } else {
                        Log.e(TAG, "Error while loading MCQ bookmarks" + jsonData);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    showToast(true, context.getResources().getString(R.string.error_loading_dmq_bookmark));
                                }
                            });
                        }
                    }

                    // Posted after the branch-specific runnables, so on every completed response
                    // the spinner is hidden after they run, whichever branch was taken.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedMCQs.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            });
            // The return value is not used, since onPostExecute does nothing.
            return "kuchbhi";
        }
    }

    /**
     * Fetches the page after the last loaded item, using that item's bookmarkedOn value as the
     * timestamp cursor.
     */
    public class GetMoreMCQBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected String doInBackground(String... params) {

            // Set as soon as a page fetch starts. It is cleared on the early return below, or after
            // a failure or a finished response, so loadMoreDataFromAPI starts no second page while
            // one is in flight.
            isFeedLoading = true;

            String pgnTimestamp;

            try {
                // Example: with 10 items loaded, the cursor comes from index 9; with an empty list
                // get(-1) throws and the catch ends the attempt.
                pgnTimestamp = mcqList.get(mcqList.size() - 1).getBookmarkedOn();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error while loading more MCQs - " + e.getMessage());
                showToast(true, context.getResources().getString(R.string.error_loading_dmq));
                // Cleared here because no request is sent, so no callback would clear it.
                isFeedLoading = false;
                return null;
            }

            Request request = new Request.Builder()
                    .url("https://app.example/api/bookmarks/DMT/?timestamp=" + pgnTimestamp)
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
                                showToast(true, context.getResources().getString(R.string.failed_loading_articles));
                                pbLoadMoreItems.setVisibility(View.GONE);
                            }
                        });
                    }

                    // Set directly on the OkHttp thread rather than inside the posted runnable, so
                    // later scrolls may start a new page even before the toast appears.
                    isFeedLoading = false;

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String jsonData = response.body().string();

                    if (response.code() == 200) {
                        if (getActivity() != null)

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        ObjectMapper objectMapper = new ObjectMapper();
                                        BookmarkedMCQs moreMCQs = objectMapper.readValue(jsonData, BookmarkedMCQs.class);

                                        if (moreMCQs.getMcqList().size() > 0) {
                                            mcqList.addAll(moreMCQs.getMcqList());
                                            mcqsAdapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page marks the end of the bookmarks;
                                            // loadMoreDataFromAPI then returns early until a fresh
                                            // load resets the flag.
                                            HAS_MORE_ITEMS = false;
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading more MCQ Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, context.getResources().getString(R.string.error_loading_dmq_more_bookmark));

                                    }


                                }
                            });
                    } else {
                        Log.e(TAG, "Error while loading more MCQ bookmarks" + jsonData);

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, context.getResources().getString(R.string.error_loading_dmq_more_bookmark));
                                }
                            });
                        }
                    }
                    // Both steps run only while the fragment has an activity; posted last, so they
                    // run after the parse or error runnable above.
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

    }
}
