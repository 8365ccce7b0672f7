/*
 * Shows a study-material screen with a horizontal list of recent materials and a vertical list of
 * month groups, both filled from one authenticated HTTP GET whose JSON is first checked with
 * org.json and then bound with Jackson. Both onResume and swipe-to-refresh go through onRefresh,
 * which empties the lists and calls loadDataFromAPI. GetStudyMaterials then enqueues an OkHttp
 * call, and its callback posts UI changes back to the main thread. Downloads go through the system
 * DownloadManager: downloadFile starts DownloadFileWithFileManager, which stores each download id
 * against an adapter position in a static map, and a receiver registered in onCreateView and
 * unregistered in onDestroy reads that map when a download finishes. The options menu adds a date
 * picker that opens DateItemsActivity, plus an announcements entry.
 */
package com.tordero.iasprep.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AnnouncementsActivity;
import com.tordero.iasprep.activity.DateItemsActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.adapter.studymaterial.MonthStudyMaterialsAdapter;
import com.tordero.iasprep.adapter.studymaterial.RecentStudyMaterialsAdapter;
import com.tordero.iasprep.model.feed.StudyMaterialFeed;
import com.tordero.iasprep.model.studymaterials.MonthStudyMaterials;
import com.tordero.iasprep.model.studymaterials.MonthwiseStudyMaterials;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe layout calls onRefresh directly when the user pulls
 * down.
 */
