/*
 * Debug helpers for usage statistics. getUsageDebugData rebuilds StatisticEvent objects from a
 * saved text log of event lines, runs them through StatisticUtils.dealNewStatisticEvent in the
 * summed mode, and logs each resulting key with its package and usage time; main only calls it.
 * test logs the system's own daily usage stats for about the past month, once per process.
 */
package cn.gartero.usagetime.dao;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.logger.MyLogger;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class UsageStateTools {

    /**
     * Path of the text log that getUsageDebugData reads.
     */
    private static final String USAGE_FILE_PATH = "/sdcard/0KWkqfm4afXqHL1rWEufu8KFCguI2ucOVBdbbw0t";

    private static DateFormat logDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    private static final String TAG = "UsageStateTools";

    /**
     * Cleared on the first call to test, so later calls log nothing.
     */
    static boolean isFirstTest = true;


    /**
     * 获取使用数据的--调试数据
     */
    public static void getUsageDebugData() {
        // Turning on the usage log makes dealNewStatisticEvent log every event and record while it
        // processes the parsed list; the flag stays on after this call returns.
        Configs.outputUsageLog = true;
        try {
            List<StatisticEvent> list = new ArrayList<>();
            try (Scanner scanner = new Scanner(new File(USAGE_FILE_PATH))) {
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    // Only lines containing "event" are parsed. Lines with the record, curPkgName,
                    // too-short or service markers are dropped as well.
                    if (!line.contains("event")) {
                        continue;
                    }
                    if (line.contains("== record") || line.contains("record") || line.contains("curPkgName")
                            || line.contains("usageTime too short, will filter!") || line.contains("UsageTimeService")) {
                        continue;
                    }
                    StatisticEvent statisticEvent = new StatisticEvent();
                    String[] args = line.split(",");
                    // Fields are read by position, in the order of the per-event log line in
                    // StatisticUtils: index 3 holds "timeStamp:" and index 4 holds "event:". Lines
                    // with fewer than five comma-separated fields are logged and skipped.
                    if (args.length < 5) {
                        MyLogger.i(TAG, "过滤无效数据：" + line);
                        continue;
                    }
                    statisticEvent.mPackage = args[0].substring(39).trim();
                    // Splitting on ":" and taking index 1 keeps the number after the label, e.g. "
                    // event:1" gives 1. A parse failure ends the whole run in the outer catch.
                    statisticEvent.mEventType = Integer.parseInt(args[4].split(":")[1]);
                    statisticEvent.mTimeStamp = Long.parseLong(args[3].split(":")[1]);
                    MyLogger.i(TAG, "添加数据：" + statisticEvent.toString());
                    list.add(statisticEvent);
                }
            }
            // Date 0 only sets the record date string on the resulting models.
            HashMap<String, UsageStatsModel> statistic = StatisticUtils.dealNewStatisticEvent(0, list);
            for (String key : statistic.keySet()) {
                MyLogger.i(TAG, "key:" + key + ", value:" + statistic.get(key).getPackageName() + " -- time:" + PackageUtils.getAppUsageTime(statistic.get(key).getTotalTimeInFor()));
            }
        } catch (Exception e) {
            MyLogger.e(e);
        }
    }

    public static void main(String[] args) {
        getUsageDebugData();
    }

    /**
     * 打印近一个月的系统使用统计，仅用于调试
     */
    public static void test() {
        if (isFirstTest) {
            Calendar endCalendar = Calendar.getInstance();
            long endTime = endCalendar.getTimeInMillis();
            // Hour and minute are zeroed before stepping back one month, so the window starts near
            // the beginning of the day a month ago and ends at the current time.
            endCalendar.set(Calendar.HOUR_OF_DAY, 0);
            endCalendar.set(Calendar.MINUTE, 0);

            endCalendar.add(Calendar.MONTH, -1);
            long startTime = endCalendar.getTimeInMillis();

            isFirstTest = false;

            MyLogger.i("devuser11111",
                    "test is called: "
                    + "startTime:" + logDateFormat.format(new Date(startTime))
                    + ", endTime:" + logDateFormat.format(new Date(endTime)));

            MyLogger.i("devuser11111", "===================================================================");
            UsageStatsManager usageStatsManager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
            // Asks UsageStatsManager for daily buckets over the window; entries with no foreground
            // time are skipped below.
            List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startTime, endTime);
            for (UsageStats model : usageStats) {
                if (model.getTotalTimeInForeground() <= 0) {
                    continue;
                }
                MyLogger.i("devuser11111",
                        "app:" + PackageUtils.getAppName(model.getPackageName())
                                + ", timeInFor" + PackageUtils.getAppUsageTime(model.getTotalTimeInForeground())
                                + ", firstTimeStamp:" + logDateFormat.format(new Date(model.getFirstTimeStamp()))
                                + ", lastTimeStamp:" + logDateFormat.format(new Date(model.getLastTimeStamp()))
                                + ", lastTimeUsed" + logDateFormat.format(new Date(model.getLastTimeUsed()))
                );
            }
            MyLogger.i("devuser11111", "===================================================================");
        }
    }
}
