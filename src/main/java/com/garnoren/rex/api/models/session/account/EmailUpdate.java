/*
 * JSON body with the single key email, set once in the constructor.
 */
package com.garnoren.rex.api.models.session.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailUpdate {

    @Expose
    @SerializedName("email")
    private String email;

    public EmailUpdate(String email) {
        this.email = email;
    }
}
