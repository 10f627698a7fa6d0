/*
 * Gives the tests a shared backend and the means to reach it. start launches one BackendServer,
 * kept for as long as the class stays loaded, and points rex.api.baseUrl at it. call makes raw
 * HTTPS requests, and newAccount and createEvent set up data through it. signIn copies an account
 * into the app's session and Realm, and givePicture runs the app's own MediaApi upload chain.
 * await is the common wait: it idles the main looper until a condition holds. Both call and signIn
 * go through start, so the server is up and the base URL set before they act.
 */
package com.garnoren.rex.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garnoren.backend.BackendServer;
import com.garnoren.rex.GsonProvider;
import com.garnoren.rex.RealmInitializer;
import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.media.MediaApi;
import com.garnoren.rex.api.models.session.AuthToken;
import com.garnoren.rex.api.models.session.UploadSession;
import com.garnoren.rex.api.models.upload.part.FileChunk;
import com.garnoren.rex.api.models.upload.part.MediaFile;
import com.garnoren.rex.utils.HashUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import io.realm.Realm;

import retrofit2.Response;

/**
 * Test support: the backend stand-in, started once per test sandbox on a free port with the key
 * store the build made (its certificate is in the test JVM's trust store), and the app pointed at
 * it through the rex.api.baseUrl setting. Accounts are made with plain HTTPS calls so a test can
 * start from a signed-in state without going through the screens.
 */
public final class Backend {

    /**
     * Shared by uniqueEmail and newAccount, so e-mails and passwords stay distinct across every
     * call in the run.
     */
    private static final AtomicInteger counter = new AtomicInteger();
    /**
     * Set once by start and reused afterwards. start is synchronized, so two threads cannot each
     * make a server.
     */
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            // Port 0 lets the system pick a free port. The key store path comes from the
            // backend.keyStore property, with a relative default. A start failure becomes an
            // unchecked exception, so callers need no throws clause.
            server = new BackendServer(0, new File(System.getProperty("backend.keyStore", "target/backend/key.p12")));
            try {
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The base URL property is set on every call, including calls that find the server already
        // running.
        System.setProperty("rex.api.baseUrl", server.getBaseUrl());
        return server;
    }

    /** An e-mail address no other test has used. */
    public static String uniqueEmail() {
        // The counter alone is distinct within the run; nanoTime is appended as well.
        return "user" + counter.incrementAndGet() + "-" + System.nanoTime() + "@example.org";
    }

    /** Runs main-looper work until the condition holds, as the app would while the network answers. */
    public static void await(BooleanSupplier condition) {
        // Gives up after fifteen seconds of wall-clock time. Each round idles the main looper so
        // posted callbacks run before the condition is checked, then sleeps 20 ms so background
        // threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the deadline passes without the condition holding.
        fail("condition not met in time");
    }

