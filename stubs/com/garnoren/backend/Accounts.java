/*
 * Local stand-in of the app's backend for runs and tests: accounts, passwords (salted PBKDF2
 * hashes), lockout, bearer tokens with expiry, and the v1/accounts/** endpoints.
 */
package com.garnoren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static com.garnoren.backend.BackendServer.error;

/**
 * Serves the v1/accounts routes: handle matches each request's method and path in turn and returns
 * a result or NO_ROUTE, while errors are thrown through BackendServer.error. Accounts and tokens
 * live in memory; a login gives an access token and a refresh token that share one session number,
 * logout drops every token of that session, and an expired access token is removed when it is
 * looked up. Each password is stored as a PBKDF2 hash with its own random salt. Five wrong
 * passwords in a row lock the account for 15 minutes, and the 403 message rounds the remaining
 * time up, so 90 seconds left reads as 2 minutes.
 */
final class Accounts {

    static final int MIN_PASSWORD = 6;
    static final int MAX_PASSWORD = 128;
    static final int MAX_NAME = 50;
    static final int MAX_BIO = 300;
    static final int MAX_FAILED_PASSWORDS = 5;
    static final long LOCK_MILLIS = 15 * 60 * 1000L;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
    private static final Pattern SENTIRE_ID = Pattern.compile("[a-z][a-z0-9._]{2,29}");
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        long id;
        String email;
        String name;
        String bio = "";
        String sentireId;
        byte[] salt;
        byte[] hash;
        /** Set by forgot_password: a second password that works until the password is changed. */
        byte[] temporaryHash;
        /** The "mail" that carried it, kept for BackendServer.temporaryPassword (tests). */
        String temporaryPassword;
        int failedPasswords;
        long lockedUntil;
        JsonObject photo;
    }

    static final class Token {
        String value;
        long accountId;
        long expiresAt;
        boolean refresh;
        long session;
    }

    private final BackendServer server;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private long nextAccountId = 1;
    private long nextSession = 1;
    long accessLifetime = 14 * 24 * 3600L;
    long refreshLifetime = 90 * 24 * 3600L;

    Accounts(BackendServer server) {
        this.server = server;
    }

    Object handle(BackendServer.Request r) {
        if (r.on("POST", "v1/accounts/signup")) {
            return signUp(r.jsonObject());
        }
        if (r.on("POST", "v1/accounts/login")) {
            return login(r.jsonObject());
        }
        if (r.on("HEAD", "v1/accounts/email")) {
            String email = normalEmail(r.query.get("email"));
            if (findByEmail(email) == null) {
                throw error(404, "no account with that e-mail");
            }
            return null;
        }
        if (r.on("HEAD", "v1/accounts/sentireid")) {
            checkSentireIdFree(r.query.get("id"), optionalAccount(r));
            return null;
        }
        if (r.on("POST", "v1/accounts/forgot_password")) {
            return forgotPassword(r.jsonObject());
        }
        if (r.on("POST", "v1/accounts/reissue/token")) {
            return reissue(r);
        }
        // Everything below needs a valid access token.
        if (r.on("POST", "v1/accounts/logout")) {
            authenticate(r);
            Token token = tokens.get(bearer(r));
            tokens.values().removeIf(t -> t.session == token.session);
            return null;
        }
        if (r.on("GET", "v1/accounts/info")) {
            return toJson(authenticate(r), true);
        }
        if (r.on("PUT", "v1/accounts/name")) {
            Account account = authenticate(r);
            account.name = validName(BackendServer.string(r.jsonObject(), "name"));
            return null;
        }
        if (r.on("PUT", "v1/accounts/bio")) {
            Account account = authenticate(r);
            String bio = BackendServer.trimmed(BackendServer.string(r.jsonObject(), "bio"));
            if (bio != null && bio.length() > MAX_BIO) {
                throw error(400, "bio longer than " + MAX_BIO);
            }
            account.bio = bio == null ? "" : bio;
            return null;
        }
        if (r.on("PUT", "v1/accounts/email")) {
            Account account = authenticate(r);
            String email = normalEmail(BackendServer.string(r.jsonObject(), "email"));
            Account holder = findByEmail(email);
            if (holder != null && holder != account) {
                throw error(403, "e-mail already in use");
            }
            account.email = email;
            return null;
        }
        if (r.on("PUT", "v1/accounts/sentireid")) {
            Account account = authenticate(r);
            account.sentireId = checkSentireIdFree(BackendServer.string(r.jsonObject(), "sentire_id"), account);
            return null;
        }
        if (r.on("POST", "v1/accounts/verify_password")) {
            Account account = authenticate(r);
            checkPassword(account, BackendServer.string(r.jsonObject(), "password"));
            return null;
        }
        if (r.on("PATCH", "v1/accounts/password")) {
            Account account = authenticate(r);
            JsonObject body = r.jsonObject();
            String next = BackendServer.string(body, "new_password");
            checkPassword(account, BackendServer.string(body, "current_password"));
            setPassword(account, validPassword(next));
            account.temporaryHash = null;
            account.temporaryPassword = null;
            return null;
        }
        if (r.on("GET", "v1/accounts/*")) {
            Account viewer = authenticate(r);
            Account account = accounts.get(r.id(0));
            if (account == null) {
                throw error(404, "no such account");
            }
            return toJson(account, account == viewer);
        }
        return BackendServer.Request.NO_ROUTE;
    }

    // ------------------------------------------------------------------------------------------

    private Object signUp(JsonObject body) {
        String name = validName(BackendServer.string(body, "name"));
        String email = normalEmail(BackendServer.string(body, "email"));
        String password = validPassword(BackendServer.string(body, "password"));
        if (findByEmail(email) != null) {
            throw error(409, "e-mail already in use");
        }
        Account account = new Account();
        account.id = nextAccountId++;
        account.name = name;
        account.email = email;
        setPassword(account, password);
        accounts.put(account.id, account);
        return null;
    }

    private Object login(JsonObject body) {
        String email = normalEmail(BackendServer.string(body, "email"));
        Account account = findByEmail(email);
        if (account == null) {
            throw error(404, "no account with that e-mail");
        }
        String password = BackendServer.string(body, "password");
        if (password == null || password.isEmpty()) {
            throw error(400, "password is required");
        }
        boolean temporary = checkPassword(account, password);
        JsonObject token = issue(account, nextSession++, null);
        // Signed in with the temporary password: the app must make the user choose a new one.
        return temporary ? new BackendServer.Reply(202, token) : token;
    }

    private Object forgotPassword(JsonObject body) {
        String email = normalEmail(BackendServer.string(body, "email"));
        Account account = findByEmail(email);
        if (account == null) {
            throw error(404, "no account with that e-mail");
        }
        byte[] bytes = new byte[6];
        RANDOM.nextBytes(bytes);
        String temporary = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        account.temporaryHash = hash(temporary, account.salt);
        account.temporaryPassword = temporary;
        // Stands in for the e-mail the real service sends.
        System.out.println("[backend stand-in] mail to " + email + ": temporary password " + temporary);
        return null;
    }

    private Object reissue(BackendServer.Request r) {
        Token refresh = tokens.get(bearer(r));
        if (refresh == null || !refresh.refresh || refresh.expiresAt <= server.now()
                || !accounts.containsKey(refresh.accountId)) {
            throw error(401, "refresh token missing, unknown or expired");
        }
        boolean newRefresh = Boolean.parseBoolean(r.query.get("irt"));
        if (newRefresh) {
            tokens.remove(refresh.value);
        }
        return issue(accounts.get(refresh.accountId), refresh.session, newRefresh ? null : refresh);
    }

    /** AuthToken JSON: a new access token, and a new refresh token unless one is kept. */
    private JsonObject issue(Account account, long session, Token keptRefresh) {
        long now = server.now();
        Token access = newToken(account, session, false, now + accessLifetime * 1000L);
        Token refresh = keptRefresh != null ? keptRefresh
                : newToken(account, session, true, now + refreshLifetime * 1000L);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", access.value);
        json.addProperty("refresh_token", refresh.value);
        json.addProperty("expires_in", (access.expiresAt - now) / 1000L);
        json.addProperty("refresh_token_expires_in", (refresh.expiresAt - now) / 1000L);
        return json;
    }

    private Token newToken(Account account, long session, boolean refresh, long expiresAt) {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        Token token = new Token();
        token.value = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        token.accountId = account.id;
        token.session = session;
        token.refresh = refresh;
        token.expiresAt = expiresAt;
        tokens.put(token.value, token);
        return token;
    }

    private static String bearer(BackendServer.Request r) {
        String header = r.header("Authorization");
        if (header == null) {
            return "";
        }
        header = header.trim();
        return header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header;
    }

    /** The account of a valid, unexpired access token; else 401. */
    Account authenticate(BackendServer.Request r) {
        Account account = optionalAccount(r);
        if (account == null) {
            throw error(401, "access token missing, unknown or expired");
        }
        return account;
    }

    long accountId(BackendServer.Request r) {
        return authenticate(r).id;
    }

    private Account optionalAccount(BackendServer.Request r) {
        Token token = tokens.get(bearer(r));
        if (token == null || token.refresh) {
            return null;
        }
        if (token.expiresAt <= server.now()) {
            tokens.remove(token.value);
            return null;
        }
        return accounts.get(token.accountId);
    }

    /**
     * Passes (true when the temporary password was given), or answers 403 {"message"} while
     * locked and 401 for a wrong password; the fifth wrong one in a row locks the account.
     */
    private boolean checkPassword(Account account, String password) {
        long now = server.now();
        if (account.lockedUntil > now) {
            throw lockedError(account, now);
        }
        byte[] given = password == null ? null : hash(password, account.salt);
        if (given != null && MessageDigest.isEqual(given, account.hash)) {
            account.failedPasswords = 0;
            return false;
        }
        if (given != null && account.temporaryHash != null && MessageDigest.isEqual(given, account.temporaryHash)) {
            account.failedPasswords = 0;
            return true;
        }
        account.failedPasswords++;
        if (account.failedPasswords >= MAX_FAILED_PASSWORDS) {
            account.failedPasswords = 0;
            account.lockedUntil = now + LOCK_MILLIS;
            throw lockedError(account, now);
        }
        throw error(401, "wrong password");
    }

    private static BackendServer.ApiException lockedError(Account account, long now) {
        long minutes = (account.lockedUntil - now + 59_999) / 60_000;
        return error(403, minutes + (minutes == 1 ? " minute" : " minutes"));
    }

    private void setPassword(Account account, String password) {
        account.salt = new byte[16];
        RANDOM.nextBytes(account.salt);
        account.hash = hash(password, account.salt);
        account.temporaryHash = null;
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10_000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String normalEmail(String email) {
        String e = email == null ? "" : email.trim().toLowerCase(Locale.ENGLISH);
        if (!EMAIL.matcher(e).matches() || e.length() > 254) {
            throw error(400, "malformed e-mail");
        }
        return e;
    }

    private static String validName(String name) {
        String n = BackendServer.trimmed(name);
        if (n == null || n.isEmpty() || n.length() > MAX_NAME) {
            throw error(400, "name must have 1 to " + MAX_NAME + " characters");
        }
        return n;
    }

    private static String validPassword(String password) {
        if (password == null || password.length() < MIN_PASSWORD || password.length() > MAX_PASSWORD) {
            throw error(400, "password must have " + MIN_PASSWORD + " to " + MAX_PASSWORD + " characters");
        }
        return password;
    }

    /** 400 when malformed, 403 when another account holds it; the normalised id otherwise. */
    private String checkSentireIdFree(String id, Account asker) {
        String s = id == null ? "" : id.trim().toLowerCase(Locale.ENGLISH);
        if (!SENTIRE_ID.matcher(s).matches()) {
            throw error(400, "a user name has 3 to 30 letters, digits, '.' or '_' and starts with a letter");
        }
        for (Account a : accounts.values()) {
            if (s.equals(a.sentireId) && a != asker) {
                throw error(403, "user name taken");
            }
        }
        return s;
    }

    private Account findByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equals(email)) {
                return a;
            }
        }
        return null;
    }

    String temporaryPassword(String email) {
        Account account = findByEmail(email.trim().toLowerCase(Locale.ENGLISH));
        return account == null ? null : account.temporaryPassword;
    }

    Account get(long id) {
        return accounts.get(id);
    }

    /** Account JSON; the e-mail only for the account itself. */
    JsonObject toJson(Account account, boolean own) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("sentire_id", account.sentireId);
        if (own) {
            json.addProperty("email", account.email);
        }
        json.addProperty("name", account.name);
        json.addProperty("bio", account.bio);
        JsonArray media = new JsonArray();
        if (account.photo != null) {
            media.add(account.photo);
        }
        json.add("media", media);
        json.add("followers", server.extras.followersJson(account.id));
        JsonObject settings = new JsonObject();
        settings.addProperty("id", account.id);
        settings.addProperty("recommendations", 1);
        settings.addProperty("reminders", 1);
        json.add("notification_settings", settings);
        return json;
    }

    /** Short Account JSON nested in events and followers (no followers, no e-mail). */
    JsonObject summary(long accountId) {
        Account account = accounts.get(accountId);
        JsonObject json = new JsonObject();
        json.addProperty("id", accountId);
        if (account != null) {
            json.addProperty("sentire_id", account.sentireId);
            json.addProperty("name", account.name);
            json.addProperty("bio", account.bio);
            JsonArray media = new JsonArray();
            if (account.photo != null) {
                media.add(account.photo);
            }
            json.add("media", media);
        }
        return json;
    }
}
