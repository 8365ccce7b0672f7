/*
 * Shows one video from Intent extras, plays it in a YouTube or a Vimeo player, and lets the user
 * toggle its bookmark. onCreate reads the extras, binds the views through setUpVideoDetail, and
 * starts GetVideoDetail, whose response sets the shared isBookmarked flag. The bookmark click
 * handler reads that flag to choose between AddBookmark and RemoveBookmark, and each of those
 * POSTs to the server. Every request is queued on OkHttp, and its callbacks switch to the UI
 * thread before touching views or showing toasts. Vimeo fullscreen opens a separate activity, and
 * onActivityResult copies its play or pause state back to the embedded player.
 */
package com.tordero.iasprep.activity.videoseries;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.PlayerState;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tordero.iasprep.Config;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.model.Video.VideoDetail;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Extends YouTubeBaseActivity rather than a plain Activity so that the YouTubePlayerView in the
 * layout can be initialized inside it.
 */
public class BookmarkedVideoDetailActivity extends YouTubeBaseActivity {
    /**
     * Server-side video id, used in the detail request URL and as the item id for bookmark add and
     * remove calls. It is kept separate from videoID, which is the id handed to the player.
     */
    String id;
    String vimeoUrl = "https://vimeo.com/";
    /**
     * videoID is the id given to the player. It is loaded as-is into YouTube, and Vimeo needs it
     * to parse as an int.
     */
    String videoDate,videoCategory,onBackPress,videoSource,videoID,videoDesc,videoName;
    /**
     * Boxed and null until GetVideoDetail's response sets it. A bookmark click before then throws
     * on unboxing, and the handler's catch only logs it.
     */
    Boolean isBookmarked;
    private static final String TAG = BookmarkedVideoDetailActivity.class.getSimpleName();

    RecyclerView rvSuggestedVideoDetailSeries;
    RelativeLayout layoutVideoDetail,bookmarkLayout,vimeoVideoPlayerLayout,youtubeVideoPlayerLayout;
    YouTubePlayerView youTubePlayerView;
    ImageView ivBookmark,ivTag;
    CustomTextView txtvideoDetailName;
    ReadMoreTextView txtvideoDetailDesc;
    TextView txtvideoCategoryAndDate;
    VimeoPlayerView vimeoPlayerView;


