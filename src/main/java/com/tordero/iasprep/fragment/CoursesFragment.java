/*
 * Shows a pull-to-refresh list of courses fetched from a remote endpoint, with an optional subject
 * filter picked in a dialog. Each resume or refresh clears the filter state and starts GetCourses,
 * whose background step enqueues an OkHttp request carrying the stored bearer token. The OkHttp
 * callback parses the JSON body on the UI thread with Jackson into courseList and subjectLists and
 * builds a new CoursesAdapter. The filter dialog shows subjectLists, the selection listener writes
 * subjectName and subjectId, and the apply button passes subjectId to the adapter's filter. A 401
 * reply opens the login screen, and a network failure offers a retry dialog.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AnnouncementsActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.courses.CourseFilterAdapter;
import com.tordero.iasprep.adapter.courses.CoursesAdapter;
import com.tordero.iasprep.interfaces.OnSubjectClickListener;
import com.tordero.iasprep.model.courses.SubjectList;
import com.tordero.iasprep.model.feed.CourseFeed;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a swipe gesture calls onRefresh, the same entry point used by
 * onResume and by the filter reset paths.
 */
public class CoursesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static String TAG = CoursesFragment.class.getSimpleName();

    SwipeRefreshLayout courseSwipeRefreshLayout;
    LinearLayout courseLayout, englishNoteLayout;
    RecyclerView rvCourses;
    RelativeLayout filterLayout, filterSubjectLayout, noExclusiveContentLayout;
    private TextView tvFilter, tvFilterSubject;
    /**
     * Replaced, not refilled, on each successful response; onRefresh clears it and notifies the
     * adapter before the reload starts.
     */
    ArrayList<CourseFeed> courseList = new ArrayList<>();
    CoursesAdapter coursesAdapter;
    CourseFilterAdapter courseFilterAdapter;
    /**
     * Subjects shown in the filter dialog; each item's selected flag is what the dialog rows
     * reflect, and the reset paths clear every flag.
     */
    ArrayList<SubjectList> subjectLists = new ArrayList<>();
    MenuItem menuItem, calendarMenu, announcementsMenu;
    private AlertDialog filterDialog;
    /**
     * Name and id of the chosen subject; an empty subjectName means no filter, which makes the
     * apply button reload instead of filtering.
     */
    private String subjectName = "", subjectId = "";
    /**
     * -1 means no subject row is selected; the filter adapter receives this fragment, but within
     * this code the field is only ever set to -1.
     */
    public int selected_position = -1;

    /**
     * Context using the locale chosen in preferences, handed to every CoursesAdapter built here.
     */
    Context languageContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_courses, container, false);

        // Computed before any adapter is created, since both course-loading paths pass it to
        // CoursesAdapter.
        languageContext = setLocaleBasedOnPref();

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        courseSwipeRefreshLayout = view.findViewById(R.id.courseSwipeRefresh);
        courseSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts 100 pixels above the top and settles at the offset returned by
        // getHeightforSwipeLayout.
        courseSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        courseSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        setUpCourses(view);


        return view;
    }

    private void setUpCourses(View view)
    {
        courseLayout = view.findViewById(R.id.courseLayout);
        filterLayout = (RelativeLayout) view.findViewById(R.id.filterLayout);
        filterSubjectLayout= (RelativeLayout) view.findViewById(R.id.filterSubjectLayout);

        tvFilter = (TextView) view.findViewById(R.id.tvFilter);
        tvFilterSubject = (TextView) view.findViewById(R.id.tvFilterSubject);

        rvCourses = (RecyclerView) view.findViewById(R.id.rvCourses);
        englishNoteLayout = view.findViewById(R.id.englishNoteLayout);
        noExclusiveContentLayout = view.findViewById(R.id.noExclusiveContentLayout);

        // The active-subject chip stays hidden until a filter is applied from the dialog.
        filterSubjectLayout.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvCourses.setLayoutManager(layoutManager);

        filterLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showFilterDialog();
            }
        });

        filterSubjectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the active-subject chip removes the filter: every selected flag is
                // cleared, then onRefresh resets name, id and position, hides the chip and
                // reloads.
                for(int i = 0 ; i < subjectLists.size() ; i++){
                    subjectLists.get(i).setIs_selected(false);
                }
                onRefresh();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Adds nothing to the menu when the fragment is not attached to an activity.
        if (getActivity() != null)
        {
            inflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            // The menu resource also holds search and calendar entries; this screen hides them and
            // keeps the announcements entry usable.
            menuItem.setVisible(false);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            calendarMenu.setVisible(false);

            announcementsMenu = menu.findItem(R.id.announcementMenu);
            announcementsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    Intent announcementsIntent = new Intent(getContext(), AnnouncementsActivity.class);
                    setIntentFlag(announcementsIntent);
                    startActivity(announcementsIntent);
                    // Returning false leaves the event unconsumed, so the menu's normal handling
                    // can continue after the activity starts.
                    return false;
                }
            });
        }
    }

    /**
     * Reads courses from the bundled asset exam/courses.json instead of the network, maps
     * course_list with Jackson into a local list and installs a new adapter; any parse exception
     * just stops the spinner.
     */
    private void GetCourse()
    {
        toggleRefreshLayout(true);

        String jsonFileString = loadJSON("exam/courses.json");
        try {
            JSONObject jsonObject = new JSONObject(jsonFileString);
            if (jsonObject.has("course_list"))
            {
                JSONArray courseArray = jsonObject.getJSONArray("course_list");
                Log.d(TAG, "Course data " + courseArray.toString());

                ObjectMapper objectMapper = new ObjectMapper();
                ArrayList<CourseFeed> courseList = objectMapper.readValue(courseArray.toString(), new TypeReference<ArrayList<CourseFeed>>() {
                });
                Log.d(TAG, "Course data " + courseList.size());

                coursesAdapter = new CoursesAdapter(getContext(), courseList, languageContext);
                rvCourses.setAdapter(coursesAdapter);
                coursesAdapter.notifyDataSetChanged();

                toggleRefreshLayout(false);
            }
        }catch (Exception e) {
            toggleRefreshLayout(false);
        }
    }

    /**
     * Shows the spinner and starts a new GetCourses task; the task only enqueues the HTTP call, so
     * results arrive later on OkHttp's callback thread.
     */
    public void loadDataFromAPI(){
        toggleRefreshLayout(true);
        new GetCourses().execute(new String[0]);
    }



    /**
     * Reloads on every resume, so coming back from announcements or login discards any active
     * filter and fetches fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onPause()
    {
        // Dismisses a still-open filter dialog so it does not outlive the paused screen; the
        // reload in onResume resets the chosen subject anyway.
        if (filterDialog != null && filterDialog.isShowing())
        {
            filterDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Resets all filter state before each load so the chip and chosen subject match the unfiltered
     * response that follows.
     */
    @Override
    public void onRefresh(){
        courseList.clear();
        selected_position = -1;
        subjectName="";
        subjectId="";

        // Null before the first successful load, when no adapter exists yet.
        if(coursesAdapter != null)
            coursesAdapter.notifyDataSetChanged();
        filterSubjectLayout.setVisibility(View.GONE);

        loadDataFromAPI();
    }

    /**
     * Posts to the UI thread because callers include OkHttp's callback thread and the AsyncTask
     * background thread; when the fragment is detached the update is dropped.
     */
    private void toggleRefreshLayout(final boolean status)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    courseSwipeRefreshLayout.setRefreshing(status);

                }
            });
        }
    }

    /**
     * Runs only to build and enqueue the request off the main thread; the network result is
     * handled in the OkHttp callback, not in onPostExecute.
     */
    private class GetCourses extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... urls)
        {
            toggleRefreshLayout(true);
            String api = "";
            // Exclusive mode stored in preferences adds exclusive=true as a query parameter;
            // otherwise the plain course endpoint is used.
            Boolean isExclusive = SharedPreferenceManager.getInstance(getContext()).getExclusiveMode();
            if(isExclusive)
                api = "https://courses.example/api/courses/"+"?exclusive="+true;
            else
                api = "https://courses.example/api/courses/";

            Log.d(TAG, "CourseApi - "+api);
            // Each request carries the saved token as a bearer Authorization header; a 401 reply
            // below sends the user to login.
            Request request = new Request.Builder().url(api)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            // enqueue returns at once, so doInBackground finishes before any response; the
            // callbacks below run on OkHttp's worker thread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - "+e.toString());
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the fragment may have
                                // stopped between the failure and this post.
                                if (isFragmentRunning())
                                {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }

                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is captured as a string here before
                    // switching to the UI thread.
                    final String message = response.body().string();
                    Log.d(TAG, "Response " + message);
                    toggleRefreshLayout(false);
                    if (response.code() == 200)
                    {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);

                                        // Availability means the key exists and its array is
                                        // non-empty; for example {"course_list": []} hides the
                                        // list and shows the no-content layout.
                                        Boolean isCourseAvailable = false;
                                        Boolean isSubjectAvailable = false;

                                        if (jsonObject.has("course_list"))
                                        {
                                            if (jsonObject.getJSONArray("course_list").length() > 0 ) {
                                                isCourseAvailable = true;
                                            }
                                        }

                                        if(jsonObject.has("subject_list")) {

                                            if(jsonObject.getJSONArray("subject_list").length() > 0){
                                                isSubjectAvailable = true;
                                            }

                                            JSONArray listNames = jsonObject.getJSONArray("subject_list");

                                            ObjectMapper mapper = new ObjectMapper();
                                            subjectLists = mapper.readValue(listNames.toString(), new TypeReference<ArrayList<SubjectList>>() {
                                            });
                                        }
                                        if (!isCourseAvailable)
                                        {
                                            rvCourses.setVisibility(View.GONE);
                                            noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            noExclusiveContentLayout.setVisibility(View.GONE);
                                            rvCourses.setVisibility(View.VISIBLE);
                                            JSONArray courseArray = jsonObject.getJSONArray("course_list");

                                            ObjectMapper objectMapper = new ObjectMapper();
                                            // The field gets a new list and a fresh adapter is
                                            // built around it instead of updating the old adapter.
                                            courseList = objectMapper.readValue(courseArray.toString(), new TypeReference<ArrayList<CourseFeed>>() {
                                            });

                                            coursesAdapter = new CoursesAdapter(getContext(), courseList, languageContext );
                                            rvCourses.setAdapter(coursesAdapter);
                                            Log.d(TAG, "Course data " + courseList.size());
                                            coursesAdapter.notifyDataSetChanged();
                                        }

                                        // Hides the filter button when no subjects came back, so
                                        // the dialog is offered only when there is something to
                                        // pick.
                                        if(!isSubjectAvailable){
                                            filterLayout.setVisibility(View.GONE);
                                        }
                                        else{
                                            filterLayout.setVisibility(View.VISIBLE);
                                            JSONArray listNames = jsonObject.getJSONArray("subject_list");

                                            ObjectMapper mapper = new ObjectMapper();
                                            subjectLists = mapper.readValue(listNames.toString(), new TypeReference<ArrayList<SubjectList>>() {
                                            });
                                        }


                                        toggleRefreshLayout(false);
                                    } catch (Exception e) {
                                        // Any JSON or Jackson mapping error lands here, leaving
                                        // the earlier views in place and showing an error toast.
                                        Log.e(TAG, "Error while loading Courses - " + e.getMessage());
                                        showToast(true, "Error while loading Courses");
                                        toggleRefreshLayout(false);
                                    }
                                }
                            });
                        }
                    }
                    else if (response.code() == 401)
                    {
                        // Unauthorised: the login activity is started with CLEAR_TOP and NEW_TASK;
                        // the spinner was already stopped above and no toast is shown.
                        Context context = getActivity();
                        if (context != null)
                        {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                    else
                    {
                        // Any status other than 200 or 401 only logs and shows the generic
                        // loading-error string.
                        Log.e(TAG, "Error while loading Articles");
                        Context context = getActivity();
                        if (context != null)
                            showToast(true, context.getResources().getString(R.string.error_loading_articles));
                    }
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result)
        {

        }
    }

    /**
     * Builds a non-cancelable dialog listing subjectLists through CourseFilterAdapter; because
     * outside taps cannot close it, it closes via back, apply or clear, or when onPause dismisses
     * it.
     */
    private void showFilterDialog()
    {
        AlertDialog.Builder builderCategory = new AlertDialog.Builder(getActivity());
        View logoutView = getLayoutInflater().inflate(R.layout.layout_filter_courses, null);
        builderCategory.setView(logoutView);

        RecyclerView rvPreferences = (RecyclerView) logoutView.findViewById(R.id.rvPreferences);
        Button btnAddPreferences = (Button) logoutView.findViewById(R.id.btnAddPreferences);
        RelativeLayout clearFilterLayout = (RelativeLayout) logoutView.findViewById(R.id.clearFilterLayout);

        builderCategory.setCancelable(false);
        filterDialog = builderCategory.create();

        rvPreferences.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Kept in a field so the selection listener can redraw the changed row; the fragment
        // itself is passed in as well.
        courseFilterAdapter = new CourseFilterAdapter(getContext(), subjectLists, subjectClickListener(), this);
        rvPreferences.setAdapter(courseFilterAdapter);
        courseFilterAdapter.notifyDataSetChanged();

        filterDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // back key clears the selection and closes the dialog
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    // Resets every flag; with an empty list the loop body never runs, so
                    // selected_position keeps its value.
                    for(int i = 0 ; i < subjectLists.size() ; i++){
                        subjectLists.get(i).setIs_selected(false);
                        selected_position =-1;
                    }
                    subjectName = "";
                    subjectId = "";
                    filterDialog.dismiss();
                }

                // Returning true consumes every key event, so the dialog's default back handling
                // never runs and only the branch above closes it.
                return true;
            }
        });
        btnAddPreferences.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG, "Subject Name -"+subjectName);

                // With a subject chosen, the chip shows its name and the existing adapter filters
                // by subjectId without a network call; with none, onRefresh immediately hides the
                // chip again and reloads the full list.
                if(!subjectName.equals("")) {
                    filterSubjectLayout.setVisibility(View.VISIBLE);
                    tvFilterSubject.setText(subjectName);
                    if (coursesAdapter != null)
                        coursesAdapter.getFilter().filter(subjectId);

                }
                else{
                    filterSubjectLayout.setVisibility(View.VISIBLE);
                    tvFilterSubject.setText(subjectName);
                    onRefresh();
                }
                filterDialog.dismiss();
            }
        });
        clearFilterLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Clear resets every selection flag, then onRefresh reloads the full list and also
                // clears name, id and chip.
                for(int i = 0 ; i < subjectLists.size() ; i++){
                    subjectLists.get(i).setIs_selected(false);
                    selected_position =-1;
                }
                onRefresh();
                filterDialog.dismiss();
            }
        });
        filterDialog.show();
    }

    /**
     * Returns a new listener on each call; it reads the subject's selected flag as already set by
     * the caller, so a selected subject becomes the pending filter and a deselected one clears it.
     */
    public OnSubjectClickListener subjectClickListener()
    {
        return new OnSubjectClickListener()
        {
            @Override
            public void OnSelected(SubjectList subject, int position)
            {
                // Does nothing until the filter adapter exists, that is before the dialog has been
                // built.
                if(subject != null && courseFilterAdapter != null) {
                    if (subject.getIs_selected()) {
                        subjectName = subject.getName();
                        subjectId = subject.getId();

                    } else {
                        subjectName = "";
                        subjectId = "";
                    }
                    // Finds the row by equality in subjectLists rather than using the given
                    // position; -1 means the subject is not in the current list, so nothing is
                    // redrawn.
                    int previous = subjectLists.indexOf(subject);
                    if (previous != -1) {
                        courseFilterAdapter.notifyItemChanged(previous); //redraws the changed subject row
                    }
                }
            }
        };
    }

    /**
     * Shown after a network failure and cannot be dismissed except by Try Again, which starts a
     * fresh GetCourses task directly instead of going through onRefresh, so the current filter
     * state is kept.
     */
    private void showNoInternetDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.disonnectmessage);
        alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgressBar();
                new GetCourses().execute();
            }
        });
        alertDialog.setCancelable(false);

        alertDialog.show();
    }
}
