package com.garnoren.rex.api.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnoren.rex.api.entities.Account;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.bk;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Realm model for an event saved by an account, stamped with the time it was saved.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@RealmClass
public class Saved implements Parcelable, RealmModel, bk {
    private static final String TAG = Saved.class.getSimpleName();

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
    
    // This is the primary key, so it must be unique among stored records. A new instance keeps the
    // default 0 until an id is assigned.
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

    @SerializedName("created_date")
    @Expose
    private Date createdDate;

    // The created date is filled when the object is built. A value from JSON or a parcel replaces
    // it.
    public Saved() {
        a(DateTime.now(DateTimeZone.UTC).toDate()); // created date
    }

    // Values are read in the order writeToParcel writes them, with the created date last.
    // Reordering one side alone misreads every later value.
    public Saved(Parcel parcel) {
        a(parcel.readLong()); // saved id
        b(parcel.readLong()); // event id
        a((Event) parcel.readParcelable(Event.class.getClassLoader()));
        c(parcel.readLong()); // account id
        a((Account) parcel.readParcelable(Account.class.getClassLoader()));
        // The cast picks a(Date), the created-date setter, among the a overloads. A null date
        // round-trips as null.
        a((Date) parcel.readSerializable());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(b());
        parcel.writeLong(getEventId());
        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. The nested Event is written in full, with its
        // own lists.
        parcel.writeParcelable(d(), 1);
        parcel.writeLong(e());
        parcel.writeParcelable(f(), 1);
        // This is written last because the constructor reads it last.
        parcel.writeSerializable(g());
    }

    public long getEventId() {
        return c();
    }

    // Realm proxy accessors

    @Override
    public long b() {
        return savedId;
    }

    @Override
    public void a(long savedId) {
        this.savedId = savedId;
    }

    @Override
    public long c() {
        return eventId;
    }

    @Override
    public void b(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public Event d() {
        return event;
    }

    @Override
    public void a(Event event) {
        this.event = event;
    }

    @Override
    public long e() {
        return accountId;
    }

    @Override
    public void c(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Account f() {
        return account;
    }

    @Override
    public void a(Account account) {
        this.account = account;
    }

    @Override
    public Date g() {
        return createdDate;
    }

    @Override
    public void a(Date createdDate) {
        this.createdDate = createdDate;
    }

}
