package com.tordero.iasprep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.EditText;

import com.tordero.iasprep.AppTest;
import com.tordero.iasprep.R;
import com.tordero.iasprep.util.SharedPreferenceManager;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void loginWithAUserOfTheDataFileReachesHome() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginUsername)).setText("asha@mail.example");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("asha@123");
        login.findViewById(R.id.loginButton).performClick();

        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNotEquals("not_found", SharedPreferenceManager.getInstance(app).getToken());

        HomeActivity activity = launch(home, HomeActivity.class);
        waitFor(() -> SharedPreferenceManager.getInstance(app).getSavedUserInfo() != null);
        waitFor(() -> ((android.widget.TextView) ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigationView)).getHeaderView(0).findViewById(R.id.drawerStudentName)).getText().toString().equals("Asha Verma"));
    }
}
