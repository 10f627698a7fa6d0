package com.garnoren.rex.api.models.upload;

import com.garnoren.rex.utils.AppUtils;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;
import io.realm.bm;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Realm-stored cache entry whose fields are read and written only through the bm accessor methods
 * below.
 */
public class CachedRecord implements RealmModel, bm {

    private int version;

    @PrimaryKey
    private String uuid;

    private String url;

    private String etag;

    private boolean stale;

    @RealmField("expirationDate")
    private Date expiresAt;

    private Date fetchedAt;

    public CachedRecord() {
        // Managed Realm proxies need their object context injected first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // expiresAt is the current UTC time with a(3) applied, and fetchedAt is the current UTC
        // time. version stays 0 and stale starts false.
        a(DateTime.now(DateTimeZone.UTC).plusMonths(3).toDate());
        b(DateTime.now(DateTimeZone.UTC).toDate());
        b(false);
        c(AppUtils.generateId());
    }

    public void setVersion(int version) {
        // b is overloaded for int, Date and boolean, so the argument type alone picks the field.
        // Changing this parameter type would write a different field.
        b(version);
    }

    public void setStale(boolean stale) {
        b(stale);
    }

    public String getUrl() {
        return e();
    }

    public void setUrl(String url) {
        e(url);
    }

    public void setEtag(String etag) {
        d(etag);
    }

    @Override
    public void a(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public String b() {
        return uuid;
    }

    @Override
    public void b(int version) {
        this.version = version;
    }

    @Override
    public void b(Date fetchedAt) {
        this.fetchedAt = fetchedAt;
    }

    @Override
    public void b(boolean stale) {
        this.stale = stale;
    }

    @Override
    public String c() {
        return etag;
    }

    @Override
    public void c(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int d() {
        return version;
    }

    @Override
    public void d(String etag) {
        this.etag = etag;
    }

    @Override
    public String e() {
        return url;
    }

    @Override
    public void e(String url) {
        this.url = url;
    }

    @Override
    public Date f() {
        return expiresAt;
    }

    @Override
    public Date g() {
        return fetchedAt;
    }

    @Override
    public boolean h() {
        return stale;
    }
}
