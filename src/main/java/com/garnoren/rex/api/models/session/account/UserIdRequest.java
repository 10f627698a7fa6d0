/*
 * JSON body carrying sentire_id, the value given to the constructor.
 */
package com.garnoren.rex.api.models.session.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserIdRequest {

    @Expose
    @SerializedName("sentire_id")
    private String sentireId;

    public UserIdRequest(String sentireId) {
        this.sentireId = sentireId;
    }
}
