/*
 * Shows one section of a course chapter, chosen by its code, and downloads handout files for it.
 * newInstance packs a Section plus course and chapter ids into the arguments. onCreateView binds
 * the views, reads those arguments and calls convertToSectionObject. That method either renders
 * the section's data at once (HTML and video preview for theory, a handout list, or a no-content
 * panel) or fetches the section over HTTP and renders the result. Handout downloads are queued
 * with DownloadManager and recorded in downloadList; BroadCastReceiverDownload matches completion
 * broadcasts back to adapter rows.
 */
package com.tordero.iasprep.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.courses.ChapterDetailActivity;
import com.tordero.iasprep.adapter.courses.PracticeTestAdapter;
import com.tordero.iasprep.adapter.courses.PreparationExampleAdapter;
import com.tordero.iasprep.adapter.courses.PreparationHandoutAdapter;
import com.tordero.iasprep.adapter.courses.PreparationQuestionAdapter;
import com.tordero.iasprep.model.courses.ExampleData;
import com.tordero.iasprep.model.courses.HandoutData;
import com.tordero.iasprep.model.courses.PracticeData;
import com.tordero.iasprep.model.courses.QuestionData;
import com.tordero.iasprep.model.courses.Section;
import com.tordero.iasprep.model.courses.TheoryData;
import com.tordero.iasprep.util.CustomWebView;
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
 * Requires ChapterDetailActivity as host, since setViewPager and the video preview click cast
 * getActivity() to it.
 */
public class DynamicChapterFragment extends BaseFragment {
    private static final String TAG = DynamicChapterFragment.class.getSimpleName();

    private RecyclerView rvPracticeList;
    private ProgressBar progressBar;
    private String chapter_id;
    private CustomWebView tvRawData;
    private ImageView ivPreviewVideo;
    private RelativeLayout rlVideoLayout, noExclusiveContentLayout;
    private NestedScrollView scrollview;
    /**
     * Created and registered at most once per instance in onCreateView and unregistered in
     * onDestroy.
     */
    private BroadCastReceiverDownload broadCastReceiverDownload;
    /**
     * Built once in setUpView over the handoutData list, so rows appended to that list show after
     * a notify.
     */
    PreparationHandoutAdapter preparationHandoutAdapter;
    private Context languageContext;
    /**
     * Pending downloads started here; an entry is added when DownloadManager enqueues and removed
     * when its completion broadcast arrives.
     */
    public ArrayList<UpdateModel> downloadList = new ArrayList<>();
    private ArrayList<HandoutData> handoutData;
    private String course_id;
    /**
     * Set by each GetChapterDetail run so the retry button in showNoInternetDialog can repeat the
     * same request.
     */
    private String lastSectionId;


    /**
     * Stores all three values under fixed keys, even null ones, so getBundleData always finds the
     * "chapter_id" key for fragments built here.
     */
    public static DynamicChapterFragment newInstance(Section preparationSectionModel, String course_id, String chapter_id) {
        DynamicChapterFragment chapterFragment = new DynamicChapterFragment();
        Bundle args = new Bundle();
        args.putSerializable("preparationSectionModel", preparationSectionModel);
        args.putString("course_id", course_id);
        args.putString("chapter_id", chapter_id);
        chapterFragment.setArguments(args);
        return chapterFragment;
    }

    /**
     * Steps run in a fixed order: handoutData must exist before setUpView builds the adapter on
     * it, and setUpView must bind rlVideoLayout and scrollview before getBundleData reaches
     * convertToSectionObject, which uses both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dynamic_chapter, container, false);

        languageContext = setLocaleBasedOnPref();
        tvRawData = root.findViewById(R.id.tvRawData);
        progressBar = root.findViewById(R.id.progressBar);
        rvPracticeList = root.findViewById(R.id.rvPracticeList);
        noExclusiveContentLayout = root.findViewById(R.id.noExclusiveContentLayout);


        // Lets the custom web view call back into this fragment.
        tvRawData.setFragment(DynamicChapterFragment.this);

        tvRawData.setVisibility(View.GONE);

        handoutData = new ArrayList<>();
        setUpView(root);
        getBundleData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvPracticeList.setLayoutManager(layoutManager);

        // The null check keeps a recreated view from registering a second receiver for the same
        // fragment.
        if (getActivity() != null && broadCastReceiverDownload == null) {
            broadCastReceiverDownload = new BroadCastReceiverDownload();
            getActivity().registerReceiver(broadCastReceiverDownload, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        return root;
    }

    /**
     * Binds the video views and attaches the handout adapter; the video area starts hidden until a
     * theory section with a video is shown.
     */
    private void setUpView(View root) {
        ivPreviewVideo = root.findViewById(R.id.ivPreviewVideo);
        rlVideoLayout = root.findViewById(R.id.rlVideoLayout);
        scrollview = root.findViewById(R.id.scrollview);

        rlVideoLayout.setVisibility(View.GONE);

        preparationHandoutAdapter = new PreparationHandoutAdapter(handoutData, getContext(), this);
        rvPracticeList.setAdapter(preparationHandoutAdapter);
    }

