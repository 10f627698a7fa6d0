/*
 * Describes one media item that belongs to an event: its type and format codes, MIME type,
 * extension, name, URL, alt text, width and height as doubles, and size as a long. Gson fills it
 * from JSON and Realm stores it under the mediaId primary key. Event parcels a list of these with
 * writeTypedList and rebuilds them through CREATOR. The Parcel constructor and writeToParcel
 * handle the twelve fields in one shared order, which puts size before width and height even
 * though the fields are declared the other way round.
 */
package com.garnoren.rex.api.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_garnoren_rex_api_event_MediaRealmProxyInterface;

@RealmClass
public class Media implements Parcelable, RealmModel, com_garnoren_rex_api_event_MediaRealmProxyInterface {

    /**
     * Event.readTypedList calls createFromParcel once for each media item in the parcel. It
     * delegates to the Parcel constructor.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel parcel) {
            return new Media(parcel);
        }

        @Override
        public Media[] newArray(int i) {
            return new Media[i];
        }
    };

    /**
     * Realm's primary key, filled from the JSON "id" key, so Realm holds at most one Media row for
     * each id value.
     */
    @SerializedName("id")
    @Expose
    @PrimaryKey
    private long mediaId;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("event_id")
    @Expose
    private long eventId;

    @SerializedName("format")
    @Expose
    private int format;

    @SerializedName("mime")
    @Expose
    private String mimeType;

    @SerializedName("extension")
    @Expose
    private String extension;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("alt")
    @Expose
    private String altText;

    /**
     * Width and height are doubles, so a JSON value like 640 or 640.5 fits without losing the
     * fraction.
     */
    @SerializedName("width")
    @Expose
    private double width;

    @SerializedName("height")
    @Expose
    private double height;

    /**
     * Size is a long, so values larger than 2,147,483,647 fit.
     */
    @SerializedName("size")
    @Expose
    private long size;

    /**
     * Realm and Gson need this no-arg constructor. Fields that a JSON payload leaves out stay at 0
     * or null.
     */
    public Media() {}

    /**
     * Reads id, type, event id and format, then five strings, then size, width and height. This
     * matches writeToParcel, where size also comes before width and height. Reading width first
     * would pull the bytes of the long size into a double.
     */
    public Media(Parcel parcel) {
        realmSet$mediaId(parcel.readLong());
        realmSet$type(parcel.readInt());
        realmSet$eventId(parcel.readLong());
        realmSet$format(parcel.readInt());
        realmSet$mimeType(parcel.readString());
        realmSet$extension(parcel.readString());
        realmSet$name(parcel.readString());
        realmSet$url(parcel.readString());
        realmSet$altText(parcel.readString());
        realmSet$size(parcel.readLong());
        realmSet$width(parcel.readDouble());
        realmSet$height(parcel.readDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the Parcel constructor value for value. Some values go through the public getters
     * and others through realmGet$ accessors, but each reads the same field either way.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(realmGet$mediaId());
        parcel.writeInt(getType());
        parcel.writeLong(realmGet$eventId());
        parcel.writeInt(realmGet$format());
        parcel.writeString(realmGet$mimeType());
        parcel.writeString(realmGet$extension());
        parcel.writeString(getName());
        parcel.writeString(getUrl());
        parcel.writeString(realmGet$altText());
        parcel.writeLong(getSize());
        parcel.writeDouble(realmGet$width());
        parcel.writeDouble(realmGet$height());
    }

    /**
     * The public getters delegate to realmGet$ so that they also return the stored values when the
     * object is managed by Realm.
     */
    public int getType() {
        return realmGet$type();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public long getSize() {
        return realmGet$size();
    }

    // Realm proxy accessors

    @Override
    public long realmGet$mediaId() {
        return mediaId;
    }

    @Override
    public void realmSet$mediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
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
    public int realmGet$format() {
        return format;
    }

    @Override
    public void realmSet$format(int format) {
        this.format = format;
    }

    @Override
    public String realmGet$mimeType() {
        return mimeType;
    }

    @Override
    public void realmSet$mimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String realmGet$extension() {
        return extension;
    }

    @Override
    public void realmSet$extension(String extension) {
        this.extension = extension;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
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
    public String realmGet$altText() {
        return altText;
    }

    @Override
    public void realmSet$altText(String altText) {
        this.altText = altText;
    }

    @Override
    public double realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$width(double width) {
        this.width = width;
    }

    @Override
    public double realmGet$height() {
        return height;
    }

    @Override
    public void realmSet$height(double height) {
        this.height = height;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

}
