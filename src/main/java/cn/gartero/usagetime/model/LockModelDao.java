/*
 * greenDAO mapping between LockModel and the LOCK_MODEL table. It holds the column list, the DDL
 * to create and drop the table, and the code that binds a LockModel into an insert or update
 * statement and reads rows from a cursor. Column order is fixed: _id, START_LOCK_TIME, LOCK_TIME.
 * Property ordinals, cursor offsets and statement parameter indexes all rely on that order. Rows
 * inserted with a null id get an id from SQLite, which updateKeyAfterInsert copies back into the
 * entity.
 */
package cn.gartero.usagetime.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LOCK_MODEL".
 */
public class LockModelDao extends AbstractDao<LockModel, Long> {

    /**
     * Table name used in SQL and in the config this DAO is built from.
     */
    public static final String TABLENAME = "LOCK_MODEL";

    /**
     * Properties of entity LockModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position (0, 1, 2), which the cursor reads below add to
         * their offset; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StartLockTime = new Property(1, long.class, "startLockTime", false, "START_LOCK_TIME");
        public final static Property LockTime = new Property(2, int.class, "lockTime", false, "LOCK_TIME");
    }


    public LockModelDao(DaoConfig config) {
        super(config);
    }

    public LockModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, so in SQLite it stands for the row id and inserting NULL
        // there picks a new id; the other two columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"START_LOCK_TIME\" INTEGER NOT NULL ," + // 1: startLockTime
                "\"LOCK_TIME\" INTEGER NOT NULL );"); // 2: lockTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LockModel entity) {
        // Clearing first stops a reused statement from keeping the previous entity's values,
        // mainly a previous id.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, which SQLite treats as NULL, so the database
        // assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters count from 1 while property ordinals count from 0, so ordinal 1
        // binds at index 2.
        stmt.bindLong(2, entity.getStartLockTime());
        stmt.bindLong(3, entity.getLockTime());
    }

    /**
     * Same binding for a raw SQLiteStatement; both overloads must stay identical or inserts give
     * different results depending on the statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LockModel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStartLockTime());
        stmt.bindLong(3, entity.getLockTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; _id is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LockModel readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal; for example, with offset 3 it reads id
        // from column 3, start lock time from 4 and lock time from 5. Only the id is null-checked
        // because the other columns are NOT NULL.
        LockModel entity = new LockModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // startLockTime
                cursor.getInt(offset + 2) // lockTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LockModel entity, int offset) {
        // Fills an existing entity in place from the same columns, so a cached instance can be
        // refreshed without creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartLockTime(cursor.getLong(offset + 1));
        entity.setLockTime(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LockModel entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so its id stops being null after an
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LockModel entity) {
        // Null-safe: a null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LockModel entity) {
        // Unlike getKey, a null entity here throws NullPointerException; a null id means not yet
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True means stored rows may be changed through update calls.
        return true;
    }

}
