/*
 * Carries an event's id and, as its description, the value of the event's getUrl, both read once
 * at construction; getType reports 3.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.event.Event;

public class EventDescriptionModel implements EventModel {

    private long eventId;

    private String description;

    public EventDescriptionModel(Event event) {
        this.eventId = event.getEventId();

        this.description = event.getUrl();
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int getType() {
        return 3;
    }
}
