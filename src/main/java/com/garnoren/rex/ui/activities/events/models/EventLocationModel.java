/*
 * Copies an event's id, place name, address and coordinates at construction for
 * EventModelLocationViewHolder, which shows the name and address and builds a map link from the
 * latitude and longitude; getType reports 2.
 */
package com.garnoren.rex.ui.activities.events.models;

import com.garnoren.rex.api.event.Event;

public class EventLocationModel implements EventModel {

    private long eventId;

    private String locationName;
    private String locationAddress;

    private double latitude;
    private double longitude;

    public EventLocationModel(Event event) {
        this.eventId = event.getEventId();

        this.locationName = event.getLocationName();
        this.locationAddress = event.getAddress();

        // Kept as doubles and later written into a geo URI with six decimal places.
        this.latitude = event.getLatitude();
        this.longitude = event.getLongitude();
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getType() {
        return 2;
    }
}
