/*
 * Opens the app detail screen for Reader the way a user would, from the main screen through the
 * usage time list, and checks its figures, hour chart, trend chart and store page, along with the
 * hide, limit and category entries. Reader is seeded with one notification and two sessions today,
 * 70 minutes in all, plus a 20-minute session on another day that must not count toward today.
 * Some tests instead start the detail directly from an intent with a package and today's date, to
 * reach the screen's edge cases.
 */
package cn.gartero.usagetime.business;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.activity.UsageTimeActivity;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.business.limit.AddLimitActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.utils.FilterUtils;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        install("com.example.reader", "Reader");
        event("com.example.reader", at(0, 7, 0, 0), NOTIFICATION);
        session("com.example.reader", at(0, 8, 0, 0), at(0, 8, 40, 0));
        session("com.example.reader", at(0, 9, 0, 0), at(0, 9, 30, 0));
        // Day 2 is not today, so this 20-minute session stays out of the 70-minute total that
        // openDetail waits for.
        session("com.example.reader", at(2, 9, 0, 0), at(2, 9, 20, 0));
    }

    /** Today's detail of the first app in the list, opened by taps from the main screen. */
    private static ActivityController<AppInfoActivity> openDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for 70 minutes ensures that today's figures have loaded before the list is
        // opened.
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 70);
        main.findViewById(R.id.usagetimeMoreTv).performClick();
        UsageTimeActivity list = Robolectric.buildActivity(UsageTimeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.app_rv);
        StandIn.await(() -> rows.getAdapter() != null);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // Reader is the only app installed here, so row 0 is Reader.
        rows.getChildAt(0).performClick();
        ActivityController<AppInfoActivity> detail = Robolectric.buildActivity(AppInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // The store page and the day's figures load apart; the hour bars come last of the figures.
        RecyclerView bars = detail.get().findViewById(R.id.barChartView).findViewById(R.id.dataRv);
        // 4.6 is the rating that the store page fills in.
        StandIn.await(() -> text(detail.get(), R.id.commentStarTv).equals("4.6") && bars.getAdapter() != null);
        return detail;
    }

    private static String text(AppInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the appInfo records saved for Reader by running the query in the background and
     * collecting what the callback returns within a 50 ms settle; a callback that has not run by
     * then counts as 0.
     */
    private static int appInfoRecords() {
        List<AVObject> found = new ArrayList<>();
        new AVQuery<>("appInfo").whereEqualTo("pkgName", "com.example.reader").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, com.avos.avoscloud.AVException e) {
                found.addAll(list);
            }
        });
        StandIn.settle(50);
        return found.size();
    }

    @Test
    public void theDetailShowsTheDaysFiguresTheTrendAndTheStorePage() {
        AppInfoActivity detail = openDetail().get();
        // 70 minutes reads as 1小时10分, the two sessions count as two launches, and the 7:00 event
        // counts as one notification.
        assertEquals("1小时10分", text(detail, R.id.appTime));
        assertEquals("2次", text(detail, R.id.launchCount));
        assertEquals("1条通知", text(detail, R.id.notificationCountTv));
        assertTrue(text(detail, R.id.averageDayTime).startsWith("日均"));
        assertEquals("Example Books", text(detail, R.id.authorTv));
        LineChart trend = detail.findViewById(R.id.trendChart);
        assertEquals(8, trend.getData().getEntryCount());
        // Opening the detail saves the store page as one appInfo record, and opening it again must
        // not add a second record.
        StandIn.await(() -> appInfoRecords() == 1);
        openDetail();
        assertEquals(1, appInfoRecords());
    }

    @Test
    public void theHourChartLabelsStandAtTheirHours() {
        AppInfoActivity detail = openDetail().get();
        // The extra 300 ms lets the labels be placed before their x positions are read.
        StandIn.advance(300);
        ViewGroup chart = detail.findViewById(R.id.barChartView).findViewById(R.id.parentLayout);
        RecyclerView bars = detail.findViewById(R.id.barChartView).findViewById(R.id.dataRv);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < chart.getChildCount(); i++) {
            if (chart.getChildAt(i) instanceof TextView) {
                labels.add(((TextView) chart.getChildAt(i)).getText().toString());
                // The second label, 上午6时, must sit within half a pixel of the x position of bar 6,
                // since the bars are indexed by hour from 0.
                if (labels.size() == 2) assertEquals(bars.getChildAt(6).getX(), chart.getChildAt(i).getX(), 0.5);
            }
        }
        assertEquals(List.of("上午0时", "上午6时", "下午12时", "下午6时"), labels);
    }

    @Test
    public void theHideLimitAndCategoryEntriesWork() {
        // This is the only category, so it is row 0 of the category dialog opened below.
        int reading = UsageStateDAO.getInstance().addCategory("阅读");
        ActivityController<AppInfoActivity> controller = openDetail();
        AppInfoActivity detail = controller.get();

        // Tapping the filter icon adds the package to the FilterUtils list.
        detail.findViewById(R.id.filterImg).performClick();
        assertTrue(FilterUtils.getInstance().getFilterList().contains("com.example.reader"));

        // The first tap on the limit entry shows a notice whose confirm starts AddLimitActivity
        // with the package; the second tap starts AddLimitActivity directly.
        detail.findViewById(R.id.usageLimitLayout).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.confirmTv).performClick();
        Intent limit = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddLimitActivity.class.getName(), limit.getComponent().getClassName());
        assertEquals("com.example.reader", limit.getStringExtra(AppInfoActivity.KEY_PKG_NAME));
        detail.findViewById(R.id.usageLimitLayout).performClick();
        assertEquals(AddLimitActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        UsageLimitModel model = new UsageLimitModel();
        model.setPkgName("com.example.reader");
        model.setUsageLimit(30 * 60_000L);
        UsageStateDAO.getInstance().insertUsageLimit(model);
        // Pausing and resuming makes the screen read the limit just inserted: 70 minutes against a
        // 30-minute limit reads as 40 over.
        controller.pause().resume();
        StandIn.await(() -> text(detail, R.id.limitTv).equals("超出40分钟"));
        assertEquals("限额30分钟", text(detail, R.id.limitDescTv));

        detail.findViewById(R.id.appCategoryLayout).performClick();
        StandIn.settle(50);
        RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.categoryRv);
        categories.measure(0, 0);
        categories.layout(0, 0, 600, 600);
        categories.getChildAt(0).findViewById(R.id.parentLayout).performClick();
        StandIn.await(() -> text(detail, R.id.categoryTv).equals("阅读"));
        // The values stand at their rows' right, clear of the labels.
        StandIn.advance(100);
        for (int value : new int[]{R.id.limitTv, R.id.limitDescTv, R.id.categoryTv}) {
            assertTrue(detail.findViewById(value).getLeft() > detail.findViewById(R.id.appCategoryLayout).getWidth() / 2);
        }
        // The choice is stored in the DAO under the 阅读 id returned by addCategory.
        assertEquals(reading, UsageStateDAO.getInstance().getCategoryByPkgName("com.example.reader").getCategoryId());
    }

    @Test
    public void withoutCategoriesTheEntryOnlyTellsSo() {
        AppInfoActivity detail = openDetail().get();
        // Clearing the recorded dialogs lets the null check below see only what this tap would
        // show.
        ShadowDialog.reset();
        detail.findViewById(R.id.appCategoryLayout).performClick();
        StandIn.settle(50);
        assertEquals("发生错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLimitedAppWithoutADayRowClosesTheDetail() {
        // Chat is installed and given a limit but has no sessions, so today holds no usage row for
        // it.
        install("com.example.chat", "Chat");
        UsageLimitModel model = new UsageLimitModel();
        model.setPkgName("com.example.chat");
        model.setUsageLimit(30 * 60_000L);
        UsageStateDAO.getInstance().insertUsageLimit(model);
        UsageStateDAO.getInstance().getTodayUsageState();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class)
                .putExtra(AppInfoActivity.KEY_PKG_NAME, "com.example.chat")
                .putExtra(AppInfoActivity.KEY_DATE_STR, UsageStateDAO.getTodayDateStr());
        AppInfoActivity detail = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();
        StandIn.settle(300);
        assertTrue(detail.isFinishing());
        assertEquals("暂无数据，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overNineHoursADayShowsTheErrorTip() {
        // A 9.5-hour session on top of the 70 minutes brings the day to 10 hours 40 minutes, over
        // nine hours.
        session("com.example.reader", at(0, 10, 0, 0), at(0, 19, 30, 0));
        UsageStateDAO.getInstance().getTodayUsageState();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class)
                .putExtra(AppInfoActivity.KEY_PKG_NAME, "com.example.reader")
                .putExtra(AppInfoActivity.KEY_DATE_STR, UsageStateDAO.getTodayDateStr());
        AppInfoActivity detail = Robolectric.buildActivity(AppInfoActivity.class, intent).setup().get();
        // A filled-in time text shows that the figures have loaded before the tip's visibility is
        // read.
        StandIn.await(() -> !text(detail, R.id.appTime).isEmpty());
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.errorTipTv).getVisibility());
    }
}
