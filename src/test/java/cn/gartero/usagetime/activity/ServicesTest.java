/*
 * Robolectric tests that drive the app's service screens: the paged usage ranking, invite codes
 * and the ad switches they unlock, sharing to WeChat and QQ, the in-app web pages and their
 * JavaScript bridge, log upload and advice, and the Alipay level dialog. Each test starts from
 * StandIn.server() and a cleared current user. It logs in through logIn, opens screens with the
 * StartTest helpers, Robolectric.buildActivity or StandIn.follow, and waits on asynchronous
 * replies with StandIn.await. Tests share state through the static UsageTimeApplication fields and
 * the PreferenceUtils flags, so each test sets up the user it needs.
 */
package cn.gartero.usagetime.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.business.card.RankingCardView;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.user.UserActivity;
import cn.gartero.usagetime.web.UsageTimeShareWebActivity;
import cn.gartero.usagetime.web.UsageTimeWebActivity;
import cn.gartero.usagetime.web.WebAppInterface;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.view.xrecyclerview.XRecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        // curUser is static and outlives a test, so a user logged in by an earlier test would
        // otherwise still be current here.
        UsageTimeApplication.curUser = null;
    }

    /**
     * Casts the found view to TextView, so it throws if the id resolves to some other view type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of the application's clipboard; callers copy something first, because getText
     * returns null on an empty clipboard.
     */
    private static String clipboard() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /**
     * Sets both the UUID and the current user, so that server calls keyed by UUID and screens
     * reading curUser agree on who is logged in; it returns the uid so a caller can log back in
     * later.
     */
    private static String logIn(String uid) {
        UserModel user = new UserModel();
        user.setUid(uid);
        user.setName("用户" + uid);
        UsageTimeApplication.setUUID(uid);
        UsageTimeApplication.setCurUser(user);
        return uid;
    }

    /**
     * A 40000-pixel exact height lets every row, including the trailing one after the last user,
     * be laid out as a child view, so getChildAt can reach index 25.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 40000);
        return list;
    }

    /** Twenty-five users report their day; the last to log in is ranked-3. */
    private static void rankTwentyFive() {
        // User i reports 60_000 × (i + 1) ms, so ranked-0 has 1 minute and ranked-24 has 25. The
        // totals are all distinct, which gives a strict order. Each report is awaited before the
        // next logIn changes the UUID that the call sends.
        for (int i = 0; i < 25; i++) {
            logIn("ranked-" + i);
            StandIn.Reply<Object> reported = new StandIn.Reply<>();
            UsageTimeApi.getInstance().updateRankTotalTime(60_000L * (i + 1), reported);
            StandIn.await(() -> reported.finished);
        }
        // Ends as a ranked user, so exactly one row in the list is that viewer's own.
        logIn("ranked-3");
    }

    @Test
    public void theRankingLoadsPageByPageAndAFailedPageIsAskedAgain() throws Exception {
        rankTwentyFive();
        int total = 25;

        MainActivity main = StartTest.openMain();
        android.view.ViewGroup cards = main.findViewById(R.id.parentLayout);
        View card = null;
        // Keeps the last RankingCardView among the main screen's cards; StandIn.follow then taps
        // it to reach the ranking screen.
        for (int i = 0; i < cards.getChildCount(); i++) if (cards.getChildAt(i) instanceof RankingCardView) card = cards.getChildAt(i);
        UsageRankActivity rank = StandIn.follow(main, card, UsageRankActivity.class);
        XRecyclerView list = rank.findViewById(R.id.rankRv);
        // 21 is the first 20 users plus the one extra row, the same extra that makes the full list
        // total + 1 = 26.
        StandIn.await(() -> list.getAdapter().getItemCount() == 21);
        // With the server stopped, the next page request fails. The finally block restarts the
        // server even if the toast never appears, so later steps and tests still have one.
        StandIn.server().stop();
        try {
            laidOut(list).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            StandIn.await(() -> "发生错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StandIn.restart();
        }
        // Reports the 25 totals again and logs back in as ranked-3 before the failed page is asked
        // for a second time.
        rankTwentyFive();
        laidOut(list).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        StandIn.await(() -> list.getAdapter().getItemCount() == total + 1);
        // A further idle scroll once all 25 users are in shows the end text in the row after the
        // last user, at child index 25.
        laidOut(list).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        StandIn.await(() -> "已加载全部".equals(((TextView) laidOut(list).getChildAt(total)).getText().toString()));
        // Counts the name labels drawn in rankImgBorderColor; only the logged-in ranked-3 row
        // should be coloured.
        int marked = 0;
        for (int i = 0; i < total; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.userNameTv);
            if (name.getCurrentTextColor() == rank.getColor(R.color.rankImgBorderColor)) marked++;
        }
        assertEquals(1, marked);
    }

    /**
     * Collects every saved object of the class; after settle(100) the callback may not have run
     * yet, which is why callers retry this inside StandIn.await.
     */
    private static List<AVObject> saved(String className) {
        List<AVObject> found = new ArrayList<>();
        new AVQuery<>(className).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                found.addAll(objects);
            }
        });
        StandIn.settle(100);
        return found;
    }

    @Test
    public void invitesUnlockTheSplashAdSwitchAndTheBannerSwitchIsFree() throws Exception {
        // The nanoTime suffix gives a fresh inviter, so the invite count starts at 0 whatever
        // earlier tests left on the server.
        String me = logIn("inviter-" + System.nanoTime());
        StartTest.openMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        InviteFriendActivity invite = StandIn.follow(settings, settings.findViewById(R.id.inviteLayout), InviteFriendActivity.class);
        View page = invite.getWindow().getDecorView();
        StandIn.await(() -> !text(page, R.id.inviteCodeTv).isEmpty());
        String code = text(page, R.id.inviteCodeTv);
        // Progress reads 0 of 3, and the completion button stays hidden until three friends have
        // used the code.
        assertEquals("成功邀请0/3个好友", text(page, R.id.inviteDescTv));
        assertEquals(View.GONE, invite.findViewById(R.id.completeTv).getVisibility());
        invite.findViewById(R.id.copyTv).performClick();
        assertEquals(code, clipboard());

        CloseAdActivity ads = Robolectric.buildActivity(CloseAdActivity.class).setup().get();
        StandIn.settle(300);
        // Without three invites, the splash-ad switch is not offered.
        assertEquals(View.GONE, ads.findViewById(R.id.closeSplashAdImg).getVisibility());
        // The first tap on the banner switch opens a dialog, and its cancelTv button turns
        // key_close_appinfo_banner on. The second tap turns the key off with no dialog; the
        // default of true shows that false was actually stored.
        ads.findViewById(R.id.closeAppInfoBannerImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelTv).performClick();
        assertTrue(PreferenceUtils.getBooleanValue("key_close_appinfo_banner", false));
        ads.findViewById(R.id.closeAppInfoBannerImg).performClick();
        assertFalse(PreferenceUtils.getBooleanValue("key_close_appinfo_banner", true));

        // Each friend redeems the code under its own UUID, and each call is awaited before the
        // next UUID is set.
        for (int i = 0; i < 3; i++) {
            UsageTimeApplication.setUUID(me + "-friend-" + i);
            StandIn.Reply<Object> taken = new StandIn.Reply<>();
            UsageTimeApi.getInstance().setInviteCode(code, (StandIn.Reply) taken);
            StandIn.await(() -> taken.finished);
        }
        // Back as the inviter, a fresh invite screen reloads the count, which is now 3 of 3.
        logIn(me);
        InviteFriendActivity done = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        StandIn.await(() -> done.findViewById(R.id.completeTv).getVisibility() == View.VISIBLE);
        CloseAdActivity unlocked = StandIn.follow(done, done.findViewById(R.id.completeTv), CloseAdActivity.class);
        StandIn.await(() -> unlocked.findViewById(R.id.closeSplashAdImg).getVisibility() == View.VISIBLE);
        unlocked.findViewById(R.id.closeSplashAdImg).performClick();
        assertTrue(PreferenceUtils.getBooleanValue("key_close_splash_ad", false));

        // A different user with no invites launches the app, and key_close_splash_ad is written
        // back to false; the default of true makes the wait pass only once false is stored.
        logIn("no-invites-" + System.nanoTime());
        StartTest.launch();
        StandIn.await(() -> !PreferenceUtils.getBooleanValue("key_close_splash_ad", true));
    }

    @Test
    public void theInvitePageIsSharedToWeChatAndQQ() {
        logIn("sharer-" + System.nanoTime());
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        StandIn.await(() -> !text(invite.getWindow().getDecorView(), R.id.inviteCodeTv).isEmpty());
        invite.findViewById(R.id.shareImg).performClick();
        // Tapping the WeChat session target closes the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareSessionImg).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        invite.findViewById(R.id.shareImg).performClick();
        // Sharing to QQ writes one non-empty image into qqShareImagePath. The first log entry
        // under tag Tencent ends with that file's path.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareQQImg).performClick();
        File[] written = new File(Configs.qqShareImagePath).listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].length() > 0);
        assertTrue(ShadowLog.getLogsForTag("Tencent").get(0).msg.endsWith(written[0].getPath()));
    }

    @Test
    public void webPagesComeFromTheConfiguredAddressGoBackAndBridge() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UsageTimeWebActivity web = StandIn.follow(settings, settings.findViewById(R.id.userProtocolLayout), UsageTimeWebActivity.class);
        WebView page = findWebView(web.getWindow().getDecorView());
        // The protocol page is loaded from Configs.UserProtocolUrl, which is built on the
        // usagetime.web.url system property.
        assertEquals(Configs.UserProtocolUrl, shadowOf(page).getLastLoadedUrl());
        assertTrue(Configs.UserProtocolUrl.startsWith(System.getProperty("usagetime.web.url")));
        // With two history entries, the first back press steps the WebView back to the first
        // entry. The second finds no history left and finishes the activity.
        shadowOf(page).pushEntryToHistory(Configs.UserProtocolUrl);
        shadowOf(page).pushEntryToHistory(Configs.PrivacyProtocolUrl);
        web.onBackPressed();
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // The page's JavaScript bridge is registered under the name Android; copyToClipboard both
        // copies the text and toasts the given message.
        WebAppInterface bridge = (WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.copyToClipboard("ABC123", "已复制邀请码");
        assertEquals("ABC123", clipboard());
        assertEquals("已复制邀请码", ShadowToast.getTextOfLatestToast());

        Intent share = new Intent(settings, UsageTimeShareWebActivity.class)
                .putExtra(UsageTimeShareWebActivity.KEY_URL, Configs.UsageGuideUrl).putExtra(UsageTimeShareWebActivity.KEY_TITLE, "指南")
                .putExtra(UsageTimeShareWebActivity.KEY_SHARE_TYPE, UsageTimeShareWebActivity.SHARE_TYPE_IMG)
                .putExtra(UsageTimeShareWebActivity.KEY_SHARE_IMG_URL, Configs.UsageGuideUrl.replace("pages/usage_guide.html", "bgs/bg_sea.png"));
        UsageTimeShareWebActivity shared = Robolectric.buildActivity(UsageTimeShareWebActivity.class, share).setup().get();
        assertEquals(Configs.UsageGuideUrl, shadowOf(findWebView(shared.getWindow().getDecorView())).getLastLoadedUrl());
        // Remembers the current dialog, so the wait passes only for a new dialog that carries the
        // QQ target.
        Dialog before = ShadowDialog.getLatestDialog();
        shared.findViewById(R.id.rightTxt).performClick();
        StandIn.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.shareQQImg) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareQQImg).performClick();
        assertEquals(1, new File(Configs.qqShareImagePath).listFiles().length);
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView findWebView(View root) {
        if (root instanceof WebView) return (WebView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aboutUploadsTheLogAndAdviceIsCheckedThenSaved() {
        StartTest.openMain();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AboutActivity about = StandIn.follow(settings, settings.findViewById(R.id.aboutLayout), AboutActivity.class);
        assertTrue(text(about.getWindow().getDecorView(), R.id.versionName).startsWith("V "));
        assertEquals(View.VISIBLE, about.findViewById(R.id.rewardLayout).getVisibility());
        // The upload toast appears first; the wait then re-queries until a usageTime_log row has
        // been saved.
        about.findViewById(R.id.uploadLogLayout).performClick();
        StandIn.await(() -> "上传成功，感谢您的支持".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.await(() -> !saved("usageTime_log").isEmpty());
        assertEquals(UsageTimeWebActivity.class.getName(), StandIn.follow(about, about.findViewById(R.id.permissionLayout), UsageTimeWebActivity.class).getClass().getName());

        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        ((EditText) advice.findViewById(R.id.adviceEt)).setText("很好");
        advice.findViewById(R.id.submit).performClick();
        assertEquals("意见内容至少5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) advice.findViewById(R.id.adviceEt)).setText("希望增加夜间模式");
        ((EditText) advice.findViewById(R.id.telEt)).setText("1234");
        advice.findViewById(R.id.submit).performClick();
        assertEquals("联系方式至少5个字", ShadowToast.getTextOfLatestToast());
        ((EditText) advice.findViewById(R.id.telEt)).setText("13912345678");
        advice.findViewById(R.id.submit).performClick();
        StandIn.await(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("希望增加夜间模式", saved("advice").get(0).getString("content"));
    }

    @Test
    public void eachLevelButtonHandsItsPayCodeToAlipay() {
        logIn("payer-" + System.nanoTime());
        UserActivity mine = Robolectric.buildActivity(UserActivity.class).setup().get();
        mine.findViewById(R.id.levelLayout).performClick();
        Dialog level = ShadowDialog.getLatestDialog();
        level.findViewById(R.id.orderTv).performClick();
        // A one-element array lets the await lambda keep the intent it found.
        Intent[] alipay = new Intent[1];
        StandIn.await(() -> (alipay[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.eg.android.AlipayGphone", alipay[0].getPackage());
        // %2F is the URL-encoded slash, so the data holds the encoded address qr.alipay.com/PAY1-.
        assertTrue(alipay[0].getDataString().contains("qr.alipay.com%2FPAY1-"));
        // checkActivities(true) makes Robolectric resolve started intents. With no Alipay app
        // installed, the tryTv launch fails and the failure toast is shown.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        level.findViewById(R.id.tryTv).performClick();
        StandIn.await(() -> "调起支付宝失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
