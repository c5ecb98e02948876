/*
 * Maps annotated classes to SQLite tables through reflection: getTable builds and caches one
 * TableEntity per class, holding a ColumnEntity, with the converter for its Java type, for each
 * @Column field. Writes build INSERT, UPDATE or DELETE text from those columns with "?"
 * placeholders, and reads go through a Selector that builds a SELECT and turns each cursor row
 * back into a new entity. A table's mChecked flag records that it was created or found, so the
 * existence check before an insert runs once until dropTable clears the flag.
 */
package lib.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import lib.database.annotation.Column;
import lib.database.annotation.Table;
import lib.database.converter.BooleanColumnConverter;
import lib.database.converter.ColumnConverter;
import lib.database.ex.DbException;
import lib.database.sqlite.ColumnDbType;

/**
 * A small ORM over one SQLiteDatabase. A class annotated with @Table maps to a table, and its
 * fields annotated with @Column to columns. A table is created on the first save; reads, updates
 * and deletes on a table that does not exist yet do nothing and find nothing. Values always go
 * into the SQL as bound parameters.
 */
public final class DbManager {

    /**
     * Keyed by the field's exact declared class; a primitive and its boxed type share one
     * converter, and a field of any other type makes ColumnEntity throw.
     */
    private static final HashMap<Class<?>, ColumnConverter<?>> CONVERTERS = new HashMap<>();

    static {
        ColumnConverter<String> string = new ColumnConverter<String>() {
            @Override
            public String getFieldValue(Cursor cursor, int index) {
                return cursor.isNull(index) ? null : cursor.getString(index);
            }

            @Override
            public Object fieldValue2DbValue(String fieldValue) {
                return fieldValue;
            }

            @Override
            public ColumnDbType getColumnDbType() {
                return ColumnDbType.TEXT;
            }
        };
        ColumnConverter<Integer> integer = new ColumnConverter<Integer>() {
            @Override
            public Integer getFieldValue(Cursor cursor, int index) {
                // Without the isNull check a SQL NULL would read as 0; returning null lets
                // setFromCursor leave the field at its default.
                return cursor.isNull(index) ? null : cursor.getInt(index);
            }

            @Override
            public Object fieldValue2DbValue(Integer fieldValue) {
                return fieldValue;
            }

            @Override
            public ColumnDbType getColumnDbType() {
                return ColumnDbType.INTEGER;
            }
        };
        ColumnConverter<Long> longConverter = new ColumnConverter<Long>() {
            @Override
            public Long getFieldValue(Cursor cursor, int index) {
                return cursor.isNull(index) ? null : cursor.getLong(index);
            }

            @Override
            public Object fieldValue2DbValue(Long fieldValue) {
                return fieldValue;
            }

            @Override
            public ColumnDbType getColumnDbType() {
                // Long maps to INTEGER as well, which SQLite stores in up to 64 bits.
                return ColumnDbType.INTEGER;
            }
        };
        CONVERTERS.put(String.class, string);
        CONVERTERS.put(int.class, integer);
        CONVERTERS.put(Integer.class, integer);
        CONVERTERS.put(long.class, longConverter);
        CONVERTERS.put(Long.class, longConverter);
        CONVERTERS.put(boolean.class, new BooleanColumnConverter());
        CONVERTERS.put(Boolean.class, new BooleanColumnConverter());
    }

    private final SQLiteDatabase mDatabase;
    /**
     * One TableEntity per class, built on first use under this manager's lock; each keeps its own
     * mChecked state.
     */
    private final HashMap<Class<?>, TableEntity<?>> mTables = new HashMap<>();

    public DbManager(SQLiteDatabase database) {
        mDatabase = database;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        TableEntity<T> table = (TableEntity<T>) mTables.get(entityType);
        if (table == null) {
            table = new TableEntity<>(this, entityType);
            mTables.put(entityType, table);
        }
        return table;
    }

    public void dropTable(Class<?> entityType) throws DbException {
        TableEntity<?> table = getTable(entityType);
        synchronized (table) {
            execute("DROP TABLE IF EXISTS " + quote(table.mName), new Object[0]);
            // Cleared under the table's lock, so the next insert checks again and recreates the
            // table.
            table.mChecked = false;
        }
    }

