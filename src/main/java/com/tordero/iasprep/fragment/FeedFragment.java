/*
 * Shows the home feed list and handles what happens around it: the adapter loads its first page,
 * downloaded files refresh their rows, and a live-test banner, a daily pop-up and notification
 * dismissals are handled. Three AsyncTask subclasses send OkHttp GET requests with the saved
 * bearer token. Their callbacks move to the UI thread, stop the refresh spinner and send the user
 * to LoginActivity on HTTP 401. Three download tasks queue files with DownloadManager and record
 * each download id in a static map; the completion receiver reads that map to refresh the matching
 * row and then drops the entry. Receivers are registered from onCreateView and unregistered in
 * onDestroy; onResume fetches the live test again and onPause cancels its countdown.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.kunalapk.smartrecyclerview.helper.IntentHelper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.mcq.LiveTestListActivity;
import com.tordero.iasprep.activity.mcq.LiveTestStartActivity;
import com.tordero.iasprep.adapter.feed.FeedAdapter;
import com.tordero.iasprep.interfaces.BannerClickListener;
import com.tordero.iasprep.interfaces.Callback;
import com.tordero.iasprep.interfaces.OnNotificationClickListener;
import com.tordero.iasprep.model.feed.BannerItem;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.SpecialNotification;
import com.tordero.iasprep.model.mcq.MCQLive;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the banner and notification listener interfaces so the adapter can send banner taps
 * and notification open and close taps back here; the fragment is passed to FeedAdapter three
 * times, once for each role the adapter needs.
 */
