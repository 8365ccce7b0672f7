/*
 * Shows one video's title, description, category and date, plus a list of suggested videos. The
 * video plays in an embedded Vimeo view or in a VdoPlayer fragment, chosen by the "video_source"
 * intent extra. onCreate copies the intent extras into fields, binds the views and listeners, and
 * starts a background fetch of the detail JSON that fills the bookmark state and the suggestions
 * list; it then sets up the chosen player. Bookmark taps post add or remove requests through
 * OkHttp and report the outcome by toast on the UI thread. The VdoPlayer path runs in this order:
 * fragment initialize, then onInitializationSuccess stores the player, then getOTP fetches the otp
 * and playbackInfo and loads them.
 */
package com.tordero.iasprep.activity.videoseries;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.videoseries.SuggestedVideoAdapter;
import com.tordero.iasprep.fragment.VideoFragment;
import com.tordero.iasprep.model.Video.SuggestedVideosList;
import com.tordero.iasprep.model.Video.VideoDetail;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.VdoPlayerControlView;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerFragment;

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
 * Activty to display the details of the Vimeo video
 */
public class VimeoVideoDetailActivity extends YouTubeBaseActivity implements VdoPlayer.InitializationListener {

    YouTubePlayerView youTubePlayerView;
    CustomTextView txtvideoDetailName;
    TextView txtvideoDetailDesc;
    RecyclerView rvSuggestedVideoDetailSeries;
    /**
     * Copied from intent extras in onCreate. id goes into the detail URL, the bookmark requests
     * and getOTP; videoID must parse as an integer for the Vimeo player; onBackPress is handed to
     * the adapter and compared again in onBackPressed.
     */
    String videoDesc, videoName, videoID, id, onBackPress;
    /**
     * The adapter holds this same list instance, so the addAll in the detail response plus
     * notifyDataSetChanged is enough to show the fetched suggestions.
     */
    ArrayList<SuggestedVideosList> suggestedVideosArraylist;
    SuggestedVideoAdapter suggestedVideoAdapter;
    String videoSource;
    VimeoPlayerView vimeoPlayerView;
    RelativeLayout bookmarkLayout;
    ImageView ivBookmark, ivTag;
    /**
     * Boxed Boolean that stays null until the detail response sets it; the bookmark click handler
     * reads it and flips it.
     */
    Boolean isBookmarked;
    private static final String TAG = VimeoVideoDetailActivity.class.getSimpleName();
    String vimeoUrl = "https://vimeo.com/";
    String videoDate, videoCategory;
    TextView txtvideoCategoryAndDate;

