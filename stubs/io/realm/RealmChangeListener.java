package io.realm;

/*
 * Stand-in for Realm Java's RealmChangeListener (Realm's native library cannot run here).
 */
public interface RealmChangeListener<T> {

    void onChange(T t);
}
