/*
 * Local stand-in of the app's backend for runs and tests: events, their visibility, attendance,
 * saves, interests, the event lists (recommended, interests, attending, saved, followed, past,
 * hosting) and the v1/events/** endpoints.
 */
package com.garnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.garnoren.backend.BackendServer.error;

final class Events {

    static final int DRAFT = 0;
    static final int PUBLISHED = 1;
    static final int CANCELLED = 4;
    static final int PUBLIC = 0;
    static final int MAX_TAGS = 6;
    static final int MAX_CAP = 100;
    static final int MAX_INTERESTS_CAP = 50;
    static final double DEFAULT_RADIUS_KM = 10;

    static final class Event {
        long id;
        long owner;
        String title;
        String details;
        long start;
        long end;
        String timeZone;
        String address;
        String locationName;
        double latitude;
        double longitude;
        int status;
        int privacy;
        String url;
        String handle;
        int recurrence;
        int category;
        List<Integer> tags = new ArrayList<>();
        JsonObject picture;
    }

    /** One account's attendance, save or interest (value 0/1) on one event. */
    static final class Mark {
        long id;
        long eventId;
        long accountId;
        long at;
        int value;
    }

    private final BackendServer server;
    private final Map<Long, Event> events = new LinkedHashMap<>();
    private final Map<String, Mark> attends = new LinkedHashMap<>();
    private final Map<String, Mark> saves = new LinkedHashMap<>();
    private final Map<String, Mark> interests = new LinkedHashMap<>();
    /** The events each account was handed in the interests list, which hands each out once. */
    private final Set<String> offeredInterests = new HashSet<>();
    private long nextEventId = 1;
    private long nextMarkId = 1;

    Events(BackendServer server) {
        this.server = server;
    }

