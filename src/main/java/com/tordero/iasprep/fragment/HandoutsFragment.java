/*
 * Loads and shows the handouts screen and saves recent handouts through the system
 * DownloadManager. Each onResume calls onRefresh, which clears both lists and starts GetHandouts.
 * GetHandouts sends an authorised GET with OkHttp. A 200 body goes to showHandouts on the UI
 * thread, a 401 opens the login screen, and a failure offers a retry dialog. Saving a handout goes
 * downloadFile → DownloadFileWithFileManager, which queues the request and records the download id
 * and row position in MATERIALS_BEING_DOWNLOADED. onDownloadComplete reads that entry, refreshes
 * the row and drops the entry.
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
import com.tordero.iasprep.adapter.handouts.RecentHandoutsAdapter;
import com.tordero.iasprep.adapter.handouts.SubjectHandoutsAdapter;
import com.tordero.iasprep.model.feed.HandoutFeed;
import com.tordero.iasprep.model.handouts.SubjectHandouts;
import com.tordero.iasprep.model.handouts.SubjectwiseHandouts;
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
 * Handouts tab (home page 3 for internal students): recent handouts, which can be saved and opened,
 * and one card per subject, which opens that subject's handouts. Same screen as the study
 * materials tab, whose layout it shares.
 */
public class HandoutsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = HandoutsFragment.class.getSimpleName();
    /**
     * DownloadManager id to the position of the recent handout being saved.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    SwipeRefreshLayout handoutsSwipeRefreshLayout;
    LinearLayout englishNoteLayout;
    /**
     * close is the tap target that hides englishNoteLayout. The other three layouts are shown or
     * hidden per response and per exclusive mode.
     */
    RelativeLayout recentHandoutsLayout, noExclusiveContentLayout, turnOffExclusiveModeLayout, close;
    RecyclerView rvRecentHandouts, rvSubjectHandouts;
    CustomTextView txtRecentHandouts;

    /**
     * The fragment only mutates these two lists in place (clear, addAll), each time followed by a
     * notify on the adapter it gave them to.
     */
    ArrayList<HandoutFeed> recentHandouts;
    RecentHandoutsAdapter recentHandoutsAdapter;
    ArrayList<SubjectHandouts> subjectHandouts;
    SubjectHandoutsAdapter subjectHandoutsAdapter;

    /**
     * The Context returned by setLocaleBasedOnPref(). User-visible strings are read through it so
     * they follow the language preference, while views, adapters and system services use
     * getContext().
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_study_material, container, false);
        setHasOptionsMenu(true);
        context = setLocaleBasedOnPref();

        handoutsSwipeRefreshLayout = v.findViewById(R.id.studyMaterialSwipeRefreshLayout);
        handoutsSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts 100 px above the top and comes to rest at the height
        // getHeightforSwipeLayout() gives.
        handoutsSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        handoutsSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        recentHandoutsLayout = v.findViewById(R.id.recentStudyMaterialsLayout);
        noExclusiveContentLayout = v.findViewById(R.id.noExclusiveContentLayout);
        turnOffExclusiveModeLayout = v.findViewById(R.id.turnOffExclusiveModeLayout);
        txtRecentHandouts = v.findViewById(R.id.txtStudyMaterials);
        rvRecentHandouts = v.findViewById(R.id.rvRecentStudyMaterials);
        rvSubjectHandouts = v.findViewById(R.id.rvAllMonthsStudyMaterials);
        close = v.findViewById(R.id.close);
        englishNoteLayout = v.findViewById(R.id.englishNoteLayout);

        // The note appears only when the language preference is "H". Tapping close hides it for
        // this view only, because nothing is saved, so it shows again when the view is recreated.
        if (getLanguage().equals("H")) {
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

        txtRecentHandouts.setText(context.getResources().getString(R.string.recent_handouts));
        txtRecentHandouts.setTypeface(txtRecentHandouts.getTypeface(), Typeface.BOLD);

        // A horizontal row of recent handouts. Item animations are off so the notifyItemChanged
        // calls made when a download starts and ends redraw the card in place without a change
        // animation.
        rvRecentHandouts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvRecentHandouts.setItemAnimator(null);
        recentHandouts = new ArrayList<>();
        recentHandoutsAdapter = new RecentHandoutsAdapter(getContext(), recentHandouts, this);
        rvRecentHandouts.setAdapter(recentHandoutsAdapter);

        rvSubjectHandouts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        subjectHandouts = new ArrayList<>();
        subjectHandoutsAdapter = new SubjectHandoutsAdapter(getContext(), subjectHandouts);
        rvSubjectHandouts.setAdapter(subjectHandoutsAdapter);

        turnOffExclusiveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before HomeActivity restarts. CLEAR_TASK drops the
                // current stack, so every page is rebuilt under normal mode. pageNumber 3 brings
                // the user back to this tab.
                SharedPreferenceManager.getInstance(getContext()).setExclusiveMode(false);
                showToast(true, "Switching back to Normal Mode");
                Intent intent = new Intent(getContext(), HomeActivity.class);
                intent.putExtra("pageNumber", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        if (getActivity() != null) {
            // Registered with the host activity; onDestroy unregisters it from the same activity.
            getActivity().registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (getActivity() != null) {
            menuInflater.inflate(R.menu.search_and_calendar_menu, menu);
            MenuItem searchMenu = menu.findItem(R.id.searchMenu);
            // The search item is inflated but hidden. It is still handed to searchView() so the
            // shared search view has its menu item.
            searchMenu.setVisible(false);
            searchView().setMenuItem(searchMenu);
            menu.findItem(R.id.calendarMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The picker opens on today's date.
                    Calendar c = Calendar.getInstance();
                    new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Intent intent = new Intent(getContext(), DateItemsActivity.class);
                            intent.putExtra("day", String.valueOf(dayOfMonth));
                            // The picker's month is 0-based. For example, choosing 5 March gives
                            // month 2, which is sent as "3"; day and year pass through unchanged.
                            // content_type "HO" asks DateItemsActivity for handouts only.
                            intent.putExtra("month", String.valueOf(month + 1));
                            intent.putExtra("year", String.valueOf(year));
                            intent.putExtra("content_type", "HO");
                            setIntentFlag(intent);
                            startActivity(intent);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs.
                    return false;
                }
            });
            menu.findItem(R.id.announcementMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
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

    @Override
    public void onResume() {
        // Runs on every resume, including the first, so loading happens here rather than in
        // onCreateView. Coming back to the tab always refetches.
        onRefresh();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null)
            getActivity().unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Stale items are cleared and the recent row is hidden before the request goes out, so
        // nothing from the last load shows while the new one runs.
        recentHandouts.clear();
        subjectHandouts.clear();
        recentHandoutsLayout.setVisibility(View.GONE);
        recentHandoutsAdapter.notifyDataSetChanged();
        subjectHandoutsAdapter.notifyDataSetChanged();
        new GetHandouts().execute();
    }

    /**
     * Called from the AsyncTask worker and from OkHttp callback threads, so the change is posted
     * to the UI thread. It is skipped once the fragment has no activity.
     */
    private void toggleRefreshLayout(final boolean status) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handoutsSwipeRefreshLayout.setRefreshing(status);
                }
            });
    }

    private void showNoInternetDialog() {
        // The dialog cannot be dismissed, so the user must tap retry. Retry starts GetHandouts
        // directly without onRefresh; showHandouts clears the lists itself, so a retry cannot add
        // duplicates.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new GetHandouts().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class GetHandouts extends AsyncTask<String, Void, String> {

        /**
         * Only builds and enqueues the OkHttp call. enqueue returns at once, so the task finishes
         * immediately, and the null result is unused because the work continues in the Callback on
         * an OkHttp thread.
         */
        @Override
        protected String doInBackground(String... args) {
            toggleRefreshLayout(true);
            String url = "https://handouts-service.example/api/handouts/";
            // Exclusive mode asks the server for exclusive content only by adding the
            // exclusive=true query.
            if (SharedPreferenceManager.getInstance(getContext()).getExclusiveMode())
                url = url + "?exclusive=true";

            // The saved token goes in as a Bearer Authorization header.
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure: log, stop the spinner, and show the retry dialog only
                    // if the fragment is still running by the time the UI thread runs it.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    toggleRefreshLayout(false);
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFragmentRunning()) {
                                    showNoInternetDialog();
                                }
                            }
                        });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read before the status check because both the success and the
                    // error branches use it.
                    final String message = response.body().string();
                    toggleRefreshLayout(false);
                    // showHandouts touches views and adapters, so it runs on the UI thread.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showHandouts(message);
                                }
                            });
                    } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // The activity is read once into a local so the null check and the
                        // startActivity call see the same value. A 401 sends the user to
                        // LoginActivity with CLEAR_TOP.
                        final android.app.Activity activity = getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    } else {
                        // Any other status logs the body and shows the generic loading error.
                        Log.e(TAG, "Error while loading Handouts - " + message);
                        showToast(true, context.getResources().getString(R.string.error_loading_material));
                    }
                }
            });
            return null;
        }
    }

    /**
     * Both lists empty: internal students get the "no exclusive content" layout, others an error.
     */
    private void showHandouts(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Availability is worked out with org.json before the Jackson mapping, and a missing
            // key counts the same as an empty array. For example,
            // {"recent_handout_list":[],"handout_subject_list":[{…}]} gives recent false and
            // subjects true, so only the subject list appears and the recent row stays hidden.
            boolean recentAvailable = jsonObject.has("recent_handout_list") && jsonObject.getJSONArray("recent_handout_list").length() > 0;
            boolean subjectsAvailable = jsonObject.has("handout_subject_list") && jsonObject.getJSONArray("handout_subject_list").length() > 0;
            if (!recentAvailable && !subjectsAvailable) {
                // If both lists are empty, the method returns before any mapping, so the lists
                // stay as onRefresh left them.
                rvSubjectHandouts.setVisibility(View.GONE);
                if (SharedPreferenceManager.getInstance(getContext()).isInternalStudent()) {
                    noExclusiveContentLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(true, context.getResources().getString(R.string.error_loading_material));
                }
                return;
            }
            noExclusiveContentLayout.setVisibility(View.GONE);
            // Jackson maps the whole body. Any parse or mapping exception lands in the catch below
            // as a logged error and a toast.
            SubjectwiseHandouts subjectwiseHandouts = new ObjectMapper().readValue(message, SubjectwiseHandouts.class);
            // The lists are cleared again because this can run without a preceding onRefresh, for
            // example after a retry or when two overlapping requests answer. The last response
            // then replaces the lists rather than adding to them.
            recentHandouts.clear();
            subjectHandouts.clear();
            recentHandoutsAdapter.notifyDataSetChanged();
            subjectHandoutsAdapter.notifyDataSetChanged();
            if (recentAvailable) {
                recentHandouts.addAll(subjectwiseHandouts.getRecentHandoutsList());
                recentHandoutsAdapter.notifyDataSetChanged();
                recentHandoutsLayout.setVisibility(View.VISIBLE);
            }
            if (subjectsAvailable) {
                subjectHandouts.addAll(subjectwiseHandouts.getSubjectStudyMaterialList());
                subjectHandoutsAdapter.notifyDataSetChanged();
                rvSubjectHandouts.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while loading Handouts - " + e.getMessage());
            showToast(true, context.getResources().getString(R.string.error_loading_material));
        }
    }

    /**
     * The position is turned into a String because the task takes only String parameters.
     * doInBackground parses it back from args[2].
     */
    public void downloadFile(String url, String fileName, int adapterPosition) {
        new DownloadFileWithFileManager().execute(url, fileName, String.valueOf(adapterPosition));
    }

    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The id is -1 when the extra is missing. Only ids this class put in the map are
            // handled, and other downloads are ignored.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)) {
                // The toast appears only when Helper reports success. The row is refreshed and the
                // entry removed either way, so a failed download also leaves the downloading
                // state.
                if (Helper.isDownloadSuccessful(ctx, downloadId)) {
                    showToast(true, context.getResources().getString(R.string.download_complete));
                }
                recentHandoutsAdapter.notifyItemChanged(MATERIALS_BEING_DOWNLOADED.get(downloadId));
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }
    };

    @SuppressLint("StaticFieldLeak")
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        @Override
        protected Void doInBackground(final String... args) {
            // The argument order is url, file name, position, matching downloadFile.
            final String fileUrl = args[0];
            final String fileName = args[1];
            final int adapterPosition = Integer.parseInt(args[2]);
            try {
                final DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request dlrequest = new DownloadManager.Request(Uri.parse(fileUrl));
                // The download runs on Wi-Fi or mobile data. The file is saved as
                // Downloads/study_downloads/<fileName> in the app's external files directory, and
                // a notification shows while it runs and after it ends.
                dlrequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription(context.getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getContext(), Environment.DIRECTORY_DOWNLOADS + "/study_downloads/", fileName)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Enqueued on the UI thread, so the map is written on the same
                                // thread that onDownloadComplete reads it on. The entry is
                                // recorded before the row is redrawn.
                                long downloadId = dm.enqueue(dlrequest);
                                MATERIALS_BEING_DOWNLOADED.put(downloadId, adapterPosition);
                                recentHandoutsAdapter.notifyItemChanged(adapterPosition);
                            } catch (Exception e) {
                                // If enqueue fails, nothing is put in the map, so the row keeps
                                // its state.
                                showToast(true, context.getResources().getString(R.string.download_error));
                            }
                        }
                    });
            } catch (Exception e) {
                // Failures while building the request, such as a missing context or a bad URI,
                // toast with the file name appended.
                e.printStackTrace();
                showToast(true, context.getResources().getString(R.string.calendar_error_download) + " " + fileName);
            }
            return null;
        }
    }
}
