package io.realm;

import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.event.Event;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.EventAttendee.
 */
public interface com_garnoren_rex_api_event_EventAttendeeRealmProxyInterface {
    long realmGet$attendeeId();
    void realmSet$attendeeId(long attendeeId);
    long realmGet$eventId();
    void realmSet$eventId(long eventId);
    Event realmGet$event();
    void realmSet$event(Event event);
    long realmGet$accountId();
    void realmSet$accountId(long accountId);
    Account realmGet$account();
    void realmSet$account(Account account);
}
