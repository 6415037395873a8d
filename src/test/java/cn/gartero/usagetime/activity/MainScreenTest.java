/*
 * Drives the main screen against fed usage and a server reset before each test. Two apps are used
 * today, Reader for 70 minutes and Chat for 25, plus Reader for 90 minutes yesterday, so today's
 * total is 95. open() builds the main activity and waits for that total and the pie chart's data,
 * and card() finds a card by class among the screen's cards. The tests then act on the screen, or
 * on screens that change it (card manager, background picker, time-style dialog), and check what
 * the main screen shows afterwards.
 */
package cn.gartero.usagetime.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.business.card.FragmentCardView;
import cn.gartero.usagetime.business.card.PieChartCardView;
import cn.gartero.usagetime.business.card.RankingCardView;
import cn.gartero.usagetime.business.card.WeekReportGuideCardView;
import cn.gartero.usagetime.business.category.CategoryManagerActivity;
import cn.gartero.usagetime.business.limit.LimitAppActivity;
import cn.gartero.usagetime.business.weekreport.WeekReportActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.history.HistoryActivity;
import cn.gartero.usagetime.lock.LockActivity;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.user.UserActivity;
import cn.gartero.usagetime.view.dialog.TimeStyleChooseDialog;
import cn.gartero.usagetime.web.UsageTimeShareWebActivity;

import cn.gartero.wxhlib.utils.PreferenceUtils;

import com.avos.avoscloud.AVObject;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.lang.reflect.Field;

