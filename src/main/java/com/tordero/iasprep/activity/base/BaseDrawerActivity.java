/*
 * Gives every drawer-based screen a shared frame: a toolbar, a search box with a voice button, and
 * a navigation drawer around the subclass's own layout. setContentView wraps the subclass layout
 * and wires up search. setupDrawer builds the drawer menu with titles in the user's chosen
 * language and sends item clicks to other screens, external links, or mode switches that restart
 * the home screen. updateUserInfo fetches the profile over the network, caches it, then opens an
 * email or mobile OTP screen, asks for a new password, or fills the drawer header and rebuilds the
 * drawer. Call setContentView before setupDrawer, updateName or the options menu, since they read
 * the views and the context field set up there.
 */
package com.tordero.iasprep.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.AttemptHistoryActivity;
import com.tordero.iasprep.activity.ClassScheduleActivity;
import com.tordero.iasprep.activity.ContactUsActivity;
import com.tordero.iasprep.activity.EmailOTPActivity;
import com.tordero.iasprep.activity.FaqActivity;
import com.tordero.iasprep.activity.HomeActivity;
import com.tordero.iasprep.activity.LanguageActivity;
import com.tordero.iasprep.activity.LoginActivity;
import com.tordero.iasprep.activity.MobileOTPActivity;
import com.tordero.iasprep.activity.MyDownloadsActivity;
import com.tordero.iasprep.activity.SearchResultActivity;
import com.tordero.iasprep.activity.SettingsActivity;
import com.tordero.iasprep.activity.bookmarks.BookmarksActivity;
import com.tordero.iasprep.activity.mcq.LiveTestListActivity;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.APIConstants;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.LocaleHelper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.SharedPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Abstract, so only concrete screens are started; each one passes its own layout to setContentView
 * and decides when to call setupDrawer, updateName or updateUserInfo.
 */
public abstract class BaseDrawerActivity extends BaseActivity {

    /**
     * Assigned only in setupDrawer, so every closeDrawer call in the navigation listener needs
     * setupDrawer to have run first.
     */
    protected DrawerLayout drawer;
    protected NavigationView drawerNavigationView;
    /**
     * Kept as a field so a later setupDrawer call can detach the previous toggle before attaching
     * a new one.
     */
    protected ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Request code that onActivityResult matches to pick out the speech recognizer's reply from
     * other activity results.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    protected Toolbar toolbar;
    SharedPreferences preferences;
    /**
     * Read at each setupDrawer call; it picks the menu resource and tells the night-mode click
     * which way to flip the stored setting.
     */
    Boolean isNightModeEnable;
    /**
     * isExclusiveMode and isInternalStudent are reloaded from SharedPreferenceManager on every
     * setupDrawer call, so they reflect the stored values as of the last drawer build.
     */
    protected Boolean isExclusiveMode, isInternalStudent, isExclusivePopUpShown;
    /**
     * Source of every localized drawer and options-menu title. It starts as this activity and is
     * replaced by a LocaleHelper context when the saved language is "H" or "E"; until setupDrawer
     * runs it is null.
     */
    Context context;
    private static final String TAG = BaseDrawerActivity.class.getSimpleName();


    /**
     * Editor on the private "USERINFO" preferences file; GetUserInfo writes the fetched profile
     * through it as JSON under the key "userInfo".
     */
    SharedPreferences.Editor editor;
    String language;

