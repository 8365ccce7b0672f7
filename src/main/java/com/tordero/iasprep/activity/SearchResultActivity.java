/*
 * Searches a remote API for the term passed in the launching intent and lists the results, and
 * lets the user open or download a study material or handout picked from them. onCreate builds the
 * list and registers a download-complete receiver, and onCreateOptionsMenu wires up the search box
 * and voice input. Each onResume and each accepted query runs GetSearchResults, whose OkHttp
 * callback refills the shared searchResultItems list on the UI thread. getStudyMaterial and
 * getHandout fetch a file description, then either offer to open a file already on disk or ask to
 * download it through DownloadFileWithFileManager. That task records the DownloadManager id in
 * MATERIALS_BEING_DOWNLOADED, and the receiver removes it again when the download finishes.
 */
package com.tordero.iasprep.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.SearchResultAdapter;
import com.tordero.iasprep.model.search.SearchResultItem;
import com.tordero.iasprep.model.search.SearchResults;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network task here only enqueues an OkHttp call in doInBackground; results arrive later in
 * callbacks and touch views through runOnUiThread.
 */
public class SearchResultActivity extends BaseBackActivity {
    private static final String TAG = SearchResultActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult, so onActivityResult can recognise the speech
     * recognizer's answer.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    RelativeLayout searchLayout;
    LinearLayout resultsLayout;
    CustomTextView txtResultsMessage;
    RecyclerView rvSearchResults;
    LinearLayoutManager linearLayoutManager;
    /**
     * The same list object is handed to the adapter in setupSearchResults, so it is always cleared
     * and refilled in place and followed by notifyDataSetChanged, never replaced.
     */
    ArrayList<SearchResultItem> searchResultItems;
    SearchResultAdapter searchResultAdapter;
    /**
     * Current query, first taken from the intent extra "search_term", then replaced by a submitted
     * query of at least three characters or by a long enough speech transcript; GetSearchResults
     * reads it at request time and the dialogs use it to refill the search box.
     */
    String searchTerm;
    LinearLayout noResultsLayout;
    CustomTextView txtNoResultsMessage;
    CustomTextView txtNoResultsSearchTerm;
    MenuItem menuItem;
    /**
     * Language code compared against "E" and "H" when the no-results message is built.
     */
    String language;
    /**
     * Context returned by setLocaleBasedOnPref; every string lookup goes through it so texts
     * follow the language preference rather than the device locale.
     */
    Context context;
    // Download ids enqueued here, mapped to the position of the item being downloaded
    public static HashMap<Long, Integer> MATERIALS_BEING_DOWNLOADED = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        // Must run before any string is read, such as the title on the next lines, and before
        // setupSearchResults hands the context to the adapter.
        context = setLocaleBasedOnPref();
        language = getLanguage();
        searchTerm = getIntent().getStringExtra("search_term");
        getSupportActionBar().setTitle(context.getResources().getString(R.string.search_result));
        // Creates searchResultItems and the adapter; onResume uses both right after onCreate, so
        // this has to happen here and not later.
        setupSearchResults();
        // Registration here is paired with unregisterReceiver in onDestroy; the receiver stays
        // active for the whole life of the activity.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    private void setupSearchResults() {
        searchLayout = findViewById(R.id.searchLayout);
        resultsLayout = findViewById(R.id.resultsLayout);
        txtResultsMessage = findViewById(R.id.txtResultsMessage);
        rvSearchResults = findViewById(R.id.rvSearchResults);

        noResultsLayout = findViewById(R.id.noResultsLayout);
        txtNoResultsMessage = findViewById(R.id.txtNoResultsMessage);
        txtNoResultsSearchTerm = findViewById(R.id.txtNoResultsSearchTerm);

        // Vertical, not reversed: results appear top to bottom in server order.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        searchResultItems = new ArrayList<>();
        // The adapter receives the localized context as well as the activity, next to the list
        // that later code clears and refills.
        searchResultAdapter = new SearchResultAdapter(this, searchResultItems, context);

