/*
 * Lets a user who has asked for a password reset enter the one-time code and a new password, and
 * lets them ask the backend to resend the code. Both buttons read the username passed in the
 * launching intent's extras, show the progress bar and start an AsyncTask. That task's
 * doInBackground only builds an OkHttp POST and enqueues it, so the request and its callbacks run
 * on OkHttp's threads. The callbacks hide the progress bar when they finish and report outcomes by
 * toast or by a dismissible failure dialog. On a network failure they show a non-cancelable dialog
 * whose Try Again repeats the same request with the same arguments.
 */
package com.tordero.iasprep.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ChangePassword extends BaseActivity {

    private static String TAG = ChangePassword.class.getSimpleName();
    EditText otp, newPassword, confirmPassword;
    Button submit, resendOtp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, so older devices skip this block and keep the
        // theme's status bar; the window is adjusted before super.onCreate and before the content
        // view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_change_password);
        // Must follow setContentView, because setUpChangePassword looks up views from
        // R.layout.layout_change_password and would get nulls before the layout is inflated.
        setUpChangePassword();
    }

    private void setUpChangePassword() {
        otp = findViewById(R.id.forgotOtp);
        newPassword = findViewById(R.id.newPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        submit = findViewById(R.id.submit_password);
        resendOtp = findViewById(R.id.resend_forgot_otp);

        // The registered username comes from the "REGISTEREDNO" extra and is captured as a final
        // local, so both click listeners, and every retry they start, send the same value.
        Bundle extras = getIntent().getExtras();
        final String username = extras.getString("REGISTEREDNO");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otpValue = otp.getText().toString().trim();
                String newPasswordValue = newPassword.getText().toString().trim();
                String confirmPasswordValue = confirmPassword.getText().toString().trim();

                // All three fields are trimmed first, so input of only spaces counts as empty; the
                // mismatch check compares the trimmed passwords, so "abc " and "abc" are treated
                // as equal.
                if (otpValue.length() != 0 && newPasswordValue.length() != 0 && confirmPasswordValue.length() != 0) {
                    if (!newPasswordValue.equals(confirmPasswordValue))
                        showToast(true, getResources().getString(R.string.password_mismatch));
                    else {
                        showProgressBar();
                        // Argument order matters: UpdatePasswordTask reads strings[0] as the OTP,
                        // strings[1] as the new password and strings[2] as the username.
                        new UpdatePasswordTask().execute(otpValue, newPasswordValue, username);
                    }
                } else {
                    // An empty field stops the flow here with a fixed toast, before any progress
                    // bar or network call.
                    showToast(true, "Please enter all values");
                }
            }
        });

        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressBar();
                // Resending needs no field input; it re-requests the code for the same username
                // captured above.
                new ForgotPasswordTask().execute(username);
            }
        });
    }

    /**
     * The dialog is posted through runOnUiThread because this is called from OkHttp callback
     * threads; Try Again here only closes the dialog and resends nothing, and the dialog can also
     * be cancelled.
     */
    private void showForgotPasswordFailureResult(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
                builder.setMessage(message);
                builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    /**
     * Reached from the UpdatePasswordTask failure callback on the UI thread. The dialog cannot be
     * cancelled, so Try Again is the only way out; it shows the progress bar and re-runs the
     * update with the original OTP, password and username.
     */
    private void showNoInternetDialogForgotPassword(final String otp, final String new_password, final String username) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressBar();
                new UpdatePasswordTask().execute(otp, new_password, username);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same retry pattern as showNoInternetDialogForgotPassword, but for resending the code: Try
     * Again repeats ForgotPasswordTask for the same number.
     */
    private void showNoInternetDialog(final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showProgressBar();
                new ForgotPasswordTask().execute(number);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Posts the OTP, new password and username as form fields and interprets the JSON reply; the
     * AsyncTask serves only to enqueue the call.
     */
    private class UpdatePasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... strings) {
            final String otp = strings[0];
            final String new_password = strings[1];
            final String username = strings[2];

            FormBody formBody = new FormBody.Builder()
                    .add("otp", otp)
                    .add("new_password", new_password)
                    .add("username", username)
                    .build();
            Request request = new Request.Builder()
                    .url("https://backend.example/api/validate-forgot-password-otp/")
                    .post(formBody)
                    .build();
            // enqueue returns at once, so doInBackground finishes before any reply; onFailure and
            // onResponse run later on an OkHttp thread, which is why the retry dialog is posted
            // through runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    // Connection-level failures such as no network or a timeout arrive here; HTTP
                    // error codes arrive in onResponse instead.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternetDialogForgotPassword(otp, new_password, username);
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once into a string before the status check, so the same
                    // text can be parsed and logged in every branch; a body that is not JSON makes
                    // JSONObject throw and jumps to the catch.
                    String message = response.body().string();
                    try {
                        JSONObject responseBody = new JSONObject(message);
                        if (response.code() == 200) {
                            Log.e(TAG, "Forgot -" + responseBody);
                            if (responseBody.has("success")) {
                                // Success is recognised only by this exact text in the success
                                // field; any other 200 reply leaves the screen open and shows
                                // nothing.
                                if (responseBody.getString("success").equals("Password Reset is successful")) {
                                    showToast(true, "Password reset successfully. You can login now.");
                                    finish();
                                }
                            }
                        } else {
                            // A 400 reply is expected to carry errors.__all__ as an array and its
                            // first entry is shown, e.g. {"errors":{"__all__":["Invalid OTP"]}}
                            // shows Invalid OTP; if that shape is absent the JSON getters throw
                            // and the catch only logs.
                            if (response.code() == 400) {
                                Log.e(TAG, "Error while calling reset password" + message);
                                JSONObject errorJson = responseBody.getJSONObject("errors");
                                errorJson.getString("__all__");
                                showToast(true, errorJson.getJSONArray("__all__").get(0).toString());
                            } else {
                                Log.e(TAG, "Error while calling reset password" + message);
                                showForgotPasswordFailureResult("Error while calling reset password");
                            }
                        }
                    } catch (Exception e) {
                        // Parse and shape errors are only logged; the user sees no message, but
                        // the progress bar is still hidden below.
                        Log.e(TAG, "Error while calling reset password" + message);
                    }
                    hideProgressBar();
                }
            });
            // The returned string is not used: onPostExecute is empty and all results are handled
            // in the callbacks above.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }


    /**
     * Asks the backend to send a new reset code for the username, adding the app's versionName as
     * a query parameter.
     */
    private class ForgotPasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(final String... strings) {

            final String registeredUsername = strings[0];
            // If the package lookup fails, version stays empty and the URL ends in ?version= with
            // no value; a versionName v gives .../forgot-password/?version=v.
            String version = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            FormBody formBody = new FormBody.Builder()
                    .add("username", registeredUsername)
                    .build();
            String FORGOT_PASSWORD_URL = "https://backend.example/api/forgot-password/" + "?version=" + version;
            Request request = new Request.Builder()
                    .url(FORGOT_PASSWORD_URL)
                    .post(formBody)
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternetDialog(registeredUsername);
                        }
                    });
                    hideProgressBar();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String message = response.body().string();
                    try {
                        JSONObject responseBody = new JSONObject(message);
                        Log.e(TAG, "Response -" + responseBody);
                        if (response.code() == 200) {
                            // Only a 200 reply whose status is forgot_password_otp_sent produces
                            // the confirmation toast, with the username formatted into
                            // R.string.forgot_password_message; other 200 replies are silent.
                            if (responseBody.has("status") && responseBody.getString("status").equals("forgot_password_otp_sent")) {
                                showToast(true, getResources().getString(R.string.forgot_password_message, registeredUsername));
                            }
                        } else {
                            // Any 400 is reported with one fixed message rather than the server's
                            // text; every other non-200 code and any parse failure get the generic
                            // failure dialog.
                            if (response.code() == 400) {
                                Log.e(TAG, "Error while calling reset password" + message);
                                showForgotPasswordFailureResult("Please enter a registered mail id.");
                            } else {
                                Log.e(TAG, "Error while calling reset password" + message);
                                showForgotPasswordFailureResult("Error while calling reset password");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while calling reset password" + message);
                        showForgotPasswordFailureResult("Error while calling reset password");
                    }
                    // Runs after every branch of the try, including parse failures, so the
                    // progress bar shown by the click or by the retry dialog is cleared once the
                    // reply has been handled.
                    hideProgressBar();
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