    Object handle(BackendServer.Request r) {
        long me = server.accounts.accountId(r);
        long now = server.now();
        if (r.on("POST", "v1/events/create")) {
            Event event = new Event();
            read(r.jsonObject(), event, true);
            event.id = nextEventId++;
            event.owner = me;
            events.put(event.id, event);
            return toJson(event, me, null);
        }
        if (r.on("PUT", "v1/events/update")) {
            JsonObject body = r.jsonObject();
            Event event = owned(visible(BackendServer.whole(body, "id", -1), me), me);
            Event copy = new Event();
            copy.status = event.status;
            read(body, copy, false);
            copy.id = event.id;
            copy.owner = event.owner;
            copy.picture = event.picture;
            events.put(copy.id, copy);
            return toJson(copy, me, null);
        }
        if (r.on("GET", "v1/events/recommended")) {
            return recommended(r, me, now);
        }
        if (r.on("GET", "v1/events/interests")) {
            int cap = r.intParam("cap", 10, 1, MAX_INTERESTS_CAP);
            List<Event> list = new ArrayList<>();
            for (Event e : events.values()) {
                if (e.owner != me && e.status == PUBLISHED && e.start > now && visibleTo(e, me)
                        && !interests.containsKey(key(e.id, me)) && !offeredInterests.contains(key(e.id, me))) {
                    list.add(e);
                }
            }
            list.sort(Comparator.comparingLong((Event e) -> e.start).thenComparingLong(e -> e.id));
            list = new ArrayList<>(list.subList(0, Math.min(cap, list.size())));
            list.forEach(e -> offeredInterests.add(key(e.id, me)));
            return page(list, 0, cap, me, null);
        }
        if (r.on("GET", "v1/events/attending")) {
            List<Event> list = marked(attends, me);
            list.removeIf(e -> e.end <= now);
            list.sort(Comparator.comparingLong((Event e) -> e.start).thenComparingLong(e -> e.id));
            return page(list, r, me);
        }
        if (r.on("GET", "v1/events/saved")) {
            List<Event> list = marked(saves, me);
            return page(list, r, me);
        }
        if (r.on("GET", "v1/events/followed")) {
            List<Event> list = new ArrayList<>();
            for (Event e : events.values()) {
                if (e.status != DRAFT && e.end > now && server.extras.follows(me, e.owner) && visibleTo(e, me)) {
                    list.add(e);
                }
            }
            list.sort(Comparator.comparingLong((Event e) -> e.start).thenComparingLong(e -> e.id));
            return page(list, r, me);
        }
        if (r.on("GET", "v1/events/past")) {
            List<Event> list = new ArrayList<>();
            for (Event e : events.values()) {
                boolean mine = e.owner == me && e.status != DRAFT;
                if (e.end <= now && (mine || (attends.containsKey(key(e.id, me)) && visibleTo(e, me)))) {
                    list.add(e);
                }
            }
            list.sort(Comparator.comparingLong((Event e) -> -e.end).thenComparingLong(e -> e.id));
            return page(list, r, me);
        }
        if (r.on("GET", "v1/events/account/*/hosting")) {
            long host = r.id(0);
            if (server.accounts.get(host) == null) {
                throw error(404, "no such account");
            }
            List<Event> list = new ArrayList<>();
            for (Event e : events.values()) {
                if (e.owner == host && visibleTo(e, me)) {
                    list.add(e);
                }
            }
            list.sort(Comparator.comparingLong((Event e) -> -e.start).thenComparingLong(e -> e.id));
            return page(list, r, me);
        }
        if (r.on("POST", "v1/events/*/attend")) {
            Event event = visible(r.id(0), me);
            if (event.status != PUBLISHED || event.end <= now) {
                throw error(403, "only a published event that has not ended can be attended");
            }
            return markJson(mark(attends, event.id, me, 0), false);
        }
        if (r.on("DELETE", "v1/events/*/attend")) {
            unmark(attends, r.id(0), me, "not attending");
            return null;
        }
        if (r.on("POST", "v1/events/*/save")) {
            Event event = visible(r.id(0), me);
            return markJson(mark(saves, event.id, me, 0), true);
        }
        if (r.on("DELETE", "v1/events/*/save")) {
            unmark(saves, r.id(0), me, "not saved");
            return null;
        }
        if (r.on("PUT", "v1/events/*/publish")) {
            Event event = owned(visible(r.id(0), me), me);
            if (event.status == CANCELLED) {
                throw error(403, "a cancelled event cannot be published");
            }
            event.status = PUBLISHED;
            return null;
        }
        if (r.on("PUT", "v1/events/*/cancel")) {
            Event event = owned(visible(r.id(0), me), me);
            if (event.status == DRAFT || (event.status == PUBLISHED && event.end <= now)) {
                throw error(403, "only a published event that has not ended can be cancelled");
            }
            event.status = CANCELLED;
            return null;
        }
        if (r.on("POST", "v1/events/*/interest/*")) {
            Event event = visible(r.id(0), me);
            int value;
            try {
                value = Integer.parseInt(r.args.get(1));
            } catch (NumberFormatException e) {
                value = -1;
            }
            if (value != 0 && value != 1) {
                throw error(400, "interest is 0 or 1");
            }
            if (event.owner == me || event.status != PUBLISHED) {
                throw error(403, "only others' published events can be rated");
            }
            mark(interests, event.id, me, value).value = value;
            return null;
        }
        if (r.on("GET", "v1/events/*/interest")) {
            Event event = visible(r.id(0), me);
            Mark mark = interests.get(key(event.id, me));
            if (mark == null || mark.value != 1) {
                throw error(404, "not marked as interested");
            }
            return markJson(mark, false);
        }
        if (r.on("GET", "v1/events/*")) {
            return toJson(visible(r.id(0), me), me, null);
        }
        return BackendServer.Request.NO_ROUTE;
    }

    // ------------------------------------------------------------------------------------------

    /** Fills an event from the body EventJsonSerializer writes; 400 on bad input. */
    private static void read(JsonObject body, Event event, boolean create) {
        event.title = BackendServer.trimmed(BackendServer.string(body, "title"));
        if (event.title == null || event.title.isEmpty() || event.title.length() > 200) {
            throw error(400, "title must have 1 to 200 characters");
        }
        event.details = BackendServer.string(body, "details");
        event.start = BackendServer.parseDate(BackendServer.string(body, "start_date_utc"), "start_date_utc");
        event.end = BackendServer.parseDate(BackendServer.string(body, "end_date_utc"), "end_date_utc");
        if (event.end <= event.start) {
            throw error(400, "the end must be after the start");
        }
        event.timeZone = BackendServer.string(body, "time_zone");
        if (event.timeZone != null) {
            try {
                ZoneId.of(event.timeZone);
            } catch (DateTimeException e) {
                throw error(400, "unknown time zone " + event.timeZone);
            }
        }
        event.address = BackendServer.string(body, "address");
        event.locationName = BackendServer.string(body, "location_name");
        event.latitude = BackendServer.number(body, "latitude", 0);
        event.longitude = BackendServer.number(body, "longitude", 0);
        if (!BackendServer.validCoordinates(event.latitude, event.longitude)) {
            throw error(400, "latitude or longitude out of range");
        }
        if (create) {
            event.status = (int) BackendServer.whole(body, "status", DRAFT);
            if (event.status != DRAFT && event.status != PUBLISHED) {
                throw error(400, "a new event is a draft (0) or published (1)");
            }
        }
        event.privacy = (int) BackendServer.whole(body, "privacy", PUBLIC);
        if (event.privacy < 0) {
            throw error(400, "privacy must not be negative");
        }
        event.url = BackendServer.string(body, "url");
        event.handle = BackendServer.string(body, "handle");
        event.recurrence = (int) BackendServer.whole(body, "recurrence", 0);
        event.category = (int) BackendServer.whole(body, "category", -1);
        event.tags.clear();
        JsonElement tags = body.get("tags");
        if (tags != null && !tags.isJsonNull()) {
            if (!tags.isJsonArray() || tags.getAsJsonArray().size() > MAX_TAGS) {
                throw error(400, "tags is an array of at most " + MAX_TAGS + " numbers");
            }
            JsonObject holder = new JsonObject();
            for (JsonElement tag : tags.getAsJsonArray()) {
                holder.add("tag", tag);
                event.tags.add((int) BackendServer.whole(holder, "tag", 0));
            }
        }
    }

