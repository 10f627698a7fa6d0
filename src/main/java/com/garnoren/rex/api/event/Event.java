package com.garnoren.rex.api.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnoren.rex.api.entities.Account;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;
import io.realm.bi;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.garnoren.rex.utils.ListUtils;

/**
 * Realm model for an event as received from the API. It is Parcelable so it can travel with its
 * media, attendances, saved entries and tags.
 */
@RealmClass
public class Event implements Parcelable, RealmModel, bi {

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel parcel) {
            return new Event(parcel);
        }

        @Override
        public Event[] newArray(int i) {
            return new Event[i];
        }
    };

    @SerializedName("id")
    @Expose
    @PrimaryKey
    @RealmField("id")
    private long eventId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("details")
    @Expose
    private String details;

    @SerializedName("start_date_utc")
    @Expose
    @RealmField("startDateUtc")
    private Date startDate;

    @SerializedName("end_date_utc")
    @Expose
    private Date endDate;

    @SerializedName("time_zone")
    @Expose
    private String timeZone;

    @SerializedName("address")
    @Expose
    private String address;

    @SerializedName("location_name")
    @Expose
    private String locationName;

    @SerializedName("latitude")
    @Expose
    private double latitude;

    @SerializedName("longitude")
    @Expose
    private double longitude;

    @SerializedName("account_id")
    @Expose
    private long accountId;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("privacy")
    @Expose
    private int privacy;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("handle")
    @Expose
    private String handle;

    @SerializedName("account")
    @Expose
    private Account account;

    @Expose(serialize = false)
    @SerializedName("attendee_count")
    private long attendeeCount;

    @Expose(serialize = false)
    @SerializedName("media")
    private RealmList<Media> media;

    @Expose(serialize = false)
    @SerializedName("attending")
    private RealmList<Attendance> attending;

    @Expose(serialize = false)
    @SerializedName("saved")
    private RealmList<Saved> saved;

    /**
     * Unlike the other lists, tags are sent back when serializing.
     */
    @SerializedName("tags")
    @Expose
    private RealmList<Integer> tags;

    @SerializedName("recurrence")
    @Expose
    private int recurrence;

    @Expose(serialize = false)
    @SerializedName("series_id")
    private String seriesId;

    @Expose(serialize = false)
    @SerializedName("rec_score")
    @RealmField("recommendationScore")
    private double recScore;

    @SerializedName("category")
    @Expose
    private int category;

    /**
     * Lists start empty rather than null, so callers can add to them without a null check.
     * Privacy, status and recurrence start at 0 and category at -1. JSON or parcel data later
     * replaces all of these.
     */
    public Event() {
        setMedia(ListUtils.newRealmList());
        // The one-letter setters are overloaded by argument type. An int literal binds d(int),
        // which sets privacy, while d(long) sets the account id. Writing 0L here would change a
        // different field.
        d(0); // privacy
        setStatus(0);
        c(ListUtils.newRealmList()); // attending
        d(ListUtils.newRealmList()); // saved
        e(0); // recurrence
        // The default dates and time zone are computed each time an Event is built, so instances
        // built at different moments differ.
        setStartDate(DateTime.now(DateTimeZone.UTC).plusMinutes(30).toDate());
        setEndDate(DateTime.now(DateTimeZone.UTC).plusHours(2).toDate());
        setTimeZone(DateTimeZone.getDefault().getID());
        e(ListUtils.newRealmList()); // tags
        setCategory(-1);
    }

    /**
     * Field-for-field mirror of writeToParcel. Any field added, removed or reordered must change
     * both in the same way.
     */
    public Event(Parcel parcel) {
        setEventId(parcel.readLong());
        setTitle(parcel.readString());
        setDetails(parcel.readString());
        setStartDate((Date) parcel.readSerializable());
        setEndDate((Date) parcel.readSerializable());
        setTimeZone(parcel.readString());
        setAddress(parcel.readString());
        setLocationName(parcel.readString());
        setLatitude(parcel.readDouble());
        setLongitude(parcel.readDouble());
        setAccountId(parcel.readLong());
        setStatus(parcel.readInt());
        // readInt selects d(int), the privacy setter. Reading a long here would instead call
        // d(long) and set the account id.
        d(parcel.readInt()); // privacy
        setUrl(parcel.readString());
        m(parcel.readString()); // handle
        a((Account) parcel.readParcelable(Account.class.getClassLoader()));
        // e is overloaded: e(long) sets the attendee count, e(int) the recurrence, e(double) the
        // rec score. The read type decides which field is set.
        e(parcel.readLong()); // attendee count
        // readTypedList fills an existing list. This constructor does not run the no-arg one, so
        // the fields are still null and each list must be created before it is filled.
        setMedia(ListUtils.newRealmList());
        parcel.readTypedList(getMedia(), Media.CREATOR);
        c(ListUtils.newRealmList()); // attending
        parcel.readTypedList(getAttending(), Attendance.CREATOR);
        d(ListUtils.newRealmList()); // saved
        parcel.readTypedList(getSaved(), Saved.CREATOR);
        e(ListUtils.newRealmList()); // tags
        // readList appends the values using Integer's class loader. It pairs with writeList, not
        // writeTypedList.
        parcel.readList((getTags()), Integer.class.getClassLoader());
        e(parcel.readInt()); // recurrence
        n(parcel.readString()); // series id
        e(parcel.readDouble()); // rec score
        setCategory(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(getEventId());
        parcel.writeString(getTitle());
        parcel.writeString(getDetails());
        // Dates go through Java serialization. A null date comes back as null.
        parcel.writeSerializable(getStartDate());
        parcel.writeSerializable(getEndDate());
        parcel.writeString(getTimeZone());
        parcel.writeString(getAddress());
        parcel.writeString(getLocationName());
        parcel.writeDouble(getLatitude());
        parcel.writeDouble(getLongitude());
        parcel.writeLong(getAccountId());
        parcel.writeInt(getStatus());
        parcel.writeInt(getPrivacy());
        parcel.writeString(getUrl());
        parcel.writeString(getHandle());
        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
        parcel.writeParcelable(getAccount(), 1);
        // M() returns the attendee count, which the constructor reads back with readLong.
        parcel.writeLong(M());
        parcel.writeTypedList(getMedia());
        parcel.writeTypedList(getAttending());
        parcel.writeTypedList(getSaved());
        parcel.writeList(getTags());
        parcel.writeInt(getRecurrence());
        parcel.writeString(S());
        parcel.writeDouble(T());
        parcel.writeInt(getCategory());
    }

    /**
     * Named getters go through the accessors because a Realm-managed proxy overrides those, not
     * the fields.
     */
    public long getEventId() {
        return w();
    }

    public void setEventId(long eventId) {
        c(eventId);
    }

    public String getTitle() {
        return x();
    }

    public void setTitle(String title) {
        g(title);
    }

    public String getDetails() {
        return y();
    }

    public void setDetails(String details) {
        h(details);
    }

    public Date getStartDate() {
        return z();
    }

    public void setStartDate(Date startDate) {
        c(startDate);
    }

    public Date getEndDate() {
        return A();
    }

    public void setEndDate(Date endDate) {
        d(endDate);
    }

    public String getTimeZone() {
        return B();
    }

    public void setTimeZone(String timeZone) {
        i(timeZone);
    }

    public String getAddress() {
        return C();
    }

    public void setAddress(String address) {
        j(address);
    }

    public String getLocationName() {
        return D();
    }

    public void setLocationName(String locationName) {
        k(locationName);
    }

    public double getLatitude() {
        return E();
    }

    public void setLatitude(double latitude) {
        c(latitude);
    }

    public double getLongitude() {
        return F();
    }

    public void setLongitude(double longitude) {
        d(longitude);
    }

    public long getAccountId() {
        return G();
    }

    public void setAccountId(long accountId) {
        d(accountId);
    }

    public int getStatus() {
        return H();
    }

    public void setStatus(int status) {
        c(status);
    }

    public int getPrivacy() {
        return I();
    }

    public String getUrl() {
        return J();
    }

    public void setUrl(String url) {
        l(url);
    }

    public String getHandle() {
        return K();
    }

    public Account getAccount() {
        return L();
    }

    public RealmList<Media> getMedia() {
        return N();
    }

    public void setMedia(RealmList<Media> media) {
        b(media);
    }

    public RealmList<Attendance> getAttending() {
        return O();
    }

    public RealmList<Saved> getSaved() {
        return P();
    }

    public RealmList<Integer> getTags() {
        return Q();
    }

    public int getRecurrence() {
        return R();
    }

    public int getCategory() {
        return U();
    }

    public void setCategory(int category) {
        f(category);
    }

    // Realm proxy accessors

    @Override
    public long w() {
        return eventId;
    }

    @Override
    public void c(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public String x() {
        return title;
    }

    @Override
    public void g(String title) {
        this.title = title;
    }

    @Override
    public String y() {
        return details;
    }

    @Override
    public void h(String details) {
        this.details = details;
    }

    @Override
    public Date z() {
        return startDate;
    }

    @Override
    public void c(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public Date A() {
        return endDate;
    }

    @Override
    public void d(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String B() {
        return timeZone;
    }

    @Override
    public void i(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String C() {
        return address;
    }

    @Override
    public void j(String address) {
        this.address = address;
    }

    @Override
    public String D() {
        return locationName;
    }

    @Override
    public void k(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public double E() {
        return latitude;
    }

    @Override
    public void c(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double F() {
        return longitude;
    }

    @Override
    public void d(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public long G() {
        return accountId;
    }

    @Override
    public void d(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public int H() {
        return status;
    }

    @Override
    public void c(int status) {
        this.status = status;
    }

    @Override
    public int I() {
        return privacy;
    }

    @Override
    public void d(int privacy) {
        this.privacy = privacy;
    }

    @Override
    public String J() {
        return url;
    }

    @Override
    public void l(String url) {
        this.url = url;
    }

    @Override
    public String K() {
        return handle;
    }

    @Override
    public void m(String handle) {
        this.handle = handle;
    }

    @Override
    public Account L() {
        return account;
    }

    @Override
    public void a(Account account) {
        this.account = account;
    }

    @Override
    public long M() {
        return attendeeCount;
    }

    @Override
    public void e(long attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    @Override
    public RealmList<Media> N() {
        return media;
    }

    @Override
    public void b(RealmList<Media> media) {
        this.media = media;
    }

    @Override
    public RealmList<Attendance> O() {
        return attending;
    }

    @Override
    public void c(RealmList<Attendance> attending) {
        this.attending = attending;
    }

    @Override
    public RealmList<Saved> P() {
        return saved;
    }

    @Override
    public void d(RealmList<Saved> saved) {
        this.saved = saved;
    }

    @Override
    public RealmList<Integer> Q() {
        return tags;
    }

    @Override
    public void e(RealmList<Integer> tags) {
        this.tags = tags;
    }

    @Override
    public int R() {
        return recurrence;
    }

    @Override
    public void e(int recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public String S() {
        return seriesId;
    }

    @Override
    public void n(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public double T() {
        return recScore;
    }

    @Override
    public void e(double recScore) {
        this.recScore = recScore;
    }

    @Override
    public int U() {
        return category;
    }

    @Override
    public void f(int category) {
        this.category = category;
    }

}
