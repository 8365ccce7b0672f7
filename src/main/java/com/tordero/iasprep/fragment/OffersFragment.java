/*
 * Bottom sheet that shows an item's name and original price with a list of payment offers kept in
 * shared preferences, and lets the user validate one offer code with the server. Tapping an offer
 * calls onOfferApply, which shows a progress bar and starts ApplyDiscountTask; that task posts the
 * code with the stored bearer token and handles the reply in OkHttp callbacks. A 200 reply sends
 * the discounted price and code to the host PaymentActivity and reveals the discounted-price and
 * buy-now layouts, while a 400 reply carrying "errors" shows a toast and hides them. The fragment
 * must be built through newInstance and hosted by a PaymentActivity that is also a BaseActivity.
 */
package com.tordero.iasprep.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.PaymentActivity;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.adapter.PaymentOffersAdapter;
import com.tordero.iasprep.interfaces.ApplyOfferListener;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApplyOfferListener so that it can pass itself to PaymentOffersAdapter as the receiver
 * of offer taps.
 */
public class OffersFragment extends BottomSheetDialogFragment implements ApplyOfferListener {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same constant or the
     * value reads back as null or 0.0.
     */
    private static final String ARG_ITEM_NAME = "itemName";
    private static final String ARG_ORIGINAL_PRICE = "originalPrice";
    private static final String ARG_ORIGINAL_DISCOUNTED_PRICE = "originalDiscountedPrice";
    private static final String ARG_PURCHASE_TYPE = "purchaseType";
    private static final String ARG_ITEM_ID = "itemId";

    private static final String TAG = OffersFragment.class.getSimpleName();

    private String itemName;
    /**
     * Boxed values that stay null when the fragment has no arguments, in which case the price text
     * reads "Rs. null".
     */
    private Double originalPrice, originalDiscountedPrice;
    private String purchaseType, itemId;

    /**
     * View references are assigned in setupOffers, so they are usable only after onCreateView has
     * run.
     */
    CustomTextView txtItemToPurchase;
    RecyclerView rvOffers;
    CustomTextView txtOriginalPrice;
    RelativeLayout layoutDiscountedPrice;
    CustomTextView txtCouponApplied;
    CustomTextView txtDiscountedPrice;
    CustomTextView txtSavings;
    RelativeLayout layoutBuyNow;
    CustomTextView txtBuyNow;
    ProgressBar pbOffer;
    CustomTextView txtPriceAfterCouponHeader;
    CustomTextView txtPriceAfterCoupon;


    /**
     * Set in onAttach and used by the offer callbacks to scroll, store the discount and start
     * payment.
     */
    PaymentActivity paymentActivity;

    public OffersFragment() {
        // Required empty public constructor
    }


