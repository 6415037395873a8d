/*
 * Keeps per-app usage records by bridging Android's UsageStatsManager event stream and a greenDAO
 * SQLite database, and also manages app categories and per-app usage limits. For a calendar day it
 * reads raw events, copies them into StatisticEvent objects and can archive them as one JSON
 * object per line in a per-day file. StatisticUtils turns those events into UsageStatsModel rows,
 * which are stored and queried by a "yyyy.MM.dd" date string. Categories live in the ut_apptype
 * and ut_appinfo tables and are handled with raw SQL, while limits go through the greenDAO query
 * builder. The static todayDateStr is reset on every getInstance call, and every "today" query
 * reads it. The timeline and hourly readers fall back to the archived day file when the system
 * returns no events.
 */
package cn.gartero.usagetime.dao;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.usagetime.model.DaoSession;
import cn.gartero.usagetime.model.TimeLineModel;
import cn.gartero.usagetime.model.UEventModel;
import cn.gartero.usagetime.model.UsageHourModel;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.UsageLimitModelDao;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UsageStatsModelDao;
import cn.gartero.usagetime.model.UsageTypeModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.StringUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

import org.greenrobot.greendao.database.Database;

/**
 * A single shared instance. Methods that read system events or rewrite stored rows are
 * synchronized on it, so those calls run one at a time and cannot interleave a delete-then-insert
 * cycle.
 */
public class UsageStateDAO {

    private static final String TAG = "yichao:UsageStateDAO";

    private static final int USAGE_TIME_LIMIT = 2000;

    /**
     * Created on the first getInstance call and reused after that; the constructor is private, so
     * getInstance is the only way to get one.
     */
    private static UsageStateDAO instance = null;

    /**
     * Date key for every "today" query. It is null until getInstance is first called. It is
     * recomputed from the clock only inside getInstance, so after midnight it keeps the previous
     * day until getInstance runs again.
     */
    private static String todayDateStr;

