/*
 * Checks that when the app already holds the requested permission, Permissions runs its
 * onAllGranted callback before request() returns. The permission is granted through Robolectric's
 * shadow application before the activity is built.
 */
package com.garnoren.rex.permissions;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionsTest {

    @Test
    public void permissionsAlreadyGrantedRunTheGrantedCallbackWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback sets a flag through a one-element array, because a lambda cannot assign a
        // local variable it captures.
        boolean[] granted = new boolean[1];

        Permissions.forActivity(activity)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onAllGranted(() -> granted[0] = true)
                .request();

        // The flag is checked right after request(), so the callback has to have run during that
        // call.
        assertTrue(granted[0]);
    }
}
