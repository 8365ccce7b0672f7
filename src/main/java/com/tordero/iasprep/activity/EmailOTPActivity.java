/*
 * Runs the email one-time-code step of account verification. The screen shows the address from the
 * launching intent and lets the user submit the code, request a resend or change the address,
 * while a two-minute countdown holds back a call-support card. Each network action is an AsyncTask
 * whose background step only builds a JSON POST, sets the stored bearer token and enqueues the
 * call on the shared REST client; the outcome is decided in the OkHttp callback. A 200 from
 * verification moves on to MobileOTPActivity, and a 401 from any of the three endpoints opens
 * LoginActivity. State is shared through fields and through the resend counter in
 * SharedPreferenceManager.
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

public class EmailOTPActivity extends BaseActivity {
    private static final String TAG = EmailOTPActivity.class.getSimpleName();
    LinearLayout emailVerificationLayout;
    EditText etMailOTP;
    RelativeLayout resendEmailOTPLayout, changeEmailLayout, verifyLayout;
    CustomTextView txtEmailOTPMessage, txtLogout;
    /**
     * emailToSend starts as the "email" extra and is replaced after a successful change;
     * mobileToSend is only handed on to the mobile step; emailOTPEntered is filled on the verify
     * click, because the verification task reads this field instead of taking an argument.
     */
    String emailToSend, mobileToSend, emailOTPEntered;
    CardView cardCallUs;
    CustomTextView txtActivationTimer;
    /**
     * Prints the whole seconds left as a plain integer.
     */
    private static final String FORMAT = "%d";

    CountDownTimer countDownTimer;
    /**
     * Stays false until the countdown's onFinish, and the call card's listener ignores taps while
     * it is false.
     */
    Boolean countDownFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_otp);
        // getStringExtra gives null when an extra is absent, so either field can be null; a null
        // mobileToSend is forwarded as null to MobileOTPActivity.
        emailToSend = this.getIntent().getStringExtra("email");
        mobileToSend = this.getIntent().getStringExtra("mobile");
        setupOTP();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
        // to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void setupOTP() {
        emailVerificationLayout = findViewById(R.id.emailVerificationLayout);
        txtLogout = findViewById(R.id.txtLogout);
        txtEmailOTPMessage = findViewById(R.id.txtEmailOTPMessage);
        etMailOTP = findViewById(R.id.etMailOTP);
        resendEmailOTPLayout = findViewById(R.id.resendEmailOTPLayout);
        changeEmailLayout = findViewById(R.id.changeEmailLayout);
        verifyLayout = findViewById(R.id.verifyLayout);
        cardCallUs = findViewById(R.id.cardCallUs);
        txtActivationTimer = findViewById(R.id.txtActivationTimer);
        txtEmailOTPMessage.setText(getResources().getString(R.string.email_otp_message, emailToSend));
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs after focus has been enabled.
        View.OnTouchListener focusTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        };
        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBar();
                new LogoutTask().execute();
            }
        });
        etMailOTP.setOnTouchListener(focusTouchListener);
        resendEmailOTPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored counter is checked before sending and increased only after the task
                // starts, so a counter of 3 still allows one more send; UpdateEmailTask resets it
                // after a successful address change.
                if(SharedPreferenceManager.getInstance(getApplicationContext()).getEmailResendCounter() <= 3) {
                    showProgressBar();
                    new ResendEmailOTPTask().execute();
                    // The counter goes up when the request is queued, not when it succeeds, so
                    // failed sends also use up the allowance.
                    SharedPreferenceManager.getInstance(getApplicationContext()).increaseEmailResendCounter();
                }
                else{
                    showToast(true, "You have exhausted the limit for re-sending Email OTP");
                }
            }
        });
        changeEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeEmailAlertDialog();
        }
    });
        verifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read here on the UI thread and kept in the field, since EmailVerificationTask
                // builds its body from emailOTPEntered.
                emailOTPEntered = etMailOTP.getText().toString();
                // Whitespace-only input counts as empty, but a non-blank code is sent untrimmed,
                // surrounding spaces included.
                if(emailOTPEntered.trim().equals(""))
                    showToast(true, "Please enter Email OTP");
                else{
                    showProgressBar();
                    new EmailVerificationTask().execute();
                }
            }
        });
        // 120000 ms gives a two-minute wait, ticking once a second, before the call card responds.
        timerStart(120000);
        cardCallUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countDownFinished) {
                    // Inside office hours, as judged by Helper, ACTION_DIAL opens the dialer with
                    // the stored OTP contact number filled in, leaving the user to place the call;
                    // outside them a dialog points to the support email instead.
                    if (Helper.isCurrentTimeDuringOfficeHours()) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + SharedPreferenceManager.getInstance(getApplicationContext()).getOTPContactNumber()));
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        showOutOfOfficeHoursDialog();
                    }
                }
            }
        });
    }

    private void showChangeEmailAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EmailOTPActivity.this);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the builder attaches the view to the dialog itself.
        final View dialogView = inflater.inflate(R.layout.layout_update_email, null);
        dialogBuilder.setView(dialogView);
        final EditText newEmailText = dialogView.findViewById(R.id.newEmailText);
        // The dialog opens pre-filled with the current address.
        newEmailText.setText(emailToSend);

        dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String newEmail = newEmailText.getText().toString();

                // An invalid address only gets a toast; AlertDialog buttons close the dialog
                // either way, so the user has to reopen it to try again.
                if(!isValidEmail(newEmail))
                    showToast(true,"Please enter valid Email");
                else{
                    showProgressBar();
                    // The new address travels as the task's first argument; emailToSend changes
                    // only when the server answers 200.
                    new UpdateEmailTask().execute(newEmail);
                }
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * doInBackground returns as soon as the call is enqueued, so onPostExecute runs before any
     * reply arrives and does nothing; every outcome is handled in the Callback.
     */
    private class EmailVerificationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("email_verification_token", emailOTPEntered);
            }catch (Exception e) {
                // If put fails, the error is only logged and an empty JSON object is still posted.
                Log.e(TAG, "Error while creating Email verification body - " + e.getMessage());
            }
            RequestBody bodyRequest = RequestBody.create(
                    APIConstants.CONTENT_TYPE, jsonObject.toString());
            Request request = new Request.Builder()
                    .url("https://exam-prep.example/api/email-verification/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(bodyRequest)
                    .build();
            // enqueue runs the call on OkHttp's dispatcher threads and invokes the callback there
            // rather than on the UI thread, which is why the success path posts its work through
            // runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    hideProgressBar();
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is read before the status check; here
                    // it is used only in the error log.
                    final String jsonData = response.body().string();
                    if (response.code() == 200) {
                        EmailOTPActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    Intent intent = new Intent(getApplicationContext(), MobileOTPActivity.class);
                                    setIntentFlag(intent);
                                    intent.putExtra("mobile", mobileToSend);
                                    startActivity(intent);
                                    hideProgressBar();
                                    // Finishing removes this screen, so going back from the mobile
                                    // step does not return here.
                                    finish();
                                } catch (Exception e) {
                                    hideProgressBar();
                                    Log.e(TAG, "Error while verifying Email OTP - " + e.getMessage());
                                    showToast(true, "Error while verifying Email OTP");
                                }
                            }
                        });
                    } else if (response.code() == 401){
                        // A 401 means the stored token was refused; the login screen is opened
                        // without finishing this activity.
                        hideProgressBar();
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    }else {
                        hideProgressBar();
                        Log.e(TAG, "Error while verifying Email OTP" + jsonData);
                        // Every status other than 200 or 401 is reported as a wrong code.
                        showToast(true, "Email OTP not correct. Please verify and enter again.");
                    }
                }
            });
            // The returned string is ignored by the empty onPostExecute.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Sends the address passed as execute's first argument to the change-email endpoint; on 200 it
     * updates the shown address, the field and the resend allowance.
     */
    private class UpdateEmailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            final String newEmail = strings[0];
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("new_email_id", newEmail);
            }catch (Exception e) {
                Log.e(TAG, "Error while creating Update Email body - " + e.getMessage());
            }
            RequestBody bodyRequest = RequestBody.create(
                    APIConstants.CONTENT_TYPE, jsonObject.toString());
            Request request = new Request.Builder()
                    .url("https://exam-prep.example/api/change-email-id/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(bodyRequest)
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressBar();
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String jsonData = response.body().string();
                    // Unlike verification, the progress bar is hidden here once for every status
                    // before branching.
                    hideProgressBar();
                    if (response.code() == 200) {
                        EmailOTPActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // The message now shows the new address, and emailToSend is
                                    // updated to it.
                                    emailToSend = newEmail;
                                    txtEmailOTPMessage.setText(getResources().getString(R.string.email_otp_message, newEmail));
                                    showToast(true, "OTP has been sent to new Email");
                                    // Resetting gives the new address a fresh resend allowance.
                                    SharedPreferenceManager.getInstance(getApplicationContext()).resetEmailResendCounter();
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while updating Email - " + e.getMessage());
                                    showToast(true, "Error while updating Email");
                                }
                            }
                        });
                    } else if (response.code() == 401){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }else {
                        Log.e(TAG, "Error while updating Email - " + jsonData);
                        // Any status other than 200 or 401 is presented as the address possibly
                        // being registered already.
                        showToast(true, "Email entered might be already Registered.");
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Asks for a new code; the body is an empty JSON object, so the only request data is the
     * bearer token header.
     */
    private class ResendEmailOTPTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            JSONObject jsonObject = new JSONObject();
            RequestBody bodyRequest = RequestBody.create(
                    APIConstants.CONTENT_TYPE, jsonObject.toString());
            Request request = new Request.Builder()
                    .url("https://exam-prep.example/api/resend-email-verification-token/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(bodyRequest)
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressBar();
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String jsonData = response.body().string();
                    hideProgressBar();
                    // Success only shows a toast; the entered code is left in the field.
                    if (response.code() == 200) {
                        EmailOTPActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    showToast(true, "Email Verification OTP has been sent again");
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while resending Email OTP - " + e.getMessage());
                                    showToast(true, "Error while resending Email OTP");
                                }
                            }
                        });
                    } else if (response.code() == 401){
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }else {
                        Log.e(TAG, "Error while resending Email OTP" + jsonData);
                        showToast(true, "Error while resending Email OTP");
                    }
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    private void showOutOfOfficeHoursDialog(){
        // Built from the framework AlertDialog, not the AppCompat one used for the change-email
        // dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EmailOTPActivity.this);
        String otpSupportEmail = SharedPreferenceManager.getInstance(getApplicationContext()).getOTPContactMail();
        // The out_of_office string is filled with the stored support address.
        builder.setMessage(getResources().getString(R.string.out_of_office, otpSupportEmail));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setCancelable(false);
        builder.show();
    }

    private Boolean isValidEmail(String newEmail){
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(newEmail);
        return matcher.find() && matcher.group().equals(newEmail);
    }

    private void timerStart(long timeLengthMilli) {
        // CountDownTimer posts its callbacks to the creating thread's looper, here the UI thread,
        // so onTick and onFinish can update views directly.
        countDownTimer = new CountDownTimer(timeLengthMilli, 1000) {
            @Override
            public void onTick(long milliTillFinish) {
                // toSeconds truncates, so 45,800 ms left shows "Activating in 45 seconds".
                txtActivationTimer.setText("Activating in " + String.format(FORMAT, TimeUnit.MILLISECONDS.toSeconds(milliTillFinish)) + " seconds");
            }

            @Override
            public void onFinish() {
                // Setting the flag is what makes the call card's listener act; the timer text is
                // removed and the card shown at full opacity alongside it.
                countDownFinished = true;
                txtActivationTimer.setVisibility(View.GONE);
                cardCallUs.setAlpha(1.0f);
            }
        }.start();
    }
}
