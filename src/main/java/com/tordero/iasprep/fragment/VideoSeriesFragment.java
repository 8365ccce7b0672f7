/*
 * Shows a horizontal row of recent videos and a vertical list of video series, both filled from
 * one authenticated HTTP GET. onCreateView wires the views and adapters through setUpVideoSeries
 * and then calls loadDataFromAPI, which starts GetVideoSeries; that task enqueues an OkHttp call
 * whose callback parses the JSON on the UI thread and appends to the two lists behind the
 * adapters. The fragment owns those lists, and onRefresh and onResume clear them before fetching
 * again because the callback only appends. Menu items open a date picker and an announcements
 * screen, and a static flag lets other code force a reload on the next resume.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AnnouncementsActivity;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.videoseries.RecentVideoAdapter;
import com.tordero.iasprep.adapter.videoseries.VideoSeriesWiseAdapter;
import com.tordero.iasprep.model.Video.AllVideoSeries;
import com.tordero.iasprep.model.Video.RecentVideoList;
import com.tordero.iasprep.model.Video.VideoSeriesList;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VideoSeriesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = VideoSeriesFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it; onResume sets it back to false before reloading, so
     * setting it to true once causes at most one reload.
     */
    public static Boolean BOOKMARK_CHANGES = false;


    RecyclerView rvRecentVideoSeries, rvAllVideoSeries;
    ArrayList<VideoSeriesList> videoSeriesListArrayList;
    VideoSeriesWiseAdapter videoSeriesWiseAdapter;
    ArrayList<RecentVideoList> recentVideoSeriesList;
    RecentVideoAdapter recentVideoAdapter;
    SwipeRefreshLayout videoSeriesRefreshLayout;
    LinearLayout videoSeriesLayout;
    RelativeLayout recentVSLayout, noExclusiveContentLayout, turnOffExclusiveModeLayout;
    CustomTextView txtVideoSeries;

    MenuItem menuItem, calendarMenu, announcementsMenu;
    DatePickerDialog datePickerDialog;
    private int currentYear, currentMonth, currentDay;

    /**
     * Only the posted runnable in setUserVisibleHint sets it to true, and nothing sets it back, so
     * the hint-driven refresh happens at most once per instance.
     */
    private boolean _hasLoadedOnce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_series, container, false);

        // Without this call the framework never calls onCreateOptionsMenu for this fragment, and
        // the search, calendar and announcement items would not appear.
        setHasOptionsMenu(true);

        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Video Series");

        videoSeriesRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.videoSeriesRefreshLayout);
        videoSeriesRefreshLayout.setOnRefreshListener(this);
        // The spinner starts 50 pixels above the top and travels down to the height returned by
        // getHeightforSwipeLayout; false turns off scaling of the indicator.
        videoSeriesRefreshLayout.setProgressViewOffset(false, -50, getHeightforSwipeLayout());
        videoSeriesRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Must come before the clear below, because setUpVideoSeries is where
        // recentVideoSeriesList is created; called later, the clear would hit a null field.
        setUpVideoSeries(view);

        recentVideoSeriesList.clear();

        // Starts the first load when the view is created; a later visibility hint can start
        // another one through onRefresh.
        loadDataFromAPI();

        txtVideoSeries.setTypeface(txtVideoSeries.getTypeface(), Typeface.BOLD);
        txtVideoSeries.setText("RECENT VIDEOS");

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The load only happens while the fragment is visible and the hint turns true, and only
        // if no hint-triggered load has run yet. _hasLoadedOnce is set inside the posted runnable,
        // so it stays false until that runnable executes.
        if (isVisible() && isVisibleToUser && !_hasLoadedOnce) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    _hasLoadedOnce = true;
                }
            });
        }
    }


    /**
     * Finds the views and gives each RecyclerView its own layout manager, ArrayList and adapter.
     * The network callback, onRefresh and onResume change these same list objects in place and
     * then notify the adapters.
     */
    public void setUpVideoSeries(View view) {

        videoSeriesLayout = (LinearLayout) view.findViewById(R.id.videoSeriesLayout);
        recentVSLayout = (RelativeLayout) view.findViewById(R.id.recentVSLayout);
        noExclusiveContentLayout = (RelativeLayout) view.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = (RelativeLayout) view.findViewById(R.id.turnOffExclusiveModeLayout);
        txtVideoSeries = (CustomTextView) view.findViewById(R.id.txtVideoSeries);

        rvRecentVideoSeries = (RecyclerView) view.findViewById(R.id.rvRecentVideoSeries);
        rvAllVideoSeries = (RecyclerView) view.findViewById(R.id.rvAllVideoSeries);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRecentVideoSeries.setLayoutManager(linearLayoutManager);
        // With no item animator, notifyDataSetChanged redraws the rows directly instead of
        // animating the changes.
        rvRecentVideoSeries.setItemAnimator(null);

        recentVideoSeriesList = new ArrayList<>();
        recentVideoAdapter = new RecentVideoAdapter(getContext(), recentVideoSeriesList);
        rvRecentVideoSeries.setAdapter(recentVideoAdapter);


        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAllVideoSeries.setLayoutManager(linearLayoutManager2);
        rvAllVideoSeries.setItemAnimator(null);

        videoSeriesListArrayList = new ArrayList<>();
        videoSeriesWiseAdapter = new VideoSeriesWiseAdapter(getContext(), videoSeriesListArrayList);
        rvAllVideoSeries.setAdapter(videoSeriesWiseAdapter);

        Log.d(TAG, videoSeriesListArrayList + " VideoSeriesFragment:-");

        // Turning exclusive mode off writes the preference first and then restarts HomeActivity
        // with NEW_TASK and CLEAR_TASK. That discards the current task, including this fragment,
        // so the next load is built with the preference already false and uses the non-exclusive
        // endpoint.
        turnOffExclusiveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);

                showToast(true, "Switching back to Normal Mode");

                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("pageNumber", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

    }

    /**
     * The menu is built only while the fragment is attached to an activity, and the search item is
     * passed to the base class's searchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (getActivity() != null) {

            inflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            announcementsMenu = menu.findItem(R.id.announcementMenu);
            searchView().setMenuItem(menuItem);


            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // The picker opens on today's date; Calendar.MONTH is zero-based, and
                    // DatePickerDialog expects zero-based months too, so the value is passed
                    // unchanged.
                    final Calendar calendar = Calendar.getInstance();
                    currentYear = calendar.get(Calendar.YEAR);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Intent dateItemIntent = new Intent(getContext(), DateItemsActivity.class);
                            dateItemIntent.putExtra("day", String.valueOf(dayOfMonth));
                            // DatePicker reports months from zero, so a March selection arrives as
                            // 2 and is sent as "3"; day, month and year all travel as strings.
                            dateItemIntent.putExtra("month", String.valueOf(month + 1));
                            dateItemIntent.putExtra("year", String.valueOf(year));
                            dateItemIntent.putExtra("content_type", "VI");

                            setIntentFlag(dateItemIntent);

                            startActivity(dateItemIntent);
                        }
                    }, currentYear, currentMonth, currentDay);

                    datePickerDialog.show();

                    // Returning false leaves the click unconsumed, so the framework still carries
                    // on with its normal menu handling after the dialog is shown.
                    return false;
                }
            });


            announcementsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    Intent announcementsIntent = new Intent(getContext(), AnnouncementsActivity.class);
                    setIntentFlag(announcementsIntent);
                    startActivity(announcementsIntent);

                    return false;
                }
            });
        }
    }

    /**
     * Shows the spinner at once from the calling thread, before the task starts; GetVideoSeries
     * turns it on again from its background thread.
     */
    public void loadDataFromAPI() {
        toggleRefreshLayout(true);
        new GetVideoSeries().execute();
    }


    /**
     * doInBackground only builds the request, enqueues it and returns at once. The response
     * arrives on an OkHttp thread inside the Callback, not in onPostExecute, so any work that must
     * follow the data has to go in the callback.
     */
    private class GetVideoSeries extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... args) {

            // toggleRefreshLayout posts to the UI thread, which is why it can be called from this
            // background thread.
            toggleRefreshLayout(true);

            String apiUrl;

            // The exclusive-mode preference picks the endpoint; the two addresses differ only by
            // the exclusive=true query parameter.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode()) {
                apiUrl = "https://videos.example/api/video-series-list/?exclusive=true";
            } else {
                apiUrl = "https://videos.example/api/video-series-list/";
            }

            // The bearer token comes from shared preferences; if the server rejects it with 401,
            // the response branch below sends the user to the login screen.
            Request request = new Request.Builder().url(apiUrl)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get().build();

            // enqueue runs asynchronously and delivers its callbacks off the main thread, hence
            // the runOnUiThread wrappers around the view changes.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, the retry dialog appears only while an activity is
                    // attached and isFragmentRunning agrees, but the spinner is stopped in every
                    // case.
                    Log.d(TAG, "Request Failure - " + e.toString());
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
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read into a string once, before any branching, because an OkHttp
                    // response body can be consumed only once; the spinner then stops whatever the
                    // status code is.
                    final String message = response.body().string();
                    toggleRefreshLayout(false);

                    Log.d(TAG, "Response ==" + message);

                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        // Making the container visible undoes the GONE that
                                        // onResume sets before a reload.
                                        videoSeriesLayout.setVisibility(View.VISIBLE);
                                        Boolean checkRecentVideoInResponse = false;
                                        JSONObject jsonObject = new JSONObject(message);

                                        // org.json checks that each array is present and not empty
                                        // before any Jackson mapping. For example,
                                        // {"recent_videos_list": [], "video_series_list": [x]}
                                        // gives false and true, so only the series list is filled
                                        // and shown.
                                        if (jsonObject.has("recent_videos_list")) {
                                            if (jsonObject.getJSONArray("recent_videos_list").length() > 0) {
                                                checkRecentVideoInResponse = true;
                                            }
                                        }

                                        Boolean checkVideoSeriesInResponse = false;

                                        if (jsonObject.has("video_series_list")) {
                                            if (jsonObject.getJSONArray("video_series_list").length() > 0) {
                                                checkVideoSeriesInResponse = true;
                                            }
                                        }

                                        Boolean isInternalStudent = SharedPreferenceManager.getInstance(getContext()).isInternalStudent();
                                        Log.d(TAG, "Response==1-else_out");

                                        // With both arrays empty or missing, both sections are
                                        // hidden; the no-content layout is shown only to internal
                                        // students, and other users see neither section.
                                        if (!checkRecentVideoInResponse && !checkVideoSeriesInResponse) {
                                            recentVSLayout.setVisibility(View.GONE);
                                            rvAllVideoSeries.setVisibility(View.GONE);

                                            if (isInternalStudent) {
                                                noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                            }

                                        } else {

                                            noExclusiveContentLayout.setVisibility(View.GONE);

                                            // Jackson maps the whole body into AllVideoSeries only
                                            // when at least one array has items; a mapping error
                                            // falls into the catch below, which logs it and shows
                                            // a toast.
                                            AllVideoSeries videoSeries = new ObjectMapper().readValue(message, AllVideoSeries.class);

                                            if (checkRecentVideoInResponse) {
                                                // This appends to the shared list, so any caller
                                                // that wants a fresh list clears it first, as
                                                // onRefresh and onResume do.
                                                recentVideoSeriesList.addAll(videoSeries.getRecentVideoList());
                                                recentVideoAdapter.notifyDataSetChanged();
                                                recentVSLayout.setVisibility(View.VISIBLE);
                                            }

                                            if (checkVideoSeriesInResponse) {
                                                videoSeriesListArrayList.addAll(videoSeries.getVideoSeriesList());
                                                videoSeriesWiseAdapter.notifyDataSetChanged();
                                                rvAllVideoSeries.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    } catch (Exception e) {
                                        Log.d(TAG, "Error while loading Video Series - " + e.getMessage());
                                        showToast(true, "Error while loading Video Series");

                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // The activity is read once into a local, so the null check and
                        // startActivity use the same instance; LoginActivity starts with NEW_TASK
                        // and CLEAR_TOP.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.d(TAG, "Error while loading Video Series");
                        // Any status other than 200 or 401, such as 500, only logs and shows a
                        // toast, and the lists keep whatever they held before.
                        showToast(true, "Error while loading Video Series");
                    }
                }
            });

            return "kuchbhi";
        }
    }

    /**
     * Called by the swipe gesture and by the first visibility hint. Both lists are emptied and
     * their adapters notified before the reload, so the callback's addAll starts from empty; only
     * the recent section is hidden here.
     */
    @Override
    public void onRefresh() {
        recentVideoSeriesList.clear();
        recentVSLayout.setVisibility(View.GONE);
        recentVideoAdapter.notifyDataSetChanged();
        videoSeriesListArrayList.clear();
        videoSeriesWiseAdapter.notifyDataSetChanged();


        loadDataFromAPI();
    }

    /**
     * Try Again starts GetVideoSeries directly and does not clear the lists first; the builder
     * casts the context to HomeActivity, so the fragment has to be hosted there.
     */
    private void showNoInternetDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity) getContext());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleRefreshLayout(true);
                new GetVideoSeries().execute();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Callable from any thread: it does nothing while detached, and otherwise posts setRefreshing
     * to the UI thread.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoSeriesRefreshLayout.setRefreshing(status);
                }
            });
        }
    }

    /**
     * Reloads only when BOOKMARK_CHANGES is set, clearing the flag first so the next resume skips
     * the reload. The whole container stays hidden until a 200 response makes it visible again.
     */
    @Override
    public void onResume() {
        if (BOOKMARK_CHANGES) {
            BOOKMARK_CHANGES = false;
            recentVideoSeriesList.clear();
            recentVideoAdapter.notifyDataSetChanged();
            videoSeriesListArrayList.clear();
            videoSeriesWiseAdapter.notifyDataSetChanged();
            videoSeriesLayout.setVisibility(View.GONE);
            loadDataFromAPI();
        }

        super.onResume();
    }
}