    /**
     * Called on resume and before each new section is rendered, so content always starts at the
     * top.
     */
    public void scrollToTop() {
        scrollview.scrollTo(0, 0);
    }

    private void showProgressbar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressbar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The "chapter_id" key takes precedence; the course id is used as the lookup id only when that
     * key is absent. For example, newInstance(section, "c1", null) stores a null chapter id under
     * its key, so neither branch calls convertToSectionObject.
     */
    private void getBundleData() {
        Section section;
        if (getArguments() != null) {
            if (getArguments().containsKey("preparationSectionModel")) {
                section = (Section) getArguments().getSerializable("preparationSectionModel");

                if (getArguments().containsKey("chapter_id")) {
                    chapter_id = getArguments().getString("chapter_id");
                    course_id = getArguments().getString("course_id");
                    if (chapter_id != null) {
                        convertToSectionObject(section, chapter_id);
                    }

                } else if (getArguments().containsKey("course_id")) {
                    course_id = getArguments().getString("course_id");

                    if (course_id != null) {
                        convertToSectionObject(section, course_id);
                    }
                }
            }
        }
    }


    /**
     * Unregisters through getContext(), which is the host activity that registered the receiver in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            if (broadCastReceiverDownload != null) {
                getContext().unregisterReceiver(broadCastReceiverDownload);
            }
        }
        super.onDestroy();
    }

    /**
     * Scrolls before the superclass resume so a returning user lands at the top of the section.
     */
    @Override
    public void onResume() {
        scrollToTop();
        super.onResume();
    }

    /**
     * The parameter chapter_id shadows the field; only a non-null value lets unknown section codes
     * trigger a network fetch. GetChapterDetail passes null when it renders the fetched section,
     * so a fetched section with an unrecognised code is not fetched again. Known codes with null
     * data also fall through to the fetch.
     */
    public void convertToSectionObject(Section section, String chapter_id) {
        scrollToTop();
        showProgressbar();

        Log.d(TAG, "Section data -" + section.getTheoryData() + " " + section.getCode() + " practice " + section.getPracticeData() + " question " + section.getQuestionData() + " example " + section.getExampleData());

        // String equals on getCode() means a section with a null code throws here.
        if (section.getCode().equals("THEORY") && section.getTheoryData() != null) {
            TheoryData theoryData = section.getTheoryData();
            Log.d(TAG, section.getName() + "Theory -" + theoryData.getVideoUrl() + " " + theoryData.getVideoId());


            // Shows the empty panel only when there is no text and the video is incomplete. For
            // example, content "" with a video id but no URL shows the empty panel, while content
            // "x" with no URL shows just the web view.
            if ((theoryData.getContent() == null || theoryData.getContent().equals("")) && (theoryData.getVideoId() == null || theoryData.getVideoUrl() == null)) {
                tvRawData.setVisibility(View.GONE);
                rlVideoLayout.setVisibility(View.GONE);
                noExclusiveContentLayout.setVisibility(View.VISIBLE);
                hideProgressbar();

            } else {
                // The web view is made visible even if content is null and only a video exists;
                // setUpRawData then loads nothing.
                setUpRawData(theoryData.getContent());
                tvRawData.setVisibility(View.VISIBLE);
                noExclusiveContentLayout.setVisibility(View.GONE);


                // Both the URL and the id are needed to show the preview, although only the id is
                // passed on to the player.
                if (theoryData.getVideoUrl() != null && theoryData.getVideoId() != null) {
                    rlVideoLayout.setVisibility(View.VISIBLE);

                    // Falls back to the bundled thumbnail while loading, and caches both source
                    // and transformed images on disk.
                    Glide.with(getContext()).load(theoryData.getPreviewImageUrl()).placeholder(R.drawable.video_thumbnail).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivPreviewVideo);

                    initVideoPlayer(theoryData.getSource(), theoryData.getVideoId(), theoryData.getId());
                }
            }
            // Hides the spinner right away; the web view's onPageFinished hides it again once the
            // HTML has rendered.
            hideProgressbar();

        } else if (section.getCode().equals("PRACTICE") && section.getPracticeData() != null) {
            // Practice, question and example sections currently only show the no-content panel and
            // never populate the list.
            rvPracticeList.setVisibility(View.GONE);

            noExclusiveContentLayout.setVisibility(View.VISIBLE);
            hideProgressbar();


        } else if (section.getCode().equals("QUESTION") && section.getQuestionData() != null) {
            rvPracticeList.setVisibility(View.GONE);
            noExclusiveContentLayout.setVisibility(View.VISIBLE);
            hideProgressbar();

        } else if (section.getCode().equals("EXAMPLE") && section.getExampleData() != null) {
            rvPracticeList.setVisibility(View.GONE);
            noExclusiveContentLayout.setVisibility(View.VISIBLE);
            hideProgressbar();

        } else if (section.getCode().equals("HANDOUT") && section.getHandoutData() != null) {

            // An empty handout list is treated like missing content.
            if(section.getHandoutData().size() > 0){

                rvPracticeList.setVisibility(View.VISIBLE);
                noExclusiveContentLayout.setVisibility(View.GONE);
                // Appends to the list the adapter already holds rather than replacing it, so a
                // second HANDOUT call adds rows after the existing ones.
                handoutData.addAll(section.getHandoutData());
                setUpRecyclerViewListForHandout();

            }else{
                rvPracticeList.setVisibility(View.GONE);
                noExclusiveContentLayout.setVisibility(View.VISIBLE);
                hideProgressbar();

            }

        }

