/*
 * Stores one account's attendance at one event: the event and the account are each held both by id
 * and as a nested object, and Gson fills them from the JSON keys named on each field. Parcel
 * transport depends on writeToParcel and the Parcel constructor handling the same five values in
 * the same order. Every read and write goes through the realmGet$/realmSet$ accessors rather than
 * the fields, so an instance managed by Realm gets its values from the database instead of from
 * these plain fields.
 */
package com.garnoren.rex.api.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnoren.rex.api.entities.Account;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_garnoren_rex_api_event_AttendanceRealmProxyInterface;

/**
 * Realm model recording one account's attendance at one event. It also implements Parcelable so it
 * can be passed whole, with its nested Event and Account.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@RealmClass
public class Attendance implements Parcelable, RealmModel, com_garnoren_rex_api_event_AttendanceRealmProxyInterface {
    private static final String TAG = Attendance.class.getSimpleName();

    // Android calls createFromParcel to rebuild an Attendance that was sent through a Parcel. It
    // hands the Parcel to the Parcel constructor, which must read values in the order
    // writeToParcel wrote them.
    public static final Creator<Attendance> CREATOR = new Creator<Attendance>() {
        @Override
        public Attendance createFromParcel(Parcel parcel) {
            return new Attendance(parcel);
        }

        @Override
        public Attendance[] newArray(int i) {
            return new Attendance[i];
        }
    };
    
    // Realm's primary key, filled from the JSON "id" key, so Realm holds at most one Attendance
    // row for each id value.
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private long attendanceId;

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

    public Attendance() {}

    // Reads id, event id, event, account id and account, which is the order writeToParcel uses;
    // swapping any two reads would shift every later value. readParcelable gets each nested
    // class's loader so Android can find its CREATOR. A nested object written as null comes back
    // as null.
    public Attendance(Parcel parcel) {
        realmSet$attendanceId(parcel.readLong());
        realmSet$eventId(parcel.readLong());
        realmSet$event((Event) parcel.readParcelable(Event.class.getClassLoader()));
        realmSet$accountId(parcel.readLong());
        realmSet$account((Account) parcel.readParcelable(Account.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(realmGet$attendanceId());
        // Goes through getEventId, which reads via realmGet$eventId, so a Realm-managed instance
        // writes the value stored in the database.
        parcel.writeLong(getEventId());
        // Writes the whole nested Event, including its media, attending and saved lists, so the
        // parcel grows with the contents of that event.
        parcel.writeParcelable(realmGet$event(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeLong(realmGet$accountId());
        parcel.writeParcelable(realmGet$account(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public long getEventId() {
        return realmGet$eventId();
    }

    // Realm proxy accessors

    @Override
    public long realmGet$attendanceId() {
        return attendanceId;
    }

    @Override
    public void realmSet$attendanceId(long attendanceId) {
        this.attendanceId = attendanceId;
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
