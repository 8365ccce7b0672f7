package com.tordero.iasprep;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tordero.iasprep.database.VajiDataBaseHelper;
import com.tordero.iasprep.model.user.UserInfo;
import com.tordero.iasprep.util.ExclusiveFeedItemManager;
import com.tordero.iasprep.util.FeedItemManager;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/**
 * Base of the app's screen tests: a fresh app state and the backend stand-in, reset to its data
 * file, for every test; helpers to sign in, launch screens and wait for the network replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStub stub;
    protected Application app;

    @Before
    public void startAppAndBackend() throws Exception {
        // The app's singletons hold the previous test's context.
        for (Class<?> c : new Class<?>[] {SharedPreferenceManager.class, VajiDataBaseHelper.class,
                FeedItemManager.class, ExclusiveFeedItemManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        stub = BackendStub.start();
        stub.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the calls still on their way (an OkHttp thread runs each one, named after its URL) reach
     * the screens while this test's app is up, so that none lands in the next test.
     */
    @After
    public void settleNetwork() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean calling = stub.inFlight() > 0 || Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quiet = calling ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Stores a token the stand-in issued for this user, as a login would. */
    protected void signIn(String username) {
        SharedPreferenceManager.getInstance(app).setToken(stub.tokenFor(username));
    }

    /**
     * Signed in, with the profile saved as Home saves it after login, for screens launched
     * directly (the drawer's screens and many others read the student type and language from it).
     */
    protected void signInWithProfile(String username) {
        signIn(username);
        SharedPreferenceManager.getInstance(app).saveUserInfo(new ObjectMapper().convertValue(
                Collections.singletonMap("personal_info", stub.user(username).get("personal_info")), UserInfo.class));
    }

    protected <T extends Activity> T launch(Class<T> activity) {
        return launch(new Intent(app, activity), activity);
    }

    protected <T extends Activity> T launch(Intent intent, Class<T> activity) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of every shown TextView under the view. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
