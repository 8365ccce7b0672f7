/*
 * Runs the app's main screen, which is a 13-page ViewPager driven by a bottom navigation bar and a
 * More bottom sheet, with the toolbar title kept in step with the page on show. On create it
 * starts an HTTP fetch of the user's profile. Only a 200 reply saves the profile, may send a
 * blocked user away, may switch the resource context to Hindi or English, and then builds the
 * toolbar, drawer and navigation, so the view fields stay null until that reply arrives. A 401
 * reply opens login, and other failures show a retry dialog that repeats the fetch. Tab taps and
 * More choices record pages on the fragmentOrder stack in pairs, and onBackPressed unwinds those
 * pairs before falling back to normal back handling. The screen also runs a one-time tap-target
 * tour, a delayed promotional popup, and a dialog that opens a manufacturer's background start-up
 * settings.
 */
package com.tordero.iasprep.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tordero.iasprep.R;
import com.tordero.iasprep.activity.base.BaseDrawerTTSActivity;
import com.tordero.iasprep.adapter.HomePagerAdapter;
import com.tordero.iasprep.fragment.FeedFragment;
import com.tordero.iasprep.fragment.MoreFragment;
import com.tordero.iasprep.interfaces.MoreItemClickListener;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.CustomTextView;
import com.tordero.iasprep.util.LocaleHelper;
import com.tordero.iasprep.util.Log;
import com.tordero.iasprep.util.MoreItemType;
import com.tordero.iasprep.util.SharedPreferenceManager;
import com.tordero.iasprep.util.TTSManager;

import java.io.IOException;
import java.util.List;
import java.util.Stack;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements MoreItemClickListener so that the More sheet can report the user's choice back
 * through onMoreItemClick.
 */
