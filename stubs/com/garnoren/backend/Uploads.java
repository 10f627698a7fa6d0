/*
 * Local stand-in of the app's backend for runs and tests: chunked media upload sessions with
 * content-range and SHA-1 digest checks, commit onto an account (profile photo) or an event, media
 * removal, and the stored files themselves (v1/media/**).
 */
package com.garnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.garnoren.backend.BackendServer.error;

final class Uploads {

    static final int LOCATION_ACCOUNT = 0;
    static final int LOCATION_EVENT = 1;
    static final long MAX_FILE_SIZE = 100_000_000L;
    static final int MAX_PARTS = 10_000;
    static final long SESSION_MILLIS = 24 * 3600 * 1000L;

    private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
    private static final Pattern DIGEST = Pattern.compile("sha1=([0-9a-fA-F]{40})");

    static final class Session {
        long id;
        long accountId;
        long expiresAt;
        int location;
        long locationId;
        long fileSize;
        long partSize;
        int totalParts;
        int format;
        String fileName;
        String mime;
        String extension;
        double width;
        double height;
        byte[][] parts;
        String[] sha1s;
        long[] chunkIds;
    }

    static final class StoredFile {
        byte[] bytes;
        String mime;
    }

    private final BackendServer server;
    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final Map<Long, StoredFile> files = new HashMap<>();
    private long nextSessionId = 1;
    private long nextChunkId = 1;
    private long nextMediaId = 1;

    Uploads(BackendServer server) {
        this.server = server;
    }

    Object handle(BackendServer.Request r) {
        if (r.on("GET", "v1/media/files/*")) {
            // The media "url": readable without a token, as image loaders send none.
            String name = r.args.get(0);
            StoredFile file = null;
            try {
                file = files.get(Long.parseLong(name.contains(".") ? name.substring(0, name.indexOf('.')) : name));
            } catch (NumberFormatException e) {
                // falls through to 404
            }
            if (file == null) {
                throw error(404, "no such file");
            }
            return new BackendServer.Reply(200, file.bytes, file.mime);
        }
        long me = server.accounts.accountId(r);
        if (r.on("POST", "v1/media/upload_session")) {
            return create(r.jsonObject(), me);
        }
        if (r.on("PUT", "v1/media/upload_session/*")) {
            return putPart(r, session(r.id(0), me));
        }
        if (r.on("GET", "v1/media/upload_session/*/parts")) {
            Session session = session(r.id(0), me);
            JsonArray parts = new JsonArray();
            for (int i = 0; i < session.totalParts; i++) {
                if (session.parts[i] != null) {
                    parts.add(chunkJson(session, i));
                }
            }
            return parts;
        }
        if (r.on("DELETE", "v1/media/upload_session/*")) {
            sessions.remove(session(r.id(0), me).id);
            return null;
        }
        if (r.on("POST", "v1/media/upload_session/*/commit")) {
            return commit(session(r.id(0), me));
        }
        if (r.on("DELETE", "v1/media/account/profile")) {
            Accounts.Account account = server.accounts.get(me);
            if (account.photo == null) {
                throw error(404, "no profile photo");
            }
            files.remove(account.photo.get("id").getAsLong());
            account.photo = null;
            return null;
        }
        if (r.on("DELETE", "v1/media/events/*")) {
            Events.Event event = Events.owned(server.events.visible(r.id(0), me), me);
            if (event.picture == null) {
                throw error(404, "the event has no picture");
            }
            files.remove(event.picture.get("id").getAsLong());
            event.picture = null;
            return null;
        }
        return BackendServer.Request.NO_ROUTE;
    }

    /** A session from a MediaFile whose size, part size and part count agree. */
    private JsonObject create(JsonObject body, long me) {
        Session s = new Session();
        s.accountId = me;
        s.fileSize = BackendServer.whole(body, "file_size", 0);
        s.partSize = BackendServer.whole(body, "part_size", 0);
        s.totalParts = (int) Math.min(BackendServer.whole(body, "total_parts", 0), Integer.MAX_VALUE);
        if (s.fileSize <= 0 || s.fileSize > MAX_FILE_SIZE) {
            throw error(400, "file_size must be 1 to " + MAX_FILE_SIZE + " bytes");
        }
        if (s.partSize <= 0 || s.partSize > s.fileSize || s.totalParts <= 0 || s.totalParts > MAX_PARTS
                || (s.totalParts - 1) * s.partSize >= s.fileSize || s.totalParts * s.partSize < s.fileSize) {
            throw error(400, "total_parts parts of part_size bytes (the last one shorter) must make file_size");
        }
        s.location = (int) BackendServer.whole(body, "location", -1);
        s.locationId = BackendServer.whole(body, "location_id", -1);
        checkTarget(s);
        s.format = (int) BackendServer.whole(body, "format", 0);
        s.fileName = BackendServer.string(body, "file_name");
        s.mime = BackendServer.string(body, "mime");
        s.extension = BackendServer.string(body, "extension");
        s.width = BackendServer.number(body, "width", 0);
        s.height = BackendServer.number(body, "height", 0);
        s.parts = new byte[s.totalParts][];
        s.sha1s = new String[s.totalParts];
        s.chunkIds = new long[s.totalParts];
        s.id = nextSessionId++;
        s.expiresAt = server.now() + SESSION_MILLIS;
        sessions.put(s.id, s);
        return sessionJson(s);
    }

