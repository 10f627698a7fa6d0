/*
 * Realm and Gson record that pairs an event id with an account id under its own id. It has only
 * setters, and unlike the other Realm entities here it declares no primary key.
 */
package com.garnoren.rex.api.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

@RealmClass
public class EventAccount implements RealmModel {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("event_id")
    private long eventId;

    @Expose
    @SerializedName("account_id")
    private long accountId;

    public EventAccount() { }

    public void setId(long id) {
        this.id = id;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }
}
