/*
 * Sign-up body with name, email and password, serialized by Gson under those keys. It is also
 * Parcelable, so the partly filled object can pass between screens. The parcel order is name,
 * email, password, and it must match on both sides. Fields left unset are parcelled as null
 * strings and read back as null.
 */
package com.garnoren.rex.api.models.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Filled step by step by the sign-up screens, which hand it on to each other as a Parcelable.
 */
public class SignUpRequest implements Parcelable {

    /**
     * Android rebuilds instances through this field, so its name and the public static modifier
     * must stay.
     */
    public static final Creator<SignUpRequest> CREATOR = new Creator<SignUpRequest>() {
        @Override
        public SignUpRequest createFromParcel(Parcel parcel) {
            return new SignUpRequest(parcel);
        }

        @Override
        public SignUpRequest[] newArray(int size) {
            return new SignUpRequest[size];
        }
    };

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("password")
    private String password;

    /**
     * Gson and the first sign-up screen use this empty form; the setters fill it later.
     */
    public SignUpRequest() { }

    /**
     * Reads in exactly the order writeToParcel writes. Adding a field means adding it at the same
     * position in both.
     */
    private SignUpRequest(Parcel parcel) {
        name = parcel.readString();
        email = parcel.readString();
        password = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(email);
        parcel.writeString(password);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
