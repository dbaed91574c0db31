// Stand-in for xUtils' DbUtils (xUtils is not served here): a small ORM over android.database.sqlite.
// Each entity class is a table named by @Table with one column per @Column field (found by
// reflection, created on first use). Values always travel as bind parameters, never in the SQL text.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** The table of one entity class: its name and its mapped fields with their column names. */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();

        TableInfo(Class<?> type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final Context context;
    private final String dbName;
    private final int dbVersion;
    private final DbUpgradeListener upgradeListener;
    private final Set<String> createdTables = new HashSet<String>();
    private SQLiteDatabase database;

    private DbUtils(Context context, String dbName, int dbVersion, DbUpgradeListener upgradeListener) {
        this.context = context;
        this.dbName = dbName;
        this.dbVersion = dbVersion;
        this.upgradeListener = upgradeListener;
    }

    /**
     * The database file is opened on first use. When its stored version differs from dbVersion,
     * the listener is told (without a listener the tables are dropped), then the version is stored.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // Each call here builds a new instance, and the file is opened only on first use; xUtils'
        // DbUtils.create keeps one instance per database name and opens the database and runs the
        // version check inside create itself.
        Context appContext = context.getApplicationContext();
        return new DbUtils(appContext != null ? appContext : context, dbName, dbVersion, listener);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector, true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    public void save(Object entity) throws DbException {
        TableInfo info = tableOf(entity.getClass());
        SQLiteDatabase db = ensureTable(info);
        insert(db, info, entity);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = database();
        try {
            db.beginTransaction();
            try {
                for (Object entity : entities) {
                    TableInfo info = tableOf(entity.getClass());
                    ensureTable(info);
                    insert(db, info, entity);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Updates the named columns (all columns when none are named) of the rows that match where. */
    public void update(Object entity, WhereBuilder where, String... updateColumnNames) throws DbException {
        TableInfo info = tableOf(entity.getClass());
        SQLiteDatabase db = ensureTable(info);
        List<Integer> indexes = new ArrayList<Integer>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            for (int i = 0; i < info.columns.size(); i++) {
                indexes.add(i);
            }
        } else {
            for (String name : updateColumnNames) {
                int index = columnIndex(info, name);
                if (index < 0) {
                    throw new DbException("no column " + name + " in table " + info.name);
                }
                indexes.add(index);
            }
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(info.name)).append(" SET ");
        List<Object> args = new ArrayList<Object>();
        for (int i = 0; i < indexes.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(info.columns.get(indexes.get(i)))).append(" = ?");
            args.add(fieldValue(info.fields.get(indexes.get(i)), entity));
        }
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
            for (Object arg : where.getArgs()) {
                args.add(sqlValue(arg));
            }
        }
        execute(db, sql.toString(), args.toArray());
    }

    /** Deletes the rows whose every column equals the entity's field (the entities have no id). */
    public void delete(Object entity) throws DbException {
        // xUtils deletes an entity by its id column and throws when the id is null; this stub has
        // no id column, so it deletes every row equal to the entity in all mapped columns,
        // duplicates included.
        TableInfo info = tableOf(entity.getClass());
        SQLiteDatabase db = ensureTable(info);
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(info.name)).append(" WHERE ");
        Object[] args = new Object[info.columns.size()];
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            sql.append(quote(info.columns.get(i))).append(" IS ?");
            args[i] = fieldValue(info.fields.get(i), entity);
        }
        execute(db, sql.toString(), args);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        TableInfo info = tableOf(entityType);
        SQLiteDatabase db = ensureTable(info);
        execute(db, "DELETE FROM " + quote(info.name), new Object[0]);
    }

    /** Drops every table of the database; entity tables are created again on their next use. */
    public void dropDb() throws DbException {
        SQLiteDatabase db = database();
        synchronized (this) {
            dropTables(db);
        }
    }

    // ---- internals ----

    private synchronized SQLiteDatabase database() throws DbException {
        if (database == null || !database.isOpen()) {
            try {
                database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                createdTables.clear();
                int oldVersion = database.getVersion();
                if (oldVersion != dbVersion) {
                    if (oldVersion != 0) {
                        if (upgradeListener != null) {
                            upgradeListener.onUpgrade(this, oldVersion, dbVersion);
                        } else {
                            dropTables(database);
                        }
                    }
                    database.setVersion(dbVersion);
                }
            } catch (SQLException e) {
                throw new DbException(e);
            }
        }
        return database;
    }

    private void dropTables(SQLiteDatabase db) throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!name.startsWith("sqlite_") && !name.equals("android_metadata")) {
                    names.add(name);
                }
            }
            for (String name : names) {
                db.execSQL("DROP TABLE IF EXISTS " + quote(name));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            createdTables.clear();
        }
    }

    private synchronized SQLiteDatabase ensureTable(TableInfo info) throws DbException {
        SQLiteDatabase db = database();
        if (!createdTables.contains(info.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.name)).append(" (");
            for (int i = 0; i < info.columns.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(info.columns.get(i))).append(' ').append(sqlType(info.fields.get(i).getType()));
            }
            sql.append(')');
            try {
                db.execSQL(sql.toString());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            createdTables.add(info.name);
        }
        return db;
    }

    private static synchronized TableInfo tableOf(Class<?> type) throws DbException {
        TableInfo info = TABLES.get(type);
        if (info != null) {
            return info;
        }
        Table table = type.getAnnotation(Table.class);
        info = new TableInfo(type, table != null ? table.name() : type.getName().replace('.', '_'));
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                // Only fields carrying @Column are mapped here, and a class with none is rejected;
                // xUtils maps every non-static field of a supported type that is not marked
                // @Transient, with @Column optional, and adds an id column as primary key.
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                sqlType(field.getType());
                field.setAccessible(true);
                info.fields.add(field);
                info.columns.add(column.column());
            }
        }
        if (info.fields.isEmpty()) {
            throw new DbException("no @Column field in " + type.getName());
        }
        TABLES.put(type, info);
        return info;
    }

    private static String sqlType(Class<?> t) throws DbException {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        // Types outside these are refused here, while xUtils also stores java.util.Date,
        // java.sql.Date and char fields through its column converters.
        throw new DbException("unsupported column type " + t.getName());
    }

    private static int columnIndex(TableInfo info, String name) {
        for (int i = 0; i < info.columns.size(); i++) {
            if (info.columns.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void insert(SQLiteDatabase db, TableInfo info, Object entity) throws DbException {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(info.name)).append(" (");
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[info.columns.size()];
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sql.append(", ");
                marks.append(", ");
            }
            sql.append(quote(info.columns.get(i)));
            marks.append('?');
            args[i] = fieldValue(info.fields.get(i), entity);
        }
        sql.append(") VALUES (").append(marks).append(')');
        execute(db, sql.toString(), args);
    }

    private static void execute(SQLiteDatabase db, String sql, Object[] args) throws DbException {
        try {
            db.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, boolean firstOnly) throws DbException {
        TableInfo info = tableOf(selector.getEntityType());
        SQLiteDatabase db = ensureTable(info);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.name));
        final Object[] args;
        WhereBuilder where = selector.getWhere();
        if (where != null && where.getSql().length() > 0) {
            sql.append(" WHERE ").append(where.getSql());
            args = where.getArgs();
            for (int i = 0; i < args.length; i++) {
                args[i] = sqlValue(args[i]);
            }
        } else {
            args = new Object[0];
        }
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (firstOnly) {
            sql.append(" LIMIT 1");
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // The factory binds each value with its own type (rawQuery would bind them all as text).
            cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase d, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    bind(query, args);
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql.toString(), null, null);
            while (cursor.moveToNext()) {
                result.add((T) readRow(cursor, info));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(i + 1, (Double) value);
            } else if (value instanceof byte[]) {
                program.bindBlob(i + 1, (byte[]) value);
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    private static Object readRow(Cursor cursor, TableInfo info) throws DbException {
        try {
            Constructor<?> constructor = info.type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < info.fields.size(); i++) {
                Field field = info.fields.get(i);
                int index = cursor.getColumnIndex(info.columns.get(i));
                if (index < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(entity, cursor.getLong(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                } else {
                    field.set(entity, cursor.getBlob(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static Object fieldValue(Field field, Object entity) throws DbException {
        try {
            return sqlValue(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Booleans as 1/0 and whole numbers as Long, reals as Double; text and blobs as they are. */
    private static Object sqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
