/*
 * Shows and edits the signed-in user's settings: profile fields loaded from the saved user info,
 * the app language choice, update notifications, reading font size and text-to-speech options.
 * Form edits stay in the views and two dirty flags, and only the Save button turns them into a PUT
 * of the personal info. Font size and TTS values are written to SharedPreferenceManager straight
 * from their popups. Password changes go through their own dialog and POST, and a success there
 * also marks the form dirty. Both network tasks enqueue OkHttp calls and handle the outcome in
 * callbacks: success goes through runOnUiThread, 401 goes to LoginActivity, and the progress bar
 * is hidden once a response is handled.
 */
package com.tordero.iasprep.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseActivity;
import com.tordero.iasprep.model.user.PersonalInfo;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

    private static String TAG = SettingsActivity.class.getSimpleName();

    RelativeLayout settingsLayout, saveSettingsLayout, logoutLayout;
    LinearLayout closeSetting;
    EditText userEmailText, userPhoneText, nameText, passwordText, fontSizeText;
    ImageView editNameImage, editPasswordImage, editFontSizeImage, editTTSImage;
    RadioGroup radioGroupLanguage;
    RadioButton firstLanguageOption, secondLanguageOption;
    Switch notificationsSwitch;
    CustomTextView appVersion, languageText, userText, phoneText, name, password, notification, save, logout;
    CustomTextView fontSizeHeader, ttsHeader;
    /**
     * isInfoUpdated gates the Save button. A language change, the notifications switch, a changed
     * name, an Apply in the font popup, opening the TTS popup or a successful password change sets
     * it, and nothing in this class clears it. isLanguageUpdated is true only while the last
     * tapped language option differs from the language the screen opened with, and it picks the
     * toast string after a save.
     */
    Boolean isInfoUpdated = false, isLanguageUpdated=false;
    /**
     * Language code captured once in onCreate. The language option listeners never change it, so
     * it always names the language the screen opened with.
     */
    String language;
    /**
     * Context returned by setLocaleBasedOnPref; most string lookups on this screen go through it
     * rather than the activity's own resources.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The locale context must be assigned before setUpSettings runs, because every label set
        // there is read through it.
        context = setLocaleBasedOnPref();
        language = getLanguage();
        setUpSettings();
    }

    /**
     * Binds every view, sets the labels from the locale context, and wires the listeners. It then
     * fills the form from the user info saved in SharedPreferenceManager and shows the app
     * version. The two try blocks fail separately, so a version lookup error never hides the form
     * and a user info error never blocks the version label.
     */
    private void setUpSettings() {

        settingsLayout = findViewById(R.id.settingsLayout);
        userEmailText = findViewById(R.id.userEmailText);
        userPhoneText = findViewById(R.id.userPhoneText);
        nameText = findViewById(R.id.nameText);
        editNameImage = findViewById(R.id.editNameImage);
        passwordText = findViewById(R.id.passwordText);
        editPasswordImage = findViewById(R.id.editPasswordImage);
        radioGroupLanguage = findViewById(R.id.radioGroupLanguage);
        firstLanguageOption = findViewById(R.id.firstLanguageOption);
        secondLanguageOption = findViewById(R.id.secondLanguageOption);
        notificationsSwitch = findViewById(R.id.notificationsSwitch);
        saveSettingsLayout = findViewById(R.id.saveSettingsLayout);
        logoutLayout = findViewById(R.id.logoutLayout);
        closeSetting = findViewById(R.id.closeSetting);
        appVersion = findViewById(R.id.appVersion);

        languageText = findViewById(R.id.languageText);
        userText = findViewById(R.id.userEmail);
        phoneText = findViewById(R.id.userPhone);
        name = findViewById(R.id.name);
        password = findViewById(R.id.passwordCustmText);
        notification = findViewById(R.id.notificationsText);
        save = findViewById(R.id.saveSettings);
        logout = findViewById(R.id.logoutButton);

        fontSizeText = findViewById(R.id.fontSizeText);
        editFontSizeImage = findViewById(R.id.editFontSizeImage);
        editTTSImage = findViewById(R.id.editTTSImage);
        fontSizeHeader = findViewById(R.id.fontSizeHeader);
        ttsHeader = findViewById(R.id.ttsHeader);

        // Labels are set in code from the locale context, replacing whatever text the layout
        // declares for them.
        languageText.setText(context.getResources().getString(R.string.settings_language));
        userText.setText(context.getResources().getString(R.string.settings_email));
        phoneText.setText(context.getResources().getString(R.string.settings_mobile));
        name.setText(context.getResources().getString(R.string.settings_name));
        password.setText(context.getResources().getString(R.string.settings_password));
        notification.setText(context.getResources().getString(R.string.settings_allow_notification));
        save.setText(context.getResources().getString(R.string.settings_save));
        logout.setText(context.getResources().getString(R.string.settings_logout));
        fontSizeHeader.setText(context.getResources().getString(R.string.settings_font_size));
        ttsHeader.setText(context.getResources().getString(R.string.settings_tts_header));


        editNameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateNameDialog();
            }
        });

        editPasswordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdatePasswordDialog();
            }
        });

        radioGroupLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isInfoUpdated = true;
            }
        });

        // Tapping the first option counts as a language change only when the screen did not open
        // with "E". For example, a screen opened with "H" gives true after this tap and false
        // again after a tap on the second option.
        firstLanguageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInfoUpdated = true;
                isLanguageUpdated = !"E".equals(language);
            }
        });

        // Mirrors the first option: tapping the second counts as a language change only when the
        // screen opened with "E".
        secondLanguageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInfoUpdated = true;
                isLanguageUpdated = "E".equals(language);
            }
        });

        notificationsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInfoUpdated = true;
            }
        });

        editFontSizeImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openFontSizePopUp();
            }
        });

        editTTSImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTTSCustomizePopUp();
            }
        });

        // Save sends a PUT only if something was marked dirty. Otherwise it shows a toast and
        // makes no request.
        saveSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isInfoUpdated) {
                    showProgressBar();
                    new PutUserInfoTask().execute();
                }
                else {
                    showToast(true,"Nothing found to be updated");
                }
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBar();
                new LogoutTask().execute();
            }
        });

        // Close starts HomeActivity through a new Intent with the flags from setIntentFlag, rather
        // than finishing this activity.
        closeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,HomeActivity.class);
                setIntentFlag(intent);
                startActivity(intent);
            }
        });

        // Any exception while reading or applying the saved user info skips the rest of this
        // block. In that case settingsLayout is never set visible here, and only the error toast
        // appears.
        try {

            UserInfo userInfo = SharedPreferenceManager.getInstance(getApplicationContext()).getSavedUserInfo();
            Log.e(TAG,"User Info -" + userInfo.getPersonalInfo().getUsernameType());
            // The email field is filled only for username type "E"; for any other type it keeps
            // its layout text.
            if(userInfo.getPersonalInfo().getUsernameType().equals("E")) {
                userEmailText.setText(userInfo.getPersonalInfo().getEmail());
            }

            userPhoneText.setText(userInfo.getPersonalInfo().getMobile());
            nameText.setText(userInfo.getPersonalInfo().getName());
            // The password box shows a fixed placeholder, never the stored password. Real changes
            // go through showUpdatePasswordDialog.
            passwordText.setText("dummy password");

            // Language "E" checks the first option; any other code, including an unexpected one,
            // checks the second.
            if(userInfo.getPersonalInfo().getLanguage().equals("E")) {
                radioGroupLanguage.check(R.id.firstLanguageOption);
            }
            else {
                radioGroupLanguage.check(R.id.secondLanguageOption);
            }

            if(userInfo.getPersonalInfo().getHasSubscribedForUpdates()) {
                notificationsSwitch.setChecked(true);
            }
            else {
                notificationsSwitch.setChecked(false);
            }

            // The saved reading size maps 14 to default and 16 to large, and any other value to
            // larger. openFontSizePopUp uses the same mapping.
            int fontSize = SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize();
            if(fontSize == 14) {
                fontSizeText.setText(context.getResources().getString(R.string.settings_font_default));
            }
            else if(fontSize == 16) {
                fontSizeText.setText(context.getResources().getString(R.string.settings_font_large));
            }
            else {
                fontSizeText.setText(context.getResources().getString(R.string.settings_font_larger));
            }

            settingsLayout.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            Log.e(TAG,"Error while setting user info from shared preferences - " + ex.getMessage());
            showToast(true,context.getResources().getString(R.string.settings_error));
        }

        // versionName from the package manager fills the settings_version format string. A lookup
        // failure only logs and leaves the label as it is.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersion.setText(getResources().getString(R.string.settings_version,version));
        }
        catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG,"Error while getting version - " + ex.getMessage());
        }
    }

    /**
     * Opens a dialog prefilled with the current name. Done stages the typed text in nameText and
     * marks the form dirty only when it differs from the current name. Nothing is sent to the
     * server until Save runs PutUserInfoTask, which reads nameText.
     */
    private void showUpdateNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.layout_new_name,null);
        builder.setView(dialogLayout);

        final EditText newNameText = dialogLayout.findViewById(R.id.newNameText);
        newNameText.setText(nameText.getText().toString());

        builder.setPositiveButton(context.getResources().getString(R.string.settings_dialog_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String typedName = newNameText.getText().toString();
                // Comparing against the current text keeps an unchanged Done from marking the form
                // dirty. The comparison is exact, so an edit that only adds spaces still counts as
                // a change.
                if(!nameText.getText().toString().equals(typedName)) {
                    isInfoUpdated = true;
                    nameText.setText(typedName);
                }
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.settings_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog newNameDialog = builder.create();
        newNameDialog.show();
    }

    /**
     * Collects the current password and the new one twice. Done checks that none of the three is
     * blank after trimming, then that the two new entries match exactly. Only then does it start
     * UpdatePasswordTask. An AlertDialog button closes the dialog, so after a validation toast the
     * user must reopen it and type again.
     */
    private void showUpdatePasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        final View dialogLayout = getLayoutInflater().inflate(R.layout.layout_new_password,null);
        builder.setView(dialogLayout);

        final EditText existingPasswordText = dialogLayout.findViewById(R.id.existingPasswordText);
        final EditText newPasswordText = dialogLayout.findViewById(R.id.newPasswordText);
        final EditText newPasswordConfirmText = dialogLayout.findViewById(R.id.confirmNewPasswordText);

        builder.setPositiveButton(context.getResources().getString(R.string.settings_dialog_done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String existingPassword = existingPasswordText.getText().toString();
                String newPassword = newPasswordText.getText().toString();
                String newPasswordConfirm = newPasswordConfirmText.getText().toString();
                // The blank check trims but the match check does not. For example, a new password
                // of "abc " with a confirmation of "abc" passes the first test and fails the
                // second.
                if(!existingPassword.trim().isEmpty() && !newPassword.trim().isEmpty() && !newPasswordConfirm.trim().isEmpty()) {
                    if(!newPassword.equals(newPasswordConfirm)) {
                        showToast(true,context.getResources().getString(R.string.password_mismatch));
                    }
                    else {
                        showProgressBar();
                        // Argument order matters: doInBackground reads params[0] as the existing
                        // password and params[1] as the new one.
                        new UpdatePasswordTask().execute(existingPassword,newPassword);
                    }
                }
                else {
                    showToast(true,context.getResources().getString(R.string.enter_all_values));
                }
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.settings_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog newPasswordDialog = builder.create();
        newPasswordDialog.show();
    }

    /**
     * Builds the updated personal info from the form and PUTs it. doInBackground only enqueues the
     * call and returns at once. All handling of the result happens in the OkHttp callbacks, not in
     * onPostExecute.
     */
    private class PutUserInfoTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            UserInfo existingUserInfo = null;
            try {
                existingUserInfo = SharedPreferenceManager.getInstance(getApplicationContext()).getSavedUserInfo();
            }
            catch (Exception ex) {
                Log.e(TAG,"Error while getting existing User Info");
            }

            // The PersonalInfo read from storage is edited in place and wrapped in a fresh
            // UserInfo. That fresh UserInfo, with only its personal info set here, is what gets
            // saved on a 200.
            final UserInfo userInfo = new UserInfo();
            PersonalInfo personalInfo = existingUserInfo.getPersonalInfo();
            personalInfo.setName(nameText.getText().toString());
            // The language code comes from the checked option: the first option gives "E",
            // anything else gives "H".
            if(firstLanguageOption.isChecked()) {
                personalInfo.setLanguage("E");
            }
            else {
                personalInfo.setLanguage("H");
            }
            personalInfo.setHasSubscribedForUpdates(notificationsSwitch.isChecked());
            userInfo.setPersonalInfo(personalInfo);

            RequestBody requestBody = null;

            try {
                // Jackson serializes only the PersonalInfo, not the wrapping UserInfo, as the JSON
                // body. If serialization throws, requestBody stays null.
                requestBody = RequestBody.create(APIConstants.CONTENT_TYPE,new ObjectMapper().writeValueAsString(personalInfo));
                Log.d(TAG,"Put User Info Request Body = " + new ObjectMapper().writeValueAsString(personalInfo));
            }
            catch (final Exception ex) {
                Log.e(TAG,"Error while creating request body for updating User Info");
            }

            // The saved token from SharedPreferenceManager goes in a Bearer Authorization header.
            Request request = new Request.Builder()
                    .url("https://api.example/api/personal-info/")
                    .addHeader("Authorization","Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .put(requestBody)
                    .build();

            // enqueue runs the call on OkHttp's own threads, so these callbacks arrive off the
            // main thread. That is why the success path and the retry dialog are posted with
            // runOnUiThread.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // When no response arrives, the retry dialog is offered, but only while
                    // isActivityRunning is true.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    hideProgressBar();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isActivityRunning)
                                showNoInternetDialogPut();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // A response body can be read only once, so it is kept in message for both
                    // logging and error parsing.
                    final String message = response.body().string();
                    Log.d(TAG,"Update User Info Response = " + message);

                    // Status handling: 200 saves and leaves, 401 goes to LoginActivity, 400 shows
                    // field errors, and any other code shows the generic error. hideProgressBar
                    // runs after every branch.
                    if(response.code() == 200) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SharedPreferenceManager.getInstance(getApplicationContext()).saveUserInfo(userInfo);
                                    Log.d(TAG,"Saving User Info from Settings Activity - " + message);
                                    // language was captured in onCreate, before any change. Once the
                                    // other language option has been tapped, the toast uses the save
                                    // string of the other of the two languages. Otherwise it uses
                                    // the string of the language the screen opened with. Codes
                                    // other than "E" or "H" show no toast.
                                    if(isLanguageUpdated)
                                    {
                                        if(language.equals("E")) {
                                            showToast(true,context.getResources().getString(R.string.user_info_save_hindi));
                                        }
                                        else if(language.equals("H")) {
                                            showToast(true,context.getResources().getString(R.string.user_info_save));
                                        }
                                    }
                                    else {
                                        if(language.equals("E")) {
                                            showToast(true,context.getResources().getString(R.string.user_info_save));
                                        }
                                        else if(language.equals("H")) {
                                            showToast(true,context.getResources().getString(R.string.user_info_save_hindi));
                                        }
                                    }
                                    // After a successful save, the screen moves to HomeActivity
                                    // with the flags from setIntentFlag.
                                    Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
                                    setIntentFlag(intent);
                                    startActivity(intent);
                                }
                                catch (Exception ex) {
                                    Log.e(TAG,"Error while updating User Info - " + ex.getMessage());
                                    showToast(true,context.getResources().getString(R.string.settings_error));
                                }
                            }
                        });
                    }
                    else if(response.code() == 401) {
                        // On 401 the user is sent to LoginActivity, with nothing saved.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }
                    else if(response.code() == 400) {
                        try{
                            // Takes the first message of errors.mobile, errors.language and
                            // errors.name, in that order, one per line. For example,
                            // {"errors":{"name":["Too short"]}} yields "Too short\n". A 400 body
                            // without an "errors" key shows no toast, and a body that is not JSON
                            // shows the generic error.
                            JSONObject jsonObject = new JSONObject(message);
                            StringBuilder errorMessage = new StringBuilder();
                            if(jsonObject.has("errors")) {
                                if(jsonObject.getJSONObject("errors").has("mobile")) {
                                    errorMessage.append(jsonObject.getJSONObject("errors").getJSONArray("mobile").get(0).toString());
                                    errorMessage.append("\n");
                                }
                                if(jsonObject.getJSONObject("errors").has("language")) {
                                    errorMessage.append(jsonObject.getJSONObject("errors").getJSONArray("language").get(0).toString());
                                    errorMessage.append("\n");
                                }
                                if(jsonObject.getJSONObject("errors").has("name")) {
                                    errorMessage.append(jsonObject.getJSONObject("errors").getJSONArray("name").get(0).toString());
                                    errorMessage.append("\n");
                                }
                                showToast(true,"Errors while updating user info - \n\n" + errorMessage.toString());
                            }
                        }
                        catch (Exception ex) {
                            Log.e(TAG,"Unexpected error while updating User Info" + message);
                            showToast(true,context.getResources().getString(R.string.settings_error));
                        }
                    }
                    else {
                        Log.e(TAG,"Error while updating User Info" + message);
                        showToast(true,context.getResources().getString(R.string.settings_error));
                    }
                    hideProgressBar();
                }
            });

            // The return value only reaches onPostExecute, which does nothing with it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * POSTs the old and new passwords. As in PutUserInfoTask, the call is only enqueued here, and
     * its outcome is handled in the callbacks.
     */
    private class UpdatePasswordTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {

            String existingPassword = params[0];
            String newPassword = params[1];

            // The body is a JSON object with the keys old_password and new_password.
            JSONObject jsonObject = new JSONObject();

            try{
                jsonObject.put("old_password",existingPassword);
                jsonObject.put("new_password",newPassword);
            }
            catch (Exception ex) {
                Log.e(TAG,"Error while creating body for update password");
            }

            RequestBody requestBody = RequestBody.create(APIConstants.CONTENT_TYPE,jsonObject.toString());
            Request request = new Request.Builder()
                    .url("https://api.example/api/change-password/")
                    .addHeader("Authorization","Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(requestBody)
                    .build();

            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG,"Request Failure - " + e.toString());
                    hideProgressBar();
                    showToast(true,context.getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String message = response.body().string();
                    // A success only shows a toast and sets isInfoUpdated. The next Save therefore
                    // sends a PUT even if nothing else was edited.
                    if(response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    showToast(true,context.getResources().getString(R.string.password_updated_successfully));
                                    isInfoUpdated = true;
                                }
                                catch (Exception ex) {
                                    Log.e(TAG,"Error while updating password - " + ex.getMessage());
                                    showToast(true,context.getResources().getString(R.string.password_error));
                                    recordError("updating password",ex.getMessage(),"");
                                }
                            }
                        });
                    }
                    else if(response.code() == 401) {
                        Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    }
                    else {
                        Log.e(TAG,"Error while updating password" + message);
                        showToast(true,context.getResources().getString(R.string.password_error));
                        recordError("updating password",message,"");
                    }
                    hideProgressBar();
                }
            });
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Modal retry dialog for a failed PUT. setCancelable(false) and a single positive button leave
     * retry as the only way out; retry shows the progress bar and starts a fresh PutUserInfoTask.
     */
    private void showNoInternetDialogPut() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setMessage(context.getResources().getString(R.string.disonnectmessage));
        builder.setPositiveButton(context.getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressBar();
                new PutUserInfoTask().execute();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Full-screen popup for choosing the reading font size. The radio buttons preview 14, 16 or 18
     * sp on sampleText. Apply writes the chosen size to SharedPreferenceManager at once, updates
     * fontSizeText and marks the form dirty. Closing with the close layout discards the choice.
     */
    private void openFontSizePopUp(){

        View view = getLayoutInflater().inflate(R.layout.layout_font_size_popup,null,false);

        final RadioGroup radioGroupFontSize = view.findViewById(R.id.radioGroupFontSize);
        final RadioButton largeFontOption = view.findViewById(R.id.largeFontOption);
        final RadioButton largerFontOption = view.findViewById(R.id.largerFontOption);
        final CustomTextView previewFontHeader = view.findViewById(R.id.previewFontHeader);
        final CustomTextView fontSizeSelectHeader = view.findViewById(R.id.fontSizeSelectHeader);
        final CustomTextView selectSizeHeader = view.findViewById(R.id.selectSizeHeader);
        final CustomTextView fontSizeDisclaimer = view.findViewById(R.id.fontSizeDisclaimer);
        final CustomTextView saveFontSize = view.findViewById(R.id.saveFontSize);
        final RadioButton defaultFontOption = view.findViewById(R.id.defaultFontOption);
        final CustomTextView sampleText = view.findViewById(R.id.sampleText);
        final RelativeLayout saveFontSizeLayout = view.findViewById(R.id.saveFontSizeLayout);
        final LinearLayout closePopUpLayout = view.findViewById(R.id.closePopUpLayout);

        largeFontOption.setText(context.getResources().getString(R.string.settings_font_large));
        largerFontOption.setText(context.getResources().getString(R.string.settings_font_larger));
        previewFontHeader.setText(context.getResources().getString(R.string.settings_font_preview));
        fontSizeSelectHeader.setText(context.getResources().getString(R.string.settings_font));
        selectSizeHeader.setText(context.getResources().getString(R.string.settings_select_font_size));
        fontSizeDisclaimer.setText(context.getResources().getString(R.string.settings_font_disclaimer));
        saveFontSize.setText(context.getResources().getString(R.string.settings_apply));
        defaultFontOption.setText(context.getResources().getString(R.string.settings_font_default));
        sampleText.setText(context.getResources().getString(R.string.settings_font_preview_text));

        // The last argument makes the popup focusable, so it takes touch and key input while it is
        // shown over the decor view.
        final PopupWindow pw = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
        pw.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);

        // The option is preselected from the saved size before the listener is attached, so this
        // initial check does not fire onCheckedChanged. Any size other than 14 or 16 preselects
        // larger.
        int textSize = SharedPreferenceManager.getInstance(getApplicationContext()).getReadingFontSize();
        String previewText;
        if(textSize==14) {
            radioGroupFontSize.check(R.id.defaultFontOption);
            previewText = context.getResources().getString(R.string.settings_font_default);
        }
        else if(textSize==16) {
            radioGroupFontSize.check(R.id.largeFontOption);
            previewText = context.getResources().getString(R.string.settings_font_large);
        }
        else {
            radioGroupFontSize.check(R.id.largerFontOption);
            previewText = context.getResources().getString(R.string.settings_font_larger);
        }

        // settings_font_preview is a format string that takes the size name. For example, a saved
        // size of 16 shows the large label.
        previewFontHeader.setText(context.getResources().getString(R.string.settings_font_preview,previewText));
        sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);

        radioGroupFontSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.largeFontOption) {
                    previewFontHeader.setText(context.getResources().getString(R.string.settings_font_preview,getResources().getString(R.string.settings_font_large)));
                    sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                }
                else if (checkedId == R.id.largerFontOption) {
                    previewFontHeader.setText(context.getResources().getString(R.string.settings_font_preview,getResources().getString(R.string.settings_font_larger)));
                    sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                }
                else {
                    previewFontHeader.setText(context.getResources().getString(R.string.settings_font_preview,getResources().getString(R.string.settings_font_default)));
                    sampleText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                }
            }
        });

        // Apply maps the checked option back to 16, 18 or 14. The final branch also covers the
        // case where no option is checked.
        saveFontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(largeFontOption.isChecked()) {
                    fontSizeText.setText(context.getResources().getString(R.string.settings_font_large));
                    SharedPreferenceManager.getInstance(getApplicationContext()).setReadingFontSize(16);
                }
                else if(largerFontOption.isChecked()) {
                    fontSizeText.setText(context.getResources().getString(R.string.settings_font_larger));
                    SharedPreferenceManager.getInstance(getApplicationContext()).setReadingFontSize(18);
                }
                else {
                    fontSizeText.setText(context.getResources().getString(R.string.settings_font_default));
                    SharedPreferenceManager.getInstance(getApplicationContext()).setReadingFontSize(14);
                }
                isInfoUpdated = true;
                pw.dismiss();
            }
        });

        closePopUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    /**
     * Popup for text-to-speech accent, speech rate and pitch. Each control writes to
     * SharedPreferenceManager as soon as it changes, so there is no Apply step and closing keeps
     * the values. Opening the popup alone marks the form dirty.
     */
    private void openTTSCustomizePopUp() {

        isInfoUpdated = true;
        View view = getLayoutInflater().inflate(R.layout.layout_tts_customize_popup,null,false);

        final RadioGroup radioGroupTTSAccent = view.findViewById(R.id.radioGroupTTSAccent);
        final SeekBar sbSpeechRate = view.findViewById(R.id.sbSpeechRate);
        final SeekBar sbPitch = view.findViewById(R.id.sbPitch);
        CustomTextView ttsCustomizeHeader = view.findViewById(R.id.ttsCustomizeHeader);
        CustomTextView ttsLanguageHeader = view.findViewById(R.id.ttsLanguageHeader);
        RadioButton hindiOption = view.findViewById(R.id.hindiOption);
        RadioButton englishOption = view.findViewById(R.id.englishOption);
        CustomTextView ttsSpeechRateHeader = view.findViewById(R.id.ttsSpeechRateHeader);
        CustomTextView ttsPitchHeader = view.findViewById(R.id.ttsPitchHeader);
        CustomTextView ttsDisclaimer = view.findViewById(R.id.ttsDisclaimer);
        CustomTextView txtPlayTTS = view.findViewById(R.id.txtPlayTTS);
        CustomTextView txtResetTTS = view.findViewById(R.id.txtResetTTS);
        RelativeLayout playTTSLayout = view.findViewById(R.id.playTTSLayout);
        RelativeLayout resetTTSLayout = view.findViewById(R.id.resetTTSLayout);
        LinearLayout closePopUpLayout = view.findViewById(R.id.closePopUpLayout);

        final PopupWindow pw = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,true);
        pw.showAtLocation(getWindow().getDecorView(),Gravity.CENTER,0,0);
        ttsCustomizeHeader.setText(context.getResources().getString(R.string.settings_tts_header));
        ttsLanguageHeader.setText(context.getResources().getString(R.string.settings_tts_language));
        hindiOption.setText(context.getResources().getString(R.string.settings_tts_language_hindi));
        englishOption.setText(context.getResources().getString(R.string.settings_tts_language_english));
        ttsSpeechRateHeader.setText(context.getResources().getString(R.string.settings_tts_speech_rate));
        ttsPitchHeader.setText(context.getResources().getString(R.string.settings_tts_pitch));
        ttsDisclaimer.setText(context.getResources().getString(R.string.settings_tts_disclaimer));
        txtPlayTTS.setText(context.getResources().getString(R.string.settings_tts_play));
        txtResetTTS.setText(context.getResources().getString(R.string.settings_tts_reset));

        // The accent is checked before its listener is attached, so opening the popup neither
        // rewrites the locale nor shows the accent toast. Any stored locale other than
        // Locale.ENGLISH checks hindiOption.
        if(SharedPreferenceManager.getInstance(getApplicationContext()).getLocale().equals(Locale.ENGLISH)) {
            radioGroupTTSAccent.check(R.id.englishOption);
        }
        else {
            radioGroupTTSAccent.check(R.id.hindiOption);
        }

        // setProgress runs before the listener is attached, so loading the saved rate does not
        // write it back. For example, a stored rate of 0.9 places the bar at 45.
        float speechRate = SharedPreferenceManager.getInstance(getApplicationContext()).getSpeechRate();
        sbSpeechRate.setMax(100);
        sbSpeechRate.setProgress(getSeekBarValuefromSpeechRate(speechRate));
        sbSpeechRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is stored as 1, so the lowest stored rate is 0.02 rather than 0. The
                // highest is 2.0, at progress 100.
                if(progress==0) {
                    progress = 1;
                }
                SharedPreferenceManager.getInstance(getApplicationContext()).setSpeechRate(getSpeechRateFromSeekBarValue(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        float pitch = SharedPreferenceManager.getInstance(getApplicationContext()).getPitch();
        sbPitch.setMax(100);
        sbPitch.setProgress(getSeekBarValuefromPitch(pitch));
        sbPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Pitch uses the same clamp: the lowest stored value is 0.02, and the highest is
                // 2.0.
                if(progress==0) {
                    progress = 1;
                }
                SharedPreferenceManager.getInstance(getApplicationContext()).setPitch(getPitchFromSeekBarValue(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        playTTSLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTSManager.getInstance().speak(getApplicationContext(),context.getResources().getString(R.string.settings_tts_default_string));
            }
        });

        // Reset stores rate 0.9 and pitch 1.0, then moves the bars to 45 and 50. The listeners are
        // attached by now, so a moved bar writes its derived value back (45 gives 0.9 and 50 gives
        // 1.0). The accent resets to hindiOption on API 24 (N) and later, and to englishOption
        // before that. When that check changes the selection, the accent listener also fires,
        // showing its toast and clearing the TTS error flag.
        resetTTSLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float speechRate = 0.9f;
                float pitch = 1.0f;
                SharedPreferenceManager.getInstance(getApplicationContext()).setSpeechRate(speechRate);
                SharedPreferenceManager.getInstance(getApplicationContext()).setPitch(pitch);
                sbSpeechRate.setProgress(getSeekBarValuefromSpeechRate(speechRate));
                sbPitch.setProgress(getSeekBarValuefromPitch(pitch));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).setLocale("hindi");
                    radioGroupTTSAccent.check(R.id.hindiOption);
                }
                else {
                    SharedPreferenceManager.getInstance(getApplicationContext()).setLocale("english");
                    radioGroupTTSAccent.check(R.id.englishOption);
                }
            }
        });

        // Each accent change stores "english" or "hindi", shows a toast built from
        // setting_tts_accent and the option label, and calls updateErrorWhileTTS(false).
        radioGroupTTSAccent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.englishOption) {
                    SharedPreferenceManager.getInstance(getApplicationContext()).setLocale("english");
                    showToast(true,context.getResources().getString(R.string.setting_tts_accent) + " " + context.getResources().getString(R.string.settings_tts_language_english));
                }
                else {
                    SharedPreferenceManager.getInstance(getApplicationContext()).setLocale("hindi");
                    showToast(true,context.getResources().getString(R.string.setting_tts_accent) + " " + context.getResources().getString(R.string.settings_tts_language_hindi));
                }
                SharedPreferenceManager.getInstance(getApplicationContext()).updateErrorWhileTTS(false);
            }
        });

        closePopUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    // Seek bar progress 0..100 maps linearly to a rate/pitch of 0.0..2.0
    public float getSpeechRateFromSeekBarValue(int progress) {
        // For example, progress 45 gives 90/100 = 0.9, and progress 1 gives 0.02.
        return (float)progress*2/100;
    }

    /**
     * Inverse of getSpeechRateFromSeekBarValue, truncated toward zero by the int cast. For
     * example, rate 0.9 gives 45, and rate 0.99 gives 49.49… and so 49. A rate above 2.0 gives
     * more than 100, which SeekBar clamps to its max.
     */
    public int getSeekBarValuefromSpeechRate(float rate) {
        return (int) (rate * 100/2);
    }

    /**
     * Uses the same formula as the rate, so pitch 1.0 gives 50.
     */
    public int getSeekBarValuefromPitch(float pitch) {
        return (int) (pitch * 100/2);
    }

    /**
     * For example, progress 50 gives pitch 1.0, and the clamped minimum progress of 1 gives 0.02.
     */
    public float getPitchFromSeekBarValue(int progress) {
        return (float) progress*2/100;
    }
}
