/*
 * Realm entity keyed by a string uuid, holding a url and an etag string, an int version, a stale
 * flag and two timestamps. The constructor fills in uuid and both timestamps, so a new instance
 * can be stored directly. The public setters and getUrl go through the realmGet$/realmSet$
 * accessors, which keep values in fields on an unmanaged object and are overridden by a managed
 * proxy subclass.
 */
package com.garnoren.rex.api.models.upload;

import com.garnoren.rex.utils.AppUtils;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.com_garnoren_rex_api_models_upload_CachedRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Realm-stored cache entry whose fields are read and written only through the Realm proxy accessor
 * methods below.
 */
public class CachedRecord implements RealmModel, com_garnoren_rex_api_models_upload_CachedRecordRealmProxyInterface {

    private int version;

    /**
     * Primary key; the constructor assigns it, and no public setter changes it afterwards.
     */
    @PrimaryKey
    private String uuid;

    private String url;

    private String etag;

    private boolean stale;

    /**
     * Stored in the Realm column "expirationDate" while the Java field is named expiresAt.
     */
    @RealmField("expirationDate")
    private Date expiresAt;

    private Date fetchedAt;

    public CachedRecord() {
        // Managed Realm proxies need their object context injected first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // expiresAt is three months after the current UTC time, and fetchedAt is the current UTC
        // time. version stays 0 and stale starts false.
        realmSet$expiresAt(DateTime.now(DateTimeZone.UTC).plusMonths(3).toDate());
        realmSet$fetchedAt(DateTime.now(DateTimeZone.UTC).toDate());
        realmSet$stale(false);
        // A fresh id is drawn on every construction, so each new instance starts out with its own
        // primary key value.
        realmSet$uuid(AppUtils.generateId());
    }

    /**
     * The setters write through realmSet$ so that, on a managed proxy, the change reaches the
     * database instead of this plain field.
     */
    public void setVersion(int version) {
        realmSet$version(version);
    }

    public void setStale(boolean stale) {
        realmSet$stale(stale);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public void setEtag(String etag) {
        realmSet$etag(etag);
    }

    /**
     * These field accessors are the storage itself on an unmanaged instance, while a managed
     * RealmObjectProxy subclass overrides them.
     */
    @Override
    public void realmSet$expiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$version(int version) {
        this.version = version;
    }

    @Override
    public void realmSet$fetchedAt(Date fetchedAt) {
        this.fetchedAt = fetchedAt;
    }

    @Override
    public void realmSet$stale(boolean stale) {
        this.stale = stale;
    }

    @Override
    public String realmGet$etag() {
        return etag;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int realmGet$version() {
        return version;
    }

    @Override
    public void realmSet$etag(String etag) {
        this.etag = etag;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public Date realmGet$expiresAt() {
        return expiresAt;
    }

    @Override
    public Date realmGet$fetchedAt() {
        return fetchedAt;
    }

    @Override
    public boolean realmGet$stale() {
        return stale;
    }
}
