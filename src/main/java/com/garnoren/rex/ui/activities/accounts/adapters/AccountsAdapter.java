/*
 * Feeds a RecyclerView with one header row for a Realm-managed Account, followed by one grid row
 * per Event or by a single placeholder row when there are no events. The constructor accepts only
 * managed objects or null, and builds two change listeners that are registered when the adapter is
 * attached to a RecyclerView and removed when it is detached. Collection changes become item
 * notifications shifted by one to skip the header row, while any change to the account redraws
 * position 0. Counts, view types and binding all treat a null or invalid event collection as
 * empty.
 */
package com.garnoren.rex.ui.activities.accounts.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.R;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.ui.activities.accounts.viewholders.AccountInfoViewHolder;
import com.garnoren.rex.ui.activities.accounts.viewholders.AccountNoEventViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventGridViewHolder;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;

import io.realm.OrderedRealmCollection;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;
import io.realm.ObjectChangeSet;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;

public class AccountsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "AccountsAdapter";

    /**
     * Shared by addListener and removeListener, so the instance registered on the collection is
     * the same one later removed.
     */
    private final OrderedRealmCollectionChangeListener changeListener;
    private final RealmObjectChangeListener<Account> accountListener;

    private Account account;
    /**
     * A null or invalid collection counts as an empty list everywhere below.
     */
    private OrderedRealmCollection<Event> events;

    public AccountsAdapter(Account account, OrderedRealmCollection<Event> events) {
        // Null is allowed for both; only an unmanaged account or collection is rejected, since
        // Realm can attach change listeners only to managed data.
        if ((account != null && !RealmObject.isManaged(account))
                || (events != null && !events.isManaged())) {
            throw new IllegalStateException(
                    "Only use this adapter with managed RealmCollection, " +
                            "for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.account = account;
        this.events = events;
        // Both listeners are built once and kept final, so attach and detach hand Realm the same
        // instances.
        this.changeListener = createChangeListener();
        this.accountListener = createAccountListener();
    }

    private OrderedRealmCollectionChangeListener createChangeListener() {
        return new OrderedRealmCollectionChangeListener() {
            @Override
            public void onChange(Object results, @Nullable OrderedCollectionChangeSet changeSet) {
                // A null change set, or the INITIAL one Realm delivers on the first callback,
                // carries no usable ranges, so the whole list is redrawn.
                if (changeSet == null) {
                    notifyDataSetChanged();
                    return;
                }
                if (changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    notifyDataSetChanged();
                    return;
                }
                // With no events left the placeholder row comes back, which a range cannot report.
                if (getEventCount() == 0) {
                    notifyDataSetChanged();
                    return;
                }
                // For deletions, the adapter has to be notified in reverse order.
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                // Removing the highest range first keeps the start indexes of lower ranges valid:
                // with deleted event ranges starting at 1 (length 1) and at 4 (length 2), adapter
                // positions 5 and 6 go first, then position 2.
                for (int i = deletions.length - 1; i >= 0; i--) {
                    OrderedCollectionChangeSet.Range range = deletions[i];
                    /* manually adjust position index to account for the account info item
                     * before the start of the list */
                    notifyItemRangeRemoved(range.startIndex + 1, range.length);
                }
                for (OrderedCollectionChangeSet.Range range : changeSet.getInsertionRanges()) {
                    // An insertion at index 0 redraws everything; when events arrive in a
                    // previously empty list they must start at 0, so the placeholder at position 1
                    // is replaced here rather than by a range notice.
                    if (range.startIndex == 0) {
                        notifyDataSetChanged();
                    } else {
                        /* manually adjust position index to account for the account info item
                         * before the start of the list */
                        notifyItemRangeInserted(range.startIndex + 1, range.length);
                    }
                }
                for (OrderedCollectionChangeSet.Range range : changeSet.getChangeRanges()) {
                    // Event index 3 is adapter position 4, hence the plus one.
                    notifyItemRangeChanged(range.startIndex + 1, range.length);
                }
            }
        };
    }

    private RealmObjectChangeListener<Account> createAccountListener() {
        return new RealmObjectChangeListener<Account>() {
            @Override
            public void onChange(Account account2, ObjectChangeSet changes) {
                // Any change to the account, whatever fields it touched, rebinds only the header
                // row.
                notifyItemChanged(0);
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Listeners are tied to attachment, so they are active only while a RecyclerView shows
        // this adapter; onDetachedFromRecyclerView runs the same checks to remove them.
        if (hasEvents()) {
            // listen for changes to the events
            addListener(events);
        }
        if (isAccountManaged()) {
            // set up the AccountListener
            addAccountListener(account);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasEvents()) {
            removeListener(events);
        }
        if (isAccountManaged()) {
            removeAccountListener(account);
        }
    }

    /**
     * The first item always shows the account info. When there are no events, a second item
     * shows that there are no events; otherwise one item follows per event.
     */
    @Override
    public int getItemCount() {
        // With 3 valid events the count is 4; with 0 events, or a null or invalid collection, it
        // is 2: the header plus the placeholder.
        if (hasEvents()) {
            int eventCount = getEventCount();
            return eventCount == 0 ? 2 : eventCount + 1;
        } else {
            return 2;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type numbers match getItemViewType; any type other than 0 or 2 gets an event grid row.
        if (viewType == 0) {
            baseViewHolder = new AccountInfoViewHolder(inflater
                    .inflate(R.layout.view_holder_account_info, parent, false));
        } else if (viewType == 2) {
            baseViewHolder = new AccountNoEventViewHolder(inflater
                    .inflate(R.layout.view_holder_account_no_event, parent, false));
        } else {
            baseViewHolder = new EventGridViewHolder(inflater
                .inflate(R.layout.view_holder_event_grid, parent, false));
        }

        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof AccountInfoViewHolder) {
            ((AccountInfoViewHolder) holder).bind(account);
        } else if (holder instanceof AccountNoEventViewHolder) {
            // nothing to bind
        } else {
            EventGridViewHolder eventGridViewHolder = ((EventGridViewHolder) holder);
            // Adapter position 1 is event index 0; getEvent yields null when the index is past the
            // end or the collection is invalid, and that null is passed on to bind.
            eventGridViewHolder.bind(getEvent(events, position - 1));
            eventGridViewHolder.hideHostAccount();
        }
    }

    // view types: 0 = account info, 1 = event, 2 = no events
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (getEventCount() == 0) {
            return 2;
        } else {
            return 1;
        }
    }

    private <T> int getCollectionSize(@Nullable OrderedRealmCollection<T> data) {
        // Null data, or data failing its isValid() check, counts as empty, so callers need no null
        // check.
        return (data != null && data.isValid()) ? data.size() : 0;
    }

    // number of events in the collection
    public int getEventCount() {
        return getCollectionSize(events);
    }

    @Nullable
    private <T> T getEvent(@Nullable OrderedRealmCollection<T> data, int index) {
        if (data == null || !data.isValid()) {
            return null;
        }
        // An index equal to size is already out of range, so size <= index returns null instead of
        // letting get throw.
        if (data.size() <= index) {
            return null;
        } else {
            return data.get(index);
        }
    }

    private <T> void addListener(@Nullable OrderedRealmCollection<T> data) {
        if (data == null) {
            return;
        }
        // Only RealmResults and RealmList offer addChangeListener, so any other
        // OrderedRealmCollection type is refused with an exception.
        if (data instanceof RealmResults) {
            ((RealmResults) data).addChangeListener(changeListener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).addChangeListener(changeListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private void addAccountListener(Account account) {
        // No listener is added when the account fails the same RealmObject.isValid check used by
        // isAccountManaged.
        if (!RealmObject.isValid(account)) {
            return;
        }
        RealmObject.addChangeListener(account, accountListener);
    }

    private <T> void removeListener(@Nullable OrderedRealmCollection<T> data) {
        if (data == null) {
            return;
        }
        if (data instanceof RealmResults) {
            ((RealmResults) data).removeChangeListener(changeListener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).removeChangeListener(changeListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private void removeAccountListener(Account account) {
        // Only null is screened here; the detach path calls this only after isAccountManaged
        // passes.
        if (account == null) {
            return;
        }
        RealmObject.removeChangeListener(account, accountListener);
    }

    private boolean hasEvents() {
        // Guards listener registration, removal and getItemCount.
        return events != null && events.isValid();
    }

    private boolean isAccountManaged() {
        return RealmObject.isValid(account);
    }
}