    /** Owner always; others when not a draft and public or when they follow the owner. */
    private boolean visibleTo(Event e, long viewer) {
        return e.owner == viewer
                || (e.status != DRAFT && (e.privacy == PUBLIC || server.extras.follows(viewer, e.owner)));
    }

    /** The event if the viewer may see it; else 404. */
    Event visible(long id, long viewer) {
        Event event = events.get(id);
        if (event == null || !visibleTo(event, viewer)) {
            throw error(404, "no such event");
        }
        return event;
    }

    static Event owned(Event event, long accountId) {
        if (event.owner != accountId) {
            throw error(403, "not the owner of the event");
        }
        return event;
    }

    void setPicture(long eventId, JsonObject media) {
        events.get(eventId).picture = media;
    }

    private static String key(long eventId, long accountId) {
        return eventId + ":" + accountId;
    }

    private Mark mark(Map<String, Mark> marks, long eventId, long accountId, int value) {
        Mark mark = marks.get(key(eventId, accountId));
        if (mark == null) {
            mark = new Mark();
            mark.id = nextMarkId++;
            mark.eventId = eventId;
            mark.accountId = accountId;
            mark.at = server.now();
            mark.value = value;
            marks.put(key(eventId, accountId), mark);
        }
        return mark;
    }

    private void unmark(Map<String, Mark> marks, long eventId, long accountId, String what) {
        if (marks.remove(key(eventId, accountId)) == null) {
            throw error(404, what);
        }
    }

    /** Visible events the account marked, newest mark first. */
    private List<Event> marked(Map<String, Mark> marks, long accountId) {
        List<Mark> mine = new ArrayList<>();
        for (Mark m : marks.values()) {
            if (m.accountId == accountId) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparingLong((Mark m) -> -m.at).thenComparingLong(m -> -m.id));
        List<Event> list = new ArrayList<>();
        for (Mark m : mine) {
            Event e = events.get(m.eventId);
            if (e != null && visibleTo(e, accountId)) {
                list.add(e);
            }
        }
        return list;
    }

    private static JsonObject markJson(Mark mark, boolean withDate) {
        JsonObject json = new JsonObject();
        json.addProperty("id", mark.id);
        json.addProperty("event_id", mark.eventId);
        json.addProperty("account_id", mark.accountId);
        if (withDate) {
            json.addProperty("created_date", BackendServer.formatDate(mark.at));
        }
        return json;
    }

    private JsonArray page(List<Event> list, BackendServer.Request r, long viewer) {
        return page(list, r.intParam("offset", 0, 0, Integer.MAX_VALUE), r.intParam("cap", 10, 1, MAX_CAP), viewer, null);
    }

    /**
     * The app asks for the next page with offset = items it holds: an offset is the 0-based
     * position of the first item wanted.
     */
    private JsonArray page(List<Event> list, int offset, int cap, long viewer, Map<Long, Double> scores) {
        JsonArray array = new JsonArray();
        int first = offset;
        for (int i = first; i < list.size() && i - first < cap; i++) {
            Event e = list.get(i);
            array.add(toJson(e, viewer, scores == null ? null : scores.get(e.id)));
        }
        return array;
    }

