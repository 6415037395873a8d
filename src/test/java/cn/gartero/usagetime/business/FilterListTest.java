/*
 * Drives the hidden-apps screen through Robolectric activities and checks how it changes the total
 * shown on the main screen. Setup gives Reader 40 minutes and Game 30 minutes today, which is
 * where the totals 40 and 70 come from. Both tests share the filter list and the preference store,
 * so order matters. In the first test, an app is hidden before MainActivity is built. The main
 * screen is then paused and resumed so it counts again after the list changes.
 */
package cn.gartero.usagetime.business;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.activity.FilterAppActivity;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.user.UserActivity;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterListTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        install("com.example.reader", "Reader");
        install("com.example.game", "Game");
        session("com.example.reader", at(0, 8, 0, 0), at(0, 8, 40, 0));
        session("com.example.game", at(0, 9, 0, 0), at(0, 9, 30, 0));
    }

    @Test
    public void hiddenAppsAreListedShownAgainAndLeaveTheMainScreensFigures() {
        // Game is hidden before the main screen exists, so its total holds only Reader's 40
        // minutes.
        FilterUtils.getInstance().addFilterToList("com.example.game");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 40);

        main.get().findViewById(R.id.userTv).performClick();
        // Each screen is built from the intent its predecessor started, so the real navigation
        // path is exercised.
        UserActivity me = Robolectric.buildActivity(UserActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        me.findViewById(R.id.ignoreLayout).performClick();
        FilterAppActivity filter = Robolectric.buildActivity(FilterAppActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        RecyclerView list = filter.findViewById(R.id.appFilterRv);
        // Robolectric does not lay out views by itself; without measuring and laying out here, the
        // list would have no child rows to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Game", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
        View icon = list.getChildAt(0).findViewById(R.id.filterImg);
        // The row spans the list, its icon at the right.
        assertEquals(list.getWidth() - ((View) icon.getParent()).getPaddingRight(), icon.getRight());
        // A tap on the icon in the Game row takes Game out of the filter list.
        list.getChildAt(0).findViewById(R.id.filterImg).performClick();
        assertFalse(FilterUtils.getInstance().getFilterList().contains("com.example.game"));

        // Pausing and resuming makes the main screen recount; with Game shown again, the total
        // becomes 40 + 30 = 70.
        main.pause().resume();
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 70);
    }

    @Test
    public void theSystemAppFilterAsksBeforeTurningOff() {
        FilterAppActivity filter = Robolectric.buildActivity(FilterAppActivity.class).setup().get();
        filter.findViewById(R.id.sysAppSwitchImg).performClick();
        // Each default is the opposite of the expected value, so a missing key fails the assertion
        // instead of passing by chance. The first tap turns the filter on with no dialog.
        assertTrue(PreferenceUtils.getBooleanValue("key_filter_sys_app", false));

        filter.findViewById(R.id.sysAppSwitchImg).performClick();
        // Turning the filter off goes through a confirmation dialog first.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.cancelTv).performClick();
        // Cancel leaves the filter on, and a later confirm turns it off.
        assertTrue(PreferenceUtils.getBooleanValue("key_filter_sys_app", false));
        filter.findViewById(R.id.sysAppSwitchImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        assertFalse(PreferenceUtils.getBooleanValue("key_filter_sys_app", true));
    }
}