    /** One call to the stand-in: {status, body}. */
    public static Object[] call(String method, String path, String accessToken, String json) {
        try {
            // start() here means any call brings the server up and sets the base URL.
            HttpURLConnection connection = (HttpURLConnection) new URL(start().getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            // A null json sends neither a body nor a content type, as in the bodiless POSTs the
            // tests make.
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // HttpURLConnection throws on getInputStream for error statuses, so bodies with a
            // status of 400 and above are read from the error stream. That stream can be null when
            // there is no body, hence the check below.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            // Answers a two-element array: the status boxed as an Integer and the body as a UTF-8
            // String. Callers cast each element.
            return new Object[]{status, body.toString(StandardCharsets.UTF_8.name())};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account on the stand-in, signed in: its e-mail, password, tokens and id. */
    public static TestAccount newAccount(String name) {
        TestAccount account = new TestAccount();
        account.email = uniqueEmail();
        // The password also draws from the counter, so it differs from every other account's.
        account.password = "secret-" + counter.incrementAndGet();
        account.name = name;
        call("POST", "v1/accounts/signup", null,
                "{\"name\":\"" + name + "\",\"email\":\"" + account.email + "\",\"password\":\"" + account.password + "\"}");
        // The login body is kept whole, because signIn later parses it as an AuthToken.
        account.tokenJson = (String) call("POST", "v1/accounts/login", null,
                "{\"email\":\"" + account.email + "\",\"password\":\"" + account.password + "\"}")[1];
        // The access token from the login answer fetches the account's info, whose id field gives
        // the account id.
        account.accessToken = new JsonParser().parse(account.tokenJson).getAsJsonObject().get("access_token").getAsString();
        account.accountJson = (String) call("GET", "v1/accounts/info", account.accessToken, null)[1];
        account.id = new JsonParser().parse(account.accountJson).getAsJsonObject().get("id").getAsLong();
        return account;
    }

    /**
     * The app's state after a sign-in as the screens leave it: Realm open, tokens and account in
     * the session, the account stored.
     */
    public static void signIn(Context context, TestAccount account) {
        start();
        // Realm is initialised and configured before anything is stored. The tokens and the
        // account are put in the session before saveSession, and the account is then written to
        // Realm.
        Realm.init(context);
        RealmInitializer.initRealm(context);
        SessionManager.updateTokens(context, GsonProvider.getGson().fromJson(account.tokenJson, AuthToken.class));
        Account stored = GsonProvider.getGson().fromJson(account.accountJson, Account.class);
        SessionManager.setAccount(stored);
        SessionManager.saveSession(context);
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.insertOrUpdate(stored));
        }
    }

    /** Creates an event of the account's on the stand-in and answers its JSON. */
    public static JsonObject createEvent(TestAccount account, String title, int status, String startUtc, String endUtc) {
        // Every event gets the same details, address, coordinates, privacy, category and tags;
        // only the title, status and times vary. The title is inserted as is, so it must contain
        // no double quote or backslash.
        Object[] answer = call("POST", "v1/events/create", account.accessToken,
                "{\"title\":\"" + title + "\",\"details\":\"Details\",\"start_date_utc\":\"" + startUtc
                        + "\",\"end_date_utc\":\"" + endUtc + "\",\"time_zone\":\"UTC\",\"address\":\"1 King St\","
                        + "\"location_name\":\"Hall\",\"latitude\":43.46,\"longitude\":-80.52,\"status\":" + status
                        + ",\"privacy\":0,\"category\":1,\"tags\":[1]}");
        // Any status other than 200 fails the test with the status and body, so callers can read
        // the id without checking.
        if ((int) answer[0] != 200) {
            fail("create event: " + answer[0] + " " + answer[1]);
        }
        return new JsonParser().parse((String) answer[1]).getAsJsonObject();
    }

    /**
     * A one-part picture (a small PNG) committed on the backend by the signed-in account, for its
     * profile (location 0) or one of its events (1), as the upload chain leaves it.
     */
    public static void givePicture(Context context, int location, long locationId) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 30 by 20 RGB image as PNG in memory. The whole file goes as one part, so its
        // byte length serves as both the file size and the part size.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] data = png.toByteArray();
        MediaFile file = new MediaFile();
        file.setMime("image/png");
        file.setExtension("png");
        file.setFileName("picture.png");
        file.setFileSize(data.length);
        file.setPartSize(data.length);
        file.setTotalParts(1);
        file.setLocation(location);
        file.setLocationId(locationId);
        List<Response<?>> answers = new ArrayList<>();
        MediaApi.createSession(context, file, new Collect<UploadSession>(answers));
        // The MediaApi calls answer through callbacks, so each step waits until the list holds its
        // answer. The session id from the first answer feeds the next two steps.
        await(() -> answers.size() == 1);
        long session = ((UploadSession) answers.get(0).body()).getId();
        // The range covers the whole file; for 100 bytes it reads bytes 0-99/100. The sha1 of the
        // same bytes goes along with it.
        MediaApi.uploadPart(context, session, data, "bytes 0-" + (data.length - 1) + "/" + data.length,
                "sha1=" + HashUtils.sha1Hex(data), new Collect<FileChunk>(answers));
        await(() -> answers.size() == 2);
        MediaApi.commitSession(context, session, new Collect<Object>(answers));
        await(() -> answers.size() == 3);
        // Only the commit's answer is checked for success.
        assertTrue(answers.get(2).isSuccessful());
    }

    /**
     * Adds every answer, success or failure, to the shared list, so the waits in givePicture count
     * answers in the order the callbacks ran.
     */
    private static final class Collect<T> implements ApiCallback<T> {
        private final List<Response<?>> answers;

        Collect(List<Response<?>> answers) {
            this.answers = answers;
        }

        @Override
        public void onSuccess(Response<T> response) {
            answers.add(response);
        }

        @Override
        public void onFailure(SentireApiException error, Response<T> response) {
            answers.add(response);
        }
    }

    /**
     * A plain holder that newAccount fills. tokenJson and accountJson are the raw login and info
     * bodies that signIn parses; accessToken and id are read from them.
     */
    public static final class TestAccount {
        public String email;
        public String password;
        public String name;
        public String accessToken;
        public String tokenJson;
        public String accountJson;
        public long id;
    }
}
