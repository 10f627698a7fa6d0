package io.realm;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.Media.
 */
public interface com_garnoren_rex_api_event_MediaRealmProxyInterface {
    long realmGet$mediaId();
    void realmSet$mediaId(long mediaId);
    int realmGet$type();
    void realmSet$type(int type);
    long realmGet$eventId();
    void realmSet$eventId(long eventId);
    int realmGet$format();
    void realmSet$format(int format);
    String realmGet$mimeType();
    void realmSet$mimeType(String mimeType);
    String realmGet$extension();
    void realmSet$extension(String extension);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$url();
    void realmSet$url(String url);
    String realmGet$altText();
    void realmSet$altText(String altText);
    double realmGet$width();
    void realmSet$width(double width);
    double realmGet$height();
    void realmSet$height(double height);
    long realmGet$size();
    void realmSet$size(long size);
}
