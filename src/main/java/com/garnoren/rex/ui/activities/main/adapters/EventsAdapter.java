/*
 * Shows four Realm query results as one RecyclerView list: events hosted, attended, saved and
 * past, in that order. Each non-empty section gets a header row (view type 0) before its event
 * rows (view type 1), and an empty or invalid section gets no rows at all. Row positions are never
 * stored. getItemCount, getItemViewType, bindEventViewHolder and the offset helpers all derive
 * them from the current section sizes. One change listener per section turns Realm change ranges
 * into adapter notifications shifted by that section's offset, and falls back to a full refresh
 * when a header appears or disappears. Listeners are registered on attach and removed on detach;
 * the three setters swap a section's collection and re-register its listener.
 */
package com.garnoren.rex.ui.activities.main.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.R;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.ui.activities.events.viewholders.EventGridViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventHeaderViewHolder;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollection;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive as RecyclerView.ViewHolder and are cast
 * to BaseViewHolder before binding.
 */
public class EventsAdapter extends RecyclerView.Adapter {
    /**
     * Log tag for the debug lines written when a grid row falls outside every section.
     */
    private static final String TAG = "EventsAdapter";

    /**
     * Sections in display order. Any of them may be null, and sizeOf and the has-checks treat a
     * null or invalid collection as empty.
     */
    private RealmResults<Event> hosting;
    private RealmResults<Event> attending;
    private RealmResults<Event> saved;
    private RealmResults<Event> past;

    /**
     * One listener instance per section, created once in the constructor. The very same object can
     * then be passed to removeChangeListener on detach or when a setter replaces the collection.
     */
    private final OrderedRealmCollectionChangeListener<RealmResults<Event>> hostingListener;
    private final OrderedRealmCollectionChangeListener<RealmResults<Event>> attendingListener;
    private final OrderedRealmCollectionChangeListener<RealmResults<Event>> savedListener;
    private final OrderedRealmCollectionChangeListener<RealmResults<Event>> pastListener;

