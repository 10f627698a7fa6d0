/*
 * Captures an event's id, title, media list and, as count, the integer from the event's
 * getCategory, all taken at construction; getType reports 0.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.event.Media;

import io.realm.RealmList;

public class EventHeaderModel implements EventModel {

    private long eventId;

    private String title;
    private int count;
    private RealmList<Media> photos;

    public EventHeaderModel(Event event) {
        this.eventId = event.getEventId();

        this.title = event.getTitle();
        this.count = event.getCategory();
        // The field refers to the same RealmList object the event returned; no copy is made here.
        this.photos = event.getMedia();
    }

    public RealmList<Media> getPhotos() {
        return photos;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int getType() {
        return 0;
    }
}
