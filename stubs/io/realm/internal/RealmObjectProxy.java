package io.realm.internal;

/*
 * Stand-in for Realm Java's io.realm.internal.RealmObjectProxy (Realm's native library cannot run
 * here). In real Realm the generated proxy subclasses implement it; this in-memory stand-in keeps
 * managed objects as plain model instances, so no model instance ever implements it and the
 * models' "if (this instanceof RealmObjectProxy)" branches are never taken.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
