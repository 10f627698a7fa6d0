/*
 * JSON body with the single key name, set once in the constructor.
 */
package com.garnoren.rex.api.models.session.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NameUpdate {

    @Expose
    @SerializedName("name")
    private String name;

    public NameUpdate(String name) {
        this.name = name;
    }
}
