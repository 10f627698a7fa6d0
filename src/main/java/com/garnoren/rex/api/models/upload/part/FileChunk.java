/*
 * Describes one chunk by id, session id, offset, size and SHA-1 text, and serves as a Gson-mapped
 * JSON model, an Android Parcelable and a Realm object with id as its primary key. Both
 * constructors inject the Realm object context when running as a proxy. The Parcel constructor
 * then reads the five values in the order writeToParcel writes them, passing each through the
 * public setters and so through the realm accessors.
 */
package com.garnoren.rex.api.models.upload.part;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.com_garnoren_rex_api_models_upload_part_FileChunkRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Both a Gson/Parcel model and a Realm model. The public accessors delegate to the Realm proxy
 * accessors so that managed copies route through their proxy.
 */
public class FileChunk implements Parcelable, RealmModel, com_garnoren_rex_api_models_upload_part_FileChunkRealmProxyInterface {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long id;

    @Expose
    @SerializedName("session_id")
    private long sessionId;

    @Expose
    @SerializedName("offset")
    private long offset;

    @Expose
    @SerializedName("size")
    private long size;

    @Expose
    @SerializedName("sha1")
    private String sha1;

    public FileChunk() {
        // Managed Realm proxies need their object context injected first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Values are read as id, sessionId, offset, size, sha1, and this order must match
     * writeToParcel exactly. A Parcel carries no field names, so swapping two of the longs would
     * load them silently into the wrong fields.
     */
    public FileChunk(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(in.readLong());
        setSessionId(in.readLong());
        setOffset(in.readLong());
        setSize(in.readLong());
        setSha1(in.readString());
    }

    /**
     * The write order mirrors FileChunk(Parcel). A null sha1 is written and read back as null by
     * writeString/readString.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeLong(getSessionId());
        out.writeLong(getOffset());
        out.writeLong(getSize());
        out.writeString(getSha1());
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public long getSessionId() {
        return realmGet$sessionId();
    }

    public void setSessionId(long sessionId) {
        realmSet$sessionId(sessionId);
    }

    public long getOffset() {
        return realmGet$offset();
    }

    public void setOffset(long offset) {
        realmSet$offset(offset);
    }

    public long getSize() {
        return realmGet$size();
    }

    public void setSize(long size) {
        realmSet$size(size);
    }

    public String getSha1() {
        return realmGet$sha1();
    }

    public void setSha1(String sha1) {
        realmSet$sha1(sha1);
    }

    /**
     * Returning 0 declares no file descriptors in the parcelled data.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$sessionId(long sessionID) {
        this.sessionId = sessionID;
    }

    @Override
    public long realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public void realmSet$offset(long offset) {
        this.offset = offset;
    }

    @Override
    public long realmGet$offset() {
        return offset;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$sha1() {
        return sha1;
    }

    @Override
    public void realmSet$sha1(String sha1) {
        this.sha1 = sha1;
    }

    /**
     * Android looks up this static CREATOR to rebuild FileChunk objects from a Parcel. newArray
     * only allocates the array, leaving every slot null.
     */
    public static final Parcelable.Creator<FileChunk> CREATOR
            = new Parcelable.Creator<FileChunk>() {
        public FileChunk createFromParcel(Parcel in) {
            return new FileChunk(in);
        }

        public FileChunk[] newArray(int size) {
            return new FileChunk[size];
        }
    };
}
