// Stand-in for the PayU UI SDK's payment screen PayUBaseActivity (com.payu.payuui.Activity), which
// no registry serves. No payment can be made here: the screen closes at once with RESULT_CANCELED
// and a "payu_response" of status "failure" for the transaction it was given, which
// activity/PaymentActivity.onActivityResult (request 100) reads before asking the backend for the
// order's status. It reports nothing to the order's surl/furl, so the order stays unpaid.
package com.payu.payuui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payu.india.Model.PaymentParams;
import com.payu.india.Model.PayuHashes;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentParams params = getIntent().getParcelableExtra("payment_params");
        PayuHashes hashes = getIntent().getParcelableExtra("payu_hashes");
        JSONObject response = new JSONObject();
        try {
            response.put("status", "failure");
            response.put("txnid", params.getTxnId());
            response.put("key", params.getKey());
            response.put("productinfo", params.getProductInfo());
            response.put("firstname", params.getFirstName());
            response.put("email", params.getEmail());
            response.put("hash", hashes.getPaymentHash());
            response.put("amount", params.getAmount());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_CANCELED, new Intent().putExtra("payu_response", response.toString()));
        finish();
    }
}