public class HomeActivity extends BaseDrawerTTSActivity implements MoreItemClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    Toolbar toolbar;
    BottomNavigationView bottomNavigationView;
    ViewPager navViewPager;
    /**
     * The bottom bar's Menu, fetched once in setupNavigation; the same object is then cleared and
     * filled by inflateMenu.
     */
    Menu menu;
    /**
     * Resource context used for every visible string on this screen, so titles follow the chosen
     * language. It is replaced when the profile reply carries a language code.
     */
    Context context;
    /**
     * Back-navigation history of pager positions: the feed (0) at the bottom, then each visited
     * page, usually as a pair. pushPage and onBackPressed keep this layout.
     */
    Stack<Integer> fragmentOrder;
    /**
     * Read from the launch extras; when true, a premium-content message is shown for the launch
     * page.
     */
    Boolean showExclusivePrompt = false;
    /**
     * Page requested by the launch or new intent. -1 leaves the pager where it is.
     */
    int launchPageNumber;
    /**
     * The most recent More sheet, kept so a page choice or a deep link can dismiss it.
     */
    MoreFragment moreFragment;
    /**
     * The most recent promotional popup, kept so back and onPause can close it.
     */
    PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView, and before any inherited setup that the
        // later steps rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        try {
            // A failed topic subscription is swallowed so that start-up continues without push
            // topics.
            FirebaseMessaging.getInstance().subscribeToTopic("all");
        } catch (Exception e) {
        }
        // Until the tour has been marked done, strings come from the application context. After
        // that, setLocaleBasedOnPref picks the context for the stored language.
        if (!SharedPreferenceManager.getInstance(getApplicationContext()).isShowcased()) {
            context = getApplicationContext();
            new GetUserInfo().execute();
        } else {
            context = setLocaleBasedOnPref();
            new GetUserInfo().execute();
        }
        // This is safe after the fetch has started: its UI work is posted from OkHttp's thread
        // with runOnUiThread, and that work runs only after onCreate returns.
        fragmentOrder = new Stack<Integer>();
        // The feed sits at the bottom as position 0. With [0,2,2], back pops 2, 2 and then 0,
        // shows the feed, and leaves the stack empty until the next push.
        fragmentOrder.push(0);
    }

    /**
     * Applies the page and the premium prompt carried in extras. It reads the activity's own
     * intent when the argument is null (first build), and the given intent when one is passed
     * (onNewIntent).
     */
    private void setCurrentFragment(Intent intent) {
        Bundle bundle = getIntent().getExtras();
        if (intent != null) {
            // A non-null intent always replaces the bundle, even when its extras are null, and in
            // that case nothing below runs.
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so an intent with extras but no page number
            // opens the feed.
            launchPageNumber = bundle.getInt("pageNumber");
            Log.d(TAG, "Launch page " + launchPageNumber);
            if (launchPageNumber != -1) {
                navViewPager.setCurrentItem(launchPageNumber);
                // Pages above 3 have no tab of their own. Selecting nav_more behaves like a tap,
                // and its listener opens a fresh More sheet, so that sheet is dismissed to leave
                // the requested page visible.
                if (launchPageNumber > 3) {
                    bottomNavigationView.setSelectedItemId(R.id.nav_more);
                    if (moreFragment != null) {
                        moreFragment.dismiss();
                    }
                }
            }
            // getBoolean defaults to false, so the prompt appears only when the flag is sent.
            showExclusivePrompt = bundle.getBoolean("exclusive_prompt");
            if (showExclusivePrompt) {
                showPremiumContentMessage(launchPageNumber);
            }
        }
    }

    /**
     * Order matters here. The toolbar must be the support action bar before any title is set, the
     * navigation must exist before updateUserInfo, and setCurrentFragment comes last because it
     * moves the pager and the bottom bar.
     */
    private void setNavigationViews() {
        setupToolbar();
        setupDrawer();
        setupNavigation();
        updateUserInfo();
        setCurrentFragment(null);
    }

    /**
     * Picks one of two bottom menus by the internal-student flag, labels them from context, and
     * wires the 13-page adapter. The page listener keeps the title and the selected tab in step
     * with swipes.
     */
    private void setupNavigation() {
        navViewPager = findViewById(R.id.navViewPager);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Read once and captured by the page listener, so page titles keep this value until the
        // navigation is built again.
        final Boolean isInternalStudent = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();
        menu = bottomNavigationView.getMenu();
        if (isInternalStudent) {
            // inflateMenu adds to whatever items the menu already holds, so the menu is cleared
            // first; otherwise a second build would duplicate the tabs.
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.inflateMenu(R.menu.bottom_menu_exclusive);
            menu.findItem(R.id.nav_home2).setTitle(context.getResources().getString(R.string.toolbar_feed));
            menu.findItem(R.id.nav_articles).setTitle(context.getResources().getString(R.string.toolbar_articles));
            menu.findItem(R.id.nav_daily_mcq).setTitle(context.getResources().getString(R.string.toolbar_mcq));
            menu.findItem(R.id.nav_handouts).setTitle(context.getResources().getString(R.string.toolbar_handouts));
            menu.findItem(R.id.nav_more).setTitle(context.getResources().getString(R.string.more));

        } else {
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.inflateMenu(R.menu.bottom_menu);
            menu.findItem(R.id.nav_home2).setTitle(context.getResources().getString(R.string.toolbar_feed));
            menu.findItem(R.id.nav_currentaffairs).setTitle(context.getResources().getString(R.string.toolbar_news));
            menu.findItem(R.id.nav_daily_mcq).setTitle(context.getResources().getString(R.string.toolbar_mcq));
            menu.findItem(R.id.nav_materials).setTitle(context.getResources().getString(R.string.toolbar_materials));
            menu.findItem(R.id.nav_more).setTitle(context.getResources().getString(R.string.more));

        }
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The 13 pages match positions 0–12 in the title switch below and the pages chosen in
        // onMoreItemClick. Positions 0–3 belong to tabs, and 4–12 are reached through More or deep
        // links.
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(this, getSupportFragmentManager(), 13);
        navViewPager.setAdapter(pagerAdapter);
        navViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any page movement stops speech, so text-to-speech never goes on over a page that
                // is leaving.
                TTSManager.getInstance().stopIfSpeaking();
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "Page position -" + position);
                // Only positions 0–3 map to a tab. Selecting a tab runs the tab listener, which
                // can record the page on fragmentOrder.
                setBottomNavigationSelectedItem(position);
                // Positions 1, 3 and 8 take different titles for internal students; every other
                // position has one fixed title.
                switch (position) {
                    case 0:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_feed));
                        break;
                    case 1:
                        if (isInternalStudent) {
                            getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_articles));
                        } else {
                            getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_news));
                        }
                        break;
                    case 2:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mcq));
                        break;
                    case 3:
                        if (isInternalStudent) {
                            getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_handouts));
                        } else {
                            getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_materials));
                        }
                        break;
                    case 4:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.prelims_toolbar));
                        break;
                    case 5:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.mains_daily_toolbar));
                        break;
                    case 6:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.video_toolbar));
                        break;
                    case 7:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mentor_articles));
                        break;
                    case 8:
                        if (isInternalStudent) {
                            getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_schedule));
                        } else {
                            getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_articles));
                        }
                        break;
                    case 9:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_courses));
                        break;
                    case 10:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mains));
                        break;
                    case 11:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_news));
                        break;
                    case 12:
                        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_materials));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        // setSupportActionBar must come before getSupportActionBar, which would otherwise return
        // no toolbar-backed bar to title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_feed));
    }

    /**
     * Shows the notification dialog only when Build.MANUFACTURER matches one manufacturer,
     * ignoring case; on other devices it does nothing.
     */
    public void showNotificationDialog() {
        String manufacturer = android.os.Build.MANUFACTURER;
        try {
            if ("vivo".equalsIgnoreCase(manufacturer)) {
                showNotificationEnableDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotificationEnableDialog() {
        // Builds a three-choice dialog. Each choice dismisses it, and two of them store the user's
        // answer in preferences.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_notification_dialog, null);
        alertDialog.setView(dialogView);
        CustomTextView gotoSettingView = dialogView.findViewById(R.id.gotoSetting);
        CustomTextView remindLaterView = dialogView.findViewById(R.id.remindLater);
        CustomTextView alreadyDoneView = dialogView.findViewById(R.id.alreadyDone);
        gotoSettingView.setText(context.getResources().getString(R.string.goto_setting));
        remindLaterView.setText(context.getResources().getString(R.string.remind_later));
        alreadyDoneView.setText(context.getResources().getString(R.string.already_done));
        // Not cancelable; only the three buttons close it, and they dismiss it.
        alertDialog.setCancelable(false);
        // The dialog is created before the listeners are attached so that each listener can
        // dismiss this same instance.
        AlertDialog b = alertDialog.create();
        gotoSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableNotification();
                b.dismiss();
            }
        });
        remindLaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "Remind later" stores true and "already done" stores false under the same
                // preference, for callers elsewhere to read.
                SharedPreferenceManager.getInstance(getApplicationContext()).setNotificationDialogEnabled(true);
                b.dismiss();
            }
        });
        alreadyDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferenceManager.getInstance(getApplicationContext()).setNotificationDialogEnabled(false);
                b.dismiss();
            }
        });
        b.show();
    }

    /**
     * Opens the manufacturer's background start-up settings screen, if one can be resolved.
     */
    private void enableNotification() {
        String manufacturer = android.os.Build.MANUFACTURER;
        try {
            // On matching devices the intent targets the manufacturer's permission-manager
            // activity by explicit component; on other devices it stays empty.
            Intent intent = new Intent();
            if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            }
            // The activity is started only if the package manager resolves it, which avoids an
            // ActivityNotFoundException on devices without that screen.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs a guided tour. A single tap target on the feed tab comes first, and tapping it starts a
     * six-step sequence with ids 1–6: news, MCQ, materials, More, the drawer icon and the overflow
     * menu.
     */
    public void showcaseApp() {
        // The news and materials targets use nav_currentaffairs and nav_materials, which exist in
        // the non-student menu; the profile reply starts this tour only when the user is not an
        // internal student.
        TapTargetSequence sequence = new TapTargetSequence(this).targets(
                TapTarget.forView(findViewById(R.id.nav_currentaffairs), context.getResources().getString(R.string.toolbar_news), context.getResources().getString(R.string.showcase_news))
                        .cancelable(false)
                        .drawShadow(true)
                        .titleTextDimen(R.dimen.taptarget_textsize)
                        .targetRadius(50)
                        .dimColor(R.color.black)
                        .tintTarget(false)
                        .titleTypeface(Typeface.SANS_SERIF)
                        .textColor(android.R.color.white)
                        .outerCircleColor(R.color.orangedark)
                        .titleTypeface(Typeface.SANS_SERIF).id(1),
                TapTarget.forView(findViewById(R.id.nav_daily_mcq), context.getResources().getString(R.string.toolbar_mcq), context.getResources().getString(R.string.showcase_mcq))
                        .cancelable(false)
                        .drawShadow(true)
                        .titleTextDimen(R.dimen.taptarget_textsize)
                        .targetRadius(50)
                        .dimColor(R.color.black)
                        .tintTarget(false)
                        .titleTypeface(Typeface.SANS_SERIF)
                        .textColor(android.R.color.white)
                        .outerCircleColor(R.color.orangedark)
                        .titleTypeface(Typeface.SANS_SERIF).id(2),
                TapTarget.forView(findViewById(R.id.nav_materials), context.getResources().getString(R.string.toolbar_materials), context.getResources().getString(R.string.showcase_materials))
                        .cancelable(false)
                        .drawShadow(true)
                        .titleTextDimen(R.dimen.taptarget_textsize)
                        .targetRadius(50)
                        .dimColor(R.color.black)
                        .tintTarget(false)
                        .titleTypeface(Typeface.SANS_SERIF)
                        .textColor(android.R.color.white)
                        .outerCircleColor(R.color.orangedark)
                        .titleTypeface(Typeface.SANS_SERIF).id(3),
                TapTarget.forView(findViewById(R.id.nav_more), context.getResources().getString(R.string.more), context.getResources().getString(R.string.taptarget_more))
                        .cancelable(false)
                        .drawShadow(true)
                        .titleTextDimen(R.dimen.taptarget_textsize)
                        .targetRadius(50)
                        .dimColor(R.color.black)
                        .tintTarget(false)
                        .titleTypeface(Typeface.SANS_SERIF)
                        .textColor(android.R.color.white)
                        .outerCircleColor(R.color.orangedark)
                        .titleTypeface(Typeface.SANS_SERIF).id(4),
                TapTarget.forToolbarNavigationIcon(toolbar, context.getResources().getString(R.string.showcase_drawer_menu), context.getResources().getString(R.string.showcase_drawer))
                        .cancelable(false)
                        .drawShadow(true)
                        .titleTextDimen(R.dimen.taptarget_textsize)
                        .dimColor(R.color.black)
                        .titleTypeface(Typeface.SANS_SERIF)
                        .textColor(android.R.color.white)
                        .outerCircleColor(R.color.orangedark)
                        .titleTypeface(Typeface.SANS_SERIF).id(5),
                TapTarget.forToolbarOverflow(toolbar, context.getResources().getString(R.string.showcase_more_option), context.getResources().getString(R.string.showcase_option))
                        .cancelable(false)
                        .drawShadow(true)
                        .titleTextDimen(R.dimen.taptarget_textsize)
                        .dimColor(R.color.black)
                        .titleTypeface(Typeface.SANS_SERIF)
                        .textColor(android.R.color.white)
                        .outerCircleColor(R.color.orangedark)
                        .titleTypeface(Typeface.SANS_SERIF).id(6)
        ).listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                showToast(true, "Welcome to Civil Prep Academy!");
                // The student flag is read fresh from preferences here, rather than taken from the
                // value used when the menu was built.
                isInternalStudent = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();
                if (isInternalStudent) {
                    isExclusivePopUpShown = SharedPreferenceManager.getInstance(getApplicationContext()).isExclusivePopUpShown();
                    if (!isExclusivePopUpShown) {
                        // The first premium message appears 3 seconds after the tour ends, and is
                        // marked shown only once it has run, so it appears once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFirstPremiumMessage();
                                SharedPreferenceManager.getInstance(getApplicationContext()).setExclusivePopUpShown(true);
                            }
                        }, 3000);
                    }
                }
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                Log.d(TapTargetView.class.getSimpleName(), "Clicked on " + lastTarget.id());
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                // On cancel, a dialog opens with its own tap target on the positive button, and
                // tapping that target closes the dialog.
                final AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this)
                        .setTitle("Uh oh")
                        .setMessage("You canceled the sequence")
                        .setPositiveButton("Oops", null).show();
                TapTargetView.showFor(dialog,
                        TapTarget.forView(dialog.getButton(AlertDialog.BUTTON_POSITIVE), "Uh oh!", "You canceled the sequence at step " + lastTarget.id())
                                .cancelable(false)
                                .tintTarget(false),
                        new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                dialog.dismiss();
                            }
                        });
            }
        });
        // The sequence built above is not started here; it starts only when the user taps this
        // first feed target.
        TapTargetView.showFor(HomeActivity.this,
                TapTarget.forView(findViewById(R.id.nav_home2), context.getResources().getString(R.string.toolbar_feed), context.getResources().getString(R.string.showcase_feed))
                        .cancelable(false)
                        .drawShadow(true)
                        .targetRadius(50)
                        .dimColor(R.color.black)
                        .tintTarget(false)
                        .textColor(android.R.color.white)
                        .outerCircleColor(R.color.orangedark)
                        .titleTypeface(Typeface.SANS_SERIF)
                        .titleTextDimen(R.dimen.taptarget_textsize)
                        .tintTarget(false),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        sequence.start();
                    }

                    @Override
                    public void onOuterCircleClick(TapTargetView view) {
                        super.onOuterCircleClick(view);
                        // Tapping outside the target shows a hint and does not advance the tour.
                        showToast(true, context.getResources().getString(R.string.showcase_outer_circle_text));
                    }

                    @Override
                    public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                        Log.d("TapTargetViewSample", "You dismissed me :(");
                    }
                });
    }

    @Override
    protected void onResume() {
        try {
            // Text-to-speech is set up before super.onResume; a failure is logged so that resuming
            // still goes ahead.
            TTSManager.getInstance().initializeTTS(getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "Error while initializing TTS - " + e.getMessage());
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity receives a new intent, the page and premium prompt are applied from
        // that intent's extras rather than from the original launch intent.
        setCurrentFragment(intent);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Pop =" + fragmentOrder.size());
        // drawer and drawerNavigationView are inherited; an open drawer takes the first back
        // press.
        if ((drawer != null) && drawer.isDrawerOpen(drawerNavigationView)) {
            drawer.closeDrawer(drawerNavigationView);
        } else if (fragmentOrder.size() > 2) {
            fragmentOrder.pop();
            fragmentOrder.pop();
            Integer page = fragmentOrder.pop();
            navViewPager.setCurrentItem(page.intValue(), false);
        } else {
            // When the pager history is exhausted, a showing popup takes the back press; otherwise
            // normal back handling runs.
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
            // Speech is stopped and the feed's shared speaking marker is reset on this path, even
            // when the press only closed the popup.
            TTSManager.getInstance().stopIfSpeaking();
            FeedFragment.ARTICLE_BEING_SPOKEN = -1;
        }
    }

    /**
     * Shows a full-screen promotional popup 3 seconds after the call, with an image loaded from
     * imageUrl. Tapping the image or the know-more area opens itemLink, and the close area
     * dismisses the popup.
     */
    public void showPopUp(String imageUrl, String text, String itemLink) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View popupView = inflater.inflate(R.layout.layout_first_pop_up, null, false);
        ImageView imageView = popupView.findViewById(R.id.imgPopup);
        RelativeLayout knowMoreImageView = popupView.findViewById(R.id.knowMorePopUpLayout);
        LinearLayout closeImageView = popupView.findViewById(R.id.closePopUpLayout);
        // The last argument makes the popup non-focusable, so back presses reach the activity,
        // where onBackPressed dismisses the popup through the field set next.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, false);
        // The local variable shadows the field; the field is set so that onBackPressed and onPause
        // can reach the same popup.
        this.popupWindow = popupWindow;
        popupWindow.setTouchable(true);
        // Loaded through the application context, with every decoded and source form cached on
        // disk, and a placeholder shown until the image arrives.
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.vajiram_logo_placeholder)
                .into(imageView);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup stays up for about one second while the link opens, then closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 1000);
                // itemLink is parsed as-is into an ACTION_VIEW intent, and any app that handles
                // that URI may open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(itemLink));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        imageView.setOnClickListener(onClickListener);
        knowMoreImageView.setOnClickListener(onClickListener);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // The popup opens 3 seconds after this call. Any exception from showAtLocation is logged,
        // and the popup is then not shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    Log.e(TAG, "Error while opening pop up");
                }
            }
        }, 3000);

    }

    @Override
    public void showSearchFailure(String message, String button) {
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }

    /**
     * Fetches the signed-in user's profile. doInBackground only enqueues the OkHttp call, so the
     * real work and its callbacks run on OkHttp's own thread, and onPostExecute receives nothing
     * useful.
     */
    public class GetUserInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The bearer token comes from stored preferences at the time of the call.
            Request request = new Request.Builder()
                    .url("https://app-backend.example/api/personal-info/")
                    .addHeader("Authorization", "Bearer " + SharedPreferenceManager.getInstance(getApplicationContext()).getToken())
                    .get().build();
            getRESTClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure a toast is raised, and the retry dialog is posted to
                    // the UI thread because dialogs need it.
                    Log.e(TAG, "Request Failure - " + e.toString());
                    showToast(true, getResources().getString(R.string.disonnectmessage));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoInternetDialog();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is read into resp here and reused for
                    // logging and parsing.
                    final String resp = response.body().string();
                    Log.d(TAG, "User Info -" + resp);
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Parsing, saving and all view work run in this UI-thread
                                    // runnable.
                                    UserInfo userInfo = new ObjectMapper().readValue(resp, UserInfo.class);
                                    Log.d(TAG, "Saving User Info from BaseDrawer Activity - " + resp);
                                    SharedPreferenceManager.getInstance(getApplicationContext()).saveUserInfo(userInfo);
                                    try {
                                        Log.e("LANG", "Language String - " + SharedPreferenceManager.getInstance(HomeActivity.this).getSavedUserInfo());

                                        UserInfo info = SharedPreferenceManager.getInstance(HomeActivity.this).getSavedUserInfo();
                                        // A manually blocked user is sent to BlockUserActivity and
                                        // this activity finishes, but the rest of this runnable
                                        // still runs.
                                        if (info.getPersonalInfo().getIsManuallyBlocked()) {
                                            Intent blockIntent = new Intent(getApplicationContext(), BlockUserActivity.class);
                                            blockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(blockIntent);
                                            finish();
                                        }
                                        // "H" selects Hindi and "E" selects English resources; any
                                        // other code leaves context unchanged. The navigation
                                        // built below reads its labels from this context.
                                        if (info.getPersonalInfo().getLanguage().equals("H")) {
                                            context = LocaleHelper.setLocale(getApplicationContext(), "hi");
                                        } else if (info.getPersonalInfo().getLanguage().equals("E")) {
                                            context = LocaleHelper.setLocale(getApplicationContext(), "en");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The tour is offered once, only to users who are not internal
                                    // students.
                                    Boolean showcased = SharedPreferenceManager.getInstance(getApplicationContext()).isShowcased();
                                    Boolean isInternalStudent = SharedPreferenceManager.getInstance(getApplicationContext()).isInternalStudent();
                                    if (!showcased && !isInternalStudent) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The tour starts 3 seconds later, after the
                                                // navigation built below has laid out the views it
                                                // points at.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showcaseApp();
                                                    }
                                                }, 3000);
                                            }
                                        });
                                        // The showcased flag is set at once, before the delayed
                                        // tour runs, so the tour is not scheduled again on a later
                                        // profile load.
                                        SharedPreferenceManager.getInstance(getApplicationContext()).setShowcasedToTrue();
                                    }
                                    // Navigation is built only after user info arrives, because
                                    // toolbar titles and menu labels read from context. On a first
                                    // run, context is switched here to the saved language if known.
                                    setNavigationViews();

                                } catch (Exception e) {
                                    // This catch covers parsing, saving and setNavigationViews;
                                    // any failure there leaves a toast, and the navigation may
                                    // stay unbuilt.
                                    Log.e(TAG, "Error while getting User Info - " + e.getMessage());
                                    showToast(true, "Error while switching Hindi language");
                                }
                            }
                        });

                    } else if (response.code() == 401) {
                        // An unauthorised reply sends the user to login, with flags set by the
                        // inherited setIntentFlag.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        setIntentFlag(intent);
                        startActivity(intent);
                    } else {
                        // Any other status code is treated like a network failure and leads to the
                        // retry dialog.
                        Log.e(TAG, "Error while getting User Info" + resp);
                        showToast(true, "Error while switching Hindi language");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternetDialog();
                            }
                        });
                    }
                }
            });
            // The returned string is ignored by onPostExecute.
            return "kuchbhi";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }


    /**
     * Maps each bottom tab to its pager position (feed 0, news or articles 1, MCQ 2, materials or
     * handouts 3), sets the title, and records the page. More opens the bottom sheet instead.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Guards against a null stack in case the listener fires before onCreate sets the
            // stack up.
            if (fragmentOrder == null) {
                fragmentOrder = new Stack<Integer>();
            }
            // A tap on the tab already selected keeps the page and the back stack as they are.
            if (item.getItemId() == bottomNavigationView.getSelectedItemId() && item.getItemId() != R.id.nav_more) {
                // An open search is closed even when the tap does not change the page.
                if (searchView().isSearchOpen()) {
                    searchView().closeSearch();
                }
                return true;
            }
            switch (item.getItemId()) {
                case R.id.nav_home2:
                    if (searchView().isSearchOpen()) {
                        searchView().closeSearch();
                    }
                    // Passing false jumps to the page without animation.
                    navViewPager.setCurrentItem(0, false);
                    getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_feed));
                    // pushPage skips a page already recorded at the top, so a tap that also fires
                    // this listener through onPageSelected leaves one pair rather than extra
                    // copies.
                    pushPage(0);
                    return true;
                case R.id.nav_daily_mcq:
                    if (searchView().isSearchOpen()) {
                        searchView().closeSearch();
                    }
                    navViewPager.setCurrentItem(2, false);
                    getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mcq));
                    pushPage(2);
                    return true;
                case R.id.nav_currentaffairs:
                    if (searchView().isSearchOpen()) {
                        searchView().closeSearch();
                    }
                    // nav_currentaffairs and nav_articles both show page 1; only one of them
                    // exists, depending on which menu setupNavigation inflated.
                    navViewPager.setCurrentItem(1, false);
                    getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_news));
                    pushPage(1);
                    return true;
                case R.id.nav_articles:
                    if (searchView().isSearchOpen()) {
                        searchView().closeSearch();
                    }
                    navViewPager.setCurrentItem(1, false);
                    getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_articles));
                    pushPage(1);
                    return true;
                case R.id.nav_materials:
                    if (searchView().isSearchOpen()) {
                        searchView().closeSearch();
                    }
                    // nav_materials and nav_handouts likewise both map to page 3.
                    navViewPager.setCurrentItem(3, false);
                    getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_materials));
                    pushPage(3);
                    return true;
                case R.id.nav_handouts:
                    if (searchView().isSearchOpen()) {
                        searchView().closeSearch();
                    }
                    navViewPager.setCurrentItem(3, false);
                    getSupportActionBar().setTitle(context.getResources().getString(R.string.handout));
                    pushPage(3);
                    return true;
                case R.id.nav_more:
                    // A new sheet is created on each tap, and the field keeps it so that
                    // onMoreItemClick and setCurrentFragment can dismiss it.
                    moreFragment = new MoreFragment();
                    item.setEnabled(false);
                    if (!moreFragment.isAdded()) {
                        if (searchView().isSearchOpen()) {
                            searchView().closeSearch();
                        }
                        moreFragment.show(getSupportFragmentManager(), moreFragment.getTag());
                    }
                    // Re-enable the item after a short delay to avoid opening the sheet twice
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item.setEnabled(true);
                        }
                    }, 2000);
                    // Returning true marks More as the selected tab; the page under the sheet
                    // stays as it was.
                    return true;
            }
            // Returning false for an unknown id leaves the bottom-bar selection unchanged.
            return false;
        }
    };

    @Override
    public void onPause() {
        // A showing popup is dismissed so it is not left attached to the window while the activity
        // is paused.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        super.onPause();
    }

    @Override
    public void onMoreItemClick(MoreItemType moreItemType) {
        Log.d(TAG, "moreItemType:- " + moreItemType);
        // The student flag decides whether ARTICLE moves the pager at all.
        final Boolean isInternalStudent = SharedPreferenceManager.getInstance(context).isInternalStudent();
        switch (moreItemType) {
            case PRELIMS_TEST_SERIES:
                navViewPager.setCurrentItem(4, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.prelims_toolbar));
                moreFragment.dismiss();
                break;
            case MAINS_DAILY:
                navViewPager.setCurrentItem(5, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.mains_daily_toolbar));
                moreFragment.dismiss();
                break;
            case VIDEOS:
                navViewPager.setCurrentItem(6, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.video_toolbar));
                moreFragment.dismiss();
                break;
            case MENTOR_ARTICLE:
                navViewPager.setCurrentItem(7, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mentor_articles));
                moreFragment.dismiss();
                break;
            case ARTICLE:
                // For internal students page 8 is the class schedule, so ARTICLE only closes the
                // sheet and leaves the current page in place.
                if (!isInternalStudent) {
                    navViewPager.setCurrentItem(8, false);
                    getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_articles));
                }
                moreFragment.dismiss();
                break;
            case CLASS_SCHEDULE:
                // CLASS_SCHEDULE shares page 8, which onPageSelected titles as the schedule for
                // internal students.
                navViewPager.setCurrentItem(8, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_schedule));
                moreFragment.dismiss();
                break;

            case COURSES:
                navViewPager.setCurrentItem(9, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_courses));
                moreFragment.dismiss();
                break;
            case MAINS:
                navViewPager.setCurrentItem(10, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mains));
                moreFragment.dismiss();
                break;
            case NEWS:
                navViewPager.setCurrentItem(11, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_news));
                moreFragment.dismiss();
                break;
            case MATERIALS:
                navViewPager.setCurrentItem(12, false);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_materials));
                moreFragment.dismiss();
        }
        // A page chosen from the sheet is recorded as a pair, like a tab, for back navigation.
        if (navViewPager.getCurrentItem() > 3) {
            // With [0,2,2], choosing VIDEOS (page 6) pushes 6 on an odd size and then 6 on an even
            // size, giving [0,2,2,6,6]. Choosing VIDEOS again finds an odd size with 6 on top, so
            // both calls push nothing.
            pushPage(navViewPager.getCurrentItem());
            pushPage(navViewPager.getCurrentItem());
        }
    }

    /**
     * The stack holds the feed and then each page as a pair. When it is whole (odd size) and already
     * ends on this page, the page is on show and recorded, so nothing is pushed: choosing it again,
     * or the More sheet closing over it, keeps the pairs.
     */
    private void pushPage(int page) {
        // peek() returns an Integer that is unboxed for the comparison with page, so equal values
        // always match. An even size means a pair is half written, so the page is pushed.
        if (fragmentOrder.size() % 2 == 1 && fragmentOrder.peek() == page) {
            return;
        }
        fragmentOrder.push(page);
    }

    /**
     * Returns the pager's current position; this throws until the navigation has been built.
     */
    public int getCurrentPagerPosition() {
        return navViewPager.getCurrentItem();
    }

    /**
     * Shows the prelims page directly. The page is not pushed on fragmentOrder here, and
     * onPageSelected records only tab pages.
     */
    public void showPrelimsFragment() {
        navViewPager.setCurrentItem(4, false);
        getSupportActionBar().setTitle(context.getResources().getString(R.string.prelims_toolbar));
    }

    /**
     * Selects the tab for positions 0–3 and sets its title; any other position leaves the bar and
     * title as they are. Selecting a tab runs the tab listener as a tap would.
     */
    public void setBottomNavigationSelectedItem(int pageNumber) {
        // Uses the inherited isInternalStudent field, not the local copy read in setupNavigation.
        if (isInternalStudent) {
            if (pageNumber == 0) {
                bottomNavigationView.setSelectedItemId(R.id.nav_home2);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_feed));
            } else if (pageNumber == 1) {
                bottomNavigationView.setSelectedItemId(R.id.nav_articles);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_articles));
            } else if (pageNumber == 2) {
                bottomNavigationView.setSelectedItemId(R.id.nav_daily_mcq);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mcq));
            } else if (pageNumber == 3) {
                bottomNavigationView.setSelectedItemId(R.id.nav_handouts);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.handout));
            }
        } else {
            if (pageNumber == 0) {
                bottomNavigationView.setSelectedItemId(R.id.nav_home2);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_feed));
            } else if (pageNumber == 1) {
                bottomNavigationView.setSelectedItemId(R.id.nav_currentaffairs);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_news));
            } else if (pageNumber == 2) {
                bottomNavigationView.setSelectedItemId(R.id.nav_daily_mcq);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_mcq));
            } else if (pageNumber == 3) {
                bottomNavigationView.setSelectedItemId(R.id.nav_materials);
                getSupportActionBar().setTitle(context.getResources().getString(R.string.toolbar_materials));
            }
        }
    }

    /**
     * Shows the disconnect message with a single retry button that repeats the profile fetch.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(getResources().getString(R.string.disonnectmessage));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.search_faqs_try), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new GetUserInfo().execute();
            }
        });
        // Not cancelable, and with only the retry button, so the user leaves it only by trying
        // again.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }
}
