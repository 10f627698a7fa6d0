package io.realm;

import com.garnoren.rex.api.models.session.UploadSession;

import java.util.Date;

/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for
 * com.garnoren.rex.api.models.upload.EventRecord (kept under the model's own short names).
 */
public interface bo {
    void a(Date createdAt);
    void b(long size);
    void b(UploadSession category);
    void b(RealmList chunks);
    void b(Date updatedAt);
    void c(int count);
    void c(String name);
    void d(int state);
    void d(String path);
    void e(String checksum);
    String i();
    int j();
    String k();
    String l();
    Date m();
    Date n();
    long o();
    int p();
    UploadSession q();
    RealmList r();
}
