/*
 * Checks both home-screen widgets against one fed session of the Reader app, today from 08:00 to
 * 09:10. Each test creates a widget through Robolectric's AppWidgetManager shadow, reads its
 * texts, taps its root and settings icon to see which screen starts, then picks a background tile
 * in the matching config screen. The small-widget test follows its refresh through the broadcasts
 * it sends. The large-widget test lays the view out at a fixed size to check that rows do not
 * overlap, and that picking a background redraws it with the same figures.
 */
package cn.gartero.usagetime;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.activity.SplashActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.widget.WidgetUsagetime22;
import cn.gartero.usagetime.widget.WidgetUsagetime22ConfigActivity;
import cn.gartero.usagetime.widget.WidgetUsagetime42;
import cn.gartero.usagetime.widget.WidgetUsagetime42ConfigActivity;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // One session of 70 minutes, so the widgets show 1 hour 10 minutes and one launch.
        install("com.example.reader", "Reader");
        session("com.example.reader", at(0, 8, 0, 0), at(0, 9, 10, 0));
        // Reads today's usage through the DAO before any widget is created.
        UsageStateDAO.getInstance().getTodayUsageState();
        // Shadow of the application's widget manager, used to create widgets and get their views.
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Returns the class name of the next activity the application was asked to start; throws if
     * the tap started none.
     */
    private String started(View tapped) {
        tapped.performClick();
        StandIn.settle(50);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theSmallWidgetShowsTodayAndRefreshesThroughTheReceiver() {
        int id = widgets.createWidget(WidgetUsagetime22.class, R.layout.widget_usagetime22);
        View widget = widgets.getViewFor(id);
        assertEquals("1", text(widget, R.id.hourTv));
        assertEquals("10", text(widget, R.id.minTv));
        // The 7-day average is 70 minutes over 7 days, which is 10.
        assertEquals("7日平均：10分钟", text(widget, R.id.averageTimeTv));
        assertEquals("启动次数：1次", text(widget, R.id.launchNumTv));
        // The layout may hold its root under either id; whichever one exists is tapped.
        View root = widget.findViewById(R.id.parentLayout1) != null ? widget.findViewById(R.id.parentLayout1) : widget.findViewById(R.id.parentLayout2);
        assertEquals(SplashActivity.class.getName(), started(root));
        assertEquals(WidgetUsagetime22ConfigActivity.class.getName(), started(widget.findViewById(R.id.settingIcon)));

        WidgetUsagetime22ConfigActivity picker = Robolectric.buildActivity(WidgetUsagetime22ConfigActivity.class).setup().get();
        // Tile 2 is stored as the chosen background index under key_widget22_bg_choose.
        pick(picker, 2);
        assertEquals(2, PreferenceUtils.getIntValue("key_widget22_bg_choose", 0));

        // Robolectric hands an explicit widget broadcast to every widget provider, so from here the
        // test follows the broadcasts rather than the redrawn views.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // The refresh tap must reach UpdateWidgetReceiver and send an update to each provider; the
        // small widget's update carries only the one id created here.
        widget.findViewById(R.id.refreshIcon).performClick();
        StandIn.settle(100);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(intent -> UpdateWidgetReceiver.class.getName().equals(intent.getComponent().getClassName())));
        Intent update22 = sent.stream().filter(intent -> WidgetUsagetime22.class.getName().equals(intent.getComponent().getClassName())).findFirst().get();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update22.getAction());
        assertArrayEquals(new int[]{id}, update22.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertTrue(sent.stream().anyMatch(intent -> WidgetUsagetime42.class.getName().equals(intent.getComponent().getClassName())));
    }

    private static void pick(android.app.Activity picker, int index) {
        RecyclerView tiles = picker.findViewById(R.id.bgRv);
        // Measuring and laying out creates the tiles as children, without which getChildAt returns
        // null; 1000 × 3000 px leaves room for the tile at the given index.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 3000);
        tiles.getChildAt(index).findViewById(R.id.bgView).performClick();
        StandIn.settle(100);
    }

    @Test
    public void theLargeWidgetShowsTheDayAndKeepsItsFiguresWhenItsBackgroundChanges() {
        int id = widgets.createWidget(WidgetUsagetime42.class, R.layout.widget_usagetime);
        View widget = widgets.getViewFor(id);
        // The clock text must equal the current time as HH:mm in the default zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(widget, R.id.timeTv));
        assertFalse(text(widget, R.id.dateTv).isEmpty());
        assertEquals("1", text(widget, R.id.hourTv));
        assertEquals("小时", text(widget, R.id.hourDesc));
        assertEquals("分钟", text(widget, R.id.minDesc));
        // At its declared minimum size (widget_usagetime42_info.xml) the time row stays clear of
        // the clock and of the bottom row.
        float dp = widget.getResources().getDisplayMetrics().density;
        // Measures exactly at 250 × 110 dp, converted to pixels at the test's density.
        widget.measure(View.MeasureSpec.makeMeasureSpec((int) (250 * dp), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (110 * dp), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        // The time row is the parent of minDesc; it must start to the right of the clock text and
        // end at or above the launch-count row.
        View time = (View) widget.findViewById(R.id.minDesc).getParent();
        assertTrue(time.getLeft() > widget.findViewById(R.id.timeTv).getRight());
        assertTrue(time.getBottom() <= widget.findViewById(R.id.launchNumTv).getTop());
        assertEquals(SplashActivity.class.getName(), started(widget.findViewById(R.id.parentLayout)));
        assertEquals(WidgetUsagetime42ConfigActivity.class.getName(), started(widget.findViewById(R.id.settingIcon)));

        WidgetUsagetime42ConfigActivity picker = Robolectric.buildActivity(WidgetUsagetime42ConfigActivity.class).setup().get();
        // With tile 3 the large widget is redrawn with the launch-count card background, while its
        // hours and minutes stay 1 and 10.
        pick(picker, 3);
        View updated = widgets.getViewFor(id);
        assertEquals(R.drawable.bg_card_launchcount, shadowOf(updated.findViewById(R.id.parentLayout).getBackground()).getCreatedFromResId());
        assertEquals("1", text(updated, R.id.hourTv));
        assertEquals("10", text(updated, R.id.minTv));
    }
}
