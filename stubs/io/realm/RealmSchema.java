package io.realm;

/*
 * Stand-in for Realm Java's RealmSchema (Realm's native library cannot run here). The app's
 * migration only fetches the schema and calls nothing on it, so it declares no members.
 */
public class RealmSchema {

    RealmSchema() {
    }
}
