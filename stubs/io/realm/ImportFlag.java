package io.realm;

/*
 * Stand-in for Realm Java's ImportFlag (Realm's native library cannot run here). The app only
 * passes an empty array of flags, so no flag is declared.
 */
public enum ImportFlag {
}
