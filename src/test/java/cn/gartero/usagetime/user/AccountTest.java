/*
 * Robolectric tests walk the account screens from the main screen's 我的 entry: row navigation,
 * phone and WeChat login, registration, profile editing, the daily SMS limit and invite codes.
 * setUp clears the static UsageTimeApplication.curUser, and the tests check results through that
 * user, the UUID and the screens' text. WeChat replies are delivered the way the phone delivers
 * them: weChatAnswers sends an MMessageActV2 bundle from a context claiming the WeChat package,
 * then builds WXEntryActivity from the intent that started. SMS codes are read from ShadowLog's
 * AVSMS entries, so smsCode clears the log before each request.
 */
package cn.gartero.usagetime.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.StandIn;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.activity.AboutActivity;
import cn.gartero.usagetime.activity.CloseAdActivity;
import cn.gartero.usagetime.activity.FilterAppActivity;
import cn.gartero.usagetime.activity.InviteFriendActivity;
import cn.gartero.usagetime.activity.MainActivity;
import cn.gartero.usagetime.activity.SettingActivity;
import cn.gartero.usagetime.activity.StartTest;
import cn.gartero.usagetime.web.UsageTimeWebActivity;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.activity.CardManagerActivity;
import cn.gartero.usagetime.business.category.CategoryManagerActivity;
import cn.gartero.usagetime.business.circle.CircleActivity;
import cn.gartero.usagetime.business.limit.LimitAppActivity;
import cn.gartero.usagetime.business.weekreport.WeekReportActivity;
import cn.gartero.usagetime.model.InviteInfoModel;
import cn.gartero.usagetime.utils.WeChatUtils;
import cn.gartero.usagetime.wxapi.WXEntryActivity;
import cn.gartero.wxhlib.utils.PreferenceUtils;

