package io.realm;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.Saved.
 */
public interface com_garnoren_rex_api_event_SavedRealmProxyInterface {
    long realmGet$savedId();
    void realmSet$savedId(long savedId);
    long realmGet$eventId();
    void realmSet$eventId(long eventId);
    Event realmGet$event();
    void realmSet$event(Event event);
    long realmGet$accountId();
    void realmSet$accountId(long accountId);
    Account realmGet$account();
    void realmSet$account(Account account);
    Date realmGet$createdDate();
    void realmSet$createdDate(Date createdDate);
}
