/*
 * A singleton client that turns each app action into a request through the inherited post methods.
 * Most methods build a string form map, add parameters, some of them as JSON from fastjson, and
 * pass a path, a callback and a response class, or null where no typed result is read. The report
 * methods use a post overload that also sends a JSON body string. syncUsageDay alone blocks and
 * returns its result. The instance is built lazily on the first getInstance call, and its
 * constructor injects netUtils through the application's component.
 */
package cn.gartero.usagetime.api;

import cn.gartero.bridge.AppApi;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.model.InviteInfoModel;
import cn.gartero.usagetime.model.UsageDayModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.api.ReportUEventModel;
import cn.gartero.usagetime.model.api.ReportUsageDayModel;
import cn.gartero.usagetime.model.api.req.SyncUsageDayReq;
import cn.gartero.usagetime.model.api.response.BgRes;
import cn.gartero.usagetime.model.api.response.ConfigRes;
import cn.gartero.usagetime.model.api.response.LoginWeChatRes;
import cn.gartero.usagetime.model.api.response.PayCodeRes;
import cn.gartero.usagetime.model.api.response.SetInviteRes;
import cn.gartero.usagetime.model.api.response.SyncUsageDayRes;
import cn.gartero.usagetime.model.api.response.TopRankingRes;
import cn.gartero.usagetime.model.api.response.UpdateRankingRes;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.logger.NetException;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.DeviceUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class UsageTimeApi extends AppApi {
    /**
     * Form keys shared across requests: the JSON-encoded user travels under registerDataKey, and
     * comeOnKey carries the uid in isRegister and the phone in bindPhone.
     */
    String openIdKey = "open_id";
    String comeOnKey = "come_on";
    String registerDataKey = "register_data";
    String syncUsageDataKey = "sync_usage_data";
    private final static String TAG = "UsageTimeApi";

    /**
     * WxhLib.application must already be a UsageTimeApplication with its component built before
     * the first getInstance call, or the cast or the injection fails.
     */
    private UsageTimeApi() {
        ((UsageTimeApplication) WxhLib.application).getAppComponent().inject(this);
    }


    public static UsageTimeApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM loads this holder class only on first access, so the instance is created once and
     * lazily, without explicit locking.
     */
    private static class InstanceHolder {
        static final UsageTimeApi INSTANCE = new UsageTimeApi();
    }

    @Deprecated
    public void getUUID(final CallBack<String> callBack) {
        HashMap<String, String> map = new HashMap<>();
        post("/user/getUID", map, callBack, String.class);
    }

    /**
     * 注册
     *
     * @param user
     * @param callBack
     */
    public void register(UserModel user, final CallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        // The version code is written into the caller's own UserModel before it is serialised, so
        // the caller sees the change too.
        user.setVersion(PackageUtils.getVersionCode());
        map.put(registerDataKey, JSON.toJSONString(user));
        post("/v2/user/register", map, callBack, null);
    }

    /**
     * 登录
     *
     * @param user
     * @param callBack
     */
    public void loginWeChat(UserModel user, final CallBack<LoginWeChatRes> callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put(registerDataKey, JSON.toJSONString(user));
        post("/v2/user/loginWeChat2", map, callBack, LoginWeChatRes.class);
    }

    public void getBgs(final CallBack<BgRes> callBack) {
        HashMap<String, String> map = new HashMap<>();
        post("/v2/user/getBgs", map, callBack, BgRes.class);
    }


    public void updateRankTotalTime(final long totalTime, final CallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        // The total is sent as its decimal string; for example, 3600000 becomes "3600000". The
        // device brand comes with it.
        map.put("total_time", totalTime + "");
        map.put("phone_type", DeviceUtils.getDeviceBrand());
        post("/v2/usagetime/updateRankData", map, callBack, UpdateRankingRes.class);
    }

    public void getPublicKey(String password, final CallBack<String> callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("papa", password);
        post("/v2/usagetime/getSecInfo", map, callBack, String.class);
    }

    public void reportUsageTime(List<UsageStatsModel> list, final CallBack callBack) {
        MyLogger.i(TAG, "reportUsageTime");
        HashMap<String, String> map = new HashMap<>();
        // The list goes as a JSON body while the form map stays empty, and a null response class
        // means no typed result is parsed.
        post("/v2/usagetime/reportErrorData", map, JSON.toJSONString(list), callBack, null);
    }

    public void reportUsageEvent(ReportUEventModel reportUEventModel, final CallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        post("/v2/usagetime/reportErrorData3", map, JSON.toJSONString(reportUEventModel), callBack, null);
    }

    public void reportUsageDayTime(UserModel user, UsageDayModel usageDayModel, final CallBack callBack) {
        MyLogger.i(TAG, "reportUsageDayTime");
        HashMap<String, String> map = new HashMap<>();
        // The uid is sent as a form field, while the user and the day data are wrapped together in
        // one ReportUsageDayModel body.
        map.put("papa", user.getUid());
        ReportUsageDayModel reportUsageDayModel = new ReportUsageDayModel();
        reportUsageDayModel.setDayModel(usageDayModel);
        reportUsageDayModel.setUserModel(user);
        post("/v2/usagetime/reportErrorData2", map, JSON.toJSONString(reportUsageDayModel), callBack, null);
    }

    public void getUsageTimeRank(int page, final CallBack<TopRankingRes> callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        post("/v2/usagetime/getRankList", map, callBack, TopRankingRes.class);
    }

    public void getAppInfoFromWandoujia(final String packageName, final CallBack<String> callBack) {
        // This call skips post and hands the package name straight to the injected netUtils.
        netUtils.getAppInfoFromWandoujia(packageName, callBack);
    }

    public void isRegister(String openId, final String uid, final CallBack<UserModel> callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("papa", openId);
        map.put(comeOnKey, uid);
        post("/v2/user/isRegister", map, callBack, UserModel.class);
    }

    public void editInfo(UserModel user, CallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put(registerDataKey, JSON.toJSONString(user));
        post("/v2/user/editInfo", map, callBack, null);
    }

    public void getConfigs(final CallBack<ConfigRes> callBack) {
        HashMap<String, String> map = new HashMap<>();
        post("/v2/user/getConfigsByUid", map, callBack, ConfigRes.class);
    }

    public void getPayCode(int payCodeType, final CallBack<PayCodeRes> callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("payCodeType", payCodeType + "");
        post("/v2/user/getPayCode", map, callBack, PayCodeRes.class);
    }

    public void bindWeChat(UserModel userModel, final CallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put(openIdKey, userModel.getOpenId());
        post("/v2/user/bindWeChat", map, callBack, null);
    }

    public void getInviteInfo(final CallBack<InviteInfoModel> callBack) {
        HashMap<String, String> map = new HashMap<>();
        post("/v2/user/getInviteInfo", map, callBack, InviteInfoModel.class);
    }

    public void setInviteCode(String inviteCode, final CallBack<SetInviteRes> callBack) {
        HashMap<String, String> map = new HashMap<>();
        // The code is uppercased so that "ab12" and "AB12" send the same value; a null code throws
        // here.
        map.put("invite_code", inviteCode.toUpperCase());
        post("/v2/user/setInviteCode", map, callBack, SetInviteRes.class);
    }

    public void showSetInviteCode(final CallBack callBack) {
        HashMap<String, String> map = new HashMap<>();
        post("/v2/user/showSetInviteCode", map, callBack, null);
    }

    public void bindPhone(String phone, final CallBack<UserModel> callBack) {
        HashMap<String, String> map = new HashMap<>();
        // The id comes from UsageTimeApplication, not from a parameter, so it belongs to whatever
        // user is current there.
        map.put("papa", UsageTimeApplication.getUUID());
        map.put(comeOnKey, phone);
        post("/v2/user/bindphone", map, callBack, UserModel.class);
    }

    /**
     * Runs on the calling thread and reports failure by throwing NetException, IOException or
     * JSONException instead of through a callback.
     */
    public SyncUsageDayRes syncUsageDay(long timestamp) throws NetException, IOException, JSONException {
        HashMap<String, String> map = new HashMap<>();
        // The timestamp is wrapped in SyncUsageDayReq and sent as JSON under syncUsageDataKey.
        map.put(syncUsageDataKey, JSON.toJSONString(new SyncUsageDayReq(timestamp)));
        return post("/v2/usagetime/syncUsageDay", map, SyncUsageDayRes.class);
    }
}
