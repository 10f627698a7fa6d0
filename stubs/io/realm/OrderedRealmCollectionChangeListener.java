package io.realm;

/*
 * Stand-in for Realm Java's OrderedRealmCollectionChangeListener (Realm's native library cannot
 * run here).
 */
public interface OrderedRealmCollectionChangeListener<T> {

    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
