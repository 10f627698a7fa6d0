/*
 * Checks that a BOOT_COMPLETED broadcast loads the session's account object back from Realm.
 * Tokens are stored, and an Account with id 12 is written to the default Realm. The account is set
 * on the session and then set to null before the broadcast is sent. Idling the main looper runs
 * the receiver, and the restored account's display name is checked. @After logs out so the session
 * does not carry over into other tests.
 */
package com.garnoren.rex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.AuthToken;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootCompletedReceiverTest {

    @After
    public void signOut() {
        SessionManager.logout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bootRestoresTheSignedInAccountFromRealm() {
        Application app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        RealmInitializer.initRealm(app);
        SessionManager.updateTokens(app, new Gson().fromJson("{\"access_token\":\"a\",\"refresh_token\":\"r\","
                + "\"expires_in\":3600,\"refresh_token_expires_in\":864000}", AuthToken.class));
        Account account = new Gson().fromJson("{\"id\":12,\"name\":\"Ada\"}", Account.class);
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.insertOrUpdate(account));
        }
        // After a reboot the session knows the account id but holds no account object.
        SessionManager.setAccount(account);
        SessionManager.setAccount(null);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(SessionManager.getAccount());
        // The display name comes from the "name" field of the JSON that was written to Realm.
        assertEquals("Ada", SessionManager.getAccount().getDisplayName());
    }
}
