/*
 * Shows a list of frequently asked questions, fetched from a REST endpoint with the saved bearer
 * token, and lets the user filter it by typed or spoken search text. onCreate binds the views and
 * an empty adapter in setupFAQs, then starts GetFAQsTask. That task's OkHttp callback hands the
 * JSON to updateUI on the UI thread, which parses it into faQs and appends to the lists the
 * adapter already holds. The search listeners set up in onCreateOptionsMenu swap the adapter
 * between those full lists and the filtered lists that filterQuestions rebuilds from faQs. A
 * network failure opens a retry dialog that reruns the task.
 */
package com.tordero.iasprep.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseDrawerActivity;
import com.tordero.iasprep.adapter.FaqAdapter;
import com.tordero.iasprep.model.faqs.FAQ;
import com.tordero.iasprep.model.faqs.FAQCategory;
import com.tordero.iasprep.model.faqs.FAQCategorys;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class FaqActivity extends BaseDrawerActivity {

    private static String TAG = FaqActivity.class.getSimpleName();

    /**
     * One map per question, with "id" and "question" keys. childItems holds, at the same index, a
     * one-element list with that question's "id" and "answer" map, so the two lists must grow
     * together to stay index-aligned for the adapter.
     */
    private ArrayList<HashMap<String, String>> parentItems;
    private ArrayList<ArrayList<HashMap<String, String>>> childItems;

    MenuItem menuItem;
    Context context;

    ExpandableListView faqList;
    LinearLayout faqLayout;
    FaqAdapter faqAdapter;
    CustomTextView noResultsMessage;
    RelativeLayout faqContactLayout;
    CustomTextView faqContactText;

    /**
     * Request code that lets onActivityResult recognise the result coming back from the speech
     * recognizer.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Parsed server response; it stays null until updateUI succeeds, and filterQuestions returns
     * early while it is null. questionCount numbers questions across all categories: two
     * categories of 2 and 3 questions give Q1 to Q5.
     */
    FAQCategorys faQs;
    int questionCount = 0;

    /**
     * The filtered lists are created once here and then cleared and refilled on each filter, so
     * filterQuestions never meets them as null.
     */
    public FaqActivity() {
        filteredParentItems = new ArrayList<HashMap<String, String>>();
        filteredChildItems = new ArrayList<ArrayList<HashMap<String, String>>>();
    }

    ArrayList<HashMap<String, String>> filteredParentItems;
    ArrayList<ArrayList<HashMap<String, String>>> filteredChildItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        // The localised context is used for every string lookup so texts follow the preferred
        // language; it must be set before setupToolbar and setupFAQs, which read strings through
        // it.
        context = setLocaleBasedOnPref();

        setupToolbar();
        setupDrawer();
        updateName();

        // Must run before the task starts, because updateUI appends to parentItems and childItems
        // and notifies the faqAdapter created here.
        setupFAQs();

        new GetFAQsTask().execute();

    }

    /**
     * Binds the search view to the menu's search item, relabels the overflow entries with
     * localised strings, and wires the text, open/close and voice listeners.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_and_threedot, menu);

        menuItem = menu.findItem(R.id.searchMenu);

        menu.findItem(R.id.nav_rate).setTitle(context.getResources().getString(R.string.rate_us));
        menu.findItem(R.id.nav_share).setTitle(context.getResources().getString(R.string.share_app));
        menu.findItem(R.id.nav_contact2).setTitle(context.getResources().getString(R.string.contact_us));

        searchView().setMenuItem(menuItem);

        searchView().setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {

                // Submitting keeps the search open and only drops focus; filtering already happens
                // as the text changes.
                if (searchView().isSearchOpen()) {
                    searchView().clearFocus();
                    searchView().showSearch();
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Empty text restores the full lists in a fresh adapter. One or two characters
                // leave the current list untouched, and three or more characters filter. For
                // example, "ta" changes nothing and "tax" filters.
                if (newText.length() == 0) {

                    faqAdapter = new FaqAdapter(FaqActivity.this, parentItems, childItems);
                    faqList.setAdapter(faqAdapter);
                    noResultsMessage.setVisibility(View.GONE);

                } else if (newText.length() >= 3) {

                    filterQuestions(newText);

                }
                return false;
            }
        });

        searchView().setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {

            @Override
            public void onSearchViewShown() {

                // While search is open the voice button is shown and the toolbar takes a darker
                // colour; closing reverses both. Each case hides any stale no-results message.
                voiceSearch().setVisibility(View.VISIBLE);

                Log.d(TAG, "open search");

                if (getSupportActionBar() != null) {

                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_orangedark)));

                }

                noResultsMessage.setVisibility(View.GONE);
            }

            @Override
            public void onSearchViewClosed() {

                voiceSearch().setVisibility(View.INVISIBLE);

                Log.d(TAG, "close search");

                if (getSupportActionBar() != null) {

                    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_toolbar));

                }

                noResultsMessage.setVisibility(View.GONE);
            }
        });

        voiceSearch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                promptSpeechInput();

            }
        });

        return true;

    }

    /**
     * Asks for free-form speech in the device's default locale. On devices with no recognizer, the
     * ActivityNotFoundException is turned into a toast instead of a crash.
     */
    @Override
    public void promptSpeechInput() {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Say something");

        try {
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

                // Only a successful result with data is used. The first recognition result is put
                // into the search box without submitting it.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    Log.d(TAG, "query -" + result.get(0));

                    searchView().setQuery(result.get(0), false);

                }
                break;
            }

        }

    }


    /**
     * doInBackground only enqueues an asynchronous OkHttp call, so it returns at once; the real
     * work happens in the callback on OkHttp's thread. The returned string is unused and
     * onPostExecute does nothing.
     */
    private class GetFAQsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            Request request = new Request.Builder()
                    .url("https://app.example/api/faq/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    Log.e(TAG, "Request Failure - " + e.toString());

                    // The failure callback runs off the UI thread, so the dialog is posted to it.
                    // It is only shown while the activity is still running, to avoid opening a
                    // dialog on an activity that has gone away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (isActivityRunning) {

                                showNoInternetDialog();

                            }

                        }
                    });

                    hideProgressBar();

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read before the status check so that error responses can be
                    // logged as well.
                    final String faqList = response.body().string();

                    if (response.code() == 200) {

                        Log.d(TAG, "GET FAQs Response - " + faqList);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                updateUI(faqList);

                            }
                        });

                    } else if (response.code() == 401) {

                        // A 401 sends the user to the login screen instead of showing an error.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);

                    } else {

                        Log.e(TAG, "Error while getting FAQ List - " + faqList);
                        showToast(true, context.getResources().getString(R.string.faq_error));

                    }

                    hideProgressBar();

                }
            });

            return "kuchbhi";

        }

        @Override
        protected void onPostExecute(String message) {


        }

    }

    private void setupToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(context.getResources().getString(R.string.faq));

    }

    private void setupFAQs() {

        faqLayout = (LinearLayout) findViewById(R.id.faqLayout);
        faqList = (ExpandableListView) findViewById(R.id.faqList);
        noResultsMessage = (CustomTextView) findViewById(R.id.noResultsMessage);

        faqContactLayout = (RelativeLayout) findViewById(R.id.faqContactLayout);
        faqContactText = (CustomTextView) findViewById(R.id.faqContactText);
        faqContactText.setText(context.getResources().getString(R.string.contact_us_query));

        faqContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                setIntentFlag(intent);
                startActivity(intent);

            }
        });

        parentItems = new ArrayList<>();
        childItems = new ArrayList<>();

        faqAdapter = new FaqAdapter(this, parentItems, childItems);
        faqList.setAdapter(faqAdapter);

    }

    /**
     * Jackson maps the JSON into FAQCategorys, and the nested categories are then flattened into
     * one numbered question list. Any exception, such as malformed JSON, is logged and shown as a
     * toast. Rows added before the failure stay in the lists.
     */
    private void updateUI(String faqList) {

        try {

            ObjectMapper mapper = new ObjectMapper();
            faQs = mapper.readValue(faqList, FAQCategorys.class);

            for (FAQCategory faqCategory : faQs.getFaqList()) {

                for (FAQ faq : faqCategory.getFaqList()) {

                    // Each question gets its own child list holding exactly one answer map, so
                    // every group in the expandable list has a single child.
                    ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();

                    HashMap<String, String> parent = new HashMap<String, String>();
                    parent.put("id", faq.getId());
                    questionCount++;
                    parent.put("question", "Q" + questionCount + ". " + faq.getQuestion());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", faq.getId());
                    map.put("answer", faq.getAnswer());
                    child.add(map);

                    childItems.add(child);
                    parentItems.add(parent);

                }

            }

            // The lists were changed in place, so the adapter is notified instead of being
            // replaced.
            faqAdapter.notifyDataSetChanged();

            faqLayout.setVisibility(View.VISIBLE);
            hideProgressBar();
            this.faqList.setVisibility(View.VISIBLE);

        } catch (Exception e) {

            Log.e(TAG, "Error while getting FAQ List - " + e.getMessage());
            showToast(true, context.getResources().getString(R.string.faq_error));

        }

    }

    /**
     * Matches are case-insensitive substring hits on the category name, the question or the
     * answer, so a matching category brings in all of its questions. Matches are renumbered from
     * 1: if "tax" hits the full list's Q2 and Q5, they show as Q1 and Q2.
     */
    private void filterQuestions(String searchText) {

        if (faQs == null) {
            return;
        }

        List<FAQCategory> faQList = faQs.getFaqList();

        int pos = 0;

        filteredParentItems.clear();
        filteredChildItems.clear();

        for (FAQCategory faqCategory : faQList) {

            for (FAQ faq : faqCategory.getFaqList()) {

                if (faqCategory.getFaqCategoryName().toLowerCase().contains(searchText.toLowerCase()) || faq.getQuestion().toLowerCase().contains(searchText.toLowerCase()) || faq.getAnswer().toLowerCase().contains(searchText.toLowerCase())) {

                    ArrayList<HashMap<String, String>> child = new ArrayList<HashMap<String, String>>();

                    HashMap<String, String> parent = new HashMap<String, String>();
                    parent.put("id", faq.getId());
                    pos++;
                    parent.put("question", "Q" + pos + ". " + faq.getQuestion());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", faq.getId());
                    map.put("answer", faq.getAnswer());

                    Log.d(TAG, "Filter -" + parent);

                    child.add(map);

                    filteredChildItems.add(child);
                    filteredParentItems.add(parent);

                }

            }

        }

        // With no matches the message names the search text. The adapter is still replaced with
        // the empty filtered lists, so the list shows nothing.
        if (filteredParentItems.size() == 0) {

            showSearchFailureResult(context.getResources().getString(R.string.search_faqs_failure) + " '" + searchText + "'", context.getResources().getString(R.string.search_faqs_try));

        } else {

            noResultsMessage.setVisibility(View.GONE);

        }

        // A new adapter over the filtered lists replaces the old one, so later full-list restores
        // also create a fresh adapter.
        faqAdapter = new FaqAdapter(FaqActivity.this, filteredParentItems, filteredChildItems);
        faqList.setAdapter(faqAdapter);

    }

    /**
     * Posted to the UI thread so it is safe to call whatever thread the caller is on.
     */
    private void showSearchFailureResult(final String message, final String buttonText) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                noResultsMessage.setText(message);
                noResultsMessage.setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Its only button shows the progress bar
     * and starts a new GetFAQsTask.
     */
    private void showNoInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                showProgressBar();

                new GetFAQsTask().execute();

            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * While search is open, back closes it and restores the full list; only a second back leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {

        if (searchView().isSearchOpen()) {

            searchView().closeSearch();

            faqAdapter = new FaqAdapter(FaqActivity.this, parentItems, childItems);
            faqList.setAdapter(faqAdapter);

        } else {

            super.onBackPressed();

        }
    }

}
