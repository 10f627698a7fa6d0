package io.realm;

/*
 * Stand-in for Realm Java's RealmObjectChangeListener (Realm's native library cannot run here).
 * changeSet is null on the delivery that follows an asynchronous load.
 */
public interface RealmObjectChangeListener<T extends RealmModel> {

    void onChange(T t, ObjectChangeSet changeSet);
}
