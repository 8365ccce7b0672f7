/*
 * Both actions follow the same path. A click checks the fields on the UI thread and shows the
 * progress bar, then starts an AsyncTask whose doInBackground only builds a request and enqueues
 * it on BaseActivity's shared OkHttp client. The reply arrives on an OkHttp worker thread, so
 * every UI effect goes through the base class's thread-posting helpers or through runOnUiThread.
 * Every callback path hides the progress bar before it handles the outcome. Status 200 is success,
 * 400 is a server-side validation message, and anything else, including an unparsable body, ends
 * in a generic failure dialog.
 */
package com.tordero.iasprep.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sign-in with username (email or mobile) and password. A successful login replaces whatever the
 * previous user left behind and opens the home screen in a new task. "Forgot password" sends an
 * OTP to the username and opens ChangePassword for it.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    EditText username, password;
    Button loginButton;
    TextView forgotPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpLogin();
    }

    private void setUpLogin() {
        username = findViewById(R.id.loginUsername);
        password = findViewById(R.id.loginPassword);
        loginButton = findViewById(R.id.loginButton);
        forgotPassword = findViewById(R.id.forgotPassword);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username is trimmed before it is sent, but the password is sent exactly as
                // typed. Trimming the password only serves to reject one that is all whitespace.
                String usernameValue = username.getText().toString().trim();
                String passwordValue = password.getText().toString();
                if (usernameValue.length() != 0 && passwordValue.trim().length() != 0) {
                    // The progress bar is shown before the task starts. Every response and failure
                    // path in the task's callbacks hides it again.
                    showProgressBar();
                    // doInBackground returns as soon as the request is enqueued. The network call
                    // itself runs on OkHttp's threads, not on the AsyncTask thread.
                    new LoginTask().execute(usernameValue, passwordValue);
                } else {
                    showToast(true, "Please enter all values");
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String usernameValue = username.getText().toString().trim();
                // Only the username is needed here. An empty one shows the hint toast and sends
                // nothing.
                if (usernameValue.length() != 0) {
                    showProgressBar();
                    new ForgotPasswordTask().execute(usernameValue);
                } else {
                    showToast(true, getResources().getString(R.string.login_enter_username));
                }
            }
        });
    }

    /**
     * Dismiss-only dialog, posted to the UI thread because OkHttp callbacks call it.
     */
    private void showLoginFailureResult(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isActivityRunning turns false in onStop, so a reply that arrives after the
                // screen has gone to the background shows no dialog.
                if (!isActivityRunning) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage(message);
                // "Try Again" only closes the dialog. No request is sent again until the user taps
                // the button once more.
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
     * Arguments: username, password. Body {"username","password"}; a 200 carries {"token"}.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // If building the body fails, the error is only logged and the request still goes out
            // with the fields added so far.
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("username", strings[0]);
                jsonBody.put("password", strings[1]);
            } catch (Exception e) {
                Log.e(TAG, "Error while creating body for login");
            }
            // The body is the JSON text, sent with APIConstants.CONTENT_TYPE as its media type.
            RequestBody body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonBody.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/api/login/")
                    .post(body)
                    .build();
            // enqueue runs the call asynchronously, and both callbacks run on OkHttp dispatcher
            // threads.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // onFailure means no HTTP response came back at all, such as a lost connection
                    // or a timeout. It ends in the disconnect toast, not a dialog.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    hideProgressBar();
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string once, before any status check, because
                    // OkHttp's string() consumes it. Every branch below can then log it.
                    String message = response.body().string();
                    hideProgressBar();
                    try {
                        // A body that is not JSON throws here and goes to the catch, which shows
                        // the generic login error whatever the status code was.
                        JSONObject responseBody = new JSONObject(message);
                        if (response.code() == 200) {
                            // getString throws when a 200 has no "token" field, and that case also
                            // ends in the generic error dialog.
                            final String token = responseBody.getString("token");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The previous user's profile, flags, cached lists and tests
                                    // go, so nothing of theirs shows before the new profile
                                    // arrives.
                                    SharedPreferenceManager.getInstance(getApplicationContext()).clearSharedPreference();
                                    VajiDataBaseHelper.getInstance(getApplicationContext()).clearDB();
                                    // The token is stored only after both clears, so clearing the
                                    // preferences cannot remove the token that was just received.
                                    SharedPreferenceManager.getInstance(getApplicationContext()).setToken(token);
                                    Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                    // NEW_TASK together with CLEAR_TASK makes home the root of a
                                    // fresh task, so pressing Back from home returns neither here
                                    // nor to the splash screen.
                                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(homeIntent);
                                    finish();
                                }
                            });
                        } else if (response.code() == 400) {
                            Log.e(TAG, "Error while logging in" + message);
                            // For a 400 the toast shows the first entry of errors.__all__. If the
                            // body has another shape, the JSON exception falls through to the
                            // generic dialog.
                            showToast(true, responseBody.getJSONObject("errors").getJSONArray("__all__").get(0).toString());
                        } else {
                            Log.e(TAG, "Error while logging in" + message);
                            showLoginFailureResult(getResources().getString(R.string.login_error));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while logging in" + message);
                        showLoginFailureResult(getResources().getString(R.string.login_error));
                    }
                }
            });
            // Neither task defines onPostExecute, so this return value is never used, and all
            // results are handled in the callbacks.
            return "kuchbhi";
        }
    }

    /**
     * Asks the server to send a reset OTP to the username, then opens ChangePassword for it.
     */
    private class ForgotPasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            final String registeredUsername = strings[0];
            // If the package lookup fails, version keeps its default and the request is still
            // sent.
            String version = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The username goes out form-encoded here, while login sends a JSON body.
            FormBody formBody = new FormBody.Builder()
                    .add("username", registeredUsername)
                    .build();
            Request request = new Request.Builder()
                    .url("https://backend.example/api/forgot-password/" + "?version=" + version)
                    .post(formBody)
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    hideProgressBar();
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String message = response.body().string();
                    hideProgressBar();
                    try {
                        JSONObject responseBody = new JSONObject(message);
                        // Success needs a 200, a "status" field and that exact status value. A 200
                        // with any other status falls through to the last branch and gets the
                        // generic dialog.
                        if (response.code() == 200 && responseBody.has("status")
                                && responseBody.getString("status").equals("forgot_password_otp_sent")) {
                            // The username is placed into the forgot_password_message string, so
                            // the toast names where the OTP went.
                            showToast(true, getResources().getString(R.string.forgot_password_message, registeredUsername));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent changePasswordIntent = new Intent(LoginActivity.this, ChangePassword.class);
                                    // The username travels under the REGISTEREDNO extra. This
                                    // screen is not finished, so Back from ChangePassword returns
                                    // to login.
                                    changePasswordIntent.putExtra("REGISTEREDNO", registeredUsername);
                                    startActivity(changePasswordIntent);
                                }
                            });
                        } else if (response.code() == 400) {
                            Log.e(TAG, "Error while calling forgot password" + message);
                            // A 400 is read as an unregistered username, whatever the body says.
                            showLoginFailureResult("Please enter a registered mail id.");
                        } else {
                            Log.e(TAG, "Error while calling forgot password" + message);
                            showLoginFailureResult("Error while calling reset password");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while calling forgot password" + message);
                        showLoginFailureResult("Error while calling reset password");
                    }
                }
            });
            return "kuchbhi";
        }
    }
}
