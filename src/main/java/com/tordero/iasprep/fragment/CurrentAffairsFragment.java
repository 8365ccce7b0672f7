/*
 * Shows current affairs as a horizontal strip of recent items above a vertical list of months,
 * both filled from one authenticated GET request. onResume and pull-to-refresh each clear the two
 * backing lists, notify their adapters and call loadDataFromAPI, which starts a GetCurrentAffairs
 * task. That task only enqueues an OkHttp call, and the callback parses the JSON on the UI thread
 * into the same lists the adapters were built with. The options menu adds a date picker that opens
 * DateItemsActivity for the chosen day, plus an announcements entry. The exclusive-mode preference
 * picks the query and decides what an empty response shows, and a button on the no-content layout
 * turns that mode off and restarts HomeActivity.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.tordero.iasprep.adapter.currentaffairs.MonthCurrentAffairsAdapter;
import com.tordero.iasprep.adapter.currentaffairs.RecentCurrentAffairsAdapter;
import com.tordero.iasprep.model.currentaffairs.MonthCurrentAffairs;
import com.tordero.iasprep.model.currentaffairs.MonthwiseCurrentAffairs;
import com.tordero.iasprep.model.feed.CurrentAffairFeed;
import com.tordero.iasprep.util.CustLinearLayoutManager;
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

/**
 * Implements OnRefreshListener so that onCreateView can register the fragment itself as the swipe
 * layout's refresh handler.
 */
