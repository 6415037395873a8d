/*
 * Runs as a long-lived service that watches app usage and keeps a foreground notification and two
 * home-screen widgets showing today's total screen time. It also posts remaining-time
 * notifications, over-limit overlays and a draggable floating time badge. A worker thread wakes
 * about once a second: with the current intervals it sums today's foreground time of all
 * unfiltered packages every tenth tick and checks the all-apps limit, and every fifth tick it
 * finds the latest app moved to the front and checks that app's limit. The worker touches no
 * views; it posts messages carrying a Long total or a LimitNotifyEntity to a handler on the main
 * looper, which updates the notification, widgets and overlays. Static volatile fields hold the
 * package names and totals shared by the worker, the handler and the overlay buttons, while
 * EventBus events switch the badge and the foreground notification on or off.
 */
package cn.gartero.usagetime.business.limit;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.base.utils.NotificationUtils;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.message.UTServiceNotificatoinEvent;
import cn.gartero.usagetime.model.message.UsageTimeServiceEvent;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.widget.WidgetUsagetime22;
import cn.gartero.usagetime.widget.WidgetUsagetime42;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.utils.WxhHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UsageTimeService extends Service {

    private static final String TAG = "UsageTimeService";

    /**
     * Created in onCreate before any worker thread exists, so every message the worker posts has a
     * main-thread target.
     */
    private ServiceHandler mServiceHandler;
    /**
     * Handler message codes: per-app limit warning (obj is a LimitNotifyEntity), new daily total
     * (obj is a Long), and all-apps limit reached (obj is a LimitNotifyEntity).
     */
    private static final int MSG_LIMIT_NOTIFY = 1;
    private static final int MSG_USAGE_TIME_CHANGE = 2;
    private static final int MSG_LIMIT_ALL_APK_NOTIFY = 3;

    /**
     * Look-back window in milliseconds for getCurrentApp: 120 * 1000 = 120000, so only foreground
     * moves within the last two minutes are found.
     */
    private static final int RangeTime = 120 * 1000;

    /**
     * Created in onCreate but started only by onStartCommand, which builds a new one whenever the
     * current one is not both alive and flagged running.
     */
    private CheckRunningAppThread checkRunningAppThread;

    /**
     * Latest notification built; receiveNotificationEvent reposts this one when the notification
     * is switched back on.
     */
    private Notification foregroundNotification;
    /**
     * Built once and afterwards only retitled, so every later notification keeps the first build's
     * icon, group and content intent.
     */
    private NotificationCompat.Builder timeNotificationBuilder;
    private static final int FOREGROUND_NOTIFICATION_ID = 1212;

    private NotificationManager mNotificationManager;

    /**
     * Counted in worker ticks; each tick sleeps about one second, so the values act as seconds
     * only while the work inside a tick stays short.
     */
    private static volatile int UpdateAllAppUsageTimeInterval = 10; // 检查所有应用总时间的时间间隔，单位秒
    private static volatile int GetCurrentRunningAppInterval = 5;// 检查当前前台应用的时长间隔，单位秒
    /**
     * Milliseconds: 5 * 60 * 1000 = 300000; the per-app check warns once less than this is left.
     */
    private static volatile int LimitRemainTime = 5 * 60 * 1000; //剩余5分钟时 进行警告
    /**
     * Today's filtered total in milliseconds, written by the worker and read by the floating
     * badge; it stays -1 until the first sum, which makes the badge show a loading text instead.
     */
    private volatile static long CurrentTotalTime = -1;

    /**
     * Package whose remaining-time notification was already posted; the handler posts only for a
     * different package, and the worker clears it when another app comes to the front.
     */
    private static volatile String curShowPkgName = "";
    /**
     * Package whose over-limit overlay is currently up; removeWarningFloatingWindow clears it.
     */
    private static volatile String curShowWarnPkgName = "";
    /**
     * Package whose warnings the user skipped for the current stay; the worker clears it when the
     * foreground package changes.
     */
    private static volatile String ignoreThisPkgName = "";
    /**
     * Foreground package seen by the previous per-app check, compared with the current one to
     * detect a switch.
     */
    private static volatile String lastShowPkgName = "";

    private ImageView floatIcon;
    private TextView leftDescTv;
    private TextView rightDescTv;
    private View warningFloatView;
    private View allWarningFloatView;
    private ViewGroup floatView;
    /**
     * Pixel size read in onCreate and used to place the badge against the right edge.
     */
    private float floatIconSize;
    /**
     * Last badge position, rewritten on every drag step and when the finger lifts.
     */
    private static volatile int FloatCurX;
    private static volatile int FloatCurY;


    /**
     * Texts picked at random by the badge while no daily total is known yet.
     */
    private static final String[] FloatLoading = new String[]{"哎呀，别点我", "加载中..."};

    @Override
    public void onCreate() {
        super.onCreate();
        MyLogger.i(TAG, "service onCreate");

        // Subscribes to the service and notification events handled at the end of this class;
        // onDestroy unregisters, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Uses the main looper because overlays, widgets and notifications are changed from the UI
        // thread; the worker only posts here.
        mServiceHandler = new ServiceHandler(getMainLooper());

        // Not started here, so isRunning stays false until onStartCommand sets it and starts the
        // thread.
        checkRunningAppThread = new CheckRunningAppThread();

        floatIconSize = getBaseContext().getResources().getDimension(R.dimen.float_icon_size);

        foregroundNotification = getForegroundTimeNotification(getApplicationContext(), getString(R.string.app_name), "协助服务安全运行中，应用内可关闭");
        // On older versions the notification is only built here and appears through later notify
        // or startForeground calls.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(FOREGROUND_NOTIFICATION_ID, foregroundNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker sees the cleared flag after its current sleep and leaves its loop; it is not
        // interrupted.
        checkRunningAppThread.setRunning(false);
        // Drops messages the worker already queued, so no overlay or notification is built after
        // teardown.
        mServiceHandler.removeCallbacksAndMessages(null);
        // Each remover checks its view for null, so a view that was never added is skipped.
        removeFloatingWindow();
        removeWarningFloatingWindow();
        removeAllWarningFloatingWindow();
        stopForeground(true);
        EventBus.getDefault().unregister(this);
        MyLogger.i(TAG, "Destroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        MyLogger.i(TAG, "service onStartCommand");

        // Repeated start requests also reach this check; while the current thread is alive and
        // flagged running, no second worker is created.
        if ((!checkRunningAppThread.isAlive()) || (!checkRunningAppThread.isRunning)) {
            // A thread starts only once, so a stopped or finished one is replaced.
            checkRunningAppThread = new CheckRunningAppThread();
            checkRunningAppThread.setRunning(true);
            checkRunningAppThread.start();
        }

        // Refreshes the widgets at once instead of waiting for the first total, which arrives on
        // the tenth tick.
        updateWidget42();
        updateWidget22();

        // Does nothing unless the badge preference is on and overlay permission is granted; an
        // existing badge is kept.
        showFloatingWindow();

        // Asks the system to recreate the service after it is killed; the intent may then be null,
        // which this method never reads.
        return START_STICKY;

    }

    /**
     * Runs on the looper passed from onCreate, so every branch may touch views and post
     * notifications.
     */
    private final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LIMIT_NOTIFY:
                    LimitNotifyEntity limitNotifyEntity = (LimitNotifyEntity) msg.obj;
                    MyLogger.i(TAG, "============== MSG_LIMIT_NOTIFY");
                    if (limitNotifyEntity != null) {
                        // Over the limit shows the overlay; otherwise the worker only sends this
                        // message when less than LimitRemainTime is left, so this is the early
                        // warning. Usage exactly equal to the limit never arrives, since the
                        // worker skips that case.
                        if (limitNotifyEntity.usageTime > limitNotifyEntity.usageLimit) {
                            showWarningFloatingWindow(limitNotifyEntity);
                        } else {
                            // One notification per stay in front: the same package is not notified
                            // again until the worker clears curShowPkgName after another app comes
                            // forward.
                            if (!limitNotifyEntity.pkgName.equals(curShowPkgName)) {
                                curShowPkgName = limitNotifyEntity.pkgName;
                                // Example: limit 3600000 ms and usage 3400000 ms leave 200000 ms,
                                // which getAppUsageTime formats into the text.
                                String content = "\"" + limitNotifyEntity.appName + "\"" + "剩余 " + PackageUtils.getAppUsageTime(limitNotifyEntity.usageLimit - limitNotifyEntity.usageTime);
                                MyLogger.i(TAG, "showNotification:" + content);
                                Intent intent = new Intent(UsageTimeService.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                PendingIntent resultPendingIntent =
                                        PendingIntent.getActivity(UsageTimeService.this,
                                                0,
                                                intent,
                                                0);
                                NotificationUtils.showNotification(getApplicationContext(), R.string.app_name, content, 12, resultPendingIntent);
                            }
                        }
                    }
                    break;
                case MSG_LIMIT_ALL_APK_NOTIFY:
                    allApkLimitNotify(msg);
                    break;
                case MSG_USAGE_TIME_CHANGE:
                    // The worker sends this on every sum, so the notification and both widgets
                    // refresh at that pace.
                    updateNotification(msg);
                    updateWidget42();
                    updateWidget22();
                    break;
            }
        }
    }

    // False once the notification is switched off, so the time updates do not post it again.
    private boolean notificationShown = true;

    /**
     * Rebuilds even while the notification is switched off, so foregroundNotification always holds
     * the latest total for receiveNotificationEvent to repost.
     */
    private void updateNotification(Message msg) {
        String contentText = PackageUtils.getAppUsageTime((Long) msg.obj);
        foregroundNotification = getForegroundTimeNotification(getApplicationContext(), "今日屏幕时间：", contentText);

        MyLogger.i(TAG, "============== MSG_USAGE_TIME_CHANGE:" + contentText);
        // Same id as the foreground notification, so the time text replaces it in place instead of
        // adding a second one, unless it was switched off. msg.obj must be a Long.
        if (notificationShown) {
            mNotificationManager.notify(FOREGROUND_NOTIFICATION_ID, foregroundNotification);
        }
    }

    /**
     * Reached on every sum while the all-apps total stays at or above its limit; the overlay is
     * created once and its text refreshed each time.
     */
    private void allApkLimitNotify(Message msg) {
        LimitNotifyEntity entity = (LimitNotifyEntity) msg.obj;
        if (entity != null) {
            showAllWarningFloatingWindow(entity);
        }
    }

    /**
     * Creates the builder only on the first call; later calls set title and text and build a fresh
     * Notification, and the PendingIntent made here is attached only on that first call.
     */
    private Notification getForegroundTimeNotification(Context context, String title, String contentText) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this,
                        0,
                        intent,
                        0);
        if (timeNotificationBuilder == null) {
            timeNotificationBuilder = NotificationUtils
                    .getNotificationMinBuilder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setVibrate(null)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setLights(0, 0, 0)
                    .setDefaults(8)
                    .setSmallIcon(R.mipmap.ic_launcher);
            // From Oreo on, the notification joins a group named after TAG and is not that group's
            // summary.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                timeNotificationBuilder.setGroupSummary(false);
                timeNotificationBuilder.setGroup(TAG);
            }
        }
        // Reapplied on every call so the reused builder still shows the new title and text.
        timeNotificationBuilder.setContentTitle(title).setContentText(contentText);
        Notification notification = timeNotificationBuilder.build();

        return notification;
    }

    /**
     * Sends the standard widget update broadcast to the WidgetUsagetime22 provider with every id
     * currently placed; with none placed the array is empty.
     */
    private void updateWidget22() {
        MyLogger.i(TAG, "updateWidget22 is called");
        Intent intent2 = new Intent(this, WidgetUsagetime22.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids2 = AppWidgetManager.getInstance(
                this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), WidgetUsagetime22.class));

        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
        sendBroadcast(intent2);
    }

    /**
     * Same broadcast as updateWidget22, aimed at the WidgetUsagetime42 provider.
     */
    private void updateWidget42() {
        MyLogger.i(TAG, "updateWidget42 is called");
        Intent intent2 = new Intent(this, WidgetUsagetime42.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids2 = AppWidgetManager.getInstance(
                this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), WidgetUsagetime42.class));

        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
        sendBroadcast(intent2);
    }


    /**
     * runTime counts ticks from 1, so the foreground check first runs at tick 5 and the sum at
     * tick 10. Per-app limit checks need usageStats, so they first act at tick 10, where the sum
     * has already run earlier in the same pass.
     */
    class CheckRunningAppThread extends Thread {

        /**
         * Written by setRunning from the main thread and read at the top of each pass.
         */
        private boolean isRunning;
        /**
         * Kept across ticks: when getCurrentApp finds no foreground move in its window, the last
         * known event and package stay in use.
         */
        private UsageEvents.Event curAppEvent;
        private String currentRunningApp;
        private int runTime = 1;
        /**
         * Today's per-package stats from the last sum; between sums the per-app check reads this
         * copy, up to about ten ticks old.
         */
        private HashMap<String, UsageStatsModel> usageStats;

        // 运行标志，线程循环只在该标志为true时继续
        void setRunning(boolean running) {
            isRunning = running;
        }


        @Override
        public void run() {
            while (isRunning) {

                if ((runTime % UpdateAllAppUsageTimeInterval) == 0) { // 获取所有前台应用使用时长
                    usageStats = UsageStateDAO.getInstance().getTodayUsageState(false);
                    long totalTimeInDay = 0;
                    Set<String> pkgList = usageStats.keySet();
                    for (String pkg : pkgList) {
                        // Filtered packages count toward neither the total nor the all-apps limit.
                        if (FilterUtils.getInstance().getFilterList().contains(pkg)) {
                            continue;
                        }
                        totalTimeInDay += usageStats.get(pkg).getTotalTimeInFor();
                    }


                    // Published before the message so the badge can show the new total at once.
                    CurrentTotalTime = totalTimeInDay;

                    // obtainMessage boxes the long into a Long, which updateNotification casts
                    // back.
                    mServiceHandler.sendMessage(mServiceHandler.obtainMessage(MSG_USAGE_TIME_CHANGE, totalTimeInDay));

                    UsageLimitModel usageLimit = UsageStateDAO.getInstance().queryUsageLimit(Configs.KEY_ALL_APK);
                    if (usageLimit != null) {
                        // Ignored means the stored ignore date equals today's date string; the
                        // next day the strings differ and the check resumes.
                        if (!UsageStateDAO.getTodayDateStr().equals(usageLimit.getIgnoreDataStr())) { // 判断今日是否忽略
                            // At-or-above, so reaching the limit exactly already triggers the
                            // overlay, unlike the per-app check, which needs strictly more.
                            if (usageLimit.getUsageLimit() <= totalTimeInDay) {
                                LimitNotifyEntity limitNotifyEntity = new LimitNotifyEntity();
                                limitNotifyEntity.limitId = usageLimit.getId();
                                limitNotifyEntity.usageLimit = usageLimit.getUsageLimit();
                                limitNotifyEntity.usageTime = totalTimeInDay;
                                limitNotifyEntity.pkgName = Configs.KEY_ALL_APK;
                                limitNotifyEntity.appName = PackageUtils.getAppName(Configs.KEY_ALL_APK);
                                // Sent on every sum while over the limit; the handler keeps one
                                // overlay instead of stacking new ones.
                                mServiceHandler.sendMessage(mServiceHandler.obtainMessage(MSG_LIMIT_ALL_APK_NOTIFY, limitNotifyEntity));
                            }
                        }
                    }
                }

                if ((runTime % GetCurrentRunningAppInterval) == 0) {
                    // Null when no app moved to the front in the last two minutes; the previous
                    // event is then kept.
                    UsageEvents.Event event = getCurrentApp(RangeTime);
                    if (event != null) {
                        curAppEvent = event;
                        currentRunningApp = curAppEvent.getPackageName();
                        // Switching to another app clears curShowPkgName so that app can get its
                        // own remaining-time notification; an empty name or this app's own package
                        // leaves it unchanged.
                        if (!StringUtils.isEmpty(currentRunningApp) && !currentRunningApp.equals(getPackageName()) && !curShowPkgName.equals(currentRunningApp)) {
                            curShowPkgName = "";
                        }
                    }
                    if (usageStats != null && curAppEvent != null) {
                        UsageStatsModel usageStatsModel = usageStats.get(currentRunningApp); // 获取当前应用今日总的使用时长
                        if (usageStatsModel != null) {
                            UsageLimitModel usageLimit = UsageStateDAO.getInstance().queryUsageLimit(currentRunningApp); // 获取当前应用的限定时长
                            if (usageLimit != null) {
                                long currentTimeStamp = new Date().getTime();
                                // Adds the time since the foreground event to the stored total.
                                // Example: stored 3000000 ms and an event 60000 ms old give
                                // 3060000 ms.
                                long totalTimeInFor = usageStatsModel.getTotalTimeInFor() + (currentTimeStamp - curAppEvent.getTimeStamp()); // 计算当前应用的总使用时长
                                long limit = usageLimit.getUsageLimit();
                                if (UsageStateDAO.getTodayDateStr().equals(usageLimit.getIgnoreDataStr())) {
                                    MyLogger.i(TAG, "today limit is ignore: " + usageLimit.getPkgName());
                                } else {
                                    // The per-stay skip set by the overlay's ignore-this button.
                                    if (!ignoreThisPkgName.equals(curAppEvent.getPackageName())) {
                                        // Sends when over the limit, or when under it with less
                                        // than LimitRemainTime left. Example with limit 3600000:
                                        // usage 3400000 leaves 200000 < 300000 and sends; usage
                                        // 3000000 leaves 600000 and does not; usage exactly
                                        // 3600000 matches neither side.
                                        if (totalTimeInFor > limit
                                                || (totalTimeInFor < limit && (limit - totalTimeInFor) < LimitRemainTime)) {
                                            LimitNotifyEntity limitNotifyEntity = new LimitNotifyEntity();
                                            limitNotifyEntity.limitId = usageLimit.getId();
                                            limitNotifyEntity.usageLimit = limit;
                                            limitNotifyEntity.usageTime = totalTimeInFor;
                                            limitNotifyEntity.pkgName = usageStatsModel.getPackageName();
                                            limitNotifyEntity.appName = usageStatsModel.getAppName();
                                            mServiceHandler.sendMessage(mServiceHandler.obtainMessage(MSG_LIMIT_NOTIFY, limitNotifyEntity));
                                        }
                                    } else {
                                        MyLogger.i(TAG, "this time limit is ignore: " + usageLimit.getPkgName());
                                    }
                                }
                            }
                        }
                    }

                    // A change of foreground package since the previous check ends the per-stay
                    // skip, so the skipped app is warned again the next time it comes forward.
                    if (curAppEvent != null && !lastShowPkgName.equals(curAppEvent.getPackageName())) {
                        ignoreThisPkgName = "";
                    }
                    if (curAppEvent != null) {
                        // Recorded after the comparison above so the next check compares against
                        // this one.
                        lastShowPkgName = curAppEvent.getPackageName();
                    }
                }

                try {
                    // One tick; both intervals above are counted in these sleeps.
                    Thread.sleep(1000);//休眠时间为1秒
                } catch (InterruptedException e) {
                    MyLogger.i(TAG, "InterruptedException");
                    // Restores the interrupt flag; the loop itself ends only when isRunning is
                    // cleared.
                    Thread.currentThread().interrupt();
                }
                runTime++;
            }
        }
    }

    /**
     * Scans the usage events of the last rangeTime milliseconds and returns the last
     * MOVE_TO_FOREGROUND event seen, or null if none occurred in that window. An app kept in front
     * longer than the window therefore yields null, and the caller keeps its previous result.
     */
    private UsageEvents.Event getCurrentApp(int rangeTime) {
        MyLogger.i(TAG, "getCurrentApp is called");

        long ts = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) UsageTimeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents usageEvents = mUsageStatsManager.queryEvents(ts - rangeTime, ts);
        UsageEvents.Event currentAppEvent = null;
        while (usageEvents.hasNextEvent()) {
            // A fresh Event each pass because getNextEvent fills the object it is given; reusing
            // one would overwrite the event already saved in currentAppEvent.
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            if (Configs.outputUsageLog) {
                MyLogger.i(TAG, PackageUtils.getAppName(event.getPackageName()) + ", timeStamp:" + DateFormatUtils.getInstance().formatDate(event.getTimeStamp()) + ", event:" + event.getEventType() + ", isSys:" + PackageUtils.isSystemAppWithFilter(event.getPackageName()));
            }

            // Later matches replace earlier ones, so the most recent foreground move wins.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                currentAppEvent = event;
            }
        }

        if (currentAppEvent != null) {
            MyLogger.i(TAG, "currentAppEvent:" + PackageUtils.getAppName(currentAppEvent.getPackageName()) + ", timeStamp:" + DateFormatUtils.getInstance().formatDate(currentAppEvent.getTimeStamp()) + ", event:" + currentAppEvent.getEventType() + ", isSys:" + PackageUtils.isSystemAppWithFilter(currentAppEvent.getPackageName()));
        } else {
            MyLogger.i(TAG, "no currentAppEvent");
        }

        return currentAppEvent;
    }

    // 警告浮窗实体
    private class LimitNotifyEntity {
        /**
         * Filled by the worker for one limit check and handed to the main thread in msg.obj; each
         * check builds a new one, so the worker never changes an object the handler is reading.
         * Times are milliseconds, pkgName is Configs.KEY_ALL_APK for the all-apps limit, and
         * limitId identifies the stored limit when the ignore date is written.
         */
        long limitId;
        long usageTime;
        long usageLimit;
        String pkgName;
        String appName;
    }

    /**
     * Full-screen overlay for the all-apps limit; without overlay permission on Marshmallow and
     * later nothing is shown. Only the ignore-today action stays visible, since ignore-this and
     * back-home are hidden.
     */
    private void showAllWarningFloatingWindow(final LimitNotifyEntity entity) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {

        } else {
            // Added only once; each later message rewrites the text and click listener on the same
            // view.
            if (allWarningFloatView == null) {
                allWarningFloatView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_floating_warning, null);
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                // Application overlay type from Oreo on, the phone window type before it.
                layoutParams.type = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                layoutParams.x = 0;
                layoutParams.y = 0;

                windowManager.addView(allWarningFloatView, layoutParams);
            }

            TextView warningTv = allWarningFloatView.findViewById(R.id.warningTv);
            if (warningTv != null) {
                warningTv.setText("\"移动设备\"的使用已达限额\n" + PackageUtils.getAppUsageTime(entity.usageTime));
            }

            TextView ignoreLimitTv = allWarningFloatView.findViewById(R.id.ignoreLimitTv);
            if (ignoreLimitTv != null) {
                // Closes the overlay first, then stores today's date on the limit in the
                // background; the worker's date comparison then skips the all-apps check for the
                // rest of the day.
                ignoreLimitTv.setOnClickListener(view -> {
                    UsageLimitModel usageLimitModel = new UsageLimitModel();
                    usageLimitModel.setId(entity.limitId);
                    usageLimitModel.setPkgName(entity.pkgName);
                    usageLimitModel.setUsageLimit(entity.usageLimit);
                    UsageTimeService.this.removeAllWarningFloatingWindow();
                    UTTaskUtils.runTask(TAG, new IgnoreTodayLimitTask(usageLimitModel));
                });
            }

            TextView ignoreThisTv = allWarningFloatView.findViewById(R.id.ignoreThisTv);
            if (ignoreThisTv != null) {
                ignoreThisTv.setVisibility(View.GONE);
            }

            TextView backHomeTv = allWarningFloatView.findViewById(R.id.backHomeTv);
            if (backHomeTv != null) {
                backHomeTv.setVisibility(View.GONE);
            }
        }
    }

    // 显示警告浮窗
    private void showWarningFloatingWindow(final LimitNotifyEntity entity) {

        // Repeated messages for the package already on screen are dropped; the name is cleared
        // only when the overlay is removed, so the worker's message every fifth tick does not
        // rebuild it.
        if (curShowWarnPkgName.equals(entity.pkgName)) {
        } else {
            curShowWarnPkgName = entity.pkgName;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {

            } else {
                // Reused when a different package goes over its limit while the overlay is up:
                // icon, text and listeners are replaced for the new package.
                if (warningFloatView == null) {
                    warningFloatView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_floating_warning, null);
                    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                    layoutParams.type = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
                    layoutParams.format = PixelFormat.RGBA_8888;
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.x = 0;
                    layoutParams.y = 0;

                    windowManager.addView(warningFloatView, layoutParams);
                }

                ImageView appIcoIv = warningFloatView.findViewById(R.id.appIcon);
                if (appIcoIv != null) {
                    appIcoIv.setImageDrawable(PackageUtils.getAppIcon(entity.pkgName));
                }

                TextView warningTv = warningFloatView.findViewById(R.id.warningTv);
                if (warningTv != null) {
                    warningTv.setText("\"" + PackageUtils.getAppName(entity.pkgName) + "\"" + "的使用已达限额");
                }

                TextView ignoreLimitTv = warningFloatView.findViewById(R.id.ignoreLimitTv);
                if (ignoreLimitTv != null) {
                    // Same ignore-today flow as the all-apps overlay, applied to this package's
                    // own limit.
                    ignoreLimitTv.setOnClickListener(view -> {
                        UsageLimitModel usageLimitModel = new UsageLimitModel();
                        usageLimitModel.setId(entity.limitId);
                        usageLimitModel.setPkgName(entity.pkgName);
                        usageLimitModel.setUsageLimit(entity.usageLimit);
                        UsageTimeService.this.removeWarningFloatingWindow();
                        UTTaskUtils.runTask(TAG, new IgnoreTodayLimitTask(usageLimitModel));
                    });
                }

                TextView ignoreThisTv = warningFloatView.findViewById(R.id.ignoreThisTv);
                if (ignoreThisTv != null) {
                    // Skips this package only for its current stay, with no database write; the
                    // worker clears the skip once a different package comes to the front.
                    ignoreThisTv.setOnClickListener(view -> {
                        ignoreThisPkgName = entity.pkgName;
                        UsageTimeService.this.removeWarningFloatingWindow();
                    });
                }

                TextView backHomeTv = warningFloatView.findViewById(R.id.backHomeTv);
                if (backHomeTv != null) {
                    // Sends the user to the home screen, then takes the overlay down.
                    backHomeTv.setOnClickListener(view -> {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        UsageTimeService.this.removeWarningFloatingWindow();
                    });
                }
            }
        }
    }

    /**
     * Clearing curShowWarnPkgName lets the next over-limit message show the overlay again.
     */
    private void removeWarningFloatingWindow() {
        if (warningFloatView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(warningFloatView);
            warningFloatView = null;
            curShowWarnPkgName = "";
        }
    }

    private void removeAllWarningFloatingWindow() {
        if (allWarningFloatView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(allWarningFloatView);
            allWarningFloatView = null;
        }
    }

    /**
     * Its doInBackground stores today's date as the limit's ignore date, and its onPostExecute
     * shows a short toast.
     */
    class IgnoreTodayLimitTask extends UTTaskUtils.Task {
        UsageLimitModel model;

        public IgnoreTodayLimitTask(UsageLimitModel model) {
            this.model = model;
        }

        protected Void ignoreTodayLimit(Object... params) {
            // Today's date string is exactly the value the worker compares against to skip this
            // limit.
            model.setIgnoreDataStr(UsageStateDAO.getTodayDateStr());
            UsageStateDAO.getInstance().updateUsageLimit(model);
            return null;
        }

        protected void showIgnoreToast(Void result) {
            super.onPostExecute(result);
            Toast.makeText(getApplicationContext(), "今天限额已忽略", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return ignoreTodayLimit(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showIgnoreToast((Void) result);
        }
    }

    /**
     * Adds the draggable badge once: it returns early while the preference is off, which is its
     * default, does nothing without overlay permission on Marshmallow and later, and keeps an
     * existing view on later calls.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showFloatingWindow() {

        if (!PreferenceUtils.getBooleanValue(Configs.KEY_SHOW_FLOAT_WINDOW, false)) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {

        } else {
            if (floatView == null) {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                floatView = (ViewGroup) LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_floating, null); //浮动窗口按钮

                floatIcon = floatView.findViewById(R.id.floatIcon);
                leftDescTv = floatView.findViewById(R.id.leftDescTv);
                rightDescTv = floatView.findViewById(R.id.rightDescTv);

                final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
                // The badge takes no keyboard focus, and touches outside its bounds pass to the
                // app underneath.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; //悬浮窗口长宽
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.LEFT;
                // Left gravity makes x an offset from the left edge, so screen width minus icon
                // size puts the badge against the right edge. Example: a 1080 px wide screen and a
                // 120 px icon give x 960.
                layoutParams.x = (int) (UIUtils.getScreenWidth() - floatIconSize);
                layoutParams.y = 300;

                FloatCurX = layoutParams.x;
                FloatCurY = 300;

                floatView.setOnTouchListener(new FloatingOnTouchListener(windowManager));
                floatView.setAlpha(0.7f);
                floatView.setOnClickListener(view -> {
                    leftDescTv.setVisibility(View.GONE);
                    rightDescTv.setVisibility(View.VISIBLE);

                    // Shows the known total or a loading text, and a post three seconds later
                    // hides it again.
                    rightDescTv.setText(getFloatDescContent());
                    WxhHandler.post(() -> {
                        if (rightDescTv != null) {
                            rightDescTv.setVisibility(View.GONE);
                        }
                    }, 3000);

                });

                // Guards against adding a view that already belongs to a window, which
                // WindowManager rejects.
                if (floatView.getParent() == null) {
                    windowManager.addView(floatView, layoutParams);
                }


            }
        }
    }

    /**
     * Moves the badge window by the finger's travel between successive touch events.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        private WindowManager windowManager;

        public FloatingOnTouchListener(WindowManager windowManager) {
            this.windowManager = windowManager;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Start point, so the first move is measured from where the finger went down.
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Stores the raw finger position, not the window origin that the move branch
                    // stores.
                    FloatCurX = (int) event.getRawX();
                    FloatCurY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Example: last point (500, 800) and new point (520, 790) move the window by
                    // +20 and -10.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;

                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
                    layoutParams.x += movedX;
                    layoutParams.y += movedY;
                    layoutParams.gravity = Gravity.LEFT;

                    FloatCurX = layoutParams.x;
                    FloatCurY = layoutParams.y;

                    windowManager.updateViewLayout(view, layoutParams);
                    break;
                default:
                    break;
            }
            // Leaves the event unconsumed so the view's own handling can still fire the click
            // listener.
            return false;
        }
    }

    /**
     * Returns the total once one above zero is known; a total of exactly zero also falls through
     * to a random loading text.
     */
    private String getFloatDescContent() {
        if (CurrentTotalTime > 0) {
            return PackageUtils.getAppUsageTime(CurrentTotalTime);
        } else {
            Random random = new Random();
            int index = random.nextInt(FloatLoading.length);
            if (index >= FloatLoading.length) {
                index = FloatLoading.length - 1;
            }
            return FloatLoading[index];
        }
    }

    /**
     * Set to null afterwards so showFloatingWindow creates a new badge next time.
     */
    private void removeFloatingWindow() {
        if (floatView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(floatView);
            floatView = null;
        }
    }

    /**
     * Delivered on the main thread, which adding and removing window views requires; type 1 shows
     * the badge, type 2 removes it, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveServiceEvent(UsageTimeServiceEvent event) {
        switch (event.getType()) {
            case 1:
                showFloatingWindow();
                break;
            case 2:
                removeFloatingWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread. The stored flag stops
     * updateNotification from reposting while off; stopForeground(true) also removes the
     * notification.
     */
    @Subscribe
    public void receiveNotificationEvent(UTServiceNotificatoinEvent event) {
        notificationShown = event.isOpen();

        if (event.isOpen()) {
            // Reposts the most recently built notification, which already carries the latest
            // total.
            startForeground(FOREGROUND_NOTIFICATION_ID, foregroundNotification);
        } else {
            stopForeground(true);
        }
    }
}
