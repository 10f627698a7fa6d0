package com.garnoren.rex.api.models.upload.part;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.bq;
import io.realm.internal.RealmObjectProxy;

/**
 * Both a Gson/Parcel model and a Realm model. The public accessors delegate to the bq methods so
 * that managed copies route through their proxy.
 */
public class FileChunk implements Parcelable, RealmModel, bq {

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

    public FileChunk(Parcel in) {
        // Same proxy setup as the no-arg constructor, and it has to run before the setters below.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The order must match writeToParcel exactly: four longs, then the sha1 string.
        setId(in.readLong());
        setSessionId(in.readLong());
        setOffset(in.readLong());
        setSize(in.readLong());
        setSha1(in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        out.writeLong(getSessionId());
        out.writeLong(getOffset());
        out.writeLong(getSize());
        out.writeString(getSha1());
    }

    public long getId() {
        return f();
    }

    public void setId(long id) {
        e(id);
    }

    public long getSessionId() {
        return g();
    }

    public void setSessionId(long sessionId) {
        f(sessionId);
    }

    public long getOffset() {
        return h();
    }

    public void setOffset(long offset) {
        g(offset);
    }

    public long getSize() {
        return i();
    }

    public void setSize(long size) {
        h(size);
    }

    public String getSha1() {
        return j();
    }

    public void setSha1(String sha1) {
        b(sha1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * f() reads id but f(long) writes sessionId. In the same way, g and h pair a getter of one
     * field with a setter of the next, so match these methods by field, not by letter.
     */
    @Override
    public void e(long id) {
        this.id = id;
    }

    @Override
    public long f() {
        return id;
    }

    @Override
    public void f(long sessionID) {
        this.sessionId = sessionID;
    }

    @Override
    public long g() {
        return sessionId;
    }

    @Override
    public void g(long offset) {
        this.offset = offset;
    }

    @Override
    public long h() {
        return offset;
    }

    @Override
    public void h(long size) {
        this.size = size;
    }

    @Override
    public long i() {
        return size;
    }

    @Override
    public String j() {
        return sha1;
    }

    @Override
    public void b(String sha1) {
        this.sha1 = sha1;
    }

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
