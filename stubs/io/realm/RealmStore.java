package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

/*
 * Part of the in-memory stand-in for Realm Java (Realm's native library cannot run here): the
 * stored data of one RealmConfiguration name, shared by every Realm instance opened with it. It
 * outlives those instances until Realm.deleteRealm. Stored objects ("masters") are model
 * instances that the app never sees; links between them point at other masters. One write
 * transaction runs at a time; its changes are undone if it is cancelled. Readers are not isolated
 * from a transaction in progress.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final byte[] key;
    private long schemaVersion;
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    private final Set<Object> live = identitySet();
    private final List<Realm> openRealms = new ArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Set<Object> changed = identitySet();
    private Map<Class<?>, List<Object>> undoTables;
    private Map<Object, Object[]> undoValues;
    private long version;

    private RealmStore(RealmConfiguration config) {
        key = config.key();
        schemaVersion = config.schemaVersion();
    }

    static Set<Object> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }

    /** Opens the store of the configuration's name for a new Realm instance. */
    static synchronized RealmStore open(RealmConfiguration config, Realm realm) {
        RealmStore store = STORES.get(config.name());
        if (store == null) {
            store = new RealmStore(config);
            STORES.put(config.name(), store);
        } else {
            if (!Arrays.equals(store.key, config.key())) {
                throw new IllegalArgumentException("Unable to open Realm '" + config.name()
                        + "': the encryption key does not match the one it was created with.");
            }
            if (config.schemaVersion() < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion()
                        + " is less than last set version " + store.schemaVersion + ".");
            }
            if (config.schemaVersion() > store.schemaVersion) {
                if (config.migration() == null) {
                    throw new IllegalStateException("Migration is required due to a schema version change,"
                            + " but no migration was provided.");
                }
                config.migration().migrate(new DynamicRealm(), store.schemaVersion, config.schemaVersion());
                store.schemaVersion = config.schemaVersion();
            }
        }
        synchronized (store) {
            store.openRealms.add(realm);
        }
        return store;
    }

    static synchronized boolean delete(RealmConfiguration config) {
        RealmStore store = STORES.get(config.name());
        if (store != null && store.isOpen()) {
            throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm."
                    + " Remember to close() all the instances of the Realm before deleting its file: " + config.name());
        }
        STORES.remove(config.name());
        return true;
    }

    /** An in-memory store has no free space to reclaim; as with a file, it must not be open. */
    static synchronized boolean compact(RealmConfiguration config) {
        RealmStore store = STORES.get(config.name());
        return store == null || !store.isOpen();
    }

    private synchronized boolean isOpen() {
        return !openRealms.isEmpty();
    }

    synchronized void release(Realm realm) {
        openRealms.remove(realm);
    }

    synchronized long version() {
        return version;
    }

    synchronized boolean isLive(Object master) {
        return live.contains(master);
    }

    // ---- transactions

    void begin() {
        writeLock.lock();
        synchronized (this) {
            changed = identitySet();
            undoTables = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                undoTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            undoValues = new IdentityHashMap<>();
            for (Object master : live) {
                List<Field> fields = ModelSchema.of(master.getClass()).fields;
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = ModelSchema.get(fields.get(i), master);
                }
                undoValues.put(master, values);
            }
        }
    }

    /** Ends the transaction and returns the objects it changed or deleted. */
    Set<Object> commit() {
        Set<Object> done;
        synchronized (this) {
            done = changed;
            changed = identitySet();
            undoTables = null;
            undoValues = null;
            version++;
        }
        writeLock.unlock();
        return done;
    }

    void rollback() {
        synchronized (this) {
            tables.clear();
            tables.putAll(undoTables);
            live.clear();
            for (Map.Entry<Object, Object[]> entry : undoValues.entrySet()) {
                Object master = entry.getKey();
                List<Field> fields = ModelSchema.of(master.getClass()).fields;
                for (int i = 0; i < fields.size(); i++) {
                    ModelSchema.set(fields.get(i), master, entry.getValue()[i]);
                }
                live.add(master);
            }
            changed = identitySet();
            undoTables = null;
            undoValues = null;
            version++;
        }
        writeLock.unlock();
    }

    /**
     * Brings every open Realm instance's objects up to date, then has the main thread's Looper
     * deliver the change listeners, as Realm notifies asynchronously.
     */
    void publish(Set<Object> done) {
        if (done.isEmpty()) {
            return;
        }
        List<Realm> realms;
        synchronized (this) {
            realms = new ArrayList<>(openRealms);
            for (Realm realm : realms) {
                realm.refreshViews(done);
            }
        }
        post(() -> {
            for (Realm realm : realms) {
                realm.deliver(done);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- reads

    synchronized List<Object> query(Class<?> type, Predicate<Object> condition) {
        List<Object> found = new ArrayList<>();
        for (Object master : table(type)) {
            if (condition.test(master)) {
                found.add(master);
            }
        }
        return found;
    }

    private List<Object> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private Object findByPrimaryKey(ModelSchema schema, Object value) {
        for (Object master : table(schema.type)) {
            if (ModelSchema.same(ModelSchema.get(schema.primaryKey, master), value)) {
                return master;
            }
        }
        return null;
    }

    // ---- writes (the calling Realm checks that it is in the write transaction)

    private void markChanged(Object master) {
        changed.add(master);
        version++;
    }

    /**
     * The stored object for a managed object of this store, or a stored copy of an unmanaged one:
     * an object with the same primary key is overwritten when update is set, otherwise a new one
     * is added. Linked objects and lists of objects are stored the same way.
     */
    synchronized Object toMaster(Object object, Map<Object, Object> seen, boolean update) {
        ObjectHandle handle = ObjectHandle.of(object);
        if (handle != null) {
            if (handle.realm.store != this || !handle.isValid()) {
                throw new IllegalArgumentException("Only valid objects managed by this Realm can be stored: " + object);
            }
            return handle.master;
        }
        Object done = seen.get(object);
        if (done != null) {
            return done;
        }
        ModelSchema schema = ModelSchema.of(object.getClass());
        Object master = null;
        if (schema.primaryKey != null) {
            master = findByPrimaryKey(schema, ModelSchema.get(schema.primaryKey, object));
            if (master != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: "
                        + ModelSchema.get(schema.primaryKey, object));
            }
        }
        boolean created = master == null;
        if (created) {
            master = schema.newInstance();
        }
        seen.put(object, master);
        boolean modified = created;
        for (Field f : schema.fields) {
            Object value = stored(ModelSchema.get(f, object), f, seen, update);
            Object old = ModelSchema.get(f, master);
            boolean same = ModelSchema.isList(f) ? ModelSchema.sameList((List<?>) old, (List<?>) value)
                    : ModelSchema.same(old, value);
            if (created || !same) {
                ModelSchema.set(f, master, value);
                modified = true;
            }
        }
        if (created) {
            table(schema.type).add(master);
            live.add(master);
        }
        if (modified) {
            markChanged(master);
        }
        return master;
    }

    /** A field value in stored form: links and list items as stored objects, values copied. */
    synchronized Object stored(Object value, Field f, Map<Object, Object> seen, boolean update) {
        if (value == null) {
            return null;
        }
        if (ModelSchema.isLink(f)) {
            return toMaster(value, seen, update);
        }
        if (ModelSchema.isList(f)) {
            RealmList<Object> items = new RealmList<>();
            for (Object item : (List<?>) value) {
                items.add(item instanceof RealmModel ? toMaster(item, seen, update) : ModelSchema.copyValue(item));
            }
            return items;
        }
        return ModelSchema.copyValue(value);
    }

    /** Writes one field of a stored object if its value differs; returns whether it did. */
    synchronized boolean write(Object master, Field f, Object value) {
        Object old = ModelSchema.get(f, master);
        boolean same = ModelSchema.isList(f) ? ModelSchema.sameList((List<?>) old, (List<?>) value)
                : ModelSchema.same(old, value);
        if (same) {
            return false;
        }
        ModelSchema.set(f, master, value);
        markChanged(master);
        return true;
    }

    synchronized Object create(Class<?> type, Object primaryKeyValue) {
        ModelSchema schema = ModelSchema.of(type);
        if (schema.primaryKey == null) {
            throw new IllegalStateException("'" + type.getSimpleName() + "' has no primary key defined.");
        }
        Object value = primaryKeyValue;
        Class<?> keyType = schema.primaryKey.getType();
        if (value instanceof Number && (keyType == long.class || keyType == Long.class)) {
            value = ((Number) value).longValue();
        } else if (value instanceof Number && (keyType == int.class || keyType == Integer.class)) {
            value = ((Number) value).intValue();
        }
        if (findByPrimaryKey(schema, value) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + value);
        }
        Object master = schema.newInstance();
        ModelSchema.set(schema.primaryKey, master, value);
        table(type).add(master);
        live.add(master);
        markChanged(master);
        return master;
    }

    /** Deletes a stored object; links to it become null and lists drop it, as in Realm. */
    synchronized void delete(Object master) {
        if (!live.remove(master)) {
            return;
        }
        table(master.getClass()).removeIf(m -> m == master);
        markChanged(master);
        for (Object other : live) {
            for (Field f : ModelSchema.of(other.getClass()).fields) {
                Object value = ModelSchema.get(f, other);
                if (value == master) {
                    write(other, f, null);
                } else if (value instanceof List && ((List<?>) value).stream().anyMatch(item -> item == master)) {
                    RealmList<Object> kept = new RealmList<>();
                    for (Object item : (List<?>) value) {
                        if (item != master) {
                            kept.add(item);
                        }
                    }
                    write(other, f, kept);
                }
            }
        }
    }

    synchronized void deleteAll() {
        for (Object master : live) {
            markChanged(master);
        }
        live.clear();
        tables.clear();
    }
}
