/*
 * Shows the videos of one series or, when no series id came with the intent, a list of standalone
 * videos. onCreate reads the intent extras, and setUpVideos uses the id to pick one of two
 * adapters, each bound to its own list. Every onResume calls loadDataFromAPI, which empties that
 * list and starts the matching AsyncTask. Each task only enqueues an OkHttp call carrying a bearer
 * token from SharedPreferenceManager. Its callback parses the JSON with Jackson on the UI thread
 * and refills the list in place, or opens the login screen on 401.
 */
package com.tordero.iasprep.activity.videoseries;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.videoseries.SelectedUngroupedVideoAdapter;
import com.tordero.iasprep.adapter.videoseries.SelectedVideoAdapter;
import com.tordero.iasprep.model.Video.SelectedVideoSeries;
import com.tordero.iasprep.model.Video.UngroupedVideos;
import com.tordero.iasprep.model.Video.UngroupedVideosList;
import com.tordero.iasprep.model.Video.VideosList;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Overrides getHeightforSwipeLayout and getRESTClient from BaseActivity and uses its
 * showProgressBar and hideProgressBar around each fetch.
 */
public class SelectedVideoActivity extends BaseActivity {

    private static final String TAG = SelectedVideoActivity.class.getSimpleName();

    RecyclerView rvAllVideos;
    /**
     * Null selects the ungrouped mode; it is set once in onCreate and read again by
     * loadDataFromAPI and GetVideos.
     */
    String video_series_id;
    String video_series_name;
    TextView txtToolbar;
    RelativeLayout layoutBack;

    LinearLayout videosLayout;

    SelectedVideoAdapter selectedVideoAdapter;
    /**
     * Only one of this list and the ungrouped list is created in setUpVideos; the other stays null
     * for the activity's life.
     */
    ArrayList<VideosList> videosListArrayList;

