package io.realm;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Media;
import com.garnoren.rex.api.event.Saved;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.Event (kept under the model's own short names).
 */
public interface bi {
    long w();
    void c(long eventId);
    String x();
    void g(String title);
    String y();
    void h(String details);
    Date z();
    void c(Date startDate);
    Date A();
    void d(Date endDate);
    String B();
    void i(String timeZone);
    String C();
    void j(String address);
    String D();
    void k(String locationName);
    double E();
    void c(double latitude);
    double F();
    void d(double longitude);
    long G();
    void d(long accountId);
    int H();
    void c(int status);
    int I();
    void d(int privacy);
    String J();
    void l(String url);
    String K();
    void m(String handle);
    Account L();
    void a(Account account);
    long M();
    void e(long attendeeCount);
    RealmList<Media> N();
    void b(RealmList<Media> media);
    RealmList<Attendance> O();
    void c(RealmList<Attendance> attending);
    RealmList<Saved> P();
    void d(RealmList<Saved> saved);
    RealmList<Integer> Q();
    void e(RealmList<Integer> tags);
    int R();
    void e(int recurrence);
    String S();
    void n(String seriesId);
    double T();
    void e(double recScore);
    int U();
    void f(int category);
}