    /**
     * Stores every input in the arguments Bundle rather than in fields, so the framework can
     * restore them when it recreates the fragment.
     */
    public static OffersFragment newInstance(String itemName, double originalPrice, double originalDiscountedPrice, String purchaseType, String itemId) {
        OffersFragment fragment = new OffersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_NAME, itemName);
        args.putDouble(ARG_ORIGINAL_PRICE, originalPrice);
        args.putDouble(ARG_ORIGINAL_DISCOUNTED_PRICE, originalDiscountedPrice);
        args.putString(ARG_PURCHASE_TYPE, purchaseType);
        args.putString(ARG_ITEM_ID, itemId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getDouble returns 0.0 for a missing key, so the prices become 0.0 rather than
        // null if a key is absent.
        if (getArguments() != null) {
            itemName = getArguments().getString(ARG_ITEM_NAME);
            originalPrice = getArguments().getDouble(ARG_ORIGINAL_PRICE);
            originalDiscountedPrice = getArguments().getDouble(ARG_ORIGINAL_DISCOUNTED_PRICE);
            purchaseType = getArguments().getString(ARG_PURCHASE_TYPE);
            itemId = getArguments().getString(ARG_ITEM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.layout_fragment_offers, container, false);
        //Setting up Offers UI
        setupOffers(v);

        return v;
    }

    /**
     * Binds every view, shows the item name and fills the offers list; the adapter receives this
     * fragment and calls onOfferApply when an offer is chosen.
     */
    private void setupOffers(View v) {
        txtItemToPurchase = v.findViewById(R.id.txtItemToPurchase);
        rvOffers = v.findViewById(R.id.rvOffers);
        txtOriginalPrice = v.findViewById(R.id.txtOriginalPrice);
        layoutDiscountedPrice = v.findViewById(R.id.layoutDiscountedPrice);
        txtCouponApplied = v.findViewById(R.id.txtCouponApplied);
        txtDiscountedPrice = v.findViewById(R.id.txtDiscountedPrice);
        txtSavings = v.findViewById(R.id.txtSavings);
        layoutBuyNow = v.findViewById(R.id.layoutBuyNow);
        txtBuyNow = v.findViewById(R.id.txtBuyNow);
        pbOffer = v.findViewById(R.id.pbOffer);
        txtPriceAfterCouponHeader = v.findViewById(R.id.txtPriceAfterCouponHeader);
        txtPriceAfterCoupon = v.findViewById(R.id.txtPriceAfterCoupon);

        //Setting up component
        txtItemToPurchase.setText(itemName);
        //Offers Adapter
        rvOffers.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        Log.d(TAG, "SharedPreferenceManager.getInstance(getContext()).getPaymentOffers() = " + SharedPreferenceManager.getInstance(getContext()).getPaymentOffers());
        PaymentOffersAdapter mAdapter = new PaymentOffersAdapter(getContext(), SharedPreferenceManager.getInstance(getContext()).getPaymentOffers(), this);
        rvOffers.setAdapter(mAdapter);
        //Setting original amount
        txtOriginalPrice.setText("Rs. " + originalPrice);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a PaymentActivity.
        paymentActivity = (PaymentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * The progress bar is shown before the request starts and is hidden only inside the network
     * callbacks, on failure or after any response.
     */
    @Override
    public void onOfferApply(String code) {
        pbOffer.setVisibility(View.VISIBLE);
        paymentActivity.setScrollTop();
        new ApplyDiscountTask().execute(code);
    }

    /**
     * doInBackground only builds the request and enqueues it; OkHttp runs the call on its own
     * thread, so the callbacks below arrive off the UI thread and use runOnUiThread to touch
     * views.
     */
    private class ApplyDiscountTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            final String code = params[0];
            // The stored token is sent as "Bearer <token>" in the Authorization header.
            String token = SharedPreferenceManager.getInstance(getActivity()).getToken();

            RequestBody requestBody = new FormBody.Builder()
                    .add("discount_code", code)
                    .build();

            // The endpoint path ends with purchaseType and itemId, so for purchaseType "course"
            // and itemId "12" it ends in "/course/12/".
            Request request = new Request.Builder()
                    .url("https://coaching.example/api/validate-discount-code/" + purchaseType + "/" + itemId + "/")
                    .addHeader("Authorization", "Bearer " + token)
                    .post(requestBody)
                    .build();

            // Reuses the OkHttpClient owned by the hosting BaseActivity instead of creating a new
            // client.
            BaseActivity baseActivity = (BaseActivity) getContext();
            OkHttpClient client = baseActivity.getRESTClient();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The callback can arrive after the fragment is detached, when getActivity
                    // returns null, so in that case nothing on screen is updated.
                    if (getActivity() != null) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbOffer.setVisibility(View.GONE);
                            }
                        });
                        ((BaseActivity) getContext()).showToast(true, getContext().getResources().getString(R.string.disonnectmessage));
                        Log.e(TAG, "Request Failure - " + e.toString());
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The response body can be read only once, so it is copied into a final string
                    // that the inner runnables can also use.
                    final String message = response.body().string();
                    Log.d(TAG, "Discount info " + message + " " + response.code());
                    if (response.code() == 200) {
                        if (getActivity() != null) {
                            //Success
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject discountResponse = new JSONObject(message);
                                        // getInt throws JSONException when the key is missing, so
                                        // a reply without "discount_amount" goes to the catch and
                                        // leaves the screen unchanged.
                                        discountResponse.getInt("discount_amount");
                                        // The discounted price is read as an int; a missing or
                                        // non-numeric value is handled by the same catch.
                                        int discountedAmount = discountResponse.getInt("discounted_price");

                                        //Setting up payment amount in activity
                                        paymentActivity.setDiscountedPrice(discountedAmount);
                                        paymentActivity.setCouponApplied(code);

                                        // Mixes the double original price with the int discount,
                                        // for example 999.0 - 799 = 200.0, shown as "Rs. 200.0".
                                        double savings = originalPrice - discountedAmount;
                                        txtDiscountedPrice.setText("Rs. " + String.valueOf(originalDiscountedPrice));
                                        txtPriceAfterCouponHeader.setText(getContext().getResources().getString(R.string.offer_price_after_code, code));
                                        txtCouponApplied.setText(getContext().getResources().getString(R.string.offer_coupon_applied, (code)));
                                        txtPriceAfterCoupon.setText("Rs. " + String.valueOf(discountedAmount));
                                        txtSavings.setText("Rs. " + savings);
                                        // The buy-now label takes the integer discounted price as
                                        // its format argument.
                                        txtBuyNow.setText(getContext().getResources().getString(R.string.offer_buy_now, discountedAmount));

                                        layoutDiscountedPrice.setVisibility(View.VISIBLE);
                                        layoutBuyNow.setVisibility(View.VISIBLE);

                                        // The listener captures the code from this request, so
                                        // after a later successful code it is replaced and payment
                                        // starts with the newer code.
                                        layoutBuyNow.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                paymentActivity.startPaymentWithCode(code);
                                            }
                                        });

                                    } catch (Exception e) {
                                        // Any parse or UI error here is only logged; the layouts
                                        // keep their earlier visibility.
                                        Log.e(TAG, "Error while fetching coupon amount- " + e.getMessage());
                                    }

                                }
                            });
                        }
                    } else if (response.code() == 400) {
                        //Invalid Request or Code
                        try {
                            // A 400 body that fails to parse as JSON is only printed, with no
                            // toast.
                            JSONObject error = new JSONObject(message);
                            // The toast is shown and the discount layouts are hidden only when the
                            // body has an "errors" key and the fragment is still attached.
                            if (error.has("errors") && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BaseActivity) getContext()).showToast(true, getContext().getResources().getString(R.string.offer_failure));
                                        layoutDiscountedPrice.setVisibility(View.GONE);
                                        layoutBuyNow.setVisibility(View.GONE);
                                    }
                                });
                            }
                            // The raw 400 body is logged whether or not it contained "errors".
                            Log.e(TAG, "Error while fetching coupon amount- " + message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Runs for every response code, including codes other than 200 and 400, which
                    // get no other handling.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pbOffer.setVisibility(View.GONE);
                            }
                        });
                    }

                }
            });

            return "kuchbhi";
        }

        /**
         * Runs on the UI thread as soon as doInBackground has enqueued the call, before any server
         * reply arrives.
         */
        @Override
        protected void onPostExecute(final String response) {

        }
    }
}
