/*
 * Login body that Gson turns into JSON with the keys email and password, both set once in the
 * constructor.
 */
package com.garnoren.rex.api.models.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("password")
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
