/*
 * Local stand-in of the app's backend for runs and tests: favourite locations (at most six an
 * account), followers, push-token registration and the time zone of a coordinate
 * (v1/locations/**, v1/followers/**, v1/pushnotifications/register, v1/google/timezone).
 */
package com.garnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.garnoren.backend.BackendServer.error;

/**
 * Holds saved locations, follows and push tokens in memory maps: locations by id, follows by a
 * "followed:follower" key, and tokens by token. handle tests each route in turn, rejects bad input
 * by throwing the server's error, and returns NO_ROUTE when no route matches. A batch of locations
 * has every item read and validated, and the six-location limit checked, before any are stored, so
 * a rejected batch stores nothing. Time zones come from the nearest centre in a fixed table within
 * 700 km, or otherwise from the whole-hour Etc/GMT zone of the longitude. Their offsets come from
 * Java's zone rules at the server's current time.
 */
final class Extras {

    static final int MAX_LOCATIONS = 6;
    /** A coordinate takes the zone of the nearest centre below when one is this close. */
    static final double ZONE_CENTRE_RANGE_KM = 700;

    /** Zone centres: id, latitude, longitude. */
    private static final Object[][] ZONE_CENTRES = {
        {"America/Toronto", 43.65, -79.38}, {"America/New_York", 40.71, -74.01},
        {"America/Chicago", 41.88, -87.63}, {"America/Denver", 39.74, -104.99},
        {"America/Phoenix", 33.45, -112.07}, {"America/Los_Angeles", 34.05, -118.24},
        {"America/Vancouver", 49.28, -123.12}, {"America/Edmonton", 53.55, -113.49},
        {"America/Regina", 50.45, -104.61}, {"America/Winnipeg", 49.90, -97.14},
        {"America/Halifax", 44.65, -63.57}, {"America/St_Johns", 47.56, -52.71},
        {"America/Anchorage", 61.22, -149.90}, {"Pacific/Honolulu", 21.31, -157.86},
        {"America/Mexico_City", 19.43, -99.13}, {"America/Bogota", 4.71, -74.07},
        {"America/Sao_Paulo", -23.55, -46.63}, {"America/Argentina/Buenos_Aires", -34.60, -58.38},
        {"Europe/London", 51.51, -0.13}, {"Europe/Paris", 48.86, 2.35}, {"Europe/Berlin", 52.52, 13.40},
        {"Europe/Madrid", 40.42, -3.70}, {"Europe/Rome", 41.90, 12.50}, {"Europe/Athens", 37.98, 23.73},
        {"Europe/Istanbul", 41.01, 28.98}, {"Europe/Moscow", 55.76, 37.62}, {"Africa/Cairo", 30.04, 31.24},
        {"Africa/Lagos", 6.52, 3.38}, {"Africa/Nairobi", -1.29, 36.82}, {"Africa/Johannesburg", -26.20, 28.05},
        {"Asia/Dubai", 25.20, 55.27}, {"Asia/Kolkata", 28.61, 77.21}, {"Asia/Bangkok", 13.76, 100.50},
        {"Asia/Singapore", 1.35, 103.82}, {"Asia/Jakarta", -6.20, 106.85}, {"Asia/Shanghai", 31.23, 121.47},
        {"Asia/Seoul", 37.57, 126.98}, {"Asia/Tokyo", 35.68, 139.69}, {"Australia/Perth", -31.95, 115.86},
        {"Australia/Sydney", -33.87, 151.21}, {"Pacific/Auckland", -36.85, 174.76},
    };

    static final class Location {
        long id;
        long accountId;
        String name;
        String address;
        double latitude;
        double longitude;
    }

    static final class Follow {
        long id;
        long accountId;
        long followerId;
    }

    private final BackendServer server;
    private final Map<Long, Location> locations = new LinkedHashMap<>();
    private final Map<String, Follow> follows = new LinkedHashMap<>();
    /** Push token -> account; a token registered again moves to the new account. */
    private final Map<String, long[]> pushTokens = new HashMap<>();
    private long nextLocationId = 1;
    private long nextFollowId = 1;

    Extras(BackendServer server) {
        this.server = server;
    }

