/*
 * Holds an event's id, its host Account and the event's account id, all taken at construction, for
 * EventModelHostViewHolder; getType reports 7.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;

public class EventHostModel implements EventModel {

    private long eventId;

    private Account host;
    private long accountId;

    public EventHostModel(Event event) {
        this.eventId = event.getEventId();

        this.host = event.getAccount();
        // Read from the event rather than from host, and used by the host row's click to open the
        // account.
        this.accountId = event.getAccountId();
    }

    public Account getHost() {
        return host;
    }

    public long getAccountId() {
        return accountId;
    }

    @Override
    public int getType() {
        return 7;
    }
}
