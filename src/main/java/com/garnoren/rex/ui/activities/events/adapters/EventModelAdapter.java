/*
 * Turns one Event into a list of detail rows for a RecyclerView and keeps them current. The change
 * listener rebuilds the row models and hands them to setData. The rows are a header, an optional
 * status message, host, date and location, then URL, tags and details when present. The listener
 * runs once on construction and on each setEvent, and again on every Realm change while the
 * adapter is attached. Each model's getType picks both the layout and holder in
 * createModelViewHolder and the casts in bindModelViewHolder, so the two switches and the models'
 * types must agree.
 */
package com.garnoren.rex.ui.activities.events.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garnoren.rex.R;
import com.garnoren.rex.adapters.BaseRecyclerAdapter;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.ui.activities.events.models.EventDateModel;
import com.garnoren.rex.ui.activities.events.models.EventDescriptionModel;
import com.garnoren.rex.ui.activities.events.models.EventDetailsModel;
import com.garnoren.rex.ui.activities.events.models.EventHeaderModel;
import com.garnoren.rex.ui.activities.events.models.EventHostModel;
import com.garnoren.rex.ui.activities.events.models.EventLocationModel;
import com.garnoren.rex.ui.activities.events.models.EventMessageModel;
import com.garnoren.rex.ui.activities.events.models.EventModel;
import com.garnoren.rex.ui.activities.events.models.EventTagsModel;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelDateViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelDetailsViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelHostViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelLocationViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelMessageViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelTagsViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelTitleViewHolder;
import com.garnoren.rex.ui.activities.events.viewholders.EventModelUrlViewHolder;
import com.garnoren.rex.ui.viewholders.BaseViewHolder;
import com.garnoren.rex.utils.ListUtils;

import io.realm.ObjectChangeSet;
import io.realm.RealmObject;
import io.realm.RealmObjectChangeListener;

import java.util.ArrayList;

import org.joda.time.DateTimeZone;
import org.joda.time.DateTime;

