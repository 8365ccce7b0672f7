/*
 * Shows one mains test series and its tests. onResume starts GetMainsTestDetail, which enqueues an
 * authorized OkHttp GET for the series id from the launching intent; the response callback moves
 * to the UI thread to fill in the price block, description and test list. The price shown depends
 * on the stored internal-student flag, and the buy card opens PaymentActivity with that same
 * price. The parsed MainsTestSeriesDetail carries an expanded flag that both the four-line
 * description clamp and expandTextView use. A 401 sends the user to LoginActivity, and a network
 * failure opens a retry dialog that repeats the same fetch.
 */
package com.tordero.iasprep.activity.mainstestseries;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.mainstestseries.MainsTestSeriesDetailAdapter;
import com.tordero.iasprep.model.mainstestseries.MainsTest;
import com.tordero.iasprep.model.mainstestseries.MainsTestSeriesDetail;
import com.tordero.iasprep.util.ClickableTableSpanImpl;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.PicassoImageGetterHtmlText;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.DrawTableLinkSpan;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class MainsTestSeriesDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag for every request, response and parse message written by this screen.
     */
    private static String TAG = MainsTestSeriesDetailActivity.class.getSimpleName();

    Context context;
    private RecyclerView rvMainsTestSeriesDetail;
    private ArrayList<MainsTest> mainsTestList;
    /**
     * Series id read from the "test_series_id" extra; it becomes the last path segment of the
     * detail request URL.
     */
    private String mainsTestSeriesId;
    RelativeLayout detailsLayout;
    private MainsTestSeriesDetailAdapter mainsTestSeriesAdapter;
    TextView mainsTestSeriesTitle;
    CardView buyNowCard;
    CustomTextView buyNowText, discountPrice, actualPrice, tvViewMore;
    HtmlTextView mainsDescription;
    LinearLayout amountLayout;
    SwipeRefreshLayout mainsTestDetailSwipeRefreshLayout;
    /**
     * Replaced by a fresh parse on every successful fetch; its expanded flag is read by the
     * description setup and set by expandTextView.
     */
    MainsTestSeriesDetail mainsTestSeriesDetail;
    private RelativeLayout rlView;
    String image;
    ArrayList<String> imageUrl;
    NestedScrollView mainsScroll;
    String title;
    TextView tvNoTest;
    String image_url;

    /**
     * Precondition: the launching intent must carry extras, because getExtras() is dereferenced
     * directly for "test_series_id" and "title".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mains_test_series_detail);
        // The context returned for the preferred locale is the one later passed to the adapter and
        // used for colors and the reading font size.
        context = setLocaleBasedOnPref();
        mainsTestDetailSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mainsTestDetailSwipeRefreshLayout);
        mainsTestDetailSwipeRefreshLayout.setOnRefreshListener(this);
        // Moves the pull-to-refresh spinner to start 100 px above the top and settle at the height
        // from getHeightforSwipeLayout.
        mainsTestDetailSwipeRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        mainsTestDetailSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        Bundle bundle = getIntent().getExtras();
        mainsTestSeriesId = bundle.getString("test_series_id");
        title = bundle.getString("title");
        getSupportActionBar().setTitle(title);

        // Must run after title is read, because setUpMainsView copies title into the header
        // TextView.
        setUpMainsView();
        setUpRecyclerView();



    }


    /**
     * The data is fetched here rather than in onCreate, so the screen reloads every time it
     * returns to the foreground, including after coming back from PaymentActivity. This lets a new
     * has_purchased value appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDataFromApi();
    }

    /**
     * Only binds views and sets the title. Prices, description and visibility are all decided
     * later, when the response arrives.
     */
    private void setUpMainsView() {

        mainsTestSeriesTitle = findViewById(R.id.mainsTestSeriesTitle);
        mainsDescription = (HtmlTextView) findViewById(R.id.mainsDescription);
        detailsLayout = findViewById(R.id.detailsLayout);
        buyNowCard = (CardView) findViewById(R.id.buyNowCard);
        buyNowText = (CustomTextView) findViewById(R.id.buyNowText);
        discountPrice = (CustomTextView) findViewById(R.id.discountPrice);
        actualPrice = (CustomTextView) findViewById(R.id.actualPrice);
        amountLayout = findViewById(R.id.amountLayout);
        tvViewMore = (CustomTextView) findViewById(R.id.tvViewMore);
        rlView = findViewById(R.id.rlView);
        mainsScroll = (NestedScrollView) findViewById(R.id.mainsScroll);
        tvNoTest = (TextView) findViewById(R.id.tvNoTest);
        mainsTestSeriesTitle.setText(title);


    }

    /**
     * Installs a vertical linear layout manager only; the adapter is attached once a response
     * containing tests has been parsed.
     */
    private void setUpRecyclerView() {
        mainsTestList = new ArrayList<>();
        rvMainsTestSeriesDetail = (RecyclerView) findViewById(R.id.rvMainsTestSeriesDetail);
        rvMainsTestSeriesDetail.setLayoutManager(new LinearLayoutManager(MainsTestSeriesDetailActivity.this, RecyclerView.VERTICAL, false));
    }

    /**
     * Shared by onResume and pull-to-refresh. It shows the base-class progress bar and starts a
     * new GetMainsTestDetail, which the response or failure callback later hides.
     */
    private void loadDataFromApi() {
        if (mainsTestList != null) {
            mainsTestList.clear();
        }
        showProgressBar();
        new GetMainsTestDetail().execute();
    }

    @Override
    public void onRefresh() {
        // Any exception thrown while starting the reload is reported through recordError under the
        // "Mains Test list page" label instead of crashing the refresh gesture.
        try {
            loadDataFromApi();
        } catch (Exception e) {
            recordError("Mains Test list page", e.getMessage(), "");
        }
    }

    /**
     * Wraps setRefreshing in runOnUiThread so that it can be called from the AsyncTask background
     * thread.
     */
    private void toggleRefreshLayout(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainsTestDetailSwipeRefreshLayout.setRefreshing(status);
            }
        });
    }

    /**
     * Reached by tapping rlView. A limit of 100 lines lifts the four-line clamp, the control is
     * hidden, and the detail is marked expanded.
     */
    private void expandTextView() {
        mainsTestSeriesDetail.setExpanded(true);
        mainsDescription.setMaxLines(100);
        rlView.setVisibility(View.GONE);
    }

    /**
     * The background step only builds and enqueues the request and then returns at once. All the
     * real work happens in the OkHttp callbacks, which run on an OkHttp thread and must therefore
     * post UI changes through runOnUiThread.
     */
    private class GetMainsTestDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {


            // The swipe spinner is stopped right away; from here on only the progress bar shown by
            // the caller indicates loading.
            toggleRefreshLayout(false);
            // The bearer token comes from SharedPreferenceManager; the series id is inserted
            // between fixed path segments, with a trailing slash.
            final Request request = new Request.Builder()
                    .url("https://testprep.example/api/mains-test-series/" + mainsTestSeriesId + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {

                    // After a failure, the dialog is shown only while the base-class
                    // isActivityRunning flag holds, so a finished screen does not try to show it.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                    // hideProgressBar is called directly from the OkHttp thread, not inside the
                    // runnable above.
                    hideProgressBar();

                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {

                    // The body is read once, as a string, before the status is checked, so the
                    // same text is available for logging and for JSON parsing.
                    final String message = response.body().string();
                    Log.d(TAG, "Response -" + message);
                    hideProgressBar();
                    // Only a 200 is parsed. A 401 goes to login, and every other code hides the
                    // details and shows an error toast.
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // All fields are read from the nested "mains_test_series"
                                    // object. A missing key makes getBoolean or getDouble throw,
                                    // which falls through to the catch that hides the details.
                                    JSONObject testObject = new JSONObject(message).getJSONObject("mains_test_series");
                                    discountPrice.setTypeface(discountPrice.getTypeface(), Typeface.BOLD);
                                    Boolean hasPurchased = testObject.getBoolean("has_purchased");
                                    Double actual_price = testObject.getDouble("actual_price");
                                    Double internalPrice = testObject.getDouble("price_for_internal");
                                    Double externalPrice = testObject.getDouble("price_for_external");

                                    // The student type decides which of the two prices is compared
                                    // with actual_price, shown, and later sent to payment.
                                    Boolean isInternalStudent = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();

                                    // A purchased series hides both the price row and the buy
                                    // card, whatever the prices are.
                                    if (hasPurchased) {
                                        amountLayout.setVisibility(View.GONE);
                                        buyNowCard.setVisibility(View.GONE);
                                    } else {
                                        amountLayout.setVisibility(View.VISIBLE);
                                        if (isInternalStudent) {
                                            // Prices are compared after Math.round. For example,
                                            // internal 299.6 and actual 300.2 both round to 300,
                                            // so the series counts as not discounted.
                                            if (Math.round(internalPrice) == Math.round(actual_price)) {
                                                // Equal and zero means free. For example, internal 0
                                                // and actual 0 shows "Free for Internal", hides the
                                                // buy card, and hides the struck price.
                                                if (Math.round(internalPrice) == 0) {
                                                    discountPrice.setText("Free for Internal");
                                                    buyNowCard.setVisibility(View.GONE);
                                                    if (Math.round(actual_price) == 0) {
                                                        actualPrice.setVisibility(View.GONE);
                                                    } else {
                                                        actualPrice.setText(Helper.getPrice("", Math.round(actual_price)));
                                                    }
                                                } else {
                                                    // Equal but non-zero, for example 500 and 500: the
                                                    // card stays visible, the price shows "500", and the
                                                    // actual price is hidden because there is no
                                                    // discount to show.
                                                    buyNowCard.setVisibility(View.VISIBLE);
                                                    discountPrice.setText("" + Math.round(internalPrice));
                                                    actualPrice.setVisibility(View.GONE);
                                                    actualPrice.setText(Helper.getPrice("", Math.round(actual_price)));

                                                }
                                            } else {
                                                // A real discount, for example internal 400 against
                                                // actual 500: the card shows "400" as the price,
                                                // with the actual price formatted by Helper.getPrice
                                                // next to it.
                                                buyNowCard.setVisibility(View.VISIBLE);
                                                discountPrice.setText("" + Math.round(internalPrice));
                                                actualPrice.setText(Helper.getPrice("", Math.round(actual_price)));
                                            }
                                        } else {
                                            // The external branch mirrors the internal one, using
                                            // price_for_external and the "Free for External"
                                            // label.
                                            if (Math.round(externalPrice) == Math.round(actual_price)) {
                                                if (Math.round(externalPrice) == 0) {
                                                    discountPrice.setText("Free for External");
                                                    buyNowCard.setVisibility(View.GONE);
                                                    if (Math.round(actual_price) == 0) {
                                                        actualPrice.setVisibility(View.GONE);
                                                    } else {
                                                        actualPrice.setText(Helper.getPrice("", Math.round(actual_price)));
                                                    }
                                                } else {
                                                    buyNowCard.setVisibility(View.VISIBLE);
                                                    discountPrice.setText("" + Math.round(externalPrice));
                                                    actualPrice.setVisibility(View.GONE);
                                                    actualPrice.setText(Helper.getPrice("", Math.round(actual_price)));
                                                }
                                            } else {
                                                buyNowCard.setVisibility(View.VISIBLE);
                                                discountPrice.setText("" + Math.round(externalPrice));
                                                actualPrice.setText(Helper.getPrice("", Math.round(actual_price)));
                                            }
                                        }
                                    }

                                    // detailsLayout is made visible only after the price block is
                                    // filled, and it is hidden again in every error path.
                                    detailsLayout.setVisibility(View.VISIBLE);


                                    // Jackson maps the same JSON object into
                                    // MainsTestSeriesDetail. A mapping failure is caught below,
                                    // after the prices have already been shown.
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    mainsTestSeriesDetail = objectMapper.readValue(testObject.toString(), MainsTestSeriesDetail.class);
                                    // Every fetch resets the description to the collapsed state.
                                    mainsTestSeriesDetail.setExpanded(false);

                                    // The adapter is built from the parsed test list, not from
                                    // mainsTestList. With no tests, the start date is shown in
                                    // place of the list.
                                    if (mainsTestSeriesDetail.getTestList().size() > 0) {
                                        tvNoTest.setVisibility(View.GONE);
                                        rvMainsTestSeriesDetail.setVisibility(View.VISIBLE);
                                        // A new adapter is created on each fetch and receives the
                                        // activity, the locale context, the tests and the whole
                                        // detail object.
                                        mainsTestSeriesAdapter = new MainsTestSeriesDetailAdapter(MainsTestSeriesDetailActivity.this, context, mainsTestSeriesDetail.getTestList(), mainsTestSeriesDetail);
                                        rvMainsTestSeriesDetail.setAdapter(mainsTestSeriesAdapter);
                                        mainsTestSeriesAdapter.notifyDataSetChanged();
                                    } else {
                                        rvMainsTestSeriesDetail.setVisibility(View.GONE);
                                        tvNoTest.setVisibility(View.VISIBLE);
                                        // Helper.getFormattedDateByShortMonthName formats
                                        // getStartDate for the "will start from" message.
                                        tvNoTest.setText("The Mains Test Series will start from \n " + Helper.getFormattedDateByShortMonthName(mainsTestSeriesDetail.getStartDate()));
                                    }

                                    // The listener captures the prices and testObject from this
                                    // response, so a later refresh replaces it with one bound to
                                    // the new values.
                                    buyNowCard.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            try {

                                                // The same student flag that chose the displayed
                                                // price chooses the discounted price sent to
                                                // payment.
                                                Double discounted_price = isInternalStudent ? internalPrice : externalPrice;
                                                Intent purchaseIntent = new Intent(getApplicationContext(), PaymentActivity.class);
                                                startActivity(purchaseIntent
                                                        .putExtra("purchase_type", "MT")
                                                        .putExtra("id", testObject.getString("id"))

                                                        .putExtra("name", testObject.getString("name"))
                                                        .putExtra("actual_price", actual_price)
                                                        .putExtra("discounted_price", discounted_price)
                                                        .putExtra("test_count", testObject.getInt("published_test_count"))
                                                        .putExtra("validity", mainsTestSeriesDetail.getExpiryDate())
                                                );

                                            } catch (JSONException e) {
                                                // The id, name and published_test_count lookups can
                                                // throw JSONException; in that case no payment
                                                // screen is started.
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                    // A null expanded flag takes the else branch and allows up to
                                    // 150 lines.
                                    if (mainsTestSeriesDetail.isExpanded() != null && !mainsTestSeriesDetail.isExpanded()) {
                                        mainsDescription.setMaxLines(4);
                                        // The line count is only known after layout, so the check
                                        // is posted. It runs after the synchronous steps below,
                                        // including the non-empty check, so its choice of rlView
                                        // visibility is the final one.
                                        mainsDescription.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Show the "view more" control only when the text exceeds four lines
                                                if (mainsDescription.getLineCount() > 4) {
                                                    rlView.setVisibility(View.VISIBLE);
                                                } else {
                                                    rlView.setVisibility(View.GONE);
                                                    // Short text counts as already expanded, so nothing
                                                    // later treats it as collapsed.
                                                    mainsTestSeriesDetail.setExpanded(true);
                                                }
                                            }
                                        });
                                    } else {
                                        // The expanded case allows up to 150 lines.
                                        mainsDescription.setMaxLines(150);
                                    }
                                    // rlView is the "view more" control; tapping it calls
                                    // expandTextView.
                                    rlView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            expandTextView();
                                        }
                                    });
                                    // The HTML is rendered with an image getter that loads
                                    // embedded images into mainsDescription.
                                    mainsDescription.setHtml(mainsTestSeriesDetail.getDetails(), new PicassoImageGetterHtmlText(context, mainsDescription));

                                    // This runs before the posted line-count check, which can
                                    // still hide rlView again.
                                    if (!mainsDescription.getText().toString().trim().equals("")) {
                                        rlView.setVisibility(View.VISIBLE);
                                    }
                                    // HTML containing a table is rendered a second time with list
                                    // tags rewritten into paragraphs, and tables are replaced by
                                    // an orange clickable link.
                                    if (mainsTestSeriesDetail.getDetails().contains("<table")) {
                                        // Example: "<ul><li>A</li></ul>" becomes "<p><p>&emsp;
                                        // &#9679; A</p><br></p>", an indented bullet line followed
                                        // by a break.
                                        String desWithOutUL = mainsTestSeriesDetail.getDetails().replace("<ul>", "<p>").replace("</ul>", "</p>").replace("<li>", "<p>&emsp; &#9679; ").replace("</li>", "</p><br>");
                                        // Tapping the table link is handled by
                                        // ClickableTableSpanImpl with this activity.
                                        mainsDescription.setClickableTableSpan(new ClickableTableSpanImpl(MainsTestSeriesDetailActivity.this));
                                        DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                                        drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                                        drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                                        mainsDescription.setDrawTableLinkSpan(drawTableLinkSpan);
                                        // Only the table branch applies the reading font size from
                                        // preferences, in sp units.
                                        mainsDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                                        // This second setHtml replaces the text rendered at the
                                        // earlier setHtml call.
                                        mainsDescription.setHtml(desWithOutUL, new PicassoImageGetterHtmlText(context, mainsDescription));

                                    } else {
                                        // Without a table, the description becomes selectable for
                                        // copying, with the textCopy color as the selection
                                        // highlight.
                                        mainsDescription.setTextIsSelectable(true);
                                        mainsDescription.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                                    }


                                } catch (Exception e) {
                                    detailsLayout.setVisibility(View.GONE);
                                    Log.e(TAG, "Error while loading Test list - " + e.getMessage());
                                    showToast(true, "Error while loading Test list");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // On a 401, only the hiding of the details is posted to the UI thread; the
                        // login activity is started straight from the callback thread.
                        runOnUiThread(() -> detailsLayout.setVisibility(View.GONE));
                        // CLEAR_TOP with NEW_TASK brings LoginActivity to the front and clears the
                        // screens above it.
                        Intent intent = new Intent(MainsTestSeriesDetailActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Any status other than 200 or 401 hides the details, logs the error and
                        // shows an error toast.
                        runOnUiThread(() -> detailsLayout.setVisibility(View.GONE));
                        Log.e(TAG, "Error while loading Test list");
                        showToast(true, "Error while loading Test list");
                    }
                }
            });
            // The return value is ignored, because onPostExecute does nothing.
            return "kuchbhi";
        }

        /**
         * This is empty because the result arrives asynchronously through the OkHttp callback, not
         * through the AsyncTask result.
         */
        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its "Try Again" button.
     */
    private void showNoInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainsTestSeriesDetailActivity.this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                // A retry runs a new GetMainsTestDetail directly, without clearing mainsTestList
                // as loadDataFromApi does.
                new GetMainsTestDetail().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
