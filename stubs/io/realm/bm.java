package io.realm;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.models.upload.CachedRecord (kept under the model's own short names).
 */
public interface bm {
    void a(Date expiresAt);
    String b();
    void b(int version);
    void b(Date fetchedAt);
    void b(boolean stale);
    String c();
    void c(String uuid);
    int d();
    void d(String etag);
    String e();
    void e(String url);
    Date f();
    Date g();
    boolean h();
}
