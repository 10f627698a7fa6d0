/*
 * Describes one event: its text, a start and end time in UTC with a zone ID, a place, an owner,
 * codes for status, privacy, recurrence and category, and lists of media, attendances, saved
 * entries and integer tags. Gson maps each field from the JSON key given by @SerializedName.
 * Fields marked @Expose(serialize = false) are read from JSON but left out of JSON output when
 * Gson honours @Expose. Realm stores each field, with some columns renamed by @RealmField. The
 * no-arg constructor sets defaults. Parcel transport works only because writeToParcel and the
 * Parcel constructor go through the fields in the same order, and the nested Account, Media,
 * Attendance and Saved objects are parcelled with them.
 */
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
import io.realm.com_garnoren_rex_api_event_EventRealmProxyInterface;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.garnoren.rex.utils.ListUtils;

@RealmClass
public class Event implements Parcelable, RealmModel, com_garnoren_rex_api_event_EventRealmProxyInterface {

    /**
     * createFromParcel passes the Parcel to the Parcel constructor, which rebuilds every field and
     * all four lists.
     */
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

    /**
     * The JSON key is start_date_utc and the Realm column is startDateUtc, so a Realm query must
     * use the column name, not the field name.
     */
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

    /**
     * Filled from the server response but never sent back. The same applies to media, attending,
     * saved, series_id and rec_score.
     */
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
     * Tags are held as plain Integers in a RealmList, so Realm stores them as a list of primitive
     * values rather than as linked objects.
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

    /**
     * The JSON key is rec_score and the Realm column is recommendationScore.
     */
    @Expose(serialize = false)
    @SerializedName("rec_score")
    @RealmField("recommendationScore")
    private double recScore;

    @SerializedName("category")
    @Expose
    private int category;

