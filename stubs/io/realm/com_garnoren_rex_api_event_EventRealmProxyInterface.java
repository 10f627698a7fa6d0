package io.realm;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Attendance;
import com.garnoren.rex.api.event.Media;
import com.garnoren.rex.api.event.Saved;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.Event.
 */
public interface com_garnoren_rex_api_event_EventRealmProxyInterface {
    long realmGet$eventId();
    void realmSet$eventId(long eventId);
    String realmGet$title();
    void realmSet$title(String title);
    String realmGet$details();
    void realmSet$details(String details);
    Date realmGet$startDate();
    void realmSet$startDate(Date startDate);
    Date realmGet$endDate();
    void realmSet$endDate(Date endDate);
    String realmGet$timeZone();
    void realmSet$timeZone(String timeZone);
    String realmGet$address();
    void realmSet$address(String address);
    String realmGet$locationName();
    void realmSet$locationName(String locationName);
    double realmGet$latitude();
    void realmSet$latitude(double latitude);
    double realmGet$longitude();
    void realmSet$longitude(double longitude);
    long realmGet$accountId();
    void realmSet$accountId(long accountId);
    int realmGet$status();
    void realmSet$status(int status);
    int realmGet$privacy();
    void realmSet$privacy(int privacy);
    String realmGet$url();
    void realmSet$url(String url);
    String realmGet$handle();
    void realmSet$handle(String handle);
    Account realmGet$account();
    void realmSet$account(Account account);
    long realmGet$attendeeCount();
    void realmSet$attendeeCount(long attendeeCount);
    RealmList<Media> realmGet$media();
    void realmSet$media(RealmList<Media> media);
    RealmList<Attendance> realmGet$attending();
    void realmSet$attending(RealmList<Attendance> attending);
    RealmList<Saved> realmGet$saved();
    void realmSet$saved(RealmList<Saved> saved);
    RealmList<Integer> realmGet$tags();
    void realmSet$tags(RealmList<Integer> tags);
    int realmGet$recurrence();
    void realmSet$recurrence(int recurrence);
    String realmGet$seriesId();
    void realmSet$seriesId(String seriesId);
    double realmGet$recScore();
    void realmSet$recScore(double recScore);
    int realmGet$category();
    void realmSet$category(int category);
}
