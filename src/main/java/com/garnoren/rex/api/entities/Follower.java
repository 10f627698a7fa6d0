/*
 * Parses a follow relation from JSON, stores it in Realm under id, and is parcelled inside an
 * Account's follower list. The parcel is read and written in one fixed field order. Each embedded
 * Account is parcelled through Account's own creator, which in turn writes that account's media
 * and followers.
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
 * Realm record linking two accounts by id. It may also embed each full Account, which is
 * parcelled along with it.
 */
@RealmClass
public class Follower implements Parcelable, RealmModel {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long id;

    @Expose
    @SerializedName("account_id")
    private long accountId;

    @Expose
    @SerializedName("account")
    private Account account;

    @Expose
    @SerializedName("follower_account_id")
    private long followerAccountId;

    @Expose
    @SerializedName("follower_account")
    private Account followerAccount;

    public Follower() { }

    /**
     * Reads the id, the followed account id and its Account, then the follower id and its Account,
     * matching writeToParcel. Either Account comes back null if it was written as null.
     */
    public Follower(Parcel in) {

        id = in.readLong();
        accountId = in.readLong();
        account = in.readParcelable(Account.class.getClassLoader());
        followerAccountId = in.readLong();
        followerAccount = in.readParcelable(Account.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeLong(accountId);
        dest.writeParcelable(account, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeLong(followerAccountId);
        dest.writeParcelable(followerAccount, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Follower> CREATOR = new Parcelable.Creator<Follower>() {

        public Follower createFromParcel(Parcel in) {
            return new Follower(in);
        }

        public Follower[] newArray(int size) {
            return new Follower[size];
        }
    };
}