import static cn.gartero.usagetime.UsageEventsFeed.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Waits for the previous test's background work and requests to end before the next test
     * starts.
     */
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        // Server state and the logged-in user are static across tests, so both are cleared here.
        StandIn.server().reset();
        UsageTimeApplication.curUser = null;
        install("com.example.reader", "Reader");
        install("com.example.chat", "Chat");
        // One unlock. Sessions start 5 s after whole minutes: 8:00:05 to 9:10:05 is 70 minutes and
        // 10:00:05 to 10:25:05 is 25.
        event("android", at(0, 8, 0, 0), UNLOCK);
        session("com.example.reader", at(0, 8, 0, 5), at(0, 9, 10, 5));
        session("com.example.chat", at(0, 10, 0, 5), at(0, 10, 25, 5));
        event("com.example.chat", at(0, 10, 30, 0), NOTIFICATION);
        // Yesterday's 90 minutes do not count toward today's 95, but they make the days-used
        // figure 2.
        session("com.example.reader", at(1, 20, 0, 0), at(1, 21, 30, 0));
    }

    /**
     * Waits for both the computed total and the pie data, since both are filled in after the
     * activity is set up.
     */
    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 95 && pie(main).getData() != null);
        return main;
    }

    /**
     * Returns the first direct child of the card container that has that class, or null when the
     * card is switched off.
     */
    private static <T extends View> T card(Activity main, Class<T> type) {
        ViewGroup cards = main.findViewById(R.id.parentLayout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (type.isInstance(cards.getChildAt(i))) return type.cast(cards.getChildAt(i));
        }
        return null;
    }

    private static PieChart pie(Activity main) {
        return card(main, PieChartCardView.class).findViewById(R.id.pieChart);
    }

    /**
     * Advances the looper by 500 ms so a delayed start runs; returns null when nothing was
     * started.
     */
    private static String opened(Activity main, View tapped) {
        tapped.performClick();
        StandIn.advance(500);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardsShowTheDaysFiguresAndOpenTheirTargets() {
        // Chat gets its own category before the screen loads, which gives the category list two
        // rows.
        UsageStateDAO.getInstance().updateAppCategory("com.example.chat", UsageStateDAO.getInstance().addCategory("社交"));
        MainActivity main = open();
        // Today's minutes divided by the minutes since midnight, as a whole percent: at 22:00 that
        // is 95 × 100 / 1320 = 7, using integer division.
        assertEquals("时间碎片率为" + 95 * 100 / (java.time.LocalTime.now().toSecondOfDay() / 60) + "%",
                text(card(main, FragmentCardView.class), R.id.fragmentTitleTv));
        // With no user logged in, the ranking card shows its login prompt.
        assertEquals("登录查看全网排名", text(card(main, RankingCardView.class), R.id.rankTv));
        // One pie entry for each app used today.
        assertEquals(2, pie(main).getData().getDataSets().get(0).getEntryCount());
        assertEquals("2天", text(main, R.id.usageDay));
        RecyclerView categories = main.findViewById(R.id.appTypeRv);
        assertEquals(2, categories.getAdapter().getItemCount());

        // Each tap must start the given screen; opened consumes the started intent, so each check
        // sees only its own tap.
        assertEquals(TimeLineActivity.class.getName(), opened(main, main.findViewById(R.id.timeLineLayout)));
        assertEquals(LimitAppActivity.class.getName(), opened(main, main.findViewById(R.id.appLimitLayout)));
        assertEquals(CategoryManagerActivity.class.getName(), opened(main, main.findViewById(R.id.appCategoryLayout)));
        assertEquals(LockActivity.class.getName(), opened(main, main.findViewById(R.id.lockLayout)));
        assertEquals(TimeFragmentActivity.class.getName(), opened(main, card(main, FragmentCardView.class)));
        assertEquals(WeekReportActivity.class.getName(), opened(main, card(main, WeekReportGuideCardView.class)));
        assertEquals(UsageTimeTypeActivity.class.getName(), opened(main, categories.getChildAt(0).findViewById(R.id.parentLayout)));
        assertEquals(ScreenTimePieChart.class.getName(), opened(main, main.findViewById(R.id.usagetimeLayout)));
        assertEquals(UsageTimeActivity.class.getName(), opened(main, main.findViewById(R.id.usagetimeMoreTv)));
        assertEquals(AppLaunchCountActivity.class.getName(), opened(main, main.findViewById(R.id.launchCountLayout)));
        assertEquals(AppNotificationCountActivity.class.getName(), opened(main, main.findViewById(R.id.notificationLayout)));
        assertEquals(HistoryActivity.class.getName(), opened(main, main.findViewById(R.id.average7layout)));
        assertEquals(HistoryActivity.class.getName(), opened(main, main.findViewById(R.id.rankLayout)));
        assertEquals(UserActivity.class.getName(), opened(main, main.findViewById(R.id.userTv)));
        assertEquals(MainBgActivity.class.getName(), opened(main, main.findViewById(R.id.bgTv)));
    }

    @Test
    public void pullToRefreshReadsTheNewEvents() throws Exception {
        MainActivity main = open();
        session("com.example.chat", at(0, 11, 0, 0), at(0, 11, 30, 0));
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // The refresh listener is reachable only through SwipeRefreshLayout's private mListener
        // field, so it is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // 95 plus the new 30-minute Chat session makes 125, and the spinner must also have
        // stopped.
        StandIn.await(() -> UsageTimeApplication.curTotalMin == 125 && !refresh.isRefreshing());
    }

    @Test
    public void theRankingCardShowsTheUsersPlaceWhenLoggedIn() {
        // The same id is set as the device id and the user's uid before opening, so the ranking
        // request is made for a logged-in user.
        UsageTimeApplication.setUUID("ranked_c");
        UsageTimeApplication.curUser = new UserModel();
        UsageTimeApplication.curUser.setUid("ranked_c");
        MainActivity main = open();
        // Waits until the card shows the first place served for that uid.
        StandIn.await(() -> text(card(main, RankingCardView.class), R.id.rankTv).equals("第1名"));
    }

    @Test
    public void theRightBottomEntryFromTheRemoteConfigOpensItsPage() {
        // A Config row is saved through the AVObject client; config_value2 carries the entry's
        // label, title, url and share type as JSON.
        AVObject row = new AVObject("Config");
        row.put("config_name", "config_main_right_bottom_url");
        row.put("config_value", "1");
        row.put("config_value2", "{\"desc\":\"使用指南\",\"title\":\"指南\",\"url\":\"http://127.0.0.1/guide\",\"shareType\":1}");
        row.saveInBackground();
        // With the protocol already agreed, the splash goes on without its consent dialog and
        // reads the remote config.
        PreferenceUtils.putBoolean("key_agree_protocol", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.settle(100);
        try {
            MainActivity main = open();
            TextView entry = main.findViewById(R.id.rbEntryTv);
            // The entry shows the row's desc, and a tap opens the web page with its url under
            // key_url.
            assertEquals("使用指南", entry.getText().toString());
            entry.performClick();
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(UsageTimeShareWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("http://127.0.0.1/guide", page.getStringExtra("key_url"));
        } finally {
            // Configs keeps the flag statically, so it is switched off for the tests that follow.
            Configs.configShowMainRBUrl = false;
        }
    }

    @Test
    public void cardsReorderedAndSwitchedOffChangeTheMainScreen() {
        MainActivity main = open();
        // Opened on top of the main screen, whose cards change when the manager confirms.
        CardManagerActivity manager = Robolectric.buildActivity(CardManagerActivity.class).setup().get();
        RecyclerView rows = manager.findViewById(R.id.cardRv);
        assertEquals("快捷功能", text(rows.getChildAt(0), R.id.cardNameTv));
        View first = rows.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Holds the first row past the long-press delay, then drags it in 10 steps of 0.15 row
        // heights (1.5 rows in all) and releases there, which moves it below the second row.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        StandIn.advance(1000);
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.15f, 0));
            StandIn.advance(20);
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        StandIn.advance(500);
        assertEquals("时间碎片", text(rows.getChildAt(0), R.id.cardNameTv));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The row named 屏幕时间占比 is closed; afterwards the pie chart card must be gone from the
            // main screen.
            if (text(row, R.id.cardNameTv).equals("屏幕时间占比")) row.findViewById(R.id.closeImg).performClick();
        }
        // Confirming finishes the manager; after settling, the main screen has no pie card and its
        // order starts with the fragment card.
        manager.findViewById(R.id.rightTxt).performClick();
        assertTrue(manager.isFinishing());
        StandIn.settle(100);
        assertNull(card(main, PieChartCardView.class));
        assertNotNull(card(main, FragmentCardView.class));
        assertEquals("fragment", UsageTimeApplication.cardsOrder.get(0).getCardTag());
    }

    @Test
    public void aServerBackgroundDarkensTheCardsAndStaysAfterARestart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainBgActivity picker = Robolectric.buildActivity(MainBgActivity.class).setup().get();
        RecyclerView tiles = picker.findViewById(R.id.bgRv);
        // The picker's tile list fills asynchronously; four tiles are expected before tapping.
        StandIn.await(() -> tiles.getAdapter().getItemCount() == 4);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 3000);
        // Choosing tile 1 while the first main screen is alive changes its card background at
        // once; destroying it and opening a new one checks that the choice was kept.
        tiles.getChildAt(1).findViewById(R.id.bgView).performClick();
        StandIn.settle(100);
        assertEquals(R.drawable.bg_card_usagetime_theme, shadowOf(first.get().findViewById(R.id.usagetimeLayout).getBackground()).getCreatedFromResId());
        first.pause().stop().destroy();
        MainActivity again = open();
        assertEquals(R.drawable.bg_card_usagetime_theme, shadowOf(again.findViewById(R.id.usagetimeLayout).getBackground()).getCreatedFromResId());
    }

    /** The device's gallery: one picture, at the path a test gives, or none without a path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so a test can set it before the app queries; null gives an empty cursor.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single DATA column, holding the file path of the single row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Tile 3 asks for a picture from the album; the result is answered with a content URI under
     * the "media" authority, which reaches Gallery, whose row supplies the path.
     */
    private static void pickFromAlbum(MainBgActivity picker, String path) {
        Gallery.path = path;
        RecyclerView tiles = picker.findViewById(R.id.bgRv);
        tiles.getChildAt(3).findViewById(R.id.bgView).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        StandIn.settle(300);
    }

    @Test
    public void anAlbumPictureBecomesTheBackgroundAndAFailedCopyChangesNothing() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        MainActivity main = open();
        MainBgActivity picker = Robolectric.buildActivity(MainBgActivity.class).setup().get();
        RecyclerView tiles = picker.findViewById(R.id.bgRv);
        StandIn.await(() -> tiles.getAdapter().getItemCount() == 4);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 3000);

        // A path to a missing file leaves the background preference empty and no dialog showing.
        pickFromAlbum(picker, "/no/such/picture.png");
        assertEquals("", PreferenceUtils.getStringValue("key_main_bg", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no row in the cursor, the app shows its general error toast.
        pickFromAlbum(picker, null);
        assertEquals(picker.getString(R.string.errorMsg), ShadowToast.getTextOfLatestToast());

        // A real PNG from the app's resources, copied to a temp file to serve as the album's
        // picture.
        File picture = File.createTempFile("album", ".png");
        java.nio.file.Files.copy(new File("src/main/res/drawable/bg_default_main_bg.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        pickFromAlbum(picker, picture.getPath());
        String copy = PreferenceUtils.getStringValue("key_main_bg_local_path", "");
        assertTrue(new File(copy).isFile());
        // The app keeps its own copy at a different path, and the card background switches to the
        // theme drawable.
        assertNotEquals(picture.getPath(), copy);
        assertEquals(R.drawable.bg_card_usagetime_theme, shadowOf(main.findViewById(R.id.usagetimeLayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aNewTimeStyleRewritesTheTimesOnTheMainScreen() {
        MainActivity main = open();
        String before = text(main, R.id.weekTv);
        // Opened directly on the main screen rather than from a menu.
        TimeStyleChooseDialog dialog = new TimeStyleChooseDialog(main);
        dialog.show();
        // The second style's sample shows hours and minutes zero-padded to two digits.
        assertEquals("01小时05分钟", text(dialog.getWindow().getDecorView(), R.id.allStyleTv2));
        dialog.findViewById(R.id.allStyleLayout2).performClick();
        StandIn.await(() -> !text(main, R.id.weekTv).equals(before));
        // 26 matches 185 minutes (95 today plus 90 yesterday) divided by 7 and rounded down.
        assertEquals("00小时26分钟", text(main, R.id.weekTv));
    }
}
