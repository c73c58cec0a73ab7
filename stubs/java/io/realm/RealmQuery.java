/*
 * Stand-in for Realm's RealmQuery (io.realm), over the in-memory store of the Realm stand-in: each
 * condition narrows the rows by a field's value, read from the object's field of that name.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> rows = new ArrayList<>();

    RealmQuery(Class<E> clazz, Collection<RealmObject> objects) {
        for (RealmObject object : objects) {
            rows.add(clazz.cast(object));
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        rows.removeIf(row -> !Objects.equals(value(row, fieldName), value));
        return this;
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        rows.removeIf(row -> {
            Object field = value(row, fieldName);
            return !(field instanceof String && ((String) field).startsWith(value));
        });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Object value(Object row, String fieldName) {
        try {
            return row.getClass().getField(fieldName).get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'", e);
        }
    }
}
