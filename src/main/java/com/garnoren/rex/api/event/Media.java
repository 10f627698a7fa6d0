package com.garnoren.rex.api.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.bg;

/**
 * Realm model for one media item belonging to an event. It is parcelled as an element of Event's
 * media list.
 */
@RealmClass
public class Media implements Parcelable, RealmModel, bg {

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
     * Width and height are doubles on the wire as well as in JSON. They are written and read with
     * writeDouble and readDouble.
     */
    @SerializedName("width")
    @Expose
    private double width;

    @SerializedName("height")
    @Expose
    private double height;

    @SerializedName("size")
    @Expose
    private long size;

    public Media() {}

    /**
     * Size is read before width and height, unlike the declaration order, because writeToParcel
     * writes it there. Both sides must keep the same sequence.
     */
    public Media(Parcel parcel) {
        // The setters are overloaded by type. a(long) sets the id, a(int) the type, a(String) the
        // mime type and a(double) the width. Changing a read type such as readLong to readInt
        // silently sets a different field.
        a(parcel.readLong()); // media id
        a(parcel.readInt()); // type
        b(parcel.readLong()); // event id
        // b(int) sets the format, while b(long) sets the event id and b(double) the height.
        b(parcel.readInt()); // format
        a(parcel.readString()); // mime type
        b(parcel.readString()); // extension
        c(parcel.readString()); // name
        d(parcel.readString()); // url
        e(parcel.readString()); // alt text
        // c(long) sets the size, while c(String) sets the name.
        c(parcel.readLong()); // size
        a(parcel.readDouble()); // width
        b(parcel.readDouble()); // height
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the constructor's reads. The sequence is id, type, event id,
        // format, mime, extension, name, url, alt text, size, width, height.
        parcel.writeLong(e());
        parcel.writeInt(getType());
        parcel.writeLong(g());
        parcel.writeInt(h());
        parcel.writeString(i());
        parcel.writeString(j());
        parcel.writeString(getName());
        parcel.writeString(getUrl());
        parcel.writeString(m());
        parcel.writeLong(getSize());
        parcel.writeDouble(n());
        parcel.writeDouble(o());
    }

    /**
     * The getter reads through the accessor so it also works on a Realm-managed proxy.
     */
    public int getType() {
        return f();
    }

    public String getName() {
        return k();
    }

    public String getUrl() {
        return l();
    }

    public long getSize() {
        return p();
    }

    // Realm proxy accessors

    @Override
    public long e() {
        return mediaId;
    }

    @Override
    public void a(long mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public int f() {
        return type;
    }

    @Override
    public void a(int type) {
        this.type = type;
    }

    @Override
    public long g() {
        return eventId;
    }

    @Override
    public void b(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public int h() {
        return format;
    }

    @Override
    public void b(int format) {
        this.format = format;
    }

    @Override
    public String i() {
        return mimeType;
    }

    @Override
    public void a(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String j() {
        return extension;
    }

    @Override
    public void b(String extension) {
        this.extension = extension;
    }

    @Override
    public String k() {
        return name;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public String l() {
        return url;
    }

    @Override
    public void d(String url) {
        this.url = url;
    }

    @Override
    public String m() {
        return altText;
    }

    @Override
    public void e(String altText) {
        this.altText = altText;
    }

    @Override
    public double n() {
        return width;
    }

    @Override
    public void a(double width) {
        this.width = width;
    }

    @Override
    public double o() {
        return height;
    }

    @Override
    public void b(double height) {
        this.height = height;
    }

    @Override
    public long p() {
        return size;
    }

    @Override
    public void c(long size) {
        this.size = size;
    }

}
