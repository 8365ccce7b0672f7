/*
 * Shows one video's details and plays it in the embedded YouTube player, while a background
 * request loads the video's bookmark state and its suggested videos. onCreate reads the intent
 * extras into fields. setUpVideoDetail binds the views and wires the bookmark toggle,
 * initializeYoutubePlayer loads videoID, and a two-step alpha animation pulses the title. Each
 * onResume starts GetVideoDetail, which sets isBookmarked and refills suggestedVideosArraylist,
 * the list the adapter was built with. A bookmark click flips isBookmarked and the icon first,
 * then posts the add or remove request through AddBookmark or RemoveBookmark, whose network
 * callbacks switch to the UI thread before touching views or showing toasts.
 */
package com.tordero.iasprep.activity.videoseries;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tordero.iasprep.Config;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.videoseries.SuggestedVideoAdapter;
import com.tordero.iasprep.fragment.VideoFragment;
import com.tordero.iasprep.model.Video.SuggestedVideosList;
import com.tordero.iasprep.model.Video.VideoDetail;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Extends YouTubeBaseActivity because the YouTube Android Player API requires a YouTubePlayerView
 * to live in an activity of that type.
 */
public class VideoDetailActivity extends YouTubeBaseActivity {

    private static final String TAG = VideoDetailActivity.class.getSimpleName();
    /**
     * Item id sent to the detail endpoint and used for both bookmark requests; this differs from
     * videoID, which is the key handed to the YouTube player.
     */
    String id = null;
    String videoID;
    String videoName;
    String videoDesc;
    String videoSource;
    String videoDate;
    String videoCategory;
    /**
     * Read from the intent and passed unchanged to SuggestedVideoAdapter; it is not read anywhere
     * else in this class.
     */
    String onBackPress;
    TextView txtvideoDetailDesc;
    TextView txtvideoCategoryAndDate;
    CustomTextView txtvideoDetailName;
    RecyclerView rvSuggestedVideoDetailSeries;
    SuggestedVideoAdapter suggestedVideoAdapter;
    RelativeLayout layoutVideoDetail;
    ArrayList<SuggestedVideosList> suggestedVideosArraylist;
    YouTubePlayerView youTubePlayerView;
    VimeoPlayerView vimeoPlayerView;
    RelativeLayout vimeoVideoPlayerLayout;
    RelativeLayout youtubeVideoPlayerLayout;
    RelativeLayout bookmarkLayout;
    ImageView ivBookmark,ivTag;
    /**
     * Boxed and null until a GetVideoDetail response assigns it; the bookmark click handler reads
     * it inside a try block whose catch only logs.
     */
    Boolean isBookmarked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        // All extras are read before setUpVideoDetail, which uses videoName, videoDesc,
        // videoCategory, videoDate and onBackPress when filling the views and building the
        // adapter.
        videoID = getIntent().getStringExtra("video_details_id");
        videoName = getIntent().getStringExtra("video_name");
        videoDesc = getIntent().getStringExtra("video_desc");
        id = getIntent().getStringExtra("video_id");
        videoSource = getIntent().getStringExtra("video_source");
        videoDate = getIntent().getStringExtra("video_date");
        videoCategory = getIntent().getStringExtra("video_category");
        onBackPress = getIntent().getStringExtra("on_back_press");
        // Must run before the next three lines, since it binds the two player layouts and
        // youTubePlayerView that they use.
        setUpVideoDetail();
        // Of the two player areas, only the YouTube layout is made visible here.
        vimeoVideoPlayerLayout.setVisibility(View.GONE);
        youtubeVideoPlayerLayout.setVisibility(View.VISIBLE);
        initializeYoutubePlayer();
        // Starts the title pulse: a fade-out whose end starts a fade-in.
        startFirstFadeOut();
    }

    /**
     * Binds every view field, fills the text from the extras, attaches the adapter to an empty
     * list and installs the bookmark toggle.
     */
    public void setUpVideoDetail() {
        rvSuggestedVideoDetailSeries = findViewById(R.id.rvSuggestedVideoDetailSeries);
        layoutVideoDetail = findViewById(R.id.layoutVideoDetail);
        youTubePlayerView = findViewById(R.id.youtube_player_detail_view);
        txtvideoDetailName = findViewById(R.id.txtvideoDetailName);
        txtvideoDetailDesc = findViewById(R.id.txtvideoDetailDesc);
        bookmarkLayout = findViewById(R.id.bookmarkLayout);
        vimeoVideoPlayerLayout = findViewById(R.id.vimeoVideoPlayerLayout);
        youtubeVideoPlayerLayout = findViewById(R.id.youtubeVideoPlayerLayout);
        txtvideoCategoryAndDate = findViewById(R.id.txtvideoCategoryAndDate);
        ivBookmark = findViewById(R.id.ivBookmark);
        ivTag = findViewById(R.id.ivTag);

        // Html.fromHtml renders tags and entities in the name instead of showing them as raw
        // markup.
        txtvideoDetailName.setText(Html.fromHtml(videoName));
        try {
            if (videoDesc != null) {
                // The description is rendered only when present; with no extra, the view keeps its
                // layout text.
                txtvideoDetailDesc.setText(Html.fromHtml(videoDesc + " "));
            }
        } catch (Exception e) {
        }
        // Both values are needed for the combined line, for example a category "Polity" gives
        // "Polity   |   " followed by Helper's formatting of the date; if either is missing, the
        // line and the tag icon are both hidden.
        if (videoCategory != null && videoDate != null) {
            txtvideoCategoryAndDate.setText(Html.fromHtml(videoCategory) + "   |   " + Helper.getFormattedDate(videoDate));
        } else {
            txtvideoCategoryAndDate.setVisibility(View.GONE);
            ivTag.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvSuggestedVideoDetailSeries.setLayoutManager(linearLayoutManager);
        // With no item animator, the full-list refresh from GetVideoDetail shows without change
        // animations.
        rvSuggestedVideoDetailSeries.setItemAnimator(null);
        // The adapter keeps this list instance, so GetVideoDetail clears and refills it in place
        // instead of assigning a new list, and the adapter sees the new items.
        suggestedVideosArraylist = new ArrayList<>();
        suggestedVideoAdapter = new SuggestedVideoAdapter(getApplicationContext(), suggestedVideosArraylist, onBackPress);
        rvSuggestedVideoDetailSeries.setAdapter(suggestedVideoAdapter);

        // The icon and isBookmarked change as soon as the user clicks, before the server answers;
        // a failed request only shows a toast and does not revert them.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isBookmarked) {
                        ivBookmark.setImageResource(R.drawable.bookmark);
                        // The item type "VI" goes into both the URL path and the JSON body of the
                        // request.
                        removeBookmark(id, "VI");
                        isBookmarked = false;
                        // The shared static flag is set in both directions, so any toggle on this
                        // screen is recorded for VideoFragment.
                        VideoFragment.BOOKMARK_CHANGES = true;
                    } else {
                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(VideoDetailActivity.this));
                        addBookmark(id, "VI");
                        isBookmarked = true;
                        VideoFragment.BOOKMARK_CHANGES = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }

            }
        });

    }

    /**
     * Initializes the player asynchronously with the key from Config; the video is loaded only in
     * the success callback.
     */
    private void initializeYoutubePlayer() {
        youTubePlayerView.initialize(Config.getApiKey(), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean b) {
                Log.d(TAG, "wasRestoreedddddddddd:-" + b);
                // The boolean is the library's wasRestored flag; only a fresh initialization sets
                // the style, loads videoID and adds the fullscreen listener, while a restored
                // player only logs.
                if (b == false) {
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    youTubePlayer.loadVideo(videoID);
                    // Entering and leaving fullscreen both reload videoID at getCurrentTimeMillis
                    // and call play, so playback continues from the same point after the switch.
                    youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean b) {
                            if (!b) {
                                youTubePlayer.loadVideo(videoID, youTubePlayer.getCurrentTimeMillis());
                                youTubePlayer.play();
                            } else {
                                youTubePlayer.loadVideo(videoID, youTubePlayer.getCurrentTimeMillis());
                                youTubePlayer.play();
                            }
                            Log.d(TAG, "isPlayingOrNot " + youTubePlayer.isPlaying());
                        }
                    });

                } else {
                    Log.d(TAG, "Youtube Player View initialization failed");
                }
            }

            // Initialization failures are ignored, leaving the player area without a video.
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so details and suggestions
        // are fetched again when the user comes back; a new task is made each time because an
        // AsyncTask instance can execute only once.
        new GetVideoDetail().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 200 with RESULT_OK: seeks the Vimeo player to the returned
        // position, falling back to its current time if the extra is absent, then restores the
        // playing or paused state; other states leave playback as it is.
        if (resultCode == RESULT_OK && requestCode == 200) {
            Float playAt = (data.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", vimeoPlayerView.getCurrentTimeSeconds()));
            vimeoPlayerView.seekTo(playAt);
            PlayerState state = PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE"));
            Log.d(TAG, "State:- " + state);
            switch (state) {
                case PLAYING:
                    vimeoPlayerView.play();
                    break;
                case PAUSED:
                    vimeoPlayerView.pause();
                    break;
            }
        }
    }

    /**
     * Builds a new client on each call, with 60-second connect, read and write timeouts and
     * retries on connection failure.
     */
    public OkHttpClient getRESTClient() {
        return new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
    }

    /**
     * doInBackground only builds and enqueues the request; OkHttp runs it on its own thread, so
     * the task returns at once and its result string is not read.
     */
    public class GetVideoDetail extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // GET request for this item's id, authorized with the bearer token kept by
            // SharedPreferenceManager.
            Request request = new Request.Builder().url("https://coaching.example/api/secure-auth-otp/" + id).header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken()).get().build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoDetailActivity.this, "Not able to load video details right now. Please try later.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string once, before branching, because an OkHttp
                    // response body can be consumed only once and the error branch also logs it.
                    final String message = response.body().string();
                    android.util.Log.d(TAG, "ATTEMPT RESPONSE " + response.code());
                    // A 200 response is parsed on the UI thread, because the parse result goes
                    // straight into views and the adapter.
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Jackson maps the whole JSON body onto VideoDetail; any parse
                                    // error lands in the catch below, which only logs and leaves
                                    // the list unchanged.
                                    VideoDetail videoDetail = new ObjectMapper().readValue(message, VideoDetail.class);
                                    Log.d(TAG, "" + videoDetail.getSuggestedVideosList().size());
                                    isBookmarked = videoDetail.getVideoDetail().getIsBookmarked();
                                    // Only the bookmarked case changes the icon; when the server
                                    // says not bookmarked, the icon stays as the layout or an
                                    // earlier click left it.
                                    if (isBookmarked) {
                                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(VideoDetailActivity.this));
                                    }
                                    // Refills the list the adapter already holds (this runs
                                    // on every resume), then refreshes the whole list.
                                    suggestedVideosArraylist.clear();
                                    suggestedVideosArraylist.addAll(videoDetail.getSuggestedVideosList());
                                    suggestedVideoAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Log.d(TAG, "Error while getting video detail- " + e.getMessage());
                                }
                            }
                        });

                    } else if (response.code() == 401) {
                        // A 401 sends the user to LoginActivity; FLAG_ACTIVITY_CLEAR_TOP clears
                        // activities above an existing LoginActivity in its task, and
                        // FLAG_ACTIVITY_NEW_TASK lets the call be made from this network thread.
                        Intent intent = new Intent(VideoDetailActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // Any other status code is only logged together with the body.
                        Log.e(TAG, "Error while loading video details -" + message + "  " + response.code());
                    }
                }
            });
            return "kuchbhi";
        }

    }


    /**
     * Arguments go in the order the task reads them: strings[0] is the item id and strings[1] the
     * item type.
     */
    public void addBookmark(String itemId, String itemType) {
        new AddBookmark().execute(itemId, itemType);
    }

    public void removeBookmark(String itemId, String itemType) {
        new RemoveBookmark().execute(itemId, itemType);
    }

    /**
     * Posts a JSON body holding item_id and item_type to the bookmark endpoint, with type then id
     * in the path, and reports the outcome only through toasts.
     */
    private class AddBookmark extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String itemId = strings[0];
            String itemType = strings[1];
            RequestBody requestBody = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item_id", itemId);
                jsonObject.put("item_type", itemType);
                requestBody = RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString());
            } catch (Exception e) {
                // Building the JSON body runs on the background thread, so its error toast is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VideoDetailActivity.this, "Unexpected error occurred while adding bookmark", Toast.LENGTH_SHORT).show();

                    }
                });
            }
            Request request = new Request.Builder().url("https://coaching.example/api/bookmark/" + itemType + "/" + itemId + "/").post(requestBody).addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken()).build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseString = response.body().string();
                    // A 200 status alone is not success: the body must also parse as JSON with a
                    // "success" key, and that key's value is not checked.
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.has("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoDetailActivity.this, "Bookmark added successfully", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Log.e(TAG, "Error while add Bookmark. Response - " + responseString);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Error while add Bookmark - " + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    } else {
                        // Non-200 replies log the body and show the same retry toast as a network
                        // failure.
                        Log.e(TAG, "Error while adding Bookmark" + responseString);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
            return "kuchbhi";
        }

        /**
         * Empty, because the outcome arrives later in the OkHttp callbacks, not through the task
         * result.
         */
        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Same flow as AddBookmark, sent to the remove-bookmark endpoint; its toasts for a rejected or
     * failed reply ask the user to try later instead of syncing.
     */
    private class RemoveBookmark extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String itemId = strings[0];
            String itemType = strings[1];
            RequestBody requestBody = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item_id", itemId);
                jsonObject.put("item_type", itemType);
                requestBody = RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString());
            } catch (Exception e) {
                Toast.makeText(VideoDetailActivity.this, "", Toast.LENGTH_SHORT).show();
            }
            Request request = new Request.Builder().url("https://coaching.example/api/remove-bookmark/" + itemType + "/" + itemId + "/").post(requestBody).addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken()).build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VideoDetailActivity.this, "Not able to remove bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseString = response.body().string();
                    // The raw reply is logged before the status check, so it is visible for both
                    // success and error codes.
                    Log.d(TAG, "message:- " + responseString);
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // As with adding, success means a 200 reply whose JSON has a "success"
                            // key, whatever its value.
                            if (jsonObject.has("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoDetailActivity.this, "Bookmark removed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.e(TAG, "Error while remove Bookmark - " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // Non-200 replies log the body and show the same retry toast as an
                        // unusable reply.
                        Log.e(TAG, "Error while remove Bookmark" + responseString);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Fades the title from full opacity to 0.4 over 5000 ms; the listener's end callback starts
     * the fade back in.
     */
    private void startFirstFadeOut() {
        Animation anim = new AlphaAnimation(1.00f, 0.4f);
        anim.setDuration(5000);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startSecondFadeIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation attaches the animation to the title so it runs when the view is next drawn.
        txtvideoDetailName.setAnimation(anim);
        txtvideoDetailName.animate();
    }

    /**
     * Fades the title from 0.4 back to full opacity over 5000 ms and switches its color to
     * darkgray when this phase starts; nothing follows it, so the pulse runs once for about ten
     * seconds in total.
     */
    private void startSecondFadeIn() {
        Animation anim = new AlphaAnimation(0.4f, 1.00f);
        anim.setDuration(5000);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                txtvideoDetailName.setTextColor(getResources().getColor(R.color.darkgray));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txtvideoDetailName.setAnimation(anim);
        txtvideoDetailName.animate();
    }
}
