/*
 * Drives the verification, language, settings, contact and FAQ screens against the test backend.
 * Each test checks both what a screen shows and what the backend then holds for the user. Tests
 * sign in first, using signInWithProfile where the screen reads the saved profile. A screen is
 * launched either from the intent the previous screen fired, captured with nextStarted, or from an
 * intent built by hand.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The verification screens, language, settings, contact and FAQ. */
public class AccountTest extends AppTest {

    /**
     * Reads the backend's current record rather than the app's saved copy, so the assertions see
     * what the server stored.
     */
    private JsonNode infoOf(String username) {
        return stub.user(username).get("personal_info");
    }

    /**
     * An explicit intent by package and class name with one string extra, for opening a screen
     * without going through the one before it.
     */
    private static Intent intent(Class<?> screen, String key, String value) {
        return new Intent(Intent.ACTION_MAIN).setClassName("com.tordero.iasprep", screen.getName()).putExtra(key, value);
    }

    @Test
    public void anUnverifiedEmailIsVerifiedWithTheCodeSentThenMobileIsNext() {
        signIn("ravi@mail.example");
        launch(HomeActivity.class);
        // Home's redirect is only recorded, so the test launches the captured intent itself.
        Intent emailOtp = nextStarted();
        assertEquals(EmailOTPActivity.class.getName(), emailOtp.getComponent().getClassName());
        assertEquals("ravi@mail.example", emailOtp.getStringExtra("email"));

        // The code typed in is whatever the backend last issued for this user.
        EmailOTPActivity screen = launch(emailOtp, EmailOTPActivity.class);
        ((EditText) screen.findViewById(R.id.etMailOTP)).setText(stub.lastOtp("ravi@mail.example"));
        screen.findViewById(R.id.verifyLayout).performClick();

        Intent mobileOtp = nextStarted();
        assertEquals(MobileOTPActivity.class.getName(), mobileOtp.getComponent().getClassName());
        assertEquals("9876500002", mobileOtp.getStringExtra("mobile"));
        // Read only after the next screen has been started.
        assertTrue(infoOf("ravi@mail.example").get("is_email_verified").asBoolean());
    }

    @Test
    public void aWrongEmailCodeIsRefused() {
        signIn("ravi@mail.example");
        EmailOTPActivity screen = launch(intent(EmailOTPActivity.class, "email", "ravi@mail.example"), EmailOTPActivity.class);
        ((EditText) screen.findViewById(R.id.etMailOTP)).setText("not-the-code");
        screen.findViewById(R.id.verifyLayout).performClick();

        // waitForToast returns the latest toast text, and the backend flag must still be false.
        assertEquals("Email OTP not correct. Please verify and enter again.", waitForToast());
        assertFalse(infoOf("ravi@mail.example").get("is_email_verified").asBoolean());
    }

    @Test
    public void anUnverifiedMobileGetsACodeThatVerifiesItThenLanguageIsAsked() {
        // An internal student whose code was never sent: Home has it sent.
        signIn("9876500006");
        launch(HomeActivity.class);
        Intent mobileOtp = nextStarted();
        assertEquals(MobileOTPActivity.class.getName(), mobileOtp.getComponent().getClassName());
        // The code may be sent after the OTP screen is started, so the test waits until the
        // backend holds one before typing it.
        waitFor(() -> stub.lastOtp("9876500006") != null);

        MobileOTPActivity screen = launch(mobileOtp, MobileOTPActivity.class);
        ((EditText) screen.findViewById(R.id.etMobileOTP)).setText(stub.lastOtp("9876500006"));
        screen.findViewById(R.id.verifyLayout).performClick();

        Intent language = nextStarted();
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        // The extra named language carries a tag for the calling screen, not a language code.
        assertEquals("otp_activity", language.getStringExtra("language"));
        assertTrue(infoOf("9876500006").get("is_mobile_verified").asBoolean());
    }

    /** Picks a language on the language screen, saves it and opens the Home that it starts. */
    private HomeActivity homeAfterChoosing(int option) {
        LanguageActivity screen = launch(intent(LanguageActivity.class, "language", "base_language"), LanguageActivity.class);
        // option is the view id of one language choice, clicked before saving.
        screen.findViewById(option).performClick();
        screen.findViewById(R.id.saveLanguageLayout).performClick();
        Intent next = nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = launch(next, HomeActivity.class);
        // Waits until the bottom bar's item exists, so the labels are read after Home has built
        // its menu.
        waitFor(() -> home.findViewById(R.id.nav_more) != null);
        return home;
    }

