/*
 * Shows Realm-backed events in a RecyclerView, creating a grid or a row view holder for each view
 * type and binding each holder to the Event at its position. Because getItemViewType answers 0 for
 * every position, onCreateViewHolder always inflates the grid layout. Stable ids come from each
 * event's own id, so RecyclerView can keep rows matched to events as the Realm collection changes.
 */
package com.garnoren.rex.ui.activities.main.events;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.R;
import com.garnoren.rex.adapters.RealmRecyclerAdapter;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.ui.activities.events.viewholders.EventGridViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventRowViewHolder;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;

import io.realm.OrderedRealmCollection;
import io.realm.RealmObject;

public class EventListAdapter extends RealmRecyclerAdapter {

    /**
     * autoUpdate is passed on to RealmRecyclerAdapter; stable ids must be turned on before the
     * adapter is attached, and they depend on getItemId below.
     */
    public EventListAdapter(OrderedRealmCollection data, boolean autoUpdate) {
        super(data, autoUpdate);
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * viewType 0 gives the grid holder; any other value gives the row holder.
     */
    public BaseViewHolder inflateHolder(ViewGroup parent, int viewType) {

        if(viewType == 0) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_event_grid, parent, false);
            return new EventGridViewHolder(view);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_event_row, parent, false);
            return new EventRowViewHolder(view);
        }
    }

    /**
     * The holder's class, not the view type, decides the cast, and in both branches the event is
     * bound before updateViews refreshes the holder.
     */
    public void bindHolder(BaseViewHolder holder, int position) {

        Event event = (Event) getItem(position);

        if(holder instanceof EventGridViewHolder) {
            EventGridViewHolder eventHolder = (EventGridViewHolder) holder;
            eventHolder.bind(event);
            eventHolder.updateViews();
        } else {
            EventRowViewHolder eventHolder = (EventRowViewHolder) holder;
            eventHolder.bind(event);
            eventHolder.updateViews();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        Event event = (Event) getItem(position);
        // Falls back to 0 when RealmObject.isValid rejects the event.
        return RealmObject.isValid(event) ? event.getEventId() : 0;
    }
}
