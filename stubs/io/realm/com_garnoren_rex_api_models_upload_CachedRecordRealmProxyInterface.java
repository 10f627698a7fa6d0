package io.realm;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.models.upload.CachedRecord.
 */
public interface com_garnoren_rex_api_models_upload_CachedRecordRealmProxyInterface {
    void realmSet$expiresAt(Date expiresAt);
    String realmGet$uuid();
    void realmSet$version(int version);
    void realmSet$fetchedAt(Date fetchedAt);
    void realmSet$stale(boolean stale);
    String realmGet$etag();
    void realmSet$uuid(String uuid);
    int realmGet$version();
    void realmSet$etag(String etag);
    String realmGet$url();
    void realmSet$url(String url);
    Date realmGet$expiresAt();
    Date realmGet$fetchedAt();
    boolean realmGet$stale();
}
