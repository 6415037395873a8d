/*
 * Maps UsageStatsModel objects to rows of the USAGE_STATS_MODEL SQLite table for greenDAO's
 * AbstractDao. AbstractDao calls these hooks to create and drop the table, bind an entity into
 * insert or update statements, build or refresh an entity from a cursor, and read or assign its
 * Long key. The Properties ordinals, the CREATE TABLE text, the 1-based bind indexes and the
 * cursor offsets all share one column order, so adding or moving a column means changing all four
 * together. The _id key is filled in from SQLite's row id after an insert.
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
 * DAO for table "USAGE_STATS_MODEL".
*/
public class UsageStatsModelDao extends AbstractDao<UsageStatsModel, Long> {

    public static final String TABLENAME = "USAGE_STATS_MODEL";

    /**
     * Properties of entity UsageStatsModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position: a cursor reads it at offset + ordinal and
         * bindValues binds it at ordinal + 1. For example, LaunchCount (ordinal 6) is read at
         * offset + 6 and bound at index 7. Id is the only primary key, and it is a boxed Long so a
         * new entity can carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PackageName = new Property(1, String.class, "packageName", false, "PACKAGE_NAME");
        /**
         * Properties typed as primitives (long, int) match NOT NULL columns, while boxed or String
         * properties map to nullable columns.
         */
        public final static Property FirstTimeStamp = new Property(2, long.class, "firstTimeStamp", false, "FIRST_TIME_STAMP");
        public final static Property LastTimeStamp = new Property(3, long.class, "lastTimeStamp", false, "LAST_TIME_STAMP");
        public final static Property LastTimeUsed = new Property(4, long.class, "lastTimeUsed", false, "LAST_TIME_USED");
        public final static Property TotalTimeInFor = new Property(5, long.class, "totalTimeInFor", false, "TOTAL_TIME_IN_FOR");
        public final static Property LaunchCount = new Property(6, Integer.class, "launchCount", false, "LAUNCH_COUNT");
        public final static Property AppName = new Property(7, String.class, "appName", false, "APP_NAME");
        public final static Property RecordDate = new Property(8, String.class, "recordDate", false, "RECORD_DATE");
        public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
        public final static Property NotificationCount = new Property(10, int.class, "notificationCount", false, "NOTIFICATION_COUNT");
    }


    public UsageStatsModelDao(DaoConfig config) {
        super(config);
    }
    
    public UsageStatsModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, _id declared as INTEGER PRIMARY KEY is the row-id alias, so inserting NULL
        // there gets a fresh id; only columns for primitive fields carry NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USAGE_STATS_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PACKAGE_NAME\" TEXT," + // 1: packageName
                "\"FIRST_TIME_STAMP\" INTEGER NOT NULL ," + // 2: firstTimeStamp
                "\"LAST_TIME_STAMP\" INTEGER NOT NULL ," + // 3: lastTimeStamp
                "\"LAST_TIME_USED\" INTEGER NOT NULL ," + // 4: lastTimeUsed
                "\"TOTAL_TIME_IN_FOR\" INTEGER NOT NULL ," + // 5: totalTimeInFor
                "\"LAUNCH_COUNT\" INTEGER," + // 6: launchCount
                "\"APP_NAME\" TEXT," + // 7: appName
                "\"RECORD_DATE\" TEXT," + // 8: recordDate
                "\"STATUS\" INTEGER NOT NULL ," + // 9: status
                "\"NOTIFICATION_COUNT\" INTEGER NOT NULL );"); // 10: notificationCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the statement carries IF EXISTS, so dropping a missing table is not
        // an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USAGE_STATS_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UsageStatsModel entity) {
        // The statement is reused across entities, so its bindings are cleared first. A null field
        // below is simply not bound, and without this clear it would keep the previous entity's
        // value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so _id receives NULL and SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        // Primitive fields are bound without a null check, matching their NOT NULL columns.
        stmt.bindLong(3, entity.getFirstTimeStamp());
        stmt.bindLong(4, entity.getLastTimeStamp());
        stmt.bindLong(5, entity.getLastTimeUsed());
        stmt.bindLong(6, entity.getTotalTimeInFor());
 
        // launchCount is boxed: null stays unbound (NULL), otherwise it is unboxed and widened to
        // long for binding.
        Integer launchCount = entity.getLaunchCount();
        if (launchCount != null) {
            stmt.bindLong(7, launchCount);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(8, appName);
        }
 
        String recordDate = entity.getRecordDate();
        if (recordDate != null) {
            stmt.bindString(9, recordDate);
        }
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getNotificationCount());
    }

    /**
     * Same binding as the SQLiteStatement version, but for greenDAO's DatabaseStatement wrapper;
     * the two must keep identical indexes and null handling.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UsageStatsModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(2, packageName);
        }
        stmt.bindLong(3, entity.getFirstTimeStamp());
        stmt.bindLong(4, entity.getLastTimeStamp());
        stmt.bindLong(5, entity.getLastTimeUsed());
        stmt.bindLong(6, entity.getTotalTimeInFor());
 
        Integer launchCount = entity.getLaunchCount();
        if (launchCount != null) {
            stmt.bindLong(7, launchCount);
        }
 
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(8, appName);
        }
 
        String recordDate = entity.getRecordDate();
        if (recordDate != null) {
            stmt.bindString(9, recordDate);
        }
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getNotificationCount());
    }

    /**
     * offset is where this entity's columns begin in the cursor row, so the key sits at offset +
     * 0; a NULL _id gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UsageStatsModel readEntity(Cursor cursor, int offset) {
        // Arguments follow UsageStatsModel's constructor order, which must match the column order.
        // Nullable columns are checked with isNull and become null, while NOT NULL columns are
        // read directly.
        UsageStatsModel entity = new UsageStatsModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packageName
            cursor.getLong(offset + 2), // firstTimeStamp
            cursor.getLong(offset + 3), // lastTimeStamp
            cursor.getLong(offset + 4), // lastTimeUsed
            cursor.getLong(offset + 5), // totalTimeInFor
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // launchCount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // appName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recordDate
            cursor.getInt(offset + 9), // status
            cursor.getInt(offset + 10) // notificationCount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UsageStatsModel entity, int offset) {
        // Overwrites every field of an existing instance from the same column positions, so an
        // object already held can be refreshed in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFirstTimeStamp(cursor.getLong(offset + 2));
        entity.setLastTimeStamp(cursor.getLong(offset + 3));
        entity.setLastTimeUsed(cursor.getLong(offset + 4));
        entity.setTotalTimeInFor(cursor.getLong(offset + 5));
        entity.setLaunchCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAppName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecordDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setNotificationCount(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UsageStatsModel entity, long rowId) {
        // Copies SQLite's row id into the entity so later updates, deletes and getKey find the
        // row. For example, an insert that yields row id 42 sets id to 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UsageStatsModel entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UsageStatsModel entity) {
        // A new entity whose id is still null reports no key until updateKeyAfterInsert or
        // readEntity sets one.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this type are mutable through setters, as the in-place readEntity shows, so
        // AbstractDao is told they can be updated.
        return true;
    }
    
}
