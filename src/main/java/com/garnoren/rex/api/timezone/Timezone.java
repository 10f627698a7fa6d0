/*
 * Carries a time zone's id, name, coordinates and two integer offsets parsed from JSON by Gson,
 * and passes them between components as a Parcel. It is not a Realm model, and only the id has a
 * getter.
 */
package com.garnoren.rex.api.timezone;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Timezone implements Parcelable {

    @Expose
    @SerializedName("id")
    private String timezoneId;

    @Expose
    @SerializedName("name")
    private String timezoneName;

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    @Expose
    @SerializedName("dst_offset")
    private int dstOffset;

    @Expose
    @SerializedName("raw_offset")
    private int rawOffset;

    /**
     * Left empty for Gson, which fills the fields from the JSON keys named in the annotations.
     */
    public Timezone() {

    }

    /**
     * Reads two strings, two doubles and two ints in the order writeToParcel writes them.
     * Reordering either side alone would mix up the values, for example reading dstOffset into
     * rawOffset.
     */
    public Timezone(Parcel in) {

        timezoneId = in.readString();
        timezoneName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        dstOffset = in.readInt();
        rawOffset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(timezoneId);
        dest.writeString(timezoneName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(dstOffset);
        dest.writeInt(rawOffset);
    }

    public static final Parcelable.Creator<Timezone> CREATOR = new Parcelable.Creator<Timezone>() {

        public Timezone createFromParcel(Parcel in) {
            return new Timezone(in);
        }

        public Timezone[] newArray(int size) {
            return new Timezone[size];
        }
    };

    public String getTimezoneId() {
        return timezoneId;
    }
}
