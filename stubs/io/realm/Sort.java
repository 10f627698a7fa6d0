package io.realm;

/*
 * Stand-in for Realm Java's Sort (Realm's native library cannot run here).
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
