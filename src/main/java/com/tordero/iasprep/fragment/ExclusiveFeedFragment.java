/*
 * Shows an exclusive feed list through ExclusiveFeedAdapter inside a swipe-refresh layout, above a
 * live-test banner that is fetched again on every resume and either counts down to the test, says
 * it has started, or points to a released report. Downloads started from feed rows go through
 * DownloadManager. Each enqueued id is stored in one of three static maps, and the completion
 * receiver uses that map to find the row to redraw, then drops the id. Closing a special
 * notification removes it from the adapter at once and marks it read on the server, offering a
 * retry dialog if the network fails. The receivers registered while building the feed are
 * unregistered in onDestroy, so the two must stay paired.
 */
package com.tordero.iasprep.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.kunalapk.smartrecyclerview.helper.IntentHelper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.mcq.LiveTestListActivity;
import com.tordero.iasprep.activity.mcq.LiveTestStartActivity;
import com.tordero.iasprep.adapter.feed.ExclusiveFeedAdapter;
import com.tordero.iasprep.interfaces.BannerClickListener;
import com.tordero.iasprep.interfaces.Callback;
import com.tordero.iasprep.interfaces.OnNotificationClickListener;
import com.tordero.iasprep.model.feed.BannerItem;
import com.tordero.iasprep.model.feed.ExclusiveItemFeed;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.model.feed.SpecialNotification;
import com.tordero.iasprep.model.mcq.MCQLive;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.io.IOException;
import java.net.HttpURLConnection;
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

public class ExclusiveFeedFragment extends BaseFragment implements BannerClickListener, OnNotificationClickListener {

    private static final String TAG = ExclusiveFeedFragment.class.getSimpleName();
    SwipeRefreshLayout exclusiveFeedSwipeRefreshLayout;
    RecyclerView rvExclusiveFeed;
    ExclusiveFeedAdapter exclusiveFeedAdapter;
    /**
     * Holds -1 when no article is being spoken; this class only ever writes -1 to it, from the
     * headset receiver and from onPause.
     */
    public static int ARTICLE_BEING_SPOKEN = -1;
    ArrayList<ExclusiveItemFeed> exclusiveFeedItems;
    /**
     * Maps a DownloadManager id to the adapter row that started it; DownloadFileWithFileManager
     * fills it and onDownloadComplete reads and removes the entry. Being static, entries outlive a
     * single fragment instance.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Values have the form "adapterPosition;filePosition", for example "3;1"; only the part before
     * the semicolon is read back, to pick the row to redraw.
     */
    public static HashMap<Long, String> ANNOUNCEMENTS_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Same "adapterPosition;filePosition" form as the announcement map, filled by
     * DownloadArticleFileWithFileManager.
     */
    public static HashMap<Long, String> ARTICLES_BEING_DOWNLOADED = new HashMap<>();
    RelativeLayout exclusiveFeedLayout;
    LinearLayout layoutLiveTestFeed;
    CustomTextView txtLiveTest, txtLiveTestTimer;
    /**
     * Cancelled before a new timer replaces it and again in onPause, so that two timers never
     * write to the banner views at once.
     */
    CountDownTimer liveTestCountDownTimer;
    /**
     * Context from setLocaleBasedOnPref, used for localized strings in toasts and dialogs and also
     * handed to the adapter.
     */
    Context languageContext;
    /**
     * Id of the most recently closed notification, kept so that the retry dialog can resend the
     * read request.
     */
    private String notificationId;

    MenuItem announcementsMenu;
    MenuItem calendarMenu;
    MenuItem searchMenu;

    DatePickerDialog datePickerDialog;
    private int currentDay;
    private int currentMonth;
    private int currentYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View exclusiveFeedView = inflater.inflate(R.layout.fragment_exclusive_feed, container, false);
        // The locale context must exist before setupExclusiveFeed runs, because the adapter is
        // built with it.
        languageContext = setLocaleBasedOnPref();
        exclusiveFeedSwipeRefreshLayout = exclusiveFeedView.findViewById(R.id.exclusiveFeedSwipeRefresh);
        // The spinner starts 100 px above the top, hidden, and slides down to the offset given by
        // getHeightforSwipeLayout.
        exclusiveFeedSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        exclusiveFeedSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setupExclusiveFeed(exclusiveFeedView);