    /**
     * Fields are read from the extras before setUpVideoDetail runs, because that method renders
     * videoName, videoDesc, videoCategory and videoDate straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmarked_video_detail);

        videoID=getIntent().getStringExtra("video_details_id");
        videoName=getIntent().getStringExtra("video_name");
        videoDesc=getIntent().getStringExtra("video_desc");
        id=getIntent().getStringExtra("video_id");
        videoSource=getIntent().getStringExtra("video_source");
        videoDate=getIntent().getStringExtra("video_date");
        videoCategory=getIntent().getStringExtra("video_category");
        onBackPress=getIntent().getStringExtra("on_back_press");

            // setUpVideoDetail must run first, since it calls bindResources, and the layout
            // toggling below uses the views it binds.
            setUpVideoDetail();
            // Runs in the background to fetch the bookmark state. The player setup below does not
            // wait for it.
            new GetVideoDetail().execute();



        //if videoSource is equal to youtube then we'll play video from youtube player
        //else we'll play video from vimeo player
        if(videoSource.equals("YOUTUBE")) {
            // Only the matching player layout stays visible. Any value other than exactly
            // "YOUTUBE" (case-sensitive) falls through to Vimeo.
            vimeoVideoPlayerLayout.setVisibility(View.GONE);
            youtubeVideoPlayerLayout.setVisibility(View.VISIBLE);
            initializeYoutubePlayer();
        } else {
            vimeoVideoPlayerLayout.setVisibility(View.VISIBLE);
            youtubeVideoPlayerLayout.setVisibility(View.GONE);
            initializeVimeoPlayer();
        }

        // Registered after setUpVideoDetail's own fullscreen listener on the same view. It
        // launches the library's landscape player with request code 200, which onActivityResult
        // checks for.
        vimeoPlayerView.setFullscreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(VimeoPlayerActivity.createIntent(BookmarkedVideoDetailActivity.this,
                        "REQUEST_ORIENTATION_LANDSCAPE", vimeoPlayerView),200);
            }
        });
    }

   /**
    * Binds the views, fills in the text fields, and wires the bookmark toggle. The player is not
    * started here; onCreate does that afterwards.
    */
   public void setUpVideoDetail() {
        bindResources();


        // The title and description may contain HTML markup, so they pass through Html.fromHtml.
        // Any exception here is only logged, which leaves the text views as they are.
        try {
            txtvideoDetailName.setText(Html.fromHtml(videoName));
            txtvideoDetailDesc.setText(Html.fromHtml(videoDesc + " " ));
        }
        catch (Exception ex){
            Log.d(TAG,ex.getMessage());
        }

        // The category and date are shown together only when both extras are present, for example
        // "category   |   formatted date". If either is null, the line and its tag icon are both
        // hidden.
        if(videoCategory!=null && videoDate!=null) {

            txtvideoCategoryAndDate.setText(Html.fromHtml(videoCategory) + "   |   " + Helper.getFormattedDate(videoDate));
        } else {
            txtvideoCategoryAndDate.setVisibility(View.GONE);
            ivTag.setVisibility(View.GONE);
        }
        // Toggles the bookmark optimistically. The icon, the shared count in BookmarksActivity and
        // isBookmarked change at once, before the server replies, and a failed request only shows
        // a toast without reverting them.
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (isBookmarked) {
                        //As bookmarked so on click set to non-bookmarked
                        ivBookmark.setImageResource(R.drawable.bookmark);
                        // Keeps the bookmarks screen's video count in step with the removal made
                        // here.
                        BookmarksActivity.reduceVideoBookmarksByOne();
                        removeBookmark(id,"VI");
                        isBookmarked=false;
                    } else {
                        //As non-bookmarked so on click set to bookmark
                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(BookmarkedVideoDetailActivity.this));
                        // The filled icon comes from Helper, so it can differ with the display
                        // mode. The plain R.drawable.bookmark is used for the unbookmarked state.
                        addBookmark(id,"VI");
                        isBookmarked=true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Unexpected error...");
                }
            }
        });



        // Sends a fullscreen click to onBackPressed. onCreate registers another fullscreen
        // listener on this same view after this method returns.
        vimeoPlayerView.setFullscreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Must run before any view field is used. Every view reference in this class starts null until
     * this method looks it up in the layout set in onCreate.
     */
    private void bindResources() {
        rvSuggestedVideoDetailSeries = findViewById(R.id.rvSuggestedVideoDetailSeries);
        layoutVideoDetail =findViewById(R.id.layoutVideoDetail);
        youTubePlayerView =  findViewById(R.id.youtube_player_detail_view);
        txtvideoDetailName =  findViewById(R.id.txtvideoDetailName);
        txtvideoDetailDesc =  findViewById(R.id.txtvideoDetailDesc);
        bookmarkLayout =  findViewById(R.id.bookmarkLayout);
        vimeoVideoPlayerLayout =  findViewById(R.id.vimeoVideoPlayerLayout);
        youtubeVideoPlayerLayout =findViewById(R.id.youtubeVideoPlayerLayout);
        txtvideoCategoryAndDate =  findViewById(R.id.txtvideoCategoryAndDate);
        ivBookmark = findViewById(R.id.ivBookmark);
        ivTag = findViewById(R.id.ivTag);
        vimeoPlayerView = findViewById(R.id.vimeo_player_detail_view);
    }

    private void initializeYoutubePlayer()
    {
        // The API key from Config is passed to the YouTube library on each initialization. The
        // retry dialog can call this method again.
        youTubePlayerView.initialize(Config.getApiKey(), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer player, boolean wasRestored) {
                // A new player loads videoID and registers the fullscreen handler. A restored
                // player keeps its own state, so only a log line is written in that case.
                if (!wasRestored) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    player.loadVideo(videoID);

                    final YouTubePlayer finalPlayer = player;
                    // reload at the current position when the fullscreen mode changes
                    player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean b) {
                            // Reloading at getCurrentTimeMillis keeps playback at the same
                            // position when the fullscreen mode flips. Without this the video
                            // would start again from zero.
                            finalPlayer.loadVideo(videoID, finalPlayer.getCurrentTimeMillis());
                        }
                    });

                } else {
                    Log.d(TAG, "Youtube Player View initialization failed");
                }
            }
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult result) {
            }
        });
    }

    private void initializeVimeoPlayer()
    {
        // videoID must be a numeric string. Input such as "abc" makes Integer.parseInt throw a
        // NumberFormatException here, before the player is set up.
        vimeoPlayerView.initialize(false, Integer.parseInt(videoID));

        // Shows the fullscreen button, whose click listeners are registered in setUpVideoDetail
        // and onCreate.
        vimeoPlayerView.setFullscreenVisibility(true);

        vimeoPlayerView.addReadyListener(new VimeoPlayerReadyListener() {
            @Override
            public void onReady(String title, float duration,
                                TextTrack[] textTracks) {
                // Starts playback as soon as the player reports it is ready, so the Vimeo video
                // plays without a tap.
                vimeoPlayerView.play();
            }

            @Override
            public void onInitFailed() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    //when exiting the full screen mode this function is called from where we can get current state of player
    //and set is resume to the original player on the screen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Acts only on a successful return from the fullscreen player started with request code
        // 200. Other results leave the embedded player untouched.
        if (resultCode == RESULT_OK && requestCode == 200) {
            // The fullscreen activity returns the player state as an enum name string. valueOf
            // turns it back into the enum and throws if the name does not match any constant.
            PlayerState state = PlayerState.valueOf(intent.getStringExtra("RESULT_STATE_PLAYER_STATE"));

            // Only the PLAYING and PAUSED states are mirrored onto the embedded player. Any other
            // state leaves it as it is.
            switch (state) {
                case PLAYING:
                    vimeoPlayerView.play();
                    break;
                case PAUSED:
                    vimeoPlayerView.pause();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Builds a new client on every call, with 60-second connect, read and write timeouts and retry
     * on connection failure. A request on a stalled socket can therefore wait up to 60 s on each
     * phase before onFailure fires.
     */
    public OkHttpClient getRESTClient() {

        return new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

    }

    /**
     * Each call starts a fresh AsyncTask that posts the add-bookmark request for the given item id
     * and type.
     */
    public void addBookmark(String id,String item_type){
        new AddBookmark().execute(id,item_type);
    }
    public void removeBookmark(String id,String item_type) {
        new RemoveBookmark().execute(id,item_type);
    }

    /**
     * Shown when GetVideoDetail's request fails. Because it is not cancelable, the only way to
     * close it is the retry button.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkedVideoDetailActivity.this);
        builder.setMessage(getResources().getString(R.string.disonnectmessage));
        // Retry repeats the whole start-up sequence: it refetches the details and re-initializes
        // whichever player videoSource selects, as onCreate does.
        builder.setPositiveButton(getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //try to download again
                new GetVideoDetail().execute();

                if(videoSource.equals("YOUTUBE")) {
                    vimeoVideoPlayerLayout.setVisibility(View.GONE);
                    youtubeVideoPlayerLayout.setVisibility(View.VISIBLE);
                    initializeYoutubePlayer();
                } else {
                    vimeoVideoPlayerLayout.setVisibility(View.VISIBLE);
                    youtubeVideoPlayerLayout.setVisibility(View.GONE);
                    initializeVimeoPlayer();
                }

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Removes a bookmark on the server. The execute arguments are the item id followed by the item
     * type, in that order.
     */
    private class RemoveBookmark extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String id=strings[0];
            String item_type=strings[1];
            RequestBody body = null;
            try {
                // The same id and type go both into the JSON body and into the URL path.
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("item_id", id);
                jsonBody.put("item_type", item_type);

                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonBody.toString());
            } catch (Exception e) {
                Toast.makeText(BookmarkedVideoDetailActivity.this,"",Toast.LENGTH_SHORT).show();
            }

            // The bearer token is read from SharedPreferenceManager on every request, so a token
            // stored after the activity started is still used.
            Request request = new Request.Builder()
                    .url("https://app.example/api/remove-bookmark/" + item_type + "/" + id + "/")
                    .post(body)
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .build();
            // enqueue returns at once and runs the callback on an OkHttp thread. The AsyncTask
            // thread only builds and queues the request.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // OkHttp callbacks do not run on the main thread, so each toast is posted
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to remove bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read fully into a string once here and then used for both
                    // logging and parsing.
                    final String responseString = response.body().string();
                    Log.d(TAG, "message:- " + responseString);

                    // Success needs HTTP 200 and a JSON object with a "success" key. The key's
                    // value is not checked, and every other outcome shows the same failure toast.
                    if (response.code() == 200) {
                        try {
                            final JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.has("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BookmarkedVideoDetailActivity.this, "Bookmark removed", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.e(TAG, "Error while remove Bookmark - " + e.getMessage());

                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "Error while remove Bookmark" + responseString);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to remove bookmark right now. Please try later.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                }
            });

            // The return value is ignored, because onPostExecute does nothing.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Adds a bookmark on the server. It follows the same argument order, request shape and result
     * handling as RemoveBookmark, but posts to the bookmark endpoint.
     */
    private class AddBookmark extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String id = strings[0];
            String item_type = strings[1];

            RequestBody body = null;
            try {
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("item_id", id);
                jsonBody.put("item_type", item_type);

                body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonBody.toString());
            } catch (Exception e) {
                // A failure building the body is reported through runOnUiThread, because this code
                // runs on the AsyncTask's background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BookmarkedVideoDetailActivity.this, "Unexpected error occurred while adding bookmark", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            Request request = new Request.Builder()
                    .url("https://app.example/api/bookmark/" + item_type + "/" + id + "/")
                    .post(body)
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .build();
            // Queued asynchronously like RemoveBookmark's request, so the UI has already shown the
            // bookmarked icon before any response arrives.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseString = response.body().string();

                    // As with removal, only a 200 response whose JSON has a "success" key counts
                    // as added. A non-200 code, a body without the key and a parse error all show
                    // the sync-later toast.
                    if (response.code() == 200) {
                        try {
                            final JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.has("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BookmarkedVideoDetailActivity.this, "Bookmark added successfully", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            } else {
                                Log.e(TAG, "Error while add Bookmark. Response - " + responseString);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Error while add Bookmark - " + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        Log.e(TAG, "Error while adding Bookmark" + responseString);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BookmarkedVideoDetailActivity.this, "Not able to add bookmark right now. Please try Syncing the bookmarks later.", Toast.LENGTH_SHORT).show();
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
     * Fetches the video's details from the server using id. It is used to learn whether the video
     * is already bookmarked.
     */
    public  class GetVideoDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            Request request = new Request.Builder()
                    .url("https://app.example/api/video/" + id)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            // A network failure shows the retry dialog, unless the activity is already finishing,
            // where a dialog could not be shown.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) showNoInternetDialog();
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the OkHttp thread before switching threads, because it
                    // cannot be read later from the UI runnable.
                    final String message = response.body().string();
                    android.util.Log.d(TAG, "ATTEMPT RESPONSE " + response.code());
                    if (response.code() == 200) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Jackson maps the JSON into VideoDetail on the UI thread. Any
                                    // mapping error is caught and logged, which leaves
                                    // isBookmarked null.
                                    VideoDetail videoDetail = new ObjectMapper().readValue(message, VideoDetail.class);
                                    Log.d(TAG,videoDetail.getSuggestedVideosList().size()+"");


                                    // This is the only place isBookmarked is set from the server.
                                    // The bookmark click handler relies on it from here on.
                                    isBookmarked = videoDetail.getVideoDetail().getIsBookmarked();

                                    // Only the bookmarked case changes the icon. The layout's
                                    // default icon is left as it is for an unbookmarked video.
                                    if(isBookmarked)
                                    {
                                        ivBookmark.setImageResource(Helper.getBookmarkIconBasedOnMode(BookmarkedVideoDetailActivity.this));
                                    }

                                } catch (Exception e) {
                                  Log.d(TAG,"Error while getting video detail- "+e.getMessage());
                                }

                            }
                        });

                    } else if (response.code() == 401) { //unauthorised user.
                        // A 401 sends the user to login, with CLEAR_TOP and NEW_TASK set because
                        // the call comes from the network callback rather than a normal UI flow.
                        Intent intent = new Intent(BookmarkedVideoDetailActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        Log.e(TAG, "Error while loading video details");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BookmarkedVideoDetailActivity.this,"Error while loading video details",Toast.LENGTH_SHORT).show();
                            }
                        });




                    }
                }
            });

            // The value is unused, since GetVideoDetail does not override onPostExecute and all
            // results are handled in the callback.
            return "kuchbhi";
        }
    }
}
