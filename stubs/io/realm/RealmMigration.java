package io.realm;

/*
 * Stand-in for Realm Java's RealmMigration (Realm's native library cannot run here). It is called
 * when a store is opened with a higher schema version than it was last opened with.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
