/*
 * Sets up process-wide state when the app starts. onCreate stores the singleton, then runs the
 * init steps in a fixed order: the Dagger component, logging, the greenDAO session, the cloud,
 * crash and analytics SDKs, the saved user, and the home-card order. Other classes read the
 * results through static fields and getters. setCurUser and setUUID update both memory and
 * preferences, so the next launch restores the same values.
 */
package cn.gartero.usagetime;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.gartero.bridge.AppConstants;
import cn.gartero.usagetime.api.UsageTimeHandler;
import cn.gartero.usagetime.db.UsageDBOpenHelper;
import cn.gartero.usagetime.model.CardModel;
import cn.gartero.usagetime.model.DaoMaster;
import cn.gartero.usagetime.model.DaoSession;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.api.response.ConfigRes;
import cn.gartero.usagetime.utils.Constants;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.utils.WeChatUtils;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVOSCloud;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.BuglyLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class UsageTimeApplication extends Application {

    public static String[] initFilterList = {
            "cn.gartero.usagetime"
    };

    private static UsageTimeApplication instance;

    private DaoSession daoSession;
    private Database db;
    private AppComponent appComponent;

    /**
     * Written by initUser from preferences (an empty string when nothing is saved) and by setUUID.
     * It is volatile because any thread may read it through getUUID.
     */
    private static volatile String UUID;

    /**
     * Null when no user JSON was saved, or after setCurUser(null). Screens such as AdviceActivity
     * check for null before reading the uid.
     */
    public static volatile UserModel curUser;

    /**
     * Not assigned in this class. AboutActivity treats null as "no remote config" and hides the
     * reward entry.
     */
    public static volatile ConfigRes curConfigs;

    public static volatile int curTotalMin;

    /**
     * The home-card order, restored by initConfig from the saved JSON or rebuilt by initCardOrder.
     */
    public static volatile List<CardModel> cardsOrder;

    /**
     * The channel is cached in Configs.configChannel, so the manifest metadata is read at most
     * once per process while the cache is non-empty. The method uses getInstance(), so it only
     * works after onCreate has set instance.
     */
    public static String getChannel() {
        if (!StringUtils.isEmpty(Configs.configChannel)) {
            return Configs.configChannel;
        } else {
            try {
                ApplicationInfo appInfo = getInstance().getPackageManager().getApplicationInfo(getInstance().getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    Configs.configChannel = appInfo.metaData.getString(Configs.KEY_CHANNEL);
                    return Configs.configChannel;
                }
            } catch (PackageManager.NameNotFoundException e) {
                MyLogger.e(e);
            }
        }
        // Reached only when the package lookup throws or the application has no metaData bundle.
        return "UNKNOW";
    }

    public static UsageTimeApplication getInstance() {
        return instance;
    }

    public static String getUUID() {
        return UUID;
    }

    private void initApp() {
        WxhLib.init(this, Constants.USAGE_DATA_FILE, false);
        Configs.init(this);
        UsageTimeHandler.init(getMainLooper());
        MyLogger.init(getApplicationContext());
        // Every MyLogger message is also sent to BuglyLog. A failure in that forwarding is caught
        // and printed, so it never reaches the code that logged.
        MyLogger.setLoggerListener((tag, msg) -> {
            try {
                BuglyLog.d(tag, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initAppComponent() {
        // The channel is copied into AppConstants before the Dagger component is created, so
        // anything built by the component can already read it.
        AppConstants.channelId = getChannel();
        appComponent = DaggerAppComponent.create();
    }

    private void initBugly() {
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The Bugly user id joins the internal version code and the UUID, e.g. code 12 and UUID
        // "ab" give "v12_ab". It is skipped while UUID is empty, which is why initUser must run
        // first.
        if (!StringUtils.isEmpty(UUID)) {
            Bugly.setUserId(this, "v" + PackageUtils.getInternalVersionCode(this) + "_" + UUID);
        }
        Beta.strToastYourAreTheLatestVersion = "当前为最新版本";
        Beta.enableHotfix = false;
    }

    /**
     * Builds the five default cards and saves them at once, so the next launch takes the
     * saved-order path in initConfig.
     */
    private static void initCardOrder() {
        cardsOrder = new ArrayList<>();
        cardsOrder.add(new CardModel(Configs.CARD_SHORTCUT, "快捷功能", true));
        cardsOrder.add(new CardModel(Configs.CARD_FRAGMENT, "时间碎片", true));
        cardsOrder.add(new CardModel(Configs.CARD_RANKING, "全网排行", true));
        cardsOrder.add(new CardModel(Configs.CARD_CATEGORY, "屏幕分类", true));
        cardsOrder.add(new CardModel(Configs.CARD_PIECHART, "屏幕时间占比", true));

        PreferenceUtils.putString(Configs.KEY_CARD_ORDER, JSON.toJSONString(cardsOrder));
    }

    private void initConfig() {
        String orderStr = PreferenceUtils.getStringValue(Configs.KEY_CARD_ORDER, "");
        if (!StringUtils.isEmpty(orderStr)) {
            try {
                // The saved order is then patched. contains and remove rely on CardModel equality.
                // Example: saved [FRAGMENT, USAGETIME] gets SHORTCUT inserted at index 0, then
                // loses USAGETIME, ending as [SHORTCUT, FRAGMENT]. Each change is written back
                // immediately.
                cardsOrder = JSON.parseArray(orderStr, CardModel.class);
                // Make sure the shortcut card exists and retired cards are removed from the saved order
                CardModel model = new CardModel(Configs.CARD_SHORTCUT, "快捷功能", true);
                if (!cardsOrder.contains(model)) {
                    cardsOrder.add(0, model);
                    PreferenceUtils.putString(Configs.KEY_CARD_ORDER, JSON.toJSONString(cardsOrder));
                }
                model = new CardModel(Configs.CARD_LOCK_GUIDE, "超强锁机", true);
                if (cardsOrder.contains(model)) {
                    cardsOrder.remove(model);
                    PreferenceUtils.putString(Configs.KEY_CARD_ORDER, JSON.toJSONString(cardsOrder));
                }
                model = new CardModel(Configs.CARD_USAGETIME, "屏幕时间", true);
                if (cardsOrder.contains(model)) {
                    cardsOrder.remove(model);
                    PreferenceUtils.putString(Configs.KEY_CARD_ORDER, JSON.toJSONString(cardsOrder));
                }
            } catch (Exception e) {
                MyLogger.e(e);
                initCardOrder();
            }
        } else {
            initCardOrder();
        }
        // Restores the time style (default ALL_TIME_STYLE) and the system-app filter (default off)
        // into the static Configs fields.
        Configs.TimeStyle = PreferenceUtils.getIntValue(Configs.KEY_TIME_STYLE, Configs.ALL_TIME_STYLE);
        Configs.ConfigFilterSysApp = PreferenceUtils.getBooleanValue(Configs.KEY_FILTER_SYS_APP, false);
    }

    private void initDB() {
        // Opens "usage-db" for writing. One DaoSession is built on it and shared through
        // getDaoSession.
        UsageDBOpenHelper helper = new UsageDBOpenHelper(this, "usage-db");
        db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    private void initLeanCloud() {
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
    }

    private void initUser() {
        // The stored UUID is published to AppConstants and also forced onto the restored user, so
        // both always carry the same id after launch.
        UUID = PreferenceUtils.getStringValue(Configs.KEY_CUR_UUID, "");
        AppConstants.uuid = UUID;
        String userStr = PreferenceUtils.getStringValue(Configs.KEY_CUR_USER, "");
        if (!StringUtils.isEmpty(userStr)) {
            curUser = JSON.parseObject(userStr, UserModel.class);
            curUser.setUid(UUID);
        }
    }

    private void initWeChatShare() {
        WeChatUtils.getInstance().regToWx(getApplicationContext());
    }

    private void initYouMeng() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getChannel(), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The analytics profile sign-in happens only when a UUID is already known.
        if (!StringUtils.isEmpty(UUID)) {
            MobclickAgent.onProfileSignIn(UUID);
        }
    }

    /**
     * Passing null stores an empty string, so initUser skips restoring a user on the next launch.
     */
    public static void setCurUser(UserModel user) {
        curUser = user;
        if (user == null) {
            PreferenceUtils.putString(Configs.KEY_CUR_USER, "");
        } else {
            PreferenceUtils.putString(Configs.KEY_CUR_USER, JSON.toJSONString(user));
        }
    }

    /**
     * The new id goes to the static field, AppConstants and preferences together, so all three
     * agree.
     */
    public static void setUUID(String uuid) {
        UUID = uuid;
        AppConstants.uuid = uuid;
        PreferenceUtils.putString(Configs.KEY_CUR_UUID, uuid);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public Database getDb() {
        return db;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // instance must be set first, because initAppComponent calls getChannel, which goes
        // through getInstance().
        instance = this;
        initAppComponent();
        initApp();
        initDB();
        initLeanCloud();
        // initUser runs before initBugly and initYouMeng, which both read UUID.
        initUser();
        initConfig();
        initBugly();
        initWeChatShare();
        initYouMeng();
    }
}
