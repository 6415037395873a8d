/*
 * Drives the today screens through Robolectric against data seeded by UsageEventsFeed and the
 * StandIn server: the main screen is built, its entries are tapped, each started intent becomes
 * its own activity, and the rows that activity shows are read. The seed gives Reader 70 minutes
 * over two launches, Chat 15 minutes over three launches with two notifications, and Game 20
 * minutes, one launch, three notifications and the 游戏 category, so each list has one fixed order.
 * The pie chart screen is also checked with an empty list, and the pie card with nine equal apps.
 */
package cn.gartero.usagetime.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.business.card.PieChartCardView;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UsageTypeModel;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodayListsTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        install("com.example.reader", "Reader");
        install("com.example.chat", "Chat");
        install("com.example.game", "Game");
        // Each session lasts from its first at(...) to its second, and the third argument counts
        // minutes, as the 105-minute total awaited below shows: 40 + 30 for Reader, 3 × 5 for Chat
        // and 20 for Game.
        session("com.example.reader", at(0, 8, 0, 0), at(0, 8, 40, 0));
        session("com.example.reader", at(0, 9, 0, 0), at(0, 9, 30, 0));
        // Sessions at 10:00, 10:10 and 10:20, five minutes each, give Chat the most launches but
        // the least time.
        for (int i = 0; i < 3; i++) session("com.example.chat", at(0, 10, i * 10, 0), at(0, 10, i * 10 + 5, 0));
        session("com.example.game", at(0, 12, 0, 0), at(0, 12, 20, 0));
        event("com.example.chat", at(0, 13, 0, 0), NOTIFICATION);
        event("com.example.chat", at(0, 13, 1, 0), NOTIFICATION);
        // Game's three notifications beat Chat's two, and Reader, with none, is left out of the
        // notification list.
        for (int i = 0; i < 3; i++) event("com.example.game", at(0, 14, i, 0), NOTIFICATION);
        // addCategory returns the new category's id, and Game is filed under it.
        UsageStateDAO.getInstance().updateAppCategory("com.example.game", UsageStateDAO.getInstance().addCategory("游戏"));
    }

    /** Opens the screen the main screen's tap started and reads the app names of its list. */
    private static <T extends Activity> List<String> listed(Class<T> screen, Intent intent, List<Activity> opened) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        opened.add(activity);
        RecyclerView list = activity.findViewById(R.id.app_rv);
        // The adapter is set only after the screen's data has loaded, so reading rows before this
        // would find none.
        StandIn.await(() -> list.getAdapter() != null);
        // RecyclerView makes no child views until it is measured and laid out; the 3000-pixel
        // height leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks a view on the main screen and returns the intent the click started, or null if none
     * was started; the 500 ms advance first lets any work the click posted run.
     */
    private static Intent tap(Activity main, View view) {
        view.performClick();
        StandIn.advance(500);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void todaysListsShowTheRightAppsInOrderAndOpenTheirDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the 105-minute total ensures that the day's figures have loaded before any
        // list is opened.
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 105);
        List<Activity> opened = new ArrayList<>();
        // Time order: Reader 70, Game 20, Chat 15 minutes.
        assertEquals(List.of("Reader", "Game", "Chat"), listed(UsageTimeActivity.class, tap(main, main.findViewById(R.id.usagetimeMoreTv)), opened));
        // Launch order: Chat 3, Reader 2, Game 1.
        assertEquals(List.of("Chat", "Reader", "Game"), listed(AppLaunchCountActivity.class, tap(main, main.findViewById(R.id.launchCountLayout)), opened));
        // Notification order: Game 3, Chat 2.
        assertEquals(List.of("Game", "Chat"), listed(AppNotificationCountActivity.class, tap(main, main.findViewById(R.id.notificationLayout)), opened));
        RecyclerView categories = main.findViewById(R.id.appTypeRv);
        // Laid out by hand for the same reason as in listed; the second row is expected to be the
        // 游戏 category.
        categories.measure(0, 0);
        categories.layout(0, 0, 1000, 1000);
        assertEquals("游戏", ((TextView) categories.getChildAt(1).findViewById(R.id.typeNameTv)).getText().toString());
        // The tap passes the category as a parcelable under KEY_TYPE, and the screen it starts
        // lists only the app filed under that category.
        Intent type = tap(main, categories.getChildAt(1).findViewById(R.id.parentLayout));
        assertEquals("游戏", ((UsageTypeModel) type.getParcelableExtra(UsageTimeTypeActivity.KEY_TYPE)).getTypeName());
        assertEquals(List.of("Game"), listed(UsageTimeTypeActivity.class, type, opened));

        // Every list screen kept in opened must start the app detail, with a package name, when
        // its first row is tapped.
        for (Activity list : opened) {
            RecyclerView rows = list.findViewById(R.id.app_rv);
            rows.getChildAt(0).performClick();
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(AppInfoActivity.class.getName(), detail.getComponent().getClassName());
            assertNotNull(detail.getStringExtra(AppInfoActivity.KEY_PKG_NAME));
        }

        // The pie screen takes its data from the intent started by the usage time block, and each
        // slice holds a percentage of the total: Reader's 70 of 105 minutes gives about 66.67.
        ScreenTimePieChart pie = Robolectric.buildActivity(ScreenTimePieChart.class, tap(main, main.findViewById(R.id.usagetimeLayout))).setup().get();
        PieDataSet slices = ((PieChart) pie.findViewById(R.id.screenChart)).getData().getDataSets().get(0);
        assertEquals("Reader", slices.getEntryForIndex(0).getLabel());
        assertEquals(70f / 105 * 100, slices.getEntryForIndex(0).getValue(), 0.01);
        assertEquals(3, slices.getEntryCount());
    }

    @Test
    public void thePieChartScreenClosesOnAnEmptyList() {
        // The extras are set under their literal keys, with a zero total and an empty model list;
        // the screen must then finish and show a toast instead of drawing a chart.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), ScreenTimePieChart.class)
                .putExtra("key_total_time", 0L).putParcelableArrayListExtra("key_usage_models", new ArrayList<UsageStatsModel>());
        ScreenTimePieChart pie = Robolectric.buildActivity(ScreenTimePieChart.class, empty).setup().get();
        assertTrue(pie.isFinishing());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePieCardGivesEverySliceAColourWhenManyAppsShareTheDay() {
        List<UsageStatsModel> apps = new ArrayList<>();
        // Nine apps of 600,000 ms (ten minutes each) make nine equal slices, and the first two
        // slices must still differ in colour.
        for (int i = 0; i < 9; i++) {
            UsageStatsModel app = new UsageStatsModel();
            app.setAppName("App" + i);
            app.setTotalTimeInFor(600_000);
            apps.add(app);
        }
        PieChartCardView card = new PieChartCardView(RuntimeEnvironment.getApplication());
        card.setPieChartData(apps);
        PieDataSet slices = ((PieChart) card.findViewById(R.id.pieChart)).getData().getDataSets().get(0);
        assertEquals(9, slices.getEntryCount());
        assertNotEquals(slices.getColor(0), slices.getColor(1));
    }
}
