/*
 * Records that one account saved one event, along with the time of saving. The event and account
 * are held both by id and as nested objects. Gson fills it from JSON, Realm stores it under the
 * savedId primary key, and Event parcels a list of these through CREATOR. The Parcel constructor
 * must read the six values in the order writeToParcel writes them.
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
import io.realm.com_garnoren_rex_api_event_SavedRealmProxyInterface;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@SuppressWarnings({"unused", "WeakerAccess"})
@RealmClass
public class Saved implements Parcelable, RealmModel, com_garnoren_rex_api_event_SavedRealmProxyInterface {
    private static final String TAG = Saved.class.getSimpleName();

    // createFromParcel is what Event.readTypedList calls for each saved entry. It delegates to the
    // Parcel constructor.
    public static final Creator<Saved> CREATOR = new Creator<Saved>() {
        @Override
        public Saved createFromParcel(Parcel parcel) {
            return new Saved(parcel);
        }

        @Override
        public Saved[] newArray(int i) {
            return new Saved[i];
        }
    };
    
    // Realm's primary key, filled from the JSON "id" key, so Realm holds at most one Saved row for
    // each id value.
    @PrimaryKey
    @SerializedName("id")
    @Expose
    private long savedId;
    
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

    // The time of saving. The JSON key is created_date, and Gson parses it with its configured
    // date format.
    @SerializedName("created_date")
    @Expose
    private Date createdDate;

    // Gson uses this constructor too, so a payload without created_date keeps the UTC time of the
    // call instead of getting null.
    public Saved() {
        realmSet$createdDate(DateTime.now(DateTimeZone.UTC).toDate());
    }

    // Reads the fields in writeToParcel's order: id, event id, event, account id, account, date.
    // Each nested object is read with its own class loader so that its CREATOR can be found.
    public Saved(Parcel parcel) {
        realmSet$savedId(parcel.readLong());
        realmSet$eventId(parcel.readLong());
        realmSet$event((Event) parcel.readParcelable(Event.class.getClassLoader()));
        realmSet$accountId(parcel.readLong());
        realmSet$account((Account) parcel.readParcelable(Account.class.getClassLoader()));
        // A null date round-trips as null.
        realmSet$createdDate((Date) parcel.readSerializable());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The nested Event is written in full, including its attendance and saved lists, so a Saved
    // entry taken from an event's saved list carries that event's data as well.
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(realmGet$savedId());
        parcel.writeLong(getEventId());
        parcel.writeParcelable(realmGet$event(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeLong(realmGet$accountId());
        parcel.writeParcelable(realmGet$account(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeSerializable(realmGet$createdDate());
    }

    public long getEventId() {
        return realmGet$eventId();
    }

    // Realm proxy accessors

    @Override
    public long realmGet$savedId() {
        return savedId;
    }

    @Override
    public void realmSet$savedId(long savedId) {
        this.savedId = savedId;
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

    @Override
    public Date realmGet$createdDate() {
        return createdDate;
    }

    @Override
    public void realmSet$createdDate(Date createdDate) {
        this.createdDate = createdDate;
    }

}
