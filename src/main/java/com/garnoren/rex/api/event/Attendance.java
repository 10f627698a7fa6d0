package com.garnoren.rex.api.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnoren.rex.api.entities.Account;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.bc;

/**
 * Realm model recording one account's attendance at one event. It also implements Parcelable so it
 * can be passed whole, with its nested Event and Account.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
@RealmClass
public class Attendance implements Parcelable, RealmModel, bc {
    private static final String TAG = Attendance.class.getSimpleName();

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
    
    // This is the primary key, so it must be unique among stored records. A new instance keeps the
    // default 0 until an id is assigned, so two unsaved instances share a key.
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

    // The parcel carries no field names. Values are read in exactly the order writeToParcel writes
    // them, so reordering one side alone misreads every later value.
    public Attendance(Parcel parcel) {
        a(parcel.readLong()); // attendance id
        b(parcel.readLong()); // event id
        a((Event) parcel.readParcelable(Event.class.getClassLoader()));
        c(parcel.readLong()); // account id
        a((Account) parcel.readParcelable(Account.class.getClassLoader()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. The nested Event is written in full, including
        // its own lists, so the parcel grows with everything reachable from here.
        parcel.writeLong(b());
        parcel.writeLong(getEventId());
        parcel.writeParcelable(d(), 1);
        parcel.writeLong(e());
        parcel.writeParcelable(f(), 1);
    }

    // This reads through the accessor, not the field. On a Realm-managed instance the generated
    // proxy overrides the accessor and the field itself is not kept current.
    public long getEventId() {
        return c();
    }

    // Realm proxy accessors

    @Override
    public long b() {
        return attendanceId;
    }

    @Override
    public void a(long attendanceId) {
        this.attendanceId = attendanceId;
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

}
