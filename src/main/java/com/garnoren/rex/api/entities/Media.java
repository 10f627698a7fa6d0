/*
 * Holds the metadata of one media item: type and format codes, owning account, MIME type,
 * extension, name, URL, alt text, size, width and height. Gson fills all twelve fields from JSON
 * and Realm stores them. The Parcel constructor and writeToParcel copy them in one shared order,
 * so Account can carry a media list between components. Only type, name, url and size have
 * getters.
 */
package com.garnoren.rex.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Media item stored in Realm under id, parsed by Gson and parcelled inside Account's media list.
 */
@RealmClass
public class Media implements Parcelable, RealmModel {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long id;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("account_id")
    private long accountId;

    @Expose
    @SerializedName("format")
    private int format;

    @Expose
    @SerializedName("mime")
    private String mime;

    @Expose
    @SerializedName("extension")
    private String extension;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("alt")
    private String alt;

    @Expose
    @SerializedName("size")
    private long size;

    @Expose
    @SerializedName("width")
    private double width;

    @Expose
    @SerializedName("height")
    private double height;

    public Media() { }

    /**
     * Reads the long id, int type, long accountId and int format, then the five strings mime,
     * extension, name, url and alt, then the long size and two doubles. Changing the order or a
     * type on one side only would shift every later field.
     */
    public Media(Parcel in) {

        id = in.readLong();
        type = in.readInt();
        accountId = in.readLong();
        format = in.readInt();
        mime = in.readString();
        extension = in.readString();
        name = in.readString();
        url = in.readString();
        alt = in.readString();
        size = in.readLong();
        width = in.readDouble();
        height = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeLong(accountId);
        dest.writeInt(format);
        dest.writeString(mime);
        dest.writeString(extension);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(alt);
        dest.writeLong(size);
        dest.writeDouble(width);
        dest.writeDouble(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Account's readTypedList uses this to rebuild each item of its media list.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>() {

        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }
}
