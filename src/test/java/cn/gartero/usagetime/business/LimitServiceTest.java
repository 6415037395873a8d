/*
 * Runs UsageTimeService under Robolectric and checks what it puts on screen: the ongoing time
 * notification, a widget update broadcast, the limit warning overlay and the floating bubble.
 * Setup shortens both polling intervals to one second through reflection. It gives Reader 40
 * minutes today and a foreground event 30 seconds ago, so the service sees Reader as the app in
 * use. Each test starts the service itself and keeps the controller in a field, so tearDown can
 * destroy it and its polling does not run into the next test.
 */
package cn.gartero.usagetime.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.business.limit.UsageTimeService;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.message.UsageTimeServiceEvent;
import cn.gartero.usagetime.widget.WidgetUsagetime22;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LimitServiceTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();
    private ServiceController<UsageTimeService> service;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        install("com.example.reader", "Reader");
        // Without overlay permission the service could not add its warning or bubble windows, and
        // overlays() would stay empty.
        ShadowSettings.setCanDrawOverlays(true);
        // The service polls every 5 and 10 s; here every second.
        for (String interval : new String[]{"UpdateAllAppUsageTimeInterval", "GetCurrentRunningAppInterval"}) {
            Field field = UsageTimeService.class.getDeclaredField(interval);
            field.setAccessible(true);
            // Passing null as the target works only because both fields are static ints; the new
            // value holds for every service built afterwards in the same run.
            field.setInt(null, 1);
        }
        session("com.example.reader", at(0, 8, 0, 0), at(0, 8, 40, 0));
        // Marks Reader as moved to the foreground 30 seconds ago, so it counts as the app in use
        // when the service polls.
        event("com.example.reader", System.currentTimeMillis() - 30_000, FOREGROUND);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /**
     * Limits are stored in milliseconds, so 30 minutes becomes 30 * 60_000 = 1_800_000.
     */
    private static void limit(String pkg, long minutes) {
        UsageLimitModel model = new UsageLimitModel();
        model.setPkgName(pkg);
        model.setUsageLimit(minutes * 60_000);
        UsageStateDAO.getInstance().insertUsageLimit(model);
    }

    /**
     * Every view added through the window manager; warning overlays and the bubble both show up
     * here.
     */
    private static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews();
    }

    private static Notification timeNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The time notification is looked up under this id; the result is null until the service
        // has posted it.
        return shadowOf(manager).getNotification(1212);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theServiceShowsTodaysTimeAndWarnsOnceALimitIsPassed() {
        // The 30-minute limit is below Reader's 40 minutes used, so a warning is due on the first
        // check.
        limit("com.example.reader", 30);
        // Flags 0 and start id 1, as for a first plain start.
        service = Robolectric.buildService(UsageTimeService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        StandIn.await(() -> timeNotification() != null && "40分钟".equals(shadowOf(timeNotification()).getContentText().toString()));
        assertEquals("今日屏幕时间：", shadowOf(timeNotification()).getContentTitle().toString());
        // The service also asks the home-screen widget to refresh, through an update broadcast
        // aimed at WidgetUsagetime22.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(intent ->
                AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                        && WidgetUsagetime22.class.getName().equals(intent.getComponent().getClassName())));

        StandIn.await(() -> overlays().size() == 1);
        View warning = overlays().get(0);
        assertEquals("\"Reader\"的使用已达限额", text(warning, R.id.warningTv));
        // Ignoring the limit records today's date on it and removes the overlay.
        warning.findViewById(R.id.ignoreLimitTv).performClick();
        StandIn.await(() -> UsageStateDAO.getTodayDateStr().equals(UsageStateDAO.getInstance().queryUsageLimit("com.example.reader").getIgnoreDataStr()));
        assertTrue(overlays().isEmpty());
        // 2.5 s spans at least two one-second polls, long enough for the warning to come back if
        // the ignore date did not hold it off.
        StandIn.settle(2500);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void theWholeDevicesLimitWarnsToo() {
        // The limit on total device use is kept under this key; 20 minutes is below the 40 used,
        // so the warning names the device instead of an app.
        limit("usagetime_all.apk.888", 20);
        service = Robolectric.buildService(UsageTimeService.class).create().startCommand(0, 1);
        StandIn.await(() -> overlays().size() == 1);
        assertTrue(text(overlays().get(0), R.id.warningTv).startsWith("\"移动设备\"的使用已达限额"));
    }

    @Test
    public void theBubbleFollowsItsSwitch() {
        PreferenceUtils.putBoolean("key_show_float_window", true);
        service = Robolectric.buildService(UsageTimeService.class).create().startCommand(0, 1);
        // With the switch on, the bubble is the only overlay.
        assertEquals(1, overlays().size());
        // Event code 2 hides the bubble and code 1 shows it again.
        EventBus.getDefault().post(new UsageTimeServiceEvent(2));
        assertTrue(overlays().isEmpty());
        EventBus.getDefault().post(new UsageTimeServiceEvent(1));
        assertEquals(1, overlays().size());
    }

    @Test
    public void aStoppedServiceStaysQuietAndCanStartAgain() {
        PreferenceUtils.putBoolean("key_show_float_window", true);
        service = Robolectric.buildService(UsageTimeService.class).create().startCommand(0, 1);
        StandIn.await(() -> timeNotification() != null);
        service.destroy();
        assertTrue(overlays().isEmpty());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared by hand, so any seen afterwards must have been posted after
        // destroy.
        manager.cancelAll();
        StandIn.settle(2500);
        // Nothing is posted again, which shows the destroyed service's polling has stopped.
        assertNull(timeNotification());

        service = Robolectric.buildService(UsageTimeService.class).create().startCommand(0, 1);
        // A second start command, with start id 2, still ends with the notification posted.
        service.startCommand(0, 2);
        StandIn.await(() -> timeNotification() != null);
    }
}
