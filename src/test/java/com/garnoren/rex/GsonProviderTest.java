/*
 * Checks, under Robolectric, how the shared Gson from GsonProvider handles events and the Expose
 * annotation. The first test writes an event and then reads one back from text, which pins the
 * date format and the JSON key names. The second test shows that fields without Expose are left
 * out.
 */
package com.garnoren.rex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.garnoren.rex.api.event.Event;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonProviderTest {

    @Test
    public void writesAndReadsAnEventWithItsDates() {
        Gson gson = GsonProvider.getGson();
        Event event = new Event();
        event.setEventId(12);
        event.setTitle("Jazz night");
        event.setStartDate(new DateTime(2026, 12, 24, 20, 0, DateTimeZone.UTC).toDate());
        event.setEndDate(new DateTime(2026, 12, 24, 23, 30, DateTimeZone.UTC).toDate());

        JsonObject json = gson.toJsonTree(event).getAsJsonObject();
        // Dates are written in UTC as ISO 8601 with milliseconds and a Z suffix, under the key
        // start_date_utc.
        assertEquals("2026-12-24T20:00:00.000Z", json.get("start_date_utc").getAsString());
        assertEquals("Jazz night", json.get("title").getAsString());

        Event back = gson.fromJson("{\"id\":12,\"title\":\"Jazz night\",\"start_date_utc\":\"2026-12-24T20:00:00.000Z\","
                + "\"end_date_utc\":\"\",\"rec_score\":0.5,\"attendee_count\":3}", Event.class);
        assertEquals(event.getStartDate(), back.getStartDate());
        // An empty end_date_utc string reads as a null date rather than failing.
        assertNull(back.getEndDate());
        assertEquals("Jazz night", back.getTitle());
    }

    @Test
    public void fieldsWithoutExposeAreSkipped() {
        Gson gson = GsonProvider.getGson();
        JsonObject json = gson.toJsonTree(new Unexposed()).getAsJsonObject();
        assertEquals(1, json.get("shown").getAsInt());
        // Only the Expose-annotated field is written, so this Gson excludes fields that lack the
        // annotation.
        assertFalse(json.has("hidden"));
    }

    static class Unexposed {
        @com.google.gson.annotations.Expose
        int shown = 1;
        int hidden = 2;
    }
}