    /**
     * Every holder from createEventViewHolder is a BaseViewHolder, so the cast holds; the choice
     * between header and event binding happens in bindEventViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindEventViewHolder((BaseViewHolder) viewHolder, position);
    }

    /**
     * viewType comes from getItemViewType: 0 for a header, 1 for an event.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEventViewHolder(parent, viewType);
    }

    public EventsAdapter(RealmResults<Event> hosting, RealmResults<Event> attending, RealmResults<Event> saved, RealmResults<Event> past) {
        // Null sections are accepted and produce no rows. Any non-null one must be managed,
        // otherwise an IllegalStateException is thrown before any field is set.
        if ((hosting != null && !hosting.isManaged()) || (attending != null && !attending.isManaged()) || (saved != null && !saved.isManaged()) || (past != null && !past.isManaged())) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection," +
                    " for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.hosting = hosting;
        this.attending = attending;
        this.saved = saved;
        this.past = past;

        // The listeners are only built here; nothing is registered with Realm until
        // onAttachedToRecyclerView runs.
        hostingListener = createHostingListener();
        attendingListener = createAttendingListener();
        savedListener = createSavedListener();
        pastListener = createPastListener();
    }

    /**
     * Hosting is the first section, so its rows start right after the position-0 header and every
     * change index is shifted by exactly 1.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<Event>> createHostingListener() {
        return new OrderedRealmCollectionChangeListener<RealmResults<Event>>() {
            @Override
            public void onChange(RealmResults<Event> collection, OrderedCollectionChangeSet changeSet) {
                handleChange(collection, changeSet);
            }

            // Runs after the collection has changed, so events.size() and getItemCount() already
            // reflect the new contents while the change set describes the ranges that moved.
            void handleChange(RealmResults<Event> events, OrderedCollectionChangeSet changeSet) {
                if (changeSet == null || changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    // The whole data set has been updated.
                    notifyDataSetChanged();
                    return;
                }

                // Deletions are notified in reverse order.
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                // Walking from the last range backwards means each removal notified leaves the
                // positions of the earlier, still-pending ranges unchanged.
                for (int i = deletions.length - 1; i >= 0; i--) {
                    OrderedCollectionChangeSet.Range range = deletions[i];
                    // Falls back to a full redraw when the range starts at or past the new end of
                    // the list, or when the section is now empty and its header vanishes with the
                    // events. Example: hosting drops from 5 to 3 through range (start 3, length 2)
                    // while attending holds 2 events. The count is 3 + 1 + 2 + 1 = 7, which is
                    // above 4, so rows 4 and 5 are removed.
                    if (getItemCount() <= range.startIndex + 1 || events.size() == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeRemoved(range.startIndex + 1, range.length);
                    }
                }

                // Insertions are handled after all deletions, using indices into the updated
                // collection with the same shift of 1.
                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    // A section that was empty gains its header row too, which a range cannot
                    // report, so the whole list is redrawn.
                    if (events.size() == range.length) {
                        notifyDataSetChanged();
                    } else {
                        // The header already exists here, so inserting 2 events at hosting index 0
                        // becomes notifyItemRangeInserted(1, 2).
                        notifyItemRangeInserted(range.startIndex + 1, range.length);
                    }
                }
            }
        };
    }

    /**
     * Same flow as the hosting listener, but every index is shifted by getAttendingOffset(), which
     * is recomputed for each range from the current hosting size.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<Event>> createAttendingListener() {
        return new OrderedRealmCollectionChangeListener<RealmResults<Event>>() {
            @Override
            public void onChange(RealmResults<Event> collection, OrderedCollectionChangeSet changeSet) {
                handleChange(collection, changeSet);
            }

            void handleChange(RealmResults<Event> events, OrderedCollectionChangeSet changeSet) {
                if (changeSet == null || changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    // The whole data set has been updated.
                    notifyDataSetChanged();
                    return;
                }

                // Deletions are notified in reverse order.
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                for (int i = deletions.length - 1; i >= 0; i--) {
                    OrderedCollectionChangeSet.Range range = deletions[i];
                    // With 4 hosting events the offset is 6, so a deletion at attending index 0
                    // removes row 6. A full redraw covers a range starting at or past the list's
                    // end, or an attending section that is now empty.
                    if (getItemCount() <= range.startIndex + getAttendingOffset() || events.size() == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeRemoved(range.startIndex + getAttendingOffset(), range.length);
                    }
                }

                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    // An insertion range as long as the whole collection means attending was empty
                    // before. Its header row is then new as well, which the range does not count,
                    // so the whole list is redrawn.
                    if (events.size() == range.length) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeInserted(range.startIndex + getAttendingOffset(), range.length);
                    }
                }
            }
        };
    }

    /**
     * Mirrors the attending listener with getSavedOffset(), which depends on both the hosting and
     * attending sizes.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<Event>> createSavedListener() {
        return new OrderedRealmCollectionChangeListener<RealmResults<Event>>() {
            @Override
            public void onChange(RealmResults<Event> collection, OrderedCollectionChangeSet changeSet) {
                handleChange(collection, changeSet);
            }

            void handleChange(RealmResults<Event> events, OrderedCollectionChangeSet changeSet) {
                if (changeSet == null || changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    // The whole data set has been updated.
                    notifyDataSetChanged();
                    return;
                }

                // Deletions are notified in reverse order.
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                for (int i = deletions.length - 1; i >= 0; i--) {
                    OrderedCollectionChangeSet.Range range = deletions[i];
                    // Example: hosting 4 and attending 2 give an offset of 9, so range (start 1,
                    // length 2) in saved is removed as rows 10 and 11.
                    if (getItemCount() <= range.startIndex + getSavedOffset() || events.size() == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeRemoved(range.startIndex + getSavedOffset(), range.length);
                    }
                }

                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    if (events.size() == range.length) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeInserted(range.startIndex + getSavedOffset(), range.length);
                    }
                }
            }
        };
    }

    /**
     * Mirrors the other listeners with getPastOffset(). Past is the last section, so its rows end
     * at the last row of the list.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<Event>> createPastListener() {
        return new OrderedRealmCollectionChangeListener<RealmResults<Event>>() {
            @Override
            public void onChange(RealmResults<Event> collection, OrderedCollectionChangeSet changeSet) {
                handleChange(collection, changeSet);
            }

            void handleChange(RealmResults<Event> events, OrderedCollectionChangeSet changeSet) {
                if (changeSet == null || changeSet.getState() == OrderedCollectionChangeSet.State.INITIAL) {
                    // The whole data set has been updated.
                    notifyDataSetChanged();
                    return;
                }

                // Deletions are notified in reverse order.
                OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
                for (int i = deletions.length - 1; i >= 0; i--) {
                    OrderedCollectionChangeSet.Range range = deletions[i];
                    // Example: hosting 0, attending 2 and saved 3 give an offset of 8, so past
                    // index 0 is row 8.
                    if (getItemCount() <= range.startIndex + getPastOffset() || events.size() == 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeRemoved(range.startIndex + getPastOffset(), range.length);
                    }
                }

                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    if (events.size() == range.length) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeInserted(range.startIndex + getPastOffset(), range.length);
                    }
                }
            }
        };
    }


    /**
     * The row of the first attending event: the hosting size plus two (both headers) when hosting
     * is non-empty, otherwise 1. For example, 4 hosting events give 6.
     */
    private int getAttendingOffset() {
        if (sizeOf(hosting) > 0) {
            return sizeOf(hosting) + 2;
        } else {
            // With no hosting rows the attending header takes position 0, so attending rows start
            // at 1.
            return 1;
        }
    }

