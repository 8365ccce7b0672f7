/*
 * Drives the launcher, the login screen and the forgotten-password reset through Robolectric, and
 * checks where each one sends the user and what it leaves in SharedPreferenceManager. Each test
 * launches an activity with the inherited launch helper, acts on its views, then checks the next
 * started intent, a toast or the stored preferences. Some tests chain screens: the intent one
 * screen starts is handed back to launch, so the next screen gets the same extras. A token of
 * "not_found" is what the tests read when no login has stored one.
 */
package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.tordero.iasprep.AppTest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.R;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the login screen and the reset of a forgotten password. */
public class StartTest extends AppTest {

    /**
     * Looked up through getInstance on every call, so each assert reads what the activities have
     * just written.
     */
    private SharedPreferenceManager prefs() {
        return SharedPreferenceManager.getInstance(app);
    }

    /**
     * Launches a fresh LoginActivity and only fills both fields, so the caller decides whether to
     * press login or forgot password.
     */
    private LoginActivity typeLogin(String username, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        return login;
    }

    /**
     * On a fresh store the launch count goes from 0 to 1, and the intro pager has three pages with
     * the login control on the last.
     */
    @Test
    public void launcherWithoutTokenCountsTheLaunchAndItsIntroOpensLogin() {
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals(1, prefs().getLaunchCount());

        ViewPager pager = splash.findViewById(R.id.showcasePager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation; the idle that follows lets the pager build
        // that page before its views are searched.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's last child is taken as the third page, the one holding the login layout.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.loginLayout).performClick();

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void launcherWithTokenOpensHome() {
        signIn("asha@mail.example");
        // The count is set to 4 before launch, so the 5 read afterwards shows each launch adds
        // exactly one.
        prefs().setLaunchCount(4);
        SplashActivity splash = launch(SplashActivity.class);

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(5, prefs().getLaunchCount());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void loginWithAUserOfTheDataFileReachesHome() throws Exception {
        // The previous user's profile must not show for the new one.
        prefs().saveUserInfo(new ObjectMapper().readValue("{\"personal_info\":" + stub.user("ravi@mail.example").get("personal_info") + "}", UserInfo.class));
        // The stub data file holds this user with this password.
        typeLogin("asha@mail.example", "asha@123").findViewById(R.id.loginButton).performClick();

        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A successful login has stored a real token in place of "not_found".
        assertNotEquals("not_found", prefs().getToken());
        // The profile saved for the other user above has been cleared by the login.
        assertNull(prefs().getSavedUserInfo());

        HomeActivity activity = launch(home, HomeActivity.class);
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        // Home fills the drawer header after it loads the profile, so the name is polled until it
        // reads the new user's.
        waitFor(() -> ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawerStudentName)).getText().toString().equals("Asha Verma"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = typeLogin("asha@mail.example", "wrong");
        login.findViewById(R.id.loginButton).performClick();

        // The toast shows the server's error text as is, and no token is stored.
        assertEquals("Unable to log in with provided credentials.", waitForToast());
        assertEquals("not_found", prefs().getToken());
    }

    @Test
    public void emptyFieldsAreNotSent() {
        // A password of only spaces is treated as empty.
        LoginActivity login = typeLogin("asha@mail.example", "  ");
        login.findViewById(R.id.loginButton).performClick();
        // Runs the main looper's pending work so the toast is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please enter all values", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the form went nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtpSentAndTheNewOneLogsIn() {
        LoginActivity login = typeLogin("asha@mail.example", "");
        login.findViewById(R.id.forgotPassword).performClick();

        Intent reset = nextStarted();
        assertEquals(ChangePassword.class.getName(), reset.getComponent().getClassName());
        // The typed username travels to the reset screen as the REGISTEREDNO extra.
        assertEquals("asha@mail.example", reset.getStringExtra("REGISTEREDNO"));

        ChangePassword changePassword = launch(reset, ChangePassword.class);
        ((EditText) changePassword.findViewById(R.id.forgotOtp)).setText(stub.lastOtp("asha@mail.example"));
        ((EditText) changePassword.findViewById(R.id.newPassword)).setText("fresh@456");
        ((EditText) changePassword.findViewById(R.id.confirmPassword)).setText("fresh@456");
        changePassword.findViewById(R.id.submit_password).performClick();
        // The reset screen finishing is the sign the new password was accepted.
        waitFor(changePassword::isFinishing);

        // Logging in with the new password must reach Home.
        typeLogin("asha@mail.example", "fresh@456").findViewById(R.id.loginButton).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTokenTheServerRejectsOpensLogin() {
        // A stored token the server has never issued must be rejected when Home loads.
        prefs().setToken("a-token-the-server-never-issued");
        launch(HomeActivity.class);

        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
