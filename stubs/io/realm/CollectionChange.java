package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
 * Part of the in-memory stand-in for Realm Java (Realm's native library cannot run here): the
 * OrderedCollectionChangeSet between two states of a collection. Items kept are a longest common
 * subsequence of the two (objects compared by identity); the others are deletions (old indices)
 * and insertions (new indices), so a moved item is a deletion plus an insertion; kept items that a
 * write changed are changes (new indices).
 */
final class CollectionChange implements OrderedCollectionChangeSet {

    private static final Range[] NONE = new Range[0];

    private final State state;
    private final Range[] deletions;
    private final Range[] insertions;
    private final Range[] changes;

    private CollectionChange(State state, Range[] deletions, Range[] insertions, Range[] changes) {
        this.state = state;
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    static CollectionChange initial() {
        return new CollectionChange(State.INITIAL, NONE, NONE, NONE);
    }

    static CollectionChange between(List<?> before, List<?> after, Set<Object> changed) {
        int n = before.size();
        int m = after.size();
        int[][] common = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                common[i][j] = ModelSchema.same(before.get(i), after.get(j))
                        ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
            }
        }
        boolean[] keptBefore = new boolean[n];
        boolean[] keptAfter = new boolean[m];
        for (int i = 0, j = 0; i < n && j < m; ) {
            if (ModelSchema.same(before.get(i), after.get(j))) {
                keptBefore[i++] = true;
                keptAfter[j++] = true;
            } else if (common[i + 1][j] >= common[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        boolean[] sameAfter = new boolean[m];
        for (int j = 0; j < m; j++) {
            sameAfter[j] = !keptAfter[j] || !changed.contains(after.get(j));
        }
        return new CollectionChange(State.UPDATE, ranges(keptBefore), ranges(keptAfter), ranges(sameAfter));
    }

    private static Range[] ranges(boolean[] kept) {
        List<Range> ranges = new ArrayList<>();
        for (int i = 0; i < kept.length; ) {
            if (kept[i]) {
                i++;
                continue;
            }
            int start = i;
            while (i < kept.length && !kept[i]) {
                i++;
            }
            ranges.add(new Range(start, i - start));
        }
        return ranges.toArray(NONE);
    }

    boolean isEmpty() {
        return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public Range[] getDeletionRanges() {
        return deletions.clone();
    }

    @Override
    public Range[] getInsertionRanges() {
        return insertions.clone();
    }

    @Override
    public Range[] getChangeRanges() {
        return changes.clone();
    }
}
