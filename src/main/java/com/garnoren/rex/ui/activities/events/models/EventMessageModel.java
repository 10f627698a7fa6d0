/*
 * Pairs an event id with a string resource id supplied by the caller, for
 * EventModelMessageViewHolder to display; getType reports 8.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.event.Event;

public class EventMessageModel implements EventModel {

    private int messageResId;

    private long eventId;

    public EventMessageModel(Event event, int messageResId) {
        this.messageResId = messageResId;
        this.eventId = event.getEventId();
    }

    public int getMessageResId() {
        return messageResId;
    }

    @Override
    public int getType() {
        return 8;
    }
}