        return exclusiveFeedView;
    }
    /**
     * Creates the list and adapter, wires the adapter callback, loads the first page, optionally
     * checks the pop-up timing and registers the download and headset receivers.
     */
    private void setupExclusiveFeed(View exclusiveFeedView) {
        exclusiveFeedItems = new ArrayList<>();
        exclusiveFeedLayout = exclusiveFeedView.findViewById(R.id.exclusiveFeedLayout);
        rvExclusiveFeed = exclusiveFeedView.findViewById(R.id.rvExclusiveFeed);
        // With no item animator, the notifyItemChanged calls made on download progress redraw a
        // row in place without a change animation.
        rvExclusiveFeed.setItemAnimator(null);

        layoutLiveTestFeed = exclusiveFeedView.findViewById(R.id.layoutLiveTestFeed);
        txtLiveTest = exclusiveFeedView.findViewById(R.id.txtLiveTest);
        txtLiveTestTimer = exclusiveFeedView.findViewById(R.id.txtLiveTestTimer);


        // The fragment is passed in three slots so that the adapter can call back into it; the
        // cast means the host activity must be a HomeActivity, or a ClassCastException follows.
        exclusiveFeedAdapter = new ExclusiveFeedAdapter((HomeActivity) getActivity(),exclusiveFeedSwipeRefreshLayout,this,languageContext,this,this);
        exclusiveFeedAdapter.setCallback(new Callback() {
            @Override
            public void onItemClick(ItemFeed itemFeed, View view) {

            }

            @Override
            public void onCanceled(String message) {
                // A cancel reported by the adapter surfaces only as a toast carrying its message.
                showToast(true, message);
            }

            @Override
            public void onListLoadingFinished() {
                // The whole feed layout is shown once the adapter reports that a load has
                // finished.
                exclusiveFeedLayout.setVisibility(View.VISIBLE);
            }
        });

        rvExclusiveFeed.setLayoutManager(new LinearLayoutManager(getContext()));
        rvExclusiveFeed.setAdapter(exclusiveFeedAdapter);
        exclusiveFeedAdapter.loadFirstPage();

        // The pop-up timing check only runs after the showcase flag has been stored.
        if(SharedPreferenceManager.getInstance(getContext()).isShowcased()){
            loadPopUpIfNecessary();
        }

        // Receivers are registered only while attached; onDestroy unregisters under the same
        // check, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if(getActivity()!=null){
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            getActivity().registerReceiver(onDownloadComplete, filter);
            // ACTION_HEADSET_PLUG is a sticky broadcast, so this receiver may fire right after
            // registration with the last known headset state.
            getActivity().registerReceiver(onHeadPhonePlugged, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    /**
     * Decides whether 24 hours have passed since the stored pop-up date; a stored date of epoch 0
     * counts as never opened and sets the flag at once.
     */
    private void loadPopUpIfNecessary() {
        Boolean popUpOpenFlag = false;
        Date lastPopUpOpenedDate = SharedPreferenceManager.getInstance(getContext()).getPopUpDate();
        if (lastPopUpOpenedDate.getTime() == new Date(0).getTime()) {
            popUpOpenFlag = true;
        } else {
            try {
                Date currentDate = new Date(System.currentTimeMillis());
                // Example: opened 30 hours ago gives 108000 seconds, then 30 whole hours, which
                // meets the 24-hour threshold; 23h59m truncates to 23 and does not.
                long secondsPassed = (currentDate.getTime() - lastPopUpOpenedDate.getTime()) / 1000;
                long hoursPassedLong = secondsPassed / 3600;
                int hoursPassed = (int) hoursPassedLong;
                Log.d(TAG, "Seconds passed since last pop up opened = " + secondsPassed);
                Log.d(TAG, "Hours passed since last pop up opened = " + hoursPassed);
                if (hoursPassed >= 24) {
                    popUpOpenFlag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fires on both plug and unplug; either way, speech stops and no article stays marked as
     * spoken.
     */
    private BroadcastReceiver onHeadPhonePlugged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Headset plugged in or out
            TTSManager.getInstance().stopIfSpeaking();
            ARTICLE_BEING_SPOKEN = -1;
        }
    };

    /**
     * Looks the completed id up in the material, announcement and article maps in that order; ids
     * found in none of them are ignored.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // A missing extra yields -1, which only matches if a map holds that key.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if(MATERIALS_BEING_DOWNLOADED.containsKey(referenceId)){
                // The toast appears only on success, but the row is redrawn and the entry removed
                // either way, so a failed download also leaves the tracked set.
                if(Helper.isDownloadSuccessful(ctxt, referenceId)){
                    showToast(true, ctxt.getResources().getString(R.string.download_complete));
                }
                int adapterPosition = MATERIALS_BEING_DOWNLOADED.get(referenceId);
                exclusiveFeedAdapter.notifyItemChanged(adapterPosition);
                MATERIALS_BEING_DOWNLOADED.remove(referenceId);
            } else if(ANNOUNCEMENTS_BEING_DOWNLOADED.containsKey(referenceId)){
                if(Helper.isDownloadSuccessful(ctxt, referenceId)){
                    showToast(true, languageContext.getResources().getString(R.string.download_complete));
                }
                // Example: a stored value of "5;2" redraws adapter row 5; the file index after the
                // semicolon is not used here.
                int adapterPosition = Integer.parseInt(ANNOUNCEMENTS_BEING_DOWNLOADED.get(referenceId).split(";")[0]);
                exclusiveFeedAdapter.notifyItemChanged(adapterPosition);
                ANNOUNCEMENTS_BEING_DOWNLOADED.remove(referenceId);
            } else if(ARTICLES_BEING_DOWNLOADED.containsKey(referenceId)){
                if(Helper.isDownloadSuccessful(ctxt, referenceId)){
                    showToast(true, languageContext.getResources().getString(R.string.download_complete));
                }
                int adapterPosition = Integer.parseInt(ARTICLES_BEING_DOWNLOADED.get(referenceId).split(";")[0]);
                exclusiveFeedAdapter.notifyItemChanged(adapterPosition);
                ARTICLES_BEING_DOWNLOADED.remove(referenceId);
            }
        }
    };


    @Override
    public void onDestroy() {
        if(getActivity()!=null){
            // Both receivers were registered under the same getActivity check, so they are removed
            // together.
            getActivity().unregisterReceiver(onDownloadComplete);
            getActivity().unregisterReceiver(onHeadPhonePlugged);
        }
        super.onDestroy();
    }

    @Override
    public void notificationClicked(SpecialNotification notification) {
        try {
            // Both the target activity and its query must be present; otherwise the tap does
            // nothing. Any exception from building or starting the intent is logged and ignored.
            if(notification.getAndroidActivity()!=null && notification.getAndroidQuery()!=null){
                startActivity(IntentHelper.INSTANCE.getIntent(getContext(),notification.getAndroidActivity(),notification.getAndroidQuery()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notificationCloseClicked(SpecialNotification notification) {
        // The id is saved before the request so that the retry dialog can resend it. The row is
        // removed locally before the server confirms the read.
        notificationId = notification.getId();
        exclusiveFeedAdapter.removeNotification(notification);
        new MarkNotificationAsRead().execute(notification.getId());
    }

    @Override
    public void onClick(BannerItem banner) {
        // The special title opens the prelims screen in HomeActivity; every other banner opens its
        // link with ACTION_VIEW in a new task.
        if(banner.getTitle() == "BUY_UPSC_PRELIMS_TEST_SERIES" || banner.getTitle().equals("BUY_UPSC_PRELIMS_TEST_SERIES")){
            HomeActivity mActivity = ((HomeActivity) getActivity());
            mActivity.showPrelimsFragment();
        } else {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(webIntent);
        }
    }

    /**
     * doInBackground only enqueues an OkHttp call and returns at once; the response is handled on
     * OkHttp's thread, so the returned string and onPostExecute carry nothing.
     */
    private class GetLiveTest extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... strings) {

            // The bearer token comes from SharedPreferenceManager on every request.
            Request request = new Request.Builder()
                    .url("https://feedhost.example/api/upcoming-live-test/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - " + e.toString());
                    // Both failure and response paths stop the refresh spinner, and
                    // toggleRefreshLayout posts that change to the UI thread.
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status is checked, so it is consumed on every
                    // response path.
                    final String message = response.body().string();
                    toggleRefreshLayout(false);
                    if (response.code() == HttpURLConnection.HTTP_OK){
                        if(getActivity()!=null){
                            // Views and the timer are only touched on the UI thread, and only
                            // while the fragment still has an activity.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // Cancelling first stops an earlier countdown from
                                        // overwriting the banner once a new response arrives.
                                        if(liveTestCountDownTimer!=null){
                                            liveTestCountDownTimer.cancel();
                                        }
                                        JSONObject jsonObject = new JSONObject(message);
                                        Log.d(TAG,"Live Test API Response - " + message);
                                        JSONArray liveTests = jsonObject.getJSONArray("upcoming_live_test_list");
                                        // Only the first upcoming test is shown. With none, the
                                        // banner points to the report if report_released is true,
                                        // and is hidden otherwise.
                                        if(liveTests.length()>0){
                                            String liveTest = liveTests.get(0).toString();
                                            ObjectMapper objectMapper = new ObjectMapper();
                                            MCQLive mcqLive = objectMapper.readValue(liveTest, MCQLive.class);
                                            populateLiveTestTimer(mcqLive);
                                        } else {
                                            if(jsonObject.has("report_released") && jsonObject.getBoolean("report_released")){
                                                populateLiveTestReport();
                                            } else {
                                                layoutLiveTestFeed.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG,"Error while loading Live Test Feed Timer - " + e.getMessage());
                                    }
                                }
                            });
                        }
                    } else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            // A 401 sends the user to LoginActivity in a new task with CLEAR_TOP;
                            // other non-200 codes are only logged.
                            Intent authIntent = new Intent(activity, LoginActivity.class);
                            authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(authIntent);
                        }
                    } else {
                        Log.e(TAG,"Error while loading Live Test Feed Timer");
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
     * Shows a result banner with no timer; tapping it opens LiveTestListActivity.
     */
    private void populateLiveTestReport() {
        txtLiveTest.setText("LIVE TEST Result declared!");
        txtLiveTestTimer.setVisibility(View.GONE);
        layoutLiveTestFeed.setVisibility(View.VISIBLE);

        layoutLiveTestFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent liveTestListIntent = new Intent(getContext(), LiveTestListActivity.class);
                    liveTestListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(liveTestListIntent);
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG,"Unexpected error...");
                }
            }
        });
    }

    /**
     * Parses the start date and time in the device's default time zone and picks between a
     * countdown and a "started" banner. A parse failure throws to the caller, which logs it.
     */
    private void populateLiveTestTimer(final MCQLive mcqLive) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date testTime = sdf.parse(mcqLive.getLiveTestStartDate()+" "+mcqLive.getLiveTestStartTime());
        Date currentTime = new Date();
        // Example: a start of 10:00:00 with the time now 09:58:30 gives 90000 ms, which is above
        // the 1000 ms threshold, so a countdown starts.
        long timeDifference = testTime.getTime() - currentTime.getTime();

        if(timeDifference > 1000) {
            // Ticks once a second; each tick rewrites the label and visibility as well, so the
            // banner shows even though refreshLiveTest hid it.
            liveTestCountDownTimer = new CountDownTimer(timeDifference, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    txtLiveTest.setText("LIVE TEST starts in");
                    txtLiveTestTimer.setVisibility(View.VISIBLE);
                    layoutLiveTestFeed.setVisibility(View.VISIBLE);

                    // Example: 93784000 ms gives 4 seconds, 3 minutes, 2 hours after the modulo
                    // and 1 whole day; that day is added back as 24 hours, so the display reads
                    // 26:03:04.
                    long seconds = (millisUntilFinished / 1000) % 60;
                    long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                    long hours = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                    int days = (int)(millisUntilFinished/(1000 * 60 * 60 * 24));

                    // Whole days are shown as extra hours
                    if(days>=1){
                        for(int i=1;i<=days;i++){
                            hours = hours + 24;
                        }
                    }
                    String hoursString = new String(String.valueOf(hours));
                    String minutesString = new String(String.valueOf(minutes));
                    String secondsString = new String(String.valueOf(seconds));
                    // Single digits get a leading zero; hour counts above 99 keep all their
                    // digits, since days are folded into hours.
                    if (hours <= 9) {
                        hoursString = "0"+hours;
                    }
                    if (minutes <= 9) {
                        minutesString = "0"+minutes;
                    }
                    if (seconds <= 9) {
                        secondsString = "0"+seconds;
                    }
                    try {
                        txtLiveTestTimer.setText(hoursString+":"+minutesString+":"+secondsString);
                    } catch (Exception e) {
                        Log.e(TAG,"Error while updating Live Test Timer");
                    }
                }
                @Override
                public void onFinish() {
                    try {
                        txtLiveTestTimer.setVisibility(View.GONE);
                        txtLiveTest.setText("LIVE TEST has started!");
                    } catch (Exception e) {
                        Log.e(TAG,"Error while updating Live Test Timer");
                    }
                }
            };
            liveTestCountDownTimer.start();
        } else {
            // Covers a start less than a second away as well as one already past, where the
            // difference is negative.
            txtLiveTestTimer.setVisibility(View.GONE);
            txtLiveTest.setText("LIVE TEST has started!");
            layoutLiveTestFeed.setVisibility(View.VISIBLE);
        }

        // Set in both branches, so a tap always opens LiveTestStartActivity with the test details
        // as extras.
        layoutLiveTestFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Intent startTestIntent = new Intent(getContext(), LiveTestStartActivity.class);
                    startTestIntent.putExtra("test_id", mcqLive.getId());
                    startTestIntent.putExtra("test_name",mcqLive.getTitle());
                    startTestIntent.putExtra("test_start_date",mcqLive.getLiveTestStartDate());
                    startTestIntent.putExtra("test_start_time",mcqLive.getLiveTestStartTime());
                    startTestIntent.putExtra("test_start_time_limit",mcqLive.getStartTimeLimit());
                    startTestIntent.putExtra("test_publish_date",mcqLive.getPublishedOn());
                    startTestIntent.putExtra("test_description",mcqLive.getDescription());
                    startTestIntent.putExtra("question_count",mcqLive.getQuestionsCount());
                    startTestIntent.putExtra("report_release_date",mcqLive.getLiveTestReportReleaseDate());
                    // Keeps only hours and minutes, so "18:30:00" becomes "18:30". A value without
                    // a colon throws, and the catch below logs it instead of opening the screen.
                    startTestIntent.putExtra("report_release_time", mcqLive.getLiveTestReportReleaseTime().split(":")[0] + ":" + mcqLive.getLiveTestReportReleaseTime().split(":")[1]);
                    // The extra is added only when known, so the receiving screen can tell an
                    // absent value from false.
                    if(mcqLive.getHasExited()!=null){
                        startTestIntent.putExtra("has_exited",mcqLive.getHasExited());
                    }
                    startTestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(startTestIntent);
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG,"Unexpected error...");
                }
            }
        });
    }

    /**
     * Safe to call from OkHttp threads because it posts to the UI thread; it does nothing once the
     * fragment is detached.
     */
    private void toggleRefreshLayout(final boolean status){
        if(getActivity()!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exclusiveFeedSwipeRefreshLayout.setRefreshing(status);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Pairs with onPause, which cancels the timer and hides the banner; each resume fetches
        // the live test again.
        refreshLiveTest();
        super.onResume();
    }

    public void refreshLiveTest(){
        // The banner stays hidden until the response decides what to show.
        layoutLiveTestFeed.setVisibility(View.GONE);
        new GetLiveTest().execute();
    }
    /**
     * Arguments are the URL, the file name and the adapter position as a string. The constructor
     * sets a permit-all StrictMode policy on the thread that creates the task.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String,Void,Void> {
        DownloadFileWithFileManager(){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... params) {
            String downloadUrl = params[0];
            String fileName = params[1];
            final int adapterPosition = Integer.parseInt(params[2]);
            try{
                // The save goes to a subfolder of the app's external Downloads directory over
                // Wi-Fi or mobile data, and the system notification stays visible after
                // completion.
                final DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest =new DownloadManager.Request(Uri.parse(downloadUrl));
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription(languageContext.getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getContext(),Environment.DIRECTORY_DOWNLOADS+"/vajiram_downloads/",fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // Enqueueing and the map update run on the UI thread, the same thread the
                // completion receiver runs on, so the unsynchronized HashMap is only touched from
                // one thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long downloadID = dm.enqueue(dlrequest);
                        MATERIALS_BEING_DOWNLOADED.put(downloadID, adapterPosition);
                        // Redrawing the row right after the id is recorded lets the adapter
                        // reflect the download as started.
                        exclusiveFeedAdapter.notifyItemChanged(adapterPosition);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");
                // Any failure while building the request, such as a detached activity, reports a
                // toast that names the file.
                showToast(true,languageContext.getResources().getString(R.string.download_error)+" "+fileName);
            }
            return null;
        }
    }

    /**
     * Same flow as the material download, but the file index is also taken, and both indices are
     * stored together as "row;file" in the article map.
     */
    public class DownloadArticleFileWithFileManager extends AsyncTask<String,Void,Void> {
        DownloadArticleFileWithFileManager(){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... params) {
            String downloadUrl = params[0];
            String fileName = params[1];
            final int adapterPosition = Integer.parseInt(params[2]);
            final int filePosition = Integer.parseInt(params[3]);
            try{
                final DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest =new DownloadManager.Request(Uri.parse(downloadUrl));
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(),Environment.DIRECTORY_DOWNLOADS+"/vajiram_downloads/",fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // Without an attached activity, nothing is enqueued and no error is shown.
                if (getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An enqueue failure shows the downloading-error toast, and no map
                            // entry is made, so the row is never redrawn by the receiver.
                            try {
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = "+downloadID);
                                Log.d(TAG, "announcementPosition = "+adapterPosition);
                                Log.d(TAG, "filePosition = "+filePosition);
                                ARTICLES_BEING_DOWNLOADED.put(downloadID, adapterPosition + ";" + filePosition);
                                exclusiveFeedAdapter.notifyItemChanged(adapterPosition);
                            } catch (Exception e){
                                showToast(true,languageContext.getResources().getString(R.string.downloading_error));
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");
                showToast(true,languageContext.getResources().getString(R.string.download_error)+" "+fileName);
            }
            return null;
        }
    }

    /**
     * Same as the article download, but the "row;file" entry goes into the announcement map.
     */
    public class DownloadAnnouncementFileWithFileManager extends AsyncTask<String,Void,Void> {
        DownloadAnnouncementFileWithFileManager(){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... params) {
            String downloadUrl = params[0];
            String fileName = params[1];
            final int announcementPosition = Integer.parseInt(params[2]);
            final int filePosition = Integer.parseInt(params[3]);
            try{
                final DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest =new DownloadManager.Request(Uri.parse(downloadUrl));
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getContext(),Environment.DIRECTORY_DOWNLOADS+"/vajiram_downloads/",fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                if (getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long downloadID = dm.enqueue(dlrequest);
                                Log.d(TAG, "downloadID = "+downloadID);
                                Log.d(TAG, "announcementPosition = "+announcementPosition);
                                Log.d(TAG, "filePosition = "+filePosition);
                                ANNOUNCEMENTS_BEING_DOWNLOADED.put(downloadID, announcementPosition + ";" + filePosition);
                                exclusiveFeedAdapter.notifyItemChanged(announcementPosition);
                            } catch (Exception e){
                                showToast(true,languageContext.getResources().getString(R.string.downloading_error));
                            }
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG,"Error occurred while downloading file");
                showToast(true,languageContext.getResources().getString(R.string.download_error)+" "+fileName);
            }
            return null;
        }
    }

    /**
     * Positions are turned into strings because the tasks take String varargs; each task parses
     * them back with Integer.parseInt.
     */
    public void downloadFile(String downloadUrl, String fileName, int adapterPosition) {
        new ExclusiveFeedFragment.DownloadFileWithFileManager().execute(downloadUrl,fileName,String.valueOf(adapterPosition));
    }

    public void downloadArticleFile(String downloadUrl, String fileName, int adapterPosition, int filePosition){
        new ExclusiveFeedFragment.DownloadArticleFileWithFileManager().execute(downloadUrl,fileName,String.valueOf(adapterPosition),String.valueOf(filePosition));
    }

    public void downloadAnnouncementFile(String downloadUrl, String fileName, int adapterAnnouncementPosition, int filePosition) {
        new ExclusiveFeedFragment.DownloadAnnouncementFileWithFileManager().execute(downloadUrl,fileName,String.valueOf(adapterAnnouncementPosition),String.valueOf(filePosition));
    }

    /**
     * Clears the spoken-article marker, stops the countdown and hides the banner; onResume builds
     * them again from a fresh request.
     */
    @Override
    public void onPause() {
        if(ARTICLE_BEING_SPOKEN!=-1){
            ARTICLE_BEING_SPOKEN = -1;
        }
        if(liveTestCountDownTimer!=null){
            liveTestCountDownTimer.cancel();
        }
        layoutLiveTestFeed.setVisibility(View.GONE);
        if(liveTestCountDownTimer!=null){
            liveTestCountDownTimer.cancel();
        }
        layoutLiveTestFeed.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Lets outside callers redraw a single adapter row by position.
     */
    public void notifyItemAdapter(int position) {
        exclusiveFeedAdapter.notifyItemChanged(position);
    }



    /**
     * Sends a GET with the notification id in the path. A network failure opens the retry dialog,
     * but only while the fragment is running.
     */
    private class MarkNotificationAsRead extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String notificationId = strings[0];
            Request request = new Request.Builder()
                    .url("https://feedhost.example/api/mark-special-notification-as-read/"+notificationId+"/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();

            OkHttpClient restClient = getRESTClient();
            Log.d(TAG,"Notification url -https://feedhost.example/api/mark-special-notification-as-read/" + notificationId + "/");
            restClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - " + e.toString());
                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the UI thread so that no dialog is built after the
                                // fragment has stopped.
                                if(isFragmentRunning()){
                                    showNoInternetNotificationDialog();
                                }
                            }
                        });
                    }
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String message = response.body().string();
                    Log.d(TAG,"Notification Response -" + response.code() + " " + message);
                    toggleRefreshLayout(false);
                    // A 200 body is only parsed as JSON, and parse errors are logged; a 401 opens
                    // LoginActivity, as the live-test request does.
                    if (response.code() == HttpURLConnection.HTTP_OK){
                        if(getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        JSONObject jsonObject = new JSONObject(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e(TAG,"Error while reading notification - " + e.getMessage());
                                    }
                                }
                            });
                        }
                    } else if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent authIntent = new Intent(activity, LoginActivity.class);
                            authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(authIntent);
                        }
                    } else {
                        Log.e(TAG,"Error while reading notification");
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
     * The dialog cannot be cancelled; its only button resends the read request for the id stored
     * in notificationId, which holds the most recently closed notification. The context is cast to
     * HomeActivity.
     */
    private void showNoInternetNotificationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder((HomeActivity)getContext());
        alert.setMessage(languageContext.getResources().getString(R.string.disonnectmessage));
        alert.setPositiveButton(languageContext.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new ExclusiveFeedFragment.MarkNotificationAsRead().execute(notificationId);
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

}
