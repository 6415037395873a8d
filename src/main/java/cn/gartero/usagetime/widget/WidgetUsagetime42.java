/*
 * Draws the 4*2 widget into a single layout: the current date, weekday, time and a day-info line,
 * followed by today's usage time, the seven-day average, the launch count and the saved
 * background. Taps open the alarm list, a calendar, the splash screen or the 4*2 config screen.
 * BaseWidget.onUpdate drives it, calling fillRemoteView once per widget id through the default
 * updateWidget. The date and time texts come from one clock reading taken at update time and stay
 * as drawn until the next update.
 */
package cn.gartero.usagetime.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.RemoteViews;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.activity.SplashActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.service.UsageTimeService;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 4*2
 * 注释逻辑参考2*2
 */
public class WidgetUsagetime42 extends BaseWidget {


    /*
        从数据库获取相应的使用时间数据数据
        @return
    */
    private long getUsagetime(){
        // Per-app totals are added up, skipping packages on FilterUtils' list; an empty map gives
        // 0.
        HashMap<String, UsageStatsModel> usageTimeMap = UsageStateDAO.getInstance().getTodayUsageState(false);
        //累加每个app的使用时间时长，返回给更新界面，进行显示
        long totalTime = 0;
        Iterator<String> iterator = usageTimeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (FilterUtils.getInstance().getFilterList().contains(key))
                continue;
            UsageStatsModel stateModel = usageTimeMap.get(key);
            totalTime = totalTime + stateModel.getTotalTimeInFor();
        }
        return totalTime;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.widget_usagetime;
    }

    @Override
    protected void fillRemoteView(Context context, RemoteViews remoteViews) {
        // One timestamp feeds every date and time text, so they always agree with each other.
        long millis = new Date().getTime();
        //日期
        String date = DateFormatUtils.formatDateByLocal(millis);
        String week = DateFormatUtils.getWeek2(millis);
        remoteViews.setTextViewText(R.id.dateTv, date+" "+week);

        //时间
        String time = DateFormatUtils.formatTime(millis);
        remoteViews.setTextViewText(R.id.timeTv, time);

        //距
        String dayInfo = DateFormatUtils.formatDayInfo(millis);
        remoteViews.setTextViewText(R.id.dayInfoTv, dayInfo);

        //数据点击跳转哪个界面
        //时间、距--闹钟
        PendingIntent alarmIntent = PendingIntent.getActivity(context, 0,
                new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        remoteViews.setOnClickPendingIntent(R.id.timeTv, alarmIntent);
        remoteViews.setOnClickPendingIntent(R.id.dayInfoTv, alarmIntent);

        //日期--日历
        Intent calanderIntent = new Intent(Intent.ACTION_VIEW);
        calanderIntent.addCategory(Intent.CATEGORY_DEFAULT);
        calanderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        Uri uri = Uri.parse("content://com.android.calendar/");
        calanderIntent.setDataAndType(uri, "time/epoch");
        PendingIntent calanderPenIntent = PendingIntent.getActivity(context, 0,
                calanderIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.dateTv, calanderPenIntent);

        //时间数据
        int[] usageTimeData = PackageUtils.getAppUsageTimeValue(getUsagetime());
        int hour = usageTimeData[0];
        int minute = usageTimeData[1];
        // Both numbers are written first; the branches below only decide visibility and text size.
        remoteViews.setTextViewText(R.id.hourTv, hour + "");
        remoteViews.setTextViewText(R.id.minTv, minute + "");
        // There are three cases. Under an hour, as with 0 h 20 min, the hour views are hidden and
        // the minutes are enlarged to 42 and 25. Whole hours, as with 3 h 0 min, hide the minute
        // views. Otherwise, as with 1 h 5 min, both show, with the minutes at 35 and 20.
        // setTextSize through setFloat takes these values as sp.
        if (hour == 0) {
            remoteViews.setViewVisibility(R.id.hourTv,View.GONE);
            remoteViews.setViewVisibility(R.id.hourDesc,View.GONE);
            remoteViews.setViewVisibility(R.id.minTv,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.minDesc,View.VISIBLE);
            remoteViews.setFloat(R.id.minTv,"setTextSize",42);
            remoteViews.setFloat(R.id.minDesc,"setTextSize",25);

        } else if (minute == 0) {
            remoteViews.setViewVisibility(R.id.hourTv,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.hourDesc,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.minTv,View.GONE);
            remoteViews.setViewVisibility(R.id.minDesc,View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.hourTv,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.hourDesc,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.minTv,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.minDesc,View.VISIBLE);
            remoteViews.setFloat(R.id.minTv,"setTextSize",35);
            remoteViews.setFloat(R.id.minDesc,"setTextSize",20);
        }

        //7日平均
        long sevenAverageData = UsageTimeService.getInstance().getSevenAverageTimeData();
        String averageTime = "";
        // A seven-day average of 0 falls back to today's total from the DAO.
        if (sevenAverageData == 0) {
            long todayTime = UsageStateDAO.getInstance().getTodayTotalTime();
            averageTime = PackageUtils.getAppUsageTime(todayTime);
        } else {
            averageTime = PackageUtils.getAppUsageTime(sevenAverageData);
        }
        remoteViews.setTextViewText(R.id.averageTimeTv,"近7日平均："+averageTime);

        //启动次数
        long launchCount = UsageStateDAO.getInstance().getTodayTotalLaunchCount();
        remoteViews.setTextViewText(R.id.launchNumTv,"启动次数："+launchCount+"次");

        //点击事件
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class), 0);
        remoteViews.setOnClickPendingIntent(R.id.parentLayout, pendingIntent);
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0,
                new Intent(context, WidgetUsagetime42ConfigActivity.class), 0);
        remoteViews.setOnClickPendingIntent(R.id.settingIcon, pendingIntent1);

        //背景
        int pos = PreferenceUtils.getIntValue(Configs.KEY_WIDGET42_BG_CHOOSE, 0);
        remoteViews.setInt(R.id.parentLayout, "setBackgroundResource", Configs.WidgetBgs[pos]);
    }



    //当widget第一次被创建时调用（生命周期）
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    //当widget被清空后调用（生命周期）
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }




}
