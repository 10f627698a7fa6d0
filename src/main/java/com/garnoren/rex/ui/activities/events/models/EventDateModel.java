/*
 * Snapshots an event's id, start date, end date and time zone from an Event when it is
 * constructed, for EventModelDateViewHolder to format as one range.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.event.Event;

import java.util.Date;

public class EventDateModel implements EventModel {

    private long eventId;

    private Date startDate;
    private Date endDate;

    private String timeZone;

    public EventDateModel(Event event) {
        this.eventId = event.getEventId();

        this.startDate = event.getStartDate();
        this.endDate = event.getEndDate();
        this.timeZone = event.getTimeZone();
    }

    public long getEventId() {
        return eventId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public int getType() {
        // Type code 1; each EventModel class in this package returns a different value.
        return 1;
    }
}
