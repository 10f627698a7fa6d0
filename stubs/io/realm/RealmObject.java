package io.realm;

/*
 * Stand-in for Realm Java's RealmObject (Realm's native library cannot run here), with the static
 * helpers the app calls on its RealmModel classes. An unmanaged object (one the app made) is always
 * valid and loaded; a managed one is valid while its Realm is open and it is not deleted, and is
 * loaded once its asynchronous query (if any) has run.
 */
public abstract class RealmObject implements RealmModel {

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        ObjectHandle handle = managed(object, "Object not managed by Realm, so it cannot be removed.");
        handle.realm.checkWrite();
        if (!handle.isValid()) {
            throw new IllegalStateException("Object malformed: missing object in Realm.");
        }
        handle.realm.delete(handle.master);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        if (object == null) {
            return false;
        }
        ObjectHandle handle = ObjectHandle.of(object);
        return handle == null || handle.isValid();
    }

    public static <E extends RealmModel> boolean isLoaded(E object) {
        ObjectHandle handle = ObjectHandle.of(object);
        return handle == null || handle.loaded;
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return ObjectHandle.of(object) != null;
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        addListener(object, listener);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        addListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmObjectChangeListener<E> listener) {
        removeListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<E> listener) {
        removeListener(object, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        ObjectHandle handle = managed(object, "Cannot remove listeners from this unmanaged RealmObject (created outside of Realm)");
        handle.realm.checkOpen();
        handle.listeners.clear();
    }

    private static void addListener(Object object, Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        ObjectHandle handle = managed(object, "Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        handle.realm.checkOpen();
        // As in Realm, a listener already added is not added twice.
        if (!handle.listeners.contains(listener)) {
            handle.listeners.add(listener);
        }
    }

    private static void removeListener(Object object, Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        ObjectHandle handle = managed(object, "Cannot remove listener from this unmanaged RealmObject (created outside of Realm)");
        handle.realm.checkOpen();
        handle.listeners.remove(listener);
    }

    private static ObjectHandle managed(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException("Object should not be null");
        }
        ObjectHandle handle = ObjectHandle.of(object);
        if (handle == null) {
            throw new IllegalArgumentException(message);
        }
        return handle;
    }
}