        else {
            // Requires the section id; the fetch runs off the main thread and calls back into this
            // method with the parsed section.
            if (chapter_id != null)
                new GetChapterDetail().execute(section.getId());

        }
    }

    /**
     * Forwards paging on or off to the host activity.
     */
    public void setViewPager(boolean status) {
        ((ChapterDetailActivity) getActivity()).setViewPagerStatus(status);
    }


    /**
     * Does nothing for null or empty text or when the fragment is detached, leaving the web view's
     * previous content in place; any exception is only logged.
     */
    private void setUpRawData(String rawText) {
        try {
            if (rawText != null && !rawText.equals("") && getActivity() != null) {

                // Prepended CSS caps images at the view width so wide pictures scale down instead
                // of overflowing.
                rawText = "<style type=\"text/css\">img{max-width:100%;}</style>" + rawText;

                tvRawData.setVisibility(View.VISIBLE);

                WebSettings webSettings = tvRawData.getSettings();

                // Java Script enable
                webSettings.setJavaScriptEnabled(true);
                // Scrolling and scrollbars are turned off in the web view so the surrounding
                // NestedScrollView scrolls the page.
                tvRawData.setScrollContainer(false);
                tvRawData.setVerticalScrollBarEnabled(false);
                tvRawData.setHorizontalScrollBarEnabled(false);
                webSettings.setDisplayZoomControls(false);
                webSettings.setLoadWithOverviewMode(true);

                tvRawData.setWebChromeClient(new WebChromeClient());

                tvRawData.setWebViewClient(new WebViewClient() {

                    // Web links open in an external viewer and return true; any other scheme
                    // returns false so the web view handles it itself.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else {
                            return false;
                        }
                    }

                    // Hides the spinner once the HTML has loaded.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        hideProgressbar();
                    }
                });
                // A null base URL means relative links in the content have no base to resolve
                // against.
                tvRawData.loadDataWithBaseURL(null, rawText, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception -" + e.getMessage());
        }
    }

    /**
     * The tap handler captures the three values, so each tap opens the video that was current when
     * this was called.
     */
    private void initVideoPlayer(String source, String videoId, String theoryId) {
        rlVideoLayout.setVisibility(View.VISIBLE);

        // Asks the host activity to slide in the player fragment with the video id, source and
        // theory id.
        ivPreviewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoId != null) {

                    ((ChapterDetailActivity)getActivity()).addFragmentFromRight(videoId, source, theoryId);
                }
            }
        });

    }

    /**
     * Replaces the handout adapter on the shared list view, so handout download updates no longer
     * reach the screen afterwards.
     */
    private void setUpRecyclerViewListForPractice(ArrayList<PracticeData> practiceData) {
        PracticeTestAdapter practiceAdapter = new PracticeTestAdapter(practiceData);
        rvPracticeList.setAdapter(practiceAdapter);
        practiceAdapter.notifyDataSetChanged();
    }

    private void setUpRecyclerViewListForQuestion(ArrayList<QuestionData> questionData) {
        PreparationQuestionAdapter questionAdapter = new PreparationQuestionAdapter(questionData);
        rvPracticeList.setAdapter(questionAdapter);
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter already holds handoutData, so a notify is enough to show the appended rows.
     */
    private void setUpRecyclerViewListForHandout() {
       preparationHandoutAdapter.notifyDataSetChanged();
       hideProgressbar();
    }

    private void setUpRecyclerViewListForExample(ArrayList<ExampleData> exampleData) {
        PreparationExampleAdapter exampleAdapter = new PreparationExampleAdapter(exampleData, getContext());
        rvPracticeList.setAdapter(exampleAdapter);
        exampleAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first matching index, or -1. For example, ids [a, b, c] with "b"
     * return 1.
     */
    private int getSectionIndex(String section_id, ArrayList<Section> data) {
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(section_id)) {
                position = i;
                Log.d(TAG, "Section id -" + position + " = " + section_id);
                break;
            }
        }
        return position;
    }

    /**
     * Pairs a DownloadManager id with the adapter row that started it, so a completion broadcast
     * can update that row.
     */
    private class UpdateModel {
        private Long downloadId;
        private int position;

        public UpdateModel(Long downloadId, int position) {
            this.downloadId = downloadId;
            this.position = position;
        }
    }

    /**
     * Receives every download-complete broadcast the activity gets, including ones for downloads
     * started elsewhere; those are not in downloadList and are ignored.
     */
    public class BroadCastReceiverDownload extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Defaults to -1 when the broadcast has no id, which getPosition then looks up
                // like any other id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Consumes the pending entry, so a repeated broadcast for the same id finds
                // nothing.
                int position = getPosition(downloadId);
                if (position != -1) {
                    Log.d(TAG, "MAterial download -" + downloadId + " :: " + position);
                    // false marks the row as no longer downloading, the reverse of the true set
                    // when the download was queued.
                    preparationHandoutAdapter.updateItem(position, false);
                    hideProgressBar();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Returns the adapter position of a finished download and drops it from the pending list
    private int getPosition(long downloadId) {
        int position = -1;
        int index = -1;
        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).downloadId == downloadId) {
                position = downloadList.get(i).position;
                index = i;
                break;

            }
        }
        // Removal happens after the loop so the list is not changed while it is being walked.
        if (index != -1) {
            downloadList.remove(index);
        }
        return position;
    }

    /**
     * The row index travels as a string because the task's parameters are all strings, and is
     * parsed back in doInBackground.
     */
    public void downloadFile(String fileUrl, String fileName, int adapterPosition) {
        try {
            new DownloadFileWithFileManager().execute(fileUrl, fileName, String.valueOf(adapterPosition));
        } catch (Exception e) {
            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
        }

    }


    /**
     * Builds the DownloadManager request in the background and posts the enqueue and row update to
     * the UI thread.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        DownloadFileWithFileManager() {
            // Runs in the constructor, so it applies to the thread that creates the task, not the
            // background thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }

        @Override
        protected Void doInBackground(String... materialDownload) {

            String fileUrl = materialDownload[0];
            String fileName = materialDownload[1];
            // Arguments follow the order used by downloadFile: URL, file name, row index.
            int adapterPosition = Integer.parseInt(materialDownload[2]);
            try {
                // getActivity() is dereferenced before any null check, so a task that runs after
                // detach throws and reaches the outer catch.
                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(fileUrl));
                // The OR combines the flags so either Wi-Fi or mobile data may be used. Files go
                // under the app's external files directory, in Downloads/course_downloads/, with
                // the given file name.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/course_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                // This progress call is a different method from this class's hideProgressbar and
                // comes from the base class.
                hideProgressBar();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Enqueueing returns the id that later arrives in the completion
                                // broadcast; it is stored with the row before the row is marked as
                                // downloading.
                                long downloadId = dm.enqueue(dlrequest);
                                Log.d("HAndout Adapter", "Material downloaded");
                                downloadList.add(new UpdateModel(downloadId, adapterPosition));
                                preparationHandoutAdapter.updateItem(adapterPosition, true);
                                hideProgressBar();
                            } catch (Exception e) {
                                showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                            }

                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + fileName);

            }
            return null;
        }
    }

    /**
     * doInBackground only enqueues an OkHttp call, which runs on OkHttp's own thread, so the task
     * finishes before the response arrives; results reach the UI via runOnUiThread.
     */
    private class GetChapterDetail extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... section_id_array) {

            final String section_id = section_id_array[0];
            // Saved before the request so a failure dialog can retry the same section.
            lastSectionId = section_id;

            // The path carries the course and chapter ids from the arguments, and the section is
            // sent as a query parameter.
            String url = "https://courses.example/api/course-chapter-detail/" + course_id + "/" + chapter_id + "/?section-id=" + section_id;

            // Each request carries the stored token as a bearer credential; a 401 reply sends the
            // user to log in.
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();


            // enqueue returns at once; the callback runs later on an OkHttp thread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // Both the activity and the fragment state are checked, so no dialog is shown
                    // after the user has left.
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
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is saved as a string before the status
                    // code is checked.
                    final String message = response.body().string();
                    Log.d(TAG, "Response " + message);
                    // Only 200 is parsed; 401 and every other code take the branches below.
                    if (response.code() == 200) {

                        if (getActivity() != null) {
                            // The activity is checked again inside the posted task because the
                            // screen may be gone by the time it runs.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may have been left or turned before this runs.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    try {
                                        // Responses without a "course_chapter" key are ignored
                                        // with no message shown.
                                        JSONObject responseObj = new JSONObject(message);
                                        if (responseObj.has("course_chapter")) {

                                            JSONObject course_chapter_obj = responseObj.getJSONObject("course_chapter");
                                            JSONArray sectionArray = course_chapter_obj.getJSONArray("sections");
                                            // Jackson maps the "sections" array into Section
                                            // objects; a parse error jumps to the catch and shows
                                            // the error toast.
                                            ArrayList<Section> preparationSectionList = new ObjectMapper().readValue(sectionArray.toString(), new TypeReference<ArrayList<Section>>() {
                                            });


                                            if (course_chapter_obj != null) {
                                                if (preparationSectionList != null) {

                                                    // Only the section that was asked for is rendered;
                                                    // if the reply lacks it, nothing changes and the
                                                    // spinner stays.
                                                    int index = getSectionIndex(section_id, preparationSectionList);

                                                    if (index != -1) {
                                                        Section section = preparationSectionList.get(index);



                                                        // Passing null stops convertToSectionObject from
                                                        // fetching again for this section.
                                                        convertToSectionObject(section, null);
                                                    }
                                                }
                                            }

                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Chapter detail - " + e.getMessage());
                                        showToast(true, "Error while loading Chapter detail");
                                    }
                                }
                            });

                        }
                    } else if (response.code() == 401) {
                        // The activity is read once into a local, so the null check and
                        // startActivity use the same reference.
                        final Context activityContext = getActivity();
                        if (activityContext != null) {
                            Intent loginIntent = new Intent(activityContext, LoginActivity.class);
                            // NEW_TASK lets the activity context start it from this background
                            // thread; CLEAR_TOP removes screens above an existing login screen.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activityContext.startActivity(loginIntent);
                        }
                    } else {
                        // Other status codes are only logged and reported with a toast.
                        Log.e(TAG, "Error while loading Chapter Detail");
                        if (getActivity() != null)
                            showToast(true, "Error while loading Chapter detail");
                    }
                }
            });


            // The returned value is ignored because onPostExecute is empty.
            return "kuchbhi";
        }

        /**
         * All result handling happens in the OkHttp callback, so nothing is needed here.
         */
        @Override
        protected void onPostExecute(String responseObj) {
        }
    }

    /**
     * The dialog cannot be dismissed without pressing the button, which retries the last requested
     * section.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Shows the spinner before repeating the request with lastSectionId.
                showProgressBar();
                new GetChapterDetail().execute(lastSectionId);
            }

        });
        builder.setCancelable(false);
        builder.show();
    }
}