    /**
     * Adds each non-empty earlier section's size, plus one header per such section, plus the saved
     * header, with 1 as the result when both are empty. Hosting 4 with attending 0 gives 6;
     * hosting 4 with attending 2 gives 9.
     */
    private int getSavedOffset() {
        if (sizeOf(hosting) > 0) {
            if (sizeOf(attending) > 0) {
                return sizeOf(hosting) + sizeOf(attending) + 3;
            } else {
                return sizeOf(hosting) + 2;
            }
        } else {
            if (sizeOf(attending) > 0) {
                return sizeOf(attending) + 2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Same rule over hosting, attending and saved. Hosting 0, attending 2 and saved 3 give 2 + 3 +
     * 3 = 8.
     */
    private int getPastOffset() {
        if (sizeOf(hosting) > 0) {
            if (sizeOf(attending) > 0) {
                if (sizeOf(saved) > 0) {
                    return sizeOf(hosting) + sizeOf(attending) + sizeOf(saved) + 4;
                } else {
                    return sizeOf(hosting) + sizeOf(attending) + 3;
                }
            } else {
                if (sizeOf(saved) > 0) {
                    return sizeOf(hosting) + sizeOf(saved) + 3;
                } else {
                    return sizeOf(hosting) + 2;
                }
            }
        } else {
            if (sizeOf(attending) > 0) {
                if (sizeOf(saved) > 0) {
                    return sizeOf(attending) + sizeOf(saved) + 3;
                } else {
                    return sizeOf(attending) + 2;
                }
            } else {
                if (sizeOf(saved) > 0) {
                    return sizeOf(saved) + 2;
                } else {
                    // All three earlier sections are empty, so the past header sits at 0 and the
                    // first past event at 1.
                    return 1;
                }
            }
        }
    }

    /**
     * Registers a listener only on sections that are non-null and valid at attach time. A
     * collection swapped in later through a setter gets its listener from that setter.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasHosting()) addHostingListener(hosting);
        if (hasAttending()) addAttendingListener(attending);
        if (hasSaved()) addSavedListener(saved);
        if (hasPast()) addPastListener(past);
    }

    /**
     * Removes each listener from the collection its field holds now. A null or invalid collection
     * is skipped.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasHosting()) removeHostingListener(hosting);
        if (hasAttending()) removeAttendingListener(attending);
        if (hasSaved()) removeSavedListener(saved);
        if (hasPast()) removePastListener(past);
    }

    /**
     * Sums, for each valid section, its size plus one header row when that size is non-zero.
     * Example: hosting 4, attending 0, saved 3 and past 2 give 5 + 0 + 4 + 3 = 12; all sections
     * empty give 0.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;

        if (hasHosting()) {
            itemCount += sizeOf(hosting);
            // itemCount still holds only the hosting size at this point, so this is the same
            // non-empty test the later sections make on their own sizes.
            if (itemCount != 0) {
                itemCount += 1;
            }
        }

        if (hasAttending()) {
            int attendingSize = sizeOf(attending);
            if (attendingSize != 0) {
                attendingSize += 1;
            }
            itemCount += attendingSize;
        }

        if (hasSaved()) {
            int savedSize = sizeOf(saved);
            if (savedSize != 0) {
                savedSize += 1;
            }
            itemCount += savedSize;
        }

        if (hasPast()) {
            int pastSize = sizeOf(past);
            if (pastSize != 0) {
                pastSize += 1;
            }
            itemCount += pastSize;
        }

        return itemCount;
    }

    /**
     * Create a BaseViewHolder
     *
     * @param parent   the parent view group
     * @param viewType which corresponds to getItemViewType
     */
    public BaseViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 0 gives a header holder, and any other value gives the grid holder used for event
        // rows. Both layouts are inflated with attachToRoot false because RecyclerView adds the
        // view itself.
        if (viewType == 0) {
            return new EventHeaderViewHolder(inflater.inflate(R.layout.view_holder_event_header, parent, false));
        } else {
            return new EventGridViewHolder(inflater.inflate(R.layout.view_holder_event_grid, parent, false));
        }
    }


    /**
     * Binds a section header label or an event, depending on the holder type and position.
     */
    public void bindEventViewHolder(BaseViewHolder viewHolder, int position) {
        // Sizes are read fresh on each bind, so the row layout always follows the collections'
        // current contents.
        int hostingSize = sizeOf(hosting);
        int attendingSize = sizeOf(attending);
        int savedSize = sizeOf(saved);
        int pastSize = sizeOf(past);

        // A header holder only receives a string resource; the label depends on which section
        // boundary the position falls on.
        if (viewHolder instanceof EventHeaderViewHolder) {
            EventHeaderViewHolder headerViewHolder = (EventHeaderViewHolder) viewHolder;
            // Position 0 is always the header of the first non-empty section, tested in display
            // order.
            if (position == 0) {
                if (hostingSize > 0) {
                    headerViewHolder.bind(R.string.label_hosting);
                } else if (attendingSize > 0) {
                    headerViewHolder.bind(R.string.label_attending);
                } else if (savedSize > 0) {
                    headerViewHolder.bind(R.string.label_saved);
                } else {
                    headerViewHolder.bind(R.string.label_past);
                }
            } else {
                // Later headers are found by comparing the position with cumulative boundaries.
                // Example: hosting 4, attending 2 and saved 3 put headers at 0, 5, 8 and 12, so 5
                // is attending, 8 is saved and 12 falls through to past.
                if (hostingSize > 0) {
                    if (attendingSize > 0) {
                        if (position == hostingSize + 1) {
                            headerViewHolder.bind(R.string.label_attending);
                        } else {
                            if (savedSize > 0) {
                                if (position == hostingSize + attendingSize + 1 + 1) {
                                    headerViewHolder.bind(R.string.label_saved);
                                } else {
                                    headerViewHolder.bind(R.string.label_past);
                                }
                            } else {
                                headerViewHolder.bind(R.string.label_past);
                            }
                        }

                    } else {
                        if (savedSize > 0) {
                            if (position == hostingSize + 1) {
                                headerViewHolder.bind(R.string.label_saved);
                            } else {
                                headerViewHolder.bind(R.string.label_past);
                            }
                        } else {
                            headerViewHolder.bind(R.string.label_past);
                        }
                    }
                } else {
                    // Without hosting, the attending header is position 0 when attending is
                    // non-empty. That leaves only saved (at attendingSize + 1) or past for later
                    // positions.
                    if (attendingSize > 0) {
                        if (savedSize > 0) {
                            if (position == attendingSize + 1) {
                                headerViewHolder.bind(R.string.label_saved);
                            } else {
                                headerViewHolder.bind(R.string.label_past);
                            }
                        } else {
                            headerViewHolder.bind(R.string.label_past);
                        }
                    } else {
                        if (savedSize > 0) {
                            headerViewHolder.bind(R.string.label_past);
                        } else {
                            headerViewHolder.bind(R.string.label_past);
                        }
                    }
                }
            }
        } else if (viewHolder instanceof EventGridViewHolder) {
            // The position is compared against each section's last row in turn. The index within a
            // section is the position minus every row before it, headers included.
            EventGridViewHolder holder = (EventGridViewHolder) viewHolder;
            if (hostingSize > 0) {
                // Hosting rows occupy positions 1 through hostingSize, so the index is position -
                // 1.
                if (position <= hostingSize + 1 - 1) {
                    int index = position - 1;
                    if (hosting != null) {
                        holder.bind(hosting.get(index));
                    }
                } else {
                    if (attendingSize > 0) {
                        // Attending rows run from hostingSize + 2 to hostingSize + attendingSize +
                        // 1, after the attending header at hostingSize + 1.
                        if (position <= hostingSize + attendingSize + 2 - 1) {
                            int index = position - (hostingSize + 1) - 1;
                            if (attending != null) {
                                holder.bind(attending.get(index));
                            }
                        } else {
                            if (savedSize > 0) {
                                if (position <= hostingSize + attendingSize + savedSize + 3 - 1) {
                                    int index = position - (hostingSize + 1) - attendingSize - 2;
                                    if (saved != null) {
                                        holder.bind(saved.get(index));
                                    }
                                } else {
                                    if (pastSize > 0) {
                                        // Example: hosting 4, attending 2 and saved 3 put the past
                                        // header at 12, so position 13 gives 13 - 5 - 2 - 3 - 3 =
                                        // 0, the first past event.
                                        int index = position - (hostingSize + 1) - attendingSize - savedSize - 3;
                                        if (past != null) {
                                            holder.bind(past.get(index));
                                        }
                                    } else {
                                        // No section claims this position, so nothing is bound and
                                        // only a debug line is written.
                                        Log.d(TAG, "Hosted events - attending - saved");
                                    }
                                }
                            } else {
                                if (pastSize > 0) {
                                    if (position <= hostingSize + attendingSize + pastSize + 3 - 1) {
                                        // Saved is empty, so past follows attending directly. Its
                                        // header sits at hostingSize + attendingSize + 2, and
                                        // position hostingSize + attendingSize + 3 maps to index
                                        // 0.
                                        int index = position - (hostingSize + 1) - attendingSize - 2;
                                        if (past != null) {
                                            holder.bind(past.get(index));
                                        }
                                    } else {
                                        Log.d(TAG, "Hosted events - attending - past");
                                    }
                                } else {
                                    Log.d(TAG, "Hosted events - attending");
                                }
                            }
                        }
                    } else {
                        if (savedSize > 0) {
                            if (position <= hostingSize + savedSize + 2 - 1) {
                                // With attending empty, the saved header is at hostingSize + 1 and
                                // the first saved event is at hostingSize + 2, index 0.
                                int index = position - (hostingSize + 1) - 1;
                                if (saved != null) {
                                    holder.bind(saved.get(index));
                                }
                            } else {
                                if (pastSize > 0) {
                                    int index = position - (hostingSize + 1) - savedSize - 2;
                                    if (past != null) {
                                        holder.bind(past.get(index));
                                    }
                                } else {
                                    Log.d(TAG, "Hosted events - saved");
                                }
                            }
                        } else {
                            if (pastSize > 0) {
                                // Only hosting and past are present, so the past header is at
                                // hostingSize + 1 and position hostingSize + 2 is past index 0.
                                int index = position - (hostingSize + 1) - 1;
                                if (past != null) {
                                    holder.bind(past.get(index));
                                }
                            } else {
                                Log.d(TAG, "Hosted events - past");
                            }
                        }
                    }
                }

            } else {
                // Without hosting, the same boundary tests run with hostingSize and its header
                // dropped from every sum.
                if (attendingSize > 0) {
                    if (position <= attendingSize + 1 - 1) {
                        int index = position - 1;
                        if (attending != null) {
                            holder.bind(attending.get(index));
                        }
                    } else {
                        if (savedSize > 0) {
                            if (position <= attendingSize + savedSize + 2 - 1) {
                                int index = position - (attendingSize + 1) - 1;
                                if (saved != null) {
                                    holder.bind(saved.get(index));
                                }
                            } else {
                                if (pastSize > 0) {
                                    // Example: attending 2 and saved 3 put the past header at 7,
                                    // so position 8 gives 8 - 3 - 3 - 2 = 0.
                                    int index = position - (attendingSize + 1) - savedSize - 2;
                                    if (past != null) {
                                        holder.bind(past.get(index));
                                    }
                                } else {
                                    Log.d(TAG, "Attending events - saved");
                                }
                            }
                        } else {
                            if (pastSize > 0) {
                                if (position <= attendingSize + pastSize + 2 - 1) {
                                    int index = position - (attendingSize + 1) - 1;
                                    if (past != null) {
                                        holder.bind(past.get(index));
                                    }
                                } else {
                                    Log.d(TAG, "Attending events - past");
                                }
                            } else {
                                Log.d(TAG, "Attending events - attending");
                            }
                        }
                    }
                } else {
                    if (savedSize > 0) {
                        // Only saved and past can remain here: saved rows are 1 to savedSize, and
                        // the past header is at savedSize + 1.
                        if (position <= savedSize + 1 - 1) {
                            int index = position - 1;
                            if (saved != null) {
                                holder.bind(saved.get(index));
                            }
                        } else {
                            if (pastSize > 0) {
                                int index = position - (savedSize + 1) - 1;
                                if (past != null) {
                                    holder.bind(past.get(index));
                                }
                            } else {
                                Log.d(TAG, "Saved events - saved");
                            }
                        }
                    } else {
                        if (pastSize > 0) {
                            // Past is the only non-empty section, so its header is 0 and position
                            // n maps to index n - 1.
                            int index = position - 1;
                            if (past != null) {
                                holder.bind(past.get(index));
                            }
                        }
                    }
                }
            }

            // Called for every grid holder after the section lookup, whichever section supplied
            // the event, or none.
            holder.hideHostAccount();
        }
    }

    /**
     * Position 0 is always a header, since every non-empty section starts with one. Later
     * positions are headers only where they equal a boundary built from the hosting, attending and
     * saved sizes. Past size is never read, so anything beyond the saved section is reported as an
     * event. Example: hosting 4, attending 0 and saved 3 give headers at 0, 5 and 9.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            int hostingSize = sizeOf(hosting);
            int attendingSize = sizeOf(attending);
            int savedSize = sizeOf(saved);

            if (hostingSize != 0) {
                if (position < hostingSize + 1) {
                    // Hosting event
                    return 1;
                } else if (position == hostingSize + 1) {
                    // Header of the next section
                    return 0;
                } else {
                    // Attending, saved or past
                    if (attendingSize > 0) {
                        if (savedSize > 0) {
                            if (position == hostingSize + 2 + attendingSize) {
                                // Header saved
                                return 0;
                            } else if (position < hostingSize + 2 + attendingSize) {
                                // Attending event
                                return 1;
                            } else {
                                // Example: hosting 4, attending 2 and saved 3 put the past header
                                // at 4 + 3 + 2 + 3 = 12.
                                if (position == hostingSize + 3 + attendingSize + savedSize) {
                                    // Header past
                                    return 0;
                                } else if (position < hostingSize + 3 + attendingSize + savedSize) {
                                    // Saved event
                                    return 1;
                                } else {
                                    // Past event
                                    return 1;
                                }
                            }
                        } else {
                            if (position == hostingSize + 2 + attendingSize) {
                                // Header past
                                return 0;
                            } else if (position < hostingSize + 2 + attendingSize) {
                                // Attending event
                                return 1;
                            } else {
                                // Past event
                                return 1;
                            }
                        }
                    } else {
                        if (savedSize > 0) {
                            if (position == hostingSize + 2 + savedSize) {
                                // Header past
                                return 0;
                            } else if (position < hostingSize + 2 + savedSize) {
                                // Saved event
                                return 1;
                            } else {
                                // Past event
                                return 1;
                            }
                        } else {
                            // Past event
                            return 1;
                        }
                    }
                }

            } else {
                if (attendingSize > 0) {
                    // No hosting rows exist, so attending rows start at 1 and the next header sits
                    // right after them at attendingSize + 1.
                    if (position < attendingSize + 1) {
                        // Attending event
                        return 1;
                    } else if (position == attendingSize + 1) {
                        // Header of the next section
                        return 0;
                    } else {
                        // Saved or past!
                        if (savedSize > 0) {
                            if (position == attendingSize + 2 + savedSize) {
                                // Header past
                                return 0;
                            } else if (position < attendingSize + 2 + savedSize) {
                                // Saved event
                                return 1;
                            } else {
                                // Past event
                                return 1;
                            }
                        } else {
                            // Past event
                            return 1;
                        }
                    }
                } else {
                    if (savedSize > 0) {
                        if (position < savedSize + 1) {
                            // Saved event
                            return 1;
                        } else {
                            if (position == savedSize + 1) {
                                // Header past
                                return 0;
                            } else {
                                // Past event
                                return 1;
                            }
                        }
                    } else {
                        // Past event
                        return 1;
                    }
                }
            }
        }
    }

    /**
     * Treats a null or no-longer-valid collection as empty, so every size-based layout calculation
     * skips that section and its header.
     */
    private <T> int sizeOf(OrderedRealmCollection<T> orderedRealmCollection) {
        return orderedRealmCollection != null && orderedRealmCollection.isValid() ? orderedRealmCollection.size() : 0;
    }

    /**
     * Null is ignored. Only RealmResults collections accept a listener here; any other collection type
     * throws IllegalArgumentException.
     */
    private void addHostingListener(OrderedRealmCollection<Event> orderedRealmCollection) {
        if (orderedRealmCollection == null) return;
        if (orderedRealmCollection instanceof RealmResults) {
            RealmResults realmResults = (RealmResults) orderedRealmCollection;
            // Registers the final hostingListener instance, the same object removeHostingListener
            // later passes to removeChangeListener.
            realmResults.addChangeListener(hostingListener);

        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + orderedRealmCollection
                    .getClass());
        }
    }

    /**
     * Same null and type checks as addHostingListener, registering attendingListener; setAttending
     * calls this with the replacement results.
     */
    private void addAttendingListener(OrderedRealmCollection<Event> orderedRealmCollection) {
        if (orderedRealmCollection == null) return;
        if (orderedRealmCollection instanceof RealmResults) {
            RealmResults realmResults = (RealmResults) orderedRealmCollection;
            realmResults.addChangeListener(attendingListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + orderedRealmCollection
                    .getClass());
        }
    }

    /**
     * Same checks again, registering savedListener; setSaved calls this with the replacement
     * results.
     */
    private void addSavedListener(OrderedRealmCollection<Event> orderedRealmCollection) {
        if (orderedRealmCollection == null) return;
        if (orderedRealmCollection instanceof RealmResults) {
            RealmResults realmResults = (RealmResults) orderedRealmCollection;
            realmResults.addChangeListener(savedListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + orderedRealmCollection
                    .getClass());
        }
    }

    /**
     * Same checks again, registering pastListener; setPast calls this with the replacement
     * results.
     */
    private void addPastListener(OrderedRealmCollection<Event> orderedRealmCollection) {
        if (orderedRealmCollection == null) return;
        if (orderedRealmCollection instanceof RealmResults) {
            RealmResults realmResults = (RealmResults) orderedRealmCollection;
            realmResults.addChangeListener(pastListener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + orderedRealmCollection
                    .getClass());
        }
    }


    /**
     * A null collection is skipped; otherwise the final hostingListener instance is detached from
     * it.
     */
    private void removeHostingListener(RealmResults<Event> events) {
        if (events == null) return;
        events.removeChangeListener(hostingListener);
    }

    private void removeAttendingListener(RealmResults<Event> events) {
        if (events == null) return;
        events.removeChangeListener(attendingListener);
    }

    private void removeSavedListener(RealmResults<Event> events) {
        if (events == null) return;
        events.removeChangeListener(savedListener);
    }

    private void removePastListener(RealmResults<Event> events) {
        if (events == null) return;
        events.removeChangeListener(pastListener);
    }

    /**
     * A section counts as present only if it is non-null and valid. getItemCount and the listener
     * wiring use this test, and sizeOf applies the same one when computing sizes.
     */
    private boolean hasHosting() {
        return hosting != null && hosting.isValid();
    }

    private boolean hasAttending() {
        return attending != null && attending.isValid();
    }

    private boolean hasSaved() {
        return saved != null && saved.isValid();
    }

    private boolean hasPast() {
        return past != null && past.isValid();
    }

    /**
     * Replaces the saved data collection with a new one
     *
     * @param events list data
     */
    public synchronized void setSaved(RealmResults<Event> events) {
        // The old listener is removed only while the old collection is still valid; an invalid one
        // is left untouched.
        if (hasSaved()) {
            removeSavedListener(saved);
        }

        // Registers on the new results right away rather than through onAttachedToRecyclerView. A
        // null argument just clears the section.
        if (events != null) {
            addSavedListener(events);
        }

        this.saved = events;

        // A full refresh is needed because swapping saved changes its own rows and shifts the past
        // header and rows after it.
        notifyDataSetChanged();
    }

    /**
     * Replaces the attending data collection with a new one
     *
     * @param events list data
     */
    public synchronized void setAttending(RealmResults<Event> events) {
        // The old attending listener is removed only while that collection is still valid.
        if (hasAttending()) {
            removeAttendingListener(attending);
        }

        if (events != null) {
            addAttendingListener(events);
        }

        this.attending = events;

        // Replacing attending shifts the saved and past sections after it, so the whole list is
        // redrawn.
        notifyDataSetChanged();
    }

    /**
     * Replaces the past data collection with a new one
     *
     * @param events list data
     */
    public synchronized void setPast(RealmResults<Event> events) {
        // The old past listener is removed only while that collection is still valid.
        if (hasPast()) {
            removePastListener(past);
        }

        if (events != null) {
            addPastListener(events);
        }

        this.past = events;

        // Past is the last section, but its header and rows still depend on every earlier size, so
        // the whole list is redrawn.
        notifyDataSetChanged();
    }
}
