/*
 * Exercises the app-limit screens. These cover choosing an app, setting hours and minutes on two
 * wheels, and saving, editing and deleting a limit. They also cover the switches that stop or
 * start UsageTimeService and ask for overlay permission. Each screen is built from the intent its
 * predecessor started, and stored limits are checked through UsageStateDAO, so every step depends
 * on the one before it in the same test.
 */
package cn.gartero.usagetime.business;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.business.limit.AddLimitActivity;
import cn.gartero.usagetime.business.limit.LimitAppActivity;
import cn.gartero.usagetime.business.limit.UsageTimeService;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.install;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LimitsTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();
    /**
     * The key under which the "all apps" choice stores its limit, as the first test shows.
     */
    private static final String ALL = "usagetime_all.apk.888";

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        install("com.example.reader", "Reader");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** A tap on the wheel, the given number of rows below its middle. */
    private static void turn(View wheel, int rows) {
        // Assumes the wheel shows five rows, each a fifth of its height. With height 500 and rows
        // 2, y = 250 + 200 = 450, two rows below the middle; negative rows tap above it.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap, not a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
    }

    private static List<String> rows(RecyclerView list, int textId) {
        // Lays the list out at 1000 by 2000 so its rows are bound; only rows that fit are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    @Test
    public void limitsAreAddedEditedAndDeleted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.appLimitLayout).performClick();
        ActivityController<LimitAppActivity> limits = Robolectric.buildActivity(LimitAppActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        limits.get().findViewById(R.id.rightTxt).performClick();
        // Lets the app-choice dialog appear before it is read.
        StandIn.settle(100);
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView apps = choose.findViewById(R.id.appRv);
        List<String> names = rows(apps, R.id.pkgNameTv);
        // The first row is the "all apps" entry, and it is the one picked.
        assertEquals("全部应用", names.get(0));
        apps.getChildAt(0).findViewById(R.id.parentLayout).performClick();
        choose.findViewById(R.id.confirmTv).performClick();

        AddLimitActivity add = Robolectric.buildActivity(AddLimitActivity.class, shadowOf(limits.get()).getNextStartedActivity()).setup().get();
        StandIn.settle(50);
        // Two hour rows and one minute row down from zero give 2 hours 1 minute, which is 121
        // minutes.
        turn(add.findViewById(R.id.hourLoopView), 2);
        turn(add.findViewById(R.id.minLoopView), 1);
        assertEquals("2小时1分钟", ((TextView) add.findViewById(R.id.usageLimitTv)).getText().toString());
        add.findViewById(R.id.rightTxt).performClick();
        StandIn.await(add::isFinishing);
        // Stored in milliseconds: 121 * 60_000 = 7_260_000.
        assertEquals(121 * 60_000L, UsageStateDAO.getInstance().queryUsageLimit(ALL).getUsageLimit());

        // Pausing and resuming the list screen makes it show the new limit, as a single row.
        limits.pause().resume();
        RecyclerView list = limits.get().findViewById(R.id.appLimitRv);
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("全部应用"), rows(list, R.id.appName));
        list.getChildAt(0).performClick();
        AddLimitActivity edit = Robolectric.buildActivity(AddLimitActivity.class, shadowOf(limits.get()).getNextStartedActivity()).setup().get();
        // A limit opened from the list opens in edit mode, with its button labelled for modifying.
        assertEquals("修改", ((TextView) edit.findViewById(R.id.rightTxt)).getText().toString());
        // One hour row up takes 2 h 1 min to 1 h 1 min, 61 minutes; the minutes are kept.
        turn(edit.findViewById(R.id.hourLoopView), -1);
        edit.findViewById(R.id.rightTxt).performClick();
        StandIn.await(edit::isFinishing);
        assertEquals(61 * 60_000L, UsageStateDAO.getInstance().queryUsageLimit(ALL).getUsageLimit());

        AddLimitActivity delete = Robolectric.buildActivity(AddLimitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddLimitActivity.class).putExtra("key_pkg_name", ALL)).setup().get();
        StandIn.settle(50);
        delete.findViewById(R.id.delLimitLayout).performClick();
        StandIn.await(delete::isFinishing);
        assertNull(UsageStateDAO.getInstance().queryUsageLimit(ALL));
    }

    @Test
    public void theSwitchesStopAndStartTheServiceAndAskForTheOverlay() {
        LimitAppActivity limits = Robolectric.buildActivity(LimitAppActivity.class).setup().get();
        limits.findViewById(R.id.notificationSwitchImg).performClick();
        // Turning the notification service off asks first; confirming stops UsageTimeService and
        // saves the switch as off.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        assertEquals(UsageTimeService.class.getName(), shadowOf(limits).getNextStoppedService().getComponent().getClassName());
        assertFalse(PreferenceUtils.getBooleanValue("key_open_service_notification", true));
        limits.findViewById(R.id.notificationSwitchImg).performClick();
        // A second tap starts the service again without a dialog.
        assertEquals(UsageTimeService.class.getName(), shadowOf(limits).getNextStartedService().getComponent().getClassName());

        // Without overlay permission, confirming the bubble switch sends the user to the system
        // overlay setting instead of turning the switch on.
        ShadowSettings.setCanDrawOverlays(false);
        limits.findViewById(R.id.floatWindowSwitchImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        Intent ask = shadowOf(limits).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is 0, yet the switch is expected on, because permission has been granted
        // by then.
        shadowOf(limits).receiveResult(ask, 0, null);
        assertTrue(PreferenceUtils.getBooleanValue("key_show_float_window", false));
    }
}
