/*
 * greenDAO mapping between UsageLimitModel and the USAGE_LIMIT_MODEL table. The static methods
 * create or drop the table, the bindValues pair copies an entity's fields into an insert or update
 * statement, readEntity and readKey copy a cursor row back, and updateKeyAfterInsert stores the
 * new row id in the entity. Column positions are shared throughout: id, pkgName, usageLimit and
 * ignoreDataStr sit at 0 to 3 in Properties and cursors and at 1 to 4 in bound statements.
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
 * DAO for table "USAGE_LIMIT_MODEL".
*/
public class UsageLimitModelDao extends AbstractDao<UsageLimitModel, Long> {

    public static final String TABLENAME = "USAGE_LIMIT_MODEL";

    /**
     * Properties of entity UsageLimitModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in createTable and its cursor offset; the id
         * maps to the _id column and is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PkgName = new Property(1, String.class, "pkgName", false, "PKG_NAME");
        public final static Property UsageLimit = new Property(2, long.class, "usageLimit", false, "USAGE_LIMIT");
        public final static Property IgnoreDataStr = new Property(3, String.class, "ignoreDataStr", false, "IGNORE_DATA_STR");
    }


    public UsageLimitModelDao(DaoConfig config) {
        super(config);
    }
    
    public UsageLimitModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USAGE_LIMIT is NOT NULL because usageLimit is a primitive long, while the other three
        // columns accept NULL for null fields.
        db.execSQL("CREATE TABLE " + constraint + "\"USAGE_LIMIT_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PKG_NAME\" TEXT," + // 1: pkgName
                "\"USAGE_LIMIT\" INTEGER NOT NULL ," + // 2: usageLimit
                "\"IGNORE_DATA_STR\" TEXT);"); // 3: ignoreDataStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USAGE_LIMIT_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UsageLimitModel entity) {
        // Clearing first means a null field leaves its parameter NULL instead of keeping a value
        // bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With id unbound the row gets NULL for the INTEGER PRIMARY KEY, so SQLite assigns a
            // new row id.
            stmt.bindLong(1, id);
        }
 
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }
        stmt.bindLong(3, entity.getUsageLimit());
 
        String ignoreDataStr = entity.getIgnoreDataStr();
        if (ignoreDataStr != null) {
            stmt.bindString(4, ignoreDataStr);
        }
    }

    /**
     * Same binding as the DatabaseStatement version; the two must be kept in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UsageLimitModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }
        stmt.bindLong(3, entity.getUsageLimit());
 
        String ignoreDataStr = entity.getIgnoreDataStr();
        if (ignoreDataStr != null) {
            stmt.bindString(4, ignoreDataStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UsageLimitModel readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 2 the id comes from column 2 and
        // ignoreDataStr from column 5.
        UsageLimitModel entity = new UsageLimitModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgName
            cursor.getLong(offset + 2), // usageLimit
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // ignoreDataStr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UsageLimitModel entity, int offset) {
        // Overwrites every field of the given entity in place, including setting nulls.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPkgName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsageLimit(cursor.getLong(offset + 2));
        entity.setIgnoreDataStr(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UsageLimitModel entity, long rowId) {
        // Writes SQLite's row id back so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UsageLimitModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UsageLimitModel entity) {
        // Expects a non-null entity, unlike getKey, which returns null for one.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