    /**
     * These RalroNia fields are used only when videoSource is "RALRONIA".
     */
    private VdoPlayer player;
    private VdoPlayerFragment playerFragment;
    private VdoPlayerControlView playerControlView;
    /**
     * Last orientation this activity saw. onConfigurationChanged compares against it to skip no-op
     * changes, and the controller visibility listener and onBackPressed read it to know whether
     * the player is in landscape.
     */
    private int currentOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vimeo_video_detail);

        // Keeps the display awake for as long as this window is shown, so playback is not
        // interrupted by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoID = getIntent().getStringExtra("video_details_id");
        videoName = getIntent().getStringExtra("video_name");
        videoDesc = getIntent().getStringExtra("video_desc");
        id = getIntent().getStringExtra("video_id");
        videoSource = getIntent().getStringExtra("video_source");
        videoDate = getIntent().getStringExtra("video_date");
        videoCategory = getIntent().getStringExtra("video_category");
        onBackPress = getIntent().getStringExtra("on_back_press");

        // Must run before the fetch and the player setup, because both of those touch the views,
        // list and adapter that this call creates.
        setUpVideoDetail();
        // Only enqueues the HTTP request; its result arrives later on an OkHttp thread and is
        // posted back to the UI thread.
        new GetVideoDetail().execute();

        startFirstFadeOut();


        // Records the starting orientation so that the first onConfigurationChanged has a baseline
        // to compare against.
        currentOrientation = getResources().getConfiguration().orientation;
        // Expects a non-null video_source extra. Any value other than "VIMEO" or "RALRONIA"
        // initialises neither player and leaves both views in their layout default visibility.
        if (videoSource.equals("VIMEO")) {
            initializeVimeoPlayer();
            videoCyphrPlayerLayout.setVisibility(View.GONE);
            vimeoPlayerView.setVisibility(View.VISIBLE);
            vimeoPlayerView.setFullscreenClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 200 is the value onActivityResult checks in order to restore
                    // the position and state reported back by the fullscreen player.
                    startActivityForResult(VimeoPlayerActivity.createIntent(VimeoVideoDetailActivity.this, "REQUEST_ORIENTATION_LANDSCAPE", vimeoPlayerView), 200);
                }
            });
        } else if (videoSource.equals("RALRONIA")) {
            initVideoCypherPlayer();
            videoCyphrPlayerLayout.setVisibility(View.VISIBLE);
            vimeoPlayerView.setVisibility(View.GONE);
        }

    }

    //Initialzing the variables
    public void setUpVideoDetail() {
        rvSuggestedVideoDetailSeries = findViewById(R.id.rvSuggestedVideoDetailSeries);
        youTubePlayerView = findViewById(R.id.youtube_player_detail_view);
        txtvideoDetailName = findViewById(R.id.txtvideoDetailName);
        txtvideoDetailDesc = findViewById(R.id.txtvideoDetailDesc);
        bookmarkLayout = findViewById(R.id.bookmarkLayout);
        txtvideoCategoryAndDate = findViewById(R.id.txtvideoCategoryAndDate);
        ivBookmark = findViewById(R.id.ivBookmark);
        ivTag = findViewById(R.id.ivTag);
        vimeoPlayerView = findViewById(R.id.vimeo_player_detail_view);
        videoCyphrPlayerLayout = findViewById(R.id.videoCyphrPlayerLayout);
        //Initialing the Fragment for video cypher
        playerFragment = (VdoPlayerFragment) getFragmentManager().findFragmentById(R.id.vdo_player_fragment);
        playerControlView = findViewById(R.id.player_control_view);
        setDataAndListner();
    }

    public void setDataAndListner() {
        txtvideoDetailName.setText(Html.fromHtml(videoName));
        txtvideoDetailDesc.setText(Html.fromHtml(videoDesc + " "));
        // Both extras are needed to build the line. For example, category "Polity" gives "Polity
        // |   " followed by the date from Helper.getFormattedDate. If either extra is missing, the
        // text and the tag icon are hidden instead.
        if(videoCategory != null && videoDate != null)
            txtvideoCategoryAndDate.setText(Html.fromHtml(videoCategory) + "   |   " + Helper.getFormattedDate(videoDate));
        else {
            txtvideoCategoryAndDate.setVisibility(View.GONE);
            ivTag.setVisibility(View.GONE);
        }


        //REcyclerview for Suggested Video
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvSuggestedVideoDetailSeries.setLayoutManager(layoutManager);
        // With no item animator, the full refresh after the suggestions arrive redraws the rows
        // without change animations.
        rvSuggestedVideoDetailSeries.setItemAnimator(null);

        suggestedVideosArraylist = new ArrayList<>();
        // Starts empty; rows appear only once GetVideoDetail appends to suggestedVideosArraylist
        // and notifies the adapter.
        suggestedVideoAdapter = new SuggestedVideoAdapter(getApplicationContext(), suggestedVideosArraylist, onBackPress);
        rvSuggestedVideoDetailSeries.setAdapter(suggestedVideoAdapter);


        // Each tap flips the icon and isBookmarked at once, without waiting for the server; the
        // request's outcome is only reported by a toast. Both branches use the item type "VI" with
        // the video's id.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the detail response has not arrived yet, isBookmarked is still null and
                // unboxing it throws a NullPointerException; the catch logs it and the tap changes
                // nothing.
                try {
                    if (isBookmarked) {
                        ivBookmark.setImageResource(R.drawable.bookmark);
                        removeBookmark(id, "VI");
                        isBookmarked = false;
                        // Raises VideoFragment's static flag so that screen can tell the bookmarks
                        // changed while this one was open.
                        VideoFragment.BOOKMARK_CHANGES = true;
                    } else {
                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(VimeoVideoDetailActivity.this));
                        addBookmark(id, "VI");
                        isBookmarked = true;
                        VideoFragment.BOOKMARK_CHANGES = true;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    com.tordero.iasprep.util.Log.e(TAG, "Unexpected error...");
                }
            }
        });


    }

    //Building the rest client with its timeouts
    public OkHttpClient getRESTClient() {
        // Each call builds a fresh client with 60-second connect, read and write timeouts that
        // retries on connection failure. Every request in this class goes through here.
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    //Adding the Bookmark for the recently clicked Video
    public void addBookmark(String item_id, String item_type) {
        // Argument order matters: the task reads the item id from strings[0] and the type from
        // strings[1].
        new AddBookmark().execute(item_id, item_type);
    }

    //Removing the Bookmark fro the recently clicked unbookmarked video
    public void removeBookmark(String item_id, String item_type) {
        new RemoveBookmark().execute(item_id, item_type);
    }

    //Fading out the animation
    private void startFirstFadeOut() {
        // The title fades from full opacity to 0.4 over 5 seconds. When that ends,
        // startSecondFadeIn brings it back to 1 over another 5 seconds, so the title pulses once
        // over about 10 seconds.
        Animation fadeOutAnimation = new AlphaAnimation(1f, 0.4f);
        fadeOutAnimation.setDuration(5000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        txtvideoDetailName.setAnimation(fadeOutAnimation);
        txtvideoDetailName.animate();
    }

    //Fading in the animation
    private void startSecondFadeIn() {
        Animation fadeOutAnimation = new AlphaAnimation(0.4f, 1f);
        fadeOutAnimation.setDuration(5000);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The title colour switches to darkgray as the fade-in begins, so the title
                // returns to full opacity in the new colour.
                txtvideoDetailName.setTextColor(getResources().getColor(R.color.darkgray));
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        txtvideoDetailName.setAnimation(fadeOutAnimation);
        txtvideoDetailName.animate();
    }

    //Fetching the Video details
    public class GetVideoDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {


            // GET for this video's id, authorised with the bearer token stored in
            // SharedPreferenceManager.
            Request request1 = new Request.Builder()
                    .url("https://coachingapp.example/api/video/" + id)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request1).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when the activity is already finishing, because a dialog
                            // cannot be shown on a window that is going away.
                            if (!isFinishing()) showNoInternetDialog();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the callback thread, before the switch to the UI
                    // thread, because string() does I/O and the body can be consumed only once.
                    final String message = response.body().string();
                    Log.d(TAG, "ATTEMPT RESPONSE " + response.code());
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Jackson maps the JSON into VideoDetail. Any parse or mapping
                                    // error is caught below and only logged, which leaves the
                                    // default bookmark icon and an empty suggestions list.
                                    VideoDetail videoDetail = new ObjectMapper().readValue(message, VideoDetail.class);
                                    com.tordero.iasprep.util.Log.d(TAG, "" + videoDetail.getSuggestedVideosList().size());
                                    // Sets the shared flag that the bookmark click handler reads;
                                    // the icon is changed only when the value is true, because the
                                    // layout already shows the unbookmarked icon.
                                    isBookmarked = videoDetail.getVideoDetail().getIsBookmarked();
                                    if (isBookmarked)
                                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(VimeoVideoDetailActivity.this));
                                    suggestedVideosArraylist.addAll(videoDetail.getSuggestedVideosList());
                                    suggestedVideoAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    com.tordero.iasprep.util.Log.d(TAG, "Error while getting video detail- " + e.getMessage());
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 response sends the user to LoginActivity; CLEAR_TOP removes the
                        // activities above an existing login screen, and NEW_TASK lets the intent
                        // start from this callback.
                        Intent intent = new Intent(VimeoVideoDetailActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        com.tordero.iasprep.util.Log.e(TAG, "Error while loading video details");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VimeoVideoDetailActivity.this, "Error while loading video details", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
            return "kuchbhi";
        }


    }

    //Adding the Bookmark
    private class AddBookmark extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Positional parameters in the same order addBookmark passes them: the item id, then
            // the item type.
            String item_id = strings[0];
            String item_type = strings[1];
            RequestBody body = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item_id", item_id);
                jsonObject.put("item_type", item_type);
                // The id and type are sent both in the JSON body and in the URL path.
                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString());

            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VimeoVideoDetailActivity.this, "Unexpected error occurred while adding bookmark", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Request request = new Request.Builder()
                    .url("https://coachingapp.example/api/bookmark/" + item_type + "/" + item_id + "/")
                    .post(body)
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(VimeoVideoDetailActivity.this.getApplicationContext()).getToken())
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tordero.iasprep.util.Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VimeoVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String message = response.body().string();
                    // Success needs both HTTP 200 and a "success" key in the JSON object; only the
                    // key's presence is checked, not its value. A 200 response without the key, a
                    // body that is not JSON, or any other status all show the same failure toast.
                    if (response.code() == 200) {
                        try {
                            JSONObject object = new JSONObject(message);
                            if (object.has("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VimeoVideoDetailActivity.this, "Bookmark added successfully", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                com.tordero.iasprep.util.Log.e(TAG, "Error while add Bookmark. Response - " + message);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VimeoVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.tordero.iasprep.util.Log.e(TAG, "Error while add Bookmark - " + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VimeoVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        com.tordero.iasprep.util.Log.e(TAG, "Error while adding Bookmark" + message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VimeoVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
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

    //Removing the bookmark
    private class RemoveBookmark extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Same positional parameters as AddBookmark: the item id, then the item type.
            String item_id = strings[0];
            String item_type = strings[1];
            RequestBody body = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item_id", item_id);
                jsonObject.put("item_type", item_type);
                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString());

            } catch (Exception e) {
                Toast.makeText(VimeoVideoDetailActivity.this, "", Toast.LENGTH_SHORT).show();
            }
            Request request = new Request.Builder()
                    .url("https://coachingapp.example/api/remove-bookmark/" + item_type + "/" + item_id + "/")
                    .post(body)
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(VimeoVideoDetailActivity.this.getApplicationContext()).getToken())
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tordero.iasprep.util.Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VimeoVideoDetailActivity.this, "Not able to remove bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String message = response.body().string();
                    // The raw response is logged before the status check, so every outcome leaves
                    // a trace in the log.
                    com.tordero.iasprep.util.Log.d(TAG, "message:- " + message);
                    // Same outcome rules as adding: HTTP 200 plus a "success" key counts as
                    // removed; anything else shows a failure toast.
                    if (response.code() == 200) {
                        try {
                            JSONObject object = new JSONObject(message);
                            if (object.has("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VimeoVideoDetailActivity.this, "Bookmark removed", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(VimeoVideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VimeoVideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                            com.tordero.iasprep.util.Log.e(TAG, "Error while remove Bookmark - " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        com.tordero.iasprep.util.Log.e(TAG, "Error while remove Bookmark" + message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VimeoVideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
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

    //Suggesting to the user for Retry the operation
    private void showNoInternetDialog() {
        // The dialog cannot be cancelled, so the Retry button is the only way to close it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(VimeoVideoDetailActivity.this);
        dialog.setMessage(getResources().getString(R.string.disonnectmessage));
        dialog.setPositiveButton(getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry fetches the details again and, for Vimeo videos, reinitializes the Vimeo player.
                new GetVideoDetail().execute();
                if (videoSource.equals("VIMEO"))
                    initializeVimeoPlayer();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    //Getting the result for vimeo player
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the result of the fullscreen Vimeo activity. It seeks to the reported position
        // and falls back to the current time when the extra is absent.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                Float currentPoint = data.getFloatExtra("RESULT_STATE_VIDEO_PLAY_AT", vimeoPlayerView.getCurrentTimeSeconds());
                vimeoPlayerView.seekTo(currentPoint);

                // The state extra must hold the exact name of a PlayerState constant, or valueOf
                // throws.
                PlayerState state = PlayerState.valueOf(data.getStringExtra("RESULT_STATE_PLAYER_STATE"));
                com.tordero.iasprep.util.Log.d(TAG, "State:- " + state);
                // PLAYING has no break, so it runs into the PAUSED case. PLAYING, PAUSED and
                // UNKNOWN all reach the pause after the switch; any other state returns early,
                // after the seek has already been applied.
                switch (state) {

                    case PLAYING:
                        vimeoPlayerView.pause();
                    case PAUSED:
                        vimeoPlayerView.pause();
                        break;
                    case UNKNOWN:
                        break;
                    default:
                        return;
                }
                vimeoPlayerView.pause();
            }
        }
    }

    //Showing the dialog for the issue while loading the video
    private void showNoInternetDialogVimeo() {
        // Unlike showNoInternetDialog, Retry here only reinitialises the Vimeo player and does not
        // fetch the details again.
        AlertDialog.Builder dialog = new AlertDialog.Builder(VimeoVideoDetailActivity.this);
        dialog.setMessage("Please make sure you have good internet connection and then try again.");
        dialog.setPositiveButton(getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initializeVimeoPlayer();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    //Initializing the Vimeo player
    private void initializeVimeoPlayer() {
        // videoID must be a numeric string; Integer.parseInt throws NumberFormatException
        // otherwise. The first argument, false, is passed through to the library as given.
        vimeoPlayerView.initialize(false, Integer.parseInt(videoID));
        vimeoPlayerView.setFullscreenVisibility(true);

        vimeoPlayerView.addReadyListener(new VimeoPlayerReadyListener() {
            @Override
            public void onReady(String title, float duration, TextTrack[] textTracks) {

                // Playback starts automatically as soon as the player reports it is ready.
                vimeoPlayerView.play();
            }

            @Override
            public void onInitFailed() {
                Toast.makeText(VimeoVideoDetailActivity.this, "Please make sure you have good internet connection and then try again.", Toast.LENGTH_SHORT).show();
                com.tordero.iasprep.util.Log.d(TAG, "playVideoFailed");
            }
        });


        vimeoPlayerView.addErrorListener(new VimeoPlayerErrorListener() {
            @Override
            public void onError(String s, String s1, String s2) {
                Toast.makeText(VimeoVideoDetailActivity.this, "Please make sure you have good internet connection and then try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Full screen view for the video cypher player
    private VdoPlayerControlView.FullscreenActionListener fullscreenToggleListener = isFullscreen -> {
        showFullScreen(isFullscreen);
        return true;
    };

    /**
     * In landscape, whenever the player controls stop being visible, the system bars are hidden
     * again, so the bars hide together with the controls.
     */
    private VdoPlayerControlView.ControllerVisibilityListener visibilityListener =
            new VdoPlayerControlView.ControllerVisibilityListener() {
                @Override
                public void onControllerVisibilityChange(int visibility) {
                    Log.i(TAG, "controller visibility " + visibility);
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && visibility != View.VISIBLE) {
                        showSystemUi(false);
                    }
                }
            };

    //Enableing the full screen view for the video cypher player
    private void showFullScreen(boolean enter) {
        Log.v(TAG, (enter ? "enter" : "exit") + " fullscreen");
        if (enter) {
            // The sensor variants let the device use either landscape or either portrait
            // direction, depending on how it is held.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The old orientation is saved before the field is overwritten, so the comparison below
        // works. The field is updated before the early return, so other code always sees the
        // newest value.
        int newOrientation = newConfig.orientation;
        int oldOrientation = currentOrientation;
        currentOrientation = newOrientation;
        Log.i(TAG, "new orientation " + (newOrientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" :
                newOrientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" : "UNKNOWN"));
        super.onConfigurationChanged(newConfig);
        if (newOrientation == oldOrientation) {
            Log.i(TAG, "orientation unchanged");
            return;
        }

        // Landscape makes the fragment fill its parent, lets the control view fit the system
        // windows, and hides both the system bars and the controls. Portrait returns the fragment
        // to wrap-content height.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.vdo_player_fragment).setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
            playerControlView.setFitsSystemWindows(true);
            showSystemUi(false);
            showControls(false);
        } else {
            findViewById(R.id.vdo_player_fragment).setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT));
            playerControlView.setFitsSystemWindows(false);
            // Padding is cleared because fitting the system windows can pad the view by the inset
            // sizes, and that padding would otherwise stay after leaving landscape.
            playerControlView.setPadding(0, 0, 0, 0);
            showSystemUi(true);
        }
    }

    //Controlling the visibility of the player controls
    private void showControls(boolean show) {
        com.tordero.iasprep.util.Log.v(TAG, (show ? "show" : "hide") + " controls");
        if (show) {
            playerControlView.show();
        } else {
            playerControlView.hide();
        }
    }

    //Controling the visiblity of software key based on screen view
    private void showSystemUi(boolean show) {
        com.tordero.iasprep.util.Log.v(TAG, (show ? "show" : "hide") + " system ui");
        if (!show) {
            // The LAYOUT flags lay the content out as if the bars were absent, and the HIDE and
            // FULLSCREEN flags actually hide the navigation and status bars. LAYOUT_STABLE keeps
            // the insets steady as the bars come and go.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            // Keeping only LAYOUT_STABLE clears the hide flags, so the bars show again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    //Initializing the player for the video cypher
    RelativeLayout videoCyphrPlayerLayout;

    private void initVideoCypherPlayer() {
        // This activity is the initialization listener, so success lands in
        // onInitializationSuccess, which stores the player and then requests the OTP.
        playerFragment.initialize(this);
    }

    //Fetching the generated otp for the video cypher video
    private void getOTP(String videoId) {

        // POST with an empty JSON object as its body; the server answers with the otp and
        // playbackInfo needed to load the video.
        final String url = "https://coachingapp.example/api/secure-auth-otp/" + videoId + "/";
        com.tordero.iasprep.util.Log.d(TAG, "Login url - " + url);
        final RequestBody requestBody = RequestBody.create(APIConstants.CONTENT_TYPE, "{}");

        getRESTClient().newCall(new Request.Builder().url(url).header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken()).post(requestBody).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                com.tordero.iasprep.util.Log.e(TAG, "Request Failure - " + e.toString());
                runOnUiThread(new Runnable() {
                    public void run() {
                        // On network failure, a non-cancelable dialog's Retry button calls getOTP
                        // again with the same video id.
                        new AlertDialog.Builder(VimeoVideoDetailActivity.this)
                                .setMessage("Please make sure you have good internet connection and then try again.")
                                .setPositiveButton(getResources().getString(R.string.search_faqs_try), (d, w) -> getOTP(videoId))
                                .setCancelable(false)
                                .show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and the status code is not checked, so
                // every reply body is parsed the same way.
                final String message = response.body().string();
                runOnUiThread(new Runnable() {
                    public void run() {
                        com.tordero.iasprep.util.Log.d(TAG, "Response received");

                        try {
                            JSONObject jObject = new JSONObject(message);
                            // Expects a JSON object with string fields "otp" and "playbackInfo". A
                            // missing field or a body that is not JSON throws; the exception is
                            // logged and nothing is loaded.
                            VdoPlayer.VdoInitParams vDoParams = VdoPlayer.VdoInitParams.createParamsWithOtp(jObject.getString("otp"), jObject.getString("playbackInfo"));
                            // player is set in onInitializationSuccess before getOTP is called, so
                            // it is already assigned when this response arrives.
                            player.load(vDoParams);
                        } catch (Exception e) {
                            com.tordero.iasprep.util.Log.e(TAG, "Error " + e.toString());
                        }
                    }
                });
            }

        });
    }

    //Player listener for the video cypher
    private VdoPlayer.PlaybackEventListener playbackListener = new VdoPlayer.PlaybackEventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            com.tordero.iasprep.util.Log.d(TAG, "State Changed");
        }

        @Override
        public void onSeekTo(long millis) {
            com.tordero.iasprep.util.Log.d(TAG, "Seeking");
        }

        @Override
        public void onProgress(long millis) {
            com.tordero.iasprep.util.Log.d(TAG, "OnProgress");
        }

        @Override
        public void onBufferUpdate(long millis) {
            com.tordero.iasprep.util.Log.d(TAG, "OnBufferUpdate");
        }

        @Override
        public void onPlaybackSpeedChanged(float currentPlaybackSpeed) {
            com.tordero.iasprep.util.Log.d(TAG, "onPlayBackSpeedChanged");
        }

        @Override
        public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
            com.tordero.iasprep.util.Log.d(TAG, "onLoading...");
        }

        @Override
        public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
            com.tordero.iasprep.util.Log.d(TAG, "onLoaded");
            // Playback starts as soon as the RalroNia video has loaded.
            player.setPlayWhenReady(true);
        }

        @Override
        public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
            com.tordero.iasprep.util.Log.d(TAG, "onError");
        }

        @Override
        public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
            com.tordero.iasprep.util.Log.d(TAG, "onMediaEnded");
        }

        @Override
        public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
            com.tordero.iasprep.util.Log.d(TAG, "onError");
        }


        @Override
        public void onTracksChanged(Track[] availableTracks, Track[] selectedTracks) {
            com.tordero.iasprep.util.Log.d(TAG, "onTracksChanged");
        }
    };

    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost, VdoPlayer newPlayer, boolean wasRestored) {
        com.tordero.iasprep.util.Log.i(TAG, "onInitializationSuccess");
        // Keeps the player for getOTP's load call and for the pause in onPause.
        player = newPlayer;
        player.setPlayWhenReady(true);
        player.addPlaybackEventListener(playbackListener);

        // Binds the custom control view to the player and wires in the fullscreen and visibility
        // listeners defined above.
        playerControlView.setPlayer(player);
        playerControlView.setFullscreenActionListener(fullscreenToggleListener);
        playerControlView.setControllerVisibilityListener(visibilityListener);
        // Without a video id, the player is ready but no content is ever requested or loaded.
        if (id != null)
            getOTP(id);
    }

    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost playerHost, ErrorDescription errorDescription) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both players are paused when leaving. player is null until RalroNia initialization
        // succeeds.
        if (vimeoPlayerView != null)
            vimeoPlayerView.pause();
        if (player != null) {

            player.setPlayWhenReady(false);
        }
    }


    @Override
    public void onBackPressed() {
        // For the RALRONIA source in portrait, and for VIMEO opened from anywhere other than
        // "ungroupedvideos", Back behaves normally. For any other source value, Back does nothing.
        if (videoSource.equals("RALRONIA")) {
            // For RALRONIA in landscape, Back leaves fullscreen instead of closing the screen.
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                showFullScreen(false);
                // Keeps the control view's fullscreen state in line with the orientation change
                // requested just above.
                playerControlView.setFullscreenState(false);
            } else
                super.onBackPressed();
        } else if (videoSource.equals("VIMEO")) {
            // Coming from "ungroupedvideos", Back reopens HomeActivity with a pageNumber extra of
            // 6 and closes this screen. This branch requires a non-null on_back_press extra.
            if (onBackPress.equals("ungroupedvideos")) {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("pageNumber", 6);
                startActivity(intent);
                finish();
            } else
                super.onBackPressed();
        }

    }
}
