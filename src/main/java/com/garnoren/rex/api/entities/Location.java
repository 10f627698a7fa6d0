/*
 * Stores a named place with an address and coordinates in Realm under id, owned by an account id,
 * and maps it to and from JSON through Gson. Unlike Media or Account, it is not parcelable. The id
 * has a getter but no setter, so it comes from Gson or Realm, while callers set the other fields;
 * latitude and longitude have setters only.
 */
package com.garnoren.rex.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Location implements RealmModel {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long id;

    @Expose
    @SerializedName("account_id")
    private long accountId;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;

    public Location() { }

    public long getId() {
        return id;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
