/*
 * Shows the user's bookmarked videos in a vertical RecyclerView inside a NestedScrollView, loaded
 * page by page from a bookmarks endpoint with a bearer token taken from SharedPreferenceManager.
 * onCreateView wires the views and starts the first load. GetVideosBookmarks then replaces the
 * list, and GetMoreVideosBookmarks appends the next page, keyed by the bookmark creation time of
 * the last item. Both tasks only enqueue OkHttp calls; responses are parsed with Jackson and
 * applied on the UI thread, and a 401 sends the user to LoginActivity. isFeedLoading and
 * HAS_MORE_ITEMS gate paging, and several views and the list are static so that
 * showNoBookmarksMessage can run without an instance.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.adapter.bookmarks.BookmarkedVideoAdapter;
import com.tordero.iasprep.model.Video.BookmarkedItemList;
import com.tordero.iasprep.model.bookmarks.BookmarkedVideos;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class VideosBookmarksFragment extends BaseFragment {

    private static final String TAG = VideosBookmarksFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it and the most recent setupBookmarkedVideos call
     * overwrites it; showNoBookmarksMessage and both response handlers draw on it.
     */
    static RecyclerView rvBookmarkedVideos;
    /**
     * Public and static, so code outside this class can reach the adapter; a new one is created
     * each time the views are set up.
     */
    public static BookmarkedVideoAdapter videosAdapter;
    ProgressBar pbLoadBookmarkedVideos, pbLoadMoreItems;
    /**
     * The same list object is handed to the adapter, so clearing or appending here and then
     * calling notifyDataSetChanged keeps the adapter in step. Its last element supplies the
     * timestamp cursor for the next page.
     */
    static ArrayList<BookmarkedItemList> videoListBM;
    /**
     * Recomputed on each scroll event that reaches the bottom, and used only to decide whether to
     * request another page.
     */
    int currentItems, totalItems, scrollOutItems;
    LinearLayoutManager linearLayoutManager;

    NestedScrollView videosBookmarkScroll;
    /**
     * True while a next-page request is in flight, so repeated scroll events at the bottom do not
     * start overlapping requests.
     */
    private Boolean isFeedLoading = false;
    /**
     * Cleared when a next-page response carries an empty list, which stops scroll-triggered
     * paging; loadDataFromAPI sets it back to true.
     */
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Read once during setup and used only to pick the empty-state image.
     */
    static Boolean isNightModeEnable;
    static RelativeLayout noBookmarksLayout;
    static ImageView imgEmptyDrawer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView =  inflater.inflate(R.layout.fragment_mybookmarks_videos, container, false);
        setHasOptionsMenu(true);

        setupBookmarkedVideos(rootView);

        return rootView;
    }


    private void setupBookmarkedVideos(View rootView) {
        pbLoadBookmarkedVideos = (ProgressBar) rootView.findViewById(R.id.pbLoadBookmarkedVideos);
        pbLoadMoreItems = (ProgressBar) rootView.findViewById(R.id.pbLoadMoreItems);
        videosBookmarkScroll = (NestedScrollView) rootView.findViewById(R.id.videosBookmarkScroll);
        noBookmarksLayout = (RelativeLayout) rootView.findViewById(R.id.noBookmarksLayout);

        rvBookmarkedVideos = (RecyclerView)rootView.findViewById(R.id.rvBookmarkedVideos);
        imgEmptyDrawer  = (ImageView)rootView.findViewById(R.id.imgEmptyDrawer);

        // Vertical and not reversed, so the first item returned by the server appears at the top.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBookmarkedVideos.setLayoutManager(linearLayoutManager);
        // Removing the item animator means the full notifyDataSetChanged refreshes below redraw
        // without change animations.
        rvBookmarkedVideos.setItemAnimator(null);

        videoListBM = new ArrayList<>();
        // Hands the adapter this fragment; loadAfterSomeTime, loadMore and showNoBookmarksMessage
        // are its public entry points.
        videosAdapter = new BookmarkedVideoAdapter(getContext(), videoListBM, VideosBookmarksFragment.this);
        rvBookmarkedVideos.setAdapter(videosAdapter);

        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();


        // Loads the next page once the user scrolls down to the end of the list
        videosBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With no child there is nothing to measure, so the bottom check is skipped.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom is reached once scrollY is at least the content height minus the
                    // viewport height; with content 3000 px and viewport 1200 px it fires at
                    // scrollY 1800 or more. It fires only while scrolling down, because scrollY
                    // must exceed oldScrollY.
                    if ((scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY) {

                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // Example: 10 items, the first visible at position 0 and 10 laid-out
                        // children give 0 + 10 >= 10, so the next page is requested.
                        if (currentItems + scrollOutItems >= totalItems) {
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });

        // The first page is fetched as soon as the views are ready.
        loadDataFromAPI();
    }


    /**
     * Shows the main spinner, re-enables paging so a reload can page again, and starts a fresh
     * first-page fetch.
     */
    private void loadDataFromAPI() {

        pbLoadBookmarkedVideos.setVisibility(View.VISIBLE);
        HAS_MORE_ITEMS = true;
        new GetVideosBookmarks().execute();

    }


    /**
     * Starts a next-page fetch only when more items may exist and none is already running;
     * otherwise it just hides the footer spinner.
     */
    private void loadMoreDataFromAPI() {

        if (HAS_MORE_ITEMS && !isFeedLoading) {

            pbLoadMoreItems.setVisibility(View.VISIBLE);
            // Set here on the UI thread before the task starts, so a second scroll event that
            // arrives before doInBackground runs is already blocked.
            isFeedLoading = true;
            new GetMoreVideosBookmarks().execute();

        }else{
            pbLoadMoreItems.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the spinner at once and reloads the first page 2000 ms later. The Handler is bound to
     * the calling thread's Looper, so this must be called from a thread that has one, such as the
     * UI thread.
     */
    public void loadAfterSomeTime(){
        pbLoadBookmarkedVideos.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                loadDataFromAPI();
            }
        }, 2000);
    }

    /**
     * Starts a next-page fetch without checking isFeedLoading or HAS_MORE_ITEMS.
     */
    public void loadMore(){
        pbLoadMoreItems.setVisibility(View.VISIBLE);

        new GetMoreVideosBookmarks().execute();
    }

    /**
     * doInBackground only builds and enqueues the request. The HTTP call finishes later on
     * OkHttp's own thread, so the task completes before any response arrives and onPostExecute has
     * nothing to do.
     */
    public class GetVideosBookmarks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The first page is requested with no timestamp parameter.
            final Request request = new Request.Builder().url("https://bookmarks.example/api/bookmarks/VI/")
                    .get()
                    .addHeader("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            Log.d(TAG, "Video Url -https://bookmarks.example/api/bookmarks/VI/" );

            // enqueue runs the call asynchronously and invokes the callback off the UI thread, so
            // each view change below is posted through runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // getActivity returns null once the fragment is detached, and the UI work is
                    // then skipped.
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The dialog is shown only while isFragmentRunning reports true.
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }

                            }
                        });
                    }


                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() consumes the response body, so it is read once here and the same
                    // text is reused by every branch and log line.
                    final String message=response.body().string();

                    if(response.code()==200){

                        Log.d(TAG, "Response -"+message);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        // Parsing happens before the clear, so a malformed
                                        // response throws into the catch and leaves the current
                                        // items on screen.
                                        BookmarkedVideos bookmarkedVideos = new ObjectMapper().readValue(message, BookmarkedVideos.class);

                                        videoListBM.clear();
                                        pbLoadBookmarkedVideos.setVisibility(View.GONE);

                                        // An empty first page switches to the empty-state layout
                                        // instead of the list.
                                        if (bookmarkedVideos.getBookmarkedItemList().size()> 0) {
                                            videoListBM.addAll(bookmarkedVideos.getBookmarkedItemList());
                                            videosAdapter.notifyDataSetChanged();

                                            rvBookmarkedVideos.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        } else {
                                            showNoBookmarksMessage();
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Videos Bookmarks" + e.getMessage());
                                        e.printStackTrace();

                                        showToast(true, "Error while loading Videos Bookmarks");
                                    }

                                }
                            });
                        }

                    }else if(response.code() ==401){

                        // A 401 opens LoginActivity with CLEAR_TOP and NEW_TASK; startActivity is
                        // called directly from the callback thread.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }else {
                        Log.e(TAG, "Error while loading Videos bookmarks" + message);
                        if(getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true,"Error while loading Videos bookmarks");
                                }
                            });
                        }
                    }

                    // Runs after every HTTP response, whatever its code, so the main spinner is
                    // always hidden once the server answers.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedVideos.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });

            // The return value is not used, because onPostExecute is empty.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String message) {

        }
    }





    /**
     * Fetches the page that follows the last loaded item and appends it to the list.
     */
    public class GetMoreVideosBookmarks extends AsyncTask<String, Void, String> {

        /**
         * Cursor for the next page, copied from the last item in videoListBM.
         */
        String createdOn;

        @Override
        protected String doInBackground(String... params) {

            // Set before the request so the scroll guard in loadMoreDataFromAPI blocks a second
            // page request. It is cleared on the early return below, or after an answer or a
            // failure arrives.
            isFeedLoading = true;
            try{
                // With an empty list the index is -1, so get throws; the catch clears the loading
                // flag and returns without sending a request.
                createdOn = videoListBM.get(videoListBM.size()- 1).getBookmarkCreatedOn();

            }catch (Exception e){
                e.printStackTrace();
                Log.d(TAG, "Error while loading more Videos - "+ e.getMessage());
                showToast(true, "Error more while loading Videos");
                isFeedLoading = false;

                return null;
            }

            // The cursor is appended to the query string exactly as it was stored.
            final Request request = new Request.Builder().url("https://bookmarks.example/api/bookmarks/VI/?timestamp="+createdOn)
                    .get()
                    .addHeader("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {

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

                    // Cleared on the callback thread so that paging can retry after a network
                    // failure.
                    isFeedLoading = false;
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    final String message=response.body().string();

                    if(response.code()==200){

                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        BookmarkedVideos bookmarkedVideos = new ObjectMapper().readValue(message, BookmarkedVideos.class);

                                        // An empty page means the end was reached, so
                                        // HAS_MORE_ITEMS turns false and scrolling stops
                                        // requesting until the next loadDataFromAPI.
                                        if (bookmarkedVideos.getBookmarkedItemList().size() > 0) {
                                            // Appends to the list instead of clearing it, so
                                            // earlier pages stay in place.
                                            videoListBM.addAll(bookmarkedVideos.getBookmarkedItemList());
                                            videosAdapter.notifyDataSetChanged();
                                            rvBookmarkedVideos.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        } else {
                                            HAS_MORE_ITEMS =false;
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading more Videos Bookmarks" + e.getMessage());
                                        e.printStackTrace();
                                        showToast(true, "Error while loading Videos Bookmarks");
                                    }
                                }
                            });
                        }
                    }else if(response.code() ==401){

                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    }else {
                        Log.e(TAG, "Error while loading more Videos bookmarks" + message);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, "Error while loading Videos bookmarks");
                                }
                            });
                        }
                    }

                    // These runnables are queued after the ones the branches above posted, so the
                    // list update runs first and only then is the footer hidden and the flag
                    // cleared.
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
     * The dialog cannot be dismissed without pressing its button. The context is cast to
     * BookmarksActivity, so the fragment must be hosted there.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder((BookmarksActivity) getContext());
        alert.setMessage(R.string.disonnectmessage);
        alert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Retries through the task directly and not through loadDataFromAPI, so neither
                // the spinner nor HAS_MORE_ITEMS is reset.
                new GetVideosBookmarks().execute();

            }
        });
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Static, and it works on the views captured by the most recent setup, so it must run on the
     * UI thread after onCreateView.
     */
    public static void showNoBookmarksMessage(){
        rvBookmarkedVideos.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);

        // The empty-state image follows the night-mode preference read during setup.
        if(isNightModeEnable){
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        }else{
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
        }
    }
}
