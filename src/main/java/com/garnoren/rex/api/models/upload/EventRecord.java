/*
 * Realm entity keyed by a string name, holding a path, a checksum, an int count and state, a long
 * size and two timestamps. It also has a list of FileChunk links and a single UploadSession link
 * named category. The constructor fills in the key, both timestamps and size. Every public getter
 * and setter forwards to the matching realmGet$/realmSet$ method, which keeps the value in a field
 * on an unmanaged object and is overridden by a managed proxy subclass.
 */
package com.garnoren.rex.api.models.upload;

import com.garnoren.rex.api.models.session.UploadSession;
import com.garnoren.rex.api.models.upload.part.FileChunk;
import com.garnoren.rex.utils.AppUtils;
import com.garnoren.rex.utils.ListUtils;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.com_garnoren_rex_api_models_upload_EventRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Realm-stored record whose public getters and setters go through the Realm proxy accessor methods
 * rather than the fields, so a RealmObjectProxy subclass sees every access.
 */
public class EventRecord implements RealmModel, com_garnoren_rex_api_models_upload_EventRecordRealmProxyInterface {

    private int count;

    /**
     * Primary key, stored in the Realm column "id" though the Java field is named name. No public
     * setter exists, so only the constructor assigns it.
     */
    @PrimaryKey
    @RealmField("id")
    private String name;

    private String path;

    private String checksum;

    private int state;

    private long size;

    private Date createdAt;

    private Date updatedAt;

    /**
     * To-many link to FileChunk rows. On an unmanaged instance it stays null until setChunks is
     * called.
     */
    private RealmList<FileChunk> chunks;

    /**
     * To-one link to an UploadSession object, exposed through the category accessors.
     */
    private UploadSession category;

    public EventRecord() {
        // Managed Realm proxies need their object context injected first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // createdAt is one month after the current UTC time, and updatedAt is the current UTC
        // time.
        realmSet$createdAt(DateTime.now(DateTimeZone.UTC).plusMonths(1).toDate());
        realmSet$updatedAt(DateTime.now(DateTimeZone.UTC).toDate());
        // size starts at the value returned by ListUtils.defaultSize() rather than at 0.
        realmSet$size(ListUtils.defaultSize());
        // Each construction draws a new id for the primary key.
        realmSet$name(AppUtils.generateId());
    }

    public String getName() {
        return realmGet$name();
    }

    public int getCount() {
        return realmGet$count();
    }

    public void setCount(int count) {
        realmSet$count(count);
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    public String getChecksum() {
        return realmGet$checksum();
    }

    public void setChecksum(String checksum) {
        realmSet$checksum(checksum);
    }

    public long getSize() {
        return realmGet$size();
    }

    public void setSize(long size) {
        realmSet$size(size);
    }

    public int getState() {
        return realmGet$state();
    }

    public void setState(int state) {
        realmSet$state(state);
    }

    /**
     * Reading through realmGet$ lets a managed proxy return the linked UploadSession from the
     * database.
     */
    public UploadSession getCategory() {
        return realmGet$category();
    }

    public void setCategory(UploadSession category) {
        realmSet$category(category);
    }

    public RealmList<FileChunk> getChunks() {
        return realmGet$chunks();
    }

    /**
     * On a managed object the proxy's realmSet$chunks replaces the stored list. On an unmanaged
     * one, realmSet$chunks only keeps the passed reference.
     */
    public void setChunks(RealmList<FileChunk> chunks) {
        realmSet$chunks(chunks);
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$size(long size) {
        this.size = size;
    }

    @Override
    public void realmSet$category(UploadSession category) {
        this.category = category;
    }

    /**
     * The parameter is a raw RealmList, and getChunks returns the same list typed as
     * RealmList<FileChunk> through an unchecked conversion.
     */
    @Override
    public void realmSet$chunks(RealmList chunks) {
        this.chunks = chunks;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$checksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public String realmGet$checksum() {
        return checksum;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public int realmGet$state() {
        return state;
    }

    @Override
    public UploadSession realmGet$category() {
        return category;
    }

    @Override
    public RealmList realmGet$chunks() {
        return chunks;
    }
}
