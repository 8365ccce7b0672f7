/*
 * Reads the video source, video id and theory id from the launching intent and shows at most one
 * of three player layouts, starting the matching player: a Vimeo view that plays once ready, a
 * YouTube view that loads the id after it initializes, or the RALRONIA fragment. The RALRONIA
 * player is handed back through onInitializationSuccess, wired to the control view, and then
 * loaded with an OTP fetched over HTTP. The control view's fullscreen action only requests a
 * landscape or portrait orientation. The configuration change that follows resizes the fragment
 * container and hides or restores the system bars. currentOrientation is shared by
 * onConfigurationChanged and the controller-visibility listener, and onPause pauses the Vimeo view
 * and, once it is set, the RALRONIA player.
 */
package com.tordero.iasprep.activity.courses;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerActivity;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.tordero.iasprep.Config;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.VdoPlayerControlView;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerFragment;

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
 * Plays one course video with one of three players, chosen by the VIDEO_SOURCE extra. It extends
 * YouTubeBaseActivity because the YouTube Android Player API requires YouTubePlayerView to live in
 * such an activity. It implements VdoPlayer.InitializationListener so the RalroNia fragment can
 * hand over its player here.
 */
public class CourseVideoActivity extends YouTubeBaseActivity implements
        VdoPlayer.InitializationListener {

    /**
     * Log tag passed both to android.util.Log and to the app's own Log class.
     */
    public static final String TAG = CourseVideoActivity.class.getSimpleName();
    private VdoPlayerFragment playerFragment;
    /**
     * Assigned only in onInitializationSuccess, before getOTP is called, so the OTP response
     * handler always finds it set.
     */
    private VdoPlayer player;
    private VdoPlayerControlView playerControlView;
    /**
     * Last orientation seen, as a Configuration.ORIENTATION_* value; seeded in setUpVideo and
     * compared against in onConfigurationChanged so repeated notifications are ignored.
     */
    private int currentOrientation;
    private Bundle bundle;
    private String source;
    private String videoId;
    /**
     * Read by onInitializationSuccess to decide whether an OTP is requested; only the RALRONIA
     * source uses it.
     */
    private String theory_id;
    private VimeoPlayerView vimeoPlayerView;
    private RelativeLayout vimeoVideoPlayerLayout;
    private RelativeLayout youtubeVideoPlayerLayout;
    private RelativeLayout videoCyphrPlayerLayout;
    private ImageView ivBack;

    YouTubePlayerView youTubePlayerView;

    /**
     * Resizes nothing itself: showFullScreen only requests an orientation, and
     * onConfigurationChanged applies the layout once the orientation actually changes.
     */
    private VdoPlayerControlView.FullscreenActionListener fullscreenToggleListener =
            new VdoPlayerControlView.FullscreenActionListener() {
                @Override
                public boolean onFullscreenAction(boolean enterFullscreen) {
                    showFullScreen(enterFullscreen);
                    return true;
                }
            };

    /**
     * The system clears HIDE_NAVIGATION when the user touches the screen, so in landscape the bars
     * are hidden again whenever the controller stops being VISIBLE; in portrait this only logs.
     */
    private VdoPlayerControlView.ControllerVisibilityListener visibilityListener = new VdoPlayerControlView.ControllerVisibilityListener() {
        @Override
        public void onControllerVisibilityChange(int visibility) {
            Log.i(TAG, "controller visibility " + visibility);
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && visibility != View.VISIBLE) {
                // auto hide ui as well
                showSystemUi(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_video);
        // setUpVideo must run before initVideoPlayer, which uses the views it binds and relies on
        // all three layouts starting GONE.
        setUpVideo();
        // The intent is expected to carry VIDEO_SOURCE (VIMEO, RALRONIA or YOUTUBE) and VIDEO_ID;
        // THEORY_ID matters only for RALRONIA.
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            source = bundle.getString("VIDEO_SOURCE");
            videoId = bundle.getString("VIDEO_ID");
            theory_id=bundle.getString("THEORY_ID");
            com.tordero.iasprep.util.Log.d(TAG, "video ID -" + videoId);
            initVideoPlayer(source, videoId,theory_id);
        }
    }

    private void setUpVideo() {
        vimeoPlayerView = findViewById(R.id.vimeo_player_detail_view);
        youtubeVideoPlayerLayout = findViewById(R.id.youtubeVideoPlayerLayout);
        videoCyphrPlayerLayout = findViewById(R.id.videoCyphrPlayerLayout);
        vimeoVideoPlayerLayout = findViewById(R.id.vimeoVideoPlayerLayout);
        playerControlView = findViewById(R.id.player_control_view);
        ivBack = findViewById(R.id.ivBack);
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each layout starts GONE so that only the branch chosen in initVideoPlayer becomes
        // visible.
        youtubeVideoPlayerLayout.setVisibility(View.GONE);
        vimeoVideoPlayerLayout.setVisibility(View.GONE);
        videoCyphrPlayerLayout.setVisibility(View.GONE);
        // Read at startup so the first onConfigurationChanged has a baseline to compare with.
        currentOrientation = getApplicationContext().getResources()
                .getConfiguration().orientation;
    }

    private void initVideoPlayer(String source, String videoId,String theory_id) {
        // The fragment is looked up for every source but initialized only for RALRONIA. A source
        // matching none of the three branches leaves every player layout GONE.
        playerFragment = (VdoPlayerFragment) getFragmentManager().findFragmentById(R.id.vdo_cipher_fragment);
        // The comparison is case-sensitive: only the exact strings VIMEO, RALRONIA and YOUTUBE
        // select a player.
        if (source.equals("VIMEO")) {
            initializeVimeoPlayer(videoId);
            youtubeVideoPlayerLayout.setVisibility(View.GONE);
            videoCyphrPlayerLayout.setVisibility(View.GONE);
            vimeoVideoPlayerLayout.setVisibility(View.VISIBLE);
            vimeoPlayerView.setFullscreenClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Vimeo fullscreen opens the library's VimeoPlayerActivity for the current
                    // view with request code 200, instead of going through showFullScreen and the
                    // orientation logic.
                    startActivityForResult(
                            VimeoPlayerActivity.createIntent(getApplicationContext(), "REQUEST_ORIENTATION_LANDSCAPE", vimeoPlayerView), 200);

                }
            });
        } else if (source.equals("RALRONIA")) {
            // onInitializationSuccess reads this field, not the parameter, when it later fetches
            // the OTP.
            this.theory_id=theory_id;
            initVideoCypherPlayer();
            videoCyphrPlayerLayout.setVisibility(View.VISIBLE);
            vimeoVideoPlayerLayout.setVisibility(View.GONE);
            youtubeVideoPlayerLayout.setVisibility(View.GONE);
        } else if (source.equals("YOUTUBE")) {
            vimeoVideoPlayerLayout.setVisibility(View.GONE);
            videoCyphrPlayerLayout.setVisibility(View.GONE);
            youtubeVideoPlayerLayout.setVisibility(View.VISIBLE);
            initializeYoutubePlayer(videoId, youTubePlayerView);
        }
    }

    /**
     * Initialization is asynchronous and uses the configured API key; the video is loaded only
     * inside the success callback.
     */
    private void initializeYoutubePlayer(final String videoID, YouTubePlayerView playerView) {
        playerView.initialize(Config.getApiKey(), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer youTubePlayer, boolean wasRestored) {
                com.tordero.iasprep.util.Log.d(TAG, "wasRestoreedddddddddd:-" + wasRestored);
                if (youTubePlayer != null) {
                    // On every fullscreen toggle the same video is reloaded at the current
                    // position in milliseconds and resumed. For example, at 42000 ms it continues
                    // from 42 seconds instead of restarting.
                    youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean b) {
                            youTubePlayer.loadVideo(videoID, youTubePlayer.getCurrentTimeMillis());
                            youTubePlayer.play();
                            com.tordero.iasprep.util.Log.d(TAG, "isPlayingOrNot " + youTubePlayer.isPlaying());
                        }
                    });
                    try {
                        // With a null id the player is initialized but nothing is loaded;
                        // loadVideo starts playback by itself, so no play() call follows it.
                        if (videoID != null) {
                            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                            youTubePlayer.loadVideo(videoID);
                        }
                        com.tordero.iasprep.util.Log.d(TAG, "YoutubeVideoId - " + videoID);
                    } catch (Exception e) {
                        com.tordero.iasprep.util.Log.d(TAG, "Youtube Player View initialization failed");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
    }

    private void initializeVimeoPlayer(String videoId) {
        // VIDEO_ID must be a numeric string here; a non-numeric id makes Integer.parseInt throw
        // NumberFormatException from onCreate.
        vimeoPlayerView.initialize(false, Integer.parseInt(videoId));
        vimeoPlayerView.setFullscreenVisibility(true);

        vimeoPlayerView.addReadyListener(new VimeoPlayerReadyListener() {
            @Override
            public void onReady(String title, float duration, TextTrack[] textTracks) {
                // Autoplay: playback starts as soon as the view reports it is ready.
                vimeoPlayerView.play();
            }

            @Override
            public void onInitFailed() {
                // An initialization failure and a later player error both show the same connection
                // toast.
                Toast.makeText(getApplicationContext(), "Please make sure you have good internet connection and then try again.", Toast.LENGTH_SHORT).show();
                com.tordero.iasprep.util.Log.d(TAG, "playVideoFailed");
            }
        });
        vimeoPlayerView.addErrorListener(new VimeoPlayerErrorListener() {
            @Override
            public void onError(String s, String s1, String s2) {
                Toast.makeText(getApplicationContext(), "Please make sure you have good internet connection and then try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initVideoCypherPlayer() {
        // The fragment reports back to this activity through onInitializationSuccess or
        // onInitializationFailure.
        playerFragment.initialize(this);
    }

    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost host, VdoPlayer player, boolean wasRestored) {
        com.tordero.iasprep.util.Log.i(TAG, "onInitializationSuccess");
        // Order matters: the field, the autoplay flag and the control-view listeners are all set
        // before getOTP, whose asynchronous response calls player.load.
        this.player = player;
        player.setPlayWhenReady(true);
        this.player.addPlaybackEventListener(this.playbackListener);
        playerControlView.setPlayer(this.player);
        playerControlView.setFullscreenActionListener(fullscreenToggleListener);
        playerControlView.setControllerVisibilityListener(visibilityListener);
        // Without a THEORY_ID no OTP is requested and the player stays empty.
        if (theory_id != null) {
            getOTP(theory_id);
        }
    }

    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost host, ErrorDescription errorDescription) {

    }

    /**
     * Only onLoaded acts: it sets playWhenReady again, so a load that finishes after onPause
     * cleared it still starts playing. Every other callback only logs.
     */
    private VdoPlayer.PlaybackEventListener playbackListener = new VdoPlayer.PlaybackEventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            com.tordero.iasprep.util.Log.d(TAG, "State Changed");
        }

        @Override
        public void onSeekTo(long l) {
            com.tordero.iasprep.util.Log.d(TAG, "Seeking");
        }

        @Override
        public void onProgress(long position) {
            com.tordero.iasprep.util.Log.d(TAG, "OnProgress");
        }

        @Override
        public void onBufferUpdate(long position) {
            com.tordero.iasprep.util.Log.d(TAG, "OnBufferUpdate");
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
            com.tordero.iasprep.util.Log.d(TAG, "onPlayBackSpeedChanged");
        }

        @Override
        public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
            com.tordero.iasprep.util.Log.d(TAG, "onLoading...");
        }

        @Override
        public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
            com.tordero.iasprep.util.Log.d(TAG, "onLoaded");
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
        public void onTracksChanged(Track[] videoTracks, Track[] audioTracks) {
            com.tordero.iasprep.util.Log.d(TAG, "onTracksChanged");
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = newConfig.orientation;
        // The old value is captured before the field is overwritten so repeats can be detected;
        // the visibility listener reads the updated field.
        int oldOrientation = currentOrientation;
        currentOrientation = newOrientation;

        String orientationString = newOrientation == Configuration.ORIENTATION_PORTRAIT ? "PORTRAIT" :
                newOrientation == Configuration.ORIENTATION_LANDSCAPE ? "LANDSCAPE" :
                        "UNKNOWN";
        Log.i(TAG, "new orientation " + orientationString);

        // super runs before the early return, so the base activity sees every configuration
        // change, even one that leaves the orientation as it was.
        super.onConfigurationChanged(newConfig);

        if (newOrientation == oldOrientation) {
            Log.i(TAG, "orientation unchanged");
            return;
        }

        // Only the vdo_cipher_fragment container is resized, so the YouTube and Vimeo layouts keep
        // their size. Landscape makes it fill the parent and hides the bars and controls; portrait
        // restores wrap-content height and shows the bars.
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.vdo_cipher_fragment).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            playerControlView.setFitsSystemWindows(true);
            showSystemUi(false);
            showControls(false);
        } else {
            findViewById(R.id.vdo_cipher_fragment).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            playerControlView.setFitsSystemWindows(false);

            // fitsSystemWindows applies insets as padding, so padding set during landscape is
            // cleared back to 0 when returning to portrait.
            int padding = 0;
            playerControlView.setPadding(padding, padding, padding, padding);

            showSystemUi(true);
        }
    }

    private void showControls(boolean show) {
        com.tordero.iasprep.util.Log.v(TAG, (show ? "show" : "hide") + " controls");
        if (show) {
            playerControlView.show();
        } else {
            playerControlView.hide();
        }
    }

    private void showSystemUi(boolean show) {
        com.tordero.iasprep.util.Log.v(TAG, (show ? "show" : "hide") + " system ui");
        // Hiding combines the fullscreen and hide-navigation flags with the layout flags so
        // content extends under the bars; showing keeps only LAYOUT_STABLE so the layout does not
        // jump when the bars come back.
        if (!show) {
            // the following flags turn on fullscreen
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        } else {
            // the following flags turn off fullscreen
            getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void showFullScreen(boolean enterFullscreen) {
        Log.v(TAG, (enterFullscreen ? "enter" : "exit") + " fullscreen");
        if (enterFullscreen) {
            // The SENSOR_ variants still let the device flip between the two landscape directions,
            // or the two portrait directions, while locked to that orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Requests a playback OTP for the theory with the stored bearer token and an empty JSON body.
     * The response must be JSON with string fields "otp" and "playbackInfo". On a network failure
     * nothing is loaded and a toast asks the user to try again.
     */
    private void getOTP(String theoryId) {
        // The theory id goes into the path followed by a trailing slash; the body carries no data.
        String url = "https://coaching.example/api/course-secure-auth-otp/" + theoryId + "/";
        com.tordero.iasprep.util.Log.d(TAG,"Login url - "+url);
        RequestBody body = RequestBody.create(APIConstants.CONTENT_TYPE,"{}");
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization","Bearer "+SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                .post(body)
                .build();

        // A new client is built for each call, and OkHttp runs the callbacks on a background
        // thread, hence runOnUiThread for the toast and for player.load.
        getRESTClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                com.tordero.iasprep.util.Log.e(TAG,"Error "+e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Please make sure you have good internet connection and then try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread before switching to the UI thread.
                final String message = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.tordero.iasprep.util.Log.d(TAG,"Response - "+message);
                        try{
                            // Any status is parsed as JSON. A body without otp or playbackInfo
                            // throws JSONException, which is caught and logged, leaving the player
                            // unloaded.
                            JSONObject resultJsonObject = new JSONObject(message);
                            VdoPlayer.VdoInitParams vdoInitParams = VdoPlayer.VdoInitParams.createParamsWithOtp(resultJsonObject.getString("otp"), resultJsonObject.getString("playbackInfo"));
                            // player is non-null here because getOTP is reached only from
                            // onInitializationSuccess after the field is set.
                            player.load(vdoInitParams);
                        }catch (Exception e){
                            com.tordero.iasprep.util.Log.e(TAG,"Error "+e.toString());
                        }

                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // vimeoPlayerView is bound in setUpVideo for every source, so it is paused even when
        // another player is showing.
        if (vimeoPlayerView != null) {
            vimeoPlayerView.pause();
        }
        // player is null until RalroNia initialization succeeds; pausing only clears autoplay.
        if (player!=null){
            player.setPlayWhenReady(false);
        }
    }

    public OkHttpClient getRESTClient() {
        // Builds a separate client on each call, with 60-second connect, read and write timeouts
        // and retries on connection failure.
        return new OkHttpClient.Builder()
          .connectTimeout(60, TimeUnit.SECONDS)
          .readTimeout(60, TimeUnit.SECONDS)
          .writeTimeout(60, TimeUnit.SECONDS)
          .retryOnConnectionFailure(true)
          .build();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly, the same as the back icon set up in setUpVideo.
        finish();
        super.onBackPressed();
    }
}
