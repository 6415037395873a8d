/*
 * Turns usage records read through UsageStateDAO into the shapes the screens use: seven daily
 * totals, a per-app daily average, a grid of five-minute cells for today, a merged timeline, and
 * upserted usage limits. The only state is the eagerly built singleton, and every method queries
 * the DAO afresh, so calls can come in any order. Several methods step a Calendar one day at a
 * time and format each day as a record-date string for the DAO. As a result, day boundaries follow
 * the device's default time zone.
 */
package cn.gartero.usagetime.service;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.TimeFragmentModel;
import cn.gartero.usagetime.model.TimeLineModel;
import cn.gartero.usagetime.model.UsageDateModel;
import cn.gartero.usagetime.model.UsageHourModel;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UsageTypeModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.WxhLib;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UsageTimeService {


    /**
     * Length of one grid cell: 5 × 60 × 1000 = 300000 ms, so an hour splits into 60 / 5 = 12
     * cells.
     */
    private static final int CELL_TIME_SIZE = 5 * 60 * 1000;
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static UsageTimeService usageTimeService = new UsageTimeService();

    private UsageTimeService() {

    }

    public static UsageTimeService getInstance() {
        return usageTimeService;
    }

    /**
     * 获取应用使用信息详情
     */
    public List<UsageHourModel> getAppUsageHourDetail(String pkgName, Date date) {
        // Passes the query straight to the DAO with no filtering or reshaping.
        List<UsageHourModel> list = UsageStateDAO.getInstance().getUsageStatsHour(pkgName, date);
        return list;
    }


    /**
     * 获取七天平均时间
     */
    public String getAverageSevenUsageTime(String pkgName) {
        // Uses the eight daily rows from getSevenUsageStatsData, where a day with no record
        // carries zero time.
        List<UsageStatsModel> statsModels = getSevenUsageStatsData(pkgName);
        if (statsModels == null || statsModels.size() == 0) {
            return WxhLib.getString(R.string.noData);
        } else {//平均时间
            // Only days with positive time enter the average: days of 0, 30 and 60 minutes give 90
            // / 2 = 45 minutes, not 30.
            int size = 0;
            long timeInFor = 0;
            for (UsageStatsModel model : statsModels) {
                if (model != null && model.getTotalTimeInFor() > 0) {
                    size++;
                    timeInFor += model.getTotalTimeInFor();
                }
            }
            // Every day was zero, so the division would be by zero; the no-data text is returned
            // instead.
            if (size == 0)
                return WxhLib.getString(R.string.noData);
            long averageDuration = timeInFor / size;
            return PackageUtils.getAppUsageTime(averageDuration);
        }
    }


    /**
     * 获取七天平均使用时间
     */
    public long getSevenAverageTimeData() {
        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        // Sums today and the six preceding days, stepping the calendar back one day per pass.
        long duration = 0;
        for (int i = 0; i < 7; i++) {
            duration += UsageStateDAO.getInstance().getTotalTime(UsageStateDAO.recordDateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        // Always divides by seven, so idle days pull the result down: 70 minutes on a single day
        // gives 10 minutes.
        return duration / 7;
    }


    /**
     * 获取七天使用时间统计
     */
    public List<UsageDateModel> getSevenData() {
        List<UsageDateModel> list = new ArrayList<>();
        Calendar calendar;
        // Builds one entry per day, newest first: index 0 is today and index 6 is six days ago.
        for (int i = 0; i < 7; i++) {
            // A fresh calendar on each pass keeps the -i offset relative to now instead of
            // compounding it.
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(calendar.DATE, -i);
            calendar.set(Calendar.HOUR_OF_DAY, 12);//设定为一天正点时间
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            Date d = calendar.getTime();
            String dateStr = UsageStateDAO.recordDateFormat.format(d);
            long dayTime = UsageStateDAO.getInstance().getTotalTime(dateStr);
            UsageDateModel model = new UsageDateModel();
            // The stored Date reads 12:00:00 of that day, with the milliseconds of the current
            // instant left in place.
            model.setTime(d);
            model.setTotalUsageTime(dayTime);
            list.add(model);
        }
        return list;
    }


    /**
     * 获取时间轴片段信息
     */
    public TimeFragmentModel[][] getTimeFragments() {
        // The query window runs from today's midnight to the current instant.
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        // Resets the same calendar to now once the midnight value is saved in start.
        calendar.setTime(new Date());
        long end = calendar.getTimeInMillis();

        //24小时的时间片段使用时间量
        int[] dims = {24, 16};
        // Rows are indexed by hour and columns by the five-minute position computed below; a cell
        // stays null where nothing was recorded.
        TimeFragmentModel param[][] = (TimeFragmentModel[][]) Array.newInstance(TimeFragmentModel.class, dims);

        //查询时间轴数据
        List<TimeLineModel> models = UsageStateDAO.getInstance().getUsageTimeLine(start, end);
        if (models != null && models.size() > 0) {

            for (TimeLineModel model : models) {//以5分钟为一个单位
                int hour = DateFormatUtils.getHourNumOfDay(model.getStartTime());//一天中的小时数

                // A minute value of 37 gives 37 / 5 = cell 7.
                int pos = DateFormatUtils.getMinNumOfDay(model.getStartTime()) / (CELL_TIME_SIZE / (60 * 1000));//换算到十二时间片段

                int usagetime;
                // The start cell is credited with at most one cell (300000 ms); the rest of a
                // longer span goes to the cells filled by the loop below.
                if (model.getEntry().getUsagetime() > CELL_TIME_SIZE) {
                    usagetime = CELL_TIME_SIZE;
                } else {
                    usagetime = (int) model.getEntry().getUsagetime();
                }
                // The first record in a cell creates it; later records add their time and append
                // their entry.
                if (param[hour][pos] == null) {
                    TimeFragmentModel item = new TimeFragmentModel();
                    item.setUsageTime(usagetime);
                    List<TimeLineModel.Entry> entries = new ArrayList<>();
                    entries.add(model.getEntry());
                    item.setEntries(entries);
                    param[hour][pos] = item;
                } else {
                    TimeFragmentModel item = param[hour][pos];
                    item.setUsageTime(item.getUsageTime() + usagetime);
                    item.getEntries().add(model.getEntry());
                }

                // The end position is the cell holding start + usage time, worked out the same way
                // as the start position.
                int eHour = DateFormatUtils.getHourNumOfDay(model.getStartTime() + model.getEntry().getUsagetime());
                int ePos = DateFormatUtils.getMinNumOfDay(model.getStartTime() + model.getEntry().getUsagetime()) / (CELL_TIME_SIZE / (60 * 1000));//换算到十二时间片段
                //填充中间的格子: every cell after the start cell and before the end cell, across hours
                int cellsPerHour = 60 / (CELL_TIME_SIZE / (60 * 1000));
                // Walks the cells strictly between the start and end cells as a flat index hour ×
                // 12 + pos, so spans cross hours: a start at 10:58 lasting 10 minutes goes from
                // 131 to 133 and fills only cell 132, which is [11][0]. The end cell itself gets
                // nothing.
                for (int cell = hour * cellsPerHour + pos + 1; cell < eHour * cellsPerHour + ePos; cell++) {
                    int i = cell / cellsPerHour;
                    int j = cell % cellsPerHour;
                    if (param[i][j] == null) {
                        TimeFragmentModel item = new TimeFragmentModel();
                        item.setUsageTime(CELL_TIME_SIZE);
                        List<TimeLineModel.Entry> entries = new ArrayList<>();
                        entries.add(model.getEntry());
                        item.setEntries(entries);
                        param[i][j] = item;
                    } else {
                        TimeFragmentModel item = param[i][j];
                        // An occupied middle cell is set to a full cell rather than added to,
                        // since the span covers all of it.
                        item.setUsageTime(CELL_TIME_SIZE);
                        item.getEntries().add(model.getEntry());
                    }
                }
            }
        }
        return param;
    }


    /**
     * 获取一天的时间联信息
     */
    public List<TimeLineModel> getTimeLines(Date date) {
        List<TimeLineModel> resultList = new ArrayList<>();
        List<TimeLineModel> timeLines = UsageStateDAO.getInstance().getUsageTimeLine(date);
        //小于五分钟的时间数据合并(两个停研时间大于十分钟的合并)
        TimeLineModel curModel = new TimeLineModel(TimeLineModel.SHORT_TYPE);
        List<TimeLineModel.Entry> entries = new ArrayList<>();
        for (TimeLineModel model : timeLines) {
            if (model.getEntry().getUsagetime() < 5 * 60 * 1000) {
                if (entries.size() != 0) {
                    // Distance is measured from the group's first record, not the previous one:
                    // short records at 9:00, 9:04 and 9:12 give groups [9:00, 9:04] and [9:12].
                    if (Math.abs(model.getStartTime() - curModel.getStartTime()) > 10 * 60 * 1000) {//大于十分钟
                        curModel.setEntries(entries);
                        resultList.add(curModel);
                        curModel = new TimeLineModel(TimeLineModel.SHORT_TYPE);
                        entries = new ArrayList<>();
                        curModel.setStartTime(model.getStartTime());
                    }
                } else {
                    // Opening a group stamps it with its first record's start time, including
                    // after a long record has reset curModel.
                    curModel.setStartTime(model.getStartTime());
                }


                // An entry equal by equals() is merged by adding the new time into the existing
                // entry, which changes that entry object in place.
                boolean isContain = false;
                for (TimeLineModel.Entry entry : entries) {
                    if (entry.equals(model.getEntry())) {
                        isContain = true;
                        entry.setUsagetime(entry.getUsagetime() + model.getEntry().getUsagetime());
                    }
                }
                if (!isContain)
                    entries.add(model.getEntry());
            } else {
                if (entries.size() > 0) {
                    curModel.setEntries(entries);
                    resultList.add(curModel);
                    entries = new ArrayList<>();
                    curModel = new TimeLineModel(TimeLineModel.SHORT_TYPE);
                }
                resultList.add(model);
            }
        }

        // Flushes the group still open when the records run out.
        if (entries.size() > 0) {
            curModel.setEntries(entries);
            resultList.add(curModel);
        }
        return resultList;
    }


    /**
     * 获取今天的应用分类数据
     */
    public List<UsageTypeModel> getTodayAppTypeUsagetime() {
        return UsageStateDAO.getInstance().getAppTypeUsagetime(UsageStateDAO.getTodayDateStr());
    }


    /**
     * Starts seven days back and runs eight passes, so the list covers seven days ago through
     * today, oldest first.
     */
    public List<UsageStatsModel> getSevenUsageStatsData(String pkgName) {
        List<UsageStatsModel> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        for (int i = 0; i < 8; i++) {
            String dateStr = DateFormatUtils.formatRecordDate(calendar.getTimeInMillis());
            List<UsageStatsModel> models = UsageStateDAO.getInstance().getAppUsageStatus(pkgName, dateStr);
            // A day with no row, or with more than one row, gets a placeholder with zero time, so
            // the list always has eight entries.
            if (models == null || models.size() != 1) {
                UsageStatsModel model = new UsageStatsModel();
                model.setRecordDate(dateStr);
                model.setTotalTimeInFor(0);
                model.setTimeStamp(calendar.getTimeInMillis());
                list.add(model);
            } else {
                // The timestamp is that day's calendar instant, with hour 0 and the current
                // minutes and seconds.
                models.get(0).setTimeStamp(calendar.getTimeInMillis());
                list.add(models.get(0));
            }
            calendar.add(Calendar.DATE, 1);
        }
        return list;
    }


    /**
     * 判断是否有权限
     */
    public boolean hasUsageStatePermission() {
        // Today's record count serves as the permission test: any row recorded today counts as
        // granted.
        long count = UsageStateDAO.getInstance().getTodayUsageStateCount();
        return count != 0;
    }


    /**
     * 更新应用使用时间限制
     */
    public void updateUsageLimit(String pkgName, long usageTimeLimit) {
        // Inserts a new limit when the package has none; otherwise overwrites the stored value.
        UsageLimitModel updateModel = UsageStateDAO.getInstance().queryUsageLimit(pkgName);
        if (updateModel == null) {
            UsageLimitModel model = new UsageLimitModel();
            model.setPkgName(pkgName);
            model.setUsageLimit(usageTimeLimit);
            UsageStateDAO.getInstance().insertUsageLimit(model);
        } else {
            updateModel.setUsageLimit(usageTimeLimit);
            UsageStateDAO.getInstance().updateUsageLimit(updateModel);
        }
    }

}
