/*
 * Checks the greenDAO schema: the tables in the application's database, the upgrade of databases
 * left by older app versions, and the DAO methods for categories and usage limits. The upgrade
 * test writes old tables by hand with plain SQLiteDatabase and stamps a schema version. It then
 * opens the same file through UsageDBOpenHelper, so the upgrade runs on real rows.
 */
package cn.gartero.usagetime.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.UsageStatsModel;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private static List<String> names(Database db, String sql) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) names.add(cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
        return names;
    }

    @Test
    public void aFreshInstallHasEveryTable() {
        List<String> tables = names(UsageTimeApplication.getInstance().getDb(), "select name from sqlite_master where type = 'table'");
        // Only the required names are checked; extra tables do not fail it.
        assertTrue(tables.containsAll(List.of("USAGE_STATS_MODEL", "USAGE_LIMIT_MODEL", "LOCK_MODEL", "ut_appinfo", "ut_apptype")));
    }

    @Test
    public void anOlderSchemaIsUpgradedAndKeepsItsRows() {
        // The tables as versions 2 and 4 of the app left them; STATUS came with version 3.
        for (int version : new int[]{2, 4}) {
            SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("old-db-" + version, 0, null);
            // Version 2 lacks STATUS and version 4 has it, so the upgrade runs from both shapes.
            old.execSQL("CREATE TABLE USAGE_STATS_MODEL (_id INTEGER PRIMARY KEY AUTOINCREMENT, PACKAGE_NAME TEXT, FIRST_TIME_STAMP INTEGER NOT NULL,"
                    + " LAST_TIME_STAMP INTEGER NOT NULL, LAST_TIME_USED INTEGER NOT NULL, TOTAL_TIME_IN_FOR INTEGER NOT NULL, LAUNCH_COUNT INTEGER,"
                    + " APP_NAME TEXT, RECORD_DATE TEXT" + (version > 2 ? ", STATUS INT" : "") + ")");
            old.execSQL("CREATE TABLE USAGE_LIMIT_MODEL (_id INTEGER PRIMARY KEY AUTOINCREMENT, PKG_NAME TEXT, USAGE_LIMIT INTEGER NOT NULL)");
            old.execSQL("CREATE TABLE USAGE_DATE_MODEL (_id INTEGER PRIMARY KEY AUTOINCREMENT, TIME INTEGER, TOTAL_USAGE_TIME INTEGER NOT NULL)");
            // The row leaves STATUS and NOTIFICATION_COUNT unset, to show what the upgrade fills
            // in.
            old.execSQL("INSERT INTO USAGE_STATS_MODEL (_id, PACKAGE_NAME, FIRST_TIME_STAMP, LAST_TIME_STAMP, LAST_TIME_USED, TOTAL_TIME_IN_FOR,"
                    + " LAUNCH_COUNT, APP_NAME, RECORD_DATE) VALUES (1, 'com.example.reader', 0, 0, 5, 600000, 3, 'Reader', '2026.01.02')");
            // Sets the SQLite user_version that the open helper compares with its own schema
            // version to decide on an upgrade.
            old.setVersion(version);
            old.close();

            UsageDBOpenHelper helper = new UsageDBOpenHelper(RuntimeEnvironment.getApplication(), "old-db-" + version);
            // Opening the database for writing is what runs the upgrade.
            Database db = helper.getWritableDb();

            // Tables that these older versions lacked must now exist.
            assertTrue(names(db, "select name from sqlite_master where type = 'table'").containsAll(List.of("LOCK_MODEL", "ut_appinfo", "ut_apptype")));
            assertTrue(names(db, "pragma table_info(USAGE_STATS_MODEL)").containsAll(List.of("STATUS", "NOTIFICATION_COUNT")));
            assertTrue(names(db, "pragma table_info(USAGE_LIMIT_MODEL)").contains("IGNORE_DATA_STR"));
            assertTrue(names(db, "pragma table_info(USAGE_DATE_MODEL)").contains("SERVER_ID"));
            // Reading through a new DaoMaster on the upgraded database shows that the old row maps
            // onto the current entity.
            List<UsageStatsModel> rows = new cn.gartero.usagetime.model.DaoMaster(db).newSession().getUsageStatsModelDao().loadAll();
            assertEquals(1, rows.size());
            assertEquals(600000L, rows.get(0).getTotalTimeInFor());
            // The upgraded row gets 0 in the column it never had.
            assertEquals(0, rows.get(0).getNotificationCount());
            // Closing the helper releases this database before the loop builds the next one.
            helper.close();
        }
    }

    @Test
    public void categoriesAreAddedAssignedAndRemoved() {
        UsageStateDAO dao = UsageStateDAO.getInstance();
        // Category ids start at 1 and count up.
        int study = dao.addCategory("学习");
        int games = dao.addCategory("游戏");
        assertEquals(1, study);
        assertEquals(2, games);

        dao.updateAppCategory("com.example.reader", study);
        // Assigning a second category replaces the first, so the app ends up only under games.
        dao.updateAppCategory("com.example.reader", games);
        CategoryModel category = dao.getCategoryByPkgName("com.example.reader");
        assertEquals(games, category.getCategoryId());
        assertEquals("游戏", category.getCategoryName());
        assertEquals(1, dao.getAppsByCategory(category).size());

        dao.removeCategory(study);
        assertEquals(1, dao.getCategories().size());
        // The id after removing category 1 is 3, not 1; removed ids are not handed out again.
        assertEquals(games + 1, dao.addCategory("阅读"));
    }

    @Test
    public void limitsAreInsertedQueriedAndDeleted() {
        UsageStateDAO dao = UsageStateDAO.getInstance();
        UsageLimitModel limit = new UsageLimitModel();
        limit.setPkgName("usagetime_all.apk.888");
        limit.setUsageLimit(2 * 3600_000L);
        dao.insertUsageLimit(limit);

        UsageLimitModel stored = dao.queryUsageLimit("usagetime_all.apk.888");
        assertEquals(2 * 3600_000L, stored.getUsageLimit());
        stored.setUsageLimit(3600_000L);
        dao.updateUsageLimit(stored);
        // The update was stored, so the only limit left now holds one hour.
        assertEquals(3600_000L, dao.queryAllUsageLimit().get(0).getUsageLimit());

        dao.delUsageLimit("usagetime_all.apk.888");
        assertNull(dao.queryUsageLimit("usagetime_all.apk.888"));
        assertTrue(dao.queryAllUsageLimit().isEmpty());
    }
}