public class CurrentAffairsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private static final String TAG = CurrentAffairsFragment.class.getSimpleName();
    LinearLayout currentAffairsLayout;
    RelativeLayout recentCAsLayout;
    /**
     * Localized context from setLocaleBasedOnPref, used for every string lookup and passed to both
     * adapters, so the text follows the language preference rather than getContext().
     */
    Context context;
    RelativeLayout noExclusiveContentLayout,turnOffExclusiveModeLayout;
    /**
     * Reset to false on every onResume; nothing else in this class reads or sets it.
     */
    public static Boolean BOOKMARK_CHANGES = false;
    SwipeRefreshLayout currentAffairsRefreshLayout;
    CustomTextView txtCurrentAffairs;
    RecyclerView rvRecentCurrentAffairs, rvAllMonthsCurrentAffairs;
    /**
     * These lists are shared by reference with their adapters, so they must be changed in place
     * (clear/addAll) and then notified; assigning a new list would leave the adapter showing the
     * old one.
     */
    ArrayList<CurrentAffairFeed> recentCurrentAffairs;
    ArrayList<MonthCurrentAffairs> monthCurrentAffairs;
    RecentCurrentAffairsAdapter recentCurrentAffairsAdapter;
    MonthCurrentAffairsAdapter monthCurrentAffairsAdapter;
    MenuItem menuItem,calendarMenu,announcementsMenu;
    /**
     * Today's date, refreshed on each calendar click; currentMonth is zero-based, as
     * Calendar.MONTH returns it.
     */
    private int currentDay, currentMonth, currentYear;
    DatePickerDialog datePickerDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_current_affairs, container,false);
        // Without this call onCreateOptionsMenu is never invoked, and the search, calendar and
        // announcement items never appear.
        setHasOptionsMenu(true);
        // Must run before setupCurrentAffairs, which reads context for strings and adapters and
        // would throw on a null value.
        context = setLocaleBasedOnPref();
        currentAffairsRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.currentAffairsRefreshLayout);
        currentAffairsRefreshLayout.setOnRefreshListener(this);
        // No scale animation; the spinner starts at -100 px (off the top) and comes to rest at the
        // offset returned by getHeightforSwipeLayout.
        currentAffairsRefreshLayout.setProgressViewOffset(false,-100,getHeightforSwipeLayout());
        currentAffairsRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setupCurrentAffairs(view);
        return view;
    }

    private void setupCurrentAffairs(View view) {
        currentAffairsLayout = (LinearLayout)view.findViewById(R.id.currentAffairsLayout);
        recentCAsLayout = (RelativeLayout)view.findViewById(R.id.recentCAsLayout);
        noExclusiveContentLayout = (RelativeLayout)view.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = (RelativeLayout)view.findViewById(R.id.turnOffExclusiveModeLayout);
        txtCurrentAffairs = (CustomTextView)view.findViewById(R.id.txtCurrentAffairs);
        // Keeps the view's existing typeface family and only adds bold.
        txtCurrentAffairs.setTypeface(txtCurrentAffairs.getTypeface(), Typeface.BOLD);
        rvRecentCurrentAffairs = (RecyclerView)view.findViewById(R.id.rvRecentCurrentAffairs);
        rvAllMonthsCurrentAffairs = (RecyclerView)view.findViewById(R.id.rvAllMonthsCurrentAffairs);
        txtCurrentAffairs.setText(context.getResources().getString(R.string.recent_news));
        CustLinearLayoutManager recentItemsLayoutManager = new CustLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRecentCurrentAffairs.setLayoutManager(recentItemsLayoutManager);
        // Removing the item animator means the repeated notifyDataSetChanged calls on each reload
        // redraw the strip without change animations.
        rvRecentCurrentAffairs.setItemAnimator(null);
        recentCurrentAffairs = new ArrayList<>();
        recentCurrentAffairsAdapter = new RecentCurrentAffairsAdapter(getContext(),recentCurrentAffairs,context);
        rvRecentCurrentAffairs.setAdapter(recentCurrentAffairsAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false);
        rvAllMonthsCurrentAffairs.setLayoutManager(layoutManager);
        monthCurrentAffairs = new ArrayList<>();
        monthCurrentAffairsAdapter = new MonthCurrentAffairsAdapter(getContext(),monthCurrentAffairs,context);
        rvAllMonthsCurrentAffairs.setAdapter(monthCurrentAffairsAdapter);
        // Clears the exclusive-mode preference, then relaunches HomeActivity with pageNumber 11;
        // NEW_TASK together with CLEAR_TASK discards the back stack, so every screen is rebuilt in
        // normal mode.
        turnOffExclusiveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);
                showToast(true,context.getResources().getString(R.string.normal_mode));
                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("pageNumber",11);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The menu is built only while attached; when detached, the menu fields stay null.
        if(getActivity()!=null) {
            inflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            announcementsMenu = menu.findItem(R.id.announcementMenu);
            searchView().setMenuItem(menuItem);
            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Today's date is read on every click, so the picker always opens on the
                    // current day rather than the last one picked.
                    Calendar calendar = Calendar.getInstance();
                    currentYear = calendar.get(Calendar.YEAR);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int selectedYear,
                                              int selectedMonth, int selectedDay) {

                            Intent intent = new Intent(getContext(), DateItemsActivity.class);
                            intent.putExtra("day", String.valueOf(selectedDay));
                            // DatePicker months are zero-based, so a March pick arrives as 2 and
                            // is sent as "3"; day, month and year all travel as strings.
                            intent.putExtra("month", String.valueOf(selectedMonth + 1));
                            intent.putExtra("year", String.valueOf(selectedYear));
                            intent.putExtra("content_type", "CF");
                            setIntentFlag(intent);
                            startActivity(intent);
                        }
                    }, currentYear, currentMonth, currentDay);
                    datePickerDialog.show();
                    // Returning false leaves the click unconsumed, so normal menu dispatch
                    // continues after the dialog is shown.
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

    public void loadDataFromAPI(){
        // Shows the spinner at once; the task sets it again from its background thread.
        toggleRefreshLayout(true);
        // A fresh task is needed on each call because an AsyncTask instance can be executed only
        // once.
        new GetCurrentAffairs().execute();
    }

    @Override
    public void onRefresh() {
        // Unlike onResume, this also hides the recent strip, so if the request fails nothing stale
        // stays visible.
        recentCurrentAffairs.clear();
        recentCAsLayout.setVisibility(View.GONE);
        recentCurrentAffairsAdapter.notifyDataSetChanged();
        monthCurrentAffairs.clear();
        monthCurrentAffairsAdapter.notifyDataSetChanged();
        loadDataFromAPI();
    }

    /**
     * Called from the task's background thread and from OkHttp callback threads, so the change is
     * posted to the UI thread; it is skipped when the fragment is detached.
     */
    private void toggleRefreshLayout(final boolean status) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentAffairsRefreshLayout.setRefreshing(status);
                }
            });
        }
    }

    private void showNoInternetDialog(){
        // The cast requires the host activity to be HomeActivity, or a ClassCastException is
        // thrown.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((HomeActivity)getContext());
        dialogBuilder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry repeats loadDataFromAPI's steps without clearing the lists; the success
                // path clears them before adding.
                toggleRefreshLayout(true);
                new GetCurrentAffairs().execute();
            }
        });
        // Not cancelable, so retry is the only way to dismiss the dialog.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }
    @Override
    public void onResume() {
        // Runs on every resume, including after returning from DateItemsActivity or
        // AnnouncementsActivity, so the feed reloads each time the fragment comes back.
        BOOKMARK_CHANGES = false;
        recentCurrentAffairs.clear();
        recentCurrentAffairsAdapter.notifyDataSetChanged();
        monthCurrentAffairs.clear();
        monthCurrentAffairsAdapter.notifyDataSetChanged();
        currentAffairsLayout.setVisibility(View.VISIBLE);
        loadDataFromAPI();
        super.onResume();
    }

    /**
     * doInBackground only builds and enqueues the request and then returns; results arrive in the
     * OkHttp callback, not in onPostExecute.
     */
    private class GetCurrentAffairs extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            toggleRefreshLayout(true);
            String url;
            // Exclusive mode adds exclusive=true to the query; otherwise the plain endpoint is
            // used.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode()) {
                url = "https://app.example/api/current-affairs/?exclusive=true";
            } else {
                url = "https://app.example/api/current-affairs/";
            }
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get().build();
            // enqueue is asynchronous, so doInBackground finishes before any response comes back.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached only for transport failures such as no network; HTTP error statuses
                    // go to onResponse.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry dialog is shown only while isFragmentRunning reports
                                // true.
                                if(isFragmentRunning())
                                    showNoInternetDialog();
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once, up front, because string() consumes the stream and
                    // cannot be called again in the branches below.
                    final String message = response.body().string();
                    toggleRefreshLayout(false);
                    // Only status 200 is parsed; 401 and every other code take the branches below.
                    if (response.code() == 200) {
                        if(getActivity()!=null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A list counts as available only if its key is present
                                        // and its array is non-empty; for example, a missing
                                        // recent key with three months shows only the month list.
                                        Boolean recentAvail = false, monthAvail = false;
                                        JSONObject jsonObject = new JSONObject(message);
                                        if (jsonObject.has("recent_current_affairs_list") && jsonObject.getJSONArray("recent_current_affairs_list").length() > 0) {
                                            recentAvail = true;
                                        }
                                        if (jsonObject.has("current_affairs_month_list") && jsonObject.getJSONArray("current_affairs_month_list").length() > 0) {
                                            monthAvail = true;
                                        }
                                        // Whether an empty result shows the no-content layout
                                        // depends on exclusive mode; when it is off, the
                                        // empty case goes to the error toast instead.
                                        Boolean exclusiveMode = SharedPreferenceManager.getInstance(getContext()).getExclusiveMode();
                                        // If either list is present, the whole message is bound
                                        // once with Jackson into MonthwiseCurrentAffairs, and only
                                        // the available parts are copied.
                                        if (recentAvail || monthAvail) {
                                            noExclusiveContentLayout.setVisibility(View.GONE);
                                            ObjectMapper objectMapper = new ObjectMapper();
                                            MonthwiseCurrentAffairs monthwiseCurrentAffairs = objectMapper.readValue(message, MonthwiseCurrentAffairs.class);
                                            if (recentAvail) {
                                                // Clearing just before addAll keeps the list from
                                                // doubling when two requests finish close together,
                                                // for example onResume's and a retry.
                                                recentCurrentAffairs.clear();
                                                recentCurrentAffairs.addAll(monthwiseCurrentAffairs.getRecentCurrentAffairsList());
                                                recentCurrentAffairsAdapter.notifyDataSetChanged();
                                                recentCAsLayout.setVisibility(View.VISIBLE);
                                            }
                                            if (monthAvail) {
                                                monthCurrentAffairs.clear();
                                                monthCurrentAffairs.addAll(monthwiseCurrentAffairs.getCurrentAffairsMonthList());
                                                monthCurrentAffairsAdapter.notifyDataSetChanged();
                                                // A list that is absent keeps whatever visibility it
                                                // already had; this branch only makes the present
                                                // ones visible.
                                                rvAllMonthsCurrentAffairs.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        else{
                                            // Both sections are hidden when neither list has
                                            // items.
                                            recentCAsLayout.setVisibility(View.GONE);
                                            rvAllMonthsCurrentAffairs.setVisibility(View.GONE);
                                            if(exclusiveMode) {
                                                noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                            }
                                            else{
                                                // The throw sends the non-exclusive empty case into
                                                // the catch block below, which produces the error
                                                // toast.
                                                throw new Exception("Unexpected Error");
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG,"Error while loading Current Affairs - "+e.getMessage());
                                        // The same handling covers malformed JSON, a Jackson
                                        // mapping mismatch and the deliberate throw above.
                                        showToast(true,context.getResources().getString(R.string.error_loading_news));
                                    }
                                }
                            });
                        }
                    } else if(response.code()==401){
                        // On 401 the login screen is started with NEW_TASK and CLEAR_TOP; the
                        // lists stay empty and no toast is shown.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent i = new Intent(activity, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                        }
                    }
                    else {
                        Log.e(TAG, "Error while loading Current Affairs");
                        // Any other status logs the error and shows the same toast as a parse
                        // failure, without a retry dialog.
                        showToast(true,context.getResources().getString(R.string.error_loading_news));
                    }
                }
            });
            // The result is ignored, because onPostExecute does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
