// Stand-in for LitePal 1.x's DataSupport, which no registry serves: stores the app's models in
// SQLite through reflection on their fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base class of the app's models. Each subclass is a table named after the class in lower case,
 * with an "id" INTEGER PRIMARY KEY and one column per non-static, non-transient field of a
 * String, boolean, number or boxed-number type (TEXT, INTEGER or REAL). A field named "id" holds
 * the row id. Conditions are a where clause with ? placeholders followed by its values.
 */
public class DataSupport {
    private static final Map<SQLiteDatabase, Set<Class<?>>> createdTables = new WeakHashMap<>(); // per database

    private long baseObjId;
    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static Cursor findBySQL(String... sql) {
        return LitePal.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static int count(Class<?> modelClass) {
        return where().count(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return database(modelClass).update(tableName(modelClass), values, clause(conditions), args(conditions));
    }

    /** Inserts the model, or writes all its fields over its row when it has been saved before. */
    public synchronized boolean save() {
        SQLiteDatabase db = database(getClass());
        ContentValues values = toValues(false);
        if (getBaseObjId() > 0) {
            db.update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(getBaseObjId())});
        } else {
            long id = db.insert(tableName(getClass()), null, values);
            if (id == -1) {
                return false;
            }
            setBaseObjId(id);
        }
        fieldsToSetToDefault.clear();
        return true;
    }

    /** Writes the model over every row the conditions match, or inserts it when none does. */
    public synchronized boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<? extends DataSupport> matches = where(conditions).find(getClass());
        if (matches.isEmpty()) {
            setBaseObjId(0);
            return save();
        }
        for (DataSupport match : matches) {
            setBaseObjId(match.getBaseObjId());
            save();
        }
        return true;
    }

    /**
     * Writes the fields that do not hold their Java default (0, false, null), plus those named
     * in setToDefault, to the row with this id. Returns the number of rows changed.
     */
    public synchronized int update(long id) {
        int rows = database(getClass()).update(tableName(getClass()), toValues(true), "id = ?",
                new String[]{String.valueOf(id)});
        fieldsToSetToDefault.clear();
        return rows;
    }

    /** update(id) on a worker thread; the executor's callback gets the row count on the main thread. */
    public UpdateOrDeleteExecutor updateAsync(final long id) {
        final UpdateOrDeleteExecutor executor = new UpdateOrDeleteExecutor();
        new Thread(new Runnable() {
            @Override
            public void run() {
                executor.finish(update(id));
            }
        }, "LitePal-update").start();
        return executor;
    }

    /** Marks a field to be written with its default value by the next update, even though it holds it. */
    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName.toLowerCase(Locale.US));
    }

    private long getBaseObjId() {
        Field idField = idField(getClass());
        if (idField == null) {
            return baseObjId;
        }
        try {
            return ((Number) idField.get(this)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setBaseObjId(long id) {
        baseObjId = id;
        Field idField = idField(getClass());
        if (idField != null) {
            setValue(idField, this, id);
        }
    }

    private ContentValues toValues(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (skipDefaults && isDefault(value)
                        && !fieldsToSetToDefault.contains(field.getName().toLowerCase(Locale.US))) {
                    continue;
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static boolean isDefault(Object value) {
        return value == null || Boolean.FALSE.equals(value)
                || (value instanceof Number && ((Number) value).doubleValue() == 0);
    }

    static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((DataSupport) model).setBaseObjId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index == -1 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else {
                    setValue(field, model, cursor.getLong(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass.getName(), e);
        }
    }

    /** Sets an integral field (int, long, short, byte or boxed) from a long. */
    private static void setValue(Field field, Object target, long value) {
        Class<?> type = field.getType();
        try {
            if (type == int.class || type == Integer.class) {
                field.set(target, (int) value);
            } else if (type == short.class || type == Short.class) {
                field.set(target, (short) value);
            } else if (type == byte.class || type == Byte.class) {
                field.set(target, (byte) value);
            } else {
                field.set(target, value);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The database, with the model's table made if this is its first use. */
    static SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        synchronized (createdTables) {
            if (!createdTables.containsKey(db)) {
                createdTables.put(db, new HashSet<Class<?>>());
            }
            if (createdTables.get(db).add(modelClass)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(tableName(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(modelClass)) {
                    Class<?> type = field.getType();
                    String sqlType = type == String.class || type == char.class || type == Character.class ? "TEXT"
                            : type == float.class || type == Float.class || type == double.class || type == Double.class
                            ? "REAL" : "INTEGER";
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType);
                }
                db.execSQL(sql.append(')').toString());
            }
        }
        return db;
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                if (field.getName().equalsIgnoreCase("id") && !Modifier.isStatic(field.getModifiers())
                        && (type == long.class || type == int.class || type == Long.class || type == Integer.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /** The fields stored as columns: all but static, transient and id fields, of supported types. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getName().equalsIgnoreCase("id") || !isSupported(field.getType())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isSupported(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Boolean.class || type == Character.class
                || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.");
    }
}
