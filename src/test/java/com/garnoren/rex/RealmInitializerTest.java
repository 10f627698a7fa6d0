/*
 * Checks that RealmInitializer.initRealm saves a Realm file name and encryption key in
 * AppPreferences and reuses them on a later call, so rows written earlier can still be read.
 * Clearing the preferences instead makes the next call save a different file name. Each test calls
 * Realm.init before initRealm, then reads the saved values back with a null default.
 */
package com.garnoren.rex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.garnoren.rex.api.event.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmInitializerTest {

    @Test
    public void secondStartReopensTheSameStoreNameAndKey() {
        Application app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        RealmInitializer.initRealm(app);
        String name = AppPreferences.getRealmFileName(app, null);
        String key = AppPreferences.getRealmEncryptionKey(app, null);
        // The saved key must be exactly 64 characters long.
        assertEquals(64, key.length());

        try (Realm realm = Realm.getDefaultInstance()) {
            Event event = new Event();
            event.setEventId(7);
            event.setTitle("Kept");
            realm.executeTransaction(r -> r.insertOrUpdate(event));
        }

        // This second call stands in for a new process start, and it must reopen the file written
        // above with the saved name and key.
        RealmInitializer.initRealm(app);

        assertEquals(name, AppPreferences.getRealmFileName(app, null));
        assertEquals(key, AppPreferences.getRealmEncryptionKey(app, null));
        try (Realm realm = Realm.getDefaultInstance()) {
            // The row is looked up by its "id" field as a long, which is the value set through
            // setEventId above.
            assertEquals("Kept", realm.where(Event.class).equalTo("id", 7L).findFirst().getTitle());
        }
    }

    @Test
    public void clearedPreferencesStartANewStore() {
        Application app = RuntimeEnvironment.getApplication();
        Realm.init(app);
        RealmInitializer.initRealm(app);
        String name = AppPreferences.getRealmFileName(app, null);

        // With the preferences cleared there is no saved name to reuse, so initRealm has to save a
        // new one. The assertNotNull check shows that it did.
        AppPreferences.clearAllPrefs(app);
        RealmInitializer.initRealm(app);

        assertNotNull(AppPreferences.getRealmFileName(app, null));
        assertNotEquals(name, AppPreferences.getRealmFileName(app, null));
    }
}
