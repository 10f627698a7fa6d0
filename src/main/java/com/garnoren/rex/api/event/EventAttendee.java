package com.garnoren.rex.api.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnoren.rex.api.entities.Account;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.be;

/**
 * Realm model linking an account to an event, with the same fields as Attendance. It has no
 * Parcelable support, so it cannot be put into a Parcel directly.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@RealmClass
public class EventAttendee implements RealmModel, be {
    private static final String TAG = EventAttendee.class.getSimpleName();

    // This is the primary key, so it must be unique among stored records. A new instance keeps the
    // default 0 until an id is assigned.
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private long attendeeId;

    @SerializedName("event_id")
    @Expose
    private long eventId;

    @SerializedName("event")
    @Expose
    private Event event;

    @SerializedName("account_id")
    @Expose
    private long accountId;

    @SerializedName("account")
    @Expose
    private Account account;

    public EventAttendee() {}

    // Realm proxy accessors

    @Override
    public long a() {
        return attendeeId;
    }

    @Override
    public void a(long attendeeId) {
        this.attendeeId = attendeeId;
    }

    @Override
    public long b() {
        return eventId;
    }

    @Override
    public void b(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public Event c() {
        return event;
    }

    @Override
    public void a(Event event) {
        this.event = event;
    }

    @Override
    public long d() {
        return accountId;
    }

    @Override
    public void c(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Account e() {
        return account;
    }

    @Override
    public void a(Account account) {
        this.account = account;
    }

}
