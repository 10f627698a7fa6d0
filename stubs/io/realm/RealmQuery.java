/*
 * Turns condition calls into predicates on the store's objects, kept on a stack of groups whose
 * top receives each new condition. run() filters the class's table with the single remaining root
 * group and then sorts; findAll, findFirst and both async finders rely on it.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/*
 * Stand-in for Realm Java's RealmQuery (Realm's native library cannot run here). Conditions in a
 * row must all hold; or() starts another alternative of the current group, so AND binds tighter
 * than OR; not() negates the next condition or group. Field names are the model's Java names or
 * their @RealmField names; a value of the wrong type for the field is refused, as in Realm.
 */
public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final ModelSchema schema;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.schema = ModelSchema.of(clazz);
        groups.push(new Group(false));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, String.class, value, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, Number.class, value, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, Number.class, value, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return add(fieldName, Number.class, value, v -> compare(v, value) != 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return add(fieldName, Date.class, value, v -> v != null && ((Date) v).compareTo(value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, Date.class, value, v -> v != null && ((Date) v).compareTo(value) < 0);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        List<Long> wanted = Arrays.asList(values);
        return add(fieldName, Number.class, values[0], v -> wanted.stream().anyMatch(w -> compare(v, w) == 0));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(takeNegation()));
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Missing beginGroup() before endGroup().");
        }
        Group group = groups.pop();
        groups.peek().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = !negateNext;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        if (sortOrder == null) {
            throw new IllegalArgumentException("Non-null 'sortOrder' required.");
        }
        this.sortField = schema.field(fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, this, true);
    }

    /** Empty and not loaded until the main Looper runs the query and tells the listeners. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        RealmResults<E> results = new RealmResults<>(realm, this, false);
        // The query then runs on the main thread itself and is delivered there, unlike Realm,
        // which runs asynchronous queries on a background worker and delivers them on the Looper
        // of the thread the Realm was opened on.
        RealmStore.post(results::load);
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<Object> found = run();
        return found.isEmpty() ? null : realm.view(found.get(0));
    }

    /**
     * Returns at once an object that is not loaded (and not valid); the main Looper then runs the
     * query, binds the object to the first match, if any, and calls its listeners.
     */
    @SuppressWarnings("unchecked")
    public E findFirstAsync() {
        realm.checkOpen();
        E pending = (E) schema.newInstance();
        ObjectHandle handle = realm.register(pending, null);
        handle.loaded = false;
        RealmStore.post(() -> {
            if (realm.isClosed()) {
                return;
            }
            List<Object> found = run();
            realm.bind(pending, handle, found.isEmpty() ? null : found.get(0));
            handle.notifyListeners(pending, null);
        });
        return pending;
    }

    /** The stored objects that match, in sort order. */
    List<Object> run() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup() after beginGroup().");
        }
        realm.flush();
        Group root = groups.peek();
        List<Object> found = realm.store.query(clazz, root);
        if (sortField != null) {
            Comparator<Object> order = Comparator.comparing(m -> (Comparable<Object>) ModelSchema.get(sortField, m),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            found.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        }
        return found;
    }

    private RealmQuery<E> add(String fieldName, Class<?> kind, Object value, Predicate<Object> test) {
        Field f = schema.field(fieldName);
        Class<?> type = f.getType();
        boolean fits = kind == Number.class
                ? (type.isPrimitive() && type != boolean.class && type != char.class) || Number.class.isAssignableFrom(type)
                : kind.isAssignableFrom(type);
        if (!fits) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of type " + type.getSimpleName()
                    + " cannot be compared with a " + (value == null ? kind.getSimpleName() : value.getClass().getSimpleName()) + ".");
        }
        boolean negate = takeNegation();
        groups.peek().add(master -> test.test(ModelSchema.get(f, master)) != negate);
        return this;
    }

    private boolean takeNegation() {
        boolean negate = negateNext;
        negateNext = false;
        return negate;
    }

    private static int compare(Object stored, Number value) {
        if (stored == null || value == null) {
            return stored == value ? 0 : 1;
        }
        Number number = (Number) stored;
        if (number instanceof Double || number instanceof Float || value instanceof Double || value instanceof Float) {
            return Double.compare(number.doubleValue(), value.doubleValue());
        }
        return Long.compare(number.longValue(), value.longValue());
    }

    /** Alternatives joined by OR, each a list of conditions joined by AND. */
    private static final class Group implements Predicate<Object> {

        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        private final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        void add(Predicate<Object> condition) {
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        @Override
        public boolean test(Object master) {
            boolean any = alternatives.stream().anyMatch(all -> all.stream().allMatch(c -> c.test(master)));
            return any != negated;
        }
    }
}