import com.avos.avoscloud.AVObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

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

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final StandIn.Quiet quiet = new StandIn.Quiet();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        // curUser is static and outlives a test, so clearing it makes every test start signed out.
        UsageTimeApplication.curUser = null;
    }

    /** README's start: the launcher opens the splash, which opens the main screen; then "我的". */
    private static UserActivity openMine() {
        MainActivity main = StartTest.openMain();
        return StandIn.follow(main, main.findViewById(R.id.userTv), UserActivity.class);
    }

    /**
     * Clicks a row and reports where it led: the class name for an explicit intent, otherwise its
     * data Uri, or null if nothing started. Each call consumes one intent from the activity's
     * queue.
     */
    private static String opened(Activity from, int rowId) {
        from.findViewById(rowId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String lastSmsCode() {
        String code = null;
        // Keeps the last six characters of the last AVSMS entry, so a later message replaces an
        // earlier code. The result is null if nothing was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AVSMS")) code = item.msg.substring(item.msg.length() - 6);
        return code;
    }

    /** WeChat answers the way it does on a phone: an intent to the app's WXEntryActivity. */
    private static void weChatAnswers(BaseResp reply) {
        Bundle bundle = new Bundle();
        reply.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // The wrapper reports com.tencent.mm as its package so the message appears to come from
        // WeChat. The activity that send starts is then taken from the application's shadow.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        delivered.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // WXEntryActivity is built from the delivered intent, carrying the token extra, so it
        // handles the reply as it would on a device.
        Robolectric.buildActivity(WXEntryActivity.class, delivered).setup();
    }

    /** The state WeChat echoes back: the one the app put in its request. */
    private static String loginState() throws Exception {
        // weChatLoginState is private, so reflection reads it from the WeChatUtils singleton.
        // weChatSignsIn copies it into the reply just as WeChat echoes the request's state.
        Field state = WeChatUtils.class.getDeclaredField("weChatLoginState");
        state.setAccessible(true);
        return (String) state.get(WeChatUtils.getInstance());
    }

    private static void weChatSignsIn(String code) throws Exception {
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.errCode = BaseResp.ErrCode.ERR_OK;
        reply.code = code;
        reply.state = loginState();
        weChatAnswers(reply);
    }

    @Test
    public void theRowsOfMyScreenAndOfTheSettingsOpenTheirTargets() {
        AVObject config = new AVObject("Config");
        config.put("config_name", "config_setting_item");
        config.put("config_value", "1");
        config.put("config_value2", "{\"desc\":\"活动\",\"url\":\"https://example.org/event\"}");
        config.saveInBackground();
        UserActivity mine = openMine();
        // While signed out, the name row shows the welcome text.
        assertEquals("欢迎使用屏幕时间助手", text(mine, R.id.nameTv));
        Map<Integer, String> rows = new LinkedHashMap<>();
        rows.put(R.id.ignoreLayout, FilterAppActivity.class.getName());
        rows.put(R.id.cardSettingLayout, CardManagerActivity.class.getName());
        rows.put(R.id.closeAdLayout, CloseAdActivity.class.getName());
        rows.put(R.id.adviceLayout, UsageTimeWebActivity.class.getName());
        rows.put(R.id.userProtocolLayout, UsageTimeWebActivity.class.getName());
        rows.put(R.id.privacyProtocolLayout, UsageTimeWebActivity.class.getName());
        rows.put(R.id.aboutLayout, AboutActivity.class.getName());
        // The LinkedHashMap keeps rows in insertion order. Each row's click must start exactly the
        // listed target.
        for (Map.Entry<Integer, String> row : rows.entrySet()) assertEquals(row.getValue(), opened(mine, row.getKey()));
        // The update check and level rows start no activity. The level row shows a dialog with a
        // visible orderTv.
        mine.findViewById(R.id.checkUpdateLayout).performClick();
        mine.findViewById(R.id.levelLayout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.orderTv).isShown());
        mine.findViewById(R.id.timeStyleLayout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.allStyleLayout));
        mine.findViewById(R.id.joinQLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        assertTrue(shadowOf(mine).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://"));
        StandIn.advance(1500);
        assertEquals(WeekReportActivity.class.getName(), opened(mine, R.id.weekReportLayout));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("活动", text(settings, R.id.configItemTv));
        rows.clear();
        rows.put(R.id.filterLayout, FilterAppActivity.class.getName());
        rows.put(R.id.aboutLayout, AboutActivity.class.getName());
        rows.put(R.id.adviceLayout, UsageTimeWebActivity.class.getName());
        rows.put(R.id.inviteLayout, InviteFriendActivity.class.getName());
        rows.put(R.id.cardManagerLayout, CardManagerActivity.class.getName());
        rows.put(R.id.categoryManagerLayout, CategoryManagerActivity.class.getName());
        rows.put(R.id.usageGuideLayout, UsageTimeWebActivity.class.getName());
        rows.put(R.id.closeAdLayout, CloseAdActivity.class.getName());
        rows.put(R.id.limitLayout, LimitAppActivity.class.getName());
        rows.put(R.id.thanksLayout, UsageTimeWebActivity.class.getName());
        rows.put(R.id.userProtocolLayout, UsageTimeWebActivity.class.getName());
        rows.put(R.id.privacyProtocolLayout, UsageTimeWebActivity.class.getName());
        // The config row opens its url as data, so opened() returns the Uri string rather than a
        // class name.
        rows.put(R.id.configItemLayout, "https://example.org/event");
        for (Map.Entry<Integer, String> row : rows.entrySet()) assertEquals(row.getValue(), opened(settings, row.getKey()));
        // Without the server's configs, as when the app comes back without its splash, login still opens.
        UsageTimeApplication.curConfigs = null;
        settings.findViewById(R.id.login_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.phoneLoginImg).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // CircleActivity is checked only for its title, 圈子.
        CircleActivity circle = Robolectric.buildActivity(CircleActivity.class).setup().get();
        assertEquals("圈子", text(circle, R.id.title));
    }

    private static PhoneLoginActivity phoneLogin(UserActivity mine) {
        // Signed out, the user row opens the login dialog. Its phone icon starts
        // PhoneLoginActivity, which is then built from that very intent.
        mine.findViewById(R.id.userInfoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.phoneLoginImg).performClick();
        return Robolectric.buildActivity(PhoneLoginActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    /** Asks for a code for the number and types what the SMS brought. */
    private static void smsCode(Activity screen, String phone) {
        // Clearing the log first means lastSmsCode can only return the code sent for this request.
        // The test waits until that code appears before typing it.
        ShadowLog.clear();
        type(screen, R.id.phoneEt, phone);
        screen.findViewById(R.id.sendCodeTv).performClick();
        StandIn.await(() -> lastSmsCode() != null);
        type(screen, R.id.codeEt, lastSmsCode());
    }

    private static UserSettingActivity accountOf(UserActivity mine) {
        return StandIn.follow(mine, mine.findViewById(R.id.userInfoLayout), UserSettingActivity.class);
    }

    @Test
    public void anUnknownNumberRegistersBindsWeChatAndCanLogOutAndInAgain() throws Exception {
        UserActivity mine = openMine();
        PhoneLoginActivity login = phoneLogin(mine);
        // 12345678901 is refused with 请输入合法手机号码, and no code is requested for it.
        type(login, R.id.phoneEt, "12345678901");
        login.findViewById(R.id.sendCodeTv).performClick();
        assertEquals("请输入合法手机号码", ShadowToast.getTextOfLatestToast());
        smsCode(login, "13912345601");
        login.findViewById(R.id.loginTv).performClick();
        // The one-slot array lets the lambda store the started intent, because a local variable
        // captured by a lambda must be effectively final. For this unknown number, login leads to
        // the registration form.
        Intent[] register = new Intent[1];
        StandIn.await(() -> (register[0] = shadowOf(login).getNextStartedActivity()) != null);
        UserInfoActivity form = Robolectric.buildActivity(UserInfoActivity.class, register[0]).setup().get();
        assertEquals("完善资料", text(form, R.id.title));
        // " 小 明 " is saved as 小明, with every space removed and not only the outer ones.
        type(form, R.id.nickNameEt, " 小 明 ");
        // Saving without a birthday is refused with 请选择生日. The form finishes only after the
        // birthday, gender and job wheels have values.
        form.findViewById(R.id.rightTxt).performClick();
        assertEquals("请选择生日", ShadowToast.getTextOfLatestToast());
        StandIn.pick(form.findViewById(R.id.birthdayLayout), R.id.yearLoopView, 0);
        StandIn.pick(form.findViewById(R.id.genderLayout), R.id.loopView, 1);
        StandIn.pick(form.findViewById(R.id.jobLayout), R.id.loopView, 2);
        form.findViewById(R.id.rightTxt).performClick();
        StandIn.await(form::isFinishing);
        assertEquals("小明", text(mine, R.id.nameTv));

        // The UUID held after registering is remembered. Logging out replaces it, and logging in
        // again with the same number restores it.
        String uuid = UsageTimeApplication.getUUID();
        UserSettingActivity account = accountOf(mine);
        // The number is shown with its middle four digits masked: 13912345601 becomes 139****5601.
        assertEquals("139****5601", text(account, R.id.phoneDesc));
        // Clicking the WeChat status sends the auth request, and weChatSignsIn answers it with
        // code wx-code-3. The status text then turns to 已绑定.
        account.findViewById(R.id.weChatStatusTv).performClick();
        weChatSignsIn("wx-code-3");
        StandIn.await(() -> "已绑定".equals(text(account, R.id.weChatStatusTv)));
        account.findViewById(R.id.logoutLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        StandIn.await(account::isFinishing);
        assertNull(UsageTimeApplication.curUser);
        // Logging out clears curUser, replaces the UUID and puts the welcome text back on my
        // screen.
        assertNotEquals(uuid, UsageTimeApplication.getUUID());
        assertEquals("欢迎使用屏幕时间助手", text(mine, R.id.nameTv));

        PhoneLoginActivity again = phoneLogin(mine);
        smsCode(again, "13912345601");
        again.findViewById(R.id.loginTv).performClick();
        StandIn.await(again::isFinishing);
        assertEquals("小明", text(mine, R.id.nameTv));
        assertEquals(uuid, UsageTimeApplication.getUUID());
    }

    @Test
    public void aWeChatLoginBindsAPhoneEditsTheProfileAndSyncs() throws Exception {
        UserActivity mine = openMine();
        mine.findViewById(R.id.userInfoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weChatLoginImg).performClick();
        weChatSignsIn("wx-code-1");
        StandIn.await(() -> UsageTimeApplication.curUser != null);
        // A WeChat login gives the user a name starting with 微信用户.
        assertTrue(text(mine, R.id.nameTv).startsWith("微信用户"));
        // A share reply is delivered through the same path as the login reply.
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(shared);

        UserSettingActivity account = accountOf(mine);
        assertEquals("已绑定", text(account, R.id.weChatStatusTv));
        BindPhoneActivity bind = StandIn.follow(account, account.findViewById(R.id.phoneDesc), BindPhoneActivity.class);
        // Binding sends a code to 13912345602. Once the bind screen finishes, the signed-in user's
        // tel is that number.
        smsCode(bind, "13912345602");
        bind.findViewById(R.id.loginTv).performClick();
        StandIn.await(bind::isFinishing);
        assertEquals("13912345602", UsageTimeApplication.curUser.getTel());

        // A crop that is cancelled leaves the avatar as it was.
        String avatar = UsageTimeApplication.curUser.getAvatar();
        UserInfoActivity cancelled = StandIn.follow(account, account.findViewById(R.id.editInfoLayout), UserInfoActivity.class);
        cancelled.findViewById(R.id.avatarLayout).performClick();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/9")));
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        StandIn.pick(cancelled.findViewById(R.id.birthdayLayout), R.id.yearLoopView, 0);
        StandIn.pick(cancelled.findViewById(R.id.jobLayout), R.id.loopView, 1);
        cancelled.findViewById(R.id.rightTxt).performClick();
        StandIn.await(cancelled::isFinishing);
        assertEquals(avatar, UsageTimeApplication.curUser.getAvatar());

        UserInfoActivity edit = StandIn.follow(account, account.findViewById(R.id.editInfoLayout), UserInfoActivity.class);
        edit.findViewById(R.id.avatarLayout).performClick();
        Intent album = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/9")));
        // The crop intent's EXTRA_OUTPUT Uri names the file the crop should write. A 4 by 4 PNG is
        // written there directly.
        Intent crop = shadowOf(edit).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        android.net.Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop wrote its picture into the file; its answer is not delivered, because this
        // host can't decode a file Uri into the ImageView.
        type(edit, R.id.nickNameEt, "新名字");
        // Day 31, then February: the day falls back to February's last.
        edit.findViewById(R.id.birthdayLayout).performClick();
        StandIn.advance(100);
        Dialog date = ShadowDialog.getLatestDialog();
        // This year is 1980, a leap year, so the day falls back to 29 and the birthday reads
        // 1980-2-29.
        StandIn.turn(date.findViewById(R.id.dayLoopView), -1);
        StandIn.turn(date.findViewById(R.id.monthLoopView), 1);
        date.findViewById(R.id.confirmTv).performClick();
        assertEquals("1980-2-29", text(edit, R.id.birthTv));
        StandIn.pick(edit.findViewById(R.id.jobLayout), R.id.loopView, 1);
        edit.findViewById(R.id.rightTxt).performClick();
        StandIn.await(edit::isFinishing);
        assertEquals("新名字", UsageTimeApplication.curUser.getName());
        assertEquals("新名字", text(mine, R.id.nameTv));
        // After saving, the user holds the new name on both the model and my screen, and a
        // non-empty avatar.
        assertFalse(UsageTimeApplication.curUser.getAvatar().isEmpty());

        // Syncing is confirmed by the toast 同步成功.
        account.findViewById(R.id.syncDataLayout).performClick();
        StandIn.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsCodesStopAfterFourADayOnBothScreens() {
        UserActivity mine = openMine();
        PhoneLoginActivity login = phoneLogin(mine);
        // Four codes go out for four different numbers. The fifth request of the day is refused
        // with 检测非法操作，请联系我们.
        for (int i = 0; i < 4; i++) smsCode(login, "1391234560" + i);
        login.findViewById(R.id.sendCodeTv).performClick();
        assertEquals("检测非法操作，请联系我们", ShadowToast.getTextOfLatestToast());

        // Resetting the day's counter to 0 gives the bind screen its own four codes, after which
        // it is refused on the fifth just the same.
        PreferenceUtils.putInt(cn.gartero.usagetime.Configs.getTodaySendMsgNumKey(), 0);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        for (int i = 0; i < 4; i++) smsCode(bind, "1391234561" + i);
        bind.findViewById(R.id.sendCodeTv).performClick();
        assertEquals("检测非法操作，请联系我们", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInviteCodeIsTakenOnceAndAWrongOneIsRefused() throws Exception {
        UserActivity mine = openMine();
        String device = UsageTimeApplication.getUUID();
        // Switching the UUID to a-friend fetches that device's invite info, including its invite
        // code. The UUID is restored before this device logs in, so the code belongs to a
        // different user.
        UsageTimeApplication.setUUID("a-friend");
        StandIn.Reply<InviteInfoModel> inviter = new StandIn.Reply<>();
        UsageTimeApi.getInstance().getInviteInfo(inviter);
        StandIn.await(() -> inviter.finished);
        UsageTimeApplication.setUUID(device);
        mine.findViewById(R.id.userInfoLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weChatLoginImg).performClick();
        weChatSignsIn("wx-code-2");
        StandIn.await(() -> UsageTimeApplication.curUser != null);
        UserSettingActivity account = accountOf(mine);
        // The invite row becomes visible some time after the WeChat login, so the test waits for
        // it.
        StandIn.await(() -> account.findViewById(R.id.inviteCodeLayout).getVisibility() == View.VISIBLE);
        account.findViewById(R.id.inviteCodeLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inviteEditTxt)).setText("NOPE00");
        dialog.findViewById(R.id.confirmTv).performClick();
        StandIn.settle(300);
        assertEquals(View.VISIBLE, account.findViewById(R.id.inviteCodeLayout).getVisibility());
        ((EditText) dialog.findViewById(R.id.inviteEditTxt)).setText(inviter.result.getInviteCode());
        dialog.findViewById(R.id.confirmTv).performClick();
        StandIn.await(() -> account.findViewById(R.id.inviteCodeLayout).getVisibility() == View.GONE);
        UserSettingActivity later = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        StandIn.settle(300);
        assertEquals(View.GONE, later.findViewById(R.id.inviteCodeLayout).getVisibility());
    }
}