public class StudyMaterialFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = StudyMaterialFragment.class.getSimpleName();
    /**
     * Maps a DownloadManager download id to a position in the recent-materials adapter. An entry
     * is added when a download is enqueued and removed when its completion broadcast arrives.
     * Being static, it is shared by every instance of this fragment and outlives any one of them.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    SwipeRefreshLayout studyMaterialSwipeRefreshLayout;
    LinearLayout studyMaterialsLayout, englishNoteLayout;
    RelativeLayout recentStudyMaterialsLayout, noExclusiveContentLayout, turnOffExclusiveModeLayout, close;
    RecyclerView rvRecentStudyMaterials;
    RecyclerView rvAllMonthsStudyMaterials;

    ArrayList<StudyMaterialFeed> recentStudyMaterials;
    RecentStudyMaterialsAdapter recentStudyMaterialsAdapter;
    ArrayList<MonthStudyMaterials> monthStudyMaterials;
    MonthStudyMaterialsAdapter monthStudyMaterialsAdapter;
    CustomTextView txtStudyMaterials;

    Context context;
    String language;
    MenuItem menuItem;
    MenuItem calendarMenu, announcementsMenu;
    DatePickerDialog datePickerDialog;
    /**
     * Today's date, read again on each calendar click and used as the picker's initial selection.
     */
    private int currentYear,currentMonth,currentDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_study_material, container, false);
        setHasOptionsMenu(true);
        // The locale-adjusted context from setLocaleBasedOnPref is kept separately from
        // getContext(). It is used for dialog strings and handed to both adapters.
        context=setLocaleBasedOnPref();
        // Must be set before setupStudyMaterials runs, because that method compares it with "H".
        language = getLanguage();

        studyMaterialSwipeRefreshLayout = v.findViewById(R.id.studyMaterialSwipeRefreshLayout);
        studyMaterialSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts at -100, just above the layout, and stops at the offset returned by
        // getHeightforSwipeLayout.
        studyMaterialSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        studyMaterialSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        setupStudyMaterials(v);

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registration happens under the same getActivity() check that onDestroy uses to
            // unregister, so the two calls stay paired.
            getActivity().registerReceiver(onDownloadComplete, intentFilter);
        }
        return v;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (getActivity() != null) {
            menuInflater.inflate(R.menu.search_and_calendar_menu, menu);
            menuItem = menu.findItem(R.id.searchMenu);
            // The search item is hidden on this screen but is still handed to searchView() so that
            // its state stays wired.
            menuItem.setVisible(false);
            calendarMenu = menu.findItem(R.id.calendarMenu);
            announcementsMenu = menu.findItem(R.id.announcementMenu);

            searchView().setMenuItem(menuItem);
            calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final Calendar c = Calendar.getInstance();
                    currentYear = c.get(Calendar.YEAR);
                    // Calendar months are zero-based and the picker expects zero-based months, so
                    // no adjustment is needed here.
                    currentMonth = c.get(Calendar.MONTH);
                    currentDay = c.get(Calendar.DAY_OF_MONTH);
                    datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                            Intent intent = new Intent(getContext(), DateItemsActivity.class);
                            intent.putExtra("day", String.valueOf(dayOfMonth));
                            // The picker reports a zero-based month, so January arrives as 0 and
                            // is sent as "1".
                            intent.putExtra("month", String.valueOf(month + 1));
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("content_type", "SM");
                            setIntentFlag(intent);

                            startActivity(intent);
                        }
                    }, currentYear, currentMonth, currentDay);
                    datePickerDialog.show();
                    // Returning false means the click is not marked as consumed, so normal menu
                    // dispatch can continue after the dialog is shown.
                    return false;
                }
            });


            announcementsMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getContext(), AnnouncementsActivity.class);
                    setIntentFlag(intent);

                    startActivity(intent);
                    return false;
                }
            });
        }
    }

    private void setupStudyMaterials(View v) {
        studyMaterialsLayout = v.findViewById(R.id.studyMaterialsLayout);
        recentStudyMaterialsLayout = v.findViewById(R.id.recentStudyMaterialsLayout);
        noExclusiveContentLayout = v.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = v.findViewById(R.id.turnOffExclusiveModeLayout);
        txtStudyMaterials = v.findViewById(R.id.txtStudyMaterials);
        txtStudyMaterials.setTypeface(txtStudyMaterials.getTypeface(), Typeface.BOLD);
        rvRecentStudyMaterials = v.findViewById(R.id.rvRecentStudyMaterials);
        rvAllMonthsStudyMaterials = v.findViewById(R.id.rvAllMonthsStudyMaterials);
        close = v.findViewById(R.id.close);
        englishNoteLayout = v.findViewById(R.id.englishNoteLayout);
        // When language is "H", a note with a close button is shown. Hiding it lasts only for this
        // view, because the next onCreateView calls this method again.
        if (language.equals("H")) {
            englishNoteLayout.setVisibility(View.VISIBLE);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    englishNoteLayout.setVisibility(View.GONE);
                }
            });

        } else {
            englishNoteLayout.setVisibility(View.GONE);
        }

        txtStudyMaterials.setText(getResources().getString(R.string.recent_materials));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvRecentStudyMaterials.setLayoutManager(layoutManager);

        // With no item animator, the notifyItemChanged calls made for downloads redraw a row
        // without a change animation.
        rvRecentStudyMaterials.setItemAnimator(null);
        recentStudyMaterials = new ArrayList<>();
        // The adapter is built around the same list object that onRefresh and the response handler
        // later clear and fill.
        recentStudyMaterialsAdapter = new RecentStudyMaterialsAdapter(getContext(), recentStudyMaterials, this, context);
        rvRecentStudyMaterials.setAdapter(recentStudyMaterialsAdapter);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAllMonthsStudyMaterials.setLayoutManager(layoutManager2);
        monthStudyMaterials = new ArrayList<>();
        monthStudyMaterialsAdapter = new MonthStudyMaterialsAdapter(getContext(), monthStudyMaterials,context);
        rvAllMonthsStudyMaterials.setAdapter(monthStudyMaterialsAdapter);

        turnOffExclusiveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exclusive-mode flag is written to preferences before the restart, so
                // GetStudyMaterials on the new screen picks the non-exclusive request.
                SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);
                showToast(true, "Switching back to Normal Mode");
                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("pageNumber", 12);
                // NEW_TASK together with CLEAR_TASK removes the current task, so HomeActivity
                // starts fresh with the pageNumber extra set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    public void loadDataFromAPI () {
        // Turns the spinner on at once from the calling thread. doInBackground sets it again from
        // the worker thread.
        toggleRefreshLayout(true);
        new GetStudyMaterials().execute();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Runs on each pull-down and on each onResume. The lists are emptied and the recent section
     * hidden first, so old items are not shown while the new request is in flight.
     */
    @Override
    public void onRefresh() {
        recentStudyMaterials.clear();
        recentStudyMaterialsLayout.setVisibility(View.GONE);
        monthStudyMaterials.clear();
        recentStudyMaterialsAdapter.notifyDataSetChanged();
        monthStudyMaterialsAdapter.notifyDataSetChanged();
        loadDataFromAPI();
    }

    /**
     * Called from the main thread, from the AsyncTask worker and from OkHttp callback threads, so
     * the change is always posted to the UI thread. Once the fragment is detached it does nothing.
     */
    private void toggleRefreshLayout (final boolean status) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    studyMaterialSwipeRefreshLayout.setRefreshing(status);
                }
            });
    }

    private void showNoInternetDialog() {
        // The builder is given getContext() cast to HomeActivity, so any other host activity
        // throws ClassCastException here.
        AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity)getContext());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry sends the request again without clearing the lists. The response handler
                // clears them itself before it adds new items.
                toggleRefreshLayout(true);
                new GetStudyMaterials().execute();
            }
        });
        // The dialog cannot be dismissed by back or by an outside tap, so the only exit is the
        // retry button.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onResume() {
        // Every return to this fragment reloads from the server, because onResume goes through
        // onRefresh.
        onRefresh();
        super.onResume();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetStudyMaterials extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            toggleRefreshLayout(true);
            String url;
            // The exclusive-mode preference picks between the two endpoints; the exclusive one
            // adds a query flag.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode())
                url = "https://studyportal.example/api/study-materials/?exclusive=true";
            else
                url = "https://studyportal.example/api/study-materials/";

            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    // A network failure shows the retry dialog only while the fragment is still
                    // running. The spinner is switched off in either case.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentRunning()) {
                                        showNoInternetDialog();
                                }
                            }
                        });
                    toggleRefreshLayout(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The whole body is read on the OkHttp thread before the status is checked, so
                    // the posted Runnable only receives a finished string.
                    final String message = response.body().string();
                    toggleRefreshLayout(false);
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Boolean recentStudyMaterialsAvailable = false;
                                        JSONObject jsonObject = new JSONObject(message);
                                        // Each flag is true only when its key exists and the array
                                        // is non-empty. For example, an empty recent list with one
                                        // month entry gives false and true, so only the month list
                                        // is shown.
                                        if (jsonObject.has("recent_study_material_list") && (jsonObject.getJSONArray("recent_study_material_list").length() > 0))
                                            recentStudyMaterialsAvailable = true;

                                        Boolean allMonthStudyMaterialAvailable = false;
                                        if (jsonObject.has("study_material_month_list") && (jsonObject.getJSONArray("study_material_month_list").length() > 0))
                                            allMonthStudyMaterialAvailable = true;

                                        Boolean isInternalStudent = SharedPreferenceManager.getInstance(getContext()).isInternalStudent();
                                        // With neither list present, both sections are hidden. An
                                        // internal student sees the no-exclusive-content panel;
                                        // anyone else reaches the catch through the thrown
                                        // exception, which logs and shows the loading-error toast.
                                        if (!recentStudyMaterialsAvailable && !allMonthStudyMaterialAvailable) {
                                            recentStudyMaterialsLayout.setVisibility(View.GONE);
                                            rvAllMonthsStudyMaterials.setVisibility(View.GONE);
                                            if (isInternalStudent) {
                                                noExclusiveContentLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                throw new Exception("Unexpected Error");
                                            }
                                        } else {
                                            noExclusiveContentLayout.setVisibility(View.GONE);
                                            ObjectMapper objectMapper = new ObjectMapper();
                                            // The same JSON is parsed a second time, now into
                                            // model objects. Any mapping error lands in the catch
                                            // below.
                                            MonthwiseStudyMaterials monthwiseStudyMaterials = objectMapper.readValue(message, MonthwiseStudyMaterials.class);
                                            // The lists are cleared again because the retry path
                                            // in showNoInternetDialog does not clear them, and
                                            // without this step a retry would add duplicate items.
                                            recentStudyMaterials.clear();
                                            monthStudyMaterials.clear();
                                            recentStudyMaterialsAdapter.notifyDataSetChanged();
                                            monthStudyMaterialsAdapter.notifyDataSetChanged();
                                            if (recentStudyMaterialsAvailable) {
                                                recentStudyMaterials.addAll(monthwiseStudyMaterials.getRecentArticlesList());
                                                recentStudyMaterialsAdapter.notifyDataSetChanged();
                                                // A section is made visible only after its adapter
                                                // has been notified, and only when its flag is true,
                                                // so an empty section stays hidden.
                                                recentStudyMaterialsLayout.setVisibility(View.VISIBLE);
                                            }
                                            if (allMonthStudyMaterialAvailable) {
                                                monthStudyMaterials.addAll(monthwiseStudyMaterials.getStudyMaterialsMonthList());
                                                monthStudyMaterialsAdapter.notifyDataSetChanged();
                                                rvAllMonthsStudyMaterials.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    } catch (Exception e) {
                                        Log.e(TAG, "Error while loading Study Materials - " + e.getMessage());
                                        showToast(true,getResources().getString(R.string.error_loading_material));
                                    }
                                }
                            });
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            final android.app.Activity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                    } else {
                        // Any status other than 200 or 401 logs and shows the loading-error toast,
                        // and the lists are left unchanged.
                        Log.e(TAG, "Error while loading Study Materials");
                        showToast(true,getResources().getString(R.string.error_loading_material));
                    }
                }
            });
            // The returned string is never read, because onPostExecute is empty.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * The position travels as a string because the task takes String arguments; doInBackground
     * parses it back. The catch only covers failures while starting the task.
     */
    public void downloadFile(String url, String fileName, int adapterPosition) {
        try {
            new DownloadFileWithFileManager().execute(new String[]{url, fileName, String.valueOf(adapterPosition)});
        } catch (Exception e) {
            showToast(true,"Error while downloading file. Please check if appropriate Permissions are granted");

        }
    }
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 is used when the extra is missing. Broadcasts for downloads not
            // started here are ignored, because their ids are not keys in the map.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)) {
                // The toast appears only when Helper reports success. In both cases the row is
                // refreshed and the entry removed, so a failed download is not tracked forever.
                if (Helper.isDownloadSuccessful(context, downloadId)) {
                    showToast(true, getResources().getString(R.string.download_complete));
                }
                // The position stored at enqueue time tells which recent-list row to rebind.
                int adapterPosition = MATERIALS_BEING_DOWNLOADED.get(downloadId);
                recentStudyMaterialsAdapter.notifyItemChanged(adapterPosition);
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(final String... args) {
            final String fileUrl = args[0];
            final String fileName = args[1];
            // Arguments arrive in the order url, file name, position, as packed by downloadFile.
            final int adapterPosition = Integer.parseInt(args[2]);
            try {
                final DownloadManager dm = (DownloadManager) (getContext()).getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(fileUrl));
                // Both Wi-Fi and mobile networks are allowed. The file goes to the app's external
                // files directory under Downloads/studyprep_downloads/ with the given name, and
                // the system notification stays visible after the download completes.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription(getResources().getString(R.string.download_progress))

                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/studyprep_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();

                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long downloadId = dm.enqueue(dlrequest);
                                // The id is stored before the row is rebound, so the completion
                                // broadcast can find the position later.
                                MATERIALS_BEING_DOWNLOADED.put(downloadId, adapterPosition);
                                recentStudyMaterialsAdapter.notifyItemChanged(adapterPosition);
                            } catch (Exception e) {
                                // Failures during enqueue show the generic download-error toast.
                                // Failures while building the request fall to the outer catch.
                                showToast(true,getResources().getString(R.string.download_error));
                            }
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");

                // The error toast appends the file name so the user can tell which file failed.
                showToast(true,getResources().getString(R.string.calendar_error_download)+" "+fileName);

            }
            return null;
        }

        /**
         * The constructor runs on the thread that calls downloadFile, so the permissive StrictMode
         * policy applies to that thread, not to the background worker.
         */
        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
}
