/*
 * Shows mains daily questions in two lists, a horizontal strip of recent questions and a vertical
 * list grouped by month, both filled from one authenticated GET request. onCreateView binds the
 * views and adapters and then calls loadDataFromAPI, which runs GetMainsQuestions. That task's
 * background step only enqueues an OkHttp call, and the callback parses the JSON on the UI thread
 * and appends it into the lists the adapters were built with. Pull-to-refresh and a resume with
 * BOOKMARK_CHANGES set both clear those lists before reloading, because each response only
 * appends. The options menu adds a date picker that opens DateItemsActivity for the chosen day,
 * plus an announcements entry.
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
import com.tordero.iasprep.adapter.mainsquestions.MonthMainsQuestionAdapter;
import com.tordero.iasprep.adapter.mainsquestions.RecentMainsQuestionAdapter;
import com.tordero.iasprep.model.mainsquestions.MainsDailyQuestionList;
import com.tordero.iasprep.model.mainsquestions.MainsQuestionsMonth;
import com.tordero.iasprep.model.mainsquestions.MonthwiseMainsQuestions;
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

public class MainsDailyFragment extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener {

    LinearLayout mainsDailyLayout;
    CustomTextView txtMainsQuestions;
    RecyclerView rvRecentMainsQuestions;
    RecyclerView rvAllMonthsMainsQuestions;
    RelativeLayout recentMainsLayout;
    RelativeLayout noExclusiveContentLayout;
    RelativeLayout turnOffExclusiveModeLayout;
    ArrayList<MainsDailyQuestionList> recentMainsQuestions;
    ArrayList<MainsQuestionsMonth> monthMainsQuestions;

    RecentMainsQuestionAdapter recentMainsQuestionAdapter;
    MonthMainsQuestionAdapter monthMainsQuestionAdapter;
    MenuItem menuItem;

    private static final String TAG = MainsDailyFragment.class.getSimpleName();
    SwipeRefreshLayout mainsDailySwipeRefreshLayout;
    /**
     * Public and static, so one flag is shared by every instance. onResume reads it, and when it
     * is true onResume resets it, clears both lists and reloads.
     */
    public static boolean BOOKMARK_CHANGES = false;
    /**
     * Holds what setLocaleBasedOnPref returns, and is used to read the no-internet dialog's
     * strings in place of the fragment's own resources.
     */
    Context context;

    /**
     * Year, month and day are read again from Calendar on each calendar menu click and serve only
     * as the date picker's initial selection.
     */
    private int currentYear;
    /**
     * A number that represents the current month
     */
    private int currentMonth;
    /**
     * A number that represents the current day
     */
    private int currentDay;
    /**
     * A new dialog is built on every calendar menu click, so this field only holds the most recent
     * one.
     */
    DatePickerDialog datePickerDialog;

    MenuItem calendarMenu;
    MenuItem announcementsMenu;


    public MainsDailyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mains_daily, container, false);

        // Without this, onCreateOptionsMenu is never called and the calendar and announcements
        // items never get their listeners.
        setHasOptionsMenu(true);

        context = setLocaleBasedOnPref();
        mainsDailySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mainsDailySwipeRefreshLayout);
        mainsDailySwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts at -100, hidden above the top edge, and stops at the offset
        // getHeightforSwipeLayout returns.
        mainsDailySwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        mainsDailySwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Must run before the clears and loadDataFromAPI, because it creates the lists and
        // adapters they use.
        setupMainsQuestions(view);
        recentMainsQuestions.clear();
        monthMainsQuestions.clear();

        // Stays hidden until a 200 response has been parsed without an exception.
        mainsDailyLayout.setVisibility(View.GONE);
        // Reset here so that an onResume straight after creation does not start a second load on
        // top of the one below.
        BOOKMARK_CHANGES = false;
        loadDataFromAPI();

        return view;
    }

    private void setupMainsQuestions(View view) {
        mainsDailyLayout = view.findViewById(R.id.mainsDailyLayout);
        txtMainsQuestions = view.findViewById(R.id.txtMainsQuestions);
        txtMainsQuestions.setTypeface(txtMainsQuestions.getTypeface(), Typeface.BOLD);
        rvRecentMainsQuestions = view.findViewById(R.id.rvRecentMainsQuestions);
        rvAllMonthsMainsQuestions = view.findViewById(R.id.rvAllMonthsMainsQuestions);
        recentMainsLayout = view.findViewById(R.id.recentMainsLayout);
        noExclusiveContentLayout = view.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = view.findViewById(R.id.turnOffExclusiveModeLayout);

        // Horizontal, so recent questions scroll sideways, while the month list below scrolls
        // vertically.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);

        rvRecentMainsQuestions.setLayoutManager(linearLayoutManager);
        // With no item animator, the full notifyDataSetChanged after each load redraws without
        // change animations.
        rvRecentMainsQuestions.setItemAnimator(null);
        // The callback later adds into this list with addAll and then notifies this adapter.
        recentMainsQuestions = new ArrayList<>();
        recentMainsQuestionAdapter = new RecentMainsQuestionAdapter(getContext(),recentMainsQuestions);
        rvRecentMainsQuestions.setAdapter(recentMainsQuestionAdapter);

        LinearLayoutManager allMonthsMainsQuestionsLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
        rvAllMonthsMainsQuestions.setLayoutManager(allMonthsMainsQuestionsLayoutManager);
        monthMainsQuestions = new ArrayList<>();
        monthMainsQuestionAdapter = new MonthMainsQuestionAdapter(getContext(),monthMainsQuestions);
        rvAllMonthsMainsQuestions.setAdapter(monthMainsQuestionAdapter);
    }


    @Override
    public void onRefresh() {
        // The response callback only appends, so both lists are emptied and their adapters
        // notified first; otherwise a refresh would show every item twice.
        recentMainsQuestions.clear();
        recentMainsLayout.setVisibility(View.GONE);
        recentMainsQuestionAdapter.notifyDataSetChanged();
        monthMainsQuestions.clear();
        monthMainsQuestionAdapter.notifyDataSetChanged();
        mainsDailyLayout.setVisibility(View.GONE);
        loadDataFromAPI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without an attached activity there is no menu to set up, so nothing is inflated.
        if(getActivity() == null)
            return;

        inflater.inflate(R.menu.search_and_calendar_menu, menu);
        menuItem = menu.findItem(R.id.searchMenu);
        calendarMenu = menu.findItem(R.id.calendarMenu);
        // Calendar and search are hidden, and announcements keeps the visibility set in the menu
        // resource.
        calendarMenu.setVisible(false);
        menuItem.setVisible(false);
        announcementsMenu = menu.findItem(R.id.announcementMenu);
        searchView().setMenuItem(menuItem);

            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    // The picker opens on today's date.
                    Calendar calendar = Calendar.getInstance();
                    currentYear = calendar.get(Calendar.YEAR);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = new DatePickerDialog(getContext(),
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    // Extras are passed as strings.
                                    Intent intent = new Intent(getContext(), DateItemsActivity.class);
                                    intent.putExtra("day", String.valueOf(dayOfMonth));
                                    // DatePicker months are zero-based, so picking March gives 2,
                                    // and the extra becomes "3".
                                    intent.putExtra("month", String.valueOf(monthOfYear + 1));
                                    intent.putExtra("year", String.valueOf(year));
                                    intent.putExtra("content_type", "MDQ");
                                    setIntentFlag(intent);
                                    startActivity(intent);
                                }
                            }, currentYear, currentMonth, currentDay);
                    datePickerDialog.show();
                    // Returning false does not mark the click as consumed, so the item's normal
                    // handling can still run.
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


    /**
     * The spinner is switched on here and again in doInBackground, and it is switched off only by
     * the response or failure callback.
     */
    public void loadDataFromAPI() {
        toggleRefreshLayout(true);
        new MainsDailyFragment.GetMainsQuestions().execute();
    }

    /**
     * Posts to the UI thread because OkHttp callbacks call this from a worker thread, and it does
     * nothing when the fragment is detached.
     */
    private void toggleRefreshLayout(final boolean status) {
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainsDailySwipeRefreshLayout.setRefreshing(status);
            }
        });
    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder;
        // Requires the host activity to be a HomeActivity, or the cast throws.
        HomeActivity activity = (HomeActivity) getContext();
        builder = new AlertDialog.Builder(activity);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                toggleRefreshLayout(true);
                new MainsDailyFragment.GetMainsQuestions().execute();
            }
        });
        // The dialog can't be dismissed, so the only way out is the retry button, which starts a
        // new GetMainsQuestions without clearing the lists.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        // Unlike onRefresh, mainsDailyLayout is not hidden here, so the old layout stays visible
        // while the reload runs.
        if(BOOKMARK_CHANGES)
        {
            BOOKMARK_CHANGES = false;
            recentMainsQuestions.clear();
            recentMainsLayout.setVisibility(View.GONE);
            recentMainsQuestionAdapter.notifyDataSetChanged();
            monthMainsQuestions.clear();
            monthMainsQuestionAdapter.notifyDataSetChanged();
            loadDataFromAPI();
            Log.d(TAG, "BookmarkChanges1");
        }
        super.onResume();
    }

    /**
     * doInBackground only builds and enqueues the request and returns at once. Its result is
     * ignored by the empty onPostExecute, so all UI work happens in the OkHttp callback.
     */
    private class GetMainsQuestions extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... voids) {

            toggleRefreshLayout(true);



            String url = "https://api.prep.example/api/mains-daily-question/";
            String exclusiveModeUrl = "https://api.prep.example/api/mains-daily-question/?exclusive=true";
            // In exclusive mode the same endpoint is called with the exclusive=true query
            // parameter.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode()) {
                url = exclusiveModeUrl;
            }

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Runs on an OkHttp thread, so the dialog is posted to the UI thread and only
                    // shown if isFragmentRunning still holds there.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    if(getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFragmentRunning())
                                {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read before the status code is
                    // checked and reused by every branch.
                    final String message = response.body().string();
                    Log.d(TAG, "Mains Response - " + message);
                    toggleRefreshLayout(false);
                    // 200 is parsed, 401 sends the user to LoginActivity, and any other code only
                    // logs and shows a toast.
                    if (response.code() == 200) {

                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);

                                        Boolean recentMainDailyQuestionsAvailable = false;
                                        // A section counts as available only when its key exists
                                        // and holds a non-empty array. If the key holds something
                                        // other than an array, getJSONArray throws and the catch
                                        // below handles it.
                                        if(jsonObject.has("recent_mains_daily_question_list")) {
                                            int length = jsonObject.getJSONArray("recent_mains_daily_question_list").length();
                                            if(length > 0) {
                                                recentMainDailyQuestionsAvailable = true;
                                            }
                                        }

                                        Boolean monthwiseMainDailyQuestionsAvailable = false;
                                        if(jsonObject.has("mains_daily_question_month_list")) {
                                            int length = jsonObject.getJSONArray("mains_daily_question_month_list").length();
                                            if(length > 0) {
                                                monthwiseMainDailyQuestionsAvailable = true;
                                            }
                                        }
                                        SharedPreferenceManager.getInstance(getContext()).isInternalStudent();

                                        // With both sections empty, the no-content layout replaces
                                        // both lists.
                                        if(recentMainDailyQuestionsAvailable == false && monthwiseMainDailyQuestionsAvailable == false) {
                                            recentMainsLayout.setVisibility(View.GONE);
                                            rvAllMonthsMainsQuestions.setVisibility(View.GONE);
                                            noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            noExclusiveContentLayout.setVisibility(View.GONE);
                                            // The whole body is mapped with Jackson, but only the
                                            // sections flagged non-empty above are copied into the
                                            // adapters' lists.
                                            MonthwiseMainsQuestions monthwiseMainsQuestions = new ObjectMapper().readValue(message, MonthwiseMainsQuestions.class);
                                            if(recentMainDailyQuestionsAvailable) {
                                                recentMainsQuestions.addAll((ArrayList)monthwiseMainsQuestions.getRecentMainsDailyQuestionList());
                                                recentMainsQuestionAdapter.notifyDataSetChanged();
                                                recentMainsLayout.setVisibility(View.VISIBLE);
                                            }

                                            if(monthwiseMainDailyQuestionsAvailable) {
                                                monthMainsQuestions.addAll((ArrayList)monthwiseMainsQuestions.getMainsDailyQuestionMonthList());
                                                monthMainsQuestionAdapter.notifyDataSetChanged();
                                                rvAllMonthsMainsQuestions.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // Shown after either branch, so an empty result still
                                        // reveals the container.
                                        mainsDailyLayout.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Mains Daily Questions - " +e.getMessage());
                                        showToast(true, "Error while loading Mains Daily Questions");
                                    }

                                }
                            });

                        }
                    } else if(response.code() == 401){
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            // CLEAR_TOP together with NEW_TASK lets LoginActivity start from this
                            // worker thread through the activity reference and drops activities
                            // above it in its task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.e(TAG, "Error while loading Mains Daily Questions");
                        showToast(true, "Error while loading Mains Daily Questions");
                    }
                }
            });
            // This value reaches only the empty onPostExecute and carries no meaning.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String o) {
        }
    }


}
