/*
 * Runs the screen where a user confirms a mobile number with a one-time code, reached with that
 * number in the "mobile" intent extra. onCreate stores the number and calls setupOTP, which wires
 * the buttons and starts a 120-second timer that must end before the call card reacts. Each
 * network action runs as an AsyncTask whose doInBackground only builds a JSON POST with the saved
 * bearer token and enqueues it on the shared REST client. The reply is handled in OkHttp's
 * callback: 200 acts on the UI thread, 401 opens LoginActivity, and any other code shows an error
 * toast.
 */
package com.tordero.iasprep.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Helper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MobileOTPActivity extends BaseActivity {
    private static final String TAG = MobileOTPActivity.class.getSimpleName();
    private static final String FORMAT = "%d";

    LinearLayout mobileVerificationLayout;
    CustomTextView txtLogout, txtMobileOTPMessage;
    EditText etMobileOTP;
    RelativeLayout resendMobileOTPLayout, changeMobileLayout, verifyLayout;
    CardView cardCallUs;
    CustomTextView txtActivationTimer;
    CountDownTimer countDownTimer;
    /**
     * Set only by the timer's onFinish; the call card ignores taps until it is true.
     */
    Boolean countDownFinished = false;

    /**
     * Filled by the verify click just before MobileVerificationTask starts, which reads it from
     * its background thread to build the request body.
     */
    String mobileOTPEntered;
    /**
     * Holds the number the code was sent to; it starts as the "mobile" extra and is replaced after
     * a successful number change, so the message text and the dialog's prefill follow the latest
     * number.
     */
    String mobileToSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp);
        mobileToSend = getIntent().getStringExtra("mobile");
        setupOTP();
    }

    @Override
    protected void onDestroy() {
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void setupOTP() {
        mobileVerificationLayout = findViewById(R.id.mobileVerificationLayout);

        txtLogout = findViewById(R.id.txtLogout);
        txtMobileOTPMessage = findViewById(R.id.txtMobileOTPMessage);
        etMobileOTP = findViewById(R.id.etMobileOTP);
        resendMobileOTPLayout = findViewById(R.id.resendMobileOTPLayout);
        changeMobileLayout = findViewById(R.id.changeMobileLayout);
        verifyLayout = findViewById(R.id.verifyLayout);

        cardCallUs = findViewById(R.id.cardCallUs);
        txtActivationTimer = findViewById(R.id.txtActivationTimer);

        // The string resource takes the number as a format argument, so the message names the
        // number the code went to.
        String mobileMessageFormatted = getResources().getString(R.string.mobile_otp_message, mobileToSend);
        txtMobileOTPMessage.setText(mobileMessageFormatted);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Focus is turned on at the first touch, and returning false lets the EditText
                // still handle the touch itself, so the cursor and keyboard behave as usual.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                return false;
            }
        };

        etMobileOTP.setOnTouchListener(touchListener);

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressBar();
                // Shows the progress bar first; the task started here then handles the logout.
                new LogoutTask().execute();
            }
        });

        resendMobileOTPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is kept in shared preferences, so it survives restarts of this
                // screen; it goes up on every send attempt, whether or not the request succeeds,
                // and is reset only after a successful number change.
                int counter = SharedPreferenceManager.getInstance(getApplicationContext()).getMobileResendCounter();
                // Sends are allowed while the stored count is 3 or less: at 3 the request goes out
                // and the count becomes 4, and the next tap shows the limit toast instead.
                if(counter <= 3){
                    showProgressBar();
                    new ResendMobileOTPTask().execute();
                    SharedPreferenceManager.getInstance(getApplicationContext()).increaseMobileResendCounter();
                }else{
                    showToast(true, "You have exhausted the limit for re-sending Mobile OTP");
                }
            }
        });

        changeMobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeMobileAlertDialog();
            }
        });

        verifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileOTPEntered = etMobileOTP.getText().toString();
                // An empty code is rejected only while the verification layout is visible; if that
                // layout is hidden, the request is sent even with an empty code.
                if(mobileOTPEntered.trim().equals("") && mobileVerificationLayout.getVisibility() == View.VISIBLE) {
                    showToast(true, "Please enter Mobile OTP");
                }
                else
                {
                    showProgressBar();
                    new MobileVerificationTask().execute();
                }
            }
        });

        // 120000 ms is two minutes; the call card reacts only after this countdown ends.
        timerStart(120000);
        cardCallUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling is only enabled once the activation timer has run out
                if(countDownFinished){
                    // Outside the helper's office hours, a dialog with the contact mail is shown
                    // instead of the dialer.
                    if(Helper.isCurrentTimeDuringOfficeHours()){
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:"+SharedPreferenceManager.getInstance(getApplicationContext()).getOTPContactNumber()));
                        setIntentFlag(intent);
                        startActivity(intent);
                    }else{
                        showOutOfOfficeHoursDialog();
                    }
                }
            }
        });
    }

    private void showChangeMobileAlertDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MobileOTPActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        // The dialog's view is inflated with no parent because the builder attaches it to the
        // dialog.
        final View dialogView = inflater.inflate(R.layout.layout_update_mobile, null);
        dialogBuilder.setView(dialogView);

        final EditText newPhoneText = dialogView.findViewById(R.id.newPhoneText);
        // Prefilling with the current number lets the user edit it instead of typing it again.
        newPhoneText.setText(mobileToSend);

        dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newMobile = newPhoneText.getText().toString();
                // An invalid number only shows a toast; the dialog closes anyway, as AlertDialog
                // buttons do, so the user has to reopen it.
                if(!isValidPhone(newMobile)){
                    showToast(true, "Please enter valid Mobile number");
                }else{
                    showProgressBar();
                    new UpdateMobileTask().execute(newMobile);
                }
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void showOutOfOfficeHoursDialog(){
        // Non-cancelable, so only the OK button closes it; tapping outside or pressing back does
        // not.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MobileOTPActivity.this);
        String contactMail = SharedPreferenceManager.getInstance(getApplicationContext()).getOTPContactMail();
        String outOfOfficeMessage = getResources().getString(R.string.out_of_office, contactMail);
        builder.setMessage(outOfOfficeMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private  Boolean isValidPhone(String phone)
    {
        // Accepts an optional literal "0/91" prefix, then ten digits, the first of which is 6 to
        // 9.
        String expression = "(0/91)?[6-9][0-9]{9}";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(phone);
        // find() alone would also accept a longer string that only contains a match, so the
        // matched text must equal the whole input: "9876543210" passes, while "98765432101"
        // matches its first ten digits and fails the equality check, and "5876543210" fails
        // because it starts with 5.
        return matcher.find() && matcher.group().equals(phone);
    }

    private void timerStart(long timeLengthMilli){
        // Ticks every 1000 ms on the main thread, so onTick can set the label directly.
        countDownTimer = new CountDownTimer(timeLengthMilli, 1000) {
            @Override
            public void onTick(long milliTillFinish) {
                // toSeconds drops the fraction, so 119500 ms remaining shows as "Activating in 119
                // seconds".
                txtActivationTimer.setText("Activating in "+
                        String.format(FORMAT,
                                TimeUnit.MILLISECONDS.toSeconds(milliTillFinish))
                                + " seconds");
            }

            @Override
            public void onFinish() {
                countDownFinished = true;
                txtActivationTimer.setVisibility(View.GONE);
                // Full opacity shows the call card as usable at the same moment countDownFinished
                // turns true.
                cardCallUs.setAlpha(1f);
            }
        };
        countDownTimer.start();
    }

    /**
     * Posts the new number in doInBackground and returns right away; the outcome is handled in the
     * OkHttp callback, not in onPostExecute.
     */
    private class UpdateMobileTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // The number passed to execute, already checked by isValidPhone in the dialog.
            final String newMobile = params[0];
            JSONObject verifyMobile = new JSONObject();

            try{
                // If put throws, the error is only logged and an empty JSON object is still
                // posted.
                verifyMobile.put("new_mobile_number", newMobile);

            }catch (Exception ex){
                Log.e(TAG,"Error while creating Update Mobile body - " + ex.getMessage());
            }

            RequestBody body = RequestBody.create(APIConstants.CONTENT_TYPE, verifyMobile.toString());
            Request verifyMobileRequest = new Request.Builder()
                    .url("https://app.example/api/change-mobile-number/")
                    .addHeader("Authorization", "Bearer " +
                            SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(body)
                    .build();

            // enqueue returns at once and runs the callback on an OkHttp thread, so this task
            // finishes before the server answers.
            getRESTClient().newCall(verifyMobileRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressBar();
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read here and kept for the error
                    // log below.
                    final String responseJson = response.body().string();
                    hideProgressBar();
                    if(response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The field and message change only after a 200 reply, so a
                                    // rejected number leaves the screen showing the old one.
                                    mobileToSend = newMobile;
                                    String verifyMessageFormatted = getResources().getString(R.string.mobile_otp_message, newMobile);
                                    txtMobileOTPMessage.setText(verifyMessageFormatted);
                                    showToast(true, "OTP has been sent to new Mobile number");
                                    // A new number gets a fresh resend allowance.
                                    SharedPreferenceManager.getInstance(getApplicationContext()).resetMobileResendCounter();
                                }catch (Exception ex){
                                    Log.e(TAG,"Error while updating Mobile - " + ex.getMessage());
                                    showToast(true, "Error while updating Mobile");
                                }
                            }
                        });
                    }else if(response.code() == 401){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }else{
                        Log.e(TAG,"Error while updating Mobile" + responseJson);
                        // Any code other than 200 or 401 is reported with this message, whatever
                        // the cause.
                        showToast(true, "Mobile entered might be already Registered.");
                    }
                }
            });

            // The returned string is ignored, because onPostExecute does nothing.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String message) {

        }
    }

    private class ResendMobileOTPTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // The request carries no fields: the posted body is an empty JSON object, and the only
            // data sent is the bearer token.
            JSONObject resendMobile = new JSONObject();

            RequestBody body = RequestBody.create(APIConstants.CONTENT_TYPE, resendMobile.toString());
            Request resendMobileRequest = new Request.Builder()
                    .url("https://app.example/api/resend-mobile-verification-otp/")
                    .addHeader("Authorization", "Bearer " +
                            SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(body)
                    .build();

            getRESTClient().newCall(resendMobileRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressBar();
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseJson = response.body().string();
                    hideProgressBar();
                    // A 200 reply only shows a toast; the countdown and the resend counter are not
                    // changed here.
                    if(response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    showToast(true, "Mobile Verification OTP has been sent again");
                                }catch (Exception ex){
                                    Log.e(TAG,"Error while resending Mobile OTP - " + ex.getMessage());
                                    showToast(true, "Error while resending Mobile OTP");
                                }
                            }
                        });
                    }else if(response.code() == 401){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }else{
                        // The server's response body is logged for diagnosis, and the user gets a
                        // generic message.
                        Log.e(TAG,"Error while resending Mobile OTP" + responseJson);
                        showToast(true, "Error while resending Mobile OTP");
                    }
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String message) {

        }
    }

    private class MobileVerificationTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            JSONObject verifyMobile = new JSONObject();
            try{
                // Uses the code captured at the verify click; a put failure is logged and an empty
                // object is still posted.
                verifyMobile.put("otp", mobileOTPEntered);
            }catch (Exception ex){
                Log.e(TAG,"Error while creating Mobile verification body - " + ex.getMessage());
            }

            RequestBody body = RequestBody.create(APIConstants.CONTENT_TYPE, verifyMobile.toString());
            Request verifyMobileRequest = new Request.Builder()
                    .url("https://app.example/api/mobile-verification/")
                    .addHeader("Authorization", "Bearer " +
                            SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(body)
                    .build();

            getRESTClient().newCall(verifyMobileRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressBar();
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseJson = response.body().string();
                    hideProgressBar();
                    // Only a 200 reply moves on: LanguageActivity opens with the "language" extra
                    // set to "otp_activity", and this activity finishes so back does not return to
                    // it.
                    if(response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    Intent intent = new Intent(getApplicationContext(), LanguageActivity.class);
                                    intent.putExtra("language", "otp_activity");
                                    setIntentFlag(intent);
                                    startActivity(intent);
                                    finish();
                                }catch (Exception ex){
                                    Log.e(TAG,"Error while verifying Mobile OTP - " + ex.getMessage());
                                    showToast(true, "Error while verifying Mobile OTP");
                                }
                            }
                        });
                    }else if(response.code() == 401){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }else{
                        Log.e(TAG,"Error while verifying Mobile OTP" + responseJson);
                        // Any reply other than 200 or 401 is shown to the user as a wrong code,
                        // and the entered text stays in the field to be corrected.
                        showToast(true, "Mobile OTP not correct. Please verify and enter again.");
                    }
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String message) {

        }
    }
}
