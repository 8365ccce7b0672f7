// Stand-in for the PayU UI SDK's payment screen PayUBaseActivity (com.payu.payuui.Activity), which
// no registry serves. No payment can be made here: the screen closes at once with RESULT_CANCELED
// and no data, which activity/PaymentActivity.onActivityResult (request 100) treats as "no
// response received" (it reads the "payu_response" extra only when data is present).
package com.payu.payuui.Activity;

import android.app.Activity;
import android.os.Bundle;

public class PayUBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