    /**
     * Format of the RECORD_DATE column values and of the date strings callers pass in. It uses a
     * fixed locale, so the zero-padded digits do not depend on the device language.
     */
    public static DateFormat recordDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);

    /**
     * Used only to make timestamps readable in log lines; it has no effect on stored data.
     */
    public static DateFormat logDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Fetched from the application on every call rather than cached, so all methods share whatever
     * session the application currently holds.
     */
    private DaoSession getDaoSession() {
        return UsageTimeApplication.getInstance().getDaoSession();
    }

    public static UsageStateDAO getInstance() {
        if (instance == null) {
            instance = new UsageStateDAO();
        }
        // Runs on every call, not only the first, so any call to getInstance refreshes the "today"
        // key that the today queries use.
        todayDateStr = recordDateFormat.format(new Date());
        return instance;
    }

    public static String getTodayDateStr() {
        return todayDateStr;
    }

    private UsageStateDAO() {
    }

    /**
     * Returns the first stored row for the package on the given date, or null when the package
     * name is null or empty or no row matches. Rows with any status count.
     */
    private UsageStatsModel isExistInDB(String pkgName, String dateStr) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        DaoSession session = getDaoSession();
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.PackageName.eq(pkgName))
                .where(UsageStatsModelDao.Properties.RecordDate.eq(dateStr)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Runs a raw query with positional "?" arguments and returns the open cursor. The caller must
     * close it, as getAppUsagetimeByType does.
     */
    private Cursor runSql(String sql, String... selectionArgs) {
        Cursor cursor;
        Database database = this.getDaoSession().getDatabase();
        cursor = database.rawQuery(sql, selectionArgs);
        return cursor;
    }

    /**
     * Formats an epoch-millisecond timestamp with logDateFormat for the per-event debug log.
     */
    private static String timeStr(long time) {
        return logDateFormat.format(new Date(time));
    }

    /**
     * Categories
     */

    /**
     * @param name category name
     * @return categoryId
     */
    public int addCategory(String name) {
        // Computes the next category id as max(ID) + 1 over ut_apptype. For example, if the
        // largest id is 7, the new category gets 8.
        Database database = this.getDaoSession().getDatabase();
        Cursor cur = database.rawQuery("select max(ID) as maxId from " + "ut_apptype", new String[] {});
        int id = -1;
        // An aggregate select returns a single row, so the id is read from that row. If no row
        // comes back, id stays -1.
        if (cur.getCount() == 1) {
            cur.moveToNext();
            id = cur.getInt(cur.getColumnIndex("maxId"));
        }
        cur.close();
        // A negative id aborts the insert and -1 is returned, so callers must check for -1 before
        // using the result.
        if (id < 0) {
            return -1;
        }
        id++;

        StringBuilder insertSQL = new StringBuilder();
        insertSQL.append("insert into ")
                .append("ut_apptype").append(" (")
                .append("ID").append(", ")
                .append("TYPE_NAME").append(") ")
                .append("values")
                .append(" (?, ?);");
        // The id and name are bound through placeholders, so a name containing quotes is stored as
        // given. Two concurrent calls could read the same max and try to insert the same id.
        database.execSQL(insertSQL.toString(), new Object[] {id, name});
        return id;
    }


    /**
     * @param dateStr 日期
     */
    public synchronized void delRecordByDateStr(String dateStr) {
        // Removes every UsageStatsModel row for the date, whatever its status and including the
        // unlock pseudo-row. Entities already loaded in the session are not detached, so cached
        // objects may still be held in memory after their rows are gone.
        DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
        session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(dateStr)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void delUsageLimit(String pkgName) {
        DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
        // Deletes every limit row for the package, so duplicates are removed together. A package
        // with no limit is a no-op.
        session.queryBuilder(UsageLimitModel.class).where(UsageLimitModelDao.Properties.PkgName.eq(pkgName))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Reads only what is stored and does not pull fresh data from the system. It keeps today's
     * normal-status rows, drops the unlock pseudo-package, and sorts by foreground time, longest
     * first.
     */
    public List<UsageStatsModel> getAllTodayUsageState() {
        DaoSession session = getDaoSession();
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(todayDateStr))
                .where(UsageStatsModelDao.Properties.Status.eq(UsageStatsModel.STATUS_NORMAL))
                .where(UsageStatsModelDao.Properties.PackageName.notEq(UsageStatsModel.UNLOCK_TIME)).orderDesc(UsageStatsModelDao.Properties.TotalTimeInFor).list();
        return list;
    }

    /**
     * Same filter as getAllTodayUsageState, sorted by launch count, most launched first.
     */
    public List<UsageStatsModel> getAllTodayUsageStateByLaunchCount() {
        DaoSession session = getDaoSession();
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(todayDateStr))
                .where(UsageStatsModelDao.Properties.Status.eq(UsageStatsModel.STATUS_NORMAL))
                .where(UsageStatsModelDao.Properties.PackageName.notEq(UsageStatsModel.UNLOCK_TIME)).orderDesc(UsageStatsModelDao.Properties.LaunchCount).list();
        return list;
    }

    public List<UsageStatsModel> getAllTodayUsageStateByNotificationCount() {
        DaoSession session = getDaoSession();
        // Apps with no notifications are left out here, unlike the other two today lists, so this
        // list can be shorter.
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(todayDateStr))
                .where(UsageStatsModelDao.Properties.Status.eq(UsageStatsModel.STATUS_NORMAL))
                .where(UsageStatsModelDao.Properties.PackageName.notEq(UsageStatsModel.UNLOCK_TIME))
                .where(UsageStatsModelDao.Properties.NotificationCount.gt(0))
                .orderDesc(UsageStatsModelDao.Properties.NotificationCount).list();
        return list;
    }


    /**
     * @param needRecord false -> just return statisticEvents, true -> return statistcEvents and record the events to the file
     */
    public synchronized HashMap<String, UsageStatsModel> getAndRecordUsageStatsModel(Date date, boolean needRecord) {
        // Builds the day window from the date's own day in the default time zone. Milliseconds are
        // not cleared, so both ends keep the input's millisecond field. For example, an input at
        // 14:03:07.250 gives 00:00:00.250 to 23:59:59.250.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long startTime = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long endTime = cal.getTimeInMillis();


        MyLogger.i(TAG, "==================== getAndRecordUsageStatsModel ==================== ");
        MyLogger.i(TAG, "getAndRecordUsageStatsModel is called, date:" + recordDateFormat.format(date) + ", record:" + needRecord + ", startTime:" + logDateFormat.format(new Date(startTime)) + ", endTime:" + logDateFormat.format(new Date(endTime)));
        UsageStatsManager manager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        // Asks the system for every event in the window. Each event is copied into a
        // StatisticEvent holding only package, event type and timestamp, which is also the shape
        // written to the day file.
        UsageEvents events = manager.queryEvents(startTime, endTime);
        List<StatisticEvent> statisticEvents = new ArrayList<>();
        while (events.hasNextEvent()) {
            // A fresh Event object is used each time because getNextEvent fills the object it is
            // given. Reusing one object would make every list entry share the last event's values.
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            StatisticEvent statisticEvent = new StatisticEvent();
            statisticEvent.mPackage = event.getPackageName();
            statisticEvent.mEventType = event.getEventType();
            statisticEvent.mTimeStamp = event.getTimeStamp();
            statisticEvents.add(statisticEvent);
        }

        MyLogger.i(TAG, "getAndRecordUsageStatsModel get data from system, statisticEvents.size():" + statisticEvents.size());

        // Archiving happens only when the caller asks for it and the system returned events, so an
        // empty query never creates or wipes a day file.
        if (needRecord && statisticEvents.size() > 0) {
            File dateFile = StatisticEvent.getFilePath(date);
            MyLogger.i(TAG, "getAndRecordUsageStatsModel dateFile: " + dateFile.getAbsolutePath());

            boolean needRecordEvent = false;
            // A missing file is always written. For a past day whose file already exists,
            // needRecordEvent stays false and the earlier archive is kept.
            if (!dateFile.exists()) {
                MyLogger.i(TAG, "getAndRecordUsageStatsModel dateFile not exist");
                needRecordEvent = true;
            }
            boolean isToday = recordDateFormat.format(date).equals(recordDateFormat.format(new Date()));
            // Today's file is deleted and rewritten on every recording call because today's event
            // list is still growing, and the newest query holds all of it.
            if (isToday && statisticEvents.size() > 0) {
                if (dateFile.exists()) {
                    MyLogger.i(TAG, "getAndRecordUsageStatsModel isToday, dateFile exist, will delete");
                    dateFile.delete();
                }
                needRecordEvent = true;
            }
            MyLogger.i(TAG, "getAndRecordUsageStatsModel needRecordEvent:" + needRecordEvent + ", isToday:" + isToday);

            if (needRecordEvent) {
                try {
                    File file = new File(Configs.getStatisticEventDir(), StatisticEvent.getFileName(date));
                    // createNewFile returns false when the file already exists. The thrown
                    // exception skips the write and is only logged, so no duplicate lines are
                    // appended.
                    boolean creaSuccess = file.createNewFile();
                    if (!creaSuccess) {
                        throw new Exception("create dateFile failed");
                    }
                    Gson gson = new Gson();
                    // Opened in append mode and written one Gson object per line. The timeline and
                    // hourly readers depend on this line-per-event layout when they read the file
                    // back.
                    try (FileOutputStream outputStream = new FileOutputStream(file, true);
                         OutputStreamWriter writer = new OutputStreamWriter(outputStream)) {
                        for (StatisticEvent event : statisticEvents) {
                            writer.append(gson.toJson(event));
                            writer.append("\n");
                        }
                        writer.flush();
                    }
                    MyLogger.i(TAG, "getAndRecordUsageStatsModel record success");
                } catch (Exception e) {
                    // A failed archive is only logged. The usage map is still built and returned
                    // from the in-memory events.
                    MyLogger.e(TAG, "record event failed", e);
                }
            }
        }

        // StatisticUtils turns the raw events, measured from the day's start, into a map of
        // per-package models. getTodayUsageState stores these models as rows.
        return StatisticUtils.dealNewStatisticEvent(startTime, statisticEvents);
    }


    /**
     * Sums foreground time per category for a date. The left joins keep apps that have no
     * ut_appinfo row, or whose type row is missing; ifnull gives them id 0 and the fallback name
     * literal, so they form one group.
     */
    public List<UsageTypeModel> getAppTypeUsagetime(String dateStr) {
        List<UsageTypeModel> list = new ArrayList<>();
        Database db = getDaoSession().getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select ")
                .append("ifnull(").append("at.ID").append(", 0) as typeId, ")
                .append("ifnull(").append("at.TYPE_NAME").append(", \"").append("\u5176\u4ed6").append("\") as typeName, ")
                .append("sum(us.TOTAL_TIME_IN_FOR) as usagetime ")
                .append("from ").append("USAGE_STATS_MODEL").append(" us ")
                .append("left join ").append("ut_appinfo").append(" ai ")
                .append("on us.PACKAGE_NAME = ai.PKG_NAME ")
                .append("left join ").append("ut_apptype").append(" at ")
                .append("on ai.APP_TYPE = at.ID ")
                .append("where us.RECORD_DATE = ? ")
                .append("and us.STATUS = 0 ")
                .append("group by at.ID ")
                .append("order by usagetime desc;");
        // The date is bound as a parameter. Groups come out ordered by summed time, largest first.
        Cursor cur = db.rawQuery(sql.toString(), new String[] {dateStr});
        while (cur.moveToNext()) {
            UsageTypeModel model = new UsageTypeModel();
            int id = cur.getInt(0);
            model.setTypeId(id);
            // Id 0 always gets the fallback literal, so the uncategorized group is labelled the
            // same way even when the column name is null.
            model.setTypeName(id == 0 ? "\u5176\u4ed6" : cur.getString(1));
            model.setUsagetimel(cur.getLong(2));
            list.add(model);
        }
        cur.close();
        return list;
    }


    /**
     * Returns at most 5 rows for one package and date, longest foreground time first. Status is
     * not filtered, so rows of every status appear.
     */
    public List<UsageStatsModel> getAppUsageStatus(String pkgName, String dateStr) {
        DaoSession session = getDaoSession();
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class)
                .where(UsageStatsModelDao.Properties.PackageName.eq(pkgName))
                .where(UsageStatsModelDao.Properties.RecordDate.eq(dateStr))
                .orderDesc(UsageStatsModelDao.Properties.TotalTimeInFor)
                .limit(5).list();
        return list;
    }

    /**
     * @return order by totalTime desc
     */
    public List<UsageStatsModel> getAppUsagetimeByType(int typeId, String dateStr) {
        // Lists one category's apps for a date. The WHERE clause filters on the typeId alias,
        // which is the ifnull result, so passing 0 selects the apps that getAppTypeUsagetime
        // groups under id 0. typeId is an int, so it is added to the SQL as a number.
        List<UsageStatsModel> list = new ArrayList<>();
        String sql = "select us.PACKAGE_NAME as pkgName, us.APP_NAME as appName, us.LAST_TIME_USED as lastTimeUsed, us.TOTAL_TIME_IN_FOR as totalTime, us.LAUNCH_COUNT as launchCount, " +
                "ifnull(at.ID, 0) as typeId, ifnull(at.TYPE_NAME, \"" + "\u5176\u4ed6" + "\") as typeName " +
                "from USAGE_STATS_MODEL us " +
                "left join ut_appinfo ai " +
                "on us.PACKAGE_NAME = ai.PKG_NAME " +
                "left join ut_apptype at " +
                "on ai.APP_TYPE = at.ID " +
                "where us.RECORD_DATE = ? " +
                "and typeId = " + typeId + " " +
                "and us.STATUS = 0 " +
                "order by totalTime desc;";

        // String.valueOf turns a null dateStr into the text "null", which matches no stored date,
        // so the list comes back empty instead of failing.
        Cursor cursor = this.runSql(sql, String.valueOf(dateStr));
        while (cursor.moveToNext()) {
            String pkgName = cursor.getString(0);
            // The unlock pseudo-package is dropped here in Java because the SQL does not exclude
            // it.
            if (UsageStatsModel.UNLOCK_TIME.equals(pkgName)) {
                continue;
            }
            // Only the package, app name, last-used time, total time and launch count are copied.
            // The type columns are selected only for the filter and are not set on the model.
            UsageStatsModel model = new UsageStatsModel();
            model.setPackageName(cursor.getString(0));
            model.setAppName(cursor.getString(1));
            model.setLastTimeUsed(cursor.getLong(2));
            model.setTotalTimeInFor(cursor.getLong(3));
            model.setLaunchCount(cursor.getInt(4));
            list.add(model);
        }
        cursor.close();
        return list;
    }


    public List<UsageStatsModel> getAppsByCategory(CategoryModel cat) {
        // A null category gives null rather than an empty list, so callers must check both cases.
        if (cat == null) {
            return null;
        }
        List<UsageStatsModel> list = new ArrayList<>();
        Database db = getDaoSession().getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ")
                .append("ut_appinfo")
                .append(" where ")
                .append("APP_TYPE")
                .append(" = ?");
        // Each returned model has only its package name set. The time and count fields are left at
        // their defaults.
        Cursor cur = db.rawQuery(sql.toString(), new String[] {cat.getCategoryId() + ""});
        while (cur.moveToNext()) {
            UsageStatsModel model = new UsageStatsModel();
            model.setPackageName(cur.getString(cur.getColumnIndex("PKG_NAME")));
            list.add(model);
        }
        cur.close();
        return list;
    }

    public List<CategoryModel> getCategories() {
        List<CategoryModel> list = new ArrayList<>();
        Database db = getDaoSession().getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ")
                .append("ut_apptype")
                .append(";");
        // Returns every row of ut_apptype in the table's natural order, with no sorting.
        Cursor cur = db.rawQuery(sql.toString(), new String[] {});
        while (cur.moveToNext()) {
            CategoryModel model = new CategoryModel();
            model.setCategoryId(cur.getInt(cur.getColumnIndex("ID")));
            model.setCategoryName(cur.getString(cur.getColumnIndex("TYPE_NAME")));
            list.add(model);
        }
        cur.close();
        return list;
    }

    /**
     * Joins the app's ut_appinfo row to its type. A model is built only when exactly one row
     * matches. An unknown package, or more than one row, gives null.
     */
    public CategoryModel getCategoryByPkgName(String pkgName) {
        Database db = getDaoSession().getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ")
                .append("ut_appinfo").append(" as i")
                .append(" left join ").append("ut_apptype").append(" as t")
                .append(" on i.").append("APP_TYPE")
                .append(" = t.").append("ID")
                .append(" where ").append("PKG_NAME").append(" = ?")
                .append(";");
        Cursor cur = db.rawQuery(sql.toString(), new String[] {pkgName});
        CategoryModel model = null;
        if (cur.getCount() == 1) {
            cur.moveToNext();
            model = new CategoryModel();
            // With the left join, an app whose APP_TYPE matches no type row still yields one row,
            // with a null TYPE_NAME.
            model.setCategoryName(cur.getString(cur.getColumnIndex("TYPE_NAME")));
            model.setCategoryId(cur.getInt(cur.getColumnIndex("ID")));
        }
        cur.close();
        return model;
    }

    public List<UsageStatsModel> getTodayTopUsageState() {
        // Refreshes today's stored rows from the system first, recording events and replacing
        // rows, so the top-five list reflects the latest usage.
        getTodayUsageState();
        DaoSession session = getDaoSession();
        // Up to 5 of today's normal-status apps, longest foreground time first, without the unlock
        // pseudo-package.
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(todayDateStr))
                .where(UsageStatsModelDao.Properties.Status.eq(UsageStatsModel.STATUS_NORMAL))
                .where(UsageStatsModelDao.Properties.PackageName.notEq(UsageStatsModel.UNLOCK_TIME))
                .orderDesc(UsageStatsModelDao.Properties.TotalTimeInFor)
                .limit(5)
                .list();
        return list;
    }

    public long getTodayTotalLaunchCount() {
        // The date is placed into the SQL text from todayDateStr, so the result follows whatever
        // day getInstance last set. STATUS == 0 is SQLite's equality test, the same as = 0.
        String sql = "select sum(LAUNCH_COUNT) from USAGE_STATS_MODEL where RECORD_DATE = '" + todayDateStr + "' and STATUS == 0;";
        Cursor cursor = this.getDaoSession().getDatabase().rawQuery(sql, new String[] {});
        // Returns -1 when there is no cursor or the aggregate did not yield exactly one row;
        // otherwise it returns the summed launch count.
        long count = -1;
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                count = cursor.getLong(0);
            }
            cursor.close();
        }
        return count;
    }

    public long getTodayTotalTime() {
        // Same as getTotalTime for the day that getInstance last recorded as today.
        return getTotalTime(todayDateStr);
    }

    public UsageStatsModel getTodayUsageState(String pkgName) {
        DaoSession session = getDaoSession();
        // Returns a row only when exactly one exists for the package today. Duplicates give null,
        // just as no row does.
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(todayDateStr)).where(UsageStatsModelDao.Properties.PackageName.eq(pkgName)).list();
        if (list != null && list.size() == 1) {
            return list.get(0);
        }
        return null;
    }

    /**
     * @param needRecord false -> just return statisticEvents, true -> return statistcEvents and record the events to the file
     */
    public synchronized HashMap<String, UsageStatsModel> getTodayUsageState(boolean needRecord) {
        // Reads today's events through getAndRecordUsageStatsModel. With needRecord, it then
        // replaces today's stored rows: first every row for todayDateStr is deleted, then each
        // non-null model in the map is inserted.
        long startTime = System.currentTimeMillis();
        MyLogger.i(TAG, "getTodayUsageState is called");
        HashMap<String, UsageStatsModel> map;
        try {
            DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
            // The event day comes from a fresh Date, while the delete uses todayDateStr. The two
            // match only when getInstance was called on the same day.
            Date today = new Date();
            map = getAndRecordUsageStatsModel(today, needRecord);
            if (needRecord) {
                delRecordByDateStr(todayDateStr);
                Set<String> set = map.keySet();
                for (String pkgName : set) {
                    UsageStatsModel model = map.get(pkgName);
                    if (model != null) {
                        session.insert(model);
                    }
                }
            }
        } catch (Exception e) {
            MyLogger.e(e);
            MyLogger.i(TAG, "getTodayUsageState is called end: time:" + (System.currentTimeMillis() - startTime) + "ms");
            return null;
        }
        return map;
    }

    public void getTodayUsageState() {
        // The no-argument form always records: it archives events and rewrites today's rows.
        getTodayUsageState(true);
    }

    /**
     * Counts the daily UsageStats buckets the system reports for today. Returns 0 when the query
     * throws, so 0 means either no data or a failure.
     */
    public int getTodayUsageStateCount() {
        MyLogger.i("getTodayUsageStateCount is called");
        int result = 0;
        try {
            UsageStatsManager manager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar cal = Calendar.getInstance();
            // Only hour and minute are reset, so startTime keeps the current seconds and
            // milliseconds.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            long startTime = cal.getTimeInMillis();
            MyLogger.i(TAG, "startTime:" + logDateFormat.format(cal.getTime()));

            // Hour 24 is not a valid hour. The lenient Calendar rolls it over to the next day's
            // hour 0, so the window runs from today's midnight to tomorrow's, each with the same
            // seconds.
            cal.set(Calendar.HOUR_OF_DAY, 24);
            long endTime = cal.getTimeInMillis();
            MyLogger.i(TAG, "endTime:" + logDateFormat.format(cal.getTime()));

            // Daily buckets that overlap the window are returned, so list.size() is the number of
            // usage-stats entries, not a number of events.
            List<UsageStats> list = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
            MyLogger.i("getTodayUsageStateCount end : size:" + list.size());
            result = list.size();
        } catch (Exception e) {
            MyLogger.e(e);
        }
        return result;
    }

    public long getTotalTime(String dateStr) {
        String sql = "select sum(TOTAL_TIME_IN_FOR) from USAGE_STATS_MODEL where RECORD_DATE = ? and STATUS == 0;";
        Cursor cursor = this.getDaoSession().getDatabase().rawQuery(sql, new String[] {String.valueOf(dateStr)});
        long value = -1;
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                value = cursor.getLong(0);
            }
            cursor.close();
        }
        return value;
    }

    public List<UsageStatsModel> getUnlockUsageState() {
        DaoSession session = getDaoSession();
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(todayDateStr)).where(UsageStatsModelDao.Properties.PackageName.eq(UsageStatsModel.UNLOCK_TIME)).list();
        return list;
    }

    /**
     * Returns the raw event stream between two timestamps as UEventModel objects, in the order the
     * system gives them. Unlike the day-based readers it never reads or writes the archive file.
     */
    public synchronized List<UEventModel> getUsageEvent(long startTime, long endTime) {
        long beginTime = System.currentTimeMillis();
        MyLogger.i(TAG, "getUsageEvent is called: startTime:" + logDateFormat.format(new Date(startTime)) + ", endTime:" + logDateFormat.format(new Date(endTime)));
        UsageStatsManager manager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(startTime, endTime);
        List<UEventModel> eventModels = new ArrayList<>();
        while (events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            // Per-event debug logging is switched on only by the Configs.outputUsageLog flag.
            if (Configs.outputUsageLog) {
                MyLogger.i("yichao== getUsageStatsModel ", PackageUtils.getAppName(event.getPackageName()) + ", timeStamp:" + timeStr(event.getTimeStamp()) + ", event:" + event.getEventType() + ", isSys:" + PackageUtils.isSystemAppWithFilter(event.getPackageName()));
            }
            // An event is kept only if all three hold: it is not END_OF_DAY, its package is
            // non-empty, and PackageUtils does not flag it as a filtered system app. Everything
            // else goes to the logged "filter" branch.
            if (event.getEventType() != UsageEvents.Event.END_OF_DAY && !StringUtils.isEmpty(event.getPackageName()) && !PackageUtils.isSystemAppWithFilter(event.getPackageName())) {
                UEventModel model = new UEventModel();
                model.setPkgName(event.getPackageName());
                model.setEvent(event.getEventType());
                model.setTimeStamp(event.getTimeStamp());
                eventModels.add(model);
            } else {
                if (Configs.outputUsageLog) {
                    MyLogger.i("yichao== getUsageStatsModel ", "filter");
                }
            }
        }
        MyLogger.i(TAG, "getUsageEvent is called: end time:" + (System.currentTimeMillis() - beginTime) + "ms");
        return eventModels;
    }

    /**
     * Builds the raw per-session list for one day. Events come from the system, or from the
     * archived day file when the system returns none. The third argument passed to
     * dealNewStatisticEventToList is false here; getUsageTimeLine uses the two-argument form.
     */
    public synchronized List<UsageStatsModel> getUsageOriginTimeLine(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long startTime = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long endTime = cal.getTimeInMillis();

        MyLogger.i("getUsageTimeLine ", "date:" + recordDateFormat.format(date));
        UsageStatsManager manager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(startTime, endTime);
        List<StatisticEvent> statisticEvents = new ArrayList<>();
        while (events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            StatisticEvent statisticEvent = new StatisticEvent();
            statisticEvent.mPackage = event.getPackageName();
            statisticEvent.mEventType = event.getEventType();
            statisticEvent.mTimeStamp = event.getTimeStamp();
            statisticEvents.add(statisticEvent);
        }

        // The archive is read only when the system query returned nothing. Non-empty system
        // results always take priority, even over a fuller file.
        if (statisticEvents.isEmpty()) {
            MyLogger.i("getUsageTimeLine", "try read dateFile");
            try {
                File dateFile = StatisticEvent.getFilePath(date);
                if (dateFile.exists()) {
                    MyLogger.i("getUsageTimeLine", "dateFile exist:" + dateFile.getAbsolutePath());
                    Gson gson = new Gson();
                    try (Scanner scanner = new Scanner(dateFile)) {
                        while (scanner.hasNextLine()) {
                            // Each line of the day file is one Gson-serialized StatisticEvent,
                            // matching the layout written by getAndRecordUsageStatsModel.
                            StatisticEvent statisticEvent = gson.fromJson(scanner.nextLine(), StatisticEvent.class);
                            statisticEvents.add(statisticEvent);
                        }
                    }
                    MyLogger.i("getUsageTimeLine", "try read dateFile success, statisticEvent count:" + statisticEvents.size());
                } else {
                    MyLogger.i("getUsageTimeLine", "dateFile not exist");
                }
            } catch (Exception e) {
                MyLogger.e("getUsageTimeLine", "read dateFile failed");
                // On any read or parse failure the list is reset, so lines parsed before the bad
                // line are thrown away and the result is built from no events.
                statisticEvents = new ArrayList<>();
            }
        }

        return StatisticUtils.dealNewStatisticEventToList(startTime, statisticEvents, false);
    }

    /**
     * @return UsageStatsModels order by totalTime desc
     */
    public List<UsageStatsModel> getUsageStatsData(String dateStr) {
        DaoSession session = getDaoSession();
        // Same filter and order as getAllTodayUsageState, for any stored date instead of today.
        List<UsageStatsModel> list = session.queryBuilder(UsageStatsModel.class).where(UsageStatsModelDao.Properties.RecordDate.eq(dateStr)).where(UsageStatsModelDao.Properties.Status.eq(UsageStatsModel.STATUS_NORMAL)).where(UsageStatsModelDao.Properties.PackageName.notEq(UsageStatsModel.UNLOCK_TIME)).orderDesc(UsageStatsModelDao.Properties.TotalTimeInFor).list();
        return list;
    }

    /**
     * Splits one package's foreground time for a day into 24 hourly buckets. Each
     * foreground-to-background pair is added to the bucket of the hour it started in. For example,
     * foreground at 09:50 and background at 10:20 adds 30 minutes to bucket 9 and nothing to
     * bucket 10.
     */
    public synchronized List<UsageHourModel> getUsageStatsHour(String packageName, Date date) {
        MyLogger.i("getUsageStatsHour", recordDateFormat.format(date));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long startTime = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long endTime = cal.getTimeInMillis();

        UsageStatsManager manager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(startTime, endTime);
        List<UsageHourModel> list = new ArrayList<>();
        // Bucket i covers the range [i, i+1), so the list is always 24 entries long, even when the
        // package has no events.
        for (int i = 0; i < 24; i++) {
            UsageHourModel model = new UsageHourModel(i, i + 1);
            model.setPkgName(packageName);
            list.add(model);
        }
        UsageHourModel m = null;
        List<StatisticEvent> statisticEvents = new ArrayList<>();
        while (events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            // Events from other packages are skipped, so the file fallback below runs whenever
            // this package had no system events that day.
            if (!packageName.equals(event.getPackageName())) {
                continue;
            }
            StatisticEvent statisticEvent = new StatisticEvent();
            statisticEvent.mPackage = event.getPackageName();
            statisticEvent.mTimeStamp = event.getTimeStamp();
            statisticEvent.mEventType = event.getEventType();
            statisticEvents.add(statisticEvent);
        }

        if (statisticEvents.isEmpty()) {
            MyLogger.i("getUsageStatsHour", "try read dateFile");
            try {
                File dateFile = StatisticEvent.getFilePath(date);
                if (dateFile.exists()) {
                    MyLogger.i("getUsageStatsHour", "dateFile exist:" + dateFile.getAbsolutePath());
                    Gson gson = new Gson();
                    try (Scanner scanner = new Scanner(dateFile)) {
                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine();
                            // Lines from other packages are skipped. If a line fails to parse, the
                            // catch below does not clear the list, so events read before it still
                            // count.
                            if (!gson.fromJson(line, StatisticEvent.class).mPackage.equals(packageName)) {
                                continue;
                            }
                            StatisticEvent statisticEvent = gson.fromJson(line, StatisticEvent.class);
                            statisticEvents.add(statisticEvent);
                        }
                    }
                    MyLogger.i("getUsageStatsHour", "try read dateFile success, statisticEvent count:" + statisticEvents.size());
                } else {
                    MyLogger.i("getUsageStatsHour", "dateFile not exist");
                }
            } catch (Exception e) {
                MyLogger.e("getUsageStatsHour", "read dateFile failed");
            }
        }
        // starTime of -1 means no open foreground period. m holds the bucket chosen by the latest
        // foreground event.
        long starTime = -1;
        long time = -1;
        for (StatisticEvent event : statisticEvents) {
            // Another foreground event before a background event replaces the start time, so the
            // earlier open period is never counted.
            if (event.mEventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                starTime = event.mTimeStamp;
                // The hour text from DateFormatUtils.hourDateFormat is parsed as an int, and the
                // bucket whose range contains it becomes m.
                int timeHour = Integer.parseInt(DateFormatUtils.hourDateFormat.format(new Date(starTime)));
                for (int i = 0; i < 24; i++) {
                    if (timeHour < list.get(i).getRangeEndHour() && timeHour >= list.get(i).getRangeStartHour()) {
                        m = list.get(i);
                    }
                }
            }
            // A background event counts only when a foreground period is open. A background event
            // with no matching start, such as the first event of the day, is ignored.
            if (event.mEventType == UsageEvents.Event.MOVE_TO_BACKGROUND && starTime > 0) {
                time = event.mTimeStamp - starTime;
                // each foreground period is counted only once
                starTime = -1;
                // m is null only when no bucket matched the foreground hour. The duration is then
                // dropped with a warning.
                if (m == null) {
                    MyLogger.w("getUsageStatsHour", " hourModel is null!");
                    continue;
                }
                m.setUsageTime(m.getUsageTime() + time);
                MyLogger.i("getUsageStatsHour", "record:" + m.toString() + ", usageTime:" + PackageUtils.getAppUsageTime(m.getUsageTime()));
            }


        }
        return list;
    }

    /**
     * Older timeline over an arbitrary time range. It has no archive-file fallback, so it returns
     * an empty list when the system holds no events for the range.
     */
    @Deprecated
    public synchronized List<TimeLineModel> getUsageTimeLine(long startTime, long endTime) {
        MyLogger.i("yichao== getUsageTimeLine ", "startTime:" + logDateFormat.format(new Date(startTime)) + ", endTime:" + logDateFormat.format(new Date(endTime)));
        UsageStatsManager manager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(startTime, endTime);
        List<StatisticEvent> statisticEvents = new ArrayList<>();
        while (events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            StatisticEvent statisticEvent = new StatisticEvent();
            statisticEvent.mPackage = event.getPackageName();
            statisticEvent.mEventType = event.getEventType();
            statisticEvent.mTimeStamp = event.getTimeStamp();
            statisticEvents.add(statisticEvent);
        }

        List<UsageStatsModel> usageStatsModels = StatisticUtils.dealNewStatisticEventToList(startTime, statisticEvents);

        List<TimeLineModel> list = new ArrayList<>();
        // Holds the package of the most recently appended entry, so back-to-back sessions of the
        // same app merge into one entry.
        String preUsagePkg = "";
        for (UsageStatsModel model : usageStatsModels) {
            // Consecutive sessions of one package are summed into the last entry, and its start
            // time stays at the first session. For example, A 5 min, A 3 min, B 2 min, A 1 min
            // gives A 8, B 2, A 1.
            if (model.getPackageName().equals(preUsagePkg)) {
                TimeLineModel timeLineModel = list.get(list.size() - 1);
                TimeLineModel.Entry entry = timeLineModel.getEntry();
                entry.setUsagetime(entry.getUsagetime() + model.getTotalTimeInFor());
            } else {
                TimeLineModel.Entry entry = new TimeLineModel.Entry();
                entry.setPkgName(model.getPackageName());
                entry.setUsagetime(model.getTotalTimeInFor());
                TimeLineModel timeLineModel = new TimeLineModel();
                timeLineModel.setType(TimeLineModel.LONG_TYPE);
                timeLineModel.setStartTime(model.getTimeStamp());
                timeLineModel.setEntry(entry);
                list.add(timeLineModel);
                preUsagePkg = model.getPackageName();
            }
        }
        return list;
    }

    /**
     * Day-based timeline: the same window, system query and file fallback as
     * getUsageOriginTimeLine, then consecutive same-package sessions are merged into LONG_TYPE
     * entries.
     */
    public synchronized List<TimeLineModel> getUsageTimeLine(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long startTime = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        long endTime = cal.getTimeInMillis();

        MyLogger.i("getUsageTimeLine ", "date:" + recordDateFormat.format(date));
        UsageStatsManager manager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = manager.queryEvents(startTime, endTime);
        List<StatisticEvent> statisticEvents = new ArrayList<>();
        while (events.hasNextEvent()) {
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            StatisticEvent statisticEvent = new StatisticEvent();
            statisticEvent.mPackage = event.getPackageName();
            statisticEvent.mEventType = event.getEventType();
            statisticEvent.mTimeStamp = event.getTimeStamp();
            statisticEvents.add(statisticEvent);
        }

        if (statisticEvents.isEmpty()) {
            MyLogger.i("getUsageTimeLine", "try read dateFile");
            try {
                File dateFile = StatisticEvent.getFilePath(date);
                if (dateFile.exists()) {
                    MyLogger.i("getUsageTimeLine", "dateFile exist:" + dateFile.getAbsolutePath());
                    Gson gson = new Gson();
                    try (Scanner scanner = new Scanner(dateFile)) {
                        while (scanner.hasNextLine()) {
                            StatisticEvent statisticEvent = gson.fromJson(scanner.nextLine(), StatisticEvent.class);
                            statisticEvents.add(statisticEvent);
                        }
                    }
                    MyLogger.i("getUsageTimeLine", "try read dateFile success, statisticEvent count:" + statisticEvents.size());
                } else {
                    MyLogger.i("getUsageTimeLine", "dateFile not exist");
                }
            } catch (Exception e) {
                MyLogger.e("getUsageTimeLine", "read dateFile failed");
                // A failed read leaves an empty event list, so the method returns an empty
                // timeline rather than a partial one.
                statisticEvents = new ArrayList<>();
            }
        }

        // Uses the two-argument dealNewStatisticEventToList, unlike getUsageOriginTimeLine, which
        // passes false as a third argument.
        List<UsageStatsModel> usageStatsModels = StatisticUtils.dealNewStatisticEventToList(startTime, statisticEvents);

        List<TimeLineModel> list = new ArrayList<>();
        String preUsagePkg = "";
        // Same merge rule as the deprecated range version: a new entry starts only when the
        // package differs from the previous entry's package.
        for (UsageStatsModel model : usageStatsModels) {
            if (model.getPackageName().equals(preUsagePkg)) {
                TimeLineModel timeLineModel = list.get(list.size() - 1);
                TimeLineModel.Entry entry = timeLineModel.getEntry();
                entry.setUsagetime(entry.getUsagetime() + model.getTotalTimeInFor());
            } else {
                TimeLineModel.Entry entry = new TimeLineModel.Entry();
                entry.setPkgName(model.getPackageName());
                entry.setUsagetime(model.getTotalTimeInFor());
                TimeLineModel timeLineModel = new TimeLineModel();
                timeLineModel.setType(TimeLineModel.LONG_TYPE);
                timeLineModel.setStartTime(model.getTimeStamp());
                timeLineModel.setEntry(entry);
                list.add(timeLineModel);
                preUsagePkg = model.getPackageName();
            }
        }
        return list;
    }

    public void insertUsageLimit(UsageLimitModel model) {
        DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
        // greenDAO insert of the given entity. The model is expected to be new; updating an
        // existing limit goes through updateUsageLimit.
        session.insert(model);
    }

    public List<UsageLimitModel> queryAllUsageLimit() {
        DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
        List<UsageLimitModel> list = null;
        // A SQLiteException is logged and gives null, not an empty list, so callers must check for
        // null.
        try {
            list = session.queryBuilder(UsageLimitModel.class).list();
        } catch (SQLiteException e) {
            MyLogger.e(e);
        }
        return list;
    }

    public UsageLimitModel queryUsageLimit(String pkgName) {
        DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
        UsageLimitModel result = null;
        try {
            List<UsageLimitModel> list = session.queryBuilder(UsageLimitModel.class).where(UsageLimitModelDao.Properties.PkgName.eq(pkgName)).list();
            // Returns a limit only when exactly one row exists for the package. Zero or several
            // rows give null.
            if (list != null && list.size() == 1) {
                result = list.get(0);
            }
        } catch (SQLiteException e) {
            MyLogger.e(e);
        }
        return result;
    }

    /**
     * Deletes only the type row. ut_appinfo rows that still point at this id then match no type in
     * the left joins, so those apps show up under id 0 in getAppTypeUsagetime.
     */
    public void removeCategory(int categoryId) {
        Database database = this.getDaoSession().getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ")
                .append("ut_apptype").append(" where ")
                .append("ID").append(" = ?");
        database.execSQL(sql.toString(), new Object[] {categoryId});
    }

    /**
     * Sets the package's category with an upsert: if a ut_appinfo row exists, its APP_TYPE is
     * updated, otherwise a new row is inserted. The existence check and the write are separate
     * statements.
     */
    public void updateAppCategory(String pkgName, int categoryId) {
        Database database = this.getDaoSession().getDatabase();
        Cursor cur = database.rawQuery("select * from " + "ut_appinfo" + " where " + "PKG_NAME" + " = ?", new String[] {pkgName});
        StringBuilder insetSQL;
        // getCount greater than 0 means at least one row. The update then changes every row for
        // the package, so duplicates all get the new category.
        if (cur.getCount() > 0) {
            insetSQL = new StringBuilder();
            insetSQL.append("update ").append("ut_appinfo").append(" set ").append("APP_TYPE").append(" = ? where ").append("PKG_NAME").append(" = ?");
            database.execSQL(insetSQL.toString(), new Object[] {categoryId, pkgName});
        } else {
            insetSQL = new StringBuilder();
            insetSQL.append("insert into ").append("ut_appinfo").append(" (").append("APP_TYPE").append(", ").append("PKG_NAME").append(") values (?, ?)");
            database.execSQL(insetSQL.toString(), new Object[] {categoryId, pkgName});
        }
        cur.close();
    }


    /**
     * Same upsert as the int overload, taking the id from the CategoryModel.
     */
    public void updateAppCategory(String pkgName, CategoryModel category) {
        Database database = this.getDaoSession().getDatabase();
        Cursor cur = database.rawQuery("select * from " + "ut_appinfo" + " where " + "PKG_NAME" + " = ?", new String[] {pkgName});
        StringBuilder insetSQL;
        if (cur.getCount() > 0) {
            insetSQL = new StringBuilder();
            insetSQL.append("update ").append("ut_appinfo").append(" set ").append("APP_TYPE").append(" = ? where ").append("PKG_NAME").append(" = ?");
            database.execSQL(insetSQL.toString(), new Object[] {category.getCategoryId(), pkgName});
        } else {
            insetSQL = new StringBuilder();
            insetSQL.append("insert into ").append("ut_appinfo").append(" (").append("APP_TYPE").append(", ").append("PKG_NAME").append(") values (?, ?)");
            database.execSQL(insetSQL.toString(), new Object[] {category.getCategoryId(), pkgName});
        }
        cur.close();
    }

    @WorkerThread
    public synchronized void updateRecordByDate(List<UsageStatsModel> list, String dateStr) {
        delRecordByDateStr(dateStr);
        DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
        for (UsageStatsModel model : list) {
            session.insert(model);
        }
    }

    public void updateUsageLimit(UsageLimitModel model) {
        DaoSession session = UsageTimeApplication.getInstance().getDaoSession();
        // greenDAO update, which matches the row by the entity's key. The model must already have
        // been stored, for example through insertUsageLimit.
        session.update(model);
    }

}
