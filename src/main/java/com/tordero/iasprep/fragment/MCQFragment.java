/*
 * Lists the daily MCQ tests in two lists, recent tests and tests grouped by month, loaded from a
 * REST endpoint each time the fragment resumes or is pulled to refresh. onRefresh clears both
 * lists and starts a GetDailyMCQTask, which sends an OkHttp request and fills the lists on the UI
 * thread from the JSON reply. A generation counter lets only the newest task write the lists.
 * Internal students also get an exclusive-mode switch, which stores the mode in
 * SharedPreferenceManager and restarts HomeActivity on page 2; the options menu opens a date
 * picker and an announcements screen.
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AnnouncementsActivity;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.mcq.MonthMCQAdapter;
import com.tordero.iasprep.adapter.mcq.RecentMCQsAdapter;
import com.tordero.iasprep.model.mcq.MonthMCQ;
import com.tordero.iasprep.model.mcq.MonthwiseMCQ;
import com.tordero.iasprep.model.mcq.Quiz;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class MCQFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MCQFragment.class.getSimpleName();
    SwipeRefreshLayout dailyMCQSwipeRefreshLayout;
    RecentMCQsAdapter recentMCQsAdapter;
    MonthMCQAdapter monthMCQAdapter;
    RecyclerView rvRecentMCQs, rvMonthMcq;
    RelativeLayout recentMCQsLayout, noExclusiveContentLayout, turnOffExclusiveModeLayout, exclusiveLayout;
    CustomTextView exclusiveText, txtRecentTests;
    ArrayList<Quiz> recentMCQs;
    ArrayList<MonthMCQ> monthMCQS;
    MenuItem calendarMenu, announcementsMenu, menuItem;
    DatePickerDialog datePickerDialog;
    private int currentYear, currentMonth, currentDay;
    Switch toogle;
    LinearLayout mcqLayout;
    Context context;
    /**
     * Counts tasks created; each task keeps its own number so replies from older tasks can be told
     * apart and dropped.
     */
    private int requestGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_daily_mcq, container, false);
        setHasOptionsMenu(true);
        // The context returned here is used for every string lookup, so text follows the language
        // preference rather than the activity's default resources.
        context = setLocaleBasedOnPref();
        dailyMCQSwipeRefreshLayout = v.findViewById(R.id.dailyMCQSwipeRefreshLayout);
        dailyMCQSwipeRefreshLayout.setOnRefreshListener(this);
        // Places the refresh spinner between -50 and the height from getHeightforSwipeLayout.
        dailyMCQSwipeRefreshLayout.setProgressViewOffset(false, -50, getHeightforSwipeLayout());
        dailyMCQSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setupMCQs(v);
        setUpExclusiveButton();
        return v;
    }

    /**
     * Both adapters wrap the lists created here, so later code must change these same list objects
     * and call notifyDataSetChanged rather than swap in new lists.
     */
    private void setupMCQs(View v) {
        mcqLayout = v.findViewById(R.id.mcqLayout);
        noExclusiveContentLayout = v.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = v.findViewById(R.id.turnOffExclusiveModeLayout);
        recentMCQsLayout = v.findViewById(R.id.recentMCQsLayout);
        txtRecentTests = v.findViewById(R.id.txtRecentTests);
        exclusiveText = v.findViewById(R.id.exclusiveText);
        toogle = v.findViewById(R.id.toggle);
        exclusiveLayout = v.findViewById(R.id.exclusiveLayout);

        txtRecentTests.setTypeface(txtRecentTests.getTypeface(), Typeface.BOLD);
        txtRecentTests.setText(context.getResources().getString(R.string.recent_mcqs));
        rvRecentMCQs = v.findViewById(R.id.rvRecentMCQs);
        CustLinearLayoutManager custLinearLayoutManager = new CustLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRecentMCQs.setLayoutManager(custLinearLayoutManager);
        recentMCQs = new ArrayList<>();
        recentMCQsAdapter = new RecentMCQsAdapter(getContext(), recentMCQs, context);
        rvRecentMCQs.setAdapter(recentMCQsAdapter);

        rvMonthMcq = v.findViewById(R.id.rvMonthMcq);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvMonthMcq.setLayoutManager(linearLayoutManager);
        monthMCQS = new ArrayList<>();
        monthMCQAdapter = new MonthMCQAdapter(getContext(), monthMCQS, context);
        rvMonthMcq.setAdapter(monthMCQAdapter);

        // Turns exclusive mode off and restarts HomeActivity on page 2 in a cleared task, so the
        // screen rebuilds in normal mode.
        turnOffExclusiveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);
                showToast(true, "Switching back to Normal Mode");
                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("pageNumber", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void setUpExclusiveButton() {
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(getActivity()).isInternalStudent();
        exclusiveText.setTypeface(exclusiveText.getTypeface(), Typeface.BOLD);
        if (isInternalStudent) {
            exclusiveText.setText(context.getResources().getString(R.string.exclusive_mode));
            // The switch state is set before the listener is attached, so showing the stored mode
            // does not trigger the restart below.
            if (SharedPreferenceManager.getInstance(getActivity()).getExclusiveMode())
                toogle.setChecked(true);
            else
                toogle.setChecked(false);
            // Each flip stores the new mode, restarts HomeActivity on page 2 in a cleared task and
            // finishes this activity, so the data reloads with the other endpoint.
            toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        SharedPreferenceManager.getInstance(getActivity()).setExclusiveMode(true);
                        showToast(true, "Switching to Exclusive Mode");
                    } else {
                        SharedPreferenceManager.getInstance(getActivity()).setExclusiveMode(false);
                        showToast(true, "Switching back to Normal Mode");
                    }
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("pageNumber", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        } else {
            // Non-internal students get neither the label nor the switch.
            exclusiveLayout.setVisibility(View.GONE);
            toogle.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the lists before loading so the new reply does not add to old items; the recent
     * section stays hidden until data arrives.
     */
    @Override
    public void onRefresh() {
        recentMCQs.clear();
        recentMCQsLayout.setVisibility(View.GONE);
        recentMCQsAdapter.notifyDataSetChanged();
        monthMCQS.clear();
        monthMCQAdapter.notifyDataSetChanged();
        loadDataFromAPI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without an activity there is nothing to attach the menu to.
        if(getActivity() == null) return ;
        inflater.inflate(R.menu.search_and_calendar_menu, menu);
        menuItem = menu.findItem(R.id.searchMenu);
        calendarMenu = menu.findItem(R.id.calendarMenu);
        announcementsMenu = menu.findItem(R.id.announcementMenu);
        searchView().setMenuItem(menuItem);
        calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the picker on today's date, read fresh on each click.
                Calendar calendar = Calendar.getInstance();
                currentYear = calendar.get(Calendar.YEAR);
                currentMonth = calendar.get(Calendar.MONTH);
                currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Intent intent = new Intent(getContext(), DateItemsActivity.class);
                        intent.putExtra("day", String.valueOf(day));
                        // Calendar and DatePicker months start at 0, so the third month arrives as
                        // 2 and is sent as "3"; day and year are sent as they are.
                        intent.putExtra("month", String.valueOf(month + 1));
                        intent.putExtra("year", String.valueOf(year));
                        intent.putExtra("content_type", "DMT");
                        setIntentFlag(intent);
                        startActivity(intent);
                    }
                }, currentYear, currentMonth, currentDay);
                datePickerDialog.show();
                return false;
            }
        });

        announcementsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(getContext(), AnnouncementsActivity.class);
                setIntentFlag(intent);
                startActivity(intent);
                return false;
            }
        });
    }

    private void loadDataFromAPI() {
        new GetDailyMCQTask().execute();
    }

    /**
     * Called from the task and the OkHttp callback threads, so the change is posted to the UI
     * thread; it does nothing once the fragment is detached.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dailyMCQSwipeRefreshLayout.setRefreshing(status);
            }
        });
    }

    @Override
    public void onResume() {
        // Every resume, including the first, clears and reloads the lists.
        onRefresh();
        super.onResume();
    }

    /**
     * The AsyncTask only builds and enqueues the request; the work that matters happens in the
     * OkHttp callbacks.
     */
    private class GetDailyMCQTask extends AsyncTask<String, Void, String> {
        /**
         * Set when the task is created, so with task 1 still waiting and task 2 started by a new
         * resume, task 1's reply sees 1 != 2 and is dropped rather than appended a second time.
         */
        private final int generation = ++requestGeneration;

        @Override
        protected String doInBackground(String... strings) {
            toggleRefreshLayout(true);
            // The URL carries the exclusive flag only when exclusive mode is stored.
            String url;
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode())
                url = "https://coaching.example/api/daily-mcq/?exclusive=true";
            else
                url = "https://coaching.example/api/daily-mcq/";
            Request request =
                    new Request.Builder()
                            .url(url)
                            .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                            .get()
                            .build();
            // enqueue returns at once, so doInBackground ends before the reply; the spinner stays
            // on until a callback turns it off.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on an OkHttp thread; the dialog is posted to the UI thread and shown
                    // only if the fragment is still running.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!isFragmentRunning()) return;
                                showNoInternetDialog();
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read once on the callback thread before the status check, since
                    // it cannot be read again inside the UI runnable.
                    final String message = response.body().string();
                    toggleRefreshLayout(false);
                    if (response.code() == 200) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The generation check covers only the success path; failure and
                                // other status codes are handled whatever the generation.
                                if (generation != requestGeneration) return;
                                try {
                                    JSONObject mcqJsonObject = new JSONObject(message);
                                    Boolean isRecentTestListPresent = false, isTestMonthListPresent = false, isExclusiveUser;
                                    // Both arrays are checked for items with org.json before the
                                    // Jackson mapping, so an absent key and an empty array are
                                    // treated alike.
                                    if (mcqJsonObject.has("recent_test_list")) {
                                        JSONArray jsonArray = mcqJsonObject.getJSONArray("recent_test_list");
                                        if (jsonArray.length() > 0) isRecentTestListPresent = true;
                                    }
                                    if (mcqJsonObject.has("test_month_list")) {
                                        JSONArray jsonArray = mcqJsonObject.getJSONArray("test_month_list");
                                        if (jsonArray.length() > 0) isTestMonthListPresent = true;
                                    }
                                    // "Exclusive user" here means an internal student, whatever
                                    // mode is switched on.
                                    isExclusiveUser = SharedPreferenceManager.getInstance(getContext()).isInternalStudent();

                                    if (!isRecentTestListPresent && !isTestMonthListPresent) {
                                        recentMCQsLayout.setVisibility(View.GONE);
                                        rvMonthMcq.setVisibility(View.GONE);

                                        // With both lists empty, internal students see the
                                        // no-content layout and stop here.
                                        if (isExclusiveUser) {
                                            noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                            return;
                                        } else {
                                            // Other users get the throw, which the catch turns
                                            // into the loading-error toast.
                                            throw new Exception("Unexpected Error");
                                        }
                                    }

                                    noExclusiveContentLayout.setVisibility(View.GONE);
                                    ObjectMapper mapper = new ObjectMapper();
                                    // The same reply is mapped again into MonthwiseMCQ, and only
                                    // the sections found non-empty above are added and shown.
                                    MonthwiseMCQ monthwiseMCQ = mapper.readValue(message, MonthwiseMCQ.class);
                                    if (isRecentTestListPresent) {
                                        recentMCQs.addAll(monthwiseMCQ.getRecentTests());
                                        recentMCQsAdapter.notifyDataSetChanged();
                                        recentMCQsLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (isTestMonthListPresent) {
                                        monthMCQS.addAll(monthwiseMCQ.getTestMonthList());
                                        monthMCQAdapter.notifyDataSetChanged();
                                        rvMonthMcq.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while loading Daily MCQs - " + e.getMessage());
                                    showToast(true, context.getResources().getString(R.string.error_loading_mcq));
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 sends the user to LoginActivity; the activity is read once and
                        // checked, since the fragment may have detached while the request ran.
                        final Context host = getActivity();
                        if (host == null) return;
                        Intent intent = new Intent(host, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        host.startActivity(intent);
                    } else {
                        // Any other status logs and shows the loading-error toast without filling
                        // the lists.
                        Log.e(TAG, "Error while loading Daily MCQs");
                        showToast(true, context.getResources().getString(R.string.error_loading_mcq));
                    }
                }
            });
            // The return value is not used, since onPostExecute does nothing.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    private void showNoInternetDialog() {
        // The cast requires the fragment to be hosted by HomeActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity) getContext());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Retry starts a new task, which takes a new generation number, so only its reply
                // fills the lists.
                toggleRefreshLayout(true);
                new GetDailyMCQTask().execute();
            }

        });
        builder.setCancelable(true);
        builder.show();
    }
}
