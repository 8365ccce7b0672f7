/*
 * Holds the behaviour every screen shares. attachBaseContext applies the saved night mode,
 * onCreate creates the progress dialog, and isActivityRunning follows the lifecycle so late
 * callbacks can tell whether the screen is still showing. The bookmark and error-report calls use
 * one lazily built static OkHttp client and send the stored token as a Bearer header. Their
 * replies arrive on OkHttp threads and reach the screen only through showToast, which posts to the
 * UI thread. The file helpers search the subfolders of the app's download directory and open a
 * match through FileProvider, and LogoutTask wipes local state off the UI thread before restarting
 * at login.
 */
package com.tordero.iasprep.activity.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomProgressBar;
import com.tordero.iasprep.util.LocaleHelper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Base of every screen: progress dialog, toasts, the shared REST client, the saved language,
 * permissions, downloaded files, bookmarks and error records. The theme follows the saved night
 * mode flag.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * The storage and camera requests carry these two codes, so a subclass that handles permission
     * results can tell them apart.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 246;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 123;

    /**
     * Static, so every activity shares one client and its connection pool for the life of the
     * process.
     */
    private static OkHttpClient restClient;

    /**
     * True from onCreate until onStop, so callbacks that arrive later skip their dialogs.
     */
    protected Boolean isActivityRunning = false;
    /**
     * Neither this nor voiceSearch is assigned in this class, so both stay null unless a subclass
     * sets them, and the accessors below return whatever was set.
     */
    protected MaterialSearchView searchView;
    protected ImageView voiceSearch;
    /**
     * This is created in onCreate, so showProgressBar and hideProgressBar only work after onCreate
     * has run.
     */
    private CustomProgressBar customProgressBar;

    /**
     * The night mode is set before the base context is attached, so the first inflation already
     * uses it and no recreation is needed.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The preference manager is given newBase because the activity's own context is not
        // attached yet at this point.
        getDelegate().setLocalNightMode(SharedPreferenceManager.getInstance(newBase).isNightModeEnabled()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customProgressBar = new CustomProgressBar(this);
        isActivityRunning = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set again in onStart and onResume, so it turns true again when a stopped
        // screen comes back, not only on first creation.
        isActivityRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
    }

    @Override
    protected void onStop() {
        // The flag is cleared before super.onStop, so callbacks that check it see false as soon as
        // the screen starts to stop.
        isActivityRunning = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isActivityRunning = false;
        super.onDestroy();
    }

    public Boolean getActivityRunning() {
        return isActivityRunning;
    }

    public MaterialSearchView searchView() {
        return searchView;
    }

    public ImageView voiceSearch() {
        return voiceSearch;
    }

    /**
     * Safe from any thread; the toast is posted to the UI thread.
     */
    public void showToast(Boolean isPositive, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressBar() {
        // Posting to the UI thread lets OkHttp callbacks call this and hideProgressBar directly.
        // Hiding uses cancel on the same dialog instance.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customProgressBar.show();
            }
        });
    }

    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customProgressBar.cancel();
            }
        });
    }

    /**
     * One client for the whole app, with 60-second timeouts.
     */
    public OkHttpClient getRESTClient() {
        // The first caller builds the client and later callers reuse it. Connect, read and write
        // each time out after 60 seconds, and OkHttp may retry a request when the connection
        // fails.
        if (restClient == null) {
            restClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return restClient;
    }

    public void setIntentFlag(Intent intent) {
        // CLEAR_TOP removes every activity above the target when the target is already in the
        // stack. The bookmark calls use this when a 401 sends the user to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * A context in the saved language: "H" gives Hindi, "E" English, anything else this activity.
     */
    public Context setLocaleBasedOnPref() {
        Context context = null;
        try {
            UserInfo userInfo = SharedPreferenceManager.getInstance(this).getSavedUserInfo();
            // With no saved user info or no language, one of these calls throws. The catch logs
            // it, context stays null, and the activity itself is returned.
            if (userInfo.getPersonalInfo().getLanguage().equals("H")) {
                context = LocaleHelper.setLocale(this, "hi");
            } else if (userInfo.getPersonalInfo().getLanguage().equals("E")) {
                context = LocaleHelper.setLocale(this, "en");
            }
        } catch (Exception e) {
            Log.e(TAG, "No saved language - " + e.getMessage());
        }
        if (context != null) {
            return context;
        }
        return this;
    }

    /**
     * The saved language code ("E" or "H"); "E" while no user info is saved.
     */
    public String getLanguage() {
        UserInfo userInfo = SharedPreferenceManager.getInstance(this).getSavedUserInfo();
        // Each link is checked for null in turn, so a missing user, missing personal info or
        // missing language all give "E" without throwing.
        if (userInfo == null || userInfo.getPersonalInfo() == null || userInfo.getPersonalInfo().getLanguage() == null) {
            return "E";
        }
        return userInfo.getPersonalInfo().getLanguage();
    }

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public String loadJSON(String assetPath) {
        try {
            InputStream inputStream = getAssets().open(assetPath);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Error while reading " + assetPath + " - " + e.getMessage());
            return null;
        }
    }

    protected int getHeightforSwipeLayout() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // One ninth of the display height, in pixels and rounded down by integer division. A
        // 1920-pixel-tall display gives 213.
        return size.y / 9;
    }

    public int getScreenWidth() {
        // Both sizes come from the resources' display metrics and are measured in pixels.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Downloads go to the app's own folders, which need no storage permission from Android 10 on;
     * there the permission can no longer be granted, so it counts as granted.
     */
    public boolean isPermissionGranted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void askPermission() {
        // requestPermissions returns at once, and the user's answer arrives later under the
        // request code, so isPermissionGranted does not reflect it straight after this call.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
    }

    public boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void askCameraPermission() {
        // Like the storage request, this returns before the user answers and the answer comes back
        // under its own request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * Screens save into different "*_downloads" folders of the app's download directory, so every
     * folder there is searched. Null when the file is in none of them.
     */
    protected File getDownloadedFile(String fileName) {
        File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir can return null when external storage is unavailable, and listFiles
        // returns null when the directory cannot be listed. Both cases mean no file was found.
        if (downloadDir == null || downloadDir.listFiles() == null) {
            return null;
        }
        // The first folder that holds the name wins. File.listFiles promises no order, so when two
        // folders hold the same name either one may be returned.
        for (File folder : downloadDir.listFiles()) {
            File file = new File(folder, fileName);
            // Only subfolders are searched. A file saved directly in the download directory is not
            // found.
            if (folder.isDirectory() && file.exists()) {
                return file;
            }
        }
        return null;
    }

    public boolean fileExists(String fileName) {
        return getDownloadedFile(fileName) != null;
    }

    public void showOpenFileConfirmationDialog(final String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message shows the file name. Yes opens the file and No only closes the dialog.
        builder.setMessage(getResources().getString(R.string.base_open_file_message, fileName));
        builder.setPositiveButton(R.string.base_open_file_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFile(fileName);
            }
        });
        builder.setNegativeButton(R.string.base_open_file_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * For My Downloads; the lookup covers its folder too.
     */
    public void showDownloadedFileOpenConfirmationDialog(String fileName) {
        showOpenFileConfirmationDialog(fileName);
    }

    private void openFile(String fileName) {
        // The file is looked up again at tap time, so a file deleted while the dialog was open
        // gives the "File not found" toast.
        File file = getDownloadedFile(fileName);
        if (file == null) {
            showToast(true, "File not found");
            return;
        }
        // getUriForFile throws IllegalArgumentException unless this authority and the file's
        // folder are set up for a FileProvider in the app.
        Uri uri = FileProvider.getUriForFile(this, "com.tordero.iasprep.fileprovider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // The viewing app cannot read the app-private file without this temporary grant on the
        // content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(true, "No application found to open this file");
        }
    }

    public void addBookmark(String itemId, String itemType) {
        // The item type and id are placed in the URL path, and the same pair is sent again in the
        // JSON body built by sendBookmark.
        sendBookmark("https://coaching.example/api/bookmark/" + itemType + "/" + itemId + "/", itemId, itemType,
                "Bookmark added successfully", "Not able to add bookmark right now. Please try Syncing the bookmarks later.");
    }

    public void removeBookmark(String itemId, String itemType) {
        sendBookmark("https://coaching.example/api/remove-bookmark/" + itemType + "/" + itemId + "/", itemId, itemType,
                "Bookmark removed", "Not able to remove bookmark right now. Please try later.");
    }

    /**
     * A 200 whose body has a "success" key counts as done; a 401 opens login.
     */
    private void sendBookmark(String url, String itemId, String itemType, final String successMessage, final String failureMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", itemType);
        } catch (Exception e) {
            Log.e(TAG, "Error while creating bookmark body - " + e.getMessage());
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(APIConstants.CONTENT_TYPE, jsonObject.toString()))
                .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                .build();
        // Both callbacks run on OkHttp threads. They reach the user only through showToast, which
        // posts to the UI thread.
        getRESTClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request Failure - " + e.toString());
                showToast(false, failureMessage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                if (response.code() == 200) {
                    try {
                        // A 200 whose body lacks "success" or is not JSON falls through to the
                        // failure toast below.
                        if (new JSONObject(responseString).has("success")) {
                            showToast(true, successMessage);
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error while reading bookmark response - " + e.getMessage());
                    }
                    showToast(false, failureMessage);
                } else if (response.code() == 401) {
                    // A 401 opens login without any toast and leaves the stored token in place.
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    setIntentFlag(loginIntent);
                    startActivity(loginIntent);
                } else {
                    Log.e(TAG, "Error while updating bookmark " + responseString);
                    showToast(false, failureMessage);
                }
            }
        });
    }

    /**
     * Tells the user that the tapped content is for enrolled students only.
     */
    public void showPremiumMessage() {
        showPremiumMessage(findViewById(android.R.id.content));
    }

    /**
     * The same notice shown on the given view, for dialogs that cover the activity.
     */
    public void showPremiumMessage(View view) {
        Snackbar.make(view, getResources().getString(R.string.base_premium_message), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Sends an error report with the saved email as the username. Failures are only logged.
     */
    public void recordError(String title, String error, String data) {
        UserInfo userInfo = SharedPreferenceManager.getInstance(getApplicationContext()).getSavedUserInfo();
        JSONObject bodyMap = new JSONObject();
        try {
            // When no user info is saved, the report is sent with an empty username.
            bodyMap.put("username", userInfo == null ? "" : userInfo.getPersonalInfo().getEmail());
            bodyMap.put("description", title);
            bodyMap.put("error", error);
            bodyMap.put("data", data);
        } catch (Exception e) {
            Log.e(TAG, "Error while creating error record - " + e.getMessage());
        }
        Request request = new Request.Builder()
                .url("https://exam-portal.example/api/record-error/")
                .post(RequestBody.create(APIConstants.CONTENT_TYPE, bodyMap.toString()))
                .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                .build();
        // The outcome is only logged, so the user never sees whether the report arrived.
        getRESTClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Request Failure - " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = response.body().string();
                Log.d(TAG, "Error record response " + response.code() + " " + responseString);
            }
        });
    }

    public Bitmap takeScreenshot(View view) {
        // The bitmap takes the view's current width and height. createBitmap throws
        // IllegalArgumentException when either is 0, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public void showSnackBar(boolean isPositive, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public void showSearchFailure(String message, String button) {
        // The dialog has a single button labelled with the given text, and both that button and
        // cancelling only close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Slides the fragment in from the right over the container, on the back stack.
     */
    public void addFragmentFromRight(int containerId, Fragment fragment) {
        // The first two animations play for this add, and the last two play when the entry is
        // popped. Because of addToBackStack, pressing Back slides the fragment out to the right.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_right)
                .addToBackStack(null)
                .add(containerId, fragment)
                .commit();
    }

    /**
     * Slides the fragment out to the right and pops the entry addFragmentFromRight added.
     */
    public void removeFragmentFromRight(Fragment fragment) {
        // A null fragment, or one that is no longer added, is ignored, so a second call after
        // removal does nothing.
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fake_animation, R.anim.exit_to_right)
                    .remove(fragment)
                    .commit();
            // This pops the topmost back-stack entry, which is the one addFragmentFromRight pushed
            // only if nothing else was added on top since.
            getSupportFragmentManager().popBackStack();
        }
    }

    public void hideStatusBar() {
        // FLAG_FULLSCREEN hides the status bar for this window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Signs the user out: clears the saved preferences and the local database, then opens the
     * login screen in a new task. Callers show the progress bar first.
     */
    public class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Both clears run on the AsyncTask's background thread, away from the UI thread.
            SharedPreferenceManager.getInstance(getApplicationContext()).clearSharedPreference();
            VajiDataBaseHelper.getInstance(getApplicationContext()).clearDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread only after both clears have finished, so login
            // never opens while the old data is still present.
            hideProgressBar();
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
            // CLEAR_TASK removes every activity of the old task, so no signed-in screen remains
            // behind login.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }
    }
}
