/*
 * Holds an event's id and its tag id list taken at construction; EventModelTagsViewHolder turns
 * each id into a labelled chip, and getType reports 6.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.event.Event;

import io.realm.RealmList;

public class EventTagsModel implements EventModel {

    private long eventId;

    private RealmList<Integer> tagIds;

    public EventTagsModel(Event event) {
        this.eventId = event.getEventId();

        this.tagIds = event.getTags();
    }

    public RealmList<Integer> getTagIds() {
        return tagIds;
    }

    @Override
    public int getType() {
        return 6;
    }
}
