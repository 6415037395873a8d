/*
 * App-start tests: the consent dialog on the splash screen, and the main screen's daily figures
 * and weekly chart built from usage events fed through UsageEventsFeed. launch and openMain are
 * public static, so other test classes reuse them to start the app the way the launcher does. Each
 * test starts from StandIn.server() with no current user.
 */
package cn.gartero.usagetime.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import com.avos.avoscloud.AVObject;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        UsageTimeApplication.curUser = null;
    }

    /** Starts the app as the launcher does: the manifest's launcher intent. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** README's start once the protocol is agreed: the splash opens the main screen. */
    public static MainActivity openMain() {
        // Storing the agreement first means no consent dialog blocks the way to the main screen.
        PreferenceUtils.putBoolean("key_agree_protocol", true);
        Activity splash = launch();
        // Reads the splash's started intent only after the configs have loaded.
        StandIn.await(() -> UsageTimeApplication.curConfigs != null);
        // Builds MainActivity from the intent the splash started, so it receives whatever that
        // intent carries.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Gives the dialog's click 50 ms to take effect before the caller asserts.
        StandIn.settle(50);
    }

    @Test
    public void consentIsAskedUntilAgreedThenTheMainScreenOpens() {
        // A config row saved without its value is passed over.
        AVObject config = new AVObject("Config");
        config.put("config_name", "config_clean_ad_show_info");
        config.saveInBackground();
        Activity first = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Declining finishes the splash and starts nothing.
        tap(consent, R.id.cancelTv);
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        Activity second = launch();
        Dialog again = ShadowDialog.getLatestDialog();
        // The next launch shows a new dialog, so declining was not remembered.
        assertNotSame(consent, again);
        tap(again, R.id.confirmTv);
        assertTrue(PreferenceUtils.getBooleanValue("key_agree_protocol", false));
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Agreeing stores the flag, starts MainActivity and leaves a non-empty UUID. The configs
        // still load invite enable 1 despite the row without a value.
        assertFalse(UsageTimeApplication.getUUID().isEmpty());
        StandIn.await(() -> UsageTimeApplication.curConfigs.getInviteEnable() == 1);

        // Resetting the dialog record means a null here proves the third launch showed no dialog
        // at all.
        ShadowDialog.reset();
        Activity third = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainScreenShowsTodaysFiguresAndTheWeek() {
        install("com.example.reader", "Reader");
        install("com.example.chat", "Chat");
        // Reader runs 8:00:05 to 9:10:05 for 70 minutes and chat runs 10:00:05 to 10:05:05 for 5,
        // so today is 75 minutes, shown as 1 hour 15. Two unlocks and one notification are
        // counted, and two apps are each launched once.
        event("android", at(0, 8, 0, 0), UNLOCK);
        session("com.example.reader", at(0, 8, 0, 5), at(0, 9, 10, 5));
        event("android", at(0, 10, 0, 0), UNLOCK);
        session("com.example.chat", at(0, 10, 0, 5), at(0, 10, 5, 5));
        event("com.example.chat", at(0, 10, 30, 0), NOTIFICATION);
        session("com.example.reader", at(2, 20, 0, 0), at(2, 20, 30, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView hour = main.findViewById(R.id.hourTv);
        TextView min = main.findViewById(R.id.minTv);
        StandIn.await(() -> "1".equals(hour.getText().toString()) && "15".equals(min.getText().toString()));
        assertEquals(75, UsageTimeApplication.curTotalMin);
        assertEquals("2", ((TextView) main.findViewById(R.id.launchAppNum)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.notificationTv)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.unlockTv)).getText().toString());

        LineChart trend = main.findViewById(R.id.trendChart);
        assertEquals(7, trend.getData().getEntryCount());
        // Index 6 is today at 75; the day-offset-2 reader session lands at index 4 with 30
        // minutes.
        assertEquals(75f, trend.getData().getDataSets().get(0).getEntryForIndex(6).getY(), 0.01);
        assertEquals(30f, trend.getData().getDataSets().get(0).getEntryForIndex(4).getY(), 0.01);
    }
}
