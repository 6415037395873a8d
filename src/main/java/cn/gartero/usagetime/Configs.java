/*
 * Holds app-wide values in static fields: option lists, event and preference key strings,
 * display-style flags, per-channel switches, and page URLs built from AppApi.WEB_URL. Its helpers
 * convert durations to hours, create storage folders on demand, and build a preference key that
 * changes with the date. They also open a payment QR code by parsing an intent URI and starting
 * it. init must run with a Context before qqShareImagePath is read.
 */
package cn.gartero.usagetime;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.gartero.bridge.AppApi;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.MainRightBottomConfig;
import cn.gartero.usagetime.model.SettingItemConfig;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.logger.MyLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class Configs {

    public static final String[] Jobs = new String[]{"学生", "计算机/互联网/通信", "生产/工艺/制造", "医疗/护理/制药", "金融/银行/投资/保险", "商业/服务业/个体运营", "文化/广告/传媒", "娱乐/艺术/表演", "律师/法务", "教育/培训", "公务员/行政/事业单位", "其他职业"};
    public static final String[] Genders = new String[]{"男", "女"};

    //渠道配置
    public static String configChannel;
    public static boolean configShowUsageRank;//是否显示使用排行榜入口
    public static boolean configSettingItem;//是否显示设置界面的特殊选项
    /**
     * These switches have no initial values here; the booleans start false and
     * config_add_phone_list_url stays null until assigned.
     */
    public static boolean configShowMainRBUrl;
    public static boolean configUploadEventData;
    public static boolean configCleanAdShowInfo;
    public static String config_add_phone_list_url;

    public static final String EVENT_AD_MOB_SHOW = "admob_main_show_ad";
    public static final String EVENT_AD_MOB_SHOW_CLICKED = "admob_main_show_clicked";
    public static final String EVENT_AD_MOB_SHOW_CLOSED = "admob_main_show_closed";
    public static final String EVENT_AD_MOB_SHOW_FAILED = "admob_main_show_ad_failed";
    public static final String EVENT_SHOW_APPINFO_AD = "show_appinfo_ad";
    public static final String EVENT_CLOSE_APPINFO_AD = "close_appinfo_ad";
    public static final String EVENT_SHOW_SCREEN_AD = "show_screen_ad";
    public static final String EVENT_CLICK_SCREEN_AD = "click_screen_ad";
    public static final String EVENT_LOCK_ACTIVITY = "event_lock_activity";
    public static final String EVENT_START_LOCK = "event_start_lock";

    /**
     * Possible values for TimeStyle. TimeStyle starts at ALL_TIME_STYLE and is volatile, so a
     * change made on one thread is seen by readers on other threads.
     */
    public static final int ALL_TIME_STYLE = 1;
    public static final int MIN_TIME_STYLE = 2;
    public static final int ALL_TIME_STYLE2 = 3;
    public static volatile int TimeStyle = ALL_TIME_STYLE;

    public static final String CARD_SHORTCUT = "shortcut";
    public static final String CARD_PIECHART = "pieChart";
    public static final String CARD_CATEGORY = "category";
    public static final String CARD_FRAGMENT = "fragment";
    public static final String CARD_RANKING = "ranking";

    public static final String CARD_USAGETIME = "usagetime";
    public static final String CARD_LOCK_GUIDE = "lock_guide";//锁屏使用指南转存为卡片

    public static final int MIN_YEAR = 2017;
    public static final int FLOAT_PERMISSION_REQUEST_CODE = 123;

    public static final String KEY_CARD_ORDER = "key_card_order";
    public static final String KEY_IS_FIRST_TIME_LIMIT = "key_is_first_time_limit";//是否是第一次进入应用限制选项
    public static final String KEY_USAGE_MODELS = "key_usage_models";
    public static final String KEY_LAUNCH_APP_TIMES = "key_start_app_times";
    public static final String KEY_TOTAL_TIME = "key_total_time";
    public static final String KEY_AVERAGE_TIME_MS = "key_average_time_ms";
    public static final String KEY_TIME_STYLE = "key_time_style";
    public static final String KEY_FIRST_LOGIN = "key_first_login";
    public static final String KEY_CHANNEL = "BUGLY_APP_CHANNEL";
    public static final String KEY_CUR_USER = "key_cur_user";
    public static final String KEY_CUR_UUID = "key_cur_uuid";
    public static final String KEY_APP_INFO_DB_VER = "key_app_info_db_ver";
    public static final String KEY_FILTER_SYS_APP = "key_filter_sys_app";
    public static final String KEY_AGREE_PROTOCOL = "key_agree_protocol";
    public static final String KEY_LOCK_UI_INDEX = "key_lock_ui_index";
    public static final String KEY_SHOW_FLOAT_WINDOW = "key_show_float_window";
    public static final String KEY_OPEN_SERVICE_NOTIFICATION = "key_open_service_notification";
    @Deprecated
    public static final String KEY_MAIN_BG_INDEX = "key_main_bg_index";
    public static final String KEY_MAIN_BG_LOCAL_PATH = "key_main_bg_local_path";
    public static final String KEY_MAIN_BG = "key_main_bg";
    public static final String KEY_LOCK_BG_LOCAL_PATH = "key_lock_bg_local_path";
    public static final String KEY_LOCK_BG = "key_lock_bg";
    public static final String KEY_CLOSE_SPLASH_AD = "key_close_splash_ad";
    public static final String KEY_CLOSE_CLEANAD_AD = "key_close_cleanad";
    public static final String KEY_CLOSE_JOINQ = "key_close_joinQ";
    public static final String KEY_CLOSE_APPINFO_BANNER = "key_close_appinfo_banner";//关闭第一次进入app页面的广告
    public static final String KEY_HAS_GUIDE_GRADE = "key_has_guide_grade";
    public static final String KEY_AD_CONFIG = "key_ad_config";
    public static final String KEY_HX_GAME_SHOW = "key_hx_game_show";
    public static final String KEY_LOCK_TIME = "key_lock_time";
    public static final String KEY_WIDGET22_BG_CHOOSE = "key_widget22_bg_choose";
    public static final String KEY_WIDGET42_BG_CHOOSE = "key_widget42_bg_choose";
    public static final String KEY_WIDGET22_ADD_COUNT = "key_widget22_add_count";
    public static final String KEY_WIDGET42_ADD_COUNT = "key_widget42_add_count";
    public static final String KEY_LOCK_DESC = "key_lock_desc";
    public static final String KEY_HAS_CONFIRM_UPLOAD_DATA = "key_confirm_upload_data";
    public static final String KEY_SEND_MSG_NUM = "key_send_msg_num";
    public static final String KEY_HAS_INIT_USAGE_DATA = "key_has_init_usage_data";
    public static final String KEY_ALL_APK = "usagetime_all.apk.888";
    public static final String KEY_SHOW_INVITE_RED = "key_show_invite_red";
    public static final String KEY_SHOW_HEADER_LAYOUT_TIP = "key_show_tip";
    public static final String KEY_SET_INVITE_CODE = "key_set_invite_code";

    public static volatile boolean ConfigFilterSysApp = true;//是否过滤系统应用
    public static volatile boolean outputUsageLog = false;//是否输出日志到本地
    public static final boolean isDebug = false;
    public static final boolean adMobDebug = false;

    /**
     * Milliseconds per hour (3,600,000) and per minute (60,000), stored as float so that dividing
     * by them keeps the fraction.
     */
    public static final float HOUR_FACTOR = 1000 * 60 * 60;
    public static final float MIN_FACTOR = 1000 * 60;

    public static final String PROPERTIES_FILE = "config.properties";
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    public static final int MAX_LOG_FILE_SIZE = 20 * 1024 * 1024;

    public static final int WidgetBgs[] = {R.drawable.bg_widget_usagetime_transparent, R.drawable.bg_widget_usagetime, R.drawable.bg_card_usagetime, R.drawable.bg_card_launchcount, R.drawable.bg_card_averagetime, R.drawable.bg_card_7_trend_table, R.drawable.bg_card_7_trend_chart};

    /**
     * Converts a millisecond duration to hours and caps it at 12. For example, 5,400,000 ms gives
     * 1.5, while 50,400,000 ms (14 hours) returns 12. Negative input is returned uncapped.
     */
    public static float getHourValue(long time) {
        float hourValue = time / HOUR_FACTOR;
        return hourValue > 12 ? 12 : hourValue;
    }

    public static boolean MS = true;

    public static SettingItemConfig settingItemConfig;//配置的特殊选项
    public static MainRightBottomConfig rightBottomConfig;//首页右下角卡片

    //首页动态背景
    @Deprecated
    public static class MainBgConfig{
        public static String imgUrl = "";
        public static boolean showImg = false;
    }

    /**
     * These URLs are built once, when Configs initialises, from the value AppApi.WEB_URL holds
     * then. They are plain static fields and can be reassigned later.
     */
    public static String PrivacyProtocolUrl = AppApi.WEB_URL + "privacyProtocol.htm";//隐私协议
    public static String UserProtocolUrl = AppApi.WEB_URL + "userProtocol.htm";//用户协议
    public static String UsageBgUrl = AppApi.WEB_URL + "usage_bg.html";//悬浮窗显示背景说明页面
    public static String UsageLimitDesc = AppApi.WEB_URL + "usage_limit.html";//期望限制使用说明
    public static String UsagePermissionDesc = AppApi.WEB_URL + "usage_permission.html";//权限详细说明页面
    public static String UsageGuideUrl = AppApi.WEB_URL + "usage_guide.html";//使用指南
    public static String UsageThanksDesc = AppApi.WEB_URL + "usage_thanks.html";//特别鸣谢

    /**
     * Null until init has run.
     */
    public static String qqShareImagePath;

    public static String PROVINCE = "";
    public static String CITY = "";

    /**
     * Creates a qqShareImage folder under the app's external files directory, using mkdir, which
     * makes only that last level. Then stores its absolute path, without the trailing slash, in
     * qqShareImagePath.
     */
    public static void init(Context context) {
        File shareImageDir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/qqShareImage/");
        if (!shareImageDir.exists()) {
            shareImageDir.mkdir();
        }

        qqShareImagePath = shareImageDir.getAbsolutePath();
    }

    /**
     * Returns the img folder under WxhLib.HOME_PATH. File resolves the leading-slash child inside
     * the parent, and mkdirs creates any missing parents when the folder is absent.
     */
    public static File getImgPath() {
        File imgPath = new File(WxhLib.HOME_PATH, "/img/");
        if (!imgPath.exists())
            imgPath.mkdirs();
        return imgPath;
    }

    /**
     * Creates the statistic folder on demand in the same way that getImgPath creates img.
     */
    public static File getStatisticEventDir() {
        File dir = new File(WxhLib.HOME_PATH, "/statistic/");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Clears the hour and minute and then steps back one day, so the string is the date before the
     * current one. For example, a call on the 10th formats the 9th with
     * UsageStateDAO.recordDateFormat.
     */
    public static String getTodayDateStr(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.DAY_OF_MONTH,-1);
        return UsageStateDAO.recordDateFormat.format(calendar.getTime());
    }

    /**
     * Appends that date string to KEY_SEND_MSG_NUM, so the key changes each day and a value stored
     * under it belongs to a single date.
     */
    public static String getTodaySendMsgNumKey(){
        return KEY_SEND_MSG_NUM+getTodayDateStr();
    }

    /**
     * Puts the fixed code into the {urlCode} slot inside the already percent-encoded qrcode
     * parameter, parses the result as an intent URI and starts it. Any exception, such as a parse
     * failure or no app to handle the intent, is logged and shown as a short toast instead of
     * being thrown.
     */
    public static void gotoAliPay(Context context) {
        try {
            String code = "YOUR_ALIPAY_QR_CODE";
            String url = "intent://platformapi/startapp?saId=10000007&" +
                    "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" +
                    "%3Dweb-other&_t=1472443966571#Intent;" +
                    "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
            // URI_INTENT_SCHEME makes parseUri read the #Intent;...;end suffix, which sets the
            // scheme and the target package.
            Intent intent = Intent.parseUri(url.replace("{urlCode}", code), Intent.URI_INTENT_SCHEME);
            context.startActivity(intent);
        } catch (Exception e) {
            MyLogger.e(e);
            Toast.makeText(context, "调起支付宝失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same intent as the method above for the given code and handles failures the
     * same way.
     */
    public static void gotoAliPay(Context context,String code) {
        try {
            String url = "intent://platformapi/startapp?saId=10000007&" +
                    "clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{urlCode}%3F_s" +
                    "%3Dweb-other&_t=1472443966571#Intent;" +
                    "scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
            Intent intent = Intent.parseUri(url.replace("{urlCode}", code), Intent.URI_INTENT_SCHEME);
            context.startActivity(intent);
        } catch (Exception e) {
            MyLogger.e(e);
            Toast.makeText(context, "调起支付宝失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
}
