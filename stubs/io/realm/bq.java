package io.realm;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.models.upload.part.FileChunk (kept under the model's own short names).
 */
public interface bq {
    void e(long id);
    long f();
    void f(long sessionId);
    long g();
    void g(long offset);
    long h();
    void h(long size);
    long i();
    String j();
    void b(String sha1);
}
