/*
 * Turns stored raw usage events into per-app or per-session usage records, and turns daily totals
 * into chart points. dealNewStatisticEvent does the core work: it walks the events in order, drops
 * listed noise packages and system apps, pairs each app's move-to-foreground with its next
 * move-to-background, and keeps sessions of at least two seconds. It returns them either summed
 * per package with unlock and notification counts, or as one entry per session. The list variants
 * use the per-session mode and can drop hidden apps, while convertData only reshapes daily totals.
 */
package cn.gartero.usagetime.dao;

import android.app.usage.UsageEvents;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.model.HistoryDataModel;
import cn.gartero.usagetime.model.UsageDateModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatisticUtils {

    /**
     * These are shared formatters: recordDateFormat yields the day string stamped on each model,
     * and logDateFormat is used only for debug log times.
     */
    private static DateFormat recordDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    private static DateFormat logDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    private static final String TAG = "StatisticUtils";
    /**
     * Minimum session length in milliseconds; shorter foreground spells are discarded.
     */
    private static final int USAGE_TIME_LIMIT = 2 * 1000;

    /**
     * Events from these packages are skipped before anything else, so they add nothing to
     * eventCount, unlock counts or sessions. The list is public and mutable, so other code can
     * extend it.
     */
    public static List<String> DirtyPkgNames = new ArrayList<>();


    static {
        DirtyPkgNames.add("com.android.systemui");
        DirtyPkgNames.add("com.xiaomi.xmsf");
        DirtyPkgNames.add("com.lbe.security.miui");
    }

    /**
     * 查看过去每天使用时长的历史记录
     */
    public static LinkedList<HistoryDataModel> convertData(List<UsageDateModel> dailyUsageBeans, boolean fillData) {
        // Null or empty input returns an empty list, so the fill step below, which reads the first
        // and last entries, never runs on an empty list.
        LinkedList<HistoryDataModel> list = new LinkedList<>();

        if (dailyUsageBeans == null || dailyUsageBeans.size() == 0) {
            return list;
        }

        for (UsageDateModel item : dailyUsageBeans) {
            HistoryDataModel dayItem = new HistoryDataModel();
            // Each day becomes one chart point whose Y is the total usage converted by
            // Configs.getHourValue and whose X label is the formatted date.
            dayItem.setValueY(Configs.getHourValue(item.getTotalUsageTime()));
            dayItem.setDescX(DateFormatUtils.formatOnlyDate(item.getTime().getTime()));
            dayItem.setDate(item.getTime());
            dayItem.setUsageDateModel(item);
            list.add(dayItem);
        }

        if (fillData) {
            // The first and last input entries are taken as the range ends, so the padding lands
            // on the outer sides when the input is in ascending date order.
            Date start = dailyUsageBeans.get(0).getTime();
            Date end = dailyUsageBeans.get(dailyUsageBeans.size() - 1).getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            int maxFillCount = 13; // 左右两侧各补齐的天数

            // Adds 13 zero-valued days before the first date, each one day earlier, using addFirst
            // so the list stays in date order; with 5 input days the result has 5 + 13 + 13 = 31
            // entries.
            for (int i = 0; i < maxFillCount; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                list.addFirst(new HistoryDataModel(0, DateFormatUtils.formatOnlyDate(calendar.getTimeInMillis()), calendar.getTime()));
            }

            calendar.setTime(end);
            // The calendar restarts from the last date and appends 13 later zero-valued days.
            for (int i = 0; i < maxFillCount; i++) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                list.addLast(new HistoryDataModel(0, DateFormatUtils.formatOnlyDate(calendar.getTimeInMillis()), calendar.getTime()));
            }
        }

        return list;
    }


    /**
     * 简化显示，转换原始数据至app.
     * 每个APP一条
     */
    public static LinkedHashMap<String, UsageStatsModel> dealNewStatisticEvent(long date, List<StatisticEvent> statisticEvents){
        return dealNewStatisticEvent(date, false, statisticEvents);
    }

    /**
     * 转换原始数据至app.
     * bySequence为true时每次使用单独成一项，否则按APP累计
     */
    public static LinkedHashMap<String, UsageStatsModel> dealNewStatisticEvent(long date, boolean bySequence, List<StatisticEvent> statisticEvents) {
        // Used only to log how long the conversion took.
        long startTime = System.currentTimeMillis();

        // The same day string is stamped on every model built in this call.
        String recordDate = recordDateFormat.format(date);

        // 按事件顺序存储
        LinkedHashMap<String, UsageStatsModel> statisticMap = new LinkedHashMap<>();

        // 需要屏蔽的APP(黑名单）
        List<String> hiddenPackageNames = FilterUtils.getInstance().getFilterList();
        // Set for each event from the FilterUtils list and read when a session is recorded.
        boolean isHidden;
        // Counts every non-noise event. In the per-session mode it becomes the map key of the
        // session closed by that event, so keys are unique; e.g. if the tenth counted event ends a
        // session, that entry is stored under "10". Otherwise map keys are package names, plus
        // UsageStatsModel.UNLOCK_TIME for the unlock counter.
        int eventCount = 0;

        // 缓存去前台的事件，成对的时候,组成使用记录
        Map<String, StatisticEvent> needMergeEvent = new HashMap<>();

        // Holds the cached foreground event that pairs with the current background event.
        StatisticEvent moveTOBGEvent;
        for (StatisticEvent event : statisticEvents) {
            // 过滤脏事件
            if (DirtyPkgNames.contains(event.mPackage)) {
                continue;
            }
            // Incremented before any type check, so events of every type advance the count, not
            // only those that close sessions.
            eventCount++;
            // 输出事件日志
            if (Configs.outputUsageLog) {
                MyLogger.i("devuser== getUsageStatsModel ", PackageUtils.getAppName(event.mPackage)
                        + ", packageName:" + event.mPackage
                        + ", formatTimeStamp:" + timeStr(event.mTimeStamp)
                        + ", timeStamp:" + event.mTimeStamp
                        + ", event:" + event.mEventType
                        + ", isSys:" + PackageUtils.isSystemAppWithFilter(event.mPackage));
            }


            // 按APP累计时才统计解锁次数
            if (!bySequence) {
                // 需要统计解锁次数
                if (event.mEventType == UsageEvents.Event.KEYGUARD_HIDDEN) {
                    // The unlock check looks only at the event type and runs before the system-app
                    // filter below, so keyguard events count whatever package they carry. Each one
                    // adds 1 to the launch count of the single UNLOCK_TIME entry, whose usage time
                    // is zero.
                    UsageStatsModel eventUnlockSumItem = statisticMap.get(UsageStatsModel.UNLOCK_TIME);
                    if (eventUnlockSumItem == null) {
                        eventUnlockSumItem = new UsageStatsModel();
                        eventUnlockSumItem.setAppName("解锁次数");
                        eventUnlockSumItem.setPackageName(UsageStatsModel.UNLOCK_TIME);
                        eventUnlockSumItem.setRecordDate(recordDate);
                        eventUnlockSumItem.setTotalTimeInFor(0);
                        statisticMap.put(UsageStatsModel.UNLOCK_TIME, eventUnlockSumItem);
                    }
                    eventUnlockSumItem.setLaunchCount(eventUnlockSumItem.getLaunchCount() + 1);
                }
            }
            // Empty package names and apps that PackageUtils.isSystemAppWithFilter reports as
            // system leave here, so they never open or close sessions and their notifications are
            // not counted.
            if (StringUtils.isEmpty(event.mPackage) || PackageUtils.isSystemAppWithFilter(event.mPackage)) {
                if (Configs.outputUsageLog) {
                    MyLogger.i("devuser== getUsageStatsModel ", "filter");
                }
                continue;
            }
            // Hidden apps still get records. They are marked STATUS_FILTER, and the list variant
            // leaves them out.
            isHidden = hiddenPackageNames.contains(event.mPackage);

            // 按APP累计时统计通知次数
            if (!bySequence && event.mEventType == 12) {
                // Events of type 12 add to the notification count of the app's entry. This is the
                // same entry that summed usage uses, so an app with only these events still
                // appears, with zero usage time.
                UsageStatsModel notificationItem = statisticMap.get(event.mPackage);
                if (notificationItem == null) {
                    notificationItem = new UsageStatsModel();
                    notificationItem.setAppName(PackageUtils.getAppName(event.mPackage));
                    notificationItem.setPackageName(event.mPackage);
                    notificationItem.setRecordDate(recordDate);
                    statisticMap.put(event.mPackage, notificationItem);
                }
                notificationItem.setNotificationCount(notificationItem.getNotificationCount() + 1);
            }

            // 成对的事件，生成一次使用记录
            if (event.mEventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // 缓存已打开的事件
                needMergeEvent.put(event.mPackage, event);
            }
            // The foreground event cached just above replaces any unmatched earlier one for the
            // same package, so a session starts at the latest foreground event before its
            // background event.
            if (event.mEventType == UsageEvents.Event.MOVE_TO_BACKGROUND) {// 移动到后台的事件
                moveTOBGEvent = needMergeEvent.get(event.mPackage);
                if (moveTOBGEvent == null) {
                    // 缺少moveToForeground,不生成记录
                    continue;
                }
                long foregroundTimeStamp = moveTOBGEvent.mTimeStamp;
                // A cached foreground time of zero or less yields no record, but the pair is still
                // removed below.
                if (foregroundTimeStamp <= 0) {
                    if (Configs.outputUsageLog) {
                        MyLogger.i("devuser== getUsageStatsModel ", "foregroundTimeStamp <= 0, will filter!");
                    }
                } else {
                    // 前台使用时长小于 2秒 则不保存
                    long timeInFor = event.mTimeStamp - foregroundTimeStamp;
                    // Example: foreground at 10,000 ms and background at 11,500 ms gives 1,500 ms,
                    // under the 2,000 ms limit, so no record is kept.
                    if (timeInFor < USAGE_TIME_LIMIT) {
                        if (Configs.outputUsageLog) {
                            MyLogger.i("devuser== getUsageStatsModel ", "usageTime too short, will filter!");
                        }
                    } else {
                        // In per-session mode each kept session gets its own entry with its start
                        // time and length, and no unlock or notification entries are built. In
                        // summed mode sessions add into one entry per package.
                        if (bySequence) {
                            // 单独成一项
                            UsageStatsModel sequenceUsageStatsModel = new UsageStatsModel();
                            sequenceUsageStatsModel.setAppName(PackageUtils.getAppName(event.mPackage));
                            sequenceUsageStatsModel.setPackageName(event.mPackage);
                            sequenceUsageStatsModel.setRecordDate(recordDate);
                            sequenceUsageStatsModel.setTimeStamp(foregroundTimeStamp);// 开始时间
                            sequenceUsageStatsModel.setTotalTimeInFor(timeInFor); // 使用时长
                            sequenceUsageStatsModel.setStatus(isHidden ? UsageStatsModel.STATUS_FILTER : UsageStatsModel.STATUS_NORMAL);
                            statisticMap.put("" + eventCount, sequenceUsageStatsModel);
                        } else {
                            // 累计成一项
                            UsageStatsModel usageStatsModel = statisticMap.get(event.mPackage);
                            if (usageStatsModel == null) {
                                usageStatsModel = new UsageStatsModel();
                                usageStatsModel.setAppName(PackageUtils.getAppName(event.mPackage));
                                usageStatsModel.setPackageName(event.mPackage);
                                usageStatsModel.setRecordDate(recordDate);
                                statisticMap.put(event.mPackage, usageStatsModel);
                            }
                            // Sessions of one package add up here: sessions of 3,000 ms and 5,000
                            // ms give totalTimeInFor 8,000 and launchCount 2, with lastTimeUsed
                            // set to the later background time.
                            usageStatsModel.setTotalTimeInFor(usageStatsModel.getTotalTimeInFor() + timeInFor);
                            usageStatsModel.setLastTimeUsed(event.mTimeStamp);
                            usageStatsModel.setLaunchCount(usageStatsModel.getLaunchCount() + 1);
                            // Status is rewritten on every session from the hidden flag of the
                            // current event.
                            usageStatsModel.setStatus(isHidden ? UsageStatsModel.STATUS_FILTER : UsageStatsModel.STATUS_NORMAL);
                            if (Configs.outputUsageLog) {
                                MyLogger.i("devuser== getUsageStatsModel ",
                                        usageStatsModel.getAppName()
                                                + ", packageName:" + usageStatsModel.getPackageName()
                                                + ", timeStamp:" + timeStr(usageStatsModel.getTimeStamp())
                                                + ", totalTime:" + PackageUtils.getAppUsageTime(usageStatsModel.getTotalTimeInFor())
                                                + ", totalTime:" + usageStatsModel.getTotalTimeInFor() / 1000 + "s"
                                                + ", launchCount:" + usageStatsModel.getLaunchCount()
                                                + ", eventType:" + usageStatsModel.getEventType()
                                                + ", == record");
                            }
                        }
                    }
                }
                // 本次成对事件已处理，无论是否生成记录，都需要移除
                needMergeEvent.remove(event.mPackage);
            }
        }
        // This timing line is logged on every call, whatever outputUsageLog is set to.
        MyLogger.i(TAG, "getUsageStatsModel is called: end time:" + (System.currentTimeMillis() - startTime) + "ms");
        return statisticMap;
    }

    /**
     * 使用List展示数据
     */
    public static List<UsageStatsModel> dealNewStatisticEventToList(long date, List<StatisticEvent> statisticEvents, boolean filter) {
        // Uses the per-session mode, so the list holds one model per kept session, in the order
        // the sessions ended, with no unlock or notification entries.
        LinkedHashMap<String, UsageStatsModel> map = dealNewStatisticEvent(date, true, statisticEvents);
        List<UsageStatsModel> list = new ArrayList<>();
        for (Map.Entry<String, UsageStatsModel> entry : map.entrySet()) {
            UsageStatsModel model = entry.getValue();
            // With filter on, sessions of apps on the FilterUtils hidden list are left out.
            if (filter && model.getStatus() == UsageStatsModel.STATUS_FILTER) {
                continue;
            }
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * 默认过滤隐藏的APP
     */
    public static List<UsageStatsModel> dealNewStatisticEventToList(long date, List<StatisticEvent> statisticEvents) {
        // Hidden apps are filtered by default.
        return dealNewStatisticEventToList(date, statisticEvents, true);
    }

    /**
     * Formats a millisecond timestamp with the log pattern for debug output.
     */
    private static String timeStr(long timeInMills) {
        return logDateFormat.format(new Date(timeInMills));
    }

}
