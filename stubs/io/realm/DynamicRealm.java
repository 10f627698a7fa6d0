package io.realm;

/*
 * Stand-in for Realm Java's DynamicRealm (Realm's native library cannot run here): the untyped
 * view of a store that a RealmMigration receives.
 */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
