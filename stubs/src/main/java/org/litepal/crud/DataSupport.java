package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replacement of LitePal's DataSupport written for this project: the base of entities kept as
 * rows in SQLite. Each subclass has its own table, named after the class, with an autoincrement
 * {@code id} column and one column per non-static, non-transient field of type String, int, long,
 * double, float or boolean (primitive or boxed). A field named {@code id} holds the row id.
 * Values always travel as SQL parameters.
 */
public class DataSupport {

    private static final String ID = "id";

    private static SQLiteDatabase checkedDb;
    private static final Set<String> checkedTables = new HashSet<String>();

    /** Row id of this object, 0 while it is not stored. */
    private transient long baseObjId;

    /**
     * Stores this object: inserts a new row, or updates its row when it has an id already. The
     * row id is set on the object. Returns true when a row was written.
     */
    public boolean save() {
        Class<?> type = getClass();
        SQLiteDatabase db = db(type);
        ContentValues values = values(this, null);
        long id = getBaseObjId();
        if (id > 0 && db.update(table(type), values, ID + " = ?",
                new String[]{String.valueOf(id)}) > 0) {
            return true;
        }
        if (id > 0) {
            values.put(ID, id);
        }
        long rowId = db.insert(table(type), null, values);
        if (rowId == -1) {
            return false;
        }
        setBaseObjId(rowId);
        return true;
    }

    /**
     * Writes the fields of this object that differ from a new instance's into the row with the
     * given id; returns the number of rows changed.
     */
    public int update(long id) {
        Class<?> type = getClass();
        ContentValues values = values(this, blank(type));
        if (values.size() == 0) {
            return 0;
        }
        return db(type).update(table(type), values, ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** The id of this object's row, 0 while it is not stored. */
    public long getBaseObjId() {
        Field idField = idField(getClass());
        if (idField != null) {
            Object v = get(idField, this);
            return v == null ? 0 : ((Number) v).longValue();
        }
        return baseObjId;
    }

    private void setBaseObjId(long id) {
        baseObjId = id;
        Field idField = idField(getClass());
        if (idField != null) {
            Class<?> t = idField.getType();
            set(idField, this, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    /** The last stored row of the class as a new object, or null when the table is empty. */
    public static <T> T findLast(Class<T> modelClass) {
        Cursor c = db(modelClass).query(table(modelClass), null, null, null, null, null,
                ID + " DESC", "1");
        try {
            return c.moveToFirst() ? read(modelClass, c) : null;
        } finally {
            c.close();
        }
    }

    /** Removes the row with the given id; returns the number of rows removed. */
    public static int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(table(modelClass), ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    // ---- mapping ----

    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The store, with the class's table created and its columns added where missing. */
    private static synchronized SQLiteDatabase db(Class<?> type) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != checkedDb) {
            checkedDb = db;
            checkedTables.clear();
        }
        String table = table(type);
        if (checkedTables.add(table)) {
            List<Field> fields = columns(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields) {
                sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            Set<String> existing = new HashSet<String>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            } finally {
                c.close();
            }
            for (Field f : fields) {
                if (!existing.contains(f.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN "
                            + quote(f.getName()) + ' ' + sqlType(f.getType()));
                }
            }
        }
        return db;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean supported(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class
                || t == Long.class || t == double.class || t == Double.class || t == float.class
                || t == Float.class || t == boolean.class || t == Boolean.class;
    }

    /** The stored fields of the class and its superclasses below DataSupport, id excluded. */
    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = type; k != null && k != DataSupport.class && k != Object.class;
                k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && supported(f.getType()) && !ID.equalsIgnoreCase(f.getName())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) {
        for (Class<?> k = type; k != null && k != DataSupport.class && k != Object.class;
                k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (ID.equalsIgnoreCase(f.getName()) && !Modifier.isStatic(f.getModifiers())
                        && (t == int.class || t == Integer.class || t == long.class || t == Long.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /** Column values of obj; with a blank given, only the fields whose value differs from it. */
    private static ContentValues values(Object obj, Object blank) {
        ContentValues cv = new ContentValues();
        for (Field f : columns(obj.getClass())) {
            Object v = get(f, obj);
            if (blank != null) {
                Object d = get(f, blank);
                if (v == null ? d == null : v.equals(d)) {
                    continue;
                }
            }
            String k = f.getName();
            if (v == null) {
                cv.putNull(k);
            } else if (v instanceof String) {
                cv.put(k, (String) v);
            } else if (v instanceof Boolean) {
                cv.put(k, (Boolean) v ? 1 : 0);
            } else if (v instanceof Double || v instanceof Float) {
                cv.put(k, ((Number) v).doubleValue());
            } else {
                cv.put(k, ((Number) v).longValue());
            }
        }
        return cv;
    }

    private static <T> T read(Class<T> type, Cursor c) {
        T obj = blank(type);
        for (Field f : columns(type)) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            Object v;
            if (t == String.class) {
                v = c.getString(i);
            } else if (t == int.class || t == Integer.class) {
                v = c.getInt(i);
            } else if (t == long.class || t == Long.class) {
                v = c.getLong(i);
            } else if (t == double.class || t == Double.class) {
                v = c.getDouble(i);
            } else if (t == float.class || t == Float.class) {
                v = c.getFloat(i);
            } else {
                v = c.getInt(i) != 0;
            }
            set(f, obj, v);
        }
        if (obj instanceof DataSupport) {
            ((DataSupport) obj).setBaseObjId(c.getLong(c.getColumnIndexOrThrow(ID)));
        }
        return obj;
    }

    private static <T> T blank(Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object get(Field f, Object obj) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object obj, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
