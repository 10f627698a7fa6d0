/*
 * Converts between JSON strings and java.util.Date for Gson, using Joda-Time to parse and format.
 * deserialize hands off to parseDate, which turns an absent, non-primitive or empty value into
 * null. serialize formats the instant as a UTC string and wraps it as a JSON string.
 */
package com.garnoren.rex.api.json;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateJsonAdapter implements JsonDeserializer, JsonSerializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        return parseDate(json, typeOfT, context);
    }

    public Date parseDate(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {

        // A null element, an element failing the isJsonNull()/isJsonPrimitive() checks, and an
        // empty string all give null instead of an error.
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }

        String date = json.getAsJsonPrimitive().getAsString();

        if (TextUtils.isEmpty(date)) {
            return null;
        }

        // withZoneRetainFields keeps the parsed clock fields and only swaps the zone, so an input
        // at 10:00 with offset +02:00 becomes 10:00 UTC, not 08:00 UTC. A malformed string makes
        // DateTime.parse throw IllegalArgumentException instead of returning null.
        return DateTime.parse(date).withZoneRetainFields(DateTimeZone.UTC).toDate();
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc,
            JsonSerializationContext context) {

        if (src == null) {
            return null;
        }

        // The instant is rendered in UTC, so 18:30 at offset +02:00 is written as 16:30 UTC, and
        // toJsonTree turns that String into a JSON string primitive.
        return new Gson().toJsonTree(new DateTime(src, DateTimeZone.UTC).toString());
    }
}
