package com.garnoren.rex.api.models.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Server-side chunked upload session, parsed by Gson and stored in Realm under id as the session
 * of an EventRecord. The server sets the part size and count; the upload services count the parts
 * sent so far in numPartsProcessed.
 */
@RealmClass
public class UploadSession implements RealmModel {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long id;

    @Expose
    @SerializedName("expires_at")
    private Date expiresAt;

    @Expose
    @SerializedName("part_size")
    private long partSize;

    @Expose
    @SerializedName("total_parts")
    private int totalParts;

    @Expose
    @SerializedName("num_parts_processed")
    private int numPartsProcessed;

    public UploadSession() { }

    public long getId() {
        return id;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public long getPartSize() {
        return partSize;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public int getNumPartsProcessed() {
        return numPartsProcessed;
    }

    public void setNumPartsProcessed(int numPartsProcessed) {
        this.numPartsProcessed = numPartsProcessed;
    }
}
