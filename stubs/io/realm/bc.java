package io.realm;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.Attendance (kept under the model's own short names).
 */
public interface bc {
    long b();
    void a(long attendanceId);
    long c();
    void b(long eventId);
    Event d();
    void a(Event event);
    long e();
    void c(long accountId);
    Account f();
    void a(Account account);
}
