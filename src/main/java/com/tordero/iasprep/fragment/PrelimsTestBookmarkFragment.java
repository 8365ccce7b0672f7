/*
 * Shows the user's bookmarked prelims tests. A first page is fetched when the view is created, and
 * later pages are fetched as the nested scroll view reaches its bottom. Each AsyncTask only builds
 * and enqueues an OkHttp call. The callbacks run off the UI thread and post to it before touching
 * views or the shared list. The views, adapter and list sit in static fields, so the static
 * showNoBookmarksMessage can reach them, and onDestroy releases them. isFeedLoading and
 * HAS_MORE_ITEMS decide whether a scroll to the bottom starts another page request.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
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
import com.tordero.iasprep.adapter.bookmarks.BookmarkedPrelimsTestAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedPrelimsTests;
import com.tordero.iasprep.model.feed.PrelimsFeed;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PrelimsTestBookmarkFragment extends BaseFragment {
    private static final String TAG = PrelimsTestBookmarkFragment.class.getSimpleName();

    /**
     * Blocks overlapping page requests: loadMoreDataFromAPI starts a page only while this is
     * false.
     */
    private Boolean isFeedLoading = false;
    LinearLayoutManager linearLayoutManager;
    /**
     * These static fields are shared by every instance, and the instance that last ran
     * setupBookmarkedPrelimsTests overwrites them.
     */
    static RecyclerView rvBookmarkedPrelimsTest;
    static ArrayList<PrelimsFeed> prelimsTestList;
    ProgressBar pbLoadBookmarkedPrelimsTest, pbLoadMoreItems;
    public static BookmarkedPrelimsTestAdapter prelimsTestAdapter;
    NestedScrollView prelimsTestBookmarkScroll;
    static RelativeLayout noBookmarksLayout;
    static ImageView imgEmptyDrawer;
    static Boolean isNightModeEnable;

    /**
     * Reset to true by every full reload, and set to false when a later page comes back empty.
     */
    public Boolean HAS_MORE_ITEMS = true;
    int currentItems, totalItems, scrollOutItems;

    public PrelimsTestBookmarkFragment() {
        // Required empty public constructor
    }

    /**
     * The static views and adapter are released only when this fragment is destroyed, not with its
     * view: the pager destroys the views of far tabs while their requests may still answer. They
     * are left alone when a newer instance has already replaced them.
     */
    @Override
    public void onDestroy() {
        // Each setup creates its own LinearLayoutManager, so comparing it tells whether this
        // instance still owns the static views.
        if (rvBookmarkedPrelimsTest != null && rvBookmarkedPrelimsTest.getLayoutManager() == linearLayoutManager) {
            rvBookmarkedPrelimsTest = null;
            prelimsTestAdapter = null;
            noBookmarksLayout = null;
            imgEmptyDrawer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_prelims_test_bookmark, container, false);
        setHasOptionsMenu(true);
        setupBookmarkedPrelimsTests(rootView);
        // Every view creation refetches the first page, so a recreated view starts from a fresh
        // list.
        loadDataFromAPI();
        return rootView;
    }

    private void setupBookmarkedPrelimsTests(View rootView) {
        pbLoadBookmarkedPrelimsTest = rootView.findViewById(R.id.pbLoadBookmarkedPrelimsTest);
        pbLoadMoreItems = rootView.findViewById(R.id.pbLoadMoreItems);
        prelimsTestBookmarkScroll = rootView.findViewById(R.id.prelimsTestBookmarkScroll);
        noBookmarksLayout = rootView.findViewById(R.id.noBookmarksLayout);
        imgEmptyDrawer = rootView.findViewById(R.id.imgEmptyDrawer);
        rvBookmarkedPrelimsTest = rootView.findViewById(R.id.rvBookmarkedPrelimsTest);
        // A new manager per setup also serves as the ownership marker checked in onDestroy.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBookmarkedPrelimsTest.setLayoutManager(linearLayoutManager);
        // With the animator removed, list refreshes redraw at once without change animations.
        rvBookmarkedPrelimsTest.setItemAnimator(null);
        // The list is changed in place, and each change is followed by notifyDataSetChanged on
        // this adapter.
        prelimsTestList = new ArrayList<>();
        prelimsTestAdapter = new BookmarkedPrelimsTestAdapter(getContext(), prelimsTestList, this);
        rvBookmarkedPrelimsTest.setAdapter(prelimsTestAdapter);
        // Read once per setup; showNoBookmarksMessage uses it to pick the empty-state image.
        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

        prelimsTestBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrolling down and the bottom has been reached
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires at the bottom while moving down. For example, with content 3000 px
                    // tall in a 1200 px viewport, it fires once scrollY reaches 1800 and is larger
                    // than oldScrollY.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())
                            && scrollY > oldScrollY) {
                        //code to fetch more data for endless scrolling
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // Example: 10 laid-out children, first visible position 0 and 10 items
                        // give 10 >= 10, so a page is requested.
                        if ((currentItems + scrollOutItems) >= totalItems) {
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    /**
     * Resetting HAS_MORE_ITEMS lets paging resume after a reload, even if an earlier page came
     * back empty; the response callback hides the spinner again.
     */
    public void loadDataFromAPI() {
        pbLoadBookmarkedPrelimsTest.setVisibility(View.VISIBLE);
        HAS_MORE_ITEMS = true;
        new GetPrelimsTestBookmarks().execute();
    }

    /**
     * Shows the spinner at once and runs the full reload 2000 ms later on a Handler bound to the
     * calling thread's looper.
     */
    public void loadAfterSomeTime() {
        pbLoadBookmarkedPrelimsTest.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loadDataFromAPI();
            }
        }, 2000);
    }

    /**
     * When no page can start, this branch only hides the footer spinner, so a scroll to the bottom
     * after the last page does nothing else.
     */
    private void loadMoreDataFromAPI() {
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            pbLoadMoreItems.setVisibility(View.VISIBLE);
            new GetMorePrelimsTestBookmarks().execute();
        } else {
            pbLoadMoreItems.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike loadMoreDataFromAPI, this starts a page request without checking HAS_MORE_ITEMS or
     * isFeedLoading.
     */
    public void loadMore() {
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMorePrelimsTestBookmarks().execute();
    }

    /**
     * doInBackground returns as soon as the call is enqueued; the result arrives later through the
     * OkHttp callback, not through onPostExecute.
     */
    public class GetPrelimsTestBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The bearer token is read from SharedPreferenceManager each time a request is built.
            Request request = new Request.Builder()
                    .url("https://prep.example/api/bookmarks/PT/")
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // getActivity can be null once the fragment is detached, so each post to the
                    // UI thread is guarded.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentRunning())
                                    showNoInternetDialog();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once, on the callback thread and before the status check,
                    // so the error branch can still log it.
                    final String responseData = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A response after onDestroy finds the views released.
                                    if (!isAdded())
                                        return;
                                    // Any exception in parsing or list handling is caught and
                                    // reported with a toast.
                                    try {
                                        BookmarkedPrelimsTests bookmarkedPrelimsTests = new ObjectMapper().readValue(responseData, BookmarkedPrelimsTests.class);
                                        // A full load replaces the list rather than appending to
                                        // it; an empty result leaves the list cleared and shows
                                        // the empty layout.
                                        prelimsTestList.clear();
                                        pbLoadBookmarkedPrelimsTest.setVisibility(View.GONE);
                                        if (bookmarkedPrelimsTests.getPrelimsTestList().size() > 0) {
                                            prelimsTestList.addAll(bookmarkedPrelimsTests.getPrelimsTestList());
                                            prelimsTestAdapter.notifyDataSetChanged();
                                            rvBookmarkedPrelimsTest.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        } else {
                                            showNoBookmarksMessage();
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Prelims Tests Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, "Error while loading Prelims Tests Bookmarks");
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading bookmarks" + responseData);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, "Error while loading bookmarks");
                                }
                            });
                        }
                    }
                    // Runs after both the success and the error branch, so the first-load spinner
                    // is hidden for any status code.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedPrelimsTest.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            // The returned string is ignored; onPostExecute does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }

    /**
     * Fetches the next page, keyed by the bookmarkedOn value of the last item already shown.
     */
    public class GetMorePrelimsTestBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // This is set on the AsyncTask thread before the request is built. It is cleared on
            // the early return below, in onFailure, or after the response on the UI thread.
            isFeedLoading = true;
            String lastFeedTimeStamp;
            try {
                // On an empty list this asks for index -1 (size 0 minus 1), which throws, so the
                // catch returns without sending a request and clears the flag.
                lastFeedTimeStamp = prelimsTestList.get(prelimsTestList.size() - 1).getBookmarkedOn();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error while loading more Prelims Tests - " + e.getMessage());
                showToast(true, "Error more while loading Prelims Tests");
                isFeedLoading = false;
                return null;
            }
            Request request = new Request.Builder()
                    .url("https://prep.example/api/bookmarks/PT/?timestamp=" + lastFeedTimeStamp)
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
                                showToast(true, "Failed to fetch more items. Please check internet connection.");
                                pbLoadMoreItems.setVisibility(View.GONE);
                            }
                        });
                    }
                    // On failure the flag is cleared on the OkHttp thread, without waiting for the
                    // posted UI runnable.
                    isFeedLoading = false;
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String responseData = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A response after onDestroy finds the views released.
                                    if (!isAdded())
                                        return;
                                    try {
                                        BookmarkedPrelimsTests bookmarkedPrelimsTests = new ObjectMapper().readValue(responseData, BookmarkedPrelimsTests.class);
                                        // An empty page marks the end, so later scrolls only hide
                                        // the footer spinner until loadDataFromAPI resets the
                                        // flag.
                                        if (bookmarkedPrelimsTests.getPrelimsTestList().size() > 0) {
                                            // Pages are appended after the items already shown;
                                            // nothing is cleared here.
                                            prelimsTestList.addAll(bookmarkedPrelimsTests.getPrelimsTestList());
                                            prelimsTestAdapter.notifyDataSetChanged();
                                        } else {
                                            HAS_MORE_ITEMS = false;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading more Prelims Tests Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, "Error while loading Prelims Tests Bookmarks");
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading more Prelims Tests bookmarks" + responseData);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, "Error while loading Prelims Tests bookmarks");
                                }
                            });
                        }
                    }
                    // Runs for any status code and clears isFeedLoading on the UI thread, after
                    // the list update posted above.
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private void showNoInternetDialog() {
        // The cast means the host context must be a BookmarksActivity; any other host throws
        // ClassCastException.
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) getContext());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reruns only the first-page request. The dialog cannot be cancelled, so the
                // user must tap it to close it.
                new GetPrelimsTestBookmarks().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Works on the static views of the newest setup, so it needs them to be non-null, that is, not
     * yet released by onDestroy.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedPrelimsTest.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);
        if (isNightModeEnable)
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        else
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
    }
}
