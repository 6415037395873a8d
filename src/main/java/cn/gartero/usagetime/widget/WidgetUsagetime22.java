/*
 * Draws the 2*2 usage widget. Each update builds an outer RemoteViews and swaps one of two child
 * layouts into its widgetLayout container. The child is filled with today's usage time, the
 * seven-day average, the launch count, click actions and the chosen background, and then the outer
 * views are sent. The usage total comes from getUsagetime, which sums the DAO's per-app totals but
 * leaves out filtered packages. The child layout alternates through the static layoutId, which
 * every instance and every call share, and the background index is read from the same preference
 * key that the 2*2 config activity writes.
 */
package cn.gartero.usagetime.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UpdateWidgetReceiver;
import cn.gartero.usagetime.activity.SplashActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.service.UsageTimeService;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 2*2
 */
public class WidgetUsagetime22 extends BaseWidget {
    private static final String TAG = "WidgetUsagetime22";
    /**
     * Because this is static, the toggle is shared by all widget ids in the process. With two
     * widgets in one onUpdate, the first gets _1 and the second gets _2, and the next update swaps
     * them.
     */
    private static int layoutId = 1;//设置为1,则第一次为R.layout.widget_usagetime22_1,不设置为1，则初始为R.layout.widget_usagetime22_2


    /*
        从数据库获取相应的使用时间数据数据
        @return
    */
    private long getUsagetime(){
        //是否过滤系统应用
        Configs.ConfigFilterSysApp = PreferenceUtils.getBooleanValue(Configs.KEY_FILTER_SYS_APP, false);
        // The global filter flag is refreshed from preferences just above, before this query. An
        // empty map gives a total of 0.
        HashMap<String, UsageStatsModel> usageTimeMap = UsageStateDAO.getInstance().getTodayUsageState(false);
        //累加每个app的使用时间时长，返回给更新界面，进行显示
        long totalTime = 0;
        Iterator<String> iterator = usageTimeMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Packages on FilterUtils' list are skipped, so they add nothing: two unfiltered apps
            // at 30 and 20 plus a filtered one at 50 give a total of 50.
            if (FilterUtils.getInstance().getFilterList().contains(key))
                continue;
            UsageStatsModel stateModel = usageTimeMap.get(key);
            totalTime = totalTime + stateModel.getTotalTimeInFor();
        }
        return totalTime;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.widget_usagetime22_2;
    }


    @Override
    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Only this outer layout is handed to the manager; the usage content lives in the child
        // that is added below.
        RemoteViews main_remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_usagetime22);
        RemoteViews remoteViews1;
        //两种布局交替加载到widgetLayout中
        if (layoutId == 1) {
            remoteViews1 = new RemoteViews(context.getPackageName(), R.layout.widget_usagetime22_1);
            // The container is cleared first, so it ends up holding exactly the one child added
            // next and never both layouts.
            main_remoteViews.removeAllViews(R.id.widgetLayout);
            main_remoteViews.addView(R.id.widgetLayout, remoteViews1);
            layoutId = 2;
        } else {
            remoteViews1 = new RemoteViews(context.getPackageName(), R.layout.widget_usagetime22_2);
            main_remoteViews.removeAllViews(R.id.widgetLayout);
            main_remoteViews.addView(R.id.widgetLayout, remoteViews1);
            layoutId = 1;
        }

        // The child is filled before updateAppWidget, so its text, clicks and background go out
        // nested inside main_remoteViews.
        bindViews(context, remoteViews1); //绑定到组件View上
        appWidgetManager.updateAppWidget(appWidgetId, main_remoteViews);
    }


    @Override
    protected void fillRemoteView(Context context, RemoteViews remoteViews) {
        MyLogger.i(TAG, "fillRemoteView is called");

        //时间数据
        int[] usageTimeData = PackageUtils.getAppUsageTimeValue(getUsagetime());
        // getAppUsageTimeValue returns the total split into hours at index 0 and minutes at index
        // 1.
        int hour = usageTimeData[0];
        int minute = usageTimeData[1];
        // Under an hour, the minute count goes in the hour slot with the label 分钟 and the minute
        // slot is hidden, so 0 h 45 min shows "45 分钟". Otherwise hours fill the hour slot and
        // minutes appear only when non-zero, so 2 h 0 min shows just "2 小时".
        if (hour == 0) {
            remoteViews.setViewVisibility(R.id.hourTv,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.hourDesc,View.VISIBLE);
            remoteViews.setTextViewText(R.id.hourTv, minute + "");
            remoteViews.setTextViewText(R.id.hourDesc, "分钟");
            remoteViews.setViewVisibility(R.id.minTv,View.GONE);
            remoteViews.setViewVisibility(R.id.minDesc,View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.hourTv,View.VISIBLE);
            remoteViews.setViewVisibility(R.id.hourDesc,View.VISIBLE);
            remoteViews.setTextViewText(R.id.hourTv, hour + "");
            remoteViews.setTextViewText(R.id.hourDesc, "小时");
            if (minute != 0) {
                remoteViews.setViewVisibility(R.id.minTv,View.VISIBLE);
                remoteViews.setViewVisibility(R.id.minDesc,View.VISIBLE);
                remoteViews.setTextViewText(R.id.minTv, minute + "");
                remoteViews.setTextViewText(R.id.minDesc, "分钟");
            } else {
                remoteViews.setViewVisibility(R.id.minTv,View.GONE);
                remoteViews.setViewVisibility(R.id.minDesc,View.GONE);
            }
        }


        //7日平均
        long sevenAverageData = UsageTimeService.getInstance().getSevenAverageTimeData();
        String averageTime = "";
        // When the service's seven-day average is 0, today's total from the DAO is formatted
        // instead.
        if (sevenAverageData == 0) {
            long todayTime = UsageStateDAO.getInstance().getTodayTotalTime();
            averageTime = PackageUtils.getAppUsageTime(todayTime);
        } else {
            averageTime = PackageUtils.getAppUsageTime(sevenAverageData);
        }
        remoteViews.setTextViewText(R.id.averageTimeTv,"7日平均："+averageTime);

        //启动次数
        long launchCount = UsageStateDAO.getInstance().getTodayTotalLaunchCount();
        remoteViews.setTextViewText(R.id.launchNumTv,"启动次数："+launchCount+"次");

        //点击事件
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashActivity.class), 0);
        // Both parent ids get the same actions because the child being shown may be either layout.
        remoteViews.setOnClickPendingIntent(R.id.parentLayout1, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.parentLayout2, pendingIntent);

        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0,
                new Intent(context, WidgetUsagetime22ConfigActivity.class), 0);
        remoteViews.setOnClickPendingIntent(R.id.settingIcon, pendingIntent1);

        //背景
        int pos = PreferenceUtils.getIntValue(Configs.KEY_WIDGET22_BG_CHOOSE, 0);
        remoteViews.setInt(R.id.parentLayout1, "setBackgroundResource", Configs.WidgetBgs[pos]);
        remoteViews.setInt(R.id.parentLayout2, "setBackgroundResource", Configs.WidgetBgs[pos]);

        //刷新点击监听
        Intent refreshIntent = new Intent(context, UpdateWidgetReceiver.class);
        // Tapping refreshIcon sends a broadcast to UpdateWidgetReceiver rather than opening a
        // screen.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
                refreshIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.refreshIcon, refreshPendingIntent);

        MyLogger.i(TAG, "fillRemoteView is over");
    }
}
