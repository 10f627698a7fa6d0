package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
 * Stand-in for Realm Java's RealmList (Realm's native library cannot run here). Made by the app it
 * is an unmanaged list, like an ArrayList. The list of a managed object is managed: changing it
 * needs a write transaction, what it holds is written to the store like the object's other
 * fields, and its listeners are called on the main Looper after each commit that changed it or
 * one of its objects.
 */
public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final List<E> items = new ArrayList<>();
    /** The managed object holding this list, or null while unmanaged. */
    ObjectHandle owner;
    private Field field;
    private List<Object> delivered;
    private final List<OrderedRealmCollectionChangeListener<RealmList<E>>> listeners = new ArrayList<>();

    public RealmList() {
    }

    /** Makes this the managed list of the owner's field, holding the given items. */
    @SuppressWarnings("unchecked")
    void reset(ObjectHandle owner, Field field, List<Object> newItems) {
        this.owner = owner;
        this.field = field;
        items.clear();
        items.addAll((List<E>) newItems);
    }

    private void checkRead() {
        if (owner != null) {
            owner.realm.checkOpen();
        }
    }

    private void checkWrite() {
        if (owner != null) {
            owner.realm.checkWrite();
        }
    }

    private void checkManaged() {
        if (owner == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
    }

    @Override
    public E get(int location) {
        checkRead();
        return items.get(location);
    }

    @Override
    public int size() {
        checkRead();
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        checkWrite();
        return items.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        checkWrite();
        items.add(location, object);
        modCount++;
    }

    @Override
    public E remove(int location) {
        checkWrite();
        modCount++;
        return items.remove(location);
    }

    @Override
    public boolean isValid() {
        return owner == null || owner.isValid();
    }

    @Override
    public boolean isManaged() {
        return owner != null;
    }

    @Override
    public boolean deleteAllFromRealm() {
        checkManaged();
        checkWrite();
        List<E> all = new ArrayList<>(items);
        for (E item : all) {
            ObjectHandle handle = ObjectHandle.of(item);
            if (handle != null && handle.isValid()) {
                owner.realm.delete(handle.master);
            }
        }
        items.clear();
        modCount++;
        return !all.isEmpty();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        checkManaged();
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        owner.realm.checkOpen();
        if (delivered == null) {
            delivered = stored();
        }
        listeners.add(listener);
        owner.realm.watch(this, true);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        checkManaged();
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        owner.realm.checkOpen();
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            owner.realm.watch(this, false);
        }
    }

    /** The stored objects (or values) this list holds in the store. */
    private List<Object> stored() {
        Object list = owner.isValid() ? ModelSchema.get(field, owner.master) : null;
        return list == null ? new ArrayList<>() : new ArrayList<>((List<?>) list);
    }

    void deliverChanges(Set<Object> changed) {
        if (!owner.isValid()) {
            return;
        }
        List<Object> now = stored();
        CollectionChange change = CollectionChange.between(delivered, now, changed);
        delivered = now;
        if (change.isEmpty()) {
            return;
        }
        for (OrderedRealmCollectionChangeListener<RealmList<E>> listener : new ArrayList<>(listeners)) {
            if (owner.isValid() && listeners.contains(listener)) {
                listener.onChange(this, change);
            }
        }
    }
}
