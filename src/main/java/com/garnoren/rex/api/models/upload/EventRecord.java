package com.garnoren.rex.api.models.upload;

import com.garnoren.rex.api.models.session.UploadSession;
import com.garnoren.rex.api.models.upload.part.FileChunk;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ListUtils;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.bo;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Realm-stored record whose public getters and setters go through the bo accessor methods rather
 * than the fields, so a RealmObjectProxy subclass sees every access.
 */
public class EventRecord implements RealmModel, bo {

    private int count;

    @PrimaryKey
    @RealmField("id")
    private String name;

    private String path;

    private String checksum;

    private int state;

    private long size;

    private Date createdAt;

    private Date updatedAt;

    private RealmList<FileChunk> chunks;

    private UploadSession category;

    public EventRecord() {
        // Managed Realm proxies need their object context injected first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // createdAt is the current UTC time with a(1) applied, and updatedAt is the current UTC
        // time. Which b overload the next line calls depends on the return type of
        // ListUtils.defaultSize().
        a(DateTime.now(DateTimeZone.UTC).plusMonths(1).toDate());
        b(DateTime.now(DateTimeZone.UTC).toDate());
        b(ListUtils.defaultSize());
        // name has no public setter, and this generated id is the only value the shown code
        // assigns it.
        c(AppUtils.generateId());
    }

    public String getName() {
        return i();
    }

    public int getCount() {
        return j();
    }

    public void setCount(int count) {
        c(count);
    }

    public String getPath() {
        return k();
    }

    public void setPath(String path) {
        d(path);
    }

    public String getChecksum() {
        return l();
    }

    public void setChecksum(String checksum) {
        e(checksum);
    }

    public long getSize() {
        return o();
    }

    public void setSize(long size) {
        b(size);
    }

    public int getState() {
        return p();
    }

    public void setState(int state) {
        d(state);
    }

    public UploadSession getCategory() {
        return q();
    }

    public void setCategory(UploadSession category) {
        // b has overloads for long, UploadSession, RealmList and Date, and the argument type
        // decides which field is written.
        b(category);
    }

    public RealmList<FileChunk> getChunks() {
        return r();
    }

    public void setChunks(RealmList<FileChunk> chunks) {
        b(chunks);
    }

    @Override
    public void a(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void b(long size) {
        this.size = size;
    }

    @Override
    public void b(UploadSession category) {
        this.category = category;
    }

    @Override
    public void b(RealmList chunks) {
        this.chunks = chunks;
    }

    @Override
    public void b(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void c(int count) {
        this.count = count;
    }

    @Override
    public void c(String name) {
        this.name = name;
    }

    @Override
    public void d(int state) {
        this.state = state;
    }

    @Override
    public void d(String path) {
        this.path = path;
    }

    @Override
    public void e(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String i() {
        return name;
    }

    @Override
    public int j() {
        return count;
    }

    @Override
    public String k() {
        return path;
    }

    @Override
    public String l() {
        return checksum;
    }

    @Override
    public Date m() {
        return createdAt;
    }

    @Override
    public Date n() {
        return updatedAt;
    }

    @Override
    public long o() {
        return size;
    }

    @Override
    public int p() {
        return state;
    }

    @Override
    public UploadSession q() {
        return category;
    }

    @Override
    public RealmList r() {
        return chunks;
    }
}
