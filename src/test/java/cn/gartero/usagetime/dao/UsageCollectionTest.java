/*
 * Checks how today's usage events become one stored UsageStatsModel per app, and how a past day is
 * rebuilt from the events file saved when it was first read. Rows are keyed by package name, and
 * unlocks are counted in a row of their own under "unlockTime". Hidden apps are stored with status
 * 1 and left out of the day's total.
 */
package cn.gartero.usagetime.dao;

import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.service.UsageStateService;
import cn.gartero.usagetime.utils.FilterUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UsageCollectionTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() {
        install("com.example.reader", "Reader");
        install("com.example.chat", "Chat");
        install("com.example.game", "Game");
    }

    private HashMap<String, UsageStatsModel> todayRows() {
        HashMap<String, UsageStatsModel> rows = new HashMap<>();
        // Every stored row must carry today's date; rows are keyed by package name for the lookups
        // below.
        for (UsageStatsModel model : UsageTimeApplication.getInstance().getDaoSession().getUsageStatsModelDao().loadAll()) {
            assertEquals(UsageStateDAO.getTodayDateStr(), model.getRecordDate());
            rows.put(model.getPackageName(), model);
        }
        return rows;
    }

    @Test
    public void todaysEventsBecomeOneRowPerApp() {
        // Game is hidden, so its row gets status 1 and its 5 minutes do not count.
        FilterUtils.getInstance().addFilterToList("com.example.game");
        event("android", at(0, 8, 59, 0), UNLOCK);
        session("com.example.reader", at(0, 9, 0, 0), at(0, 9, 30, 0));
        event("android", at(0, 9, 59, 0), UNLOCK);
        session("com.example.reader", at(0, 10, 0, 0), at(0, 10, 10, 0));
        session("com.example.chat", at(0, 11, 0, 0), at(0, 11, 0, 1));
        event("com.example.chat", at(0, 11, 5, 0), NOTIFICATION);
        event("com.example.chat", at(0, 11, 6, 0), NOTIFICATION);
        session("com.example.chat", at(0, 12, 0, 0), at(0, 12, 20, 0));
        session("com.example.game", at(0, 13, 0, 0), at(0, 13, 5, 0));

        // Reads the events and writes the rows that todayRows() loads.
        UsageStateDAO.getInstance().getTodayUsageState();

        HashMap<String, UsageStatsModel> rows = todayRows();
        // Reader, Chat, Game and the unlock row make four entries.
        assertEquals(4, rows.size());
        UsageStatsModel reader = rows.get("com.example.reader");
        // Two sessions of 30 and 10 minutes give 40 minutes and two launches, last used at 10:10.
        assertEquals(40 * 60_000L, reader.getTotalTimeInFor());
        assertEquals(2, (int) reader.getLaunchCount());
        assertEquals(at(0, 10, 10, 0), reader.getLastTimeUsed());
        assertEquals("Reader", reader.getAppName());
        assertEquals(0, reader.getStatus());
        UsageStatsModel chat = rows.get("com.example.chat");
        assertEquals("the one-second session is dropped", 20 * 60_000L, chat.getTotalTimeInFor());
        assertEquals(1, (int) chat.getLaunchCount());
        assertEquals(2, chat.getNotificationCount());
        assertEquals(1, rows.get("com.example.game").getStatus());
        // The two unlock events, at 8:59 and 9:59, are counted as launches of the unlock row.
        assertEquals(2, (int) rows.get("unlockTime").getLaunchCount());
        // 40 minutes of Reader plus 20 of Chat; Game is hidden and Chat's one-second session was
        // dropped.
        assertEquals(60 * 60_000L, UsageStateDAO.getInstance().getTodayTotalTime());
    }

    @Test
    public void aPastDayIsReadBackFromItsEventsFile() throws Exception {
        Date day = new Date(at(3, 12, 0, 0));
        session("com.example.reader", at(3, 9, 0, 0), at(3, 9, 45, 0));
        // The first read of that day writes its events file.
        UsageStateService.INSTANCE.getUsageStateModel(day);
        assertTrue(StatisticEvent.getFilePath(day).isFile());

        // Clearing the system's events and the stored rows leaves the file as the only source; the
        // empty result shows nothing else remains.
        ShadowUsageStatsManager.reset();
        String dateStr = UsageStateDAO.recordDateFormat.format(day);
        UsageStateDAO.getInstance().delRecordByDateStr(dateStr);
        assertTrue(UsageStateDAO.getInstance().getAndRecordUsageStatsModel(day, false).isEmpty());

        // Reading again restores the 45-minute session from the file and stores it as one row.
        HashMap<String, UsageStatsModel> restored = UsageStateService.INSTANCE.getUsageStateModel(day);
        assertEquals(45 * 60_000L, restored.get("com.example.reader").getTotalTimeInFor());
        List<UsageStatsModel> rows = UsageStateDAO.getInstance().getUsageStatsData(dateStr);
        assertEquals(1, rows.size());
        assertEquals(45 * 60_000L, UsageStateDAO.getInstance().getTotalTime(dateStr));
    }
}
