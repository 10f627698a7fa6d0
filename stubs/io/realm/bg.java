package io.realm;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.event.Media (kept under the model's own short names).
 */
public interface bg {
    long e();
    void a(long mediaId);
    int f();
    void a(int type);
    long g();
    void b(long eventId);
    int h();
    void b(int format);
    String i();
    void a(String mimeType);
    String j();
    void b(String extension);
    String k();
    void c(String name);
    String l();
    void d(String url);
    String m();
    void e(String altText);
    double n();
    void a(double width);
    double o();
    void b(double height);
    long p();
    void c(long size);
}
