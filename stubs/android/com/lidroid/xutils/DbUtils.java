// Replacement for xUtils 2 (not on any registry): entities stored over android.database.sqlite, one table per class named after it.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Field types stored as columns (enums too, by ordinal); fields of other types are not stored. */
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class,
            Date.class);
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();

    private final SQLiteDatabase db;
    /** Tables known to exist. */
    private final Set<String> existing = Collections.synchronizedSet(new HashSet<String>());

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each call opens its own connection, unlike xUtils, which hands back one cached instance per
     * database name.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        File file = context.getDatabasePath(dbName);
        file.getParentFile().mkdirs();
        DbUtils dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
        int oldVersion = dbUtils.db.getVersion();
        // The listener runs here even on a new database (old version 0), and without a listener
        // the tables are kept. xUtils calls the listener only when the old version is not 0, and
        // without a listener it drops every table.
        if (oldVersion != dbVersion) {
            if (listener != null) {
                listener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            dbUtils.db.setVersion(dbVersion);
        }
        return dbUtils;
    }

    public void save(Object entity) throws DbException {
        run(entity.getClass(), true, t -> insert(t, entity, false));
    }

    public void saveAll(List<?> entities) throws DbException {
        all(entities, false);
    }

    /** Replaces the row with the same id; an auto-increment id of 0 inserts a new row. */
    public void saveOrUpdate(Object entity) throws DbException {
        run(entity.getClass(), true, t -> {
            Object id = t.id.get(entity);
            if (t.autoId && id != null && ((Number) id).longValue() != 0) {
                return db.update(t.quoted, values(t, entity, false), t.idClause(), new String[]{arg(id)});
            }
            return insert(t, entity, !t.autoId);
        });
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        all(entities, true);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return run(entityType, false, t -> query(entityType, t, "", Collections.emptyList()));
    }

    /** Null when the table does not exist yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        WhereBuilder where = selector.getWhereBuilder();
        return run(selector.getEntityType(), false, t -> query((Class<T>) selector.getEntityType(), t,
                (where == null ? "" : " WHERE " + where) + selector.getOrderBy(),
                where == null ? Collections.emptyList() : where.getArgs()));
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> list = run(entityType, false, t -> query(entityType, t, " WHERE " + t.idClause() + " LIMIT 1",
                Collections.singletonList(idValue)));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Updates the given columns (all when none) of the row with the entity's id. */
    public void update(Object entity, String... columns) throws DbException {
        update(entity, (WhereBuilder) null, columns);
    }

    /** Updates the given columns (all when none) of the rows matching where. */
    public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
        run(entity.getClass(), false, t -> where == null
                ? db.update(t.quoted, values(t, entity, false, columns), t.idClause(), new String[]{arg(t.id.get(entity))})
                : db.update(t.quoted, values(t, entity, false, columns), where.toString(), args(where.getArgs())));
    }

    public void delete(Object entity) throws DbException {
        run(entity.getClass(), false, t -> db.delete(t.quoted, t.idClause(), new String[]{arg(t.id.get(entity))}));
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        run(entityType, false, t -> db.delete(t.quoted, where == null ? null : where.toString(),
                where == null ? null : args(where.getArgs())));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        run(entityType, false, t -> db.delete(t.quoted, t.idClause(), new String[]{arg(idValue)}));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    private interface Op<R> {
        R run(Table table) throws Exception;
    }

    /** Runs op on the table of entityType (created first if create); returns null when the table does not exist. */
    private <R> R run(Class<?> entityType, boolean create, Op<R> op) throws DbException {
        try {
            Table table = table(entityType);
            if (!existing.contains(table.name)) {
                if (create) {
                    db.execSQL(table.createSql());
                } else {
                    try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                            new String[]{table.name})) {
                        if (!c.moveToFirst() || c.getInt(0) == 0) {
                            return null;
                        }
                    }
                }
                existing.add(table.name);
            }
            return op.run(table);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private void all(List<?> entities, boolean orUpdate) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        run(entities.get(0).getClass(), true, t -> null); // create the table outside the transaction
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                if (orUpdate) {
                    saveOrUpdate(entity);
                } else {
                    save(entity);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts (or replaces) the row; an auto-increment id is set on the entity. */
    private Long insert(Table t, Object entity, boolean replace) throws Exception {
        ContentValues values = values(t, entity, !t.autoId);
        long row = replace ? db.replaceOrThrow(t.quoted, null, values) : db.insertOrThrow(t.quoted, null, values);
        if (t.autoId) {
            t.id.set(entity, t.id.getType() == int.class || t.id.getType() == Integer.class ? (Object) (int) row : row);
        }
        return row;
    }

    private static ContentValues values(Table t, Object entity, boolean withId, String... columns) throws Exception {
        ContentValues values = new ContentValues();
        for (Field f : t.columns) {
            String column = column(f);
            if ((withId || f != t.id) && (columns.length == 0 || Arrays.asList(columns).contains(column))) {
                String name = "\"" + column + "\"";
                Object v = toDb(f.get(entity));
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            }
        }
        return values;
    }

    private <T> List<T> query(Class<T> type, Table t, String clause, List<Object> args) throws Exception {
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + t.quoted + clause, args(args))) {
            while (c.moveToNext()) {
                T entity = type.newInstance();
                for (Field f : t.columns) {
                    int i = c.getColumnIndex(column(f));
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) {
            return c.getString(i);
        } else if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) == 1;
        } else if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        } else if (type == Date.class) {
            return new Date(c.getLong(i));
        }
        return type.getEnumConstants()[c.getInt(i)];
    }

    private static Object toDb(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).ordinal();
        }
        return value;
    }

    private static String arg(Object value) {
        return String.valueOf(toDb(value));
    }

    private static String[] args(List<Object> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = arg(values.get(i));
        }
        return args;
    }

    private static String column(Field f) {
        Id id = f.getAnnotation(Id.class);
        return id != null && !id.column().isEmpty() ? id.column() : f.getName();
    }

    private static Table table(Class<?> type) {
        Table table = TABLES.get(type);
        if (table == null) {
            table = new Table(type);
            TABLES.put(type, table);
        }
        return table;
    }

    private static final class Table {
        final String name;
        final String quoted;
        final List<Field> columns = new ArrayList<>();
        /** The @Id field, else the field named id or _id. */
        Field id;
        /** An int/long id: the database assigns it. */
        final boolean autoId;

        Table(Class<?> type) {
            name = type.getName().replace('.', '_');
            quoted = "\"" + name + "\"";
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
                            || !(TYPES.contains(f.getType()) || f.getType().isEnum())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.add(f);
                    if (f.isAnnotationPresent(Id.class)
                            || id == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                        id = f;
                    }
                }
            }
            Class<?> idType = id.getType();
            autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        }

        String idClause() {
            return "\"" + column(id) + "\" = ?";
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quoted).append(" (");
            for (Field f : columns) {
                Class<?> t = f.getType();
                String type = t == String.class ? "TEXT"
                        : t == double.class || t == Double.class || t == float.class || t == Float.class ? "REAL" : "INTEGER";
                sql.append('"').append(column(f)).append("\" ")
                        .append(f != id ? type : autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type + " PRIMARY KEY")
                        .append(',');
            }
            sql.setCharAt(sql.length() - 1, ')');
            return sql.toString();
        }
    }
}
