/*
 * Shows mentor articles as a horizontal row of recent articles above a vertical list of month
 * groups, both filled from one authenticated GET request. onCreateView binds the views and creates
 * the two lists, each shared by reference with its adapter, then calls loadDataFromAPI.
 * GetArticles enqueues an OkHttp call, and the callback parses the JSON on the UI thread and
 * appends the results into those lists. Pull-to-refresh, onResume after BOOKMARK_CHANGES is set,
 * and the retry button of the no-internet dialog all run the same load again. The exclusive-mode
 * preference chooses the request query, and switching it restarts HomeActivity.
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
import com.tordero.iasprep.adapter.mentorarticles.MonthMentorArticlesAdapter;
import com.tordero.iasprep.adapter.mentorarticles.RecentMentorArticlesAdapter;
import com.tordero.iasprep.model.feed.MentorArticlesFeed;
import com.tordero.iasprep.model.mentorarticles.MentorArticlesMonthList;
import com.tordero.iasprep.model.mentorarticles.MonthwiseMentorArticles;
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

public class MentorArticlesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = MentorArticlesFragment.class.getSimpleName();

    Context context;
    LinearLayout articlesLayout;
    RecyclerView rvRecentArticles,rvAllMonthsArticles;
    RecentMentorArticlesAdapter recentArticlesAdapter;
    /**
     * Created in setupCurrentAffairs and handed to the adapter, so it is null before onCreateView,
     * and any change to it must be followed by a notify call on the adapter.
     */
    ArrayList<MentorArticlesFeed> recentArticles;
    MonthMentorArticlesAdapter monthArticlesAdapter;
    /**
     * Shared with monthArticlesAdapter in the same way as recentArticles is shared with its
     * adapter.
     */
    ArrayList<MentorArticlesMonthList> monthArticles;
    RelativeLayout recentArticlesLayout,noExclusiveContentLayout,turnOffExclusiveModeLayout;
    CustomTextView txtArticles;
    MenuItem calendarMenu,menuItem,announcementsMenu;
    DatePickerDialog datePickerDialog;
    /**
     * Set again on every calendar tap, so the picker always opens on the current date.
     */
    private int currentYear, currentMonth, currentDay;
    /**
     * Static and public, so the flag outlives this instance and any code can set it; onResume
     * checks it, resets it and reloads.
     */
    public static Boolean BOOKMARK_CHANGES = false;
    LinearLayout englishNoteLayout;

    RelativeLayout exclusiveLayout;
    CustomTextView exclusiveText;
    Switch toogle;
    RelativeLayout close;

    String language;

    SwipeRefreshLayout articlesSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mentor_articles, container, false);
        setHasOptionsMenu(true);
        // Localized context, passed to both adapters and used for dialog and exclusive-mode
        // strings.
        context = setLocaleBasedOnPref();

        language = getLanguage();

        articlesSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.articlesSwipeRefreshLayout);
        articlesSwipeRefreshLayout.setOnRefreshListener(this);

        // Starts the spinner at -100 px, hidden above the top, and ends it at the height from
        // getHeightforSwipeLayout.
        articlesSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());

        articlesSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Must run before the clear calls below, because it is what creates both lists.
        setupCurrentAffairs(view);
        recentArticles.clear();
        monthArticles.clear();
        // Reset before the first onResume, which follows this method, so a flag left true cannot
        // start a second load on top of this one.
        BOOKMARK_CHANGES = false;
        loadDataFromAPI();
        setUpExclusiveButton();
        return view;
    }

    private void setupCurrentAffairs(View view){
        articlesLayout = (LinearLayout) view.findViewById(R.id.articlesLayout);
        recentArticlesLayout = (RelativeLayout) view.findViewById(R.id.recentArticlesLayout);
        noExclusiveContentLayout = (RelativeLayout) view.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = (RelativeLayout) view.findViewById(R.id.turnOffExclusiveModeLayout);

        txtArticles = (CustomTextView) view.findViewById(R.id.txtArticles);
        txtArticles.setTypeface(txtArticles.getTypeface(), Typeface.BOLD);
        rvRecentArticles = (RecyclerView) view.findViewById(R.id.rvRecentArticles);
        rvAllMonthsArticles = (RecyclerView) view.findViewById(R.id.rvAllMonthsArticles);

        close = (RelativeLayout) view.findViewById(R.id.close);
        englishNoteLayout = (LinearLayout) view.findViewById(R.id.englishNoteLayout);

        exclusiveText = (CustomTextView) view.findViewById(R.id.exclusiveText);
        toogle = (Switch) view.findViewById(R.id.toggle);
        exclusiveLayout = (RelativeLayout) view.findViewById(R.id.exclusiveLayout);


        // The dismissible note appears only when the language preference is "H"; close hides it
        // only for this view's lifetime.
        if (language.equals("H")) {
            englishNoteLayout.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    englishNoteLayout.setVisibility(View.GONE);
                }
            });
        } else {
            englishNoteLayout.setVisibility(View.GONE);
        }

        txtArticles.setText(getResources().getString(R.string.recent_articles));

        // Recent articles scroll sideways; item animations are off for this row.
        CustLinearLayoutManager recentArticleslayoutManager = new CustLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRecentArticles.setLayoutManager(recentArticleslayoutManager);
        rvRecentArticles.setItemAnimator(null);
        recentArticles = new ArrayList<>();
        recentArticlesAdapter = new RecentMentorArticlesAdapter(getContext(), recentArticles ,context);
        rvRecentArticles.setAdapter(recentArticlesAdapter);

        RecyclerView.LayoutManager monthsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAllMonthsArticles.setLayoutManager(monthsLayoutManager);
        monthArticles = new ArrayList<>();
        monthArticlesAdapter = new MonthMentorArticlesAdapter(getContext(), monthArticles, context);
        rvAllMonthsArticles.setAdapter(monthArticlesAdapter);

        // Turns exclusive mode off, then restarts HomeActivity in a cleared task with pageNumber
        // 7, so the whole screen reloads under the new mode.
        turnOffExclusiveModeLayout.setOnClickListener(view1 -> {
            SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);
            showToast(true, getResources().getString(R.string.normal_mode));
            Intent intent = new Intent(getContext(), HomeActivity.class);
            intent.putExtra("pageNumber", 7);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    /**
     * Only internal students see the exclusive-mode switch; for everyone else both the layout and
     * the switch are hidden.
     */
    private void setUpExclusiveButton() {
        Boolean isInternalStudent = SharedPreferenceManager.getInstance(getActivity()).isInternalStudent();
        exclusiveText.setTypeface(exclusiveText.getTypeface(), Typeface.BOLD);
        if (isInternalStudent) {
            exclusiveText.setText(context.getResources().getString(R.string.exclusive_mode));

            if (SharedPreferenceManager.getInstance(getActivity()).getExclusiveMode()) {
                // The initial state is set before the listener is attached, so restoring the saved
                // mode does not trigger a restart.
                toogle.setChecked(true);
            } else {
                toogle.setChecked(false);
            }
            // Every change saves the mode, restarts HomeActivity at pageNumber 7 in a cleared
            // task, and finishes the current activity.
            toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SharedPreferenceManager.getInstance(getActivity()).setExclusiveMode(true);
                        showToast(true, "Switching to Exclusive Mode");
                    } else {
                        SharedPreferenceManager.getInstance(getActivity()).setExclusiveMode(false);
                        showToast(true, "Switching back to Normal Mode");
                    }
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("pageNumber", 7);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });

        } else {
            exclusiveLayout.setVisibility(View.GONE);
            toogle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            announcementsMenu = menu.findItem(R.id.announcementMenu);
            // Attaches the search menu item to the search view provided by the base class.
            searchView().setMenuItem(menuItem);

            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Calendar calendar = Calendar.getInstance();
                    currentYear = calendar.get(Calendar.YEAR);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                    // DatePicker months are 0-based, so 1 is added: picking 5 March gives month 2,
                    // which is sent as "3". The values go as strings, with content_type "MAR".
                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Intent intent = new Intent(getContext(), DateItemsActivity.class);
                            intent.putExtra("day", String.valueOf(dayOfMonth));
                            intent.putExtra("month", String.valueOf(month + 1));
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("content_type", "MAR");
                            setIntentFlag(intent);
                            startActivity(intent);
                        }
                    }, currentYear, currentMonth, currentDay);

                    datePickerDialog.show();

                    // Returning false does not consume the click, so the normal menu handling
                    // still runs after the dialog opens.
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
     * Shows the spinner and starts the fetch. It does not clear the lists, and the response is
     * appended, so callers must clear them first to avoid duplicates.
     */
    public void loadDataFromAPI(){
        toggleRefreshLayout(true);
        new GetArticles().execute();
    }

    /**
     * Empties both lists and hides the recent row before reloading, so the appended response
     * replaces the old content.
     */
    @Override
    public void onRefresh() {
        recentArticles.clear();
        recentArticlesLayout.setVisibility(View.GONE);
        recentArticlesAdapter.notifyDataSetChanged();

        monthArticles.clear();
        monthArticlesAdapter.notifyDataSetChanged();
        loadDataFromAPI();

    }

    /**
     * Posts to the UI thread because it is called from OkHttp callback threads; it does nothing
     * once the fragment is detached.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    articlesSwipeRefreshLayout.setRefreshing(status);
                }
            });
        }
    }

    private void showNoInternetDialog(){
        // The cast assumes the host is HomeActivity. The dialog cannot be cancelled, so the only
        // way out is the retry button, which reruns GetArticles.
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity)getContext());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleRefreshLayout(true);
                new GetArticles().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "BookmarkChanges " + BOOKMARK_CHANGES);
        if(BOOKMARK_CHANGES) {
            BOOKMARK_CHANGES=false;
            //remove all items
            recentArticles.clear();
            recentArticlesLayout.setVisibility(View.GONE);
            recentArticlesAdapter.notifyDataSetChanged();
            monthArticles.clear();
            monthArticlesAdapter.notifyDataSetChanged();

            // Makes the articles layout visible again before the reload repopulates it.
            articlesLayout.setVisibility(View.VISIBLE);
            loadDataFromAPI();
            Log.d(TAG, "BookmarkChanges1");
        }
        super.onResume();
    }

    /**
     * doInBackground only builds and enqueues the request, then returns at once. The real result
     * arrives later in the OkHttp callback, which is why onPostExecute does nothing.
     */
    private class GetArticles extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... strings) {
            toggleRefreshLayout(true);

            String uri;
            // Exclusive mode adds exclusive=true to the query; otherwise the same endpoint is
            // called without it.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode()) {
                uri = "https://learning-portal.example/api/mentor-articles/?exclusive=true";
            } else {
                uri = "https://learning-portal.example/api/mentor-articles/";
            }

            Log.d(TAG, "ArticleApi - " + uri);

            // Build the GET request with the auth token

            Request request = new Request.Builder()
                    .url(uri)
                    .header("Authorization", "Bearer "+ SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            // enqueue runs the call on OkHttp's own thread, so every view change inside the
            // callback has to be posted to the UI thread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // The dialog appears only if the fragment is still attached and
                    // isFragmentRunning reports true when the post runs; the spinner is stopped
                    // either way.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentRunning()){
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is captured here as a string for both
                    // logging and parsing.
                    final String message = response.body().string();
                    Log.d(TAG, "Response " + message);
                    toggleRefreshLayout(false);
                    // A 200 response is parsed, a 401 response sends the user to login, and any
                    // other code shows the error toast.
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Boolean recent = false;
                                        Boolean monthly = false;

                                        JSONObject responseMessage = new JSONObject(message);

                                        // Each flag is true only when its key is present and its
                                        // array is non-empty. For example, an empty recent array
                                        // with three months gives recent false and monthly true:
                                        // the recent row stays hidden and the months are shown.
                                        if(responseMessage.has("recent_mentor_articles_list") && responseMessage.getJSONArray("recent_mentor_articles_list").length()>0)
                                            recent = true;

                                        if(responseMessage.has("mentor_articles_month_list") && responseMessage.getJSONArray("mentor_articles_month_list").length()>0)
                                            monthly = true;

                                        SharedPreferenceManager.getInstance(getContext()).isInternalStudent();
                                        if (recent || monthly) { //if there is data to add
                                            noExclusiveContentLayout.setVisibility(View.GONE);

                                            // Jackson maps the whole body onto
                                            // MonthwiseMentorArticles. Any JSON or mapping
                                            // exception falls through to the catch below and shows
                                            // the error toast.
                                            ObjectMapper mapper = new ObjectMapper();
                                            MonthwiseMentorArticles monthwiseMentorArticles = mapper.readValue(message, MonthwiseMentorArticles.class);

                                            if(recent) {
                                                // addAll appends, which relies on the list having
                                                // been cleared before the load started.
                                                recentArticles.addAll(monthwiseMentorArticles.getRecentMentorArticlesList());
                                                recentArticlesAdapter.notifyDataSetChanged();
                                                recentArticlesLayout.setVisibility(View.VISIBLE);
                                            }

                                            if(monthly) {
                                                monthArticles.addAll(monthwiseMentorArticles.getMentorArticlesMonthList());
                                                monthArticlesAdapter.notifyDataSetChanged();
                                                rvAllMonthsArticles.setVisibility(View.VISIBLE);
                                            }

                                        } else {
                                            // When both arrays are empty or missing, the lists are
                                            // hidden and the no-content layout is shown in their
                                            // place.
                                            recentArticlesLayout.setVisibility(View.GONE);
                                            rvAllMonthsArticles.setVisibility(View.GONE);
                                            noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                            Log.d(TAG, "noExclusiveContentLayout.setVisibility(View.VISIBLE) set for Articles");
                                        }
                                    } catch (Exception ex){
                                        Log.e(TAG, "Error while loading Articles - " + ex.getMessage());
                                        showToast(true, getResources().getString(R.string.error_loading_articles));
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            // A 401 opens LoginActivity with CLEAR_TOP and NEW_TASK, but only if
                            // an activity is still attached.
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    } else {
                        Log.e(TAG, "Error while loading Articles");
                        showToast(true, getResources().getString(R.string.error_loading_articles));
                    }
                }
            });

            // The returned value is ignored, because onPostExecute does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

}
