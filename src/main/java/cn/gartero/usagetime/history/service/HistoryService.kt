/*
 * Reads per-app usage rows for one record date from the local usage database, and
 * getUsageStatistics totals them into three figures. Each query opens its own helper and writable
 * database, copies the matching rows with STATUS 0 into UsageStatsModel objects, and closes the
 * database before returning. All three methods are @Synchronized on the HistoryService object, so
 * only one runs at a time. getUsageStatistics calls getUsage while holding that lock, which works
 * because the lock is reentrant.
 */
package cn.gartero.usagetime.history.service

import android.database.Cursor

import cn.gartero.usagetime.UsageTimeApplication
import cn.gartero.usagetime.db.UsageDBOpenHelper
import cn.gartero.usagetime.model.UsageStatsModel

import org.greenrobot.greendao.database.Database

object HistoryService {
    @Synchronized
    fun getAppUsage(dateStr: String, packageName: String): MutableList<UsageStatsModel> {
        val models: MutableList<UsageStatsModel> = ArrayList<UsageStatsModel>()
        val helper = UsageDBOpenHelper(UsageTimeApplication.getInstance(), "usage-db")
        val db: Database = helper.getWritableDb()
        var cursor: Cursor? = db.rawQuery(
                "select distinct PACKAGE_NAME, TOTAL_TIME_IN_FOR, LAUNCH_COUNT, APP_NAME, LAST_TIME_USED, NOTIFICATION_COUNT from USAGE_STATS_MODEL where RECORD_DATE = ? and STATUS = ? and PACKAGE_NAME = ?",
                arrayOf(dateStr, 0.toString(), packageName))
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val model = UsageStatsModel()
                // Columns are found by name in the result, so their order in the select list does
                // not matter.
                model.totalTimeInFor = cursor.getLong(cursor.getColumnIndex("TOTAL_TIME_IN_FOR"))
                model.launchCount = cursor.getInt(cursor.getColumnIndex("LAUNCH_COUNT"))
                model.packageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"))
                model.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"))
                model.lastTimeUsed = cursor.getLong(cursor.getColumnIndex("LAST_TIME_USED"))
                model.notificationCount = cursor.getInt(cursor.getColumnIndex("NOTIFICATION_COUNT"))
                models.add(model)
            }
            cursor.close()
        }
        db.close()
        return models
    }

    @Synchronized
    fun getUsage(dateStr: String): List<UsageStatsModel> {
        val models: MutableList<UsageStatsModel> = ArrayList<UsageStatsModel>()
        val helper = UsageDBOpenHelper(UsageTimeApplication.getInstance(), "usage-db")
        val db: Database = helper.getWritableDb()
        var cursor: Cursor? = db.rawQuery(
                "select distinct PACKAGE_NAME, TOTAL_TIME_IN_FOR, LAUNCH_COUNT, APP_NAME, LAST_TIME_USED, NOTIFICATION_COUNT from USAGE_STATS_MODEL where RECORD_DATE = ? and STATUS = ?",
                arrayOf(dateStr, 0.toString()))
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val model = UsageStatsModel()
                model.totalTimeInFor = cursor.getLong(cursor.getColumnIndex("TOTAL_TIME_IN_FOR"))
                model.launchCount = cursor.getInt(cursor.getColumnIndex("LAUNCH_COUNT"))
                model.packageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"))
                model.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"))
                model.lastTimeUsed = cursor.getLong(cursor.getColumnIndex("LAST_TIME_USED"))
                model.notificationCount = cursor.getInt(cursor.getColumnIndex("NOTIFICATION_COUNT"))
                models.add(model)
            }
            cursor.close()
        }
        db.close()
        return models
    }

    /**
     * 得到某个特点日期的使用时长，打开次数，通知条数
     * @param dateStr
     * @return res[0]使用时长  res[1]打开数  res[2]通知数
     */
    @Synchronized
    fun getUsageStatistics(dateStr: String): MutableList<Long> {
        val res: MutableList<Long> = ArrayList<Long>()
        val list = getUsage(dateStr)
        var useTimeADay = 0
        // 使用时长
        for (m in list) {
            // Each total is converted to Int before it is added. For rows of 1000 and 2500, the
            // first entry becomes 3500.
            useTimeADay += m.totalTimeInFor.toInt()
        }
        res.add(useTimeADay.toLong())

        // 打开数
        var launchCount = 0
        for (m in list) {
            // launchCount must be non-null on every row, since !! throws NullPointerException
            // otherwise.
            launchCount += m.launchCount!!
        }
        res.add(launchCount.toLong())

        // 通知条数
        var notificationCount = 0
        for (m in list) {
            notificationCount += m.notificationCount
        }
        res.add(notificationCount.toLong())

        // The list always has three entries in the documented order, and an empty day gives 0, 0,
        // 0.
        return res
    }
}
