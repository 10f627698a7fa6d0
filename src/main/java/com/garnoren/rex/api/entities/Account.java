/*
 * Defines the account record that Gson parses from JSON, Realm stores with the id as primary key,
 * and Android components pass to each other as a Parcel. Its media and follower lists are
 * parcelled through the Media and Follower creators, and its notification settings are parcelled
 * as a nested Parcelable. As a result, a parcelled account carries that whole object graph. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.garnoren.rex.api.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garnoren.rex.api.event.Event;
import com.garnoren.rex.utils.ListUtils;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.RealmField;

@RealmClass
public class Account implements Parcelable, RealmModel {

    /**
     * Stored in the Realm column named id to match the JSON key, while the Java field keeps the
     * name accountId.
     */
    @Expose
    @SerializedName("id")
    @PrimaryKey
    @RealmField("id")
    private long accountId;

    @Expose
    @SerializedName("sentire_id")
    private String sentireId;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("name")
    private String displayName;

    @Expose
    @SerializedName("bio")
    private String bio;

    @Expose
    @SerializedName("media")
    private RealmList<Media> media;

    @Expose
    @SerializedName("followers")
    private RealmList<Follower> followers;

    /**
     * Realm fills this with each Event whose profile field points to this account. Realm requires
     * the field to be final and initialised to null. It is left out of Gson and of the parcel.
     */
    @Expose(serialize = false, deserialize = false)
    @LinkingObjects("profile")
    private final RealmResults<Event> linkedEvents = null;

    @Expose
    @SerializedName("notification_settings")
    private NotificationSettings notificationSettings;

    /**
     * Starts both lists empty rather than null, so a new account can be filled or parcelled
     * straight away.
     */
    public Account() {

        media = ListUtils.newRealmList();
        followers = ListUtils.newRealmList();
    }

    /**
     * Reads the id, four strings, media, notification settings, then followers, matching
     * writeToParcel. A fresh list is created before each readTypedList because that call fills the
     * list it is given.
     */
    public Account(Parcel in) {

        accountId = in.readLong();
        sentireId = in.readString();
        email = in.readString();
        displayName = in.readString();
        bio = in.readString();
        media = ListUtils.newRealmList();
        in.readTypedList(media, Media.CREATOR);
        notificationSettings = in.readParcelable(NotificationSettings.class.getClassLoader());
        followers = ListUtils.newRealmList();
        in.readTypedList(followers, Follower.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(accountId);
        dest.writeString(sentireId);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(bio);
        dest.writeTypedList(media);
        // Written between the two lists, so the Parcel constructor reads it at that same point. A
        // null value comes back as null.
        dest.writeParcelable(notificationSettings, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeTypedList(followers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {

        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public long getAccountId() {
        return accountId;
    }

    public String getSentireId() {
        return sentireId;
    }

    public void setSentireId(String sentireId) {
        this.sentireId = sentireId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public RealmList<Media> getMedia() {
        return media;
    }

    public void setMedia(RealmList<Media> media) {
        this.media = media;
    }
}
