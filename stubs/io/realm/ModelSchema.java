/*
 * Schemas are built once per class and shared through a concurrent cache. The walk starts at the
 * model class and climbs its superclasses, stopping before RealmObject or Object, so a same-named
 * field or a @PrimaryKey met higher up replaces the one found first. Lookups by an unknown name
 * throw IllegalArgumentException, and the static helpers read, write and compare stored values for
 * callers.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Part of the in-memory stand-in for Realm Java (Realm's native library cannot run here): the
 * stored fields of a model class, found by reflection. Static, transient, final, @Ignore and
 * @LinkingObjects fields are not stored. A field is named in queries by its Java name or by the
 * name of its @RealmField annotation.
 */
final class ModelSchema {

    private static final Map<Class<?>, ModelSchema> SCHEMAS = new ConcurrentHashMap<>();

    final Class<?> type;
    final List<Field> fields;
    final Field primaryKey;
    private final Map<String, Field> byName = new HashMap<>();

    static ModelSchema of(Class<?> type) {
        return SCHEMAS.computeIfAbsent(type, ModelSchema::new);
    }

    private ModelSchema(Class<?> type) {
        this.type = type;
        List<Field> stored = new ArrayList<>();
        Field key = null;
        for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod)
                        || f.isAnnotationPresent(Ignore.class) || f.isAnnotationPresent(LinkingObjects.class)) {
                    continue;
                }
                f.setAccessible(true);
                stored.add(f);
                byName.put(f.getName(), f);
                RealmField internal = f.getAnnotation(RealmField.class);
                if (internal != null) {
                    byName.put(internal.value().isEmpty() ? internal.name() : internal.value(), f);
                }
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                }
            }
        }
        fields = Collections.unmodifiableList(stored);
        primaryKey = key;
    }

    Field field(String name) {
        Field f = byName.get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + type.getSimpleName() + "'.");
        }
        return f;
    }

    Object newInstance() {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + type.getName(), e);
        }
    }

    static boolean isLink(Field f) {
        return RealmModel.class.isAssignableFrom(f.getType());
    }

    static boolean isList(Field f) {
        return List.class.isAssignableFrom(f.getType());
    }

    static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object target, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Realm stores values, not the caller's mutable objects. */
    static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /** Objects compare by identity, values by equality. */
    static boolean same(Object a, Object b) {
        return (a instanceof RealmModel || b instanceof RealmModel) ? a == b : Objects.equals(a, b);
    }

    static boolean sameList(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b || (a == null ? b : a).isEmpty();
        }
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!same(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
