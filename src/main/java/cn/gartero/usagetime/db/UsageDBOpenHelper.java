/*
 * Sets up the SQLite schema through greenDAO and migrates older databases one step at a time.
 * Creation lets the parent build its tables and then adds two raw-SQL tables. An upgrade runs
 * every migration newer than the stored version, oldest first, so a database several versions
 * behind gets each change in order.
 */
package cn.gartero.usagetime.db;

import android.content.Context;

import cn.gartero.usagetime.model.DaoMaster;
import cn.gartero.usagetime.model.LockModelDao;

import org.greenrobot.greendao.database.Database;

public class UsageDBOpenHelper extends DaoMaster.OpenHelper {

    public UsageDBOpenHelper(Context context, String name) {
        super(context, name);
    }


    @Override
    public void onCreate(Database db) {
        super.onCreate(db);
        // New databases also need the raw-SQL tables from the version 5 step; "if not exists"
        // stops this from failing if a table of that name is already there.
        upgradeV5(db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Apply only the migrations the old schema has not received yet
        if (oldVersion <= 2) {
            upgradeV3(db);
        }
        // A database at version 3 or 4 skips the STATUS step and starts here. A version 5 database
        // starts at the next check and runs the version 6, 7, 8 and 9 steps in that order.
        if (oldVersion <= 4) {
            upgradeV5(db);
        }
        if (oldVersion <= 5) {
            upgradeV6(db);
        }
        if (oldVersion <= 6) {
            upgradeV7(db);
        }
        if (oldVersion <= 7) {
            upgradeV8(db);
        }
        if (oldVersion <= 8) {
            upgradeToV9(db);
        }
    }

    /**
     * SQLite rejects ADD COLUMN for a column that already exists, so each ALTER step must run only
     * once, which the version checks above ensure.
     */
    private void upgradeV3(Database database) {
        //添加记录APP状态的字段
        database.execSQL("ALTER TABLE USAGE_STATS_MODEL ADD COLUMN STATUS INT;");
    }

    private void upgradeV5(Database database) {
        //应用类型记录表
        database.execSQL("create table  if not exists ut_appinfo(\n" +
                "  PKG_NAME   varchar(100) null,\n" +
                "  APP_TYPE   int(2)       null\n" +
                ");");
        //应用类型配置表
        database.execSQL("create table  if not exists ut_apptype(\n" +
                "  ID        int auto_increment\n" +
                "    primary key,\n" +
                "  TYPE_NAME varchar(100) null\n" +
                ");");
    }

    private void upgradeV6(Database database) {
        //添加记录APP 通知数量的字段
        database.execSQL("ALTER TABLE USAGE_STATS_MODEL ADD COLUMN NOTIFICATION_COUNT INT;");
    }

    private void upgradeV7(Database database) {
        //对应服务器的对象ID
        database.execSQL("ALTER TABLE USAGE_DATE_MODEL ADD COLUMN SERVER_ID INT;");
    }

    private void upgradeV8(Database database) {
        //记录无需限制的时间段
        database.execSQL("ALTER TABLE USAGE_LIMIT_MODEL ADD COLUMN IGNORE_DATA_STR TEXT;");
    }

    private void upgradeToV9(Database database) {
        // Passing true adds IF NOT EXISTS, so an existing table is left unchanged.
        LockModelDao.createTable(database, true);
    }
}
