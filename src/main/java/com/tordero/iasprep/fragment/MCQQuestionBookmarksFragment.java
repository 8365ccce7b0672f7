/*
 * Shows the user's bookmarked multiple-choice questions in a list that loads one page at a time
 * from a bookmarks endpoint. onCreateView binds the views and calls loadDataFromAPI, which runs
 * GetQuestionBookmarks to replace the list with the first page. Scrolling the NestedScrollView to
 * the bottom runs GetMoreQuestionBookmarks, which sends the last item's bookmarkedOn value as a
 * timestamp query parameter and appends the results. The list, adapter and empty-state views are
 * static, so the static helpers removeMCQ and showNoBookmarksMessage act on whichever instance
 * last ran setupBookmarkedQuestions. OkHttp callbacks run off the main thread and post every view
 * change through runOnUiThread.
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
import com.tordero.iasprep.adapter.bookmarks.BookmarkedQuestionsAdapter;
import com.tordero.iasprep.model.bookmarks.BookmarkedQuestions;
import com.tordero.iasprep.model.mcq.QuestionSolution;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class MCQQuestionBookmarksFragment extends BaseFragment {

    private static final String TAG = MCQQuestionBookmarksFragment.class.getSimpleName();

    ProgressBar pbLoadBookmarkedQuestions;
    /**
     * True while a next-page request is running. It is set before and inside
     * GetMoreQuestionBookmarks, and cleared after a response, after a network failure, or when no
     * timestamp could be read.
     */
    private Boolean isFeedLoading = false;
    NestedScrollView mcqQuestionsBookmarkScroll;
    ProgressBar pbLoadMoreItems;

    /**
     * These three values are snapshots from the layout manager, refreshed on each downward scroll
     * that reaches the bottom, and only read inside the scroll listener.
     */
    int scrollOutItems;
    int totalItems;
    int currentItems;
    /**
     * Each full load resets this to true, and an empty next page sets it to false. While it is
     * false, loadMoreDataFromAPI requests no more pages.
     */
    public Boolean HAS_MORE_ITEMS = true;

    LinearLayoutManager linearLayoutManager;
    /**
     * These static fields are shared by all instances and are null until setupBookmarkedQuestions
     * runs, so the static methods below depend on that call.
     */
    static BookmarkedQuestionsAdapter questionAdapter;
    static ArrayList<QuestionSolution> questionList;
    static RecyclerView rvBookmarkedQuestions;
    static RelativeLayout noBookmarksLayout;
    static ImageView imgEmptyDrawer;

    Context context;
    /**
     * Read once during setup, and used only to choose the empty-state image.
     */
    static Boolean isNightModeEnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mybookmarks_mcq_questions, container, false);
        setHasOptionsMenu(true);
        // The returned context is used for every string lookup in this class and is passed to the
        // adapter, so it must be set before any callback fires.
        context = setLocaleBasedOnPref();
        // Views must be bound first, because loadDataFromAPI shows the progress bar right away.
        setupBookmarkedQuestions(view);
        loadDataFromAPI();
        return view;
    }

    private void setupBookmarkedQuestions(View view) {
        pbLoadBookmarkedQuestions = view.findViewById(R.id.pbLoadBookmarkedQuestions);
        mcqQuestionsBookmarkScroll = view.findViewById(R.id.mcqQuestionsBookmarkScroll);
        pbLoadMoreItems = view.findViewById(R.id.pbLoadMoreItems);
        noBookmarksLayout = view.findViewById(R.id.noBookmarksLayout);
        rvBookmarkedQuestions = view.findViewById(R.id.rvBookmarkedQuestions);
        imgEmptyDrawer = view.findViewById(R.id.imgEmptyDrawer);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvBookmarkedQuestions.setLayoutManager(linearLayoutManager);
        rvBookmarkedQuestions.setItemAnimator(null);
        questionList = new ArrayList<QuestionSolution>();
        // The adapter is given this fragment and the locale context, along with the shared list it
        // displays.
        questionAdapter = new BookmarkedQuestionsAdapter(getContext(), questionList, this, context);
        rvBookmarkedQuestions.setAdapter(questionAdapter);
        isNightModeEnable = SharedPreferenceManager.getInstance(getActivity()).isNightModeEnabled();

        // Load the next page when scrolled down to the bottom of the list
        mcqQuestionsBookmarkScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Guards against a scroll view with no children, since getChildAt would return
                // null.
                if(v.getChildAt(v.getChildCount()-1) != null){
                    // Fires only at the bottom while moving down. For example, with a 3000px child
                    // in a 1000px viewport, the bottom is reached once scrollY is 2000 or more.
                    if((scrollY >= (v.getChildAt(v.getChildCount()-1).getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY){
                        currentItems = linearLayoutManager.getChildCount();
                        totalItems = linearLayoutManager.getItemCount();
                        scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                        // For example, with 5 rows laid out, first visible position 15 and 20
                        // items in total, 5 + 15 >= 20 requests the next page.
                        if(currentItems + scrollOutItems >= totalItems){
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });

    }


    /**
     * A full reload resets HAS_MORE_ITEMS, so paging works again after an earlier empty page.
     */
    private void loadDataFromAPI() {
        pbLoadBookmarkedQuestions.setVisibility(View.VISIBLE);
        HAS_MORE_ITEMS = true;
        new GetQuestionBookmarks().execute();
    }

    private void loadMoreDataFromAPI() {
        // This guard stops further requests after an empty page. It also stops a second page
        // request while one is in flight. isFeedLoading is set here before the task starts and
        // cleared after the response.
        if(HAS_MORE_ITEMS && !isFeedLoading) {
            isFeedLoading = true;
            pbLoadMoreItems.setVisibility(View.VISIBLE);
            new GetMoreQuestionBookmarks().execute();
        }
        else
            pbLoadMoreItems.setVisibility(View.GONE);
    }

    /**
     * doInBackground only enqueues the OkHttp call and returns at once. All parsing and UI work
     * happens in the callbacks, and onPostExecute does nothing.
     */
    public class GetQuestionBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Request request = new Request.Builder()
                    .url("https://app.example/api/bookmarks/DMQ/")
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // If the fragment is no longer attached, getActivity is null and the result is
                    // dropped without touching any view.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is shown only while the fragment is still running, so
                                // no dialog is built for a fragment that is stopping.
                                if (isFragmentRunning())
                                    showNoInternetDialog();
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check, so error responses can also be
                    // logged. An OkHttp body can be consumed only once.
                    String message = response.body().string();
                    if (response.code() == 200) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedQuestions bookmarkedQuestions = new ObjectMapper().readValue(message, BookmarkedQuestions.class);
                                        Log.d(TAG, "bookmarkedQuestions = " + message);
                                        // Clearing before adding makes a reload replace the list
                                        // instead of appending to it. If parsing throws, this line
                                        // has not run yet, so the old list stays as it was.
                                        questionList.clear();
                                        pbLoadBookmarkedQuestions.setVisibility(View.GONE);
                                        if(bookmarkedQuestions.getQuestionList().size() > 0) {
                                            questionList.addAll(bookmarkedQuestions.getQuestionList());
                                            questionAdapter.notifyDataSetChanged();
                                            rvBookmarkedQuestions.setVisibility(View.VISIBLE);
                                            noBookmarksLayout.setVisibility(View.GONE);
                                        }
                                        else {
                                            // An empty first page switches to the empty-state
                                            // layout and hides the list.
                                            showNoBookmarksMessage();
                                        }
                                    } catch (Exception exception) {
                                        Log.e(TAG, "Error while loading MCQ Question Bookmarks" + exception.getMessage());
                                        exception.printStackTrace();
                                        showToast(true, context.getResources().getString(R.string.error_loading_mcq_bookmark));
                                    }
                                }
                            });
                        }

                    } else {
                        Log.e(TAG, "Error while loading MCQ Question bookmarks" + message);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, context.getResources().getString(R.string.error_loading_mcq_bookmark));
                                }
                            });
                        }
                    }
                    // Hides the first-load spinner after any response, success or error. A network
                    // failure instead leads to the retry dialog.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadBookmarkedQuestions.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            // Any non-null value will do here, because onPostExecute ignores the result.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Loads the next page by using the last loaded item's bookmarkedOn value as a cursor. Like the
     * first-page task, it only enqueues the call and lets the callbacks update the list.
     */
    public class GetMoreQuestionBookmarks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            isFeedLoading = true;
            String timeStamp = null;
            try {
                // When the list is empty, get(-1) throws. Returning null tells onPostExecute to
                // report the error and clear the loading flag.
                timeStamp = questionList.get(questionList.size() - 1).getBookmarkedOn();
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.d(TAG, "Error while loading more MCQs - " + exception.getMessage());
                return null;
            }
            Request request = new Request.Builder()
                    .url("https://app.example/api/bookmarks/DMQ/?timestamp=" + timeStamp)
                    .get()
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(true, context.getResources().getString(R.string.failed_loading_articles));
                                pbLoadMoreItems.setVisibility(View.GONE);
                            }
                        });
                    }
                    // Cleared directly on the OkHttp thread, so it is reset even when no activity
                    // is available to update the UI.
                    isFeedLoading = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String message = response.body().string();
                    if (response.code() == 200) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BookmarkedQuestions bookmarkedQuestions = new ObjectMapper().readValue(message, BookmarkedQuestions.class);
                                        // A non-empty page is appended after the existing items.
                                        // An empty page ends scroll-triggered paging until the
                                        // next full load.
                                        if (bookmarkedQuestions.getQuestionList().size() > 0) {
                                            questionList.addAll(bookmarkedQuestions.getQuestionList());
                                            questionAdapter.notifyDataSetChanged();
                                        } else
                                            HAS_MORE_ITEMS = false;
                                    } catch (Exception exception) {
                                        Log.e(TAG, "Error while loading more Question Bookmarks" + exception.getMessage());
                                        exception.printStackTrace();
                                        showToast(true, context.getResources().getString(R.string.error_loading_more_mcq_bookmark));
                                    }
                                }
                            });
                        }
                    } else {
                        Log.e(TAG, "Error while loading more Question bookmarks" + message);
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(true, context.getResources().getString(R.string.error_loading_more_mcq_bookmark));
                                }
                            });
                        }
                    }
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hiding the spinner and clearing the flag together on the UI
                                // thread lets the next scroll start a new request.
                                pbLoadMoreItems.setVisibility(View.GONE);
                                isFeedLoading = false;
                            }
                        });
                    }
                }
            });
            // A non-null result tells onPostExecute that the call was queued, so it does nothing.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
            // Null comes only from the early return when no timestamp could be read.
            if (result == null) {
                pbLoadMoreItems.setVisibility(View.GONE);
                showToast(true, context.getResources().getString(R.string.error_loading_mcq_bookmark));
                isFeedLoading = false;
            }
        }
    }

    private void showNoInternetDialog() {
        // Casts the host context to BookmarksActivity, so this dialog works only inside that
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder((BookmarksActivity) getContext());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Retry runs the first-page task directly. It neither shows the progress bar nor
                // resets HAS_MORE_ITEMS.
                new MCQQuestionBookmarksFragment.GetQuestionBookmarks().execute();
            }
        });

        // The dialog cannot be cancelled, so it closes only through the retry button.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Static, so other classes can show the empty state. It uses the static views and night-mode
     * flag set during setup.
     */
    public static void showNoBookmarksMessage() {
        rvBookmarkedQuestions.setVisibility(View.GONE);
        noBookmarksLayout.setVisibility(View.VISIBLE);
        if(isNightModeEnable)
            imgEmptyDrawer.setImageResource(R.drawable.lost_error_image_transparent);
        else
            imgEmptyDrawer.setImageResource(R.drawable.empty_box);
    }

    /**
     * position is an index into questionList, and an out-of-range index throws
     * IndexOutOfBoundsException. Removing the last item switches to the empty-state layout.
     */
    public static void removeMCQ(int position) {
        questionList.remove(position);
        questionAdapter.notifyDataSetChanged();
        if(questionList.size() == 0)
            showNoBookmarksMessage();
    }

    /**
     * Shows the spinner now and reloads after 2000 ms. new Handler() uses the calling thread's
     * Looper, so this must be called from a thread that has one, such as the main thread.
     */
    public void loadAfterSomeTime() {
        pbLoadBookmarkedQuestions.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDataFromAPI();
            }
        }, 2000L);
    }

    /**
     * Unlike loadMoreDataFromAPI, this starts the next-page task without checking HAS_MORE_ITEMS
     * or isFeedLoading. The task sets isFeedLoading itself.
     */
    public void loadMore() {
        pbLoadMoreItems.setVisibility(View.VISIBLE);
        new GetMoreQuestionBookmarks().execute();
    }
}
