/*
 * Builds the JSON object for an Event by hand, copying each getter into a fixed snake_case key
 * instead of using reflection. The start and end dates are rendered as UTC strings. Tags go back
 * through the Gson context as an integer array, and every other value goes in through addProperty.
 */
package com.garnoren.rex.api.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.garnoren.rex.api.event.Event;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventJsonSerializer implements JsonSerializer<Event> {

    @Override
    public JsonElement serialize(Event event, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", event.getEventId());
        jsonObject.addProperty("title", event.getTitle());
        jsonObject.addProperty("details", event.getDetails());
        // Wrapping the value in a DateTime with DateTimeZone.UTC formats it in UTC, so 18:30 at
        // offset +02:00 is emitted as 16:30 UTC. The end date below follows the same rule.
        jsonObject.addProperty("start_date_utc", new DateTime(event.getStartDate(),
                DateTimeZone.UTC).toString());
        jsonObject.addProperty("end_date_utc", new DateTime(event.getEndDate(),
                DateTimeZone.UTC).toString());
        jsonObject.addProperty("time_zone", event.getTimeZone());
        jsonObject.addProperty("address", event.getAddress());
        jsonObject.addProperty("location_name", event.getLocationName());
        jsonObject.addProperty("latitude", event.getLatitude());
        jsonObject.addProperty("longitude", event.getLongitude());
        jsonObject.addProperty("account_id", event.getAccountId());
        jsonObject.addProperty("status", event.getStatus());
        jsonObject.addProperty("privacy", event.getPrivacy());
        jsonObject.addProperty("url", event.getUrl());
        jsonObject.addProperty("handle", event.getHandle());
        jsonObject.addProperty("recurrence", event.getRecurrence());
        // toArray yields an Object[], and passing Integer[].class as the type makes the context
        // write a JSON array of numbers. getTags() must be non-null at this point.
        jsonObject.add("tags", context.serialize(event.getTags().toArray(),
                Integer[].class));
        jsonObject.addProperty("category", event.getCategory());
        return jsonObject;
    }
}
