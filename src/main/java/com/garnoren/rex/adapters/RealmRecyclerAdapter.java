/*
 * Adapts a managed Realm list or query result for a RecyclerView, leaving view creation and
 * binding to subclasses. With autoUpdate on, one listener is built in the constructor, added on
 * attach and removed on detach. While attached, Realm change sets become range notifications:
 * removals first, then insertions. When the change set gives no ranges, the whole list is redrawn.
 * A null or invalid collection counts as empty.
 */
package com.garnoren.rex.adapters;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollection;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;

/**
 * Adapter over a managed Realm collection. With autoUpdate, the collection's changes are passed on
 * as item notifications while the adapter is attached to a RecyclerView.
 */
public abstract class RealmRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final boolean autoUpdate;
    private final OrderedRealmCollectionChangeListener listener;
    private final OrderedRealmCollection<T> data;

    /**
     * A null collection is accepted and yields zero items. An unmanaged one throws at once.
     */
    public RealmRecyclerAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        if (data != null && !data.isManaged()) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection," +
                    " for un-managed lists you can just use the BaseRecyclerAdapter");
        }
        this.data = data;
        this.autoUpdate = autoUpdate;
        // With autoUpdate false, no listener exists and the attach and detach hooks do nothing.
        this.listener = autoUpdate ? createListener() : null;
    }

    private OrderedRealmCollectionChangeListener createListener() {
        return new OrderedRealmCollectionChangeListener() {
            @Override
            public void onChange(Object collection, OrderedCollectionChangeSet changeSet) {
                // The first callback, or one with no change set, has nothing to diff against, so
                // the whole list is redrawn.
                if (changeSet == null || changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    notifyDataSetChanged();
                    return;
                }

                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                if (deletions.length == 0 && insertions.length == 0) {
                    // Only the contents of some items changed.
                    notifyDataSetChanged();
                    return;
                }

                // Deletion ranges index the old collection: the last one goes first.
                for (int i = deletions.length - 1; i >= 0; i--) {
                    // Example: deletions (2,1) and (5,2) in the old list. Removing 5–6 first
                    // leaves index 2 valid. Removing 2 first would shift the old 5 to 4.
                    notifyItemRangeRemoved(deletions[i].startIndex, deletions[i].length);
                }
                // Insertions go in ascending order, so each later start index already counts the
                // rows added before it.
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    notifyItemRangeInserted(range.startIndex, range.length);
                }
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Skipped when the data is null or no longer valid, which also keeps addListener from
        // dereferencing a null collection.
        if (autoUpdate && isDataValid()) {
            addListener(data);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && isDataValid()) {
            removeListener(data);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rather than touching a closed or deleted collection.
        return isDataValid() ? data.size() : 0;
    }

    public Object getItem(int index) {
        // Returns null rather than throwing when the data is no longer valid. The index is not
        // range-checked here.
        return isDataValid() ? data.get(index) : null;
    }

    private boolean isDataValid() {
        return data != null && data.isValid();
    }

    @SuppressWarnings("unchecked")
    private void addListener(OrderedRealmCollection<T> collection) {
        // Only RealmResults and RealmList are handled. Any other OrderedRealmCollection throws
        // IllegalArgumentException.
        if (collection instanceof RealmResults) {
            ((RealmResults<T>) collection).addChangeListener(listener);
        } else if (collection instanceof RealmList) {
            ((RealmList<T>) collection).addChangeListener(listener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + collection.getClass());
        }
    }

    @SuppressWarnings("unchecked")
    private void removeListener(OrderedRealmCollection<T> collection) {
        if (collection instanceof RealmResults) {
            ((RealmResults<T>) collection).removeChangeListener(listener);
        } else if (collection instanceof RealmList) {
            ((RealmList<T>) collection).removeChangeListener(listener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + collection.getClass());
        }
    }
}
