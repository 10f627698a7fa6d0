/*
 * Links one account to one event by id and, optionally, as nested objects, so Realm can store the
 * link and Gson can fill it from the JSON keys id, event_id, event, account_id and account. Unlike
 * Attendance it is not Parcelable, and it has no public getters, so its values are reached only
 * through the realmGet$/realmSet$ accessors.
 */
package com.garnoren.rex.api.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnoren.rex.api.entities.Account;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_garnoren_rex_api_event_EventAttendeeRealmProxyInterface;

@SuppressWarnings({"unused", "WeakerAccess"})
@RealmClass
public class EventAttendee implements RealmModel, com_garnoren_rex_api_event_EventAttendeeRealmProxyInterface {
    private static final String TAG = EventAttendee.class.getSimpleName();

    // Realm's primary key, filled from the JSON "id" key, so Realm holds at most one EventAttendee
    // row for each id value.
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private long attendeeId;

    @SerializedName("event_id")
    @Expose
    private long eventId;

    // The nested event is stored as a link to an Event row, while eventId is a separate plain
    // value kept beside it.
    @SerializedName("event")
    @Expose
    private Event event;

    @SerializedName("account_id")
    @Expose
    private long accountId;

    @SerializedName("account")
    @Expose
    private Account account;

    // Realm and Gson both need this no-arg constructor to create instances. Because it sets
    // nothing, numeric fields start at 0 and the links start as null.
    public EventAttendee() {}

    // Realm proxy accessors

    @Override
    public long realmGet$attendeeId() {
        return attendeeId;
    }

    @Override
    public void realmSet$attendeeId(long attendeeId) {
        this.attendeeId = attendeeId;
    }

    @Override
    public long realmGet$eventId() {
        return eventId;
    }

    @Override
    public void realmSet$eventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public Event realmGet$event() {
        return event;
    }

    @Override
    public void realmSet$event(Event event) {
        this.event = event;
    }

    @Override
    public long realmGet$accountId() {
        return accountId;
    }

    @Override
    public void realmSet$accountId(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Account realmGet$account() {
        return account;
    }

    @Override
    public void realmSet$account(Account account) {
        this.account = account;
    }

}
