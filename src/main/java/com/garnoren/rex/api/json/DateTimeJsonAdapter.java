/*
 * Does the same string conversion as the Date adapter but for Joda DateTime values, so the parsed
 * result stays a DateTime with a UTC zone instead of becoming a Date. deserialize delegates to
 * parseDateTime, and serialize writes DateTime.toString() as a JSON string.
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

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeJsonAdapter implements JsonDeserializer, JsonSerializer<DateTime> {

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        return parseDateTime(json, typeOfT, context);
    }

    public DateTime parseDateTime(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {

        // A null element, JSON null, an object and an array all map to null rather than an error.
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }

        String dateTime = json.getAsJsonPrimitive().getAsString();

        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }

        // The clock fields are kept and relabelled UTC, so an input at 10:00 with offset +02:00
        // yields 10:00 UTC. Unparseable text throws from DateTime.parse.
        return DateTime.parse(dateTime).withZoneRetainFields(DateTimeZone.UTC);
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc,
            JsonSerializationContext context) {

        if (src == null) {
            return null;
        }

        // Unlike the Date adapter, the value is not moved to UTC first, so the output keeps the
        // offset of the value's own zone.
        return new Gson().toJsonTree(src.toString());
    }
}