    public void save(Object entity) throws DbException {
        insert(entity);
    }

    /**
     * Inserts the entity and writes the generated row id into its auto-increment id field.
     * Returns false when the row got no id.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        long rowId = insert(entity);
        // Without an auto-increment id there is nothing to write back, so the result is true.
        if (table.mId == null || !table.mId.mAutoId) {
            return true;
        }
        // executeInsert returns -1 when no row was inserted.
        if (rowId == -1) {
            return false;
        }
        table.mId.setAutoId(entity, rowId);
        return true;
    }

    /**
     * Writes the given columns (all but the id when none are given) to the row with the entity's
     * id.
     */
    public void update(Object entity, String... columns) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        if (!table.tableIsExist()) {
            return;
        }
        // Empty when no column names are given, which selects every non-id column below; e.g.
        // update(entity, "name") writes only "name".
        HashSet<String> names = new HashSet<>();
        for (String column : columns) {
            names.add(column);
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.mName)).append(" SET ");
        ArrayList<Object> args = new ArrayList<>();
        for (ColumnEntity column : table.mColumns.values()) {
            // Given names that match no column are ignored.
            if (column.mIsId || (!names.isEmpty() && !names.contains(column.mName))) {
                continue;
            }
            if (!args.isEmpty()) {
                sql.append(",");
            }
            sql.append(quote(column.mName)).append("=?");
            args.add(column.getDbValue(entity));
        }
        // Nothing is run when no column was chosen, e.g. when only the id or unknown names were
        // given.
        if (args.isEmpty()) {
            return;
        }
        // The id value is added last, matching the placeholder after WHERE.
        sql.append(" WHERE ").append(quote(table.requireId().mName)).append("=?");
        args.add(table.idValue(entity));
        execute(sql.toString(), args.toArray());
    }

    public void delete(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        if (!table.tableIsExist()) {
            return;
        }
        // requireId throws for a class without an id column; only the row holding the entity's id
        // is removed.
        execute("DELETE FROM " + quote(table.mName) + " WHERE " + quote(table.requireId().mName) + "=?",
                new Object[]{table.idValue(entity)});
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(getTable(entityType));
    }

    /**
     * Creates the table when needed and inserts every column but an auto-increment id; returns
     * the new row id.
     */
    private long insert(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        // Runs before the statement is compiled, since compiling an INSERT against a missing table
        // fails.
        createTableIfNotExist(table);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        for (ColumnEntity column : table.mColumns.values()) {
            // Skipping the auto-increment id lets SQLite assign it; a non-numeric id, such as a
            // String key, is inserted like any other column.
            if (column.mAutoId) {
                continue;
            }
            if (!args.isEmpty()) {
                names.append(",");
                marks.append(",");
            }
            names.append(quote(column.mName));
            marks.append("?");
            args.add(column.getDbValue(entity));
        }
        // Example: columns id (auto), name and age give INSERT INTO "t" ("name","age") VALUES
        // (?,?).
        String sql = "INSERT INTO " + quote(table.mName) + " (" + names + ") VALUES (" + marks + ")";
        try {
            SQLiteStatement statement = mDatabase.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    // Bind positions start at 1; bindObjectToProgram picks the bind method from
                    // the value's Java type and binds null as NULL.
                    DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
                }
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Runs CREATE TABLE and then the table's onCreated SQL, once per table until it is dropped.
     */
    private void createTableIfNotExist(TableEntity<?> table) throws DbException {
        // The table's own lock serialises the check per table, and dropTable takes the same lock,
        // so a drop and a create never interleave.
        synchronized (table) {
            if (table.mChecked) {
                return;
            }
            // Checked despite IF NOT EXISTS so that onCreated runs only when the table is really
            // created here.
            if (!table.tableIsExist()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(quote(table.mName)).append(" (");
                boolean first = true;
                for (ColumnEntity column : table.mColumns.values()) {
                    if (!first) {
                        sql.append(", ");
                    }
                    first = false;
                    // Each column's type comes from its converter, e.g. a String field gives
                    // "name" TEXT and an int id gives "id" INTEGER PRIMARY KEY AUTOINCREMENT.
                    sql.append(quote(column.mName)).append(" ").append(column.mConverter.getColumnDbType());
                    if (column.mIsId) {
                        sql.append(column.mAutoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                    }
                }
                sql.append(")");
                execute(sql.toString(), new Object[0]);
                if (table.mOnCreated.length() != 0) {
                    execute(table.mOnCreated, new Object[0]);
                }
            }
            // Set also when the table already existed, so later inserts skip the sqlite_master
            // query.
            table.mChecked = true;
        }
    }

    private void execute(String sql, Object[] args) throws DbException {
        try {
            mDatabase.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * The caller must close the returned cursor; both callers do so in a finally block.
     */
    private Cursor query(String sql, String[] args) throws DbException {
        try {
            return mDatabase.rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static String quote(String name) {
        // Double quotes make the name an SQL identifier, so a table or column named like a keyword
        // still works.
        return "\"" + name + "\"";
    }

    /**
     * The table mapped from an entity class.
     */
    public static final class TableEntity<T> {
        private final DbManager mDb;
        private final Class<T> mEntityType;
        private final String mName;
        private final String mOnCreated;
        /**
         * Keeps the order getDeclaredFields returned, so CREATE, INSERT and UPDATE list the
         * columns in one fixed order; a later field with the same column name replaces the earlier
         * one's entry.
         */
        private final LinkedHashMap<String, ColumnEntity> mColumns = new LinkedHashMap<>();
        /**
         * If several fields are marked as id, the last one found wins.
         */
        private ColumnEntity mId;
        /**
         * True once createTableIfNotExist has created or found the table; read and written only
         * under the table's lock.
         */
        private boolean mChecked;

        private TableEntity(DbManager db, Class<T> entityType) throws DbException {
            mDb = db;
            mEntityType = entityType;
            Table table = entityType.getAnnotation(Table.class);
            if (table == null) {
                throw new DbException(entityType.getName() + " has no @Table");
            }
            mName = table.name();
            mOnCreated = table.onCreated();
            // Only fields declared by the class itself are mapped; inherited fields are not.
            for (Field field : entityType.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                ColumnEntity entity = new ColumnEntity(field, column);
                mColumns.put(entity.mName, entity);
                if (entity.mIsId) {
                    mId = entity;
                }
            }
        }

        public boolean tableIsExist() throws DbException {
            Cursor cursor = mDb.query("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{mName});
            try {
                // COUNT(*) yields one row; moveToFirst guards against a cursor that has none.
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        }

        private ColumnEntity requireId() throws DbException {
            if (mId == null) {
                throw new DbException(mEntityType.getName() + " has no @Column(isId = true)");
            }
            return mId;
        }

        private Object idValue(Object entity) throws DbException {
            Object value = requireId().getDbValue(entity);
            if (value == null) {
                throw new DbException(mEntityType.getName() + " has a null id");
            }
            return value;
        }

        private T newEntity(Cursor cursor) throws DbException {
            try {
                // Needs a no-argument constructor, which setAccessible allows to be private; a
                // missing one surfaces as a DbException.
                Constructor<T> constructor = mEntityType.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Result columns are matched by name, so columns with no mapped field are
                    // skipped and fields with no column keep their constructor value.
                    ColumnEntity column = mColumns.get(cursor.getColumnName(i));
                    if (column != null) {
                        column.setFromCursor(entity, cursor, i);
                    }
                }
                return entity;
            } catch (ReflectiveOperationException e) {
                throw new DbException(e);
            }
        }
    }

    private static final class ColumnEntity {
        private final Field mField;
        private final String mName;
        private final boolean mIsId;
        private final boolean mAutoId;
        private final ColumnConverter<Object> mConverter;

        @SuppressWarnings("unchecked")
        private ColumnEntity(Field field, Column column) throws DbException {
            mField = field;
            mField.setAccessible(true);
            mName = column.name();
            mIsId = column.isId();
            Class<?> type = field.getType();
            // Only an int or long id counts as auto-increment, since SQLite's AUTOINCREMENT needs
            // an INTEGER PRIMARY KEY.
            mAutoId = mIsId && (type == int.class || type == Integer.class
                    || type == long.class || type == Long.class);
            // Exact class lookup: e.g. a double or Date field has no converter and throws here.
            mConverter = (ColumnConverter<Object>) CONVERTERS.get(type);
            if (mConverter == null) {
                throw new DbException("unsupported column type " + type.getName() + " of " + field.getName());
            }
        }

        private Object getDbValue(Object entity) throws DbException {
            try {
                // Field.get boxes a primitive value; the converter then gives the value bound into
                // the SQL.
                return mConverter.fieldValue2DbValue(mField.get(entity));
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        private void setFromCursor(Object entity, Cursor cursor, int index) throws DbException {
            Object value = mConverter.getFieldValue(cursor, index);
            // SQL NULL leaves the field at its default, which a primitive field could not hold.
            if (value == null) {
                return;
            }
            try {
                mField.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        private void setAutoId(Object entity, long id) throws DbException {
            try {
                Class<?> type = mField.getType();
                if (type == int.class || type == Integer.class) {
                    // Cast to int for an int field because Field.set will not narrow a long; ids
                    // above 2147483647 would lose their high bits.
                    mField.set(entity, (int) id);
                } else {
                    mField.set(entity, id);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    /**
     * A query on one table: where/and conditions joined by AND, optional ordering.
     */
    public static final class Selector<T> {
        private final TableEntity<T> mTable;
        private final StringBuilder mWhere = new StringBuilder();
        private final ArrayList<String> mArgs = new ArrayList<>();
        private final StringBuilder mOrderBy = new StringBuilder();

        private Selector(TableEntity<T> table) {
            mTable = table;
        }

        public Selector<T> where(String columnName, String op, Object value) {
            // Starts the condition list over, dropping earlier conditions and their arguments; the
            // ordering is kept.
            mWhere.setLength(0);
            mArgs.clear();
            return and(columnName, op, value);
        }

        /**
         * A null value compares with IS NULL ("=") or IS NOT NULL (any other op).
         */
        public Selector<T> and(String columnName, String op, Object value) {
            if (mWhere.length() != 0) {
                mWhere.append(" AND ");
            }
            mWhere.append(quote(columnName));
            if (value == null) {
                // Example: and("name", "=", null) adds "name" IS NULL with no argument, while
                // and("age", ">", null) adds "age" IS NOT NULL.
                mWhere.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
            } else {
                // The operator is placed into the SQL as written, so it must be an SQL operator
                // such as =, <> or LIKE.
                mWhere.append(" ").append(op).append(" ?");
                // rawQuery takes only string arguments, so each value is turned into text; e.g.
                // where("vip", "=", true) binds "1".
                mArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
            }
            return this;
        }

        public Selector<T> orderBy(String columnName, boolean desc) {
            if (mOrderBy.length() != 0) {
                mOrderBy.append(", ");
            }
            mOrderBy.append(quote(columnName)).append(desc ? " DESC" : " ASC");
            return this;
        }

        /**
         * Returns null when nothing matches or the table does not exist.
         */
        public T findFirst() throws DbException {
            // LIMIT is appended after ORDER BY, so the row returned is the first one in the chosen
            // order.
            List<T> list = find(" LIMIT 1");
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /**
         * Returns the matching rows as an ArrayList, or null when the table does not exist.
         */
        public List<T> findAll() throws DbException {
            return find("");
        }

        private ArrayList<T> find(String limit) throws DbException {
            if (!mTable.tableIsExist()) {
                return null;
            }
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(mTable.mName));
            if (mWhere.length() != 0) {
                sql.append(" WHERE ").append(mWhere);
            }
            if (mOrderBy.length() != 0) {
                sql.append(" ORDER BY ").append(mOrderBy);
            }
            sql.append(limit);
            // The arguments follow the order in which conditions were added, matching the "?"
            // placeholders in mWhere.
            Cursor cursor = mTable.mDb.query(sql.toString(), mArgs.toArray(new String[0]));
            try {
                ArrayList<T> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    list.add(mTable.newEntity(cursor));
                }
                return list;
            } finally {
                cursor.close();
            }
        }
    }
}