    /**
     * Realm needs a public no-arg constructor. Gson also uses it when one exists, so every field
     * that a JSON payload leaves out keeps the default set here. For example, an event without
     * "category" keeps -1 and one without "privacy" keeps 0.
     */
    public Event() {
        // Starting all four lists empty lets callers add media, attendances, saved entries and
        // tags without checking for null first.
        setMedia(ListUtils.newRealmList());
        realmSet$privacy(0);
        setStatus(0);
        realmSet$attending(ListUtils.newRealmList());
        realmSet$saved(ListUtils.newRealmList());
        realmSet$recurrence(0);
        // Both times are computed from the current UTC clock. For a call at 10:00 UTC, the start
        // becomes 10:30 and the end 12:00. Because DateTime.now is called twice, the two values
        // can differ by a few milliseconds beyond the 90 minutes between them.
        setStartDate(DateTime.now(DateTimeZone.UTC).plusMinutes(30).toDate());
        setEndDate(DateTime.now(DateTimeZone.UTC).plusHours(2).toDate());
        // Stores the device's default zone ID, such as "America/New_York", so the UTC dates can
        // later be shown in local time.
        setTimeZone(DateTimeZone.getDefault().getID());
        realmSet$tags(ListUtils.newRealmList());
        setCategory(-1);
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them: scalars and strings first,
     * then the account, attendee count, the four lists, recurrence, series id, score and category.
     * Adding a field means adding it at the same place in both methods.
     */
    public Event(Parcel parcel) {
        setEventId(parcel.readLong());
        setTitle(parcel.readString());
        setDetails(parcel.readString());
        // Dates travel as Serializable objects, so a null start or end date comes back as null.
        setStartDate((Date) parcel.readSerializable());
        setEndDate((Date) parcel.readSerializable());
        setTimeZone(parcel.readString());
        setAddress(parcel.readString());
        setLocationName(parcel.readString());
        setLatitude(parcel.readDouble());
        setLongitude(parcel.readDouble());
        setAccountId(parcel.readLong());
        setStatus(parcel.readInt());
        realmSet$privacy(parcel.readInt());
        setUrl(parcel.readString());
        realmSet$handle(parcel.readString());
        realmSet$account((Account) parcel.readParcelable(Account.class.getClassLoader()));
        realmSet$attendeeCount(parcel.readLong());
        // readTypedList fills the list it is given, so an empty list has to be set before each
        // read. The getter then returns that same list for the read to fill.
        setMedia(ListUtils.newRealmList());
        parcel.readTypedList(getMedia(), Media.CREATOR);
        realmSet$attending(ListUtils.newRealmList());
        parcel.readTypedList(getAttending(), Attendance.CREATOR);
        realmSet$saved(ListUtils.newRealmList());
        parcel.readTypedList(getSaved(), Saved.CREATOR);
        realmSet$tags(ListUtils.newRealmList());
        // readList needs the Integer class loader to rebuild each tag value. The list is filled in
        // place, like the typed lists above.
        parcel.readList((getTags()), Integer.class.getClassLoader());
        realmSet$recurrence(parcel.readInt());
        realmSet$seriesId(parcel.readString());
        realmSet$recScore(parcel.readDouble());
        setCategory(parcel.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must stay in step with the Parcel constructor. Here privacy, handle and seriesId are
        // written through their getters or realmGet$ accessors, and the constructor reads them
        // back into the matching realmSet$ calls.
        parcel.writeLong(getEventId());
        parcel.writeString(getTitle());
        parcel.writeString(getDetails());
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
        // The account is written together with its class name, so readParcelable can rebuild it. A
        // null account is written as null.
        parcel.writeParcelable(getAccount(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // The constructor reads the attendee count back with readLong.
        parcel.writeLong(realmGet$attendeeCount());
        parcel.writeTypedList(getMedia());
        // Each Attendance writes its own nested Event and Account, so an event parcels every
        // attendance's event along with itself.
        parcel.writeTypedList(getAttending());
        parcel.writeTypedList(getSaved());
        parcel.writeList(getTags());
        parcel.writeInt(getRecurrence());
        parcel.writeString(realmGet$seriesId());
        parcel.writeDouble(realmGet$recScore());
        parcel.writeInt(getCategory());
    }

    /**
     * Every public getter and setter delegates to the matching realmGet$/realmSet$ accessor, so it
     * behaves the same on plain objects and on objects managed by Realm.
     */
    public long getEventId() {
        return realmGet$eventId();
    }

    public void setEventId(long eventId) {
        realmSet$eventId(eventId);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getDetails() {
        return realmGet$details();
    }

    public void setDetails(String details) {
        realmSet$details(details);
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    public void setStartDate(Date startDate) {
        realmSet$startDate(startDate);
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    public void setEndDate(Date endDate) {
        realmSet$endDate(endDate);
    }

    public String getTimeZone() {
        return realmGet$timeZone();
    }

    public void setTimeZone(String timeZone) {
        realmSet$timeZone(timeZone);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public String getLocationName() {
        return realmGet$locationName();
    }

    public void setLocationName(String locationName) {
        realmSet$locationName(locationName);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public long getAccountId() {
        return realmGet$accountId();
    }

    public void setAccountId(long accountId) {
        realmSet$accountId(accountId);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    /**
     * Privacy and handle have getters but no public setters. They are set only by the constructors
     * and by the realmSet$ accessors, for example from JSON or a Parcel.
     */
    public int getPrivacy() {
        return realmGet$privacy();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getHandle() {
        return realmGet$handle();
    }

    public Account getAccount() {
        return realmGet$account();
    }

    /**
     * Returns the list held by this event, not a copy, so adding or removing media here changes
     * the event itself. The same holds for getAttending, getSaved and getTags.
     */
    public RealmList<Media> getMedia() {
        return realmGet$media();
    }

    public void setMedia(RealmList<Media> media) {
        realmSet$media(media);
    }

    public RealmList<Attendance> getAttending() {
        return realmGet$attending();
    }

    public RealmList<Saved> getSaved() {
        return realmGet$saved();
    }

    public RealmList<Integer> getTags() {
        return realmGet$tags();
    }

    public int getRecurrence() {
        return realmGet$recurrence();
    }

    public int getCategory() {
        return realmGet$category();
    }

    public void setCategory(int category) {
        realmSet$category(category);
    }

    // Realm proxy accessors

    @Override
    public long realmGet$eventId() {
        return eventId;
    }

    /**
     * Each realmGet$/realmSet$ pair reads or writes the plain field. For an object managed by
     * Realm, the proxy subclass overrides these accessors to work against the database, which is
     * why all other code in this class calls them instead of using the fields directly.
     */
    @Override
    public void realmSet$eventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$details() {
        return details;
    }

    @Override
    public void realmSet$details(String details) {
        this.details = details;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public void realmSet$endDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String realmGet$timeZone() {
        return timeZone;
    }

    @Override
    public void realmSet$timeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public String realmGet$locationName() {
        return locationName;
    }

    @Override
    public void realmSet$locationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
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
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public int realmGet$privacy() {
        return privacy;
    }

    @Override
    public void realmSet$privacy(int privacy) {
        this.privacy = privacy;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public String realmGet$handle() {
        return handle;
    }

    @Override
    public void realmSet$handle(String handle) {
        this.handle = handle;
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
    public long realmGet$attendeeCount() {
        return attendeeCount;
    }

    @Override
    public void realmSet$attendeeCount(long attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    @Override
    public RealmList<Media> realmGet$media() {
        return media;
    }

    @Override
    public void realmSet$media(RealmList<Media> media) {
        this.media = media;
    }

    @Override
    public RealmList<Attendance> realmGet$attending() {
        return attending;
    }

    /**
     * Replaces the whole attendance list. Lists that callers got earlier through getAttending
     * still point to the old list.
     */
    @Override
    public void realmSet$attending(RealmList<Attendance> attending) {
        this.attending = attending;
    }

    @Override
    public RealmList<Saved> realmGet$saved() {
        return saved;
    }

    @Override
    public void realmSet$saved(RealmList<Saved> saved) {
        this.saved = saved;
    }

    @Override
    public RealmList<Integer> realmGet$tags() {
        return tags;
    }

    @Override
    public void realmSet$tags(RealmList<Integer> tags) {
        this.tags = tags;
    }

    @Override
    public int realmGet$recurrence() {
        return recurrence;
    }

    @Override
    public void realmSet$recurrence(int recurrence) {
        this.recurrence = recurrence;
    }

    @Override
    public String realmGet$seriesId() {
        return seriesId;
    }

    @Override
    public void realmSet$seriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    @Override
    public double realmGet$recScore() {
        return recScore;
    }

    @Override
    public void realmSet$recScore(double recScore) {
        this.recScore = recScore;
    }

    @Override
    public int realmGet$category() {
        return category;
    }

    @Override
    public void realmSet$category(int category) {
        this.category = category;
    }

}
