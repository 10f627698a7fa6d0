package io.realm;

/*
 * Stand-in for Realm Java's RealmModel (Realm's native library cannot run here): the marker
 * interface of classes that Realm stores.
 */
public interface RealmModel {
}
