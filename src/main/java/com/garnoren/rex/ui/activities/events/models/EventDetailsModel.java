/*
 * Carries an event's id and details text, read once from the Event at construction, for
 * EventModelDetailsViewHolder to show; getType reports 4.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.event.Event;

public class EventDetailsModel implements EventModel {

    private long eventId;

    private String details;

    public EventDetailsModel(Event event) {
        this.eventId = event.getEventId();

        this.details = event.getDetails();
    }

    public String getDetails() {
        return details;
    }

    @Override
    public int getType() {
        return 4;
    }
}
