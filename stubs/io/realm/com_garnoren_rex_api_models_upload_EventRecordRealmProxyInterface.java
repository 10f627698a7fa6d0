package io.realm;

import com.garnoren.rex.api.models.session.UploadSession;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.models.upload.EventRecord.
 */
public interface com_garnoren_rex_api_models_upload_EventRecordRealmProxyInterface {
    void realmSet$createdAt(Date createdAt);
    void realmSet$size(long size);
    void realmSet$category(UploadSession category);
    void realmSet$chunks(RealmList chunks);
    void realmSet$updatedAt(Date updatedAt);
    void realmSet$count(int count);
    void realmSet$name(String name);
    void realmSet$state(int state);
    void realmSet$path(String path);
    void realmSet$checksum(String checksum);
    String realmGet$name();
    int realmGet$count();
    String realmGet$path();
    String realmGet$checksum();
    Date realmGet$createdAt();
    Date realmGet$updatedAt();
    long realmGet$size();
    int realmGet$state();
    UploadSession realmGet$category();
    RealmList realmGet$chunks();
}
