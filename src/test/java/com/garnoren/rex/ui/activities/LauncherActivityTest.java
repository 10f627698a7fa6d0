/*
 * Checks that the launcher screen finishes itself at once and hands off to the sign-in screen when
 * no session exists, or to the main screen once one does. setUp clears the session before each
 * test. launch builds a fresh launcher through its lifecycle and reads which activity it started.
 * routesBySession calls launch signed out and then again after signing an account in, so the order
 * of those two calls matters.
 */
package com.garnoren.rex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garnoren.rex.SessionManager;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.ui.activities.login.LoginActivity;
import com.garnoren.rex.ui.activities.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher sends a signed-out user to sign-in and a signed-in one to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        // Logging out here means the first launch in a test always starts signed out, whatever an
        // earlier test left in the session.
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    private static String launch() {
        // setup() drives create, start and resume, so any routing done in those callbacks has
        // happened before the checks below.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        // The shadow returns null when nothing was started, and the next line would then throw
        // instead of failing an assertion.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesBySession() {
        assertEquals(LoginActivity.class.getName(), launch());

        // Signing in changes the shared session, so the second launch, a new activity, takes the
        // other branch.
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.newAccount("Kim"));
        assertEquals(MainActivity.class.getName(), launch());
    }
}
