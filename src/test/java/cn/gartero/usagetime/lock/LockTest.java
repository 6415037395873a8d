/*
 * Robolectric tests drive the lock feature through its screens and check what the choices leave in
 * PreferenceUtils, LockService and the views. setUp seeds four phrases, A to D, under
 * key_lock_desc before every test, so the counts, deletions and tips below all start from that
 * list. Most tests reach LockActivity the way a user does, through MainActivity's lock row, then
 * follow rows into the background, phrase and record screens. The last three tests work on the
 * floating lock view that the window manager holds, reading its countdown, clock and phrase
 * switcher.
 */
package cn.gartero.usagetime.lock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.activity.MainScreenTest;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.view.xrecyclerview.XRecyclerView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        // The list is stored as a JSON array because the phrase test later reads it back with
        // JSON.parseArray and compares it in order. With four entries, the lock screen reports
        // 当前已有4条鼓励语.
        PreferenceUtils.putString("key_lock_desc", JSON.toJSONString(Arrays.asList("A", "B", "C", "D")));
    }

    /**
     * Builds LockActivity from the intent that the main screen's lock row actually started, so the
     * screen gets whatever extras the app passes. Each call takes one intent off the main
     * activity's queue.
     */
    private static LockActivity openLock() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lockLayout).performClick();
        return Robolectric.buildActivity(LockActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Reading from the decor view finds the id anywhere in the activity's window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An unlaid RecyclerView has no child views, so getChildAt would return null. The exact
        // 1000 by 20000 pixel size is tall enough for every row these tests touch, including all
        // 25 record rows in the paging test.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    @Test
    public void theMinutesAndTheStyleAreKept() {
        LockActivity lock = openLock();
        // These are the defaults before any choice: 5 minutes, the four seeded phrases, and a
        // hidden background row while the default style is in use.
        assertEquals("5分钟", text(lock, R.id.lockTimeTv));
        assertEquals("当前已有4条鼓励语", text(lock, R.id.descCountTv));
        assertEquals(View.GONE, lock.findViewById(R.id.lockBgLayout).getVisibility());
        // Index 2 of the minutes wheel shows as 7分钟 and index 1 of the style wheel as 自定义.
        // Choosing that style is what makes the background row visible.
        StandIn.pick(lock.findViewById(R.id.lockTimeLayout), R.id.loopView, 2);
        StandIn.pick(lock.findViewById(R.id.lockUILayout), R.id.loopView, 1);
        assertEquals("自定义", text(lock, R.id.lockUIDescTv));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lockBgLayout).getVisibility());

        // A fresh LockActivity built without an intent must read both choices back, which proves
        // they were saved and not merely held by the first instance.
        LockActivity again = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals("7分钟", text(again, R.id.lockTimeTv));
        assertEquals("自定义", text(again, R.id.lockUIDescTv));
    }

    @Test
    public void theBackgroundComesFromTheServerOrTheAlbum() throws Exception {
        // Style index 1 is stored ahead of time so the background row is visible and can be
        // clicked.
        PreferenceUtils.putInt("key_lock_ui_index", 1);
        LockActivity lock = openLock();
        LockMainBgActivity bgs = StandIn.follow(lock, lock.findViewById(R.id.lockBgLayout), LockMainBgActivity.class);
        RecyclerView list = bgs.findViewById(R.id.bgRv);
        // The background list fills only after the server answers. More than two items are awaited
        // so that position 1 is a server background and the last position is the album entry.
        StandIn.await(() -> list.getAdapter().getItemCount() > 2);
        int custom = list.getAdapter().getItemCount() - 1;
        laidOut(list).getChildAt(1).findViewById(R.id.bgView).performClick();
        // Choosing a server background stores JSON containing bgSrcUrl under key_lock_bg.
        assertTrue(PreferenceUtils.getStringValue("key_lock_bg", "").contains("bgSrcUrl"));

        // A picture that can't be copied leaves the chosen background as it was.
        Robolectric.setupContentProvider(MainScreenTest.Gallery.class, "media");
        // MainScreenTest.Gallery resolves the content Uri to this path. Because no file exists
        // there, the copy fails and key_lock_bg must still hold the server choice.
        MainScreenTest.Gallery.path = "/no/such/picture.jpg";
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        laidOut(list).getChildAt(custom).findViewById(R.id.bgView).performClick();
        shadowOf(bgs).receiveResult(shadowOf(bgs).getNextStartedActivity(), Activity.RESULT_OK, picked);
        StandIn.settle(300);
        assertTrue(PreferenceUtils.getStringValue("key_lock_bg", "").contains("bgSrcUrl"));

        // A real three-byte file is used so the copy can be compared byte for byte. After the
        // copy, key_lock_bg contains -2 and key_lock_bg_local_path names the copied file.
        File picture = File.createTempFile("album", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        MainScreenTest.Gallery.path = picture.getAbsolutePath();
        laidOut(list).getChildAt(custom).findViewById(R.id.bgView).performClick();
        Intent album = shadowOf(bgs).getNextStartedActivity();
        // The album entry opens the picker with ACTION_PICK. The result is then fed back to the
        // background screen as if a picture had been chosen.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(bgs).receiveResult(album, Activity.RESULT_OK, picked);
        StandIn.await(() -> !PreferenceUtils.getStringValue("key_lock_bg_local_path", "").isEmpty());
        File copy = new File(PreferenceUtils.getStringValue("key_lock_bg_local_path", ""));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertTrue(PreferenceUtils.getStringValue("key_lock_bg", "").contains("-2"));
    }

    @Test
    public void phrasesAreAddedAndDeletedAndOneIsKept() {
        LockActivity lock = openLock();
        LockDescManagerActivity phrases = StandIn.follow(lock, lock.findViewById(R.id.lockDescLayout), LockDescManagerActivity.class);
        RecyclerView list = phrases.findViewById(R.id.descRv);
        // Deleting row 0 (A) leaves B, C, D, so row 1 is now C. Deleting it leaves exactly B and
        // D.
        laidOut(list).getChildAt(0).findViewById(R.id.descTv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        laidOut(list).getChildAt(1).findViewById(R.id.descTv).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        assertEquals(Arrays.asList("B", "D"), JSON.parseArray(PreferenceUtils.getStringValue("key_lock_desc", ""), String.class));

        // The title's right text opens the add dialog. The typed "  E " is stored trimmed as E,
        // appended last, and the adapter then shows three rows.
        phrases.findViewById(R.id.rightTxt).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.descEt)).setText("  E ");
        add.findViewById(R.id.confirmTv).performClick();
        assertEquals(Arrays.asList("B", "D", "E"), JSON.parseArray(PreferenceUtils.getStringValue("key_lock_desc", ""), String.class));
        assertEquals(3, list.getAdapter().getItemCount());

        // With a single phrase stored, a long press is answered with the toast 至少需要1条鼓励语.
        PreferenceUtils.putString("key_lock_desc", "[\"B\"]");
        LockDescManagerActivity single = Robolectric.buildActivity(LockDescManagerActivity.class).setup().get();
        laidOut(single.findViewById(R.id.descRv)).getChildAt(0).findViewById(R.id.descTv).performLongClick();
        assertEquals("至少需要1条鼓励语", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsComeInPagesOfTwentyNewestFirst() {
        // This writes 25 records an hour apart, where record i lasts 60*(i+1) seconds, that is 1
        // to 25 minutes. The newest record, i=24, lasts 25 minutes.
        for (int i = 0; i < 25; i++) LockService.getInstance().recordLock(1_700_000_000_000L + i * 3_600_000L, 60 * (i + 1));
        LockActivity lock = openLock();
        LockRecordActivity records = StandIn.follow(lock, lock.findViewById(R.id.lockRecordLayout), LockRecordActivity.class);
        XRecyclerView list = records.findViewById(R.id.lockRv);
        // The first page gives 21 adapter items; only after the second page loads does the count
        // become 25.
        StandIn.await(() -> list.getAdapter().getItemCount() == 21);
        // Records are listed newest first, so row 0 is the 25-minute record.
        assertEquals("25分钟", text(laidOut(list).getChildAt(0), R.id.lockTimeTv));
        // An idle scroll state makes the XRecyclerView ask for the next page. The remaining five
        // records bring it to 25 rows, with the oldest, 1分钟, at row 24.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        StandIn.await(() -> list.getAdapter().getItemCount() == 25);
        assertEquals(25, laidOut(list).getChildCount());
        assertEquals("1分钟", text(list.getChildAt(24), R.id.lockTimeTv));
    }

    private static View overlay(Activity activity) {
        // The floating lock view is found among all views the shadow window manager holds by its
        // tipSwitcher. The method returns null if no such view was added.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) if (view.findViewById(R.id.tipSwitcher) != null) return view;
        return null;
    }

    /** The phrases the switcher holds so far. */
    private static String tips(View screen) {
        TextSwitcher tips = screen.findViewById(R.id.tipSwitcher);
        // The switcher's two children are joined with "/" so a test can look for a phrase in
        // either one. For example, "/A" means only the second child has text so far.
        return ((TextView) tips.getChildAt(0)).getText() + "/" + ((TextView) tips.getChildAt(1)).getText();
    }

    @Test
    public void theOverlayPermissionIsAskedThenALockCoversTheScreenAndCancelKeepsNoRecord() {
        // With the overlay permission off, starting the lock first shows a dialog, and confirming
        // it opens the system overlay settings.
        ShadowSettings.setCanDrawOverlays(false);
        // A one-minute lock makes the countdown start at 01:00.
        PreferenceUtils.putInt("key_lock_time", 1);
        LockActivity lock = openLock();
        lock.findViewById(R.id.lockTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        Intent settings = shadowOf(lock).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back with the permission now granted shows 设置成功 and a second dialog, whose
        // confirm puts the lock view on screen.
        shadowOf(lock).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        View screen = overlay(lock);
        StandIn.await(() -> tips(screen).contains("A"));
        // The countdown may already have ticked once, so both 00:59 and 01:00 are accepted.
        assertTrue(text(screen, R.id.timeTv).matches("00:59|01:00"));
        assertFalse(text(screen, R.id.clockTv).isEmpty());
        // Cancel detaches the view at once. Even 2.5 s later, LockService holds no record for the
        // cancelled lock.
        screen.findViewById(R.id.cancelTv).performClick();
        assertNull(screen.getParent());
        StandIn.settle(2500);
        assertTrue(LockService.getInstance().getLockRecords(0).isEmpty());
    }

    /**
     * Grants the overlay permission and builds a lock view from the first lock style with phrases
     * A to C. It then starts a countdown of the given number of seconds on a LockActivity host,
     * bypassing the dialogs.
     */
    private static View lockFor(long seconds) {
        ShadowSettings.setCanDrawOverlays(true);
        LockActivity host = Robolectric.buildActivity(LockActivity.class).setup().get();
        LockFloatView lock = new LockFloatView(host);
        View screen = lock.initFloatView(LockActivity.Companion.getLockUIModels().get(0), Arrays.asList("A", "B", "C"));
        lock.startLock(seconds, host);
        return screen;
    }

    @Test
    public void aLockThatEndsLateIsStillRecordedOnce() throws InterruptedException {
        // A 1 s lock plus 2.5 s of real sleep lets the end time pass while nothing runs. One
        // advance must still end the lock, with a single 锁机结束 toast and a single record of lock
        // time 1.
        View screen = lockFor(1);
        Thread.sleep(2500);
        StandIn.advance(0);
        assertNull(screen.getParent());
        assertEquals("锁机结束", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, LockService.getInstance().getLockRecords(0).size());
        assertEquals(1, LockService.getInstance().getLockRecords(0).get(0).getLockTime());
    }

    @Test
    public void thePhraseTurnsEverySixSeconds() {
        // With a 7 s lock, the switcher holds only A at 00:01, B has appeared by 00:00, and the
        // view is removed when the countdown ends.
        View screen = lockFor(7);
        StandIn.await(() -> "00:01".equals(text(screen, R.id.timeTv)));
        assertEquals("/A", tips(screen));
        StandIn.await(() -> "00:00".equals(text(screen, R.id.timeTv)));
        assertTrue(tips(screen).contains("B"));
        StandIn.await(() -> screen.getParent() == null);
    }
}
