/*
 * Drives the history screens: the day page, the week page, one app's week, and the weekly report
 * with its guide card on the main screen. Setup gives seven apps sessions of 10 to 16 minutes
 * today, 91 minutes in all. It gives com.example.app0 30 minutes on last week's Monday, plus two
 * 10-minute sessions and one notification on Tuesday. Last week therefore adds up to 50 minutes, 3
 * launches and 1 notification. Both past days are read once in setup so their rows are stored.
 * Each screen is built from the intent the screen before it started.
 */
package cn.gartero.usagetime.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.business.card.WeekReportGuideCardView;
import cn.gartero.usagetime.business.weekreport.WeekReportActivity;
import cn.gartero.usagetime.business.weekreport.WeekReportListActivity;
import cn.gartero.usagetime.service.UsageStateService;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();
    private int lastMonday;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        for (int i = 0; i < 7; i++) install("com.example.app" + i, "App" + i);
        event("android", at(0, 7, 0, 0), UNLOCK);
        // App i runs for 10 + i minutes: 10 + 11 + … + 16 = 91 minutes, the total the main screen
        // must reach.
        for (int i = 0; i < 7; i++) session("com.example.app" + i, at(0, 8 + i, 0, 0), at(0, 8 + i, 10 + i, 0));
        // Last week's Monday and Tuesday, in the database as the day pages leave them.
        Calendar today = Calendar.getInstance();
        // Days back to last week's Monday, with weeks starting on Monday. On a Wednesday
        // (DAY_OF_WEEK 4) it gives (4 + 5) % 7 + 7 = 9: two days back to this Monday, then seven
        // more. On a Sunday (1) it gives 13. lastMonday - 1 is then last week's Tuesday and
        // lastMonday - 6 its Sunday.
        lastMonday = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 7;
        session("com.example.app0", at(lastMonday, 9, 0, 0), at(lastMonday, 9, 30, 0));
        session("com.example.app0", at(lastMonday - 1, 9, 0, 0), at(lastMonday - 1, 9, 10, 0));
        session("com.example.app0", at(lastMonday - 1, 10, 0, 0), at(lastMonday - 1, 10, 10, 0));
        // The only notification of last week.
        event("com.example.app0", at(lastMonday - 1, 11, 0, 0), NOTIFICATION);
        // Reading these days stores their rows.
        UsageStateService.INSTANCE.getUsageStateModel(new Date(at(lastMonday, 12, 0, 0)));
        UsageStateService.INSTANCE.getUsageStateModel(new Date(at(lastMonday - 1, 12, 0, 0)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int rows(RecyclerView list) {
        // A list not yet given an adapter counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static HistoryActivity openHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once 91 minutes are counted, the main screen has read today's data.
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 91);
        main.findViewById(R.id.rankLayout).performClick();
        return Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theDayPageShowsADayAndMovesBetweenDays() {
        HistoryActivity history = openHistory();
        View day = history.findViewById(R.id.scrollContentView).getRootView();
        RecyclerView apps = day.findViewById(R.id.appUsagetimeRv);
        // Six of the seven apps are listed until the list is expanded.
        StandIn.await(() -> rows(apps) == 6);
        // 91 minutes, shown as hours and minutes.
        assertEquals("1小时31分", text(day, R.id.usageTotalTv));
        assertEquals("7次", text(day, R.id.launchTotalTv));
        // Today is the newest day, so the next-day arrow does nothing.
        assertFalse(day.findViewById(R.id.rightDateImg).isClickable());
        day.findViewById(R.id.usagetimeMoreTv).performClick();
        assertEquals(7, rows(apps));
        // Once expanded, the button offers to collapse the list.
        assertEquals("收起", text(day, R.id.usagetimeMoreTv));
        day.findViewById(R.id.usagetimeMoreTv).performClick();
        assertEquals(6, rows(apps));

        // lastMonday - 1 steps back land on last week's Tuesday: 10 + 10 = 20 minutes.
        for (int i = 0; i < lastMonday - 1; i++) day.findViewById(R.id.leftDateImg).performClick();
        StandIn.await(() -> "20分钟".equals(text(day, R.id.usageTotalTv)));
        assertTrue(day.findViewById(R.id.rightDateImg).isClickable());
        day.findViewById(R.id.leftDateImg).performClick();
        // Two more steps reach last week's Monday and then the Sunday before it, which has no
        // data.
        day.findViewById(R.id.leftDateImg).performClick();
        StandIn.await(() -> day.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theWeekPageAddsUpTheWeekAndATapOpensADayOrAnApp() {
        HistoryActivity history = openHistory();
        history.findViewById(R.id.weekTv).performClick();
        ViewPager pager = history.findViewById(R.id.viewpager);
        // Choosing the week tab moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // A ViewPager's child order need not follow page order, so the week page is picked by a
        // chart only it has.
        View week = pager.getChildAt(1) != null && pager.getChildAt(1).findViewById(R.id.unLockChart) != null ? pager.getChildAt(1) : pager.getChildAt(0);
        // One step back shows last week.
        week.findViewById(R.id.leftDateImg).performClick();
        StandIn.settle(100);
        // 30 + 20 = 50 minutes, 1 + 2 = 3 launches and one notification.
        assertEquals("50分钟", text(week, R.id.weekTotalTimeTv));
        assertEquals("总启动3次", text(week, R.id.launchCountTv));
        assertEquals("1次", text(week, R.id.notifyTotalTv));
        RecyclerView launches = week.findViewById(R.id.launchRv);
        launches.measure(0, 0);
        launches.layout(0, 0, 1000, 1000);
        // The top row is com.example.app0 with its 3 launches.
        assertEquals("3次", text(launches.getChildAt(0), R.id.appTime));

        tapTuesday(week.findViewById(R.id.weekChart));
        // A tap on a day's bar switches the pager to the day page.
        assertEquals(0, pager.getCurrentItem());

        // A tap on an app row opens that app's own week.
        launches.getChildAt(0).performClick();
        Intent appWeek = shadowOf(history).getNextStartedActivity();
        assertEquals(AppWeekActivity.class.getName(), appWeek.getComponent().getClassName());
        AppWeekActivity app = Robolectric.buildActivity(AppWeekActivity.class, appWeek).setup().get();
        StandIn.settle(100);
        assertEquals("50分钟", text(app.getWindow().getDecorView(), R.id.weekTotalTimeTv));
        assertEquals("总启动3次", text(app.getWindow().getDecorView(), R.id.launchCountTv));
        // Only com.example.app0 was used that week.
        assertEquals(1, rows(app.findViewById(R.id.appUsagetimeRv)));

        // A Sunday belongs to the week of the Monday before it, though the calendar's week starts
        // on Sunday.
        AppWeekActivity.Companion.start(history, "com.example.app0", at(lastMonday - 6, 12, 0, 0));
        // Built from the intent that start() sent, with last week's Sunday as its day.
        AppWeekActivity sunday = Robolectric.buildActivity(AppWeekActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        StandIn.settle(100);
        // With Sunday-start weeks it would show this week's 10 minutes of com.example.app0 instead
        // of last week's 50.
        assertEquals("50分钟", text(sunday.getWindow().getDecorView(), R.id.weekTotalTimeTv));
    }

    /** Taps the second day's bar of a week chart. */
    private static void tapTuesday(BarChart chart) {
        // Assumes the bars fill 86% of the width from 12% in, in seven equal slots; 1.5 slots in
        // is the middle of the second. Width 1000 gives x = 120 + 860 * 1.5 / 7 ≈ 304.
        float x = chart.getWidth() * 0.12f + (chart.getWidth() * 0.86f) * 1.5f / 7;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        // Gives the pager and the day page time to react to the tap.
        StandIn.settle(200);
    }

    @Test
    public void aRecreatedHistoryStillShowsTheDayATapOnTheWeekChooses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 91);
        main.findViewById(R.id.rankLayout).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        // The start intent is kept so the recreated activity gets the same one.
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, start).setup();
        controller.get().findViewById(R.id.weekTv).performClick();
        StandIn.settle(100);
        // As after a rotation: the state is kept, the activity made anew from it.
        Bundle state = new Bundle();
        // The state is saved before the old activity is torn down, in the order Android uses.
        controller.saveInstanceState(state).pause().stop().destroy();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, start).setup(state).get();
        View week = null, day = null;
        // After recreation the pages are the fragments the manager restored, so they are found by
        // type.
        for (Fragment page : history.getSupportFragmentManager().getFragments()) {
            if (page instanceof WeekDataFragment) week = page.getView();
            if (page instanceof DayDataFragment) day = page.getView();
        }
        week.findViewById(R.id.leftDateImg).performClick();
        StandIn.settle(100);
        tapTuesday(week.findViewById(R.id.weekChart));
        // day is assigned inside the loop, so the lambda needs this unchanging copy.
        View shown = day;
        // The restored day page must show last week's Tuesday, 20 minutes, so the tap reached it.
        StandIn.await(() -> "20分钟".equals(text(shown, R.id.usageTotalTv)));
        assertEquals(0, ((ViewPager) history.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void theWeekReportComparesWeeksAndItsGuideShowsOncePerWeek() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the main layout's direct children are searched.
        ViewGroupFinder cards = new ViewGroupFinder(main.findViewById(R.id.parentLayout));
        WeekReportGuideCardView guide = cards.find(WeekReportGuideCardView.class);
        StandIn.advance(1500);
        guide.performClick();
        StandIn.advance(100);
        Intent report = shadowOf(main).getNextStartedActivity();
        WeekReportActivity activity = Robolectric.buildActivity(WeekReportActivity.class, report).setup().get();
        StandIn.await(() -> "50分钟".equals(text(activity.getWindow().getDecorView(), R.id.usageTotalTv)));
        // The week before last has no data, so there is nothing to compare against.
        assertEquals("暂无比较数据", text(activity.getWindow().getDecorView(), R.id.changeTv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topNotifyAppLayout).getVisibility());
        // Once the report has been opened, the guide card is gone from this main screen, and a new
        // main screen this week does not show it.
        assertNull(cards.find(WeekReportGuideCardView.class));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(new ViewGroupFinder(again.findViewById(R.id.parentLayout)).find(WeekReportGuideCardView.class));

        WeekReportActivity broken = Robolectric.buildActivity(WeekReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeekReportActivity.class)).setup().get();
        // Without its extras the report has no week to show, and it finishes at once.
        assertTrue(broken.isFinishing());

        // The Sunday that ends last week belongs to last week, though the calendar's week starts
        // on Sunday.
        WeekReportActivity.Companion.start(main, at(lastMonday - 6, 12, 0, 0), false);
        WeekReportActivity sunday = Robolectric.buildActivity(WeekReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Last week's 50 minutes, not this week's figures, which a Sunday-start week would give.
        StandIn.await(() -> "50分钟".equals(text(sunday.getWindow().getDecorView(), R.id.usageTotalTv)));

        WeekReportActivity.Companion.start(main, System.currentTimeMillis(), true);
        WeekReportActivity mine = Robolectric.buildActivity(WeekReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StandIn.advance(1500);
        mine.findViewById(R.id.reportListTv).performClick();
        WeekReportListActivity list = Robolectric.buildActivity(WeekReportListActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        RecyclerView weeks = list.findViewById(R.id.weekReportListRv);
        // Opening the list from a report gives at least one week.
        assertTrue(rows(weeks) > 0);
    }

    /** The first view of a type among a layout's direct children. */
    private static class ViewGroupFinder {
        private final android.view.ViewGroup group;

        ViewGroupFinder(android.view.ViewGroup group) {
            this.group = group;
        }

        <T extends View> T find(Class<T> type) {
            // Only direct children are checked, not deeper views; null when none matches.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
            }
            return null;
        }
    }
}
