// Stands in for xUtils 2's DbUtils (com.lidroid.xutils): keeps beans in an Android SQLite
// database, one table per bean class (@Table, else the class name with "." as "_"), one column per
// stored field (@Column, else the field's name; static, transient and @Transient fields are left
// out), keyed by the @Id field (else a field named "id" or "_id"; a numeric id without
// @NoAutoIncrement is given by the database).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * Only the version can be read back here; xUtils' DaoConfig also has getters for the database
     * name and the upgrade listener.
     */
    public static class DaoConfig {
        private final String mDbName;
        private final int mDbVersion;

        DaoConfig(String dbName, int dbVersion) {
            mDbName = dbName;
            mDbVersion = dbVersion;
        }

        public int getDbVersion() {
            return mDbVersion;
        }
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Mapping> MAPPINGS = new HashMap<Class<?>, Mapping>();

    private final SQLiteDatabase mDb;
    private final DaoConfig mDaoConfig;
    private final Set<String> mTables = new HashSet<String>();
    private boolean mAllowTransaction;
    private boolean mDebug;

    private DbUtils(Context context, DaoConfig config) {
        mDaoConfig = config;
        mDb = context.openOrCreateDatabase(config.mDbName, Context.MODE_PRIVATE, null);
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    /**
     * One instance per database and version. When the file's version differs, the listener is
     * told (without one, all tables are dropped) and the file takes the new version.
     */
    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
                                              DbUpgradeListener listener) {
        DbUtils db = INSTANCES.get(dbName);
        // A cached instance is reused only when its version matches, and otherwise a new instance
        // replaces it in the map. xUtils keeps the one instance per database name and gives it the
        // new config.
        if (db != null && db.mDaoConfig.mDbVersion == dbVersion) {
            return db;
        }
        db = new DbUtils(context, new DaoConfig(dbName, dbVersion));
        INSTANCES.put(dbName, db);
        int oldVersion = db.mDb.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            } else if (oldVersion != 0) {
                db.dropTables();
            }
            db.mDb.setVersion(dbVersion);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        mAllowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public DaoConfig getDaoConfig() {
        return mDaoConfig;
    }

    /** The bean whose id equals idValue, or null. */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        if (idValue == null) {
            return null;
        }
        Mapping m = table(entityType);
        String sql = "SELECT * FROM \"" + m.table + "\" WHERE \"" + m.idColumn + "\" = ? LIMIT 1";
        log(sql);
        try (Cursor c = mDb.rawQuery(sql, new String[]{String.valueOf(idValue)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            read(c, m.idColumn, m.id, bean);
            for (Map.Entry<String, Field> e : m.columns.entrySet()) {
                read(c, e.getKey(), e.getValue(), bean);
            }
            return bean;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the bean; a database-given id is set back into it. */
    public boolean saveBindingId(Object entity) throws DbException {
        final Mapping m = table(entity.getClass());
        final ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : m.columns.entrySet()) {
            put(values, e.getKey(), get(e.getValue(), entity));
        }
        Object id = get(m.id, entity);
        boolean generated = m.autoId && (id == null || ((Number) id).longValue() == 0);
        if (!generated) {
            put(values, m.idColumn, id);
        }
        long row = write(() -> mDb.insertOrThrow("\"" + m.table + "\"", null, values));
        try {
            if (generated && (m.id.getType() == int.class || m.id.getType() == Integer.class)) {
                m.id.set(entity, (int) row);
            } else if (generated) {
                m.id.set(entity, row);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return row != -1;
    }

    /** Writes the named columns (all when none are named) of the stored bean with the same id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        final Mapping m = table(entity.getClass());
        final Object id = get(m.id, entity);
        if (id == null) {
            throw new DbException("id of " + entity + " is null");
        }
        Collection<String> names = updateColumnNames == null || updateColumnNames.length == 0
                ? m.columns.keySet() : Arrays.asList(updateColumnNames);
        final ContentValues values = new ContentValues();
        for (String name : names) {
            Field f = m.columns.get(name);
            if (f != null) {
                put(values, name, get(f, entity));
            }
        }
        if (values.size() > 0) {
            write(() -> mDb.update("\"" + m.table + "\"", values, "\"" + m.idColumn + "\" = ?",
                    new String[]{String.valueOf(id)}));
        }
    }

    private interface Write {
        long run();
    }

    private long write(Write write) throws DbException {
        if (mAllowTransaction) {
            mDb.beginTransaction();
        }
        try {
            long result = write.run();
            if (mAllowTransaction) {
                mDb.setTransactionSuccessful();
            }
            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (mAllowTransaction) {
                mDb.endTransaction();
            }
        }
    }

    private void dropTables() {
        try (Cursor c = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) {
                mDb.execSQL("DROP TABLE IF EXISTS \"" + c.getString(0) + "\"");
            }
        }
        mTables.clear();
    }

    private void log(String message) {
        if (mDebug) {
            Log.d("DbUtils", message);
        }
    }

    /** The class's mapping, its table created on first use. */
    private synchronized Mapping table(Class<?> type) throws DbException {
        Mapping m = mapping(type);
        if (mTables.add(m.table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(m.table).append("\" (\"")
                    .append(m.idColumn).append("\" ").append(sqlType(m.id.getType()))
                    .append(m.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            for (Map.Entry<String, Field> e : m.columns.entrySet()) {
                sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
            }
            log(sql.append(')').toString());
            try {
                mDb.execSQL(sql.toString());
            } catch (SQLException e) {
                mTables.remove(m.table);
                throw new DbException(e);
            }
        }
        return m;
    }

    private static final class Mapping {
        String table;
        Field id;
        String idColumn;
        boolean autoId;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
    }

    private static synchronized Mapping mapping(Class<?> type) throws DbException {
        Mapping m = MAPPINGS.get(type);
        if (m != null) {
            return m;
        }
        m = new Mapping();
        Table table = type.getAnnotation(Table.class);
        m.table = table != null && !table.name().isEmpty() ? table.name() : type.getName().replace('.', '_');
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                Id id = f.getAnnotation(Id.class);
                Column column = f.getAnnotation(Column.class);
                String name = id != null && !id.column().isEmpty() ? id.column()
                        : column != null && !column.column().isEmpty() ? column.column() : f.getName();
                if (id != null && m.id == null) {
                    m.id = f;
                    m.idColumn = name;
                } else if (!m.columns.containsKey(name)) {
                    m.columns.put(name, f);
                }
            }
        }
        if (m.id != null) {
            m.columns.remove(m.idColumn);
        } else {
            m.idColumn = m.columns.containsKey("id") ? "id" : "_id";
            m.id = m.columns.remove(m.idColumn);
        }
        if (m.id == null) {
            throw new DbException(type.getName() + " has no id field");
        }
        Class<?> idType = m.id.getType();
        m.autoId = (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class)
                && !m.id.isAnnotationPresent(NoAutoIncrement.class);
        MAPPINGS.put(type, m);
        return m;
    }

    /**
     * No char, Character or java.sql.Date field is mapped, so such fields are skipped when the
     * mapping is built. xUtils stores them through its column converters.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == byte[].class ? "BLOB" : null;
    }

    private static Object get(Field f, Object bean) throws DbException {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Date) {
            values.put(column, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(column, ((Number) v).doubleValue());
        } else if (v instanceof Number) {
            values.put(column, ((Number) v).longValue());
        } else {
            values.put(column, v.toString());
        }
    }

    private static void read(Cursor c, String column, Field f, Object bean) throws IllegalAccessException {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) {
            return;
        }
        Class<?> t = f.getType();
        Object v;
        if (t == String.class) {
            v = c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            v = c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            v = c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            v = c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            v = (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            v = c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            v = c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            v = c.getDouble(i);
        } else if (t == Date.class) {
            v = new Date(c.getLong(i));
        } else {
            v = c.getBlob(i);
        }
        f.set(bean, v);
    }
}