public class FeedFragment extends BaseFragment implements BannerClickListener,
     OnNotificationClickListener {

    private static final String TAG = FeedFragment.class.getSimpleName();

    ArrayList<ItemFeed> feedItems;
    FeedAdapter feedAdapter;
    RecyclerView rvFeed;
    SwipeRefreshLayout feedSwipeRefreshLayout;
    RelativeLayout feedLayout;
    /**
     * Replaced each time a live test arrives; the old timer is cancelled first, and onPause
     * cancels it too, so only one timer writes to the banner views.
     */
    CountDownTimer liveTestCountDownTimer;
    LinearLayout layoutLiveTestFeed;
    CustomTextView txtLiveTest;
    CustomTextView txtLiveTestTimer;
    /**
     * Context returned by setLocaleBasedOnPref; user-facing strings for toasts, dialogs and
     * download descriptions are read from its resources so they follow the app's language setting.
     */
    Context languageContext;

    /**
     * Index of the article being read aloud, with -1 meaning none; it is static, so every instance
     * shares it, and the headset receiver and onPause reset it.
     */
    public static int ARTICLE_BEING_SPOKEN = -1;

    /**
     * Maps a DownloadManager id to the adapter row of a material; filled when a download is queued
     * and emptied by onDownloadComplete.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<Long, Integer>();
    /**
     * Values have the form "row;file", for example "3;1"; the completion receiver uses only the
     * part before the semicolon to choose the row.
     */
    public static HashMap<Long, String> ANNOUNCEMENTS_BEING_DOWNLOADED = new HashMap<Long, String>();
    public static HashMap<Long, String> ARTICLES_BEING_DOWNLOADED = new HashMap<Long, String>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment's host attaches the returned view
        // itself.
        View view =  inflater.inflate(R.layout.fragment_feed, container, false);

        // Must run before setupFeed, because the adapter is constructed with languageContext.
        languageContext = setLocaleBasedOnPref();

        feedSwipeRefreshLayout = view.findViewById(R.id.feedSwipeRefreshLayout);
        // The spinner starts 100 px above the top, and its resting position comes from
        // getHeightforSwipeLayout.
        feedSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());

        feedSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setupFeed(view);

        return view;
    }

    /**
     * Builds the list and starts the first load. It then runs the once-a-day pop-up check and
     * registers both broadcast receivers, so it must run only once for each created view.
     */
    private void setupFeed(View view) {
        feedItems = new ArrayList<ItemFeed>();

        feedLayout  = view.findViewById(R.id.feedLayout);
        rvFeed = view.findViewById(R.id.rvFeed);
        // Without an item animator, the frequent notifyItemChanged calls from downloads redraw a
        // row in place instead of cross-fading it.
        rvFeed.setItemAnimator(null);
        layoutLiveTestFeed = view.findViewById(R.id.layoutLiveTestFeed);
        txtLiveTest = view.findViewById(R.id.txtLiveTest);
        txtLiveTestTimer = view.findViewById(R.id.txtLiveTestTimer);

        // Casts the host to HomeActivity, so this fragment can only be hosted there; otherwise a
        // ClassCastException is thrown while the view is being created.
        feedAdapter = new FeedAdapter(
                        (HomeActivity)getActivity(), feedSwipeRefreshLayout, this, languageContext,
                this, this);
        feedAdapter.setCallback(new Callback() {
            @Override
            public void onItemClick(@NonNull ItemFeed data, @NonNull View anchorView) {

            }

            @Override
            public void onListLoadingFinished() {
                // The feed container becomes visible only once the adapter reports that its list
                // has finished loading.
                feedLayout.setVisibility(RelativeLayout.VISIBLE);
            }

            @Override
            public void onCanceled(@NonNull String message) {
                showToast(true, message);
            }
        });
        rvFeed.setLayoutManager(new LinearLayoutManager(getContext()));
        rvFeed.setAdapter(feedAdapter);
        // Called after the layout manager and adapter are attached, so the rows of the first page
        // have a RecyclerView to bind into.
        feedAdapter.loadFirstPage();

        // The pop-up check is skipped entirely until the showcased flag in preferences is set.
        if (SharedPreferenceManager.getInstance(getContext()).isShowcased()) {
            loadPopUpIfNecessary();
        }

        // Receivers are registered on the activity, not the fragment, so onDestroy must unregister
        // them from the same activity.
        if(getActivity()!=null) {
            getActivity().registerReceiver(
                    onDownloadComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            getActivity().registerReceiver(
                    onHeadPhonePlugged,
                    new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    /**
     * Decides whether to fetch the pop-up. A stored date equal to epoch zero means no pop-up has
     * been shown yet, so it shows at once; otherwise it needs at least 24 whole hours. For
     * example, 30 hours ago gives 108,000,000 ms, then 108,000 s, then 30 h, so it shows; 23 h 59
     * m truncates to 23, so it does not.
     */
    private void loadPopUpIfNecessary() {
        Boolean showPopUp = false;
        Date lastPopUpOpenedDate = SharedPreferenceManager.getInstance(getContext()).getPopUpDate();
        if (lastPopUpOpenedDate.getTime() != new Date(0).getTime()) {
            try {
                long diff = (new Date(System.currentTimeMillis()).getTime())
                        - (lastPopUpOpenedDate.getTime());
                long diffSeconds = diff / 1000;
                long diffHour = diffSeconds / 3600;
                Log.d(TAG, "Seconds passed since last pop up opened = " + diffSeconds);
                Log.d(TAG, "Hours passed since last pop up opened = " + diffHour);
                if (diffHour >= 24) {
                    showPopUp = true;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            showPopUp = true;
        }
        if (showPopUp) {
            // The date is saved before the request is made, so a failed fetch still starts a new
            // 24-hour wait; the retry dialog calls GetPopUp directly and skips this check.
            SharedPreferenceManager.getInstance(getContext()).setPopUpDate(
                    new Date(System.currentTimeMillis())
            );
            new FeedFragment.GetPopUp().execute();
        }
    }

    /**
     * Runs for every finished system download, including ones this app did not start. Ids are
     * looked up in the materials map, then announcements, then articles. On success a toast
     * appears, but the row is refreshed and the entry removed either way. Example: an announcement
     * value of "5;0" refreshes row 5.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            //Fetching the download id received with the broadcast
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (MATERIALS_BEING_DOWNLOADED.containsKey(id)) {
                if (Helper.isDownloadSuccessful(ctx, id)) {
                    showToast(true, ctx.getResources().getString(R.string.download_complete));
                }
                int materialAdapterPosition = MATERIALS_BEING_DOWNLOADED.get(id);
                feedAdapter.notifyItemChanged(materialAdapterPosition);
                MATERIALS_BEING_DOWNLOADED.remove(id);
            }
            else if (ANNOUNCEMENTS_BEING_DOWNLOADED.containsKey(id)) {
                if (Helper.isDownloadSuccessful(ctx, id)) {
                    showToast(true, languageContext.getResources().getString(R.string.download_complete));
                }
                String downloadedValue = ANNOUNCEMENTS_BEING_DOWNLOADED.get(id);
                int announcementPosition = Integer.parseInt(downloadedValue.split(";")[0]);
                feedAdapter.notifyItemChanged(announcementPosition);
                ANNOUNCEMENTS_BEING_DOWNLOADED.remove(id);
            }
            else if (ARTICLES_BEING_DOWNLOADED.containsKey(id)) {
                if (Helper.isDownloadSuccessful(ctx, id)) {
                    showToast(true, languageContext.getResources().getString(R.string.download_complete));
                }
                String downloadedValue = ARTICLES_BEING_DOWNLOADED.get(id);
                int articlePosition = Integer.parseInt(downloadedValue.split(";")[0]);
                feedAdapter.notifyItemChanged(articlePosition);
                ARTICLES_BEING_DOWNLOADED.remove(id);
            }
        }
    };

    /**
     * The plug state extra is not read, so any headset broadcast, plug or unplug, stops speech and
     * clears the spoken-article index.
     */
    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            TTSManager.getInstance().stopIfSpeaking();
            ARTICLE_BEING_SPOKEN = -1;
        }
    };

    /**
     * Receivers are unregistered before super.onDestroy while the activity reference can still be
     * reached; if the activity is already gone they stay registered.
     */
    @Override
    public void onDestroy() {
        if(getActivity()!=null) {
            getActivity().unregisterReceiver(onDownloadComplete);
            getActivity().unregisterReceiver(onHeadPhonePlugged);
        }

        super.onDestroy();
    }

    /**
     * Opens the screen named by the notification, built by IntentHelper from its activity name and
     * query, and only when both are non-null. Any exception, such as an unknown target screen, is
     * printed and the tap does nothing.
     */
    @Override
    public void notificationClicked(SpecialNotification notification) {
        try{

            if(notification.getAndroidActivity()!=null && notification.getAndroidQuery()!=null) {
                Intent intent = IntentHelper.INSTANCE.getIntent(getContext(),
                        notification.getAndroidActivity(), notification.getAndroidQuery());
                startActivity(intent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id of the most recently closed notification, kept so the retry dialog can send the read
     * request again; closing another notification overwrites it.
     */
    private String notificationId;

    @Override
    public void notificationCloseClicked(SpecialNotification notification) {

        notificationId = notification.getId();

        // The notification is removed from the list right away, before the server confirms it; a
        // failed request does not put it back.
        feedAdapter.removeNotification(notification);

        new FeedFragment.MarkNotificationAsRead().execute(notification.getId());
    }


    /**
     * Tells the server a notification was read. doInBackground only builds and queues the OkHttp
     * call, which runs on OkHttp's own threads, so the returned string and onPostExecute carry no
     * result.
     */
    private class MarkNotificationAsRead extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String id = strings[0];

            String url = "https://backend.example/api/mark-special-notification-as-read/" + id + "/";

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization",
                            "Bearer " + SharedPreferenceManager
                                    .getInstance(getContext())
                                    .getToken())
                    .get()
                    .build();

            OkHttpClient restClient = getRESTClient();
            Log.d(TAG, "Notification url -" + url);

            // Callbacks arrive on an OkHttp worker thread, so anything touching views is posted
            // with runOnUiThread.
            restClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - " + e.toString());

                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The retry dialog appears only while the fragment is still
                                // running, which keeps it from showing over a screen the user has
                                // already left.
                                if(isFragmentRunning()) {
                                    showNoInternetNotificationDialog();
                                }
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException{
                    // The body is read once, before the status is checked; OkHttp's string()
                    // consumes it, so it cannot be read again later.
                    final String jsonData = response.body().string();
                    Log.d(TAG,"Notification Response -" + jsonData);
                    toggleRefreshLayout(false);
                    if (response.code()==200) {
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A body that is not valid JSON is only logged; the user
                                        // sees nothing either way.
                                        JSONObject jObject = new JSONObject(jsonData);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error while reading notification - " + e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                    else if(response.code()==401) {
                        // The activity is kept in a local so the null check and the startActivity
                        // call use the same reference. NEW_TASK with CLEAR_TOP brings up the login
                        // screen on a 401.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }
                    else {
                        Log.e(TAG, "Error while reading notification");
                    }
                }
            });
            return "kuchbhi";
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }


    /**
     * A title equal to the prelims test-series constant switches HomeActivity to its prelims
     * screen; any other banner opens its link with ACTION_VIEW.
     */
    @Override
    public void onClick(BannerItem item) {
        if (item.getTitle()=="BUY_UPSC_PRELIMS_TEST_SERIES" ||
                item.getTitle().equals("BUY_UPSC_PRELIMS_TEST_SERIES")) {
            ((HomeActivity) getActivity()).showPrelimsFragment();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Fetches the upcoming live test. A non-empty upcoming_live_test_list starts the countdown
     * from its first entry; an empty list with report_released true shows the result banner; any
     * other case hides the banner. Missing keys or mapping errors are logged, and the banner stays
     * hidden as refreshLiveTest left it.
     */
    private class GetLiveTest extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String url = "https://backend.example/api/upcoming-live-test/";

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer "
                            + SharedPreferenceManager
                            .getInstance(getContext())
                            .getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - " + e.toString());
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException{
                    final String jsonData = response.body().string();
                    toggleRefreshLayout(false);
                    if (response.code()==200) {
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The previous timer is cancelled before anything else, so
                                        // a stale countdown cannot keep overwriting the banner
                                        // after new data arrives.
                                        if (liveTestCountDownTimer != null) {
                                            liveTestCountDownTimer.cancel();
                                        }
                                        JSONObject jObject = new JSONObject(jsonData);
                                        Log.d(TAG, "Live Test API Response - " + jsonData);
                                        JSONArray results =  jObject.getJSONArray("upcoming_live_test_list");
                                        if (results.length() > 0) {
                                            // Only the first upcoming test is used; Jackson maps
                                            // its JSON text onto MCQLive.
                                            String liveTestString = results.get(0).toString();
                                            MCQLive liveTest =
                                                    new ObjectMapper().readValue(
                                                            liveTestString, MCQLive.class);

                                            populateLiveTestTimer(liveTest);
                                        }
                                        else {
                                            if(jObject.has("report_released") &&
                                                    jObject.getBoolean("report_released")) {
                                                populateLiveTestReport();
                                            }
                                            else {
                                                layoutLiveTestFeed.setVisibility(LinearLayout.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error while loading Live Test Feed Timer - " + e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                    else if(response.code()==401) {
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }
                    else {
                        Log.e(TAG, "Error while loading Live Test Feed Timer");
                    }
                }
            });
            return "kuchbhi";
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Turns the banner into a "result declared" notice with the timer hidden; tapping it opens the
     * live test list.
     */
    private void populateLiveTestReport() {
        txtLiveTest.setText("LIVE TEST Result declared!");
        txtLiveTestTimer.setVisibility(View.GONE);
        layoutLiveTestFeed.setVisibility(View.VISIBLE);
        layoutLiveTestFeed.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getContext(), LiveTestListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"Unexpected error...");
                    }
                }
            }
        );
    }

    /**
     * Parses the start date and time, for example "yyyy-MM-dd" plus "HH:mm:ss", using the device's
     * default time zone. It then counts down or marks the test as started. A parse error is thrown
     * to GetLiveTest's catch, where it is logged.
     */
    private void populateLiveTestTimer(MCQLive liveTest) throws Exception {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date testStartDateandTime =
                sdf.parse(liveTest.getLiveTestStartDate()
                        + " " + liveTest.getLiveTestStartTime());

        Date currentDateandTime = new Date();

        long difference = testStartDateandTime.getTime()
                - currentDateandTime.getTime();

        // A start 1000 ms or less away, or already past, counts as started; this avoids a timer
        // with no full tick.
        if (difference > 1000) {
            // Ticks once a second. The banner becomes visible on the first tick, not when the
            // timer is created.
            liveTestCountDownTimer = new CountDownTimer(difference, 1000) {
                public void onTick(long millisUntilFinished) {

                    txtLiveTest.setText("LIVE TEST starts in");
                    txtLiveTestTimer.setVisibility(View.VISIBLE);

                    layoutLiveTestFeed.setVisibility(View.VISIBLE);

                    long secondsInMilli = 1000;
                    long minutesInMilli = secondsInMilli * 60;
                    long hoursInMilli = minutesInMilli * 60;
                    long daysInMilli = hoursInMilli * 24;

                    // Example: 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second; the
                    // day loop below adds 24, so the display is "25:01:01".
                    long elapsedSeconds = millisUntilFinished / secondsInMilli % 60;
                    long elapsedMinutes = millisUntilFinished / minutesInMilli % 60;
                    long elapsedHours = millisUntilFinished / hoursInMilli % 24;
                    long elapsedDays = millisUntilFinished / daysInMilli;

                    // Whole days are shown as additional hours
                    if (elapsedDays >= 1) {
                        int daysInt = (int)elapsedDays;
                        // Adding 24 once per day equals adding elapsedDays times 24.
                        for (int i = 1; i<= daysInt; i++) {
                            elapsedHours += 24;
                        }
                    }

                    String hourString = new String(String.valueOf(elapsedHours));
                    String minuteString = new String(String.valueOf(elapsedMinutes));
                    String secondString = new String(String.valueOf(elapsedSeconds));

                    // Pads single digits to two. Hours of 100 or more show three digits, for
                    // example "100:00:00".
                    if (elapsedHours <= 9) {
                        hourString = "0" + elapsedHours;
                    }
                    if (elapsedMinutes <= 9) {
                        minuteString = "0" + elapsedMinutes;
                    }
                    if (elapsedSeconds <= 9) {
                        secondString = "0" + elapsedSeconds;
                    }

                    try {
                        txtLiveTestTimer.setText(hourString + ":"
                                + minuteString + ":" + secondString);
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Error while updating Live Test Timer");
                    }
                }
                // When the timer ends, the banner switches to the started text and stays tappable.
                public void onFinish() {
                    try {
                        txtLiveTestTimer.setVisibility(View.GONE);
                        txtLiveTest.setText("LIVE TEST has started!");
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Error while updating Live Test Timer");
                    }
                }
            }.start();
        }
        else {
            txtLiveTestTimer.setVisibility(View.GONE);
            txtLiveTest.setText("LIVE TEST has started!");
            layoutLiveTestFeed.setVisibility(View.VISIBLE);
        }

        // Set in both branches, so the banner always opens the start screen for this test, using
        // the liveTest captured here.
        layoutLiveTestFeed.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getContext(), LiveTestStartActivity.class);

                        intent.putExtra("test_id", liveTest.getId());
                        intent.putExtra("test_name", liveTest.getTitle());
                        intent.putExtra("test_start_date", liveTest.getLiveTestStartDate());
                        intent.putExtra("test_start_time", liveTest.getLiveTestStartTime());
                        intent.putExtra("test_start_time_limit", liveTest.getStartTimeLimit());
                        intent.putExtra("test_publish_date", liveTest.getPublishedOn());
                        intent.putExtra("test_description", liveTest.getDescription());
                        intent.putExtra("question_count", liveTest.getQuestionsCount());
                        intent.putExtra("report_release_date", liveTest.getLiveTestReportReleaseDate());

                        // Trims "HH:mm:ss" to "HH:mm", so "18:30:00" becomes "18:30". A value
                        // without a colon throws inside the try, and no screen opens.
                        String reportReleaseTimeString = liveTest.getLiveTestReportReleaseTime();
                        String[] reportReleaseTimeStringSplit = reportReleaseTimeString.split(":");
                        reportReleaseTimeString = reportReleaseTimeStringSplit[0]
                                + ":" + reportReleaseTimeStringSplit[1];

                        intent.putExtra("report_release_time",
                                (reportReleaseTimeString));

                        // has_exited is added only when known, so the receiving screen can tell a
                        // missing value from false.
                        if(liveTest.getHasExited()!=null){
                            intent.putExtra("has_exited", liveTest.getHasExited());
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"Unexpected error...");
                    }
                }
            }
        );
    }

    /**
     * Fetches the pop-up. For the first entry of pop_up, it preloads the image into Glide's disk
     * cache and asks HomeActivity to show it with its image, description and link. A missing key
     * throws JSONException, which is logged, and no pop-up is shown.
     */
    private class GetPopUp extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String url = "https://backend.example/api/pop-ups";

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization",
                            "Bearer " + SharedPreferenceManager
                                    .getInstance(getContext())
                                    .getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - " + e.toString());

                    // A network failure offers a retry dialog that runs this same request again.
                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException{
                    final String jsonData = response.body().string();
                    toggleRefreshLayout(false);
                    if (response.code()==200) {
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jObject = new JSONObject(jsonData);

                                        JSONArray results =  jObject.getJSONArray("pop_up");

                                        if (results.length() > 0) {
                                            JSONObject popUp = results.getJSONObject(0);

                                            Glide.with(getContext())
                                                    .load(popUp.getString("image_url"))
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .preload();

                                            ((HomeActivity)getActivity()).showPopUp(
                                                    popUp.getString("image_url"),
                                                    popUp.getString("description"),
                                                    popUp.getString("link")
                                            );
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG, "Error while loading Pop Up - " + e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                    else if(response.code()==401) {
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }
                    else {
                        Log.e(TAG, "Error while loading Pop Up");
                    }
                }
            });
            return "kuchbhi";
        }
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Posts the change to the UI thread because it is called from OkHttp callbacks; if the
     * fragment is detached, it does nothing.
     */
    private void toggleRefreshLayout(final boolean status) {
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feedSwipeRefreshLayout.setRefreshing(status);
                }
            });
        }
    }

    /**
     * Cannot be dismissed; its only button shows the spinner and runs GetPopUp again. The date was
     * already saved, so the retry does not depend on the 24-hour rule.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity)getContext());
        builder.setMessage(languageContext.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(languageContext.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleRefreshLayout(true);
                new FeedFragment.GetPopUp().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Retry sends the read request again for notificationId, which is the last notification
     * closed.
     */
    private void showNoInternetNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity)getContext());
        builder.setMessage(languageContext.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(languageContext.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new FeedFragment.MarkNotificationAsRead().execute(notificationId);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        // The live test is fetched again on every resume, which rebuilds the banner that onPause
        // hid.
        refreshLiveTest();
        super.onResume();
    }

    /**
     * Hides the banner first so old data is not shown while the request runs. It relies on
     * setupFeed having found layoutLiveTestFeed.
     */
    public void refreshLiveTest() {
        layoutLiveTestFeed.setVisibility(View.GONE);
        new FeedFragment.GetLiveTest().execute();
    }

    /**
     * Positions go through as strings because the task takes String varargs; doInBackground parses
     * them back.
     */
    public void downloadFile(String url, String materialName, int adapterPosition) {
        new FeedFragment.DownloadFileWithFileManager().execute(url, materialName, String.valueOf(adapterPosition));

    }

    public void downloadArticleFile(String url, String fileName, int articlePosition, int filePosition) {
        new FeedFragment.DownloadArticleFileWithFileManager().execute(url, fileName, String.valueOf(articlePosition), String.valueOf(filePosition));
    }

    public void downloadAnnouncementFile(String url, String fileName, int announcementPosition, int filePosition) {
        new FeedFragment.DownloadAnnouncementFileWithFileManager().execute(url, fileName,
                String.valueOf(announcementPosition), String.valueOf(filePosition));
    }

    /**
     * Clears the spoken-article index, stops the countdown and hides the banner; onResume shows it
     * again after the next fetch.
     */
    @Override
    public void onPause() {

        if (ARTICLE_BEING_SPOKEN != -1) {
            ARTICLE_BEING_SPOKEN = -1;
        }

        if (liveTestCountDownTimer!=null) {
            liveTestCountDownTimer.cancel();
        }

        layoutLiveTestFeed.setVisibility(View.GONE);

        if (liveTestCountDownTimer!=null) {
            liveTestCountDownTimer.cancel();
        }

        layoutLiveTestFeed.setVisibility(View.GONE);

        super.onPause();
    }

    // Downloads a file through the system DownloadManager
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {
        /**
         * Relaxes the StrictMode thread policy on whichever thread creates the task, which is the
         * caller's thread, not the background thread.
         */
        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... params) {

            String url = params[0];
            String fileName = params[1];
            int adapterPosition = Integer.parseInt(params[2]);

            try {

                // If the fragment is detached, getActivity() is null; the catch below turns that
                // into an error toast.
                DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));

                // Allows Wi-Fi and mobile data, saves into the app's external
                // Downloads/app_downloads folder under the given name, and keeps the system
                // notification after completion.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription(languageContext.getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/app_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                // enqueue and the map write run on the UI thread, the same thread the completion
                // receiver runs on, so a download is recorded before its completion can be
                // handled.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long dlid = dm.enqueue(dlrequest);

                        // The row is stored so the completion broadcast refreshes the same row.
                        // The row is also refreshed immediately, now that its id is in the map.
                        MATERIALS_BEING_DOWNLOADED.put(dlid, adapterPosition);
                        feedAdapter.notifyItemChanged(adapterPosition);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");

                // The error toast names the file that could not be queued.
                showToast(true,
                        languageContext.getResources().getString(R.string.download_error)
                                + " " + fileName);
            }

            return null;
        }
    }

    // Downloads an article file through the system DownloadManager
    public class DownloadArticleFileWithFileManager extends AsyncTask<String, Void, Void> {
        /**
         * Same StrictMode change as the material task, applied on the creating thread.
         */
        DownloadArticleFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... params) {

            String url = params[0];
            String fileName = params[1];
            int articlePosition = Integer.parseInt(params[2]);
            int filePosition = Integer.parseInt(params[3]);

            try {

                // Unlike the material task, the service comes from getContext(), and the UI post
                // is skipped when no activity is attached.
                DownloadManager dm = (DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));

                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/app_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                        .allowScanningByMediaScanner();

                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failure inside enqueue is caught here and shown as a separate
                                // downloading-error toast, because the outer catch cannot see
                                // exceptions thrown on the UI thread.
                                long dlid = dm.enqueue(dlrequest);

                                Log.d(TAG, "downloadID = " + dlid);
                                Log.d(TAG, "announcementPosition = " + articlePosition);
                                Log.d(TAG, "filePosition = " + filePosition);
                                // Stored as "article;file", for example "4;2"; the receiver
                                // refreshes row 4 when the download ends.
                                ARTICLES_BEING_DOWNLOADED.put(dlid, articlePosition + ";" + filePosition);
                                feedAdapter.notifyItemChanged(articlePosition);
                            }
                            catch (Exception e) {
                                showToast(true,
                                        languageContext.getResources().getString(R.string.downloading_error));
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");

                showToast(true,
                        languageContext.getResources().getString(R.string.download_error)
                                + " " + fileName);
            }

            return null;
        }
    }

    // Downloads an announcement file through the system DownloadManager
    public class DownloadAnnouncementFileWithFileManager extends AsyncTask<String, Void, Void> {
        /**
         * Same StrictMode change as the other download tasks, applied on the creating thread.
         */
        DownloadAnnouncementFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... params) {

            String url = params[0];
            String fileName = params[1];
            int announcementPosition = Integer.parseInt(params[2]);
            int filePosition = Integer.parseInt(params[3]);

            try {

                // Builds the same kind of request as the article task, with the same folder,
                // network and notification settings.
                DownloadManager dm = (DownloadManager)getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(url));

                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/app_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                        .allowScanningByMediaScanner();

                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An enqueue failure here is handled inside the runnable, because
                                // the outer catch runs on a different thread.
                                long dlid = dm.enqueue(dlrequest);

                                Log.d(TAG, "downloadID = " + dlid);
                                Log.d(TAG, "announcementPosition = " + announcementPosition);
                                Log.d(TAG, "filePosition = " + filePosition);
                                // Stored as "announcement;file", for example "2;0"; only the
                                // announcement row is refreshed on completion.
                                ANNOUNCEMENTS_BEING_DOWNLOADED.put(dlid, announcementPosition + ";" + filePosition);
                                feedAdapter.notifyItemChanged(announcementPosition);
                            }
                            catch (Exception e) {
                                showToast(true,
                                        languageContext.getResources().getString(R.string.downloading_error));
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");

                showToast(true,
                        languageContext.getResources().getString(R.string.download_error)
                                + " " + fileName);
            }

            return null;
        }
    }

    /**
     * Lets other code ask for one feed row to be rebound, for example after its state changes.
     */
    public void notifyItemAdapter(int position) {
        feedAdapter.notifyItemChanged(position);
    }
}