    Object handle(BackendServer.Request r) {
        long me = server.accounts.accountId(r);
        if (r.on("POST", "v1/locations/create")) {
            Location location = readLocation(r.jsonObject(), me);
            if (locationPoints(me).size() >= MAX_LOCATIONS) {
                throw error(403, "at most " + MAX_LOCATIONS + " locations");
            }
            return store(location);
        }
        if (r.on("POST", "v1/locations/create/multiple")) {
            JsonElement body = r.jsonBody();
            if (!body.isJsonArray() || body.getAsJsonArray().size() == 0) {
                throw error(400, "a non-empty JSON array of locations is required");
            }
            List<Location> read = new ArrayList<>();
            for (JsonElement item : body.getAsJsonArray()) {
                if (!item.isJsonObject()) {
                    throw error(400, "a location is a JSON object");
                }
                read.add(readLocation(item.getAsJsonObject(), me));
            }
            if (locationPoints(me).size() + read.size() > MAX_LOCATIONS) {
                throw error(403, "at most " + MAX_LOCATIONS + " locations");
            }
            JsonArray created = new JsonArray();
            for (Location location : read) {
                created.add(store(location));
            }
            return created;
        }
        if (r.on("GET", "v1/locations/all")) {
            JsonArray all = new JsonArray();
            for (Location location : locations.values()) {
                if (location.accountId == me) {
                    all.add(toJson(location));
                }
            }
            return all;
        }
        if (r.on("DELETE", "v1/locations/*")) {
            Location location = locations.get(r.id(0));
            if (location == null || location.accountId != me) {
                throw error(404, "no such location");
            }
            locations.remove(location.id);
            return null;
        }
        if (r.on("POST", "v1/followers/*")) {
            long target = r.id(0);
            if (server.accounts.get(target) == null) {
                throw error(404, "no such account");
            }
            if (target == me) {
                throw error(400, "an account cannot follow itself");
            }
            Follow follow = follows.get(target + ":" + me);
            if (follow == null) {
                follow = new Follow();
                follow.id = nextFollowId++;
                follow.accountId = target;
                follow.followerId = me;
                follows.put(target + ":" + me, follow);
            }
            JsonObject json = followJson(follow);
            json.add("account", server.accounts.summary(target));
            json.add("follower_account", server.accounts.summary(me));
            return json;
        }
        if (r.on("DELETE", "v1/followers/*")) {
            if (follows.remove(r.id(0) + ":" + me) == null) {
                throw error(404, "not following");
            }
            return null;
        }
        if (r.on("POST", "v1/pushnotifications/register")) {
            JsonObject body = r.jsonObject();
            String token = BackendServer.trimmed(BackendServer.string(body, "token"));
            long platform = BackendServer.whole(body, "platform", -1);
            if (token == null || token.isEmpty() || token.length() > 4096) {
                throw error(400, "token is required");
            }
            if (platform != 0 && platform != 1) {
                throw error(400, "platform is 0 (Android) or 1 (iOS)");
            }
            pushTokens.put(token, new long[] {me, platform});
            return null;
        }
        if (r.on("GET", "v1/google/timezone")) {
            if (!r.query.containsKey("lat") || !r.query.containsKey("lon")) {
                throw error(400, "lat and lon are required");
            }
            double lat = r.doubleParam("lat", 0);
            double lon = r.doubleParam("lon", 0);
            if (!BackendServer.validCoordinates(lat, lon)) {
                throw error(400, "latitude or longitude out of range");
            }
            return timezone(lat, lon, server.now());
        }
        return BackendServer.Request.NO_ROUTE;
    }

    private static Location readLocation(JsonObject body, long accountId) {
        Location location = new Location();
        location.accountId = accountId;
        location.name = BackendServer.trimmed(BackendServer.string(body, "name"));
        location.address = BackendServer.trimmed(BackendServer.string(body, "address"));
        if ((location.name == null || location.name.isEmpty()) && (location.address == null || location.address.isEmpty())) {
            throw error(400, "a location needs a name or an address");
        }
        if (!body.has("latitude") || !body.has("longitude")) {
            throw error(400, "latitude and longitude are required");
        }
        location.latitude = BackendServer.number(body, "latitude", 0);
        location.longitude = BackendServer.number(body, "longitude", 0);
        if (!BackendServer.validCoordinates(location.latitude, location.longitude)) {
            throw error(400, "latitude or longitude out of range");
        }
        return location;
    }

    private JsonObject store(Location location) {
        location.id = nextLocationId++;
        locations.put(location.id, location);
        return toJson(location);
    }

    private static JsonObject toJson(Location location) {
        JsonObject json = new JsonObject();
        json.addProperty("id", location.id);
        json.addProperty("account_id", location.accountId);
        json.addProperty("address", location.address);
        json.addProperty("name", location.name);
        json.addProperty("latitude", location.latitude);
        json.addProperty("longitude", location.longitude);
        return json;
    }

    List<double[]> locationPoints(long accountId) {
        List<double[]> points = new ArrayList<>();
        for (Location location : locations.values()) {
            if (location.accountId == accountId) {
                points.add(new double[] {location.latitude, location.longitude});
            }
        }
        return points;
    }

    boolean follows(long follower, long followed) {
        return follows.containsKey(followed + ":" + follower);
    }

    JsonArray followersJson(long accountId) {
        JsonArray array = new JsonArray();
        for (Follow follow : follows.values()) {
            if (follow.accountId == accountId) {
                array.add(followJson(follow));
            }
        }
        return array;
    }

    private static JsonObject followJson(Follow follow) {
        JsonObject json = new JsonObject();
        json.addProperty("id", follow.id);
        json.addProperty("account_id", follow.accountId);
        json.addProperty("follower_account_id", follow.followerId);
        return json;
    }

    /**
     * The zone of the nearest known centre within range; else the whole-hour zone of the
     * longitude (15 degrees an hour). Offsets are in seconds at the given instant.
     */
    static JsonObject timezone(double lat, double lon, long atMillis) {
        String zoneId = null;
        double best = ZONE_CENTRE_RANGE_KM;
        for (Object[] centre : ZONE_CENTRES) {
            double d = BackendServer.distanceKm(lat, lon, (Double) centre[1], (Double) centre[2]);
            if (d <= best) {
                best = d;
                zoneId = (String) centre[0];
            }
        }
        if (zoneId == null) {
            int hours = (int) Math.round(lon / 15.0);
            // Etc/GMT+N is N hours behind UTC: the sign is the reverse of the offset.
            zoneId = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);
        }
        ZoneRules rules = ZoneId.of(zoneId).getRules();
        Instant at = Instant.ofEpochMilli(atMillis);
        boolean daylight = rules.isDaylightSavings(at);
        JsonObject json = new JsonObject();
        json.addProperty("id", zoneId);
        json.addProperty("name", TimeZone.getTimeZone(zoneId).getDisplayName(daylight, TimeZone.LONG, Locale.ENGLISH));
        json.addProperty("latitude", lat);
        json.addProperty("longitude", lon);
        json.addProperty("dst_offset", (int) rules.getDaylightSavings(at).getSeconds());
        json.addProperty("raw_offset", rules.getStandardOffset(at).getTotalSeconds());
        return json;
    }
}
