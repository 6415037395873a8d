/*
 * Tests the time-fragment grid of five-minute cells, the screen that shows it and the day-by-day
 * timeline, all fed from UsageEventsFeed. setUp installs three apps, with reader 9:50–10:20 and
 * chat 10:40–11:00 today and game 20:00–21:00 at day offset 1, so today totals 30 + 20 = 50
 * minutes. main() waits for that total before any screen is opened from it.
 */
package cn.gartero.usagetime.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.TimeFragmentModel;
import cn.gartero.usagetime.service.UsageTimeService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeScreensTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        install("com.example.reader", "Reader");
        install("com.example.chat", "Chat");
        install("com.example.game", "Game");
        session("com.example.reader", at(0, 9, 50, 0), at(0, 10, 20, 0));
        session("com.example.chat", at(0, 10, 40, 0), at(0, 11, 0, 0));
        session("com.example.game", at(1, 20, 0, 0), at(1, 21, 0, 0));
    }

    private static Intent tap(MainActivity main, View view) {
        view.performClick();
        // Advances the clock 500 ms so the click's scheduled work runs before the started intent
        // is read.
        StandIn.advance(500);
        return shadowOf(main).getNextStartedActivity();
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 50);
        return main;
    }

    @Test
    public void theTimeFragmentsShowTodaysCellsAndATappedCellsApps() {
        MainActivity main = main();
        View fragmentCard = main.findViewById(R.id.fragmentTitleTv);
        // Climbs from the title to the direct child of parentLayout, the card view that receives
        // the click.
        while (!(fragmentCard.getParent() instanceof LinearLayout && ((View) fragmentCard.getParent()).getId() == R.id.parentLayout)) {
            fragmentCard = (View) fragmentCard.getParent();
        }
        TimeFragmentActivity screen = Robolectric.buildActivity(TimeFragmentActivity.class, tap(main, fragmentCard)).setup().get();
        LinearLayout morning = screen.findViewById(R.id.timeFragmentLayout2);
        StandIn.await(() -> morning.getChildCount() == 6);
        StandIn.advance(1500);
        // The percentage is 50 × 100 / minutes since midnight in integer division; at 12:30 that
        // is 5000 / 750 = 6, shown as 6%.
        int minutesToday = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        assertEquals(50 * 100 / minutesToday + "%", ((TextView) screen.findViewById(R.id.fragmentPercentTv)).getText().toString());

        // Cell index 2 of this row covers 10:10–10:15, which reader used in full, and a fully used
        // cell is drawn at alpha 0.9.
        ViewGroup tenOClock = (ViewGroup) morning.getChildAt(4);
        View cell = tenOClock.getChildAt(2);
        assertEquals(0.9f, cell.findViewById(R.id.fragmentLayout).getAlpha(), 0.001);
        long down = SystemClock.uptimeMillis();
        // The touch point is in the morning layout's coordinates: the row's top plus the cell's
        // top, one pixel inside. Touching a cell selects it, and its range, time and single app
        // are then shown.
        morning.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                cell.getLeft() + 1, tenOClock.getTop() + cell.getTop() + 1, 0));
        assertEquals("10:10 -- 10:15 使用 5分钟", ((TextView) screen.findViewById(R.id.usagetimeTv2)).getText().toString());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.appIconLayout2)).getChildCount());
    }

    @Test
    public void aSessionAcrossAnHourFillsEveryCellItCovers() {
        // The reader session from 9:50 to 10:20 fills hour-9 cells 10 and 11 (9:50 and 9:55) and
        // hour-10 cells 0–3 at 300000 ms each. Cell [10][4] at 10:20 stays null because the
        // session ends exactly there, and so does [9][9] at 9:45.
        TimeFragmentModel[][] cells = UsageTimeService.getInstance().getTimeFragments();
        assertNotNull(cells[9][10]);
        assertNotNull(cells[9][11]);
        for (int j = 0; j < 4; j++) assertEquals(5 * 60_000, cells[10][j].getUsageTime());
        assertNull(cells[10][4]);
        assertNull(cells[9][9]);
    }

    @Test
    public void theTimelineShowsADaysSessionsAndMovesBetweenDays() {
        MainActivity main = main();
        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class, tap(main, main.findViewById(R.id.timeLineLayout))).setup().get();
        RecyclerView rows = timeline.findViewById(R.id.timeLineRv);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 2);
        // Measures and lays out the rows so that child views exist for getChildAt.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Today's rows come newest first: chat at 10:40 in row 0, then reader's 30 minutes in row
        // 1; the next-day arrow is disabled on today.
        assertEquals("10:40", ((TextView) rows.getChildAt(0).findViewById(R.id.startTimeTv)).getText().toString());
        assertEquals("30分钟", ((TextView) rows.getChildAt(1).findViewById(R.id.appTotalTimeTv)).getText().toString());
        View next = timeline.findViewById(R.id.rightDateImg);
        assertFalse(next.isEnabled());

        // One day back leaves only the game session and enables the next-day arrow.
        timeline.findViewById(R.id.leftDateImg).performClick();
        StandIn.await(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertTrue(next.isEnabled());
        ((ViewGroup) rows.getChildAt(0).findViewById(R.id.appIconLayout)).getChildAt(0).performClick();
        Intent detail = shadowOf(timeline).getNextStartedActivity();
        assertEquals(AppInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.game", detail.getStringExtra(AppInfoActivity.KEY_PKG_NAME));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(UsageStateDAO.recordDateFormat.format(yesterday.getTime()), detail.getStringExtra(AppInfoActivity.KEY_DATE_STR));

        next.performClick();
        StandIn.await(() -> rows.getAdapter().getItemCount() == 2);
        assertFalse(next.isEnabled());
    }
}