public class EventModelAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder arriving here was made by createModelViewHolder, so the BaseViewHolder cast
        // holds.
        bindModelViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createModelViewHolder(parent, viewType);
    }

    public interface ItemClickListener {
    }

    /**
     * One listener instance is used for the adapter's whole life, because Realm removes a listener
     * only when given the same instance it registered.
     */
    private final RealmObjectChangeListener<Event> changeListener;
    /**
     * Row models rebuilt in place by the change listener. The same list instance is handed to
     * setData each time.
     */
    private ArrayList<EventModel> items = ListUtils.newArrayList();
    /**
     * Event whose rows are shown. If it is an unmanaged object, no Realm listener is ever attached
     * to it.
     */
    private Event event;
    private final ItemClickListener listener;

    public EventModelAdapter(Event event,
                       final ItemClickListener listener) {
        // Starts empty; the rows of an event already loaded are built at once, later ones arrive
        // through setData in the change listener.
        super(ListUtils.newArrayList());

        this.event = event;
        this.listener = listener;
        this.changeListener = createChangeListener();
        // Builds the rows now, with a null change set, so a new adapter shows content before any
        // Realm change arrives.
        changeListener.onChange(event, null);

        setHasStableIds(true);
    }

    private RealmObjectChangeListener<Event> createChangeListener() {
        return new RealmObjectChangeListener<Event>() {
            @Override
            public void onChange(Event event, ObjectChangeSet changeSet) {
                // Remove all items
                items.clear();

                // An event that is not valid, such as one deleted from Realm, leaves the list
                // empty, so the view clears instead of reading fields of that object.
                if (RealmObject.isValid(event)) {

                    EventHeaderModel header = new EventHeaderModel(event);
                    items.add(header);

                    // At most one message row is added, in this order of precedence: status 4
                    // gives the cancelled label, otherwise status 0 gives the draft label,
                    // otherwise an end date at or before now gives the ended label. For example, a
                    // cancelled event that has also ended shows only the cancelled label.
                    if (event.getStatus() == 4) {
                        EventMessageModel message = new EventMessageModel(event, R.string.label_cancelled);
                        items.add(message);
                    } else if (event.getStatus() == 0) {
                        EventMessageModel message = new EventMessageModel(event, R.string.label_draft);
                        items.add(message);
                    } else if (new DateTime(event.getEndDate(), DateTimeZone.UTC).getMillis() <= DateTime.now(DateTimeZone.UTC).getMillis()) {
                        EventMessageModel message = new EventMessageModel(event, R.string.label_event_ended);
                        items.add(message);
                    }

                    EventHostModel host = new EventHostModel(event);
                    items.add(host);

                    EventDateModel date = new EventDateModel(event);
                    items.add(date);

                    EventLocationModel location = new EventLocationModel(event);
                    items.add(location);

                    // A non-empty URL adds an EventDescriptionModel, which bindModelViewHolder
                    // passes to the URL holder under type 3.
                    if (!TextUtils.isEmpty(event.getUrl())) {
                        EventDescriptionModel url = new EventDescriptionModel(event);
                        items.add(url);
                    }

                    // The tags row needs a non-null, non-empty list, and the details row needs
                    // non-empty text.
                    if (event.getTags() != null && event.getTags().size() > 0) {
                        EventTagsModel tags = new EventTagsModel(event);
                        items.add(tags);
                    }

                    if (!TextUtils.isEmpty(event.getDetails())) {
                        EventDetailsModel details = new EventDetailsModel(event);
                        items.add(details);
                    }
                }

                // Set the updated items
                setData(items);
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only managed events can carry Realm listeners. Registering on attach and removing on
        // detach means updates arrive only while a RecyclerView uses this adapter.
        if (isRealmManaged()) {
            addChangeListener(event);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (isRealmManaged()) {
            removeChangeListener(event);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Maps each type number to a layout and holder class. The numbers must match those the models
     * return from getType.
     */
    public BaseViewHolder createModelViewHolder(ViewGroup parent, int viewType) {
        // Create a new  View and ViewHolder
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        BaseViewHolder viewHolder = null;

        View view;
        switch (viewType) {
            case 0:
                // Inflating with attachToRoot false lets RecyclerView add the view to the parent
                // itself.
                view = inflater.inflate(R.layout.view_holder_event_title, parent, false);
                viewHolder = new EventModelTitleViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.view_holder_event_date, parent, false);
                viewHolder = new EventModelDateViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_holder_event_location, parent, false);
                viewHolder = new EventModelLocationViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_holder_event_url, parent, false);
                viewHolder = new EventModelUrlViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.view_holder_event_details, parent, false);
                viewHolder = new EventModelDetailsViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.view_holder_event_tags, parent, false);
                viewHolder = new EventModelTagsViewHolder(view);
                break;
            case 7:
                view = inflater.inflate(R.layout.view_holder_event_host, parent, false);
                viewHolder = new EventModelHostViewHolder(view);
                break;
            case 8:
                view = inflater.inflate(R.layout.view_holder_event_message, parent, false);
                viewHolder = new EventModelMessageViewHolder(view);
                break;
        }

        return viewHolder;
    }

    public void bindModelViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because setData only ever receives EventModel rows from the change
        // listener.
        final EventModel model = (EventModel) getItem(position);

        // Each case casts both the model and the holder. The holder was created for the same type
        // number, so the pair matches.
        switch (model.getType()) {
            case 0:
                final EventHeaderModel title = (EventHeaderModel) model;
                ((EventModelTitleViewHolder) holder).bind(title);
                break;
            case 1:
                final EventDateModel date = (EventDateModel) model;
                ((EventModelDateViewHolder) holder).bind(date);
                break;
            case 2:
                final EventLocationModel location = (EventLocationModel) model;
                ((EventModelLocationViewHolder) holder).bind(location);
                break;
            case 3:
                final EventDescriptionModel url = (EventDescriptionModel) model;
                ((EventModelUrlViewHolder) holder).bind(url);
                break;
            case 4:
                final EventDetailsModel details = (EventDetailsModel) model;
                ((EventModelDetailsViewHolder) holder).bind(details);
                break;
            case 6:
                final EventTagsModel tags = (EventTagsModel) model;
                ((EventModelTagsViewHolder) holder).bind(tags);
                break;
            case 7:
                final EventHostModel host = (EventHostModel) model;
                ((EventModelHostViewHolder) holder).bind(host);
                break;
            case 8:
                final EventMessageModel message = (EventMessageModel) model;
                ((EventModelMessageViewHolder) holder).bind(message);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the base class's data list directly; the type returned here is the one
        // createModelViewHolder receives.
        return data.get(position).getType();
    }

    /**
     * Detaches from the old event before this.event is replaced, because isRealmManaged checks the
     * current field. addChangeListener ignores null or rejected events. The rows are rebuilt from
     * the new event.
     */
    public void setEvent(Event event) {
        if (isRealmManaged()) {
            removeChangeListener(this.event);
        }
        addChangeListener(event);
        this.event = event;
        changeListener.onChange(event, null);
        notifyDataSetChanged();
    }

    /**
     * Checks the current field, so callers must test it before replacing event.
     */
    private boolean isRealmManaged() {
        return RealmObject.isManaged(event);
    }

    private void addChangeListener(Event event) {

        // Null and unmanaged events are skipped, because Realm listeners attach only to managed
        // objects.
        if (event == null || !RealmObject.isManaged(event)) {
            return;
        }
        RealmObject.addChangeListener(event, changeListener);
    }

    private void removeChangeListener(Event event) {

        // Only null is checked here; callers test isRealmManaged before calling.
        if (event == null) {
            return;
        }
        RealmObject.removeChangeListener(event, changeListener);
    }
}
