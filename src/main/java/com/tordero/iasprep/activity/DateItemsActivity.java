/*
 * Shows the feed items the server lists for one calendar date and one content type, and lets the
 * user download files attached to those items. onCreate reads the day, month, year and content
 * type from the launching intent, builds the API date and readable headings, sets up a
 * RecyclerView over allItems, and registers a download-completion receiver. Each onResume runs
 * GetDateItems, whose OkHttp callback parses the JSON array into ItemFeed objects on the UI thread
 * and switches between the results and no-results layouts. The three download tasks enqueue
 * DownloadManager requests and store each download ID with its adapter row in static maps;
 * onDownloadComplete reads those maps to refresh the row and then drops the entry. The calendar
 * menu and the view-all link both relaunch this same activity, with a new date or with content
 * type "all".
 */
package com.tordero.iasprep.activity;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.DateItemsAdapter;
import com.tordero.iasprep.interfaces.BannerClickListener;
import com.tordero.iasprep.model.feed.BannerItem;
import com.tordero.iasprep.model.feed.ItemFeed;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements BannerClickListener so that banner taps passed in through DateItemsAdapter reach
 * onClick(BannerItem) here. The activity itself is passed to the adapter as two of its constructor
 * arguments.
 */
public class DateItemsActivity extends BaseBackActivity implements BannerClickListener {

