/*
 * Shows one chapter of a course as tabs, one per section, each backed by a DynamicChapterFragment
 * in a swipeable pager. On creation the activity reads course_id, chapter_id and title from its
 * launching intent, then an AsyncTask enqueues an authenticated GET for the chapter detail on the
 * shared REST client. The OkHttp callback parses the sections from the JSON reply and, on the UI
 * thread, builds the pager adapter and tabs, or shows an empty-content layout when there are no
 * sections. A failed request offers a retry dialog, a 401 opens the login screen, and any other
 * status shows an error toast.
 */
package com.tordero.iasprep.activity.courses;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.tabs.TabLayout;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.courses.ChapterDetailPagerAdapter;
import com.tordero.iasprep.fragment.DynamicChapterFragment;
import com.tordero.iasprep.model.courses.Section;
import com.tordero.iasprep.util.CustomViewPager;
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

public class ChapterDetailActivity extends BaseActivity{
    /**
     * Filled from intent extras in setUpView and read by both background tasks to build request
     * URLs, so they must be set before loadDataFromApi runs.
     */
    String course_id,chapter_id,title;
    private static final String TAG = ChapterDetailActivity.class.getSimpleName();
    /**
     * After a successful load this holds the Section from the last loop iteration, which is the
     * last tab's section.
     */
    Section section;
    Toolbar toolbar,chapterToolbar;
    TabLayout tabLayout;
    /**
     * A CustomViewPager rather than a plain ViewPager so swiping can be switched off through
     * setViewPagerStatus.
     */
    CustomViewPager viewPager;
    CardView fltablayout;
    private ProgressBar progress_bar;
    private RelativeLayout noExclusiveContentLayout;
    /**
     * Stays null until a 200 reply with at least one section has been parsed by GetChapterDetail.
     */
    ArrayList<Section> sectionsList;
    /**
     * Holds the context returned by setLocaleBasedOnPref, which runs after the layout has been
     * set.
     */
    Context languageContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_detail);
        languageContext = setLocaleBasedOnPref();
        // Toolbar setup and the data load run on every creation, including a recreated instance
        // with saved state.
        toolbar = findViewById(R.id.chapterToolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.whiteCourse));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Must follow setSupportActionBar, because setUpView calls getSupportActionBar().setTitle
        // without a null check.
        setUpView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setUpView(){
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        fltablayout = (CardView) findViewById(R.id.fltablayout);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        noExclusiveContentLayout = (RelativeLayout) findViewById(R.id.noExclusiveContentLayout);
        fltablayout.setBackgroundResource(R.color.whiteCourse);
        fltablayout.setCardElevation(10);
        // A missing extra yields null, which string concatenation then puts into the request URL
        // as the text null.
        course_id = getIntent().getStringExtra("course_id");
        chapter_id = getIntent().getStringExtra("chapter_id");
        title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title);
        // The inherited progress indicator is hidden here, while the layout's own progress_bar is
        // made visible by GetChapterDetail once the load starts.
        hideProgressBar();
        loadDataFromApi();
        // All three callbacks are empty; tab and page selection stay in step through
        // setupWithViewPager instead.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Passing false stops swiping between section pages and true allows it again.
     */
    public void setViewPagerStatus(Boolean value){
        viewPager.setPagingEnabled(value);
    }

    private void loadDataFromApi(){
        // A new task object is created on each call because an AsyncTask instance can be executed
        // only once; the retry dialog does the same.
        new GetChapterDetail().execute();
    }

    /**
     * Linear search by section id that returns the first matching position, or -1 when none
     * matches; for ids a, b, c and section_id b it returns 1.
     */
    private int getSectionIndex(String section_id, ArrayList<Section> sections){
        int size = sections.size();
        for (int i=0;i<size;i++){
            if(sections.get(i).getId().equals(section_id)){
                Log.d(TAG,"Section id -"+i+" = "+section_id);
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the video screen instead of adding a fragment.
     */
    public void addFragmentFromRight(String videoId, String vidSource, String theoryId){
        // Passes the three values under fixed keys, so the receiving video activity has to read
        // the same keys.
        Intent intent = new Intent(this, CourseVideoActivity.class);
        intent.putExtra("VIDEO_ID",videoId);
        intent.putExtra("VIDEO_SOURCE",vidSource);
        intent.putExtra("THEORY_ID",theoryId);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Not cancelable, so the back key cannot dismiss it; the only way out is Try Again, which
     * shows the progress indicator and starts a fresh GetChapterDetail.
     */
    private void showNoInternetDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgressBar();
                new GetChapterDetail().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Issues the same request as GetChapterDetail with an added section-id query; on a 200 reply
     * it parses the sections and attaches a new, empty pager adapter to the pager and tabs.
     */
    private class GetSectionWiseData extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings){
            // The section id must be passed to execute; calling it with no arguments throws
            // ArrayIndexOutOfBoundsException in the background thread.
            final String section = strings[0];
            SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();
            String url = "https://coaching.example/api/course-chapter-detail/"+course_id+"/"+chapter_id+"/?section-id="+section ;
            Log.d(TAG,"DetailApi - "+url);
            // The bearer token is read from SharedPreferenceManager on each request, so a token
            // saved after login is used on the next call.
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization","Bearer "+SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            // enqueue returns at once, so doInBackground ends before any reply arrives; the
            // callbacks run on an OkHttp thread, which is why view work is posted with
            // runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - "+e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isActivityRunning){
                            }
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read into a final string before the
                    // status check, and the UI Runnable captures that string.
                    final String message = response.body().string();
                    Log.d(TAG,"Response "+message);
                    // Only status 200 counts as success; any other 2xx code falls through to the
                    // error branch.
                    if(response.code() == 200){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject jRoot = new JSONObject(message);
                                    if(jRoot.has("course_chapter")){
                                        JSONArray sections = jRoot.getJSONObject("course_chapter").getJSONArray("sections");
                                        // The org.json array is turned back into text so that
                                        // Jackson can map each element to a Section.
                                        ArrayList<Section> sectionsList = new ObjectMapper().readValue(sections.toString(), new TypeReference<ArrayList<Section>>() {});
                                        ChapterDetailPagerAdapter chapterDetailPagerAdapter = new ChapterDetailPagerAdapter(getSupportFragmentManager());
                                        for(int i=0;i<sections.length();i++){
                                            Section section = sectionsList.get(i);
                                            viewPager.setAdapter(chapterDetailPagerAdapter);
                                            tabLayout.setupWithViewPager(viewPager);
                                        }
                                    }
                                    hideProgressBar();
                                }catch (Exception e){
                                    hideProgressBar();
                                    Log.e(TAG,"Error while loading Chapter detail - "+e.getMessage());
                                    showToast(true,"Error while loading Chapter detail");
                                }
                            }
                        });
                    }else if(response.code() == 401){
                        // A 401 means the token was refused; the login screen is opened with
                        // CLEAR_TOP and NEW_TASK so that an existing login activity in the task is
                        // brought forward.
                        hideProgressBar();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else{
                        hideProgressBar();
                        Log.e(TAG,"Error while loading Chapter detail");
                        showToast(true,"Error while loading Chapter detail");
                    }
                }
            });
            // The returned string is never read, since onPostExecute is empty and the work
            // finishes in the callback.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String response) {

        }
    }

    private class GetChapterDetail extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings){
            // doInBackground runs off the main thread, and views may be touched only on the main
            // thread, hence the post.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            });
            SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();
            // Without a section filter the reply holds every section of the chapter, which becomes
            // the full tab set.
            String url = "https://coaching.example/api/course-chapter-detail/"+course_id+"/"+chapter_id+"/" ;
            Log.d(TAG,"DetailApi - "+url);
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization","Bearer "+SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached on I/O failures such as no connection or a timeout; the retry dialog
                    // is only built while isActivityRunning is set.
                    Log.e(TAG,"Request Failure - "+e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_bar.setVisibility(View.GONE);
                            if(isActivityRunning){
                                showNoInternetDialog();
                            }
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();
                    Log.d(TAG,"Response "+message);
                    // The inherited indicator is hidden for every status code before branching;
                    // the layout's progress_bar is hidden separately in each branch.
                    hideProgressBar();
                    if(response.code() == 200){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    JSONObject jRoot = new JSONObject(message);
                                    JSONObject courseChapter = null;
                                    JSONArray sections = null;
                                    // True only when course_chapter exists and its sections array
                                    // is non-empty; for {"course_chapter":{"sections":[]}} the
                                    // empty-content layout is shown, and a missing sections key
                                    // throws into the catch below.
                                    Boolean courseExist = false;
                                    if(jRoot.has("course_chapter")){
                                        courseChapter = jRoot.getJSONObject("course_chapter");
                                        sections = courseChapter.getJSONArray("sections");
                                        if(sections.length()>0){
                                            courseExist = true;
                                        }
                                    }
                                    if(!courseExist){
                                        tabLayout.setVisibility(View.GONE);
                                        viewPager.setVisibility(View.GONE);
                                        noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        tabLayout.setVisibility(View.VISIBLE);
                                        viewPager.setVisibility(View.VISIBLE);
                                        noExclusiveContentLayout.setVisibility(View.GONE);
                                        if(courseChapter!=null) {
                                            // Reads the same array again; its length drives the
                                            // loop below, and sectionsList is parsed from it, so
                                            // both have the same size.
                                            sections = courseChapter.getJSONArray("sections");
                                            sectionsList = new ObjectMapper().readValue(sections.toString(), new TypeReference<ArrayList<Section>>() {
                                            });
                                            ChapterDetailPagerAdapter chapterDetailPagerAdapter = new ChapterDetailPagerAdapter(getSupportFragmentManager());
                                            // Each pass adds a tab and a fragment, then sets the
                                            // adapter again and relinks the tabs;
                                            // setupWithViewPager rebuilds the tabs from the
                                            // adapter's page titles, so with three sections the
                                            // pager ends with three pages and three tabs.
                                            for (int i = 0; i < sections.length(); i++) {
                                                section = sectionsList.get(i);
                                                tabLayout.addTab(tabLayout.newTab().setText(section.getName()));
                                                // Each fragment receives its section along with the
                                                // course and chapter ids, so it can make its own
                                                // requests for that section.
                                                chapterDetailPagerAdapter.addFragment(DynamicChapterFragment.newInstance(section, course_id, chapter_id), section.getName());
                                                viewPager.setAdapter(chapterDetailPagerAdapter);
                                                tabLayout.setupWithViewPager(viewPager);
                                            }
                                        }
                                    }
                                    progress_bar.setVisibility(View.GONE);
                                    hideProgressBar();
                                }catch (Exception e){
                                    hideProgressBar();
                                    progress_bar.setVisibility(View.GONE);
                                    Log.e(TAG,"Error while loading Chapter detail - "+e.getMessage());
                                    showToast(true,"Error while loading Chapter detail");
                                }
                            }
                        });
                    }else if(response.code() == 401){
                        // Same login redirect as the section task, but the layout's progress_bar
                        // is hidden first on the UI thread.
                        hideProgressBar();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress_bar.setVisibility(View.GONE);
                            }
                        });
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else{
                        // Any other status code, such as a server error, hides both indicators,
                        // logs and shows the same error toast as a parse failure.
                        hideProgressBar();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress_bar.setVisibility(View.GONE);
                            }
                        });
                        Log.e(TAG,"Error while loading Chapter detail");
                        showToast(true,"Error while loading Chapter detail");
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String response) {

        }
    }
}