    SelectedUngroupedVideoAdapter selectedUngroupedVideoAdapter;
    ArrayList<UngroupedVideosList> ungroupedVideosListArrayList;
    public static Boolean BOOKMARK_CHANGES = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_series);

        Bundle extras = getIntent().getExtras();
        // getString gives null when the key is absent, which is what sends the screen into the
        // ungrouped mode below.
        video_series_id = extras.getString("videos_series_id");
        video_series_name = extras.getString("videos_series_name");

        setUpVideos();
    }


    public void setUpVideos() {
        rvAllVideos = findViewById(R.id.rvAllVideos);

        videosLayout = findViewById(R.id.videosLayout);


        txtToolbar = findViewById(R.id.txtToolbarVideosTitle);

        layoutBack = findViewById(R.id.layoutBack);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        rvAllVideos.setLayoutManager(linearLayoutManager);

      // With no item animator, the whole-list notifyDataSetChanged after each fetch redraws rows
      // without change animations.
      rvAllVideos.setItemAnimator(null);

        Log.d(TAG, "Video Id =" + video_series_id);

        // The same null test is repeated in loadDataFromAPI, so the list cleared there is always
        // the one whose adapter was attached here.
        if (video_series_id == null) {
            ungroupedVideosListArrayList = new ArrayList<>();
            selectedUngroupedVideoAdapter = new SelectedUngroupedVideoAdapter(this, ungroupedVideosListArrayList);
            rvAllVideos.setAdapter(selectedUngroupedVideoAdapter);

        } else {
            Log.d(TAG, "Have id");
            videosListArrayList = new ArrayList<>();
            selectedVideoAdapter = new SelectedVideoAdapter(this, videosListArrayList);
            rvAllVideos.setAdapter(selectedVideoAdapter);
        }

        // Passing the current typeface keeps the font family and only adds bold.
        txtToolbar.setTypeface(txtToolbar.getTypeface(), Typeface.BOLD);
        txtToolbar.setText(video_series_name);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Returns one ninth of the display height in pixels, truncated; a 1920-pixel-tall display
     * gives 1920 / 9 = 213.
     */
    @Override
    protected int getHeightforSwipeLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        return height / 9;
    }

    public void loadDataFromAPI() {

        showProgressBar();

        // Clearing and notifying before each fetch empties the list at once. This runs on every
        // resume, so each callback clears the list again before its addAll, or two fetches in
        // flight would double the rows.
        if (video_series_id != null) {
            videosListArrayList.clear();
            selectedVideoAdapter.notifyDataSetChanged();
            new GetVideos().execute();
        } else {
            ungroupedVideosListArrayList.clear();
            selectedUngroupedVideoAdapter.notifyDataSetChanged();
            new GetUnGroupedVideos().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDataFromAPI();
    }

    /**
     * Fetches one series; doInBackground only enqueues the request and returns at once, so the
     * task ends before any data arrives.
     */
    private class GetVideos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            // The series id from the intent is appended as the last path segment.
            String selectedVideosSeriesUrl = "https://videoapp.example/api/video-series/"+video_series_id;

            Request request = new Request.Builder()
                    .url(selectedVideosSeriesUrl)
                    .header("Authorization","Bearer "+SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            // getRESTClient builds a new client for each call, so each fetch has its own timeouts
            // and retry setting.
            getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // On failure the spinner is hidden and the list stays empty, as
                    // loadDataFromAPI left it.
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on OkHttp's background thread and captured as a final
                    // string so the UI-thread runnable can parse it later.
                    final String message = response.body().string();

                    Log.d(TAG, "ATTEMPT RESPONSE " + message +" - Message - "+response.code() );

                    // The spinner is hidden for every status code, not only for success.
                    hideProgressBar();
                    if(response.code() == 200){
                        // The list and adapter are changed only on the main thread, which
                        // RecyclerView requires.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Any parse error or missing nested field is caught below and
                                    // logged, leaving the list empty.
                                    SelectedVideoSeries selectedVideoSeries = new ObjectMapper().readValue(message, SelectedVideoSeries.class);
                                    videosListArrayList.clear();
                                    videosListArrayList.addAll(selectedVideoSeries.getVideoSeries().getVideosList());
                                    Log.d(TAG, "Array list " + selectedVideoSeries.getVideoSeries().getVideosList().size());
                                    selectedVideoAdapter.notifyDataSetChanged();
                                }
                                catch (Exception e){
                                    Log.e(TAG, "Error while getting videos list - "+e.getMessage());
                                }
                            }
                        });
                    }else if(response.code() == 401){
                        //Unauthorized: send the user back to login
                        Intent intent = new Intent(SelectedVideoActivity.this, LoginActivity.class);
                        // CLEAR_TOP removes activities above an existing login screen, and
                        // NEW_TASK allows the start from this non-UI callback thread.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            //Result returned as callback
            return "kuchbhi";
        }
    }

    /**
     * Same flow as GetVideos, but it requests the standalone-video list without an id and fills
     * the ungrouped list and adapter.
     */
    private class GetUnGroupedVideos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String bookmarkUrl = "https://videoapp.example/api/individual-videos-list/";

            Request request = new Request.Builder()
                    .url(bookmarkUrl)
                    .header("Authorization","Bearer "+SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Unlike GetVideos, a failure here is not logged; only the spinner is hidden.
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();

                    Log.d(TAG, "ATTEMPT RESPONSE " + response.code());

                    hideProgressBar();
                    if(response.code() == 200){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                   // Catches only IOException, which covers Jackson's parse and
                                   // mapping exceptions.
                                   UngroupedVideos ungroupedVideos = new ObjectMapper().readValue(message, UngroupedVideos.class);
                                    ungroupedVideosListArrayList.clear();
                                    ungroupedVideosListArrayList.addAll(ungroupedVideos.getUngroupedVideosList());
                                    Log.d(TAG, "Array list " + ungroupedVideosListArrayList.size());
                                    selectedUngroupedVideoAdapter.notifyDataSetChanged();
                                }
                                catch (IOException e){
                                    Log.e(TAG, "Error while getting ungrouped videos list - "+e.getMessage());
                                }
                            }
                        });
                    }else if(response.code() == 401){
                        //Unauthorized: send the user back to login
                        Intent intent = new Intent(SelectedVideoActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            //Result returned as callback
            return "kuchbhi";
        }
    }

    /**
     * Builds a fresh client with 60-second connect, read and write timeouts and retries on
     * connection failure; each fetch call gets its own instance.
     */
    @Override
    public OkHttpClient getRESTClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }
}
