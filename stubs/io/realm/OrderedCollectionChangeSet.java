package io.realm;

/*
 * Stand-in for Realm Java's OrderedCollectionChangeSet (Realm's native library cannot run here).
 * Deletion ranges index the collection as it was before the change, insertion and change ranges
 * as it is after it.
 */
public interface OrderedCollectionChangeSet {

    enum State {
        /** First delivery, once an asynchronous query has completed. */
        INITIAL,
        /** A later delivery after a write changed the collection. */
        UPDATE
    }

    State getState();

    Range[] getDeletionRanges();

    Range[] getInsertionRanges();

    /** Objects kept in the collection whose fields a write changed. */
    Range[] getChangeRanges();

    class Range {

        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