    /**
     * Others' upcoming published events near the given point (lat/lon; -1/-1 or none means the
     * account's saved locations), within rad km when there is any point at all, not rated "not
     * interested", ranked by closeness, by the categories and tags the account rated, and a little
     * by attendance.
     */
    private JsonArray recommended(BackendServer.Request r, long me, long now) {
        int offset = r.intParam("offset", 0, 0, Integer.MAX_VALUE);
        int cap = r.intParam("cap", 10, 1, MAX_CAP);
        double lat = r.doubleParam("lat", -1);
        double lon = r.doubleParam("lon", -1);
        double rad = r.doubleParam("rad", DEFAULT_RADIUS_KM);
        if (rad <= 0) {
            rad = DEFAULT_RADIUS_KM;
        }
        List<double[]> points = new ArrayList<>();
        if (!(lat == -1 && lon == -1)) {
            if (!BackendServer.validCoordinates(lat, lon)) {
                throw error(400, "latitude or longitude out of range");
            }
            points.add(new double[] {lat, lon});
        } else {
            points.addAll(server.extras.locationPoints(me));
        }
        // Taste: +1 for each liked, -1 for each disliked event of a category or with a tag.
        Map<Integer, Integer> categoryTaste = new HashMap<>();
        Map<Integer, Integer> tagTaste = new HashMap<>();
        int rated = 0;
        for (Mark m : interests.values()) {
            Event e = events.get(m.eventId);
            if (m.accountId != me || e == null) {
                continue;
            }
            int sign = m.value == 1 ? 1 : -1;
            rated++;
            categoryTaste.merge(e.category, sign, Integer::sum);
            for (int tag : e.tags) {
                tagTaste.merge(tag, sign, Integer::sum);
            }
        }
        Map<Long, Double> scores = new HashMap<>();
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) {
            Mark rating = interests.get(key(e.id, me));
            if (e.owner == me || e.status != PUBLISHED || e.start <= now || !visibleTo(e, me)
                    || (rating != null && rating.value == 0)) {
                continue;
            }
            double closeness = 0;
            if (!points.isEmpty()) {
                double nearest = Double.MAX_VALUE;
                for (double[] p : points) {
                    nearest = Math.min(nearest, BackendServer.distanceKm(p[0], p[1], e.latitude, e.longitude));
                }
                if (nearest > rad) {
                    continue;
                }
                closeness = 1 - nearest / rad;
            }
            double taste = categoryTaste.getOrDefault(e.category, 0);
            for (int tag : e.tags) {
                taste += tagTaste.getOrDefault(tag, 0);
            }
            taste /= 1 + rated;
            long attendees = attendeeCount(e.id);
            double score = 2 * closeness + taste + 0.5 * attendees / (attendees + 10.0);
            scores.put(e.id, score);
            list.add(e);
        }
        list.sort(Comparator.comparingDouble((Event e) -> -scores.get(e.id))
                .thenComparingLong(e -> e.start).thenComparingLong(e -> e.id));
        return page(list, offset, cap, me, scores);
    }

    private long attendeeCount(long eventId) {
        long n = 0;
        for (Mark m : attends.values()) {
            if (m.eventId == eventId) {
                n++;
            }
        }
        return n;
    }

    /** Event JSON as the app's Event model reads it; attending/saved hold the viewer's own rows. */
    JsonObject toJson(Event e, long viewer, Double score) {
        JsonObject json = new JsonObject();
        json.addProperty("id", e.id);
        json.addProperty("title", e.title);
        json.addProperty("details", e.details);
        json.addProperty("start_date_utc", BackendServer.formatDate(e.start));
        json.addProperty("end_date_utc", BackendServer.formatDate(e.end));
        json.addProperty("time_zone", e.timeZone);
        json.addProperty("address", e.address);
        json.addProperty("location_name", e.locationName);
        json.addProperty("latitude", e.latitude);
        json.addProperty("longitude", e.longitude);
        json.addProperty("account_id", e.owner);
        json.addProperty("status", e.status);
        json.addProperty("privacy", e.privacy);
        json.addProperty("url", e.url);
        json.addProperty("handle", e.handle);
        json.add("account", server.accounts.summary(e.owner));
        json.addProperty("attendee_count", attendeeCount(e.id));
        JsonArray media = new JsonArray();
        if (e.picture != null) {
            media.add(e.picture);
        }
        json.add("media", media);
        JsonArray attending = new JsonArray();
        Mark attend = attends.get(key(e.id, viewer));
        if (attend != null) {
            attending.add(markJson(attend, false));
        }
        json.add("attending", attending);
        JsonArray saved = new JsonArray();
        Mark save = saves.get(key(e.id, viewer));
        if (save != null) {
            saved.add(markJson(save, true));
        }
        json.add("saved", saved);
        JsonArray tags = new JsonArray();
        for (int tag : e.tags) {
            tags.add(tag);
        }
        json.add("tags", tags);
        json.addProperty("recurrence", e.recurrence);
        if (score != null) {
            json.addProperty("rec_score", score);
        }
        json.addProperty("category", e.category);
        return json;
    }
}
