/*
 * Stand-in for Realm's Realm (io.realm): Realm's AAR ships only Android native libraries, which
 * don't load under Robolectric. This is a small in-memory store that lives as long as the process,
 * with just the members the app calls. Objects are kept per class and upserted by their
 * @PrimaryKey field; a transaction that throws changes nothing.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> store = new HashMap<>();

    /** Writes of the running transaction, applied to the store only when it completes. */
    private Map<Class<?>, LinkedHashMap<Object, RealmObject>> pending;

    public static void init(Context context) {
        store = new HashMap<>();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        pending = new HashMap<>();
        try {
            transaction.execute(this);
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : pending.entrySet()) {
                table(store, table.getKey()).putAll(table.getValue());
            }
        } finally {
            pending = null;
        }
    }

    public void insertOrUpdate(RealmObject object) {
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        table(pending, object.getClass()).put(primaryKey(object), object);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, table(store, clazz).values());
    }

    public void close() {
    }

    private static LinkedHashMap<Object, RealmObject> table(Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables, Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.value(object, field.getName());
            }
        }
        // Without a primary key every object is a new row.
        return new Object();
    }
}
