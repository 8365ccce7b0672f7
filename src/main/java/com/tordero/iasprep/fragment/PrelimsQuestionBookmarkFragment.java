/*
 * Lists the user's bookmarked prelims questions and pages through them by timestamp. onCreateView
 * wires the views and adapter, and loadDataFromAPI then fetches the first page, which replaces the
 * list's contents. When a downward scroll reaches the bottom of the NestedScrollView,
 * loadMoreDataFromAPI asks for the page after the last item's bookmark creation time and appends
 * it. Each AsyncTask only builds and enqueues an OkHttp request. Results arrive on OkHttp callback
 * threads and are posted to the UI thread before the list or views change. isFeedLoading and
 * HAS_MORE_ITEMS decide whether another page is requested.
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
import com.tordero.iasprep.adapter.bookmarks.BookmarkedPrelimsQuestionAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedPrelimsQuestion;
import com.tordero.iasprep.model.feed.PrelimsQuestionFeed;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PrelimsQuestionBookmarkFragment extends BaseFragment {

    private static final String TAG = PrelimsQuestionBookmarkFragment.class.getSimpleName();
    /**
     * The static view and list fields let the static showNoBookmarksMessage reach them. Each
     * onCreateView overwrites them with the newest instance's views.
     */
    static RecyclerView rvBookmarkedPrelimsQuestion;
    ProgressBar pbLoadBookmarkedPrelimsQuestion, pbLoadMoreItems;
    static ArrayList<PrelimsQuestionFeed> prelimsQuestionList;
    public static BookmarkedPrelimsQuestionAdapter prelimsQuestionAdapter;
    NestedScrollView prelimsQuestionBookmarkScroll;
    LinearLayoutManager linearLayoutManager;
    int currentItems, scrollOutItems, totalItems;
    /**
     * True while a load-more request is in flight, so repeated scroll events do not start a second
     * one.
     */
    private Boolean isFeedLoading = false;
    static RelativeLayout noBookmarksLayout;
    static Boolean isNightModeEnable;
    static ImageView imgEmptyDrawer;
    /**
     * Set to false once a load-more page comes back empty. Only loadDataFromAPI sets it back to
     * true.
     */
    public Boolean HAS_MORE_ITEMS = true;

    public PrelimsQuestionBookmarkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prelims_question_bookmark, container, false);
        setHasOptionsMenu(true);
        setupBookmarkedPrelimsTests(view);
        loadDataFromAPI();
        return view;
    }

    private void setupBookmarkedPrelimsTests(View view) {
        pbLoadBookmarkedPrelimsQuestion = (ProgressBar) view.findViewById(R.id.pbLoadBookmarkedPrelimsQuestion);
        pbLoadMoreItems = (ProgressBar) view.findViewById(R.id.pbLoadMoreItems);
        prelimsQuestionBookmarkScroll = (NestedScrollView) view.findViewById(R.id.prelimsQuestionBookmarkScroll);
        noBookmarksLayout = (RelativeLayout) view.findViewById(R.id.noBookmarksLayout);
        imgEmptyDrawer = (ImageView) view.findViewById(R.id.imgEmptyDrawer);

        rvBookmarkedPrelimsQuestion = (RecyclerView) view.findViewById(R.id.rvBookmarkedPrelimsQuestion);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBookmarkedPrelimsQuestion.setLayoutManager(linearLayoutManager);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        rvBookmarkedPrelimsQuestion.setItemAnimator(null);
        prelimsQuestionList = new ArrayList<>();
        // The adapter is given this same list object, so the later clear and addAll calls followed
        // by notifyDataSetChanged show up on screen.
        prelimsQuestionAdapter = new BookmarkedPrelimsQuestionAdapter(getContext(), prelimsQuestionList, this);
        rvBookmarkedPrelimsQuestion.setAdapter(prelimsQuestionAdapter);
        // Night mode is read once here and later picks the empty-state image.
        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

        prelimsQuestionBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll view's last child is its content. The bottom is reached when scrollY
                // is at least the content height minus the viewport height: with 3000 px of
                // content and a 1200 px viewport, that means scrollY of 1800 or more. scrollY >
                // oldScrollY limits loading to downward scrolls.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                        // load new items
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // Visible count plus first visible index covers the last item. For
                        // example, 5 visible rows starting at index 15 with 20 items gives 20 >=
                        // 20, so more are requested.
                        if ((currentItems + scrollOutItems) >= totalItems) {
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });
    }

    /**
     * HAS_MORE_ITEMS is reset so paging can resume after a refresh. isFeedLoading is left
     * unchanged.
     */
    public void loadDataFromAPI() {
        pbLoadBookmarkedPrelimsQuestion.setVisibility(View.VISIBLE);
        HAS_MORE_ITEMS = true;
        new GetPrelimsQuestionBookmarks().execute();
    }

    /**
     * The spinner appears at once and the first page is requested 2000 ms later. The Handler posts
     * to the looper of the thread that calls this method.
     */
    public void loadAfterSomeTime() {
        pbLoadBookmarkedPrelimsQuestion.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                loadDataFromAPI();
            }
        }, 2000);
    }

    /**
     * Starts a request only when more pages may exist and none is loading. Otherwise it just hides
     * the footer spinner.
     */
    private void loadMoreDataFromAPI() {
        if (HAS_MORE_ITEMS && !isFeedLoading) {
            pbLoadMoreItems.setVisibility(View.VISIBLE);
            isFeedLoading = true;
            new GetMorePrelimsQuestionBookmarks().execute();
        } else {
            pbLoadMoreItems.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike loadMoreDataFromAPI, this checks neither HAS_MORE_ITEMS nor isFeedLoading before
     * starting a request.
     */
    public void loadMore() {
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMorePrelimsQuestionBookmarks().execute();
    }

    /**
     * The host context must be a BookmarksActivity or the cast throws. The dialog can only be left
     * through "Try Again", which reruns the first-page task directly, without showing the main
     * spinner or resetting HAS_MORE_ITEMS.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((BookmarksActivity) getContext());
        dialogBuilder.setMessage(R.string.disonnectmessage);
        dialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetPrelimsQuestionBookmarks().execute();
            }
        });
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * Static, so it works on the views stored by the most recent onCreateView. It hides the list,
     * shows the empty layout and picks the image for the current theme.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedPrelimsQuestion.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);
        if (isNightModeEnable) {
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        } else {
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
        }
    }

    /**
     * Loads the page after the last loaded bookmark. doInBackground only enqueues the call and
     * returns, so the returned string and the empty onPostExecute play no part. All results are
     * handled in the OkHttp callbacks.
     */
    public class GetMorePrelimsQuestionBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String timeStamp = "";
            isFeedLoading = true;
            try {
                // The paging cursor is the last item's bookmark creation time. On an empty list
                // get(-1) throws, and the catch clears isFeedLoading and returns without sending a
                // request.
                timeStamp = prelimsQuestionList.get(prelimsQuestionList.size() - 1).getBookmarkCreatedOn();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Error while loading more Prelims Tests" + " - " + e.getMessage());
                showToast(true, "Error more while loading Prelims Tests");
                isFeedLoading = false;
                return null;
            }
            // The timestamp goes out as the timestamp query parameter.
            Request request = new Request.Builder()
                    .url("https://exam-prep.example/api/bookmarks/PQ/" + "?timestamp=" + timeStamp)
                    .get()
                    .build();
            // Request objects cannot be changed, so newBuilder makes a copy that carries the
            // Bearer token from preferences in the Authorization header.
            String authHeaderValue = "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken();
            request = request.newBuilder().addHeader("Authorization", authHeaderValue).build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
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
                    // Cleared on the callback thread even when no activity is attached, so later
                    // scrolls can retry.
                    isFeedLoading = false;
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once, before the status check, so error responses can be
                    // logged too.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedPrelimsQuestion bookmarkedPrelimsQuestion = new ObjectMapper().readValue(message, BookmarkedPrelimsQuestion.class);
                                        // An empty page stops further scroll-triggered loads until
                                        // a refresh. A non-empty page is appended after the items
                                        // already listed.
                                        if (bookmarkedPrelimsQuestion.getPrelimsQuestionList().size() > 0) {
                                            prelimsQuestionList.addAll(bookmarkedPrelimsQuestion.getPrelimsQuestionList());
                                            prelimsQuestionAdapter.notifyDataSetChanged();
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
                        Log.e(TAG, "Error while loading more Prelims Tests bookmarks" + message);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, "Error while loading Prelims Tests bookmarks");
                                }
                            });
                        }
                    }
                    // Posted after the result handling on the same UI queue, so it runs after it.
                    // The footer spinner is hidden and the loading flag cleared for both 200 and
                    // other status codes.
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
        }
    }

    /**
     * Loads the first page. Like the load-more task, it only enqueues the request, and its
     * callbacks do the work.
     */
    public class GetPrelimsQuestionBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Request request = new Request.Builder()
                    .url("https://exam-prep.example/api/bookmarks/PQ/")
                    .get()
                    .build();
            String authHeaderValue = "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken();
            request = request.newBuilder().addHeader("Authorization", authHeaderValue).build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry dialog appears only when isFragmentRunning() returns
                                // true at the time the post runs.
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String message = response.body().string();
                    // The whole response body is written to the debug log.
                    Log.d(TAG, "Prelims Question " + message);
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookmarkedPrelimsQuestion bookmarkedPrelimsQuestion = null;
                                    try {
                                        bookmarkedPrelimsQuestion = new ObjectMapper().readValue(message, BookmarkedPrelimsQuestion.class);
                                        // The list is cleared before adding, so a refresh replaces
                                        // old items instead of appending. It is cleared even when
                                        // the new page is empty, and the empty state is then
                                        // shown.
                                        prelimsQuestionList.clear();
                                        pbLoadBookmarkedPrelimsQuestion.setVisibility(View.GONE);
                                        if (bookmarkedPrelimsQuestion.getPrelimsQuestionList().size() > 0) {
                                            prelimsQuestionList.addAll(bookmarkedPrelimsQuestion.getPrelimsQuestionList());
                                            prelimsQuestionAdapter.notifyDataSetChanged();
                                            // Shows the list again and hides the empty layout, in
                                            // case an earlier load had switched to the empty
                                            // state.
                                            rvBookmarkedPrelimsQuestion.setVisibility(View.VISIBLE);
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
                        Log.e(TAG, "Error while loading bookmarks" + message);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, "Error while loading bookmarks");
                                }
                            });
                        }
                    }
                    // Hides the main spinner for every status code. For a non-200 response,
                    // nothing else hides it.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedPrelimsQuestion.setVisibility(View.GONE);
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