    /** The bottom bar's labels, then the toolbar's title. */
    private static List<String> labels(HomeActivity home) {
        // Items are read in menu order, and the toolbar title is appended last, so the list has
        // one more entry than the bar.
        Menu bar = ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).getMenu();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar.size(); i++) {
            out.add(bar.getItem(i).getTitle().toString());
        }
        out.add(home.getSupportActionBar().getTitle().toString());
        return out;
    }

    @Test
    public void languageChoiceIsSavedOnTheServerAndHomeShowsIt() throws Exception {
        signInWithProfile("asha@mail.example");
        HomeActivity home = homeAfterChoosing(R.id.hindiLanguageOption);
        // The same choice must reach both the server record and the locally saved profile.
        assertEquals("H", infoOf("asha@mail.example").get("language").asText());
        assertEquals("H", SharedPreferenceManager.getInstance(app).getSavedUserInfo().getPersonalInfo().getLanguage());
        // The bar labels and the title follow the chosen language, and the title equals the first
        // tab's label.
        assertEquals(List.of("फ़ीड", "समाचार", "दैनिक एमसीक्यू", "सामग्री", "अधिक", "फ़ीड"), labels(home));

        // Switching back within the same test checks that the change works in both directions.
        home = homeAfterChoosing(R.id.englishLanguageOption);
        assertEquals("E", infoOf("asha@mail.example").get("language").asText());
        assertEquals(List.of("Feed", "News", "Daily MCQ", "Materials", "More", "Feed"), labels(home));
    }

    @Test
    public void settingsSavesANewNameOnTheServer() throws Exception {
        signInWithProfile("asha@mail.example");
        SettingsActivity screen = launch(SettingsActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settingsLayout).getVisibility());
        assertEquals("asha@mail.example", ((EditText) screen.findViewById(R.id.userEmailText)).getText().toString());

        screen.findViewById(R.id.editNameImage).performClick();
        // The edit icon opens an AndroidX dialog; after confirming, the looper is idled so the new
        // name is applied before saving.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newNameText)).setText("Asha V. Rao");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving returns to Home, and the test waits for that before it reads the backend.
        screen.findViewById(R.id.saveSettingsLayout).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Asha V. Rao", infoOf("asha@mail.example").get("name").asText());
    }

    @Test
    public void settingsWithNothingChangedSendsNothing() throws Exception {
        signInWithProfile("asha@mail.example");
        SettingsActivity screen = launch(SettingsActivity.class);
        screen.findViewById(R.id.saveSettingsLayout).performClick();

        // With no field changed, saving shows this toast instead of opening Home.
        assertEquals("Nothing found to be updated", waitForToast());
    }

    @Test
    public void settingsSavesNotificationsSwitchedOff() throws Exception {
        signInWithProfile("asha@mail.example");
        SettingsActivity screen = launch(SettingsActivity.class);
        // One click toggles the switch, and after saving the backend flag must be false.
        screen.findViewById(R.id.notificationsSwitch).performClick();
        screen.findViewById(R.id.saveSettingsLayout).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(infoOf("asha@mail.example").get("has_subscribed_for_updates").asBoolean());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() throws Exception {
        signInWithProfile("asha@mail.example");
        SettingsActivity screen = launch(SettingsActivity.class);
        screen.findViewById(R.id.logoutLayout).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Logout clears both the stored token and the saved profile on the device.
        assertEquals("not_found", SharedPreferenceManager.getInstance(app).getToken());
        assertEquals(null, SharedPreferenceManager.getInstance(app).getSavedUserInfo());
    }

    @Test
    public void contactUsShowsTheDetailsAndDialsTheFirstNumber() throws Exception {
        signInWithProfile("asha@mail.example");
        ContactUsActivity screen = launch(ContactUsActivity.class);
        // The details arrive over the network, so the layout is waited on until it becomes
        // visible.
        waitFor(() -> screen.findViewById(R.id.contactLayout).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen.findViewById(R.id.contactLayout)).containsAll(java.util.List.of(
                "011-40000001, 011-40000002", "(10 AM - 7 PM, Monday to Saturday)", "support@coaching.example",
                "12, Example Marg, Sector 4, New Delhi 110001")));

        // The phone row dials only the first of the comma-separated numbers.
        screen.findViewById(R.id.contactPhoneLayout).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:011-40000001", dial.getDataString());
    }

    @Test
    public void faqListsTheQuestionsAndSearchFiltersThem() throws Exception {
        signInWithProfile("asha@mail.example");
        FaqActivity screen = launch(FaqActivity.class);
        ExpandableListView list = screen.findViewById(R.id.faqList);
        // Five groups appear once the FAQ reply is loaded; each group is a map read by its
        // question key.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        assertEquals("Q1. How do I reset my password?", ((java.util.Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get("question"));

        shadowOf(screen).clickMenuItem(R.id.searchMenu);
        // Matching ignores case: the upper-case query finds questions that contain "attempts".
        screen.searchView().setQuery("ATTEMPT", false);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Q1. Where can I see my earlier attempts?", ((java.util.Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get("question"));

        screen.searchView().setQuery("syllabus", false);
        shadowOf(Looper.getMainLooper()).idle();
        // A query that matches nothing empties the list and shows the no-results message.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noResultsMessage).getVisibility());
    }
}