    /**
     * Opens the preferences file and its editor before any subclass code runs, so editor is ready
     * by the time GetUserInfo's callback uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("USERINFO",Context.MODE_PRIVATE);
        editor=preferences.edit();
        language = getLanguage();
    }

    @Override
    public void setContentView(int layoutResID) {
        /************************************
         * Inflate base layout
         ***********************************/
        DrawerLayout fullView = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        // The subclass layout goes inside this frame, with attachToRoot true, so the drawer,
        // toolbar and search view from the base layout surround it.
        FrameLayout activityContainer = (FrameLayout) fullView.findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, activityContainer, true);

        // The wrapped tree becomes the window content here; the findViewById calls below depend on
        // this, because the toolbar and search view live in the base layout, not the subclass
        // layout.
        super.setContentView(fullView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        voiceSearch = (ImageView) findViewById(R.id.voice_search);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        drawerNavigationView = (NavigationView) findViewById(R.id.navigationView);

        // The search view's own voice option is turned on alongside the separate voiceSearch
        // button, which this class shows and hides itself.
        searchView.setVoiceSearch(true);
        searchView.setEllipsize(true);
        searchView.showVoice(true);


        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                Log.d(TAG, "Search query " + query);

                // The separate voice button is hidden as soon as a query is submitted, whatever
                // the query length.
                voiceSearch.setVisibility(View.INVISIBLE);

                // Queries under three characters only show a failure message. For example "ab"
                // (length 2) is rejected, while "abc" opens SearchResultActivity with "abc" under
                // "search_term".
                if (query.length() < 3) {
                    showSearchFailure("Please enter atleast 3 characters to search", "OK");
                } else {
                    // Perform Search if the search term is atleast 3 characters
                    Intent searchIntent = new Intent(BaseDrawerActivity.this, SearchResultActivity.class);
                    searchIntent.putExtra("search_term", query);
                    // NEW_TASK is needed because the start goes through the application context
                    // rather than an activity. CLEAR_TOP drops any screens above an existing
                    // SearchResultActivity in that task.
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(searchIntent);

                }
                // Returning false leaves the search view's default submit behaviour in place after
                // this handler runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }


        });

        // The voice button is visible only while the search view is open, and is hidden again when
        // it closes.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                voiceSearch.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSearchViewClosed() {
                voiceSearch.setVisibility(View.INVISIBLE);
            }
        });

        // The click only launches the recognizer; the spoken text comes back later through
        // onActivityResult.
        voiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
    }

    /**
     * Only delegates; the drawer toggle's icon state is synced inside setupDrawer instead.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Builds the navigation drawer menu in the user's language and handles its item clicks.
     */
    protected void setupDrawer() {

        // The drawer is looked up by id in the wrapped base layout set by setContentView.
        drawer = (DrawerLayout) findViewById(R.id.activity_container);
        // Clearing first means a repeated call, such as the one after GetUserInfo succeeds, does
        // not stack a second copy of the menu resource's items.
        drawerNavigationView.getMenu().clear();

        // The same Menu object receives the items inflated below, so findItem on this reference
        // sees them.
        final Menu menu = drawerNavigationView.getMenu();

        isNightModeEnable = SharedPreferenceManager.getInstance(getApplicationContext()).isNightModeEnabled();
        // Set only once to the activity itself; the language block below can then replace it with
        // a localized context.
        if (context == null) {
            context = BaseDrawerActivity.this;
        }
        // Any exception here, for instance when no profile has been saved yet, is only printed,
        // and the titles below then come from whatever context already holds.
        try {

            /**
             * UPDATE THE LANGUAGES FOR THE DRAWER
             */
            Log.e("LANG", "Language String - " + SharedPreferenceManager.getInstance(BaseDrawerActivity.this).getSavedUserInfo());
            UserInfo userInfo = SharedPreferenceManager.getInstance(BaseDrawerActivity.this).getSavedUserInfo();
            // "H" selects Hindi resources and "E" selects English; any other code leaves context
            // unchanged, so titles follow the previous context.
            if (userInfo.getPersonalInfo().getLanguage().equals("H")) {

                context = LocaleHelper.setLocale(getApplicationContext(), "hi");
            } else if (userInfo.getPersonalInfo().getLanguage().equals("E")) {
                context = LocaleHelper.setLocale(getApplicationContext(), "en");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Night mode picks the night menu resource. The item's title names the action a tap will
        // take, so when night mode is on it shows the "off" string.
        if (isNightModeEnable) {
            drawerNavigationView.inflateMenu(R.menu.navigation_menu_night);
            menu.findItem(R.id.nav_nightMode).setTitle(context.getResources().getString(R.string.nav_night_mode_off));

        } else {
            drawerNavigationView.inflateMenu(R.menu.navigation_menu);
            menu.findItem(R.id.nav_nightMode).setTitle(context.getResources().getString(R.string.nav_night_mode_on));
        }
        // Each title is fetched from the localized context rather than the activity, so labels
        // follow the user's saved language instead of the device locale.
        menu.findItem(R.id.nav_home).setTitle(context.getResources().getString(R.string.nav_home));
        menu.findItem(R.id.nav_bookmark).setTitle(context.getResources().getString(R.string.nav_bookmark));
        menu.findItem(R.id.nav_downloads).setTitle(context.getResources().getString(R.string.nav_download));
        menu.findItem(R.id.nav_vajiram_classroom_course).setTitle(context.getResources().getString(R.string.nav_classroom_courses));
        menu.findItem(R.id.nav_vajiram_postal_course).setTitle(context.getResources().getString(R.string.nav_postal));
        menu.findItem(R.id.nav_follow_facebook).setTitle(context.getResources().getString(R.string.nav_facebook));
        menu.findItem(R.id.nav_follow_instagram).setTitle(context.getResources().getString(R.string.nav_instagram));
        menu.findItem(R.id.nav_follow_telegram).setTitle(context.getResources().getString(R.string.nav_telegram));
        menu.findItem(R.id.nav_follow_quora).setTitle(context.getResources().getString(R.string.nav_quora));
        menu.findItem(R.id.nav_faq).setTitle(context.getResources().getString(R.string.nav_faq));
        menu.findItem(R.id.nav_contact).setTitle(context.getResources().getString(R.string.contact_us));
        menu.findItem(R.id.nav_settings).setTitle(context.getResources().getString(R.string.nav_setting));
        menu.findItem(R.id.nav_liveTest).setTitle(context.getResources().getString(R.string.toolbar_live_test));
        menu.findItem(R.id.nav_history).setTitle(context.getResources().getString(R.string.attempt_history));
        menu.findItem(R.id.nav_schedule).setTitle(context.getResources().getString(R.string.nav_schedule));

        // Both flags are read fresh here, and the exclusive-mode click handler below toggles
        // against these stored values.
        isInternalStudent = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();
        isExclusiveMode = SharedPreferenceManager.getInstance(getApplicationContext()).getExclusiveMode();


        // The exclusive-mode and schedule items are made visible only for internal students. For
        // other users they keep whatever visibility the menu resource gives them.
        if (isInternalStudent) {
            if (isExclusiveMode) {
                drawerNavigationView.getMenu().findItem(R.id.nav_exclusiveMode).setTitle(context.getResources().getString(R.string.exclusive_mode_off));
            } else {
                drawerNavigationView.getMenu().findItem(R.id.nav_exclusiveMode).setTitle(context.getResources().getString(R.string.exclusive_mode_on));
            }
            drawerNavigationView.getMenu().findItem(R.id.nav_exclusiveMode).setVisible(true);
            drawerNavigationView.getMenu().findItem(R.id.nav_schedule).setVisible(true);

        }


        // Removing the old toggle keeps repeated setupDrawer calls from leaving several toggles
        // listening on the same drawer.
        if (actionBarDrawerToggle != null) {
            drawer.removeDrawerListener(actionBarDrawerToggle);
        }
        // The app name serves as both the open and the close description for the toggle.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);

        drawer.addDrawerListener(actionBarDrawerToggle);
        // Syncs the toolbar's drawer icon with whether the drawer is currently open.
        actionBarDrawerToggle.syncState();

        actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));

        // Disable color tint to leave it as it is
        drawerNavigationView.setItemIconTintList(null);


        // One listener handles every drawer item. Each branch starts the target and closes the
        // drawer; the mode switches instead restart the home screen and finish this one.
        drawerNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                try {
                    switch (menuItem.getItemId()) {
                        // Home is started from the localized context with page 0 requested through
                        // the "pageNumber" extra.
                        case R.id.nav_home:
                            Intent homeIntent = new Intent(context, HomeActivity.class);
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            homeIntent.putExtra("pageNumber", 0);

                            startActivity(homeIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;
                        case R.id.nav_downloads:
                            Intent downloadIntent = new Intent(getApplicationContext(), MyDownloadsActivity.class);
                            setIntentFlag(downloadIntent);
                            startActivity(downloadIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;
                        // Flips the stored exclusive mode based on the value read at the last
                        // setupDrawer call. It then starts HomeActivity with NEW_TASK and
                        // CLEAR_TASK, so the whole back stack is rebuilt under the new mode, and
                        // finishes this screen.
                        case R.id.nav_exclusiveMode:

                            if (isExclusiveMode) {
                                SharedPreferenceManager.getInstance(getApplicationContext()).setExclusiveMode(false);
                                showToast(true, "Switching back to Normal Mode");
                            } else {
                                SharedPreferenceManager.getInstance(getApplicationContext()).setExclusiveMode(true);
                                showToast(true, "Switching to Exclusive Mode");
                            }

                            drawer.closeDrawer(drawerNavigationView);
                            Intent in = new Intent(getApplicationContext(), HomeActivity.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(in);
                            finish();
                            break;

                        case R.id.nav_vajiram_classroom_course:
                            // The course links open through ACTION_VIEW, so whichever installed
                            // app handles the address shows it.
                            final String coursePackage = "https://exampleacademy.example/url/classc";
                            Intent courseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(coursePackage));
                            courseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(courseIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;
                        case R.id.nav_vajiram_postal_course:
                            final String package2 = "https://exampleacademy.example/url/postal";
                            Intent packageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(package2));
                            packageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(packageIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        // The social-page items follow the same pattern: a fixed address opened
                        // with ACTION_VIEW and the drawer closed afterwards.
                        case R.id.nav_follow_facebook:
                            String facebookUrl = "https://www.facebook.com/exampleacademy/";
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                            facebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(facebookIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        case R.id.nav_follow_instagram:
                            String instagramUrl = "https://www.instagram.com/exampleacademy/";
                            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl));
                            instagramIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(instagramIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        case R.id.nav_follow_quora:
                            String quoraUrl = "https://www.quora.com/profile/Example-Academy";
                            Intent quoraIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(quoraUrl));
                            quoraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(quoraIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        case R.id.nav_follow_telegram:
                            String telegramUrl = "https://t.me/exampleacademy";
                            Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl));
                            telegramIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(telegramIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;


                        case R.id.nav_bookmark:
                            Intent intentBookmark = new Intent(getApplicationContext(), BookmarksActivity.class);
                            setIntentFlag(intentBookmark);
                            startActivity(intentBookmark);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        case R.id.nav_faq:
                            Intent faqIntent = new Intent(getApplicationContext(), FaqActivity.class);
                            setIntentFlag(faqIntent);
                            startActivity(faqIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;
                        case R.id.nav_contact:
                            Intent contactIntent = new Intent(getApplicationContext(), ContactUsActivity.class);
                            setIntentFlag(contactIntent);
                            startActivity(contactIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        // Settings is started without setIntentFlag, unlike the other in-app
                        // screens in this switch.
                        case R.id.nav_settings:
                            Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                            startActivity(settingsIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        // Flips the stored night-mode setting, then restarts HomeActivity on a
                        // cleared task and finishes this screen, so the whole stack is recreated
                        // with the new setting.
                        case R.id.nav_nightMode:
                            if (!isNightModeEnable) {
                                SharedPreferenceManager.getInstance(getApplicationContext()).setNightModeEnabled(true);
                            } else {
                                SharedPreferenceManager.getInstance(getApplicationContext()).setNightModeEnabled(false);
                            }
                            drawer.closeDrawer(drawerNavigationView);
                            Intent nightModeHomeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                            nightModeHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(nightModeHomeIntent);
                            finish();
                            break;

                        case R.id.nav_liveTest:
                            Intent liveTestIntent = new Intent(getApplicationContext(), LiveTestListActivity.class);
                            setIntentFlag(liveTestIntent);
                            startActivity(liveTestIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        case R.id.nav_schedule:
                            Intent classScheduleIntent = new Intent(getApplicationContext(), ClassScheduleActivity.class);
                            setIntentFlag(classScheduleIntent);
                            startActivity(classScheduleIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;

                        case R.id.nav_history:
                            Intent attemptHistoryIntent = new Intent(getApplicationContext(), AttemptHistoryActivity.class);
                            setIntentFlag(attemptHistoryIntent);
                            startActivity(attemptHistoryIntent);
                            drawer.closeDrawer(drawerNavigationView);
                            break;


                    }

                } catch (Exception e) {
                    // Failures such as ActivityNotFoundException, when no app can open a link, end
                    // here and show a generic toast instead of crashing.
                    e.printStackTrace();
                    Log.d(TAG, "Error occurred while opening Drawer item - " + e.getMessage());
                    showToast(true, "Unexpected Error occurred");
                }
                // Returning false means the tapped item is not shown as selected in the drawer.
                return false;
            }
        });
    }

    /**
     * Showing google speech input dialog
     */
    public void promptSpeechInput() {
        // Free-form recognition is requested in the device's default locale, passed as a language
        // tag such as "en-US".
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Say something");
        try {
            // ActivityNotFoundException is thrown when no speech recognizer is installed; the user
            // then gets a toast instead of a crash.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            showToast(true, "Sorry! Your device doesn't support speech input");
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled or empty results are ignored. Otherwise the first recognition result
                // is put into the search box with submit set to true, so it goes through the same
                // three-character check as typed text.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    searchView.setQuery(result.get(0), true);
                }
                break;
            }

        }
    }

    /**
     * Only starts the task; the profile arrives later through OkHttp callbacks, and the drawer is
     * rebuilt from them.
     */
    protected void updateUserInfo() {
        new GetUserInfo().execute();
    }

    // Threedot menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Titles come from the context field that setupDrawer assigns, so setupDrawer must run
        // before the options menu is created.
        getMenuInflater().inflate(R.menu.threedotmenu, menu);
        menu.findItem(R.id.nav_rate).setTitle(context.getResources().getString(R.string.rate_us));
        menu.findItem(R.id.nav_share).setTitle(context.getResources().getString(R.string.share_app));
        menu.findItem(R.id.nav_contact2).setTitle(context.getResources().getString(R.string.contact_us));
        menu.findItem(R.id.nav_language).setTitle(context.getResources().getString(R.string.change_language));
        return true;
    }


    // Threedotmenu options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case only launches something and then falls through to return false, which lets the
        // framework keep its normal processing for the item.
        switch (item.getItemId()) {
            case R.id.nav_rate:
                // The store address comes from a string resource, so it can be localized or
                // changed without touching this code.
                String rateUrl = context.getResources().getString(R.string.playstore);
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                setIntentFlag(rateIntent);
                startActivity(rateIntent);
                break;
            case R.id.nav_share:
                Intent intentshare = new Intent(Intent.ACTION_SEND);
                String shareBody = context.getResources().getString(R.string.app_share);
                intentshare.setType("text/plain");
                intentshare.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_share_subject));
                intentshare.putExtra(Intent.EXTRA_TEXT, shareBody);
                // A chooser lets the user pick the sharing app each time; the subject and body
                // come from localized resources.
                startActivity(Intent.createChooser(intentshare, "Share via"));
                break;

            case R.id.nav_contact2:
                Intent contactIntent = new Intent(getApplicationContext(), ContactUsActivity.class);
                setIntentFlag(contactIntent);
                startActivity(contactIntent);
                break;

            case R.id.nav_language:
                Intent languageIntent = new Intent(getApplicationContext(), LanguageActivity.class);
                languageIntent.putExtra("language","base_language");
                setIntentFlag(languageIntent);
                startActivity(languageIntent);
                break;
        }
        return false;
    }

    /**
     * Fills the drawer header from the cached profile without a network call. The initial is the
     * first character of the name, for example "Ab Cd" shows "A"; with no saved profile the header
     * shows "Student" and "S".
     */
    protected void updateName() {


        UserInfo userInfo = SharedPreferenceManager.getInstance(getApplicationContext()).getSavedUserInfo();
        // Header index 0 is the only header this code reads; both views are looked up inside it.
        View drawerHeaderView = drawerNavigationView.getHeaderView(0);
        CustomTextView studentName = (CustomTextView) drawerHeaderView.findViewById(R.id.drawerStudentName);
        CustomTextView initialName = (CustomTextView) drawerHeaderView.findViewById(R.id.txtNameInitials);

        if (userInfo != null) {
            studentName.setText(userInfo.getPersonalInfo().getName());
            initialName.setText(""+userInfo.getPersonalInfo().getName().toCharArray()[0]);
        } else {
            studentName.setText("Student");
            initialName.setText("S");
        }
    }

    /**
     * Shows a rating prompt using the activity's own resources rather than the localized context.
     * Confirming opens the store page from the playstore string; cancelling only dismisses the
     * dialog.
     */
    public void setupRateUs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View rateUsView = getLayoutInflater().inflate(R.layout.rate_us, null);
        builder.setView(rateUsView);

        TextView title = rateUsView.findViewById(R.id.rateTitle);
        TextView message = rateUsView.findViewById(R.id.rateMessage);
        title.setText(getResources().getString(R.string.rate_dialog_title));
        message.setText(getResources().getString(R.string.rate_dialog_message));

        builder.setPositiveButton(getResources().getString(R.string.rate_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String rateUrl = getResources().getString(R.string.playstore);
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl));
                setIntentFlag(rateIntent);
                startActivity(rateIntent);
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(getResources().getString(R.string.rate_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Cancelable, so tapping outside or pressing back also dismisses the prompt without
        // opening the store.
        builder.setCancelable(true);
        builder.create().show();

    }

    /**
     * Get user info async task
     */

    public class GetUserInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            // Authenticated GET that uses the stored token as a bearer credential.
            Request userRequest = new Request.Builder()
                    .url("https://exampleacademy.example/api/personal-info/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get()
                    .build();


            getRESTClient().newCall(userRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupDrawer();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read into a string once before branching, because an OkHttp
                    // response body can be consumed only once.
                    final String message = response.body().string();

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The "personal_info" object is used only to check for a
                                    // "student_uid" key. If it is missing, the JSONException jumps
                                    // to the catch below and none of the branches run, including
                                    // the drawer rebuild.
                                    JSONObject jsonObject = new JSONObject(message).getJSONObject("personal_info");
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    // Jackson maps the whole response body onto UserInfo, the same
                                    // text that was checked above.
                                    UserInfo userInfo = objectMapper.readValue(message, UserInfo.class);


                                    Log.d(TAG, "Saving User Info from BaseDrawer Activity - " + message);
                                    // The profile is cached twice: through
                                    // SharedPreferenceManager, which setupDrawer and updateName
                                    // read, and as JSON in the "USERINFO" file through editor.
                                    SharedPreferenceManager.getInstance(getApplicationContext()).saveUserInfo(userInfo);
                                    editor.putString("userInfo",objectMapper.writeValueAsString(userInfo));
                                    editor.commit();
                                    editor.apply();

                                    // The checks run in a fixed order: unverified email (unless
                                    // the skip flag is set), then unverified mobile, then a
                                    // required password change. Only the final, fully verified
                                    // branch fills the header and calls setupDrawer.
                                    Boolean emailOTPSkipFlag = SharedPreferenceManager.getInstance(getApplicationContext()).getEmailOTPSkipFlag();

                                    // Check the following credentials from response
                                    if (!userInfo.getPersonalInfo().getIsEmailVerified() && !emailOTPSkipFlag) { // Check if email is not verified

                                        // open up Activity for Email OTP
                                        Intent emailOTPIntent = new Intent(getApplicationContext(), EmailOTPActivity.class);
                                        emailOTPIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        emailOTPIntent.putExtra("email", userInfo.getPersonalInfo().getEmail());
                                        emailOTPIntent.putExtra("mobile", userInfo.getPersonalInfo().getMobile());
                                        startActivity(emailOTPIntent);
                                        SharedPreferenceManager.getInstance(getApplicationContext()).setShowcasedToFalse();
                                    } else if (!userInfo.getPersonalInfo().getIsMobileVerified()) { // Check if mobile is not verified
                                        // open up Activity for Mobile OTP

                                        if (Boolean.TRUE.equals(userInfo.getPersonalInfo().getIsInternalStudent()) &&
                                                userInfo.getPersonalInfo().getMobileOTPSent() != null &&
                                                !userInfo.getPersonalInfo().getMobileOTPSent()) {
                                            new ResendMobileOTPTask().execute();
                                        }
                                        Intent mobileOTPIntent = new Intent(getApplicationContext(), MobileOTPActivity.class);
                                        mobileOTPIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mobileOTPIntent.putExtra("mobile", userInfo.getPersonalInfo().getMobile());
                                        startActivity(mobileOTPIntent);
                                        SharedPreferenceManager.getInstance(getApplicationContext()).setShowcasedToFalse();
                                    } else if (userInfo.getPersonalInfo().getIsPasswordChangeRequired()) {
                                        // Need to change password. Open up a dialog for updating password
                                        showUpdatePasswordDialog();
                                    } else {
                                        // Everything is verified already, show the user in the drawer header
                                        View drawerHeaderView = drawerNavigationView.getHeaderView(0);
                                        CustomTextView studentName = (CustomTextView) drawerHeaderView.findViewById(R.id.drawerStudentName);
                                        CustomTextView studentUID = (CustomTextView) drawerHeaderView.findViewById(R.id.drawerStudentUID);
                                        // The UID is written only when the response carried
                                        // "student_uid"; otherwise the view keeps whatever text
                                        // the layout gave it.
                                        if (jsonObject.has("student_uid"))
                                            studentUID.setText("" + userInfo.getPersonalInfo().getStudentUID());
                                        studentName.setText(userInfo.getPersonalInfo().getName());
                                        CustomTextView initialName = (CustomTextView) drawerHeaderView.findViewById(R.id.txtNameInitials);
                                        initialName.setText(""+userInfo.getPersonalInfo().getName().toCharArray()[0]);
                                        // Rebuilding the drawer after saving lets its titles
                                        // follow the language in the freshly cached profile.
                                        setupDrawer();
                                    }

                                    // The notification topic is chosen on every successful parse,
                                    // whichever verification branch ran above. A null
                                    // internal-student flag subscribes to neither topic, and the
                                    // completion listeners ignore the result.
                                    if (userInfo.getPersonalInfo().getIsInternalStudent() != null) {
                                        if (userInfo.getPersonalInfo().getIsInternalStudent()) {

                                            FirebaseMessaging.getInstance().subscribeToTopic("all_internal")
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                        }
                                                    });
                                        } else {

                                            FirebaseMessaging.getInstance().subscribeToTopic("all_external")
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                        }
                                                    });

                                        }

                                    }

                                } catch (Exception e) {
                                    Log.e(TAG, "Error while getting User Info - " + e.getMessage());
                                }
                            }
                        });

                    } else if (response.code() == 401) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    } else {
                        Log.e(TAG, "Error while getting User Info" + message);
                    }
                }
            });


            // The return value is never used; onPostExecute ignores it.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    @Override
    public void onBackPressed() {
        // While the search box is open, back only closes it; a second press goes through the
        // normal back handling.
        if (searchView.isSearchOpen()) {
            // searchview is open, close it and that's it
            searchView.closeSearch();
            searchView.clearFocus();
        } else {
            // Perform the regular back button press action
            super.onBackPressed();
        }
    }

    /**
     * Checks that all three fields are filled, with whitespace-only counting as empty, then that
     * the new entries match. Only then does it show the progress bar and start UpdatePasswordTask
     * with the untrimmed old and new passwords.
     */
    private void showUpdatePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View passwordView = getLayoutInflater().inflate(R.layout.layout_new_password, null);
        builder.setView(passwordView);

        final EditText existingPasswordText = (EditText) passwordView.findViewById(R.id.existingPasswordText);
        final EditText newPasswordText = (EditText) passwordView.findViewById(R.id.newPasswordText);
        final EditText newPasswordConfirmText = (EditText) passwordView.findViewById(R.id.confirmNewPasswordText);

        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String existingPassword = existingPasswordText.getText().toString();
                String newPassword = newPasswordText.getText().toString();
                String newPasswordConfirm = newPasswordConfirmText.getText().toString();

                // For example, an old password of "   " is rejected here, as is a blank
                // confirmation.
                if (existingPassword.trim().length() == 0 || newPassword.trim().length() == 0 || newPasswordConfirm.trim().length() == 0) {
                    showToast(true, "Please enter all values");
                } else {
                    if (!newPassword.equals(newPasswordConfirm))
                        showToast(true, getResources().getString(R.string.password_mismatch));
                    else {

                        showProgressBar();
                        // Make a request to change password
                        new UpdatePasswordTask().execute(existingPassword, newPassword);

                    }
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks the server to resend the mobile verification code with an empty JSON body and the
     * stored token. Like GetUserInfo, doInBackground only enqueues the call.
     */
    private class ResendMobileOTPTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            JSONObject jsonBody = new JSONObject();
            RequestBody body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonBody.toString());
            Request request = new Request.Builder()
                    .url("https://exampleacademy.example/api/resend-mobile-verification-otp/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(body)
                    .build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The progress bar is hidden on failure and right after the body is read,
                    // whatever the response code.
                    hideProgressBar();
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String message = response.body().string();
                    hideProgressBar();
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showToast(true, "Mobile Verification OTP has been sent");
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while sending Mobile OTP - " + e.getMessage());
                                    showToast(true, "Error while sending Mobile OTP");
                                }
                            }
                        });

                    } else if (response.code() == 401) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    } else {
                        Log.e(TAG, "Error while sending Mobile OTP" + message);
                        showToast(true, "Error while sending Mobile OTP");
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
     * Sends the old and new passwords as "old_password" and "new_password" in a JSON POST. The
     * arguments must come in the order execute passes them: old first, then new.
     */
    private class UpdatePasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String oldPassword = strings[0];
            String newPassword = strings[1];
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("old_password", oldPassword);
                jsonBody.put("new_password", newPassword);
            } catch (Exception e) {
                Log.e(TAG, "Error while creating body for update password");
            }
            RequestBody body = RequestBody.create(APIConstants.CONTENT_TYPE, jsonBody.toString());
            Request request = new Request.Builder()
                    .url("https://exampleacademy.example/api/change-password/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .post(body)
                    .build();
            // As in the other tasks, the call is enqueued and doInBackground returns without
            // waiting for the result.
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure hides the progress bar that showUpdatePasswordDialog
                    // showed and reports the disconnection.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    hideProgressBar();
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String message = response.body().string();

                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Update was successful
                                    showToast(true, getResources().getString(R.string.password_updated_successfully));
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while updating password - " + e.getMessage());
                                    showToast(true, "Error while updating password");
                                }
                            }
                        });

                    } else if (response.code() == 401) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(loginIntent);
                        startActivity(loginIntent);
                    } else {
                        Log.e(TAG, "Error while updating password" + message);
                        showToast(true, "Error while updating password");
                    }
                    // Runs after every response code, so the progress bar shown before the request
                    // is always hidden once an answer arrives.
                    hideProgressBar();
                }
            });

            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

}
