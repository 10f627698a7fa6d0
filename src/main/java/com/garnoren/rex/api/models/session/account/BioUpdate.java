/*
 * JSON body with the key bio, holding the text given to the constructor.
 */
package com.garnoren.rex.api.models.session.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BioUpdate {

    @Expose
    @SerializedName("bio")
    private String bio;

    public BioUpdate(String bio) {
        this.bio = bio;
    }
}
