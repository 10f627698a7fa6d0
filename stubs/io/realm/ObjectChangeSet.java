package io.realm;

/*
 * Stand-in for Realm Java's ObjectChangeSet (Realm's native library cannot run here). The app's
 * listeners receive it but read nothing from it, so it declares no members.
 */
public interface ObjectChangeSet {
}
