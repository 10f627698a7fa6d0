package io.realm;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.models.upload.part.FileChunk.
 */
public interface com_garnoren_rex_api_models_upload_part_FileChunkRealmProxyInterface {
    void realmSet$id(long id);
    long realmGet$id();
    void realmSet$sessionId(long sessionId);
    long realmGet$sessionId();
    void realmSet$offset(long offset);
    long realmGet$offset();
    void realmSet$size(long size);
    long realmGet$size();
    String realmGet$sha1();
    void realmSet$sha1(String sha1);
}
