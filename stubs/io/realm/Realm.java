/*
 * Each write calls checkWrite and then flush before touching the store, so values the app set on
 * handed-out objects reach it first, and most writes end with refreshViews so this instance's
 * objects show the result. commitTransaction flushes, commits and publishes the set of changed
 * stored objects; deliver, which runs after a commit, passes that set to object listeners and to
 * watched results and lists. The views and viewOf maps pair handed-out objects with stored ones
 * and are touched only under the store's lock.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for Realm Java's Realm (Realm's native library cannot run here): an in-memory database
 * that stores, queries, sorts, deletes and notifies. Each instance works on the store of its
 * configuration's name (see RealmStore). The objects it hands out are plain model instances kept
 * in step with the store: setters called on them inside a write transaction are written to the
 * store before each query and at commit, and every open instance's objects are refreshed after
 * each commit. Writes outside a transaction throw IllegalStateException, as in Realm; a setter
 * called outside one is not detected and is overwritten by the next refresh.
 */
public class Realm implements Closeable {

    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private boolean closed;
    private boolean inTransaction;
    /** Every object this instance handed out, and the first one for each stored object. */
    private final Map<Object, ObjectHandle> views = new IdentityHashMap<>();
    private final Map<Object, Object> viewOf = new IdentityHashMap<>();
    private final List<RealmResults<?>> watchedResults = new ArrayList<>();
    private final List<RealmList<?>> watchedLists = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        store = RealmStore.open(configuration, this);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initialized = true;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /**
     * Each call makes a new instance, whereas Realm returns a reference-counted instance cached
     * per thread, which close only releases once every getDefaultInstance has been matched.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    /** Deletes the store of the configuration; no instance of it may be open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    /** False while an instance of the configuration is open, as Realm does for its file. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return RealmStore.compact(configuration);
    }

    // ---- queries and transactions

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkWrite();
        flush();
        Set<Object> changed = store.commit();
        inTransaction = false;
        store.publish(changed);
    }

    private void cancelTransaction() {
        store.rollback();
        inTransaction = false;
        refreshViews(null);
    }

    /** Runs the transaction and commits it; if it throws, its changes are undone. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    // ---- writes

    public void insertOrUpdate(RealmModel object) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        flush();
        store.toMaster(object, new IdentityHashMap<>(), true);
        refreshViews(null);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkWrite();
        flush();
        Map<Object, Object> seen = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            store.toMaster(object, seen, true);
        }
        refreshViews(null);
    }

    /**
     * The import flags are ignored here, whereas Realm honours them, for example by skipping
     * fields whose value is unchanged.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        requirePrimaryKey(object.getClass());
        flush();
        Object master = store.toMaster(object, new IdentityHashMap<>(), true);
        refreshViews(null);
        return view(master);
    }

    /**
     * The import flags are ignored here as well, unlike in Realm.
     */
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        checkWrite();
        flush();
        Map<Object, Object> seen = new IdentityHashMap<>();
        List<Object> masters = new ArrayList<>();
        for (E object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            requirePrimaryKey(object.getClass());
            masters.add(store.toMaster(object, seen, true));
        }
        refreshViews(null);
        List<E> managed = new ArrayList<>();
        for (Object master : masters) {
            managed.add(view(master));
        }
        return managed;
    }

    private static void requirePrimaryKey(Class<?> type) {
        if (ModelSchema.of(type).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + type);
        }
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        flush();
        Object master = store.create(clazz, primaryKeyValue);
        return view(master);
    }

    public void deleteAll() {
        checkWrite();
        flush();
        store.deleteAll();
    }

    void delete(Object master) {
        checkWrite();
        flush();
        store.delete(master);
        refreshViews(null);
    }

    // ---- copies

    /** A detached deep copy, which the store does not follow. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        ObjectHandle handle = ObjectHandle.of(realmObject);
        if (handle == null || !handle.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        flush();
        synchronized (store) {
            return detachedCopy(handle.master, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    private <E> E detachedCopy(Object master, Map<Object, Object> copies) {
        Object done = copies.get(master);
        if (done != null) {
            return (E) done;
        }
        ModelSchema schema = ModelSchema.of(master.getClass());
        Object copy = schema.newInstance();
        copies.put(master, copy);
        for (Field f : schema.fields) {
            Object value = ModelSchema.get(f, master);
            if (value != null && ModelSchema.isLink(f)) {
                value = detachedCopy(value, copies);
            } else if (value != null && ModelSchema.isList(f)) {
                RealmList<Object> items = new RealmList<>();
                for (Object item : (List<?>) value) {
                    items.add(item instanceof RealmModel ? detachedCopy(item, copies) : item);
                }
                value = items;
            } else {
                value = ModelSchema.copyValue(value);
            }
            ModelSchema.set(f, copy, value);
        }
        return (E) copy;
    }

    // ---- lifecycle

    public void refresh() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        }
        refreshViews(null);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Realm-level listeners are the only ones this removes; the app adds none, so there is nothing
     * to remove, but a closed instance is refused as in Realm.
     */
    public void removeAllChangeListeners() {
        checkOpen();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        synchronized (store) {
            closed = true;
            views.clear();
            viewOf.clear();
            watchedResults.clear();
            watchedLists.clear();
        }
        store.release(this);
    }

    /**
     * Only closing is checked here; Realm also refuses use from a thread other than the one that
     * opened the instance, and this stub does not check that.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkWrite() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- objects handed out

    /** This instance's object for a stored object, made on first use. */
    @SuppressWarnings("unchecked")
    <E> E view(Object master) {
        if (master == null) {
            return null;
        }
        synchronized (store) {
            Object view = viewOf.get(master);
            if (view == null) {
                view = ModelSchema.of(master.getClass()).newInstance();
                register(view, master);
                fill(view, views.get(view), master);
            }
            return (E) view;
        }
    }

    ObjectHandle register(Object view, Object master) {
        synchronized (store) {
            ObjectHandle handle = ObjectHandle.register(view, this, master);
            views.put(view, handle);
            if (master != null) {
                viewOf.putIfAbsent(master, view);
            }
            return handle;
        }
    }

    /** Binds an asynchronous query's object to what it found (or to nothing). */
    void bind(Object view, ObjectHandle handle, Object master) {
        synchronized (store) {
            handle.master = master;
            handle.loaded = true;
            if (master != null) {
                viewOf.putIfAbsent(master, view);
                fill(view, handle, master);
            }
        }
    }

    private void fill(Object view, ObjectHandle handle, Object master) {
        for (Field f : ModelSchema.of(master.getClass()).fields) {
            Object value = ModelSchema.get(f, master);
            if (value != null && ModelSchema.isLink(f)) {
                value = view(value);
            } else if (ModelSchema.isList(f)) {
                Object current = ModelSchema.get(f, view);
                RealmList<Object> list = current instanceof RealmList && ((RealmList<?>) current).owner == handle
                        ? (RealmList<Object>) current : new RealmList<>();
                List<Object> items = new ArrayList<>();
                for (Object item : value == null ? List.of() : (List<?>) value) {
                    items.add(item instanceof RealmModel ? view(item) : item);
                }
                list.reset(handle, f, items);
                value = list;
            } else {
                value = ModelSchema.copyValue(value);
            }
            ModelSchema.set(f, view, value);
        }
    }

    /** Re-reads this instance's objects whose stored object is in changed (all if null). */
    void refreshViews(Set<Object> changed) {
        synchronized (store) {
            for (Map.Entry<Object, ObjectHandle> entry : new ArrayList<>(views.entrySet())) {
                Object master = entry.getValue().master;
                if (master != null && (changed == null || changed.contains(master)) && store.isLive(master)) {
                    fill(entry.getKey(), entry.getValue(), master);
                }
            }
        }
    }

    /** In a write transaction, writes what the app set on this instance's objects to the store. */
    void flush() {
        if (!inTransaction) {
            return;
        }
        synchronized (store) {
            Set<Object> written = RealmStore.identitySet();
            Map<Object, Object> seen = new IdentityHashMap<>();
            for (Map.Entry<Object, ObjectHandle> entry : new ArrayList<>(views.entrySet())) {
                Object master = entry.getValue().master;
                if (master == null || !store.isLive(master)) {
                    continue;
                }
                for (Field f : ModelSchema.of(master.getClass()).fields) {
                    Object value = store.stored(ModelSchema.get(f, entry.getKey()), f, seen, true);
                    if (store.write(master, f, value)) {
                        written.add(master);
                    }
                }
            }
            if (!written.isEmpty()) {
                refreshViews(null);
            }
        }
    }

    // ---- notifications

    void watch(RealmResults<?> results, boolean on) {
        synchronized (store) {
            watchedResults.removeIf(watched -> watched == results);
            if (on) {
                watchedResults.add(results);
            }
        }
    }

    void watch(RealmList<?> list, boolean on) {
        synchronized (store) {
            watchedLists.removeIf(watched -> watched == list);
            if (on) {
                watchedLists.add(list);
            }
        }
    }

    /** Runs on the main Looper after a commit changed the given stored objects. */
    void deliver(Set<Object> changed) {
        List<Map.Entry<Object, ObjectHandle>> objects = new ArrayList<>();
        List<RealmResults<?>> results;
        List<RealmList<?>> lists;
        synchronized (store) {
            if (closed) {
                return;
            }
            for (Map.Entry<Object, ObjectHandle> entry : views.entrySet()) {
                ObjectHandle handle = entry.getValue();
                if (!handle.listeners.isEmpty() && handle.loaded && changed.contains(handle.master)) {
                    objects.add(entry);
                }
            }
            results = new ArrayList<>(watchedResults);
            lists = new ArrayList<>(watchedLists);
        }
        ObjectChangeSet changeSet = new ObjectChangeSet() {
        };
        for (Map.Entry<Object, ObjectHandle> entry : objects) {
            entry.getValue().notifyListeners(entry.getKey(), changeSet);
        }
        for (RealmResults<?> result : results) {
            result.deliverChanges(changed);
        }
        for (RealmList<?> list : lists) {
            list.deliverChanges(changed);
        }
    }
}
