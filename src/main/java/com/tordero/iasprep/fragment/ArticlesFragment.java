/*
 * Shows a swipe-to-refresh screen of articles: a horizontal row of recent articles and a vertical
 * list of month groups, both filled from one authenticated GET request. onCreateView builds the
 * views and empty lists, then loadDataFromAPI starts GetArticles. GetArticles' OkHttp callback
 * parses the JSON on the UI thread and appends to the recentArticles and monthArticles fields that
 * back the two adapters. Creation, pull-to-refresh and onResume after BOOKMARK_CHANGES each clear
 * those lists first, because the callback only appends. A stored exclusive-mode preference adds a
 * query flag to the request, and switching the mode restarts HomeActivity on page 1.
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AnnouncementsActivity;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.articles.MonthArticlesAdapter;
import com.tordero.iasprep.adapter.articles.RecentArticlesAdapter;
import com.tordero.iasprep.model.articles.MonthArticles;
import com.tordero.iasprep.model.articles.MonthwiseArticles;
import com.tordero.iasprep.model.feed.ArticleFeed;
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
 * Implements OnRefreshListener so the swipe gesture on articlesSwipeRefreshLayout calls onRefresh
 * on this fragment.
 */
public class ArticlesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = ArticlesFragment.class.getSimpleName();

    /**
     * Default endpoint. onCreateView replaces it when an "article_api_path" argument is supplied,
     * and GetArticles may append the exclusive query to it.
     */
    private String ARTICLE_API_PATH = "https://learning-portal.example/api/articles/";

    SwipeRefreshLayout articlesSwipeRefreshLayout;
    RecyclerView rvRecentArticles;
    RecyclerView rvAllMonthsArticles;
    RecentArticlesAdapter recentArticlesAdapter;
    MonthArticlesAdapter monthArticlesAdapter;
    Context context;
    LinearLayout articlesLayout;
    MenuItem menuItem;
    CustomTextView  txtArticles;
    ArrayList<ArticleFeed> recentArticles;
    ArrayList<MonthArticles> monthArticles;
    String language;
    RelativeLayout noExclusiveContentLayout, close;
    LinearLayout englishNoteLayout;
    CustomTextView exclusiveText;
    Switch toogle;
    RelativeLayout exclusiveLayout;
    /**
     * Public and static, so it is shared by every instance and reachable from other classes.
     * onCreateView resets it, and onResume treats true as a request to clear and reload both
     * lists.
     */
    public static Boolean BOOKMARK_CHANGES= false;
    RelativeLayout recentArticlesLayout, turnOffExclusiveModeLayout;
    MenuItem calendarMenu,announcementsMenu;
    DatePickerDialog datePickerDialog;
    /**
     * Today's date, captured each time the calendar menu is tapped and used as the picker's
     * starting date.
     */
    private int currentYear, currentMonth, currentDay;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view  = inflater.inflate(R.layout.fragment_articles, container, false);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // The Context returned here is kept in context, used for resource strings and passed to
        // both adapters. It must be set before setupCurrentAffairs and setUpExclusiveButton run.
        context=setLocaleBasedOnPref();
        // language must be read before setupCurrentAffairs, which compares it with "H".
        language = getLanguage();

        if (getApiPathForArticle() != null) {
            ARTICLE_API_PATH = getApiPathForArticle();
        }

        articlesSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.articlesSwipeRefreshLayout);
        articlesSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts at -100 px, so it slides in from above, and stops at a ninth of the
        // screen height (see getHeightforSwipeLayout).
        articlesSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        articlesSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // setupCurrentAffairs creates the two lists, so it must run before the clear calls below,
        // which would otherwise hit null fields.
        setupCurrentAffairs(view);
        recentArticles.clear();
        monthArticles.clear();
        BOOKMARK_CHANGES = false;
        // The exclusive switch is wired after the first load starts. Its checked state only
        // changes preferences and restarts the app, so this order does not affect the request.
        loadDataFromAPI();
        setUpExclusiveButton();
        return view;
    }

    /**
     * Binds the views, creates both lists with their adapters, and wires the englishNoteLayout
     * close control and the turn-off-exclusive control.
     */
    private void setupCurrentAffairs(View view){
        articlesLayout = view.findViewById(R.id.articlesLayout);
        recentArticlesLayout = view.findViewById(R.id.recentArticlesLayout);
        noExclusiveContentLayout = (RelativeLayout) view.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = (RelativeLayout) view.findViewById(R.id.turnOffExclusiveModeLayout);
        txtArticles= view.findViewById(R.id.txtArticles);
        txtArticles.setTypeface(txtArticles.getTypeface(), Typeface.BOLD);
        rvRecentArticles = view.findViewById(R.id.rvRecentArticles);
        rvAllMonthsArticles = view.findViewById(R.id.rvAllMonthsArticles);
        close = view.findViewById(R.id.close);
        englishNoteLayout = view.findViewById(R.id.englishNoteLayout);
        exclusiveText = view.findViewById(R.id.exclusiveText);
        toogle = view.findViewById(R.id.toggle);
        exclusiveLayout=view.findViewById(R.id.exclusiveLayout);

        // For language "H" the englishNoteLayout is shown, with a close control that hides it. For
        // any other language it stays gone.
        if(language.equals("H")){
            englishNoteLayout.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    englishNoteLayout.setVisibility(View.GONE);
                }
            });
        }
        else
            englishNoteLayout.setVisibility(View.GONE);

        txtArticles.setText(getResources().getString(R.string.recent_articles));
        // Recent articles scroll horizontally through the custom layout manager, with no item
        // animator, so bulk notifyDataSetChanged calls redraw without animation.
        CustLinearLayoutManager layoutManager = new CustLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRecentArticles.setLayoutManager(layoutManager);
        rvRecentArticles.setItemAnimator(null);
        // These fields keep the lists passed to the adapters. The response handler and the reload
        // paths mutate these fields and then call notifyDataSetChanged on the matching adapter.
        recentArticles=new ArrayList<>();
        recentArticlesAdapter = new RecentArticlesAdapter(getContext(), recentArticles,context);
        rvRecentArticles.setAdapter(recentArticlesAdapter);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAllMonthsArticles.setLayoutManager(layoutManager1);
        monthArticles=new ArrayList<>();
        monthArticlesAdapter=new MonthArticlesAdapter(getContext(), monthArticles,context);
        rvAllMonthsArticles.setAdapter(monthArticlesAdapter);

        // Turning exclusive mode off from the no-content screen stores false and shows a toast. It
        // then restarts HomeActivity on page 1 in a new, cleared task.
        turnOffExclusiveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);
                showToast(true, getResources().getString(R.string.normal_mode));
                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("pageNumber", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Only users for whom isInternalStudent is true get the switch. For everyone else both
     * exclusiveLayout and the switch are hidden.
     */
    private void setUpExclusiveButton(){
        Boolean exclusiveStud=SharedPreferenceManager.getInstance(getActivity()).isInternalStudent();
        exclusiveText.setTypeface(exclusiveText.getTypeface(),Typeface.BOLD);
        if(exclusiveStud){
            exclusiveText.setText(context.getResources().getString(R.string.exclusive_mode));
            // The checked state is set before the listener is attached, so restoring the stored
            // mode here does not trigger the restart below.
            if(SharedPreferenceManager.getInstance(getActivity()).getExclusiveMode()){
                toogle.setChecked(true);
            }
            else{
                toogle.setChecked(false);
            }

            toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        SharedPreferenceManager.getInstance(getActivity()).setExclusiveMode(true);
                        showToast(true, "Switching to Exclusive Mode");
                    }
                    else{
                        SharedPreferenceManager.getInstance(getActivity()).setExclusiveMode(false);
                        showToast(true,"Switching back to Normal Mode");
                    }
                    // In both branches HomeActivity is started on page 1 in a new, cleared task
                    // and this activity finishes, so the new mode is applied on a fresh screen.
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("pageNumber", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
        }
        else {
            exclusiveLayout.setVisibility(View.GONE);
            toogle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is only inflated while attached, because the search item is bound to the host
        // activity's search view.
        if(getActivity()!=null) {
            inflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            announcementsMenu=menu.findItem(R.id.announcementMenu);
            searchView().setMenuItem(menuItem);

            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The picker opens on today's date, which is read fresh on each tap.
                    final Calendar calendar = Calendar.getInstance();
                    currentYear = calendar.get(Calendar.YEAR);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Intent intent = new Intent(getContext(), DateItemsActivity.class);
                            intent.putExtra("day", String.valueOf(dayOfMonth));
                            // DatePicker months are zero-based, so one is added: a picker month of
                            // 2 is sent as "3". All three parts travel as strings.
                            intent.putExtra("month", String.valueOf(month + 1));
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("content_type", "AR");
                            setIntentFlag(intent);
                            startActivity(intent);
                        }
                    }, currentYear, currentMonth, currentDay);
                    datePickerDialog.show();
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs.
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
    }

    /**
     * Shows the spinner at once and starts a new GetArticles. It does not clear the lists, so
     * callers that reload existing data clear them first.
     */
    public void loadDataFromAPI(){
        toggleRefreshLayout(true);
        new GetArticles().execute();
    }

    @Override
    public void onRefresh() {
        // Both lists are emptied and the recent section hidden before refetching, because the
        // response handler appends rather than replaces.
        recentArticles.clear();
        recentArticlesLayout.setVisibility(View.GONE);
        recentArticlesAdapter.notifyDataSetChanged();
        monthArticles.clear();
        monthArticlesAdapter.notifyDataSetChanged();
        loadDataFromAPI();
    }

    /**
     * Posts to the UI thread, so it can be called from the AsyncTask thread and the OkHttp
     * callback thread. Once the fragment is detached it does nothing.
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

    /**
     * The background work only builds and enqueues the request. OkHttp runs it asynchronously, so
     * doInBackground returns before any response arrives and onPostExecute has nothing to do.
     */
    private class GetArticles extends AsyncTask<String, Void, String> {
        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param strings The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected String doInBackground(String... strings) {
            toggleRefreshLayout(true);
            String apiPath;
            // The exclusive-mode preference is read on each request, so a change takes effect on
            // the next load. In exclusive mode the base path gets "?exclusive=true" appended.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode()) {
                apiPath = ARTICLE_API_PATH + "?exclusive=true";
            } else {
                apiPath = ARTICLE_API_PATH;
            }
            Log.d(TAG, "ArticleApi - "+apiPath);
            // The stored token is sent as a Bearer Authorization header.
            Request request = new Request.Builder()
                    .url(apiPath)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is
            // why view changes below go through runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the retry dialog appears only if the fragment is
                    // attached and the host activity reports it is running. The spinner is stopped
                    // in every case.
                    Log.e(TAG, "Request Failure - " + e.toString());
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
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string once, before the status check, since it can
                    // be consumed only once and is needed later inside the UI-thread Runnable.
                    final String message = response.body().string();
                    Log.d(TAG, "Response " + message);
                    toggleRefreshLayout(false);
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject=new JSONObject(message);
                                        Boolean recentFlag = false;
                                        // A section counts as present only when its key exists and
                                        // its array is non-empty. A missing key or an empty array
                                        // leaves the flag false.
                                        if(jsonObject.has("recent_articles_list") && jsonObject.getJSONArray("recent_articles_list").length()>0) {
                                            recentFlag = true;
                                        }

                                        Boolean monthlyArticles = false;
                                        if(jsonObject.has("articles_month_list") && jsonObject.getJSONArray("articles_month_list").length()>0) {
                                            monthlyArticles = true;
                                        }

                                        SharedPreferenceManager.getInstance(getContext()).isInternalStudent();

                                        // With both sections empty, the no-content layout replaces
                                        // both lists.
                                        if(recentFlag == false && monthlyArticles==false){
                                            recentArticlesLayout.setVisibility(View.GONE);
                                            rvAllMonthsArticles.setVisibility(View.GONE);
                                            noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                            Log.d(TAG, "noExclusiveContentLayout.setVisibility(View.VISIBLE) set for Articles");
                                        }
                                        else{
                                            noExclusiveContentLayout.setVisibility(View.GONE);
                                            // Jackson maps the same JSON text onto
                                            // MonthwiseArticles. Only sections whose flag is true
                                            // are appended and made visible, so an empty recent
                                            // array keeps the recent row hidden.
                                            MonthwiseArticles monthwiseArticles=new ObjectMapper().readValue(message, MonthwiseArticles.class);
                                            if(recentFlag) {
                                                recentArticles.addAll(monthwiseArticles.getRecentArticlesList());
                                                recentArticlesAdapter.notifyDataSetChanged();
                                                recentArticlesLayout.setVisibility(View.VISIBLE);
                                            }

                                            if(monthlyArticles) {
                                                monthArticles.addAll(monthwiseArticles.getArticlesMonthList());
                                                monthArticlesAdapter.notifyDataSetChanged();
                                                rvAllMonthsArticles.setVisibility(View.VISIBLE);
                                            }
                                        }

                                }
                                    catch (Exception e)
                                    {
                                        // A JSON or mapping error is logged and reported with a
                                        // toast, and the lists keep whatever they already held.
                                        Log.e(TAG, "Error while loading Articles - "+e.getMessage());
                                        showToast(true, getResources().getString(R.string.error_loading_articles));
                                    }
                                }
                            });
                        }
                    } else if (response.code() == 401) {
                        // A 401 sends the user to LoginActivity with CLEAR_TOP and NEW_TASK. The
                        // activity is captured once, so the null check and the launch use the same
                        // instance.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    } else {
                        // Any other status code logs an error and shows the error toast.
                        Log.e(TAG, "Error while loading Articles");
                        showToast(true, getResources().getString(R.string.error_loading_articles));
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String string) {
        }
    }

    /**
     * getContext() is cast to HomeActivity, so this dialog expects that host. The dialog cannot be
     * cancelled, so the user must press retry, which starts GetArticles again without clearing the
     * lists; nothing was appended on the failure that opened it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity)getContext());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try),
                new DialogInterface.OnClickListener() {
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
        Log.d(TAG, "BookmarkChanges "+BOOKMARK_CHANGES);
        // The flag is reset before reloading, so one change causes one reload. articlesLayout is
        // also made visible again before the lists are refetched.
        if(BOOKMARK_CHANGES){
            BOOKMARK_CHANGES = false;
            recentArticles.clear();
            recentArticlesLayout.setVisibility(View.GONE);
            recentArticlesAdapter.notifyDataSetChanged();
            monthArticles.clear();
            monthArticlesAdapter.notifyDataSetChanged();
            articlesLayout.setVisibility(View.VISIBLE);
            loadDataFromAPI();
            Log.d(TAG, "BookmarkChanges1");
        }
        super.onResume();
    }
}