        rvSearchResults.setLayoutManager(linearLayoutManager);
        rvSearchResults.setAdapter(searchResultAdapter);

    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        menuItem = menu.findItem(R.id.searchMenu);
        // Binding the menu item lets the search view open and close from the toolbar entry.
        searchView().setMenuItem(menuItem);
        searchView().setVisibility(View.VISIBLE);
        voiceSearch().setVisibility(View.VISIBLE);
        // The box is opened right away and filled with the current term without submitting, so
        // showing it does not start a second request.
        searchView().showSearch();
        searchView().showSearch(true);
        searchView().clearFocus();
        searchView().setQuery(searchTerm, false);
        searchView().setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries under three characters are rejected with a dialog and the old results
                // stay; for example "ab" shows the message, while "abc" clears the list and starts
                // a new search.
                if (query.length() < 3) {
                    showSearchFailure(context.getResources().getString(R.string.search_text), context.getResources().getString(R.string.ok));
                } else {
                    resultsLayout.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.GONE);
                    searchTerm = query;
                    // Clearing the rows before the request keeps stale results from showing while
                    // the new search loads.
                    searchResultItems.clear();
                    searchResultAdapter.notifyDataSetChanged();
                    Log.d(TAG, "query submit " + query);
                    showProgressBar();
                    new GetSearchResults().execute();
                }
                // Returning false leaves the search view's own submit handling in place after this
                // listener runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView().setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                voiceSearch().setVisibility(View.VISIBLE);
                Log.d(TAG, "open search");
                // The toolbar is recoloured every time the search view opens, but only if an
                // action bar exists.
                if (getSupportActionBar() != null)
                    getSupportActionBar()
                            .setBackgroundDrawable(
                                    new ColorDrawable(getResources().getColor(R.color.toolbar_orangedark)));
            }

            @Override
            public void onSearchViewClosed() {
                voiceSearch().setVisibility(View.INVISIBLE);
                Log.d(TAG, "close search");
            }
        });

        // The voice button starts speech input; the transcript comes back through
        // onActivityResult.
        voiceSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        hideProgressBar();
        unregisterReceiver(onDownloadComplete);
        super.onDestroy();
    }

    /**
     * Asks the system recognizer for free-form speech in the device's default locale; if no
     * activity can handle the intent, a toast is shown instead of the activity crashing.
     */
    public void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Say something");

        try {
            Log.d(TAG, "speech input");
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            showToast(true, "Sorry! Your device doesn't support speech input");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // A cancelled recognition or a missing result intent leaves the query and the
                // results unchanged.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only a transcript of three or more characters replaces searchTerm;
                    // submitting it next runs onQueryTextSubmit, which applies the same check, so
                    // a short transcript shows the failure dialog and the box is refilled with the
                    // previous term.
                    if (result.get(0).length() >= 3) searchTerm = result.get(0);
                    searchView().setQuery(result.get(0), true);
                    Log.d(TAG, "activity result");
                }
                break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box and only leaves the activity on a second press.
        if (searchView().isSearchOpen()) {
            searchView().closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shown when the search request fails; it cannot be dismissed, and its only button retries
     * GetSearchResults with the current searchTerm.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                new GetSearchResults().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * The OK button reopens the box with searchTerm, which still holds the last accepted query;
     * after "ab" is rejected, the box returns to the previous term, not to "ab".
     */
    @Override
    public void showSearchFailure(String message, String ok) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchView().showSearch();
                searchView().setQuery(searchTerm, false);
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    // Shows a toast when one of the downloads started from this screen finishes
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the id extra yields -1 and goes through the same lookup as any
            // other id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (MATERIALS_BEING_DOWNLOADED.containsKey(downloadId)) {
                if (Helper.isDownloadSuccessful(context, downloadId)) {
                    showToast(true, context.getResources().getString(R.string.download_complete));
                }
                // The entry is removed whether the download succeeded or not, so finished ids do
                // not pile up; a failed download simply gets no toast.
                MATERIALS_BEING_DOWNLOADED.remove(downloadId);
            }
        }

    };

    /**
     * Runs on every resume, including right after onCreate and after returning from an opened
     * file, so the search is always reloaded from the server for the current term.
     */
    @Override
    protected void onResume() {
        if (searchView().isSearchOpen()) {
            searchView().clearFocus();
        }
        showProgressBar();
        searchResultItems.clear();
        searchResultAdapter.notifyDataSetChanged();
        new GetSearchResults().execute();
        super.onResume();
    }

    /**
     * The String parameters and the return value play no part; the request uses the searchTerm
     * field as it stands when doInBackground runs.
     */
    private class GetSearchResults extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The term is URI-encoded, so "indian polity" is sent as "indian%20polity"; the bearer
            // token comes from SharedPreferenceManager.
            final Request request = new Request.Builder()
                    .url("https://coaching.example/api/search?str=" + Uri.encode(searchTerm))
                    .header("Authorization", "Bearer " + SharedPreferenceManager
                            .getInstance(getApplicationContext())
                            .getToken())
                    .get()
                    .build();
            // enqueue returns at once and the callback runs on an OkHttp thread, so the task ends
            // before any result is known.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog only appears while the base class's isActivityRunning
                            // flag is set.
                            if (isActivityRunning)
                                showNoInternetDialog();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once, before branching, since it is needed both for parsing
                    // and for the error log.
                    final String message = response.body().string();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The "search" field is read as text and mapped into
                                    // SearchResults by Jackson.
                                    JSONObject serverResultJSON = new JSONObject(message);
                                    SearchResults searchResults = new ObjectMapper()
                                            .readValue(
                                                    serverResultJSON.getString("search"),
                                                    SearchResults.class);
                                    // The box is reopened with the term, without submitting, so
                                    // the user sees which query produced the results below.
                                    searchView().showSearch();
                                    searchView().setQuery(searchTerm, false);
                                    // The no-results layout is chosen from getTotalResults, while
                                    // the count in the results message comes from the size of the
                                    // item list.
                                    if (searchResults.getTotalResults() == 0) {
                                        resultsLayout.setVisibility(View.GONE);
                                        searchLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                        noResultsLayout.setVisibility(View.VISIBLE);
                                        // With "E" the quoted term sits in its own view; with "H"
                                        // it is put in front of the message and the separate view
                                        // is hidden; any other code leaves both texts as they
                                        // were.
                                        if (language.equals("E")) {
                                            txtNoResultsSearchTerm.setVisibility(View.VISIBLE);
                                            txtNoResultsSearchTerm.setText("'" + searchTerm + "'");
                                            txtNoResultsMessage.setText(context.getResources().getString(R.string.search_errors));
                                        } else if (language.equals("H")) {
                                            txtNoResultsSearchTerm.setVisibility(View.GONE);
                                            txtNoResultsMessage.setText("'" + searchTerm + "'"+context.getResources().getString(R.string.search_errors));
                                        }
                                        txtNoResultsSearchTerm.setTypeface(txtNoResultsSearchTerm.getTypeface(), Typeface.BOLD);
                                    } else {
                                        searchResultItems.clear();
                                        searchResultItems.addAll(searchResults.getSearchResultsItems());
                                        searchResultAdapter.notifyDataSetChanged();
                                        // For example, 5 items for "gst" give "5 " plus the
                                        // matching_result string plus " 'gst'".
                                        txtResultsMessage.setText(searchResults.getSearchResultsItems().size() + " " + context.getResources().getString(R.string.matching_result)+ " '" + searchTerm + "'");
                                        noResultsLayout.setVisibility(View.GONE);
                                        resultsLayout.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    // Any JSON or mapping error ends here with a toast; the
                                    // layouts keep whatever visibility they had, so after a submit
                                    // both stay hidden.
                                    Log.e(TAG, "Error while fetching Search Results - " + e.getMessage());
                                    e.printStackTrace();
                                    showToast(true, context.getResources().getString(R.string.search_error));
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // A 401 sends the user to LoginActivity with the flags set by
                        // setIntentFlag.
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(i);
                        startActivity(i);
                    } else {
                        Log.e(TAG, "Error while fetching Search Results - " + message);
                        showToast(true, context.getResources().getString(R.string.search_error));
                    }
                    // Reached for every status code, so the progress bar started before the
                    // request is hidden once a response arrives.
                    hideProgressBar();
                }

            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String resp) {

        }
    }

    /**
     * The position is passed on as text and later parsed with Integer.parseInt by
     * DownloadFileWithFileManager, so it must be a decimal integer string such as "3".
     */
    public void getStudyMaterial(String pdfid, String position) {
        showProgressBar();
        new GetStudyMaterialDetail().execute(pdfid, position);
    }

    /**
     * Takes the material id and the list position, in that order, and resolves the material's
     * first file before offering to open or download it.
     */
    private class GetStudyMaterialDetail extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String pdfId = strings[0];
            final String position = strings[1];
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/study-materials/" + pdfId + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager
                            .getInstance(getApplicationContext())
                            .getToken())
                    .get()
                    .build();
            Log.d(TAG, "Url - https://coaching.example/api/study-materials/" + pdfId + "/");
            getRESTClient().newCall(request)
                    .enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, final IOException e) {
                            Log.e(TAG, "Request Failure - " + e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressBar();
                                    showToast(true, context.getResources().getString(R.string.connection_failure));
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String message = response.body().string();
                            if (response.code() == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject resultJSON = new JSONObject(message);
                                            // Only the first entry of "file_list" is used; it is
                                            // declared final because the dialog's click listener
                                            // reads it later.
                                            final JSONObject studyMaterialJSON = new JSONObject(resultJSON.getJSONObject("study_material").getJSONArray("file_list").get(0).toString());
                                            // fileExists comes from the base class; if the file is
                                            // already there, the user is offered to open it
                                            // instead of downloading it again.
                                            if (fileExists(studyMaterialJSON.getString("filename"))) {
                                                hideProgressBar();
                                                showOpenFileConfirmationDialog(studyMaterialJSON.getString("filename"));
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultActivity.this);
                                                builder.setMessage("Are you sure you want to download " + studyMaterialJSON.getString("filename") + "?");
                                                // The "Yes" label sits on the negative button and
                                                // starts the download, while "No" on the positive
                                                // button just closes the dialog.
                                                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Without storage permission it only asks for it and
                                                        // does not download; the user has to pick the item
                                                        // again after granting.
                                                        if (!isPermissionGranted()) {
                                                            askPermission();
                                                        } else {
                                                            try {
                                                                // The arguments must be in the order file URL,
                                                                // filename, position, which is how
                                                                // DownloadFileWithFileManager reads them.
                                                                new DownloadFileWithFileManager().execute(studyMaterialJSON.getString("file_url"), studyMaterialJSON.getString("filename"), position);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setCancelable(true);
                                                builder.show();
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "Error while fetching Study Material Detail - " + e.getMessage());
                                            e.printStackTrace();
                                            showToast(true, context.getResources().getString(R.string.material_error));
                                        }
                                    }
                                });
                            } else if (response.code() == 401) {
                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                setIntentFlag(i);
                                startActivity(i);
                            } else {
                                // The log line includes both the status code and the body, while
                                // the user only sees the generic material_error text.
                                Log.e(TAG, "Error while fetching Study Material Detail -" + response.code() + " - message -" + message);
                                showToast(true, context.getResources().getString(R.string.material_error));
                            }
                            hideProgressBar();
                        }
                    });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String resp) {

        }
    }

    /**
     * Same pattern as getStudyMaterial, for a handout id; the position string must also be a
     * decimal integer.
     */
    public void getHandout(String pdfid, String position) {
        showProgressBar();
        new GetHandoutDetail().execute(pdfid, position);

    }

    /**
     * Works like GetStudyMaterialDetail but reads the "handout" object, and its failure and error
     * toasts use fixed English text instead of localized strings.
     */
    private class GetHandoutDetail extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String pdfId = strings[0];
            final String position = strings[1];
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/handouts/" + pdfId + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager
                            .getInstance(getApplicationContext())
                            .getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request)
                    .enqueue(new Callback() {

                        @Override
                        public void onFailure(Call call, final IOException e) {
                            Log.e(TAG, "Request Failure - " + e.toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressBar();
                                    showToast(true, "Error while downloading. Please check Internet Connection.");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            final String message = response.body().string();
                            if (response.code() == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject resultJSON = new JSONObject(message);
                                            // As with study materials, only the first element of
                                            // "file_list" is used.
                                            final JSONObject handoutJSON = new JSONObject(resultJSON.getJSONObject("handout").getJSONArray("file_list").get(0).toString());
                                            // In this branch the progress bar is not hidden before
                                            // the open dialog; that happens through the
                                            // hideProgressBar call at the end of onResponse.
                                            if (fileExists(handoutJSON.getString("filename"))) {
                                                showOpenFileConfirmationDialog(handoutJSON.getString("filename"));
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(SearchResultActivity.this);
                                                builder.setMessage("Are you sure you want to download " + handoutJSON.getString("filename") + "?");
                                                builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (!isPermissionGranted()) {
                                                            askPermission();
                                                        } else {
                                                            try {
                                                                // Same argument order as in the study material flow:
                                                                // URL, filename, position.
                                                                new DownloadFileWithFileManager().execute(handoutJSON.getString("file_url"), handoutJSON.getString("filename"), position);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                                builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setCancelable(true);
                                                builder.show();
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "Error while fetching Handout Detail - " + e.getMessage());
                                            e.printStackTrace();
                                            showToast(true, "Error while fetching Handout Detail");
                                        }
                                    }
                                });
                            } else if (response.code() == 401) {
                                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                setIntentFlag(i);
                                startActivity(i);
                            } else {
                                Log.e(TAG, "Error while fetching Handout Detail");
                                showToast(true, "Error while fetching Handout Detail");
                            }
                            hideProgressBar();
                        }
                    });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String resp) {

        }
    }

    /**
     * Takes the file URL, the filename and the list position as text, hands the download to the
     * system DownloadManager and records its id for the completion receiver.
     */
    public class DownloadFileWithFileManager extends AsyncTask<String, Void, Void> {


        DownloadFileWithFileManager() {
            // Applies a permitAll StrictMode thread policy to whichever thread creates the task;
            // here that is the UI thread, since the task is built in dialog click handlers.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        @Override
        protected Void doInBackground(String... strings) {

            String fileURL = strings[0];
            String filename = strings[1];
            // Parsed before the try block, so a position that is not a decimal integer is not
            // caught by the handler below.
            int position = Integer.parseInt(strings[2]);
            try {
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileURL));
                // The download may use Wi-Fi or mobile data, is saved under a folder in the app's
                // external Downloads directory with the given filename, and shows a notification
                // while running and after it completes.
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setTitle(filename)
                        .setDescription(context.getResources().getString(R.string.download_progress))
                        .setDestinationInExternalFilesDir(getBaseContext(),
                                Environment.DIRECTORY_DOWNLOADS + "/coaching_downloads/", filename)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .allowScanningByMediaScanner();
                // enqueue returns the id that later arrives in the complete broadcast; storing it
                // with the position lets onDownloadComplete recognise this download.
                long downloadID = dm.enqueue(request);
                MATERIALS_BEING_DOWNLOADED.put(downloadID, position);
                showToast(true, context.getResources().getString(R.string.download_progress));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error occurred while downloading file");
                // Any failure while building or enqueueing the request is reported with a toast
                // that has the filename appended.
                showToast(true, context.getResources().getString(R.string.download_error) + filename);
            }
            return null;

        }

    }

}
