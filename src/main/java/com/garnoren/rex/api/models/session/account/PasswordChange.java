/*
 * JSON body carrying current_password and new_password, both set together in the constructor.
 */
package com.garnoren.rex.api.models.session.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PasswordChange {

    @Expose
    @SerializedName("current_password")
    private String currentPassword;

    @Expose
    @SerializedName("new_password")
    private String newPassword;

    public PasswordChange(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
