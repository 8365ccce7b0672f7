/*
 * Shows one prelims test series. On every resume or swipe-to-refresh it fetches the series over
 * HTTP using the stored bearer token. On the UI thread it then fills the price panel, the buy
 * button, the HTML description and the list of tests. onCreate reads the series id, title and
 * image from the launching intent, and setUpTestSeries binds the views and creates the shared
 * lists; those lists must exist before the first response arrives, because the callback clears and
 * refills them in place. GetPrelimsTestDetail only enqueues the request, so all results are
 * handled in the OkHttp callback. A 401 sends the user to login, and other failures hide the
 * details panel.
 */
package com.tordero.iasprep.activity.prelims;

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
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.base.BaseBackActivity;
import com.tordero.iasprep.adapter.prelims.PrelimsTestDetailAdapter;
import com.tordero.iasprep.model.prelims.PrelimsTestDetail;
import com.tordero.iasprep.model.prelims.TestList;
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

public class PrelimsTestSeriesDetail extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static String TAG = PrelimsTestSeriesDetail.class.getSimpleName();

    SwipeRefreshLayout testRefreshLayout;

    TextView prelimsTestSeriesTitle;
    HtmlTextView prelimsDescription;
    RecyclerView rvPrelimsTestDetail;

    PrelimsTestDetailAdapter prelimsTestDetailAdapter;
    /**
     * Backing list for the adapter; it is cleared before each load and again just before it is
     * refilled from the parsed response.
     */
    ArrayList<TestList> prelimsTestDetailArrayList;
    /**
     * Holds exactly one URL after each successful load (the section or exam image), which is
     * handed to the adapter.
     */
    ArrayList<String> imageUrl;

    /**
     * image_url comes from the launching intent and is forwarded to payment, while image is read
     * from the response and goes into imageUrl.
     */
    String title,testSeriesId,image,image_url;
    CardView buyNowCard;
    CustomTextView discountPrice,actualPrice;
    RelativeLayout detailsLayout;
    LinearLayout amountLayout;

    private RelativeLayout rlView;
    CustomTextView tvViewMore;
    /**
     * Context returned by setLocaleBasedOnPref; it is used instead of the activity for string and
     * colour resources and for the description image getter.
     */
    Context context;
    NestedScrollView prelimsScroll;
    CustomTextView buyNowText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prelims_test_series_detail);
        context = setLocaleBasedOnPref();
        testRefreshLayout = findViewById(R.id.testRefreshLayout);
        testRefreshLayout.setOnRefreshListener(this);
        // The start offset of -100 places the spinner above the top edge, and the end offset comes
        // from the base class.
        testRefreshLayout.setProgressViewOffset(false, -100, getHeightforSwipeLayout());
        testRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // The extras bundle must be present; if test_series_id is missing, the request URL is
        // built with the text null in place of the id.
        Bundle extras = getIntent().getExtras();
        testSeriesId = extras.getString("test_series_id");
        title = extras.getString("title");
        image_url = extras.getString("image");

        getSupportActionBar().setTitle(title);

        Log.d(TAG, "Test id -" + testSeriesId);

        // Only binds views and creates the lists; the first fetch happens in onResume, which runs
        // after onCreate.
        setUpTestSeries();
    }
    private void setUpTestSeries() {
        prelimsTestSeriesTitle=findViewById(R.id.prelimsTestSeriesTitle);
        prelimsDescription=findViewById(R.id.prelimsDescription);
        rvPrelimsTestDetail=findViewById(R.id.rvPrelimsTestDetail);
        detailsLayout = findViewById(R.id.detailsLayout);
        buyNowCard = findViewById(R.id.buyNowCard);
        buyNowText = findViewById(R.id.buyNowText);
        discountPrice = findViewById(R.id.discountPrice);
        actualPrice =findViewById(R.id.actualPrice);
        amountLayout = findViewById(R.id.amountLayout);

        tvViewMore = findViewById(R.id.tvViewMore);
        rlView = findViewById(R.id.rlView);
        prelimsScroll = findViewById(R.id.prelimsScroll);
        // Toggles the description between full height and three lines, deciding by the current
        // label text compared case-insensitively.
        rlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvViewMore.getText().toString().equalsIgnoreCase("Click to View More")) {
                    prelimsDescription.setMaxLines(Integer.MAX_VALUE);
                    tvViewMore.setText("Click here to view less");
                } else {
                    // Scrolls back to the top before collapsing, so the screen is not left
                    // positioned below the shortened text.
                    prelimsScroll.scrollTo(0,0);
                    prelimsDescription.setMaxLines(3);
                    tvViewMore.setText("Click to View More");
                }
            }
        });
        buyNowText.setText(context.getResources().getString(R.string.buy_now));
        prelimsTestSeriesTitle.setTypeface(prelimsTestSeriesTitle.getTypeface(), Typeface.BOLD);
        prelimsTestSeriesTitle.setText(title);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvPrelimsTestDetail.setLayoutManager(layoutManager);

        // Created once here rather than per load, because loadDataFromApi and the response
        // callback clear these lists in place.
        prelimsTestDetailArrayList = new ArrayList<>();
        imageUrl = new ArrayList<>();
    }
    @Override
    public void onBackPressed() {
        // Back opens HomeActivity with pageNumber 4, then lets the default back handling finish
        // this screen.
        Intent intent=new Intent(PrelimsTestSeriesDetail.this, HomeActivity.class);
        intent.putExtra("pageNumber",4);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Shared entry point for onResume and onRefresh. It empties the test list, shows the progress
     * bar and runs a new task instance, because an AsyncTask can execute only once.
     */
    public void loadDataFromApi() {
        if (prelimsTestDetailArrayList != null) {
            prelimsTestDetailArrayList.clear();
        }
        showProgressBar();
        new PrelimsTestSeriesDetail.GetPrelimsTestDetail().execute();
    }
    @Override
    protected void onResume() {
        // Reloads on every resume, including the first start and any return from another screen,
        // so the purchase state shown is re-fetched each time.
        try {
            loadDataFromApi();
        } catch (Exception e) {
            // Errors are recorded and swallowed, so the resume sequence still completes.
            recordError("Test list page", e.getMessage(), "");
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        try {
            loadDataFromApi();
        } catch (Exception e) {
            recordError("Test list page", e.getMessage(), "");
        }
    }

    /**
     * Posts to the UI thread because it is called from doInBackground's worker thread.
     */
    private void toggleRefreshLayout(final boolean status) {

        runOnUiThread(new Runnable() {
            public void run() {
                testRefreshLayout.setRefreshing(status);
            }
        });

    }
    /**
     * The dialog cannot be cancelled, so Try Again is its only exit; that button re-runs the task
     * without clearing the list, but the response handler clears the list before refilling it.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(PrelimsTestSeriesDetail.this);
        alertadd.setMessage(R.string.disonnectmessage);
        alertadd.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                new PrelimsTestSeriesDetail.GetPrelimsTestDetail().execute();
            }
        });
        alertadd.setCancelable(false);
        alertadd.show();
    }
    /**
     * doInBackground only builds and enqueues the request and returns at once. The returned string
     * is unused and onPostExecute is empty, so all handling lives in the OkHttp callback.
     */
    private class GetPrelimsTestDetail extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Stops the swipe spinner immediately; from here on, the progress bar shown by the
            // caller is what indicates the pending request.
            toggleRefreshLayout(false);
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/test-series-test-list/" + testSeriesId + "/")
                    .header("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken()).get().build();
            // enqueue runs the call on OkHttp's own threads, so both callbacks below run off the
            // UI thread and must post any view changes.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Skips the dialog once the activity is no longer running.
                            if (isActivityRunning) {
                                showNoInternetDialog();
                            }
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once into a string, which is reused for both the JSONObject
                    // pass and the Jackson pass below; hideProgressBar runs here for every status
                    // code.
                    final String message = response.body().string();
                    Log.d(TAG, "Response -" + message);
                    hideProgressBar();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject testObject;
                                    JSONObject object = new JSONObject(message);
                                    testObject = object.getJSONObject("test_series");
                                    discountPrice.setTypeface(discountPrice.getTypeface(), Typeface.BOLD);
                                    // getBoolean and getDouble throw if a key is missing, which
                                    // lands in the catch below and hides the details panel.
                                    Boolean purchased=testObject.getBoolean("has_purchased");
                                    Double actual=testObject.getDouble("actual_price");
                                    Double discount_internal = testObject.getDouble("price_for_internal");
                                    Double discount_external=testObject.getDouble("price_for_external");
                                    // The stored student flag decides whether the internal or the
                                    // external price is shown and later sent to payment.
                                    Boolean isInternalMember = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();
                                    // For a purchased series, the price row and the Buy Now button
                                    // are both hidden.
                                    if (purchased) {
                                        amountLayout.setVisibility(View.GONE);
                                        buyNowCard.setVisibility(View.GONE);
                                    } else {
                                        amountLayout.setVisibility(View.VISIBLE);
                                        actualPrice.setVisibility(View.VISIBLE);
                                        if (isInternalMember) {

                                            // Prices are compared after rounding to whole units.
                                            // Internal 499.6 against actual 500 both round to 500,
                                            // so they count as equal: the discounted figure shows
                                            // with Buy Now. If both round to 0, the free label
                                            // shows without a button. Internal 300 against actual
                                            // 500 shows both prices and Buy Now.
                                            if(Math.round(discount_internal)==Math.round(actual)) {
                                                if (Math.round(discount_internal) == 0) {
                                                    discountPrice.setText("Free for Internal");
                                                    buyNowCard.setVisibility(View.GONE);
                                                    if(Math.round(actual)==0)
                                                        actualPrice.setVisibility(View.GONE);
                                                    else
                                                        actualPrice.setText(Helper.getPrice("", Math.round(actual)));
                                                }
                                                else {
                                                    buyNowCard.setVisibility(View.VISIBLE);
                                                    discountPrice.setText(""+Math.round(discount_internal));
                                                    actualPrice.setVisibility(View.GONE);
                                                    actualPrice.setText(Helper.getPrice("", Math.round(actual)));
                                                }
                                            }
                                            else {
                                                buyNowCard.setVisibility(View.VISIBLE);
                                                discountPrice.setText("" + Math.round(discount_internal));
                                                actualPrice.setText(Helper.getPrice("", Math.round(actual)));
                                            }
                                        } else {
                                            // Same three cases as the internal branch, using the
                                            // external price.
                                            if(Math.round(discount_external)==Math.round(actual)) {
                                                if (Math.round(discount_external) == 0) {
                                                    discountPrice.setText("Free for External");
                                                    buyNowCard.setVisibility(View.GONE);
                                                    if(Math.round(actual)==0)
                                                        actualPrice.setVisibility(View.GONE);
                                                    else
                                                        actualPrice.setText(Helper.getPrice("", Math.round(actual)));
                                                }
                                                else {
                                                    buyNowCard.setVisibility(View.VISIBLE);
                                                    discountPrice.setText("" + Math.round(discount_external));
                                                    actualPrice.setVisibility(View.GONE);
                                                    actualPrice.setText(Helper.getPrice("", Math.round(actual)));
                                                }
                                            }
                                            else{
                                                buyNowCard.setVisibility(View.VISIBLE);
                                                discountPrice.setText("" + Math.round(discount_external));
                                                actualPrice.setText(Helper.getPrice("", Math.round(actual)));
                                            }
                                        }
                                    }
                                   // Shown after any successful JSON read, whether or not the
                                   // series is purchased.
                                   detailsLayout.setVisibility(View.VISIBLE);

                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // Second parse of the same body, into the typed model that
                                    // supplies the test list, images, expiry date and description.
                                    PrelimsTestDetail prelimsTestDetail = objectMapper.readValue(message, PrelimsTestDetail.class);

                                    // The image source depends on the raw JSON: a series that has
                                    // a section key uses the section image, otherwise the exam
                                    // image.
                                    if (testObject.has("section")) {
                                        image = prelimsTestDetail.getTestSeries().getSection().getImageUrl();
                                    } else {
                                        image = prelimsTestDetail.getTestSeries().getExam().getImageUrl();
                                    }

                                    Log.d(TAG, "prelims list -" + prelimsTestDetail.getTestSeries().getTestList().toString());
                                    imageUrl.clear();
                                    imageUrl.add(image);
                                    prelimsTestDetailArrayList.clear();
                                    prelimsTestDetailArrayList.addAll(prelimsTestDetail.getTestSeries().getTestList());
                                    // The adapter is rebuilt on every load from the refreshed
                                    // list, the single image, the series model and the locale
                                    // context.
                                    prelimsTestDetailAdapter = new PrelimsTestDetailAdapter(PrelimsTestSeriesDetail.this, imageUrl, prelimsTestDetailArrayList,prelimsTestDetail.getTestSeries(),context);
                                    rvPrelimsTestDetail.setAdapter(prelimsTestDetailAdapter);
                                    prelimsTestDetailAdapter.notifyDataSetChanged();

                                    // Caches the parsed series in shared preferences.
                                    SharedPreferenceManager.getInstance(getApplicationContext()).savePrelimsTestList(prelimsTestDetail);
                                    // The listener is replaced on each load and captures this
                                    // response's prices and JSON, so a click uses the most
                                    // recently loaded data.
                                    buyNowCard.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Double discount_price;
                                                    // Uses the same membership flag as the display
                                                    // logic, so the price sent to payment matches the
                                                    // one shown.
                                                    discount_price=isInternalMember?discount_internal:discount_external;
                                                    // Sends purchase type ts with the series id and
                                                    // name, both prices, the intent image, the published
                                                    // test count and the expiry date; if a JSON key is
                                                    // missing, only the stack trace is printed and no
                                                    // screen opens.
                                                    startActivity(new Intent(getApplicationContext(), PaymentActivity.class)
                                                            .putExtra("purchase_type", "ts")
                                                            .putExtra("id", testObject.getString("id"))
                                                            .putExtra("name", testObject.getString("name"))
                                                            .putExtra("actual_price", actual)
                                                            .putExtra("discounted_price", discount_price)
                                                            .putExtra("image", image_url)
                                                            .putExtra("test_count", testObject.getInt("published_test_count"))
                                                            .putExtra("validity", prelimsTestDetail.getTestSeries().getExpiryDate()));
                                                }
                                             catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // First render uses the raw HTML, so the emptiness check below
                                    // has rendered text to inspect.
                                    prelimsDescription.setHtml(prelimsTestDetail.getTestSeries().getDetails(),
                                            new PicassoImageGetterHtmlText(context, prelimsDescription));

                                    // The view-more row appears only when the rendered description
                                    // still has text after trimming.
                                    if (!prelimsDescription.getText().toString().trim().equals("")) {
                                        rlView.setVisibility(View.VISIBLE);
                                    }

                                    // When the HTML contains a table, list tags are rewritten as
                                    // paragraphs with an indented prefix and a trailing break.
                                    // Tables become tappable links handled by
                                    // ClickableTableSpanImpl, the reading font size from
                                    // preferences is applied, and the text is rendered again.
                                    // Otherwise the first render stays and is made selectable.
                                    if(prelimsTestDetail.getTestSeries().getDetails().contains("<table")) {
                                        String text = prelimsTestDetail.getTestSeries().getDetails().replace("<ul>", "<p>");
                                        text = text.replace("</ul>", "</p>");
                                        text = text.replace("<li>", "<p>&emsp; &#9679; ");
                                        text = text.replace("</li>", "</p><br>");
                                        prelimsDescription.setClickableTableSpan(new ClickableTableSpanImpl(PrelimsTestSeriesDetail.this));
                                        DrawTableLinkSpan drawTableLinkSpan = new DrawTableLinkSpan();
                                        drawTableLinkSpan.setTableLinkText("[Click here to view Table]");
                                        drawTableLinkSpan.setTextColor(context.getResources().getColor(R.color.orange));
                                        prelimsDescription.setDrawTableLinkSpan(drawTableLinkSpan);
                                        prelimsDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPreferenceManager.getInstance(context).getReadingFontSize());
                                        prelimsDescription.setHtml(text, new PicassoImageGetterHtmlText(context, prelimsDescription));
                                    }
                                    else{
                                        prelimsDescription.setTextIsSelectable(true);
                                        prelimsDescription.setHighlightColor(context.getResources().getColor(R.color.textCopy));
                                    }

                                } catch (Exception e) {
                                    // Any parse or view error hides the details panel and shows a
                                    // toast, instead of leaving a partly filled screen.
                                    detailsLayout.setVisibility(View.GONE);
                                    Log.e(TAG, "Error while loading Test list - " + e.getMessage());
                                    showToast(true, "Error while loading Test list");
                                }
                            }
                        });
                    } else if (response.code() == 401) {
                        // Hides the details on the UI thread, then opens LoginActivity with
                        // clear-top and new-task flags.
                        runOnUiThread(() -> detailsLayout.setVisibility(View.GONE));
                        Intent intent = new Intent(PrelimsTestSeriesDetail.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Any status other than 200 or 401 hides the details and reports a generic
                        // load error.
                        runOnUiThread(() -> detailsLayout.setVisibility(View.GONE));
                        Log.e(TAG, "Error while loading Test list");
                        showToast(true, "Error while loading Test list");
                    }
                }
            });
            return "kuchbhi";

        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
