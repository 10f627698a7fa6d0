package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/*
 * Stand-in for Realm Java's RealmResults (Realm's native library cannot run here): the live result
 * of a query. It re-runs its query when read after the store changed. Its listeners are called on
 * the main Looper once an asynchronous query has loaded (INITIAL) and after each commit that
 * added, removed, moved or changed one of its objects (UPDATE).
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private boolean loaded;
    private List<Object> masters = Collections.emptyList();
    private long version = -1;
    private List<Object> delivered;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(Realm realm, RealmQuery<E> query, boolean loaded) {
        this.realm = realm;
        this.query = query;
        this.loaded = loaded;
    }

    private List<Object> current() {
        realm.checkOpen();
        if (!loaded) {
            return Collections.emptyList();
        }
        realm.flush();
        long now = realm.store.version();
        if (now != version) {
            masters = query.run();
            version = now;
        }
        return masters;
    }

    @Override
    public E get(int location) {
        return realm.view(current().get(location));
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public boolean deleteAllFromRealm() {
        realm.checkWrite();
        List<Object> all = new ArrayList<>(current());
        for (Object master : all) {
            realm.delete(master);
        }
        return !all.isEmpty();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        if (loaded && delivered == null) {
            delivered = new ArrayList<>(current());
        }
        listeners.add(listener);
        realm.watch(this, true);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.watch(this, false);
        }
    }

    /** The asynchronous query has run: the results are loaded and the listeners told. */
    void load() {
        if (realm.isClosed()) {
            return;
        }
        loaded = true;
        delivered = new ArrayList<>(current());
        call(CollectionChange.initial());
    }

    void deliverChanges(Set<Object> changed) {
        if (!loaded || realm.isClosed()) {
            return;
        }
        List<Object> now = new ArrayList<>(current());
        CollectionChange change = CollectionChange.between(delivered == null ? now : delivered, now, changed);
        delivered = now;
        if (change.isEmpty()) {
            return;
        }
        call(change);
    }

    private void call(OrderedCollectionChangeSet change) {
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            if (!realm.isClosed() && listeners.contains(listener)) {
                listener.onChange(this, change);
            }
        }
    }
}
