/*
 * Checks that starting the app as the launcher does opens the login screen, with the Application
 * instance set and the phone field, login button and both links visible.
 */
package com.velsavex.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.velsavex.community.login.LoginActivity;

import org.junit.Test;

public class AppStartTest extends StandInTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Activity start = launch();

        assertTrue(start instanceof LoginActivity);
        assertTrue(App.getInstance() != null);
        for (int id : new int[] {R.id.et_phone, R.id.bt_login, R.id.tv_server, R.id.tv_privacy}) {
            assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
        }
    }
}