    /** 400 for an unknown location kind, 403 for another account's profile or event, 404 for no event. */
    private void checkTarget(Session s) {
        if (s.location == LOCATION_ACCOUNT) {
            if (s.locationId != s.accountId) {
                throw error(403, "only the own profile photo can be uploaded");
            }
        } else if (s.location == LOCATION_EVENT) {
            Events.owned(server.events.visible(s.locationId, s.accountId), s.accountId);
        } else {
            throw error(400, "location is 0 (account) or 1 (event)");
        }
    }

    /** The caller's live session; unknown, expired or another account's session is 404. */
    private Session session(long id, long me) {
        Session s = sessions.get(id);
        if (s != null && s.expiresAt <= server.now()) {
            sessions.remove(id);
            s = null;
        }
        if (s == null || s.accountId != me) {
            throw error(404, "no such upload session");
        }
        return s;
    }

    private JsonObject putPart(BackendServer.Request r, Session s) {
        String range = r.header("content-range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            throw error(400, "content-range must be 'bytes a-b/total'");
        }
        long first;
        long last;
        long total;
        try {
            first = Long.parseLong(m.group(1));
            last = Long.parseLong(m.group(2));
            total = Long.parseLong(m.group(3));
        } catch (NumberFormatException e) {
            throw error(400, "content-range numbers out of range");
        }
        if (total != s.fileSize || first % s.partSize != 0 || first / s.partSize >= s.totalParts) {
            throw error(400, "content-range does not start a part of this file");
        }
        int index = (int) (first / s.partSize);
        long expected = index < s.totalParts - 1 ? s.partSize : s.fileSize - (long) index * s.partSize;
        if (last - first + 1 != expected || r.body.length != expected) {
            throw error(400, "part " + index + " must be " + expected + " bytes, as must its content-range");
        }
        String digest = r.header("digest");
        Matcher d = digest == null ? null : DIGEST.matcher(digest.trim());
        if (d == null || !d.matches()) {
            throw error(400, "digest must be 'sha1=<40 hex digits>'");
        }
        String sha1 = sha1Hex(r.body);
        if (!sha1.equals(d.group(1).toLowerCase(Locale.ENGLISH))) {
            throw error(400, "the SHA-1 of the body does not match the digest");
        }
        s.parts[index] = r.body;
        s.sha1s[index] = sha1;
        s.chunkIds[index] = nextChunkId++;
        return chunkJson(s, index);
    }

    private Object commit(Session s) {
        int missing = 0;
        for (byte[] part : s.parts) {
            if (part == null) {
                missing++;
            }
        }
        if (missing > 0) {
            throw error(409, missing + " of " + s.totalParts + " parts missing");
        }
        checkTarget(s);
        byte[] whole = new byte[(int) s.fileSize];
        int at = 0;
        for (byte[] part : s.parts) {
            System.arraycopy(part, 0, whole, at, part.length);
            at += part.length;
        }
        StoredFile file = new StoredFile();
        file.bytes = whole;
        file.mime = s.mime == null || s.mime.isEmpty() ? "application/octet-stream" : s.mime;
        long mediaId = nextMediaId++;
        files.put(mediaId, file);
        JsonObject media = new JsonObject();
        media.addProperty("id", mediaId);
        media.addProperty("type", s.location);
        media.addProperty(s.location == LOCATION_ACCOUNT ? "account_id" : "event_id", s.locationId);
        media.addProperty("format", s.format);
        media.addProperty("mime", file.mime);
        media.addProperty("extension", s.extension);
        media.addProperty("name", s.fileName);
        String extension = s.extension == null || s.extension.isEmpty() ? "" : "." + s.extension.replaceAll("[^A-Za-z0-9]", "");
        media.addProperty("url", server.getBaseUrl() + "v1/media/files/" + mediaId + extension);
        media.addProperty("alt", s.fileName);
        media.addProperty("size", s.fileSize);
        media.addProperty("width", s.width);
        media.addProperty("height", s.height);
        JsonObject previous;
        if (s.location == LOCATION_ACCOUNT) {
            Accounts.Account account = server.accounts.get(s.accountId);
            previous = account.photo;
            account.photo = media;
        } else {
            previous = server.events.visible(s.locationId, s.accountId).picture;
            server.events.setPicture(s.locationId, media);
        }
        if (previous != null) {
            files.remove(previous.get("id").getAsLong());
        }
        sessions.remove(s.id);
        return media;
    }

    private static JsonObject sessionJson(Session s) {
        JsonObject json = new JsonObject();
        json.addProperty("id", s.id);
        json.addProperty("expires_at", BackendServer.formatDate(s.expiresAt));
        json.addProperty("part_size", s.partSize);
        json.addProperty("total_parts", s.totalParts);
        int processed = 0;
        for (byte[] part : s.parts) {
            processed += part == null ? 0 : 1;
        }
        json.addProperty("num_parts_processed", processed);
        return json;
    }

    private static JsonObject chunkJson(Session s, int index) {
        JsonObject json = new JsonObject();
        json.addProperty("id", s.chunkIds[index]);
        json.addProperty("session_id", s.id);
        json.addProperty("offset", index * s.partSize);
        json.addProperty("size", s.parts[index].length);
        json.addProperty("sha1", s.sha1s[index]);
        return json;
    }

    private static String sha1Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format(Locale.ENGLISH, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
