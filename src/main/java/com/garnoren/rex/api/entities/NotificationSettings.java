/*
 * Holds two integer settings, recommendations and reminders, under an id; they are read from JSON,
 * stored in Realm, and parcelled in a fixed long, int, int order.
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
 * Per-account notification settings stored in Realm under id and parcelled inside Account.
 */
@RealmClass
public class NotificationSettings implements Parcelable, RealmModel {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long id;

    @Expose
    @SerializedName("recommendations")
    private int recommendations;

    @Expose
    @SerializedName("reminders")
    private int reminders;

    /**
     * New instances default both settings to 1. Gson uses this no-argument constructor when one
     * exists, so a JSON object missing either key keeps 1 for it.
     */
    public NotificationSettings() {

        recommendations = 1;
        reminders = 1;
    }

    /**
     * Takes the values straight from the parcel with no defaults, reading in the same order as
     * writeToParcel.
     */
    public NotificationSettings(Parcel in) {

        id = in.readLong();
        recommendations = in.readInt();
        reminders = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeInt(recommendations);
        dest.writeInt(reminders);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NotificationSettings> CREATOR = new Parcelable.Creator<NotificationSettings>() {

        public NotificationSettings createFromParcel(Parcel in) {
            return new NotificationSettings(in);
        }

        public NotificationSettings[] newArray(int size) {
            return new NotificationSettings[size];
        }
    };
}
