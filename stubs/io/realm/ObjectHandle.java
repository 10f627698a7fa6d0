package io.realm;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the in-memory stand-in for Realm Java (Realm's native library cannot run here). Each
 * managed object the app sees is a plain model instance (a "view") that belongs to one Realm
 * instance and mirrors one stored object (its "master"). This handle ties a view to both, holds the
 * view's change listeners, and is found from the view through a weak identity registry.
 */
final class ObjectHandle {

    private static final Map<Key, ObjectHandle> REGISTRY = new HashMap<>();
    private static final ReferenceQueue<Object> COLLECTED = new ReferenceQueue<>();

    final Realm realm;
    /** The stored object; null for an asynchronous query that has not found one. */
    Object master;
    boolean loaded = true;
    final List<Object> listeners = new ArrayList<>();

    private ObjectHandle(Realm realm, Object master) {
        this.realm = realm;
        this.master = master;
    }

    static ObjectHandle register(Object view, Realm realm, Object master) {
        ObjectHandle handle = new ObjectHandle(realm, master);
        synchronized (REGISTRY) {
            for (Object gone; (gone = COLLECTED.poll()) != null; ) {
                REGISTRY.remove(gone);
            }
            REGISTRY.put(new Key(view, COLLECTED), handle);
        }
        return handle;
    }

    /** The handle of a managed object, or null for an unmanaged one. */
    static ObjectHandle of(Object object) {
        if (object == null) {
            return null;
        }
        synchronized (REGISTRY) {
            return REGISTRY.get(new Key(object, null));
        }
    }

    boolean isValid() {
        return !realm.isClosed() && master != null && realm.store.isLive(master);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void notifyListeners(Object view, ObjectChangeSet changeSet) {
        for (Object listener : new ArrayList<>(listeners)) {
            if (realm.isClosed() || !listeners.contains(listener)) {
                continue;
            }
            if (listener instanceof RealmChangeListener) {
                ((RealmChangeListener) listener).onChange(view);
            } else {
                ((RealmObjectChangeListener) listener).onChange((RealmModel) view, changeSet);
            }
        }
    }

    private static final class Key extends WeakReference<Object> {

        private final int hash;

        Key(Object referent, ReferenceQueue<Object> queue) {
            super(referent, queue);
            hash = System.identityHashCode(referent);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            Object referent = get();
            return other instanceof Key && referent != null && referent == ((Key) other).get();
        }
    }
}
