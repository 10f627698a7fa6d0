/*
 * JSON body with the single key password, set once in the constructor.
 */
package com.garnoren.rex.api.models.session.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PasswordUpdate {

    @Expose
    @SerializedName("password")
    private String password;

    public PasswordUpdate(String password) {
        this.password = password;
    }
}
