/*
 * Checks how SessionManager keeps tokens in memory and as a stored session string in
 * AppPreferences. A session must be reloaded through loadSession, an expired access token must
 * read as logged out while the refresh token still counts, and an unreadable stored value must be
 * removed. A restart is simulated by copying the stored string, logging out, writing the string
 * back and calling loadSession.
 */
package com.garnoren.rex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garnoren.rex.api.models.session.AuthToken;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerTest {

    /**
     * Builds the AuthToken through Gson from snake_case JSON. The refresh token is "r-" plus the
     * access token, and it lasts 864000 seconds: 864000 / 86400 = 10 days.
     */
    private static AuthToken token(String access, long expiresIn) {
        return new Gson().fromJson("{\"access_token\":\"" + access + "\",\"refresh_token\":\"r-" + access
                + "\",\"expires_in\":" + expiresIn + ",\"refresh_token_expires_in\":864000}", AuthToken.class);
    }

    @Test
    public void sessionSavedIsLoadedBackAfterRestart() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager.updateTokens(app, token("abc", 3600));

        // A restart: the stored, encrypted JSON is all that survives.
        String stored = AppPreferences.getSentireSession(app, null);
        // The stored string is read before logout and written back after it, so the reload below
        // depends only on that string.
        SessionManager.logout(app);
        assertFalse(SessionManager.isLoggedIn());
        AppPreferences.setSentireSession(app, stored);
        SessionManager.loadSession(app);

        assertTrue(SessionManager.isLoggedIn());
        assertEquals("abc", SessionManager.getAccessToken());
        assertEquals("r-abc", SessionManager.getRefreshToken());
        // The refresh token was given exactly ten days, and the expected count of days left is 9,
        // one below the full span.
        assertEquals(9, SessionManager.getRefreshTokenDaysLeft());
    }

    @Test
    public void tokensWithoutARefreshTokenAreSavedAndLoadedBack() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager.logout(app);
        // The JSON has neither refresh_token nor refresh_token_expires_in.
        SessionManager.updateTokens(app, new Gson().fromJson("{\"access_token\":\"solo\",\"expires_in\":3600}", AuthToken.class));

        String stored = AppPreferences.getSentireSession(app, null);
        SessionManager.logout(app);
        AppPreferences.setSentireSession(app, stored);
        SessionManager.loadSession(app);

        assertEquals("solo", SessionManager.getAccessToken());
        // The missing refresh token comes back as null after being saved and loaded again.
        assertNull(SessionManager.getRefreshToken());
    }

    @Test
    public void expiredAccessTokenReadsAsLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        // An expires_in of -60 makes the access token one minute past expiry as soon as it is
        // stored.
        SessionManager.updateTokens(app, token("old", -60));

        assertFalse(SessionManager.isLoggedIn());
        assertNull(SessionManager.getAccessToken());
        // Only the access token expired; the refresh token is still good.
        assertEquals("r-old", SessionManager.getRefreshToken());
    }

    @Test
    public void unreadableStoredSessionIsDropped() {
        Application app = RuntimeEnvironment.getApplication();
        // "not json" cannot be parsed. loadSession must leave the app logged out and remove the
        // stored value, which then reads back as null.
        AppPreferences.setSentireSession(app, "not json");
        SessionManager.loadSession(app);

        assertFalse(SessionManager.isLoggedIn());
        assertNull(AppPreferences.getSentireSession(app, null));
    }
}
