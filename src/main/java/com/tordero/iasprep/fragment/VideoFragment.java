/*
 * Shows a paged list of individual videos in a RecyclerView inside a NestedScrollView, fetching
 * each page from a REST endpoint over OkHttp and mapping the JSON with Jackson. onCreateView
 * builds the views through setUpVideo and starts the first fetch, scrolling to the bottom calls
 * loadMoreDataFromAPI for the next page, and swipe-to-refresh resets paging and starts over. Each
 * GetUnGroupedVideos task only enqueues the request; its callback runs on an OkHttp thread and
 * posts list changes to the UI thread. PAGE, HAS_MORE_ITEMS, isVideoLoading and requestGeneration
 * are read and written from both threads, and the options menu opens a date picker or the
 * announcements screen.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AnnouncementsActivity;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.videoseries.SelectedUngroupedVideoAdapter;
import com.tordero.iasprep.model.Video.UngroupedVideos;
import com.tordero.iasprep.model.Video.UngroupedVideosList;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the SwipeRefreshLayout's listener in onCreateView, so a pull-down gesture calls
 * onRefresh.
 */
public class VideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = VideoFragment.class.getSimpleName();

    LinearLayout videoLayout;
    SwipeRefreshLayout videoRefreshLayout;
    public static Boolean BOOKMARK_CHANGES = false;
    RecyclerView rvAllVideo;
    NestedScrollView videoScrollView;
    /**
     * Written by the scroll listener just before the bottom check: attached row count, adapter
     * item count and first visible adapter position.
     */
    public int currentItems;
    public int totalItems;
    public int scrollOutItems;
    LinearLayoutManager verticalLayoutManager;
    /**
     * The same list instance is handed to the adapter, so clearing or appending here changes what
     * the adapter shows once it is notified.
     */
    ArrayList<UngroupedVideosList> ungroupedVideosListArrayList;
    SelectedUngroupedVideoAdapter selectedUngroupedVideoAdapter;
    ProgressBar pbLoadVideos;
    Context context;
    boolean mIsVisibleToUser;
    private boolean _hasLoadedOnce = false;
    /**
     * One-based page number sent as the page query parameter; raised before each load-more
     * request, reset to 1 on refresh, and lowered by one when the no-internet dialog is cancelled.
     */
    public int PAGE = 1;
    /**
     * Set false when a 200 response lacks the individual_video_list key; after that
     * loadMoreDataFromAPI only hides the bottom spinner.
     */
    public Boolean HAS_MORE_ITEMS = true;
    /**
     * Set before a load-more task starts and cleared in both network callbacks, so only one
     * load-more request is outstanding at a time.
     */
    private Boolean isVideoLoading = false;
    /**
     * Each task copies this value when created and onRefresh increments it, so a response from an
     * older task is dropped. Example: a task made at 0 is still in flight when the user refreshes
     * to 1; its response sees 0 != 1 and returns without touching the list.
     */
    private int requestGeneration = 0;
    RelativeLayout noExclusiveContentLayout;
    RelativeLayout turnOffExclusiveModeLayout;
    MenuItem menuItem;
    MenuItem calendarMenu;
    MenuItem announcementsMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        // Notify the system to allow an options menu for this fragment.
        setHasOptionsMenu(true);
        // Keeps the Context returned by the base class's locale setup.
        context = setLocaleBasedOnPref();
        videoRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.videoRefreshLayout);
        videoRefreshLayout.setOnRefreshListener(this);
        // The negative start offset keeps the spinner above the top edge until pulled; its resting
        // position comes from the base class helper.
        videoRefreshLayout.setProgressViewOffset(false, -50, getHeightforSwipeLayout());
        videoRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Must run before loadDataFromAPI, which clears the list that setUpVideo creates.
        setUpVideo(view);
        loadDataFromAPI();
        // The response is posted to the UI thread, which is busy running this method, so this
        // clear happens before any page is appended; PAGE and HAS_MORE_ITEMS go back to their
        // initial values.
        ungroupedVideosListArrayList.clear();
        selectedUngroupedVideoAdapter.notifyDataSetChanged();
        PAGE = 1;
        HAS_MORE_ITEMS = true;
        return view;
    }

    /**
     * Holds today's date, read at the moment the calendar item is tapped, to preselect it in the
     * picker.
     */
    DatePickerDialog datePickerDialog;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu setup is skipped when the fragment is not attached to an activity.
        if (getActivity() != null) {
            //  Inflate the menu; this adds items to the action bar if it is present.
            inflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            announcementsMenu = menu.findItem(R.id.announcementMenu);
            // Hands the search item to the base class's search view.
            searchView().setMenuItem(menuItem);
            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final Calendar calendar = Calendar.getInstance();
                    currentYear = calendar.get(Calendar.YEAR);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Intent intent = new Intent(getContext(), DateItemsActivity.class);
                            intent.putExtra("day", String.valueOf(dayOfMonth));
                            // DatePicker months are zero-based, so March arrives as 2 and is sent
                            // as "3"; day, month and year all travel as strings.
                            intent.putExtra("month", String.valueOf(month + 1));
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("content_type", "VI");
                            setIntentFlag(intent);
                            startActivity(intent);
                        }
                    }, currentYear, currentMonth, currentDay);
                    datePickerDialog.show();
                    // Returning false leaves the item unconsumed, so the host's normal menu
                    // handling still runs.
                    return false;
                }
            });
            announcementsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getContext(), AnnouncementsActivity.class);
                    setIntentFlag(intent);
                    startActivity(intent);
                    return false;
                }
            });
        }
    }

    /**
     * Binds views, creates the list and adapter, and installs the paging scroll listener and the
     * exclusive-mode switch.
     */
    public void setUpVideo(View view) {
        videoLayout = view.findViewById(R.id.videoLayout);
        noExclusiveContentLayout = view.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = view.findViewById(R.id.turnOffExclusiveModeLayout);
        rvAllVideo = view.findViewById(R.id.rvAllVideo);
        videoScrollView = view.findViewById(R.id.videoScrollView);
        pbLoadVideos = view.findViewById(R.id.pbLoadVideos);

        verticalLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvAllVideo.setLayoutManager(verticalLayoutManager);
        // No item animator, so each notifyDataSetChanged after a page load redraws without change
        // animations.
        rvAllVideo.setItemAnimator(null);
        ungroupedVideosListArrayList = new ArrayList<>();
        selectedUngroupedVideoAdapter = new SelectedUngroupedVideoAdapter(getContext(), ungroupedVideosListArrayList);
        rvAllVideo.setAdapter(selectedUngroupedVideoAdapter);
        Log.d(TAG, "VideoFragment:-" + ungroupedVideosListArrayList);

        videoScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Guards against a scroll view that has no child yet.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Bottom is reached when scrollY is at least content height minus viewport
                    // height, e.g. content 3000px and viewport 1200px fire at scrollY 1800 or
                    // more, and only while scrolling down.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        currentItems = verticalLayoutManager.getChildCount();
                        totalItems = verticalLayoutManager.getItemCount();
                        scrollOutItems = verticalLayoutManager.findFirstVisibleItemPosition();
                        // True when the attached rows reach the end of the adapter, e.g. 10 rows
                        // attached from position 0 with 10 items gives 10 >= 10.
                        if (currentItems + scrollOutItems >= totalItems) {
                            // Shown before the guard in loadMoreDataFromAPI, which hides it again
                            // when no request goes out.
                            pbLoadVideos.setVisibility(View.VISIBLE);
                            loadMoreDataFromAPI();
                        }
                    }
                }
            }
        });

        turnOffExclusiveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns exclusive mode off, then restarts HomeActivity on page 1 so the app
                // reloads in normal mode.
                SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);
                showToast(true, "Switching back to Normal Mode");
                Intent newIntent = new Intent(getContext(), HomeActivity.class);
                newIntent.putExtra("pageNumber", 1);
                // Together these flags discard the current task's activities, so the home screen
                // is rebuilt from scratch.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(newIntent);
            }
        });
    }

    /**
     * Clears the list without notifying the adapter, shows the pull-to-refresh spinner and fetches
     * the current PAGE; it does not reset PAGE itself, so callers do that first.
     */
    public void loadDataFromAPI() {
        ungroupedVideosListArrayList.clear();
        toggleRefreshLayout(true);
        new GetUnGroupedVideos().execute();
    }

    private void loadMoreDataFromAPI() {
        // Paging uses the bottom progress bar, so the pull-to-refresh spinner is hidden here.
        toggleRefreshLayout(false);
        if (HAS_MORE_ITEMS && !isVideoLoading) {
            // Block further page requests until this one completes
            isVideoLoading = true;
            // Raised before the task is created, so doInBackground builds its URL for the next
            // page.
            PAGE += 1;
            pbLoadVideos.setVisibility(View.VISIBLE);
            new GetUnGroupedVideos().execute();
        } else {
            pbLoadVideos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Emptying and notifying first clears the screen at once, before the new first page
        // arrives.
        ungroupedVideosListArrayList.clear();
        selectedUngroupedVideoAdapter.notifyDataSetChanged();

        //Reset PAGE and HAS_MORE_ITEMS when refreshing
        PAGE = 1;
        HAS_MORE_ITEMS = true;
        // Bumped before loadDataFromAPI so the new task copies the new value while older in-flight
        // tasks become stale.
        requestGeneration++;

        loadDataFromAPI();
    }

    /**
     * The background step only builds and enqueues an OkHttp request, so doInBackground returns
     * before the response arrives and all results are handled in the Callback.
     */
    private class GetUnGroupedVideos extends AsyncTask<String, Void, String> {
        /**
         * Field initializer runs when the task is constructed, fixing the generation that the
         * later response is checked against.
         */
        private final int generation = requestGeneration;

        @Override
        protected String doInBackground(String... strings) {

            String subscriptionURL;
            // Exclusive mode adds exclusive=true to the query; PAGE is read here at build time.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode()) {
                subscriptionURL = "https://videoapp.example/api/individual-videos-list/?page=" + PAGE + "&exclusive=true";
            } else {
                subscriptionURL = "https://videoapp.example/api/individual-videos-list/?page=" + PAGE;
            }
            Log.d(TAG, "URL - " + subscriptionURL);

            Request request = new Request.Builder()
                    .url(subscriptionURL)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            Call call = getRESTClient().newCall(request);


            call.enqueue(new Callback() {

                // Runs on an OkHttp thread; isVideoLoading is cleared so a later scroll can retry,
                // while view changes are posted to the UI thread and the dialog appears only if
                // the fragment is still running.
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    isVideoLoading = false;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbLoadVideos.setVisibility(View.GONE);
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    // toggleRefreshLayout posts to the UI thread itself, so it can be called from
                    // this callback.
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read once into a string that serves both logging and parsing.
                    final String message = response.body().string();
                    Log.d(TAG, "ATTEMPT RESPONSE " + message);
                    toggleRefreshLayout(false);

                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Drops responses from tasks created before the latest
                                    // refresh.
                                    if (generation != requestGeneration) {
                                        return;
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);
                                        // The key's presence decides whether pages remain. An
                                        // empty list on page 1 shows the no-content layout; an
                                        // empty list on a later page leaves earlier items in
                                        // place.
                                        if (jsonObject.has("individual_video_list")) {
                                            // The body is parsed twice: JSONObject for the key
                                            // check, Jackson to map it into UngroupedVideos.
                                            UngroupedVideos ungroupedVideos = new ObjectMapper().readValue(message, UngroupedVideos.class);
                                            if (ungroupedVideos.getUngroupedVideosList().size() > 0) {
                                                noExclusiveContentLayout.setVisibility(View.GONE);
                                                rvAllVideo.setVisibility(View.VISIBLE);

                                                // Appends, so pages accumulate in the order their
                                                // responses arrive.
                                                ungroupedVideosListArrayList.addAll(ungroupedVideos.getUngroupedVideosList());
                                                Log.d(TAG, "Array list " + ungroupedVideosListArrayList.size());

                                                selectedUngroupedVideoAdapter.notifyDataSetChanged();
                                            } else if (PAGE == 1) {
                                                noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                                rvAllVideo.setVisibility(View.GONE);
                                            }
                                        } else {
                                            HAS_MORE_ITEMS = false;
                                        }
                                    } catch (JSONException e) {
                                        Log.d(TAG, "Error while getting individual videos - " + e.getMessage());
                                        e.printStackTrace();
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    } catch (JsonMappingException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    } else if (response.code() == 401) {
                        // A 401 status sends the user to the login screen when the fragment is
                        // still attached.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent loginIntent = new Intent(activity, LoginActivity.class);
                            setIntentFlag(loginIntent);
                            activity.startActivity(loginIntent);
                        }
                    } else {
                        Log.e(TAG, "Error while fetching Videos - " + message);
                        showToast(true, "Error while fetching Videos");
                    }
                    try {
                        // Any exception from the base class's hideProgressBar is logged and
                        // ignored so the loading flag below still gets reset.
                        hideProgressBar();
                    } catch (Exception ex) {
                        Log.d(TAG, "error while hiding progressbar");
                    }
                    // Reset for every status code, so a 401 or error response does not block later
                    // page loads.
                    isVideoLoading = false;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                pbLoadVideos.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            return "kuchbhi";
        }
    }

    /**
     * Requires the fragment's context to be a HomeActivity because of the cast. Cancelling steps
     * PAGE back one so the next bottom scroll asks for the same page again, e.g. a failed page 3
     * cancelled returns PAGE to 2, and the next scroll raises it back to 3.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(((HomeActivity) getContext()));
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton(("Try Again"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                toggleRefreshLayout(true);
                // Retries with the current PAGE, and the new task copies the current
                // requestGeneration.
                new GetUnGroupedVideos().execute();
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (PAGE > 1) {
                    PAGE -= 1;
                }
            }
        });
        builder.show();
    }

    /**
     * Posts to the UI thread so background callbacks can call it; does nothing once the fragment
     * is detached.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoRefreshLayout.setRefreshing(status);
                }
            });
        }
    }
}
