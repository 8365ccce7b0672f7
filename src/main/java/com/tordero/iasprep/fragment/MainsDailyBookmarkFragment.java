/*
 * Shows the user's bookmarked daily mains questions in a vertical list, loading the first page
 * from a REST endpoint and further pages as the user scrolls to the bottom. onCreateView binds the
 * views and adapter through setUpBookmarkedMains, then loadDataFromAPI runs
 * GetMainsDailyBookmarks, which replaces the shared list. Reaching the bottom of the nested scroll
 * view goes through loadMoreDataFromAPI to GetMoreMainsDailyBookmarks, which appends the page that
 * follows the last item's bookmark timestamp. Both tasks only enqueue an OkHttp call, and their
 * callbacks move to the UI thread to parse JSON with Jackson, update the list and adapter, and
 * toggle progress bars. The list, adapter, views and night-mode flag are static, so they hold
 * whatever the most recent setUpBookmarkedMains assigned, while isFeedLoading and HAS_MORE_ITEMS
 * gate paging.
 */
package com.tordero.iasprep.fragment;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.bookmarks.BookmarkedMainsDailyAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedMainsDailyQuestion;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MainsDailyBookmarkFragment  extends BaseFragment {

    private static String TAG = MainsDailyBookmarkFragment.class.getSimpleName();
    /**
     * Public and static, so it points at the adapter built by the latest setUpBookmarkedMains
     * call; it renders mainsDailyQuestionLists.
     */
    public static BookmarkedMainsDailyAdapter mainsDailyAdapter;
    static RecyclerView rvBookmarkedMainsDaily;
    static RelativeLayout noBookmarksLayout;
    ProgressBar pbLoadBookmarkedMainsDaily, pbLoadMoreItems;
    /**
     * Read once in setUpBookmarkedMains and used by the static showNoBookmarksMessage to choose
     * the empty-state image; null until that setup runs.
     */
    static Boolean isNightModeEnable;
    static ImageView imgEmptyDrawer;
    LinearLayoutManager linearLayoutManager;
    /**
     * Backing list handed to the adapter: the first-page load clears and refills it, paging
     * appends to it, and its last element's bookmark timestamp is the cursor for the next page.
     */
    static ArrayList<MainsDailyQuestionList> mainsDailyQuestionLists;
    /**
     * Snapshot of the layout manager's counts, refreshed each time the scroll view reaches its
     * bottom while moving down.
     */
    int totalItems, currentItems, scrollOutItems;
    /**
     * True while a more-items request is in flight; set before starting one and cleared on
     * failure, on the early return, or on the UI thread once a response is handled.
     */
    private Boolean isFeedLoading = false;
    /**
     * Cleared when a page comes back empty, which stops further paging; loadDataFromAPI sets it
     * back to true so a full reload can page again.
     */
    public Boolean HAS_MORE_ITEMS=true;
    Context languageContext;
    NestedScrollView mainsDailyBookmarkScroll;

    @SuppressLint("LongLogTag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mains_daily_bookmark, container, false);
        setHasOptionsMenu(true);
        // Must be set before setUpBookmarkedMains, because the adapter receives this context when
        // it is constructed there.
        languageContext = setLocaleBasedOnPref();
        setUpBookmarkedMains(view);
        // Runs after the views are bound, since it immediately shows pbLoadBookmarkedMainsDaily.
        loadDataFromAPI();
        return view;
    }

    @SuppressLint("LongLogTag")
    private void setUpBookmarkedMains(View view) {
        pbLoadBookmarkedMainsDaily = view.findViewById(R.id.pbLoadBookmarkedMainsDaily);
        pbLoadMoreItems = view.findViewById(R.id.pbLoadMoreItems);
        mainsDailyBookmarkScroll = view.findViewById(R.id.mainsDailyBookmarkScroll);
        //to show when no bookmarks are present
        noBookmarksLayout = view.findViewById(R.id.noBookmarksLayout);
        imgEmptyDrawer = view.findViewById(R.id.imgEmptyDrawer);
        //recycler view
        rvBookmarkedMainsDaily = view.findViewById(R.id.rvBookmarkedMainsDaily);
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvBookmarkedMainsDaily.setLayoutManager(linearLayoutManager);
        // With no item animator, whole-list refreshes through notifyDataSetChanged redraw without
        // change animations.
        rvBookmarkedMainsDaily.setItemAnimator(null);
        // The adapter gets this same instance, so clear or addAll followed by notifyDataSetChanged
        // is how the on-screen list changes.
        mainsDailyQuestionLists = new ArrayList<>();
        mainsDailyAdapter = new BookmarkedMainsDailyAdapter(getContext(),mainsDailyQuestionLists,MainsDailyBookmarkFragment.this,languageContext);
        rvBookmarkedMainsDaily.setAdapter(mainsDailyAdapter);
        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

        //calls API when scrolled to the last question
        mainsDailyBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Guards against a scroll view with no child before its height is read.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Bottom test: scrollY must reach child height minus viewport height and be
                    // moving down. Example: content 3000px, viewport 1000px fires at scrollY 2000
                    // or more on a downward scroll; scrolling up never fires.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY) {
                        //code to fetch more data for endless scrolling
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // Example: 10 items, first visible position 4 and 6 children laid out
                        // gives 6 + 4 = 10, which is at least 10, so another page is requested.
                        if ((currentItems + scrollOutItems) >= totalItems) {
                            loadMoreDataFromAPI();
                        } }}}
        });
    }

    /**
     * Full reload: shows the main spinner, re-enables paging and fetches the first page, which
     * replaces the list contents.
     */
    public void loadDataFromAPI() {
        pbLoadBookmarkedMainsDaily.setVisibility(View.VISIBLE);
        HAS_MORE_ITEMS=true;
        new GetMainsDailyBookmarks().execute();
    }

    /**
     * Shows the spinner at once and reloads 2000 ms later; the no-argument Handler posts to the
     * calling thread's Looper, so this must be called on a thread that has one, such as the main
     * thread.
     */
    public void loadAfterSomeTime(){
        pbLoadBookmarkedMainsDaily.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataFromAPI();
            }
        }, 2000);
    }

    /**
     * Skips the request when a page is already loading or the last page was empty; in that case
     * bottom scrolls only hide the small spinner.
     */
    private void loadMoreDataFromAPI() {
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            isFeedLoading = true;
            pbLoadMoreItems.setVisibility(View.VISIBLE);
            new GetMoreMainsDailyBookmarks().execute();
        } else {
            pbLoadMoreItems.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike loadMoreDataFromAPI, starts a page request without consulting HAS_MORE_ITEMS or
     * isFeedLoading; doInBackground still sets isFeedLoading itself.
     */
    public void loadMore() {
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMoreMainsDailyBookmarks().execute();
    }

    /**
     * Non-cancelable, so the user must press Try Again, which reruns the first-page task directly
     * without showing the spinner or resetting HAS_MORE_ITEMS as loadDataFromAPI does. The cast
     * requires the host context to be a BookmarksActivity.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity)getContext());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetMainsDailyBookmarks().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Cursor paging: each request carries the bookmark creation time of the last item already in
     * the list.
     */
    public class GetMoreMainsDailyBookmarks extends AsyncTask<String, Void, String> {
        /**
         * Fetch the mains Questions that we have bookmarked by making an API call.
         * Using the given timestamp fetch the additional ones.
         */
        @Override
        protected String doInBackground(String... strings) {
            // Set here and cleared on the early return below or when the request ends (failure,
            // or on the UI thread after a response), so scrolling while a page is in flight does
            // not start a second one.
            isFeedLoading = true;
            String timestamp = "";
            try {
                // On an empty list get(-1) throws, so the catch shows an error, clears
                // isFeedLoading and returns without any request.
                timestamp = mainsDailyQuestionLists.get(mainsDailyQuestionLists.size() - 1).getBookmarkCreatedOn();
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d(TAG, "Error while loading more Mains Question - "+ exception.getMessage());
                showToast(true,"Error more while loading Mains Question");
                isFeedLoading = false;
                return null;
            }
            Request request = new Request.Builder()
                    .url("https://bookmarks.example/api/bookmarks/MDQ/?timestamp=" + timestamp)
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();
            // enqueue returns at once, so doInBackground finishes and onPostExecute runs before
            // any response; all result handling happens in these callbacks on OkHttp's thread.
            getRESTClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(true,"Failed to fetch more items. Please check internet connection.");
                                pbLoadMoreItems.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Cleared directly on the callback thread here, unlike the response path,
                    // which clears it on the UI thread.
                    isFeedLoading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read once, before the status check, so both the success parse
                    // and the error log can use it.
                    final String message = response.body().string();

                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedMainsDailyQuestion bookmarkedMainsDailyQuestion = new ObjectMapper().readValue(message, BookmarkedMainsDailyQuestion.class);
                                        // An empty page marks the end of the bookmarks, so
                                        // HAS_MORE_ITEMS turns false and loadMoreDataFromAPI stops
                                        // issuing requests until a full reload.
                                        if (bookmarkedMainsDailyQuestion.getBookmarkedItemList().size()>0) {
                                            mainsDailyQuestionLists.addAll(bookmarkedMainsDailyQuestion.getBookmarkedItemList()) ;
                                            mainsDailyAdapter.notifyDataSetChanged();
                                        } else {
                                            HAS_MORE_ITEMS = false;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading more Mains Question Bookmarks"+e.getMessage());
                                        e.printStackTrace();
                                        showToast(true,"Error while loading Mains Question Bookmarks");
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading more Mains Question bookmarks" + message);
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true,"Error while loading Mains Question bookmarks");
                                }
                            });
                        }
                    }
                    // Runs for both success and error statuses and is posted after the parse
                    // runnable, so the spinner hides and the flag clears only after items are
                    // appended. With no activity attached neither happens and isFeedLoading stays
                    // true.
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
            // The returned string is not used; onPostExecute ignores it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


    /**
     * First-page load: requests bookmarks without a timestamp and replaces whatever the list held.
     */
    public class GetMainsDailyBookmarks extends AsyncTask<String, Void, String> {
        @SuppressLint("LongLogTag")
        @Override
        protected String doInBackground(String... strings) {

            Request request = new Request.Builder()
                    .url("https://bookmarks.example/api/bookmarks/MDQ/")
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
                                // The retry dialog appears only while isFragmentRunning reports
                                // true.
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    final String message = response.body().string();
                    Log.d(TAG, "Bookmark Response -" + message);

                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedMainsDailyQuestion bookmarkedMainsDailyQuestion = new ObjectMapper().readValue(message, BookmarkedMainsDailyQuestion.class);
                                        // Cleared only after parsing succeeds, so a parse error
                                        // keeps the items already shown, while success replaces
                                        // earlier pages instead of appending to them.
                                        mainsDailyQuestionLists.clear();
                                        pbLoadBookmarkedMainsDaily.setVisibility(View.GONE);
                                        Log.d(TAG, "Bookmark List -" + bookmarkedMainsDailyQuestion.getBookmarkedItemList().size());
                                        // An empty first page switches to the empty-state layout
                                        // instead of the list.
                                        if (bookmarkedMainsDailyQuestion.getBookmarkedItemList().size()>0) {
                                            //if data present then show
                                            mainsDailyQuestionLists.addAll(bookmarkedMainsDailyQuestion.getBookmarkedItemList());
                                            mainsDailyAdapter.notifyDataSetChanged();
                                            rvBookmarkedMainsDaily.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        }else{
                                            //if data not present then display No bookmark
                                            showNoBookmarksMessage();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Mains Daily Question Bookmarks"+e.getMessage());
                                        e.printStackTrace();
                                        showToast(true,"Error while loading Mains Daily Question Bookmarks");
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading bookmarks" + message);
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true,"Error while loading bookmarks");
                                }
                            });
                        }
                    }
                    // Hides the main spinner for every response, including non-200 codes and parse
                    // errors; the failure path instead relies on the retry dialog.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedMainsDaily.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Static and working only on static fields, so it must run after setUpBookmarkedMains has
     * assigned the views and isNightModeEnable, whose unboxing throws if it is still null.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedMainsDaily.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);
        // Night mode uses a transparent error image; otherwise the empty-box image is shown.
        if (isNightModeEnable){
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        } else {
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
        }
    }
}