    private static final String TAG = DateItemsActivity.class.getSimpleName();
    /**
     * Maps a DownloadManager ID to the adapter position of a study-material row.
     * DownloadFileWithFileManager fills it and onDownloadComplete reads and removes it. Because it
     * is static, every instance of this activity shares the same map.
     */
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Maps a download ID to a string "announcementPosition;filePosition". For example, row 4 and
     * file 2 give "4;2". onDownloadComplete uses only the part before the semicolon.
     */
    public static HashMap<Long, String> ARTICLES_BEING_DOWNLOADED = new HashMap<>();
    /**
     * Holds the same "announcementPosition;filePosition" form as ARTICLES_BEING_DOWNLOADED, but
     * for downloads started by DownloadMentorArticleFileWithFileManager.
     */
    public static HashMap<Long, String> MENOTR_ARTICLES_BEING_DOWNLOADED = new HashMap<>();
    RelativeLayout viewAllResultsLayout;
    CustomTextView txtViewAllContent;
    CustomTextView txtNoResultsDate;
    /**
     * day, month and year keep the unpadded strings from the intent extras. date holds the
     * zero-padded "year/MM/dd" form that getAPIDate builds for the request path.
     */
    String date, contentType, day, month, year, readableLongDate, readableShortDate, language;
    /**
     * Localized context from setLocaleBasedOnPref. All user-facing strings are read through it so
     * that they follow the language preference.
     */
    Context context;
    /**
     * The list passed to DateItemsAdapter in setupDateItems. The response handler clears and
     * refills this same object and then calls notifyDataSetChanged.
     */
    List<ItemFeed> allItems;
    RecyclerView rvDateResults;
    DateItemsAdapter dateItemsAdapter;
    CustomTextView txtDateMessage, txtNoResultsMessage;
    LinearLayoutManager linearLayoutManager;
    LinearLayout dateItemsLayout, resultsLayout, noResultsLayout;
    MenuItem calendarMenu;
    DatePickerDialog datePickerDialog;
    /**
     * currentDay, currentMonth and currentYear are set from today's date each time the calendar
     * menu is tapped, and they preselect that date in the picker. currentMonth is zero-based, as
     * Calendar returns it.
     */
    private int currentDay;
    private int currentMonth;
    private int currentYear;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_items);
        // Must run before setupDateItems, because setupDateItems and the later response handling
        // read strings through this context.
        context = setLocaleBasedOnPref();
        language = getLanguage();
        // The extras arrive as decimal strings. month is 1 to 12, because the date picker sends
        // month + 1. A missing or non-numeric month makes Integer.parseInt below throw
        // NumberFormatException.
        day = getIntent().getStringExtra("day");
        month = getIntent().getStringExtra("month");
        year = getIntent().getStringExtra("year");
        contentType = getIntent().getStringExtra("content_type");
        // getAPIDate reassigns only its own parameters, so the day and month fields stay unpadded
        // for the headings and for the view-all intent.
        date = getAPIDate(year, month, day);
        // The day is shown unpadded. Day "5" with month "3" gives "5 " plus Helper's full month
        // name for 3, then ", " and the year. The short form on the next line uses the short month
        // name.
        readableLongDate = day + " " + Helper.getFullMonthName(Integer.parseInt(month)) + ", " + year;
        readableShortDate = day + " " + Helper.getShortMonthName(Integer.parseInt(month)) + ", " + year;

        getSupportActionBar().setTitle(readableShortDate);
        // Builds the adapter here in onCreate, so that it already exists when onResume starts the
        // first fetch.
        setupDateItems();

        // Registered for the whole life of the activity, including while it is paused, and
        // unregistered in onDestroy. Downloads that finish while another screen is in front still
        // update these maps.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Checks the three maps in a fixed order, and only the first map holding the ID is handled. An
     * ID found in none of them, including the -1 default when the extra is missing, is ignored.
     * The toast appears only for a successful download. The row is refreshed and the entry removed
     * whatever the result, so a failed download is also cleared from tracking.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Resolves the toast text in the preferred language.
            Context localizedContext = setLocaleBasedOnPref();
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadID)) {
                if (Helper.isDownloadSuccessful(context, downloadID)) {
                    showToast(true, localizedContext.getResources().getString(R.string.download_complete));
                }
                // containsKey above guarantees the entry exists, and the stored values are
                // autoboxed ints, so this unboxing never sees null.
                int materialPosition = MATERIALS_BEING_DOWNLOADED.get(downloadID);
                dateItemsAdapter.notifyItemChanged(materialPosition);
                // Removing the entry after the refresh means a repeated broadcast for the same ID
                // falls through every branch.
                MATERIALS_BEING_DOWNLOADED.remove(downloadID);
            } else if (ARTICLES_BEING_DOWNLOADED.containsKey(downloadID)) {
                if (Helper.isDownloadSuccessful(context, downloadID)) {
                    showToast(true, "Download Completed!");
                }
                String downloadingArticleInfo = ARTICLES_BEING_DOWNLOADED.get(downloadID);
                // For "4;2", split(";")[0] is "4", so row 4 is refreshed. The file index after the
                // semicolon is not used here.
                int announcementPosition = Integer.parseInt(downloadingArticleInfo.split(";")[0]);
                dateItemsAdapter.notifyItemChanged(announcementPosition);
                ARTICLES_BEING_DOWNLOADED.remove(downloadID);
            } else if (MENOTR_ARTICLES_BEING_DOWNLOADED.containsKey(downloadID)) {
                if (Helper.isDownloadSuccessful(context, downloadID)) {
                    showToast(true, "Download Completed!");
                }
                String downloadingArticleInfo = MENOTR_ARTICLES_BEING_DOWNLOADED.get(downloadID);
                int announcementPosition = Integer.parseInt(downloadingArticleInfo.split(";")[0]);
                dateItemsAdapter.notifyItemChanged(announcementPosition);
                MENOTR_ARTICLES_BEING_DOWNLOADED.remove(downloadID);
            }
        }
    };

    /**
     * Looks up every view the response handler changes. It must run before any fetch, because the
     * callback writes to these fields.
     */
    private void setupDateItems() {
        dateItemsLayout = findViewById(R.id.dateItemsLayout);
        resultsLayout = findViewById(R.id.resultsLayout);
        noResultsLayout = findViewById(R.id.noResultsLayout);
        txtDateMessage = findViewById(R.id.txtDateMessage);
        rvDateResults = findViewById(R.id.rvDateResults);
        txtNoResultsDate = findViewById(R.id.txtNoResultsDate);
        viewAllResultsLayout = findViewById(R.id.viewAllResultsLayout);
        txtViewAllContent = findViewById(R.id.txtViewAllContent);
        txtNoResultsMessage = findViewById(R.id.txtNoResultsMessage);
        txtViewAllContent.setText(context.getResources().getString(R.string.view_all));
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvDateResults.setLayoutManager(linearLayoutManager);
        allItems = new ArrayList<>();
        // The adapter receives the application context, the shared allItems list, this activity,
        // the localized context, and this activity again as its banner listener.
        dateItemsAdapter = new DateItemsAdapter(getApplicationContext(), allItems, this, context, this);
        rvDateResults.setAdapter(dateItemsAdapter);
        // With no item animator, notifyItemChanged calls from the download paths redraw rows
        // directly, without the default change animation.
        rvDateResults.setItemAnimator(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        calendarMenu = menu.findItem(R.id.calendarMenu);
        // Each tap creates a new DatePickerDialog preset to today, not to the date on screen.
        calendarMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Calendar currentDate = Calendar.getInstance();
                currentYear = currentDate.get(Calendar.YEAR);
                currentMonth = currentDate.get(Calendar.MONTH);
                currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
                // DatePickerDialog takes a zero-based month, which matches Calendar.MONTH.
                datePickerDialog = new DatePickerDialog(DateItemsActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // Opens a new instance of this activity for the picked date and
                                // keeps the current content type. The picker's month is
                                // zero-based, so month + 1 gives the 1-based form onCreate
                                // expects: picker month 2 is sent as "3". Day and month are sent
                                // unpadded, and getAPIDate pads them later.
                                Intent dateIntent = new Intent(getApplicationContext(), DateItemsActivity.class);
                                dateIntent.putExtra("day", String.valueOf(day));
                                dateIntent.putExtra("month", String.valueOf(month + 1));
                                dateIntent.putExtra("year", String.valueOf(year));
                                dateIntent.putExtra("content_type", contentType);
                                setIntentFlag(dateIntent);
                                startActivity(dateIntent);
                            }
                        }, currentYear, currentMonth, currentDay);
                datePickerDialog.show();
                // Returning false leaves the click unconsumed, so the normal options-item handling
                // still runs after the dialog is shown.
                return false;
            }
        });
        // Returning true makes the inflated calendar menu visible.
        return true;
    }

    /**
     * Pads month and day below 10 with one leading zero and joins the parts with slashes. Day "5"
     * and month "3" give year + "/03/05", while "12" stays "12". The inputs must be unpadded
     * integers: "05" parses as 5 and would become "005".
     */
    private String getAPIDate(String year, String month, String day) {
        if (Integer.parseInt(month) < 10) {
            month = "0" + month;
        }
        if (Integer.parseInt(day) < 10) {
            day = "0" + day;
        }
        return year + "/" + month + "/" + day;
    }

    /**
     * Refetches every time the activity comes to the foreground, so returning from another screen
     * reloads the list. The progress bar is hidden in the response callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProgressBar();
        // Each fetch needs a new task, because an AsyncTask instance can execute only once.
        // doInBackground only enqueues an asynchronous OkHttp call and returns at once; the
        // response arrives later on an OkHttp thread.
        new GetDateItems().execute();
    }

    @Override
    public void onClick(BannerItem bannerItem) {
        // Opens the banner's link with ACTION_VIEW, so whichever app handles that URI shows it.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerItem.getLink()));
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }

    private class GetDateItems extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            String dateUrl;
            // When exclusive mode is on in preferences, the same path gets the query
            // "exclusive=true". date contains slashes, so it fills three path segments before the
            // content type.
            if (SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode()) {
                dateUrl = "https://portal.example/api/datewise-items/" + date + "/" + contentType + "?exclusive=true";
            } else {
                dateUrl = "https://portal.example/api/datewise-items/" + date + "/" + contentType;
            }

            Log.d(TAG, "dateUrl = " + dateUrl);
            // Sends the stored token as a Bearer Authorization header. A 401 reply is routed to
            // the login screen below.
            Request request = new Request.Builder()
                    .url(dateUrl)
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            getRESTClient()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp calls onFailure on its own thread for connection-level
                            // errors, so the dialog is posted to the UI thread. isActivityRunning
                            // stops a dialog from being shown on an activity that is no longer in
                            // front.
                            Log.e(TAG, "Request Failure - " + e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isActivityRunning) {
                                        showNoInternetDialog();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // An OkHttp response body can be read only once. It is read here into
                            // a final string so the UI-thread runnable can use it.
                            final String message = response.body().string();
                            // Only status 200 is treated as success. Any other code apart from
                            // 401, including other 2xx codes, goes to the error toast.
                            if (response.code() == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject resp = new JSONObject(message);
                                            Log.d(TAG, "Date Response - " + message);
                                            // A reply without "datewise_item_list", or with a
                                            // non-array value there, throws JSONException, which
                                            // the catch below turns into the calendar_error toast.
                                            JSONArray jsonArray = resp.getJSONArray("datewise_item_list");
                                            // An empty array hides the results layout, shows the
                                            // no-results layout with the long date in bold, and
                                            // sets the background colour.
                                            if (jsonArray.length() == 0) {
                                                resultsLayout.setVisibility(View.GONE);
                                                noResultsLayout.setVisibility(View.VISIBLE);
                                                dateItemsLayout.setBackgroundColor(getResources().getColor(R.color.nav_white));
                                                txtNoResultsDate.setText(readableLongDate);
                                                txtNoResultsMessage.setText(context.getResources().getString(R.string.date_error));
                                                txtNoResultsDate.setTypeface(txtNoResultsDate.getTypeface(), Typeface.BOLD);
                                            } else {
                                                // Clearing first keeps repeated onResume fetches
                                                // from stacking duplicate rows.
                                                allItems.clear();
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    // Each element is turned back into JSON text and
                                                    // parsed again so that its item_type can be read.
                                                    // ItemFeed gets that text together with a type
                                                    // constant.
                                                    String val = jsonArray.get(i).toString();
                                                    JSONObject jsonObject = new JSONObject(val);
                                                    String itemType = jsonObject.getString("item_type");
                                                    ItemFeed feedObject = null;

                                                    // Maps the server's item_type codes to ItemFeed view
                                                    // types. An unknown code leaves feedObject null, so
                                                    // that element is skipped, not shown.
                                                    switch (itemType) {
                                                        case "CF":
                                                            feedObject = new ItemFeed(ItemFeed.CURRENT_AFFAIR, val);
                                                            break;
                                                        case "SM":
                                                            feedObject = new ItemFeed(ItemFeed.STUDY_MATERIAL, val);
                                                            break;
                                                        case "AR":
                                                            feedObject = new ItemFeed(ItemFeed.IMPORTANT_ARTICLE, val);
                                                            break;
                                                        case "DMT":
                                                            feedObject = new ItemFeed(ItemFeed.DAILY_MCQ, val);
                                                            break;
                                                        case "HO":
                                                            feedObject = new ItemFeed(ItemFeed.HANDOUT, val);
                                                            break;
                                                        case "VI":
                                                            feedObject = new ItemFeed(ItemFeed.VIDEO, val);
                                                            break;
                                                        case "PT":
                                                            feedObject = new ItemFeed(ItemFeed.PRELIMS_TEST, val);
                                                            break;
                                                        case "MDQ":
                                                            feedObject = new ItemFeed(ItemFeed.MAINS_DAILY, val);
                                                            break;
                                                        case "MAR":
                                                            feedObject = new ItemFeed(ItemFeed.MENTOR, val);
                                                            break;
                                                    }

                                                    if (feedObject != null) {
                                                        allItems.add(feedObject);
                                                    }
                                                }
                                                // One full refresh after the loop, instead of one
                                                // notification per inserted item.
                                                dateItemsAdapter.notifyDataSetChanged();
                                                // Sets the heading by content type, compared in
                                                // lower case. For language "E" the label comes
                                                // before the date; for "H" the date comes first. Any
                                                // other language, or a content type not listed here,
                                                // leaves txtDateMessage unchanged.
                                                switch (contentType.toLowerCase()) {
                                                    case "all":
                                                        Log.d(TAG, "all language " + language);
                                                        if (language.equals("E"))
                                                            txtDateMessage.setText(context.getResources().getString(R.string.calendar_all) + " " + readableLongDate);
                                                        else if (language.equals("H")) {
                                                            txtDateMessage.setText(readableLongDate + " " + context.getResources().getString(R.string.calendar_all));
                                                        }
                                                        break;
                                                    case "cf":
                                                        if (language.equals("E"))
                                                            txtDateMessage.setText(context.getResources().getString(R.string.calendar_news) + " " + readableLongDate);
                                                        else if (language.equals("H")) {
                                                            txtDateMessage.setText(readableLongDate + " " + context.getResources().getString(R.string.calendar_news));
                                                        }
                                                        break;
                                                    case "ar":
                                                        if (language.equals("E"))
                                                            txtDateMessage.setText(context.getResources().getString(R.string.calendar_articles) + " " + readableLongDate);
                                                        else if (language.equals("H")) {
                                                            txtDateMessage.setText(readableLongDate + " " + context.getResources().getString(R.string.calendar_articles));
                                                        }
                                                        break;
                                                    case "dmt":
                                                        if (language.equals("E"))
                                                            txtDateMessage.setText(context.getResources().getString(R.string.calendar_mcq) + " " + readableLongDate);
                                                        else if (language.equals("H")) {
                                                            txtDateMessage.setText(readableLongDate + " " + context.getResources().getString(R.string.calendar_mcq));
                                                        }
                                                        break;
                                                    case "sm":
                                                        if (language.equals("E"))
                                                            txtDateMessage.setText(context.getResources().getString(R.string.calendar_material) + " " + readableLongDate);
                                                        else if (language.equals("H")) {
                                                            txtDateMessage.setText(readableLongDate + " " + context.getResources().getString(R.string.calendar_material));
                                                        }
                                                        break;
                                                    case "ho":
                                                        if (language.equals("E"))
                                                            txtDateMessage.setText(context.getResources().getString(R.string.handout_for) + " " + readableLongDate);
                                                        else if (language.equals("H")) {
                                                            txtDateMessage.setText(readableLongDate + " " + context.getResources().getString(R.string.handout_for));
                                                        }
                                                        break;
                                                    case "vi":
                                                        // These four headings are fixed English text
                                                        // whatever the language setting.
                                                        txtDateMessage.setText("Videos for " + readableLongDate);
                                                        break;
                                                    case "pt":
                                                        txtDateMessage.setText("Prelims Tests for " + readableLongDate);
                                                        break;
                                                    case "mar":
                                                        txtDateMessage.setText("Mentor Articles " + readableLongDate);
                                                        break;
                                                    case "mdq":
                                                        txtDateMessage.setText("Mains Questions for " + readableLongDate);
                                                        break;
                                                }

                                                // For any content type except "all", shows a link
                                                // that relaunches this activity for the same date
                                                // with content type "all". It reuses the unpadded
                                                // day, month and year fields, which onCreate pads
                                                // again.
                                                if (!contentType.toLowerCase().equals("all")) {
                                                    viewAllResultsLayout.setVisibility(View.VISIBLE);
                                                    viewAllResultsLayout.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent dateIntent = new Intent(getApplicationContext(), DateItemsActivity.class);
                                                            dateIntent.putExtra("day", day);
                                                            dateIntent.putExtra("month", month);
                                                            dateIntent.putExtra("year", year);
                                                            dateIntent.putExtra("content_type", "all");
                                                            setIntentFlag(dateIntent);
                                                            startActivity(dateIntent);
                                                        }
                                                    });
                                                    Log.d(TAG, "View All Results Made Visible");
                                                } else {
                                                    // Hidden when the list already shows every type.
                                                    viewAllResultsLayout.setVisibility(View.GONE);
                                                }

                                                txtDateMessage.setTypeface(txtDateMessage.getTypeface(), Typeface.BOLD);
                                                // Results are shown only after the list and heading
                                                // are filled. This also undoes an earlier no-results
                                                // state from a previous fetch.
                                                noResultsLayout.setVisibility(View.GONE);
                                                resultsLayout.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            // Any exception while parsing or updating views is
                                            // logged and reported with a toast. In that case the
                                            // visibility of the layouts is left as it was.
                                            Log.e(TAG, "Error while fetching Date Items - " + ex.getMessage());
                                            ex.printStackTrace();
                                            showToast(true, context.getResources().getString(R.string.calendar_error));
                                        }
                                    }
                                });
                            } else if (response.code() == 401) {
                                // On 401 the login screen is started straight from the callback
                                // thread, without posting to the UI thread.
                                Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                setIntentFlag(loginIntent);
                                startActivity(loginIntent);
                            } else {
                                Log.e(TAG, "Error while fetching Date Items - " + message);
                                showToast(true, context.getResources().getString(R.string.calendar_error));
                            }
                            // Runs once for every HTTP response whatever its status. The onFailure
                            // path shows the retry dialog instead.
                            hideProgressBar();
                        }
                    });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until the user presses retry. Retry starts a new
     * GetDateItems, because a finished AsyncTask cannot be executed again.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder nointernetdialog = new AlertDialog.Builder(this);
        nointernetdialog.setMessage(context.getResources().getString(R.string.disonnectmessage));
        nointernetdialog.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new GetDateItems().execute();
            }
        });
        nointernetdialog.setCancelable(false);
        nointernetdialog.show();
    }

    /**
     * AsyncTask takes String varargs, so the row position is passed as text and parsed back in
     * doInBackground.
     */
    public void downloadFile(String downloadURL, String filename, int announcementPosition) {
        new DownloadFileWithFileManager().execute(downloadURL, filename, String.valueOf(announcementPosition));
    }

    /**
     * Enqueues one study-material download and records its ID against the row in
     * MATERIALS_BEING_DOWNLOADED.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            final String fileDownloadURL = strings[0];
            final String fileName = strings[1];
            // strings holds URL, file name and adapter position, in that order, as downloadFile
            // passes them.
            final int adapterPosition = Integer.parseInt(strings[2]);
            try {
                final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileDownloadURL));
                // Allows Wi-Fi and mobile networks and saves into the app's external files
                // directory under Downloads/app_downloads/ with the given file name. A
                // notification stays visible during and after the download.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/" + "app_downloads" + "/", fileName)
                        .setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // Enqueuing on the UI thread keeps every write to the static map on the same
                // thread as the receiver's reads and removals, because a receiver registered
                // without a handler runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long downloadID = downloadManager.enqueue(request);
                        // Without this entry, onDownloadComplete finds no key for the ID and
                        // ignores the completion broadcast for this row.
                        MATERIALS_BEING_DOWNLOADED.put(downloadID, adapterPosition);
                        dateItemsAdapter.notifyItemChanged(adapterPosition);
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                // Covers failures while building the request. For example, DownloadManager.Request
                // rejects a URI whose scheme is not http or https with IllegalArgumentException.
                // The file name is appended to the localized error text.
                showToast(true, context.getResources().getString(R.string.calendar_error_download) + fileName);
            }
            return null;
        }
    }

    /**
     * Enqueues one article attachment. It keeps both the row position and the file's index within
     * that row, as "row;file" in ARTICLES_BEING_DOWNLOADED.
     */
    public class DownloadArticleFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadArticleFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            final String fileDownloadURL = strings[0];
            final String fileName = strings[1];
            final int announcementPosition = Integer.parseInt(strings[2]);
            // strings[3] is the file index passed by downloadArticleFile. It is stored only in the
            // map value.
            final int filePosition = Integer.parseInt(strings[3]);
            try {
                // Gets DownloadManager through the application context rather than the activity.
                final DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileDownloadURL));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/" + "app_downloads" + "/", fileName)
                        .setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This inner try is needed because the runnable runs later on the UI
                        // thread, outside the outer try block, so enqueue errors could not reach
                        // the outer catch.
                        try {
                            long downloadID = downloadManager.enqueue(request);
                            Log.d(TAG, "downloadID = " + downloadID);
                            Log.d(TAG, "announcementPosition = " + announcementPosition);
                            Log.d(TAG, "filePosition = " + filePosition);
                            // Row 4 with file 2 gives "4;2". The receiver splits on ";" to recover
                            // row 4.
                            String downloadingArticleInfo = announcementPosition + ";" + filePosition;
                            ARTICLES_BEING_DOWNLOADED.put(downloadID, downloadingArticleInfo);
                            // Refreshes the row right after enqueueing, so it redraws as soon as
                            // the ID is recorded.
                            dateItemsAdapter.notifyItemChanged(announcementPosition);
                        } catch (Exception e) {
                            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    /**
     * Converts both positions to strings for the AsyncTask varargs, in the order URL, name, row,
     * file index.
     */
    public void downloadArticleFile(String downloadURL, String filename, int announcementPosition, int filePosition) {
        new DownloadArticleFileWithFileManager().execute(downloadURL, filename, String.valueOf(announcementPosition), String.valueOf(filePosition));
    }

    /**
     * Works like DownloadArticleFileWithFileManager, but records the download in
     * MENOTR_ARTICLES_BEING_DOWNLOADED, which onDownloadComplete checks third.
     */
    public class DownloadMentorArticleFileWithFileManager extends AsyncTask<String, Void, Void> {

        DownloadMentorArticleFileWithFileManager() {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {
            final String fileDownloadURL = strings[0];
            final String fileName = strings[1];
            final int announcementPosition = Integer.parseInt(strings[2]);
            // File index within the row. As with articles, only the "row;file" map value carries
            // it.
            final int filePosition = Integer.parseInt(strings[3]);
            try {
                final DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileDownloadURL));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(fileName)
                        .setDescription("Downloading in Progress..")
                        .setDestinationInExternalFilesDir(getBaseContext(), Environment.DIRECTORY_DOWNLOADS + "/" + "app_downloads" + "/", fileName)
                        .setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Catches enqueue errors that the outer try cannot reach, because this
                        // runnable runs after doInBackground has returned.
                        try {
                            long downloadID = downloadManager.enqueue(request);
                            Log.d(TAG, "downloadID = " + downloadID);
                            Log.d(TAG, "announcementPosition = " + announcementPosition);
                            Log.d(TAG, "filePosition = " + filePosition);
                            String downloadingArticleInfo = announcementPosition + ";" + filePosition;
                            // Uses the "row;file" format that the MENOTR_ARTICLES_BEING_DOWNLOADED
                            // branch of onDownloadComplete parses.
                            MENOTR_ARTICLES_BEING_DOWNLOADED.put(downloadID, downloadingArticleInfo);
                            dateItemsAdapter.notifyItemChanged(announcementPosition);
                        } catch (Exception e) {
                            showToast(true, "Error while downloading file. Please check if appropriate Permissions are granted");
                        }
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                showToast(true, "Error while downloading file - " + fileName);
            }
            return null;
        }
    }

    /**
     * Positions are converted to strings in the order doInBackground reads them: URL, name, row,
     * file index.
     */
    public void downloadMentorArticleFile(String downloadURL, String filename, int announcementPosition, int filePosition) {
        new DownloadMentorArticleFileWithFileManager().execute(downloadURL, filename, String.valueOf(announcementPosition), String.valueOf(filePosition));
    }

    /**
     * Lets code holding this activity redraw one row without reaching the adapter field directly.
     */
    public void notifyAdapterItem(int position) {
        dateItemsAdapter.notifyItemChanged(position);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate. Unregistering a receiver that was
        // never registered throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }
}
