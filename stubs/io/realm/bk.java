package io.realm;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.Saved (kept under the model's own short names).
 */
public interface bk {
    long b();
    void a(long savedId);
    long c();
    void b(long eventId);
    Event d();
    void a(Event event);
    long e();
    void c(long accountId);
    Account f();
    void a(Account account);
    Date g();
    void a(Date createdDate);
}
