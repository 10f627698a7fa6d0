/*
 * Carries a token string and an integer platform code that Gson maps to the keys token and
 * platform; the values come only from the constructor or from Gson.
 */
package com.garnoren.rex.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceToken {

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("platform")
    private int platform;

    public DeviceToken() { }

    public DeviceToken(String token, int platform) {

        this.token = token;
        this.platform = platform;
    }
}
