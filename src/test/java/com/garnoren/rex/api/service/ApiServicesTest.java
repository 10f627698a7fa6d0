package com.garnoren.rex.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garnoren.rex.SessionManager;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.api.exceptions.SentireApiException;
import com.garnoren.rex.api.exceptions.UnauthenticatedException;
import com.garnoren.rex.api.media.MediaApi;
import com.garnoren.rex.api.models.session.AuthToken;
import com.garnoren.rex.api.models.session.LoginRequest;
import com.garnoren.rex.api.models.session.SignUpRequest;
import com.garnoren.rex.api.models.session.UploadSession;
import com.garnoren.rex.api.models.upload.part.FileChunk;
import com.garnoren.rex.api.models.upload.part.MediaFile;
import com.garnoren.rex.api.service.accounts.AccountsService;
import com.garnoren.rex.api.service.events.EventsService;
import com.garnoren.rex.testing.Backend;
import com.garnoren.rex.utils.HashUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;

/**
 * The app's own service classes against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiServicesTest {

    /**
     * Set again before each test in setUp.
     */
    private Application app;

    /** Holds what a callback heard. */
    private static final class Answer<T> implements ApiCallback<T> {
        Response<T> response;
        SentireApiException error;
        boolean done;

        @Override
        public void onSuccess(Response<T> response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(SentireApiException error, Response<T> response) {
            this.error = error;
            this.response = response;
            done = true;
        }

        /**
         * Waits through Backend.await until a callback has set done. It returns this so the result
         * can be read in the same expression.
         */
        Answer<T> await() {
            Backend.await(() -> done);
            return this;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Backend.start();
        // With no leftover token, the second test's account request goes out unauthenticated.
        SessionManager.logout(app);
    }

    @Test
    public void signUpThenLoginThenAccountInfoWithTheBearerToken() {
        SignUpRequest request = new SignUpRequest();
        request.setName("Ada");
        request.setEmail(Backend.uniqueEmail());
        request.setPassword("correct horse");
        Answer<Void> signUp = new Answer<>();
        AccountsService.signUp(app, request, signUp);
        // Sign-up answers with no body, so only the status code is checked.
        assertEquals(200, signUp.await().response.code());

        Answer<AuthToken> login = new Answer<>();
        AccountsService.login(app, new LoginRequest(request.getEmail(), "correct horse"), login);
        login.await();
        assertEquals(200, login.response.code());
        // Saving the login token in SessionManager is what lets the account request below carry a
        // bearer token.
        SessionManager.updateTokens(app, login.response.body());

        Answer<Account> info = new Answer<>();
        AccountsService.getAccountInfo(app, info);
        info.await();
        assertEquals(200, info.response.code());
        assertEquals("Ada", info.response.body().getDisplayName());
        assertEquals(request.getEmail(), info.response.body().getEmail());
    }

    @Test
    public void wrongPasswordIsRefusedAndNoTokenMeansUnauthenticated() {
        Backend.TestAccount account = Backend.newAccount("Bob");

        Answer<AuthToken> login = new Answer<>();
        AccountsService.login(app, new LoginRequest(account.email, "not the password"), login);
        login.await();
        // A wrong password gives a 401, and onFailure receives an UnauthenticatedException.
        assertEquals(401, login.response.code());
        assertTrue(login.error instanceof UnauthenticatedException);

        Answer<Account> info = new Answer<>();
        AccountsService.getAccountInfo(app, info);
        info.await();
        // No token was ever stored in this test, so the account request is refused with 401.
        assertEquals(401, info.response.code());
    }

    @Test
    public void createdEventComesBackFromGetAndTheHostingList() {
        Backend.TestAccount account = Backend.newAccount("Cy");
        Backend.signIn(app, account);
        Event event = new Event();
        event.setTitle("Board games");
        event.setStatus(1);
        // The event starts two days from now in UTC and ends three hours later.
        event.setStartDate(DateTime.now(DateTimeZone.UTC).plusDays(2).toDate());
        event.setEndDate(DateTime.now(DateTimeZone.UTC).plusDays(2).plusHours(3).toDate());

        Answer<Event> created = new Answer<>();
        EventsService.createEvent(app, event, created);
        created.await();
        assertEquals(200, created.response.code());
        long id = created.response.body().getEventId();

        Answer<Event> got = new Answer<>();
        EventsService.getEvent(app, id, got);
        got.await();
        assertEquals("Board games", got.response.body().getTitle());
        // Both times are compared in whole seconds, with milliseconds dropped by the integer
        // division. For example, 5123 ms and 5000 ms both give 5.
        assertEquals(event.getStartDate().getTime() / 1000, got.response.body().getStartDate().getTime() / 1000);

        Answer<ArrayList<Event>> hosted = new Answer<>();
        // Asks for the first page with up to ten events. The new account hosts only this one.
        EventsService.getHostedEvents(app, account.id, 0, 10, hosted);
        hosted.await();
        assertEquals(1, hosted.response.body().size());
        assertEquals(id, hosted.response.body().get(0).getEventId());
    }

    @Test
    public void uploadSessionTakesItsPartsAndCommitsAndRefusesAWrongDigest() {
        Backend.TestAccount account = Backend.newAccount("Di");
        Backend.signIn(app, account);
        // 1500 bytes split into 1000-byte parts gives two parts of 1000 and 500 bytes, which
        // matches totalParts 2.
        byte[] data = new byte[1500];
        Arrays.fill(data, (byte) 7);
        MediaFile file = new MediaFile();
        file.setMime("image/jpeg");
        file.setExtension("jpg");
        file.setFileName("photo.jpg");
        file.setFileSize(data.length);
        file.setPartSize(1000);
        file.setTotalParts(2);
        file.setLocation(0);
        file.setLocationId(account.id);

        Answer<UploadSession> session = new Answer<>();
        MediaApi.createSession(app, file, session);
        session.await();
        assertEquals(200, session.response.code());
        long sessionId = session.response.body().getId();

        byte[] first = Arrays.copyOfRange(data, 0, 1000);
        byte[] second = Arrays.copyOfRange(data, 1000, 1500);
        Answer<FileChunk> wrong = new Answer<>();
        // The first part goes out with the SHA-1 of the second part. Both parts hold only 7s but
        // differ in length, so the digests differ and the part is refused with 400.
        MediaApi.uploadPart(app, sessionId, first, "bytes 0-999/1500", "sha1=" + HashUtils.sha1Hex(second), wrong);
        wrong.await();
        assertEquals(400, wrong.response.code());

        Answer<Object> early = new Answer<>();
        // Committing before any part was accepted gives 409, which shows the refused part was not
        // counted.
        MediaApi.commitSession(app, sessionId, early);
        early.await();
        assertEquals(409, early.response.code());

        // Each row pairs a part with its inclusive byte range: 0-999 is 1000 bytes and 1000-1499
        // is 500 bytes, out of 1500.
        for (Object[] part : new Object[][]{{first, "bytes 0-999/1500"}, {second, "bytes 1000-1499/1500"}}) {
            Answer<FileChunk> sent = new Answer<>();
            MediaApi.uploadPart(app, sessionId, (byte[]) part[0], (String) part[1], "sha1=" + HashUtils.sha1Hex((byte[]) part[0]), sent);
            sent.await();
            assertEquals(200, sent.response.code());
        }
        Answer<Object> commit = new Answer<>();
        MediaApi.commitSession(app, sessionId, commit);
        commit.await();
        assertEquals(200, commit.response.code());
        assertNull(commit.error);
    }
}
