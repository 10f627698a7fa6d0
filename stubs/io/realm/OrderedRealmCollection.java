package io.realm;

import java.util.List;

/*
 * Stand-in for Realm Java's OrderedRealmCollection (Realm's native library cannot run here),
 * with the members the app calls.
 */
public interface OrderedRealmCollection<E> extends List<E> {

    /** False once the owning Realm is closed, or (for a list) its owner object is deleted. */
    boolean isValid();

    /** True for query results and for lists held by managed objects. */
    boolean isManaged();

    /** Deletes every object of the collection from the Realm; needs a write transaction. */
    boolean deleteAllFromRealm();
}
