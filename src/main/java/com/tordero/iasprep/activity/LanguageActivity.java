/*
 * Lets the user choose English or Hindi and stores the choice on the server, then locally. The
 * "language" intent extra decides the initial selection: "base_language" reflects the saved user's
 * language code, and any other value preselects English. Saving runs UpdateLanguageTask, which
 * PUTs the personal info as JSON. On 200 it saves the user info and moves to HomeActivity,
 * finishing this screen. A network failure opens a retry dialog that reruns the task.
 */
package com.tordero.iasprep.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.user.PersonalInfo;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LanguageActivity extends BaseActivity {

    private static String TAG = LanguageActivity.class.getSimpleName();

    String language;

    RadioGroup radioGroupLanguage;
    RadioButton englishLanguageOption;
    RadioButton hindiLanguageOption;

    RelativeLayout saveLanguageLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // The launching intent must carry extras with a "language" key; if there are no extras
        // this line throws.
        language = getIntent().getExtras().getString("language");

        setUpLanguage();

    }

    private void setUpLanguage() {

        radioGroupLanguage = (RadioGroup) findViewById(R.id.radioGroupLanguage);
        englishLanguageOption = (RadioButton) findViewById(R.id.englishLanguageOption);
        hindiLanguageOption = (RadioButton) findViewById(R.id.hindiLanguageOption);
        saveLanguageLayout = (RelativeLayout) findViewById(R.id.saveLanguageLayout);

        // In the "base_language" case, the saved user info must exist with personal info and a
        // language. A stored "E" selects English, and any other value selects Hindi.
        if (language.equals("base_language")) {

            UserInfo userInfo = SharedPreferenceManager.getInstance(getApplicationContext()).getSavedUserInfo();

            Log.e(TAG, "User Info -" + userInfo.getPersonalInfo().getUsernameType());

            if (userInfo.getPersonalInfo().getLanguage().equals("E"))
                radioGroupLanguage.check(R.id.englishLanguageOption);
            else
                radioGroupLanguage.check(R.id.hindiLanguageOption);

        } else {

            radioGroupLanguage.check(R.id.englishLanguageOption);

        }

        // Saving reads whichever option is checked at the moment the task runs.
        saveLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new UpdateLanguageTask().execute();

            }
        });

        englishLanguageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                radioGroupLanguage.check(R.id.englishLanguageOption);

            }
        });

        hindiLanguageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                radioGroupLanguage.check(R.id.hindiLanguageOption);

            }
        });

    }


    /**
     * Like the fetch task elsewhere, doInBackground only enqueues the OkHttp call and returns at
     * once. The result is handled in the callback and onPostExecute is empty.
     */
    private class UpdateLanguageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            UserInfo savedUserInfo = null;

            try {

                savedUserInfo = SharedPreferenceManager.getInstance(getApplicationContext()).getSavedUserInfo();

            } catch (Exception e) {

                android.util.Log.e(TAG, "Error while getting existing User Info");

            }

            final UserInfo userInfo = new UserInfo();

            // The saved personal info is reused and only its language is changed: "E" when English
            // is checked, "H" otherwise. It is then wrapped in a new UserInfo that holds just this
            // personal info.
            PersonalInfo personalInfo = savedUserInfo.getPersonalInfo();

            if (englishLanguageOption.isChecked())
                personalInfo.setLanguage("E");
            else
                personalInfo.setLanguage("H");

            userInfo.setPersonalInfo(personalInfo);

            RequestBody requestBody = null;

            try {

                // The request body is the serialised PersonalInfo alone, not the UserInfo wrapper
                // that is stored locally on success.
                requestBody = RequestBody.create(APIConstants.CONTENT_TYPE, new ObjectMapper().writeValueAsString(personalInfo));

            } catch (Exception e) {

                android.util.Log.e(TAG, "Error while creating request body for updating User Info");

            }

            Request request = new Request.Builder()
                    .url("https://app.example/api/personal-info/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .put(requestBody)
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    android.util.Log.e(TAG, "Request Failure - " + e.toString());

                    // Runs off the UI thread; the retry dialog is posted to the UI thread.
                    hideProgressBar();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            showNoInternetDialog();

                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read once, up front, so it can be logged in the generic error
                    // branch.
                    final String response1 = response.body().string();

                    // Only a 200 stores the updated user info locally. It then opens HomeActivity
                    // and finishes this screen, so back does not return here.
                    if (response.code() == 200) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    SharedPreferenceManager.getInstance(getApplicationContext()).saveUserInfo(userInfo);

                                    Intent intent= new Intent(getApplicationContext(), HomeActivity.class);
                                    setIntentFlag(intent);
                                    startActivity(intent);

                                    finish();


                                } catch (Exception e) {

                                    android.util.Log.e(TAG, "Error while updating User Language - " + e.getMessage());
                                    showToast(true, "Error while updating User Language");

                                }

                            }
                        });

                    } else if (response.code() == 401) {

                        // A 401 opens the login screen. Unlike the 200 case, this screen is not
                        // finished and no intent flags are set.
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));

                    } else if (response.code() == 400) {

                        android.util.Log.e(TAG, "Error while updating User Language");
                        showToast(true, "Error while updating User Language");

                    } else {

                        android.util.Log.e(TAG, "Error while updating User Language - " + response1);
                        showToast(true, "Error updating User Language");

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

    /**
     * The retry dialog cannot be cancelled. Its button shows the progress bar and sends the whole
     * update again with the current selection.
     */
    private void showNoInternetDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.disonnectmessage);
        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                showProgressBar();

                new UpdateLanguageTask().execute();

            }
        });
        builder.setCancelable(false);
        builder.show();

    }

}
