package io.realm;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.EventAttendee (kept under the model's own short names).
 */
public interface be {
    long a();
    void a(long attendeeId);
    long b();
    void b(long eventId);
    Event c();
    void a(Event event);
    long d();
    void c(long accountId);
    Account e();
    void a(Account account);
}
