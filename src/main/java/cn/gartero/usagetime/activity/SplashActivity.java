/*
 * Runs the launch screen: it goes fullscreen, starts an asynchronous fetch of server configs, then
 * shows the agreement dialog unless agreement was already stored. Agreeing leads to doMainLogic,
 * which starts a second asynchronous backend query that fills static Configs fields, counts
 * launches, picks the device UUID, and hands off to startMainActivity. startMainActivity requests
 * a public key in the background and opens MainActivity right away. The async callbacks write only
 * static fields and preferences, so they can complete after this activity has finished.
 */
package cn.gartero.usagetime.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.MainRightBottomConfig;
import cn.gartero.usagetime.model.SettingItemConfig;
import cn.gartero.usagetime.model.api.response.ConfigRes;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.usagetime.utils.ProtocolDialog;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.net.NetConstants;
import cn.gartero.wxhlib.utils.DeviceUtils;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.WxhHandler;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.List;
import java.util.UUID;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    private ViewGroup container;

    private static final String taskTag = "SplashActivity_taskTag";


    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        doMainLogic(false);
    }

    /**
     * initConfig only starts its query and returns, so MainActivity can open before the remote
     * flags arrive; initLaunchTimes runs synchronously. The UUID must be set before
     * startMainActivity, because that method sends it with the public-key request.
     */
    private void doMainLogic(boolean ignoreShowAD) {    // 处理启动逻辑
        initConfig();
        initLaunchTimes();

        // With no logged-in user, a random id is kept in preferences so later launches reuse it;
        // with a logged-in user the id comes from DeviceUtils and is not stored here.
        if (AVUser.getCurrentUser() == null) {
            MyLogger.i("login", "AVUser is null");
            final String phoneImei = PreferenceUtils.getStringValue(Configs.KEY_CUR_UUID, "");
            if (StringUtils.isEmpty(phoneImei)) {
                // The "_c" suffix is added to a fresh random UUID only when no stored id exists.
                String uuid = UUID.randomUUID().toString() + "_c";
                UsageTimeApplication.setUUID(uuid);
                PreferenceUtils.putString(Configs.KEY_CUR_UUID, uuid);
            } else {
                UsageTimeApplication.setUUID(phoneImei);
            }
        } else {
            String uuid = DeviceUtils.getUUID();
            UsageTimeApplication.setUUID(uuid);
        }
        startMainActivity(ignoreShowAD);    // 进入APP主界面
    }

    /**
     * Returns false at the first denied entry; an empty array yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denied permission, shows the toast, opens this app's
        // system details page and closes the splash.
        if (requestCode != 1024 || !hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            // 打开设置页面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 获取APP配置项
     */
    private void initConfig() {
        // Matches every Config row whose config_name contains "config_". The callback ignores the
        // exception and returns on a null or empty list, so the static Configs values keep their
        // defaults. Names with no matching case are skipped.
        AVQuery<AVObject> query = new AVQuery<>("Config");
        query.whereContains("config_name", "config_");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (avObjects == null || avObjects.size() == 0) {
                    return;
                }
                MyLogger.i(TAG, "initConfig callback...");
                for (AVObject object : avObjects) {
                    String configName = object.getString("config_name");
                    String configValue = object.getString("config_value");
                    String configValue2 = object.getString("config_value2");
                    switch (configName) {
                        case "config_upload_event_data":    // 是否上传事件数据
                            // Only the exact string "1" turns a flag on; any other value,
                            // including null, turns it off.
                            Configs.configUploadEventData = "1".equals(configValue);
                            break;
                        case "config_output_usage_log":     // 是否输出使用记录到本地
                            Configs.outputUsageLog = "1".equals(configValue);
                            break;
                        case "config_main_right_bottom_url":      // 是否显示主页右下角入口
                            Configs.configShowMainRBUrl = "1".equals(configValue);
                            if (Configs.configShowMainRBUrl) {
                                try {
                                    // config_value2 carries JSON for the entry. A parse failure
                                    // logs the error and switches the flag off, while
                                    // rightBottomConfig keeps whatever value it held before.
                                    Configs.rightBottomConfig = JSON.parseObject(configValue2, MainRightBottomConfig.class);
                                } catch (Exception e1) {
                                    MyLogger.e(e1);
                                    Configs.configShowMainRBUrl = false;
                                }
                            }
                            break;
                        case "config_add_phone_list_url":
                            Configs.config_add_phone_list_url = configValue;
                            break;
                        case "config_clean_ad_show_info":
                            if ("1".equals(configValue)) {
                                Configs.configCleanAdShowInfo = true;
                            } else {
                                Configs.configCleanAdShowInfo = false;
                            }
                            break;
                        case "config_show_usage_rank":
                            Configs.configShowUsageRank = "1".equals(configValue);
                            break;
                        case "config_setting_item":
                            Configs.configSettingItem = "1".equals(configValue);
                            if (Configs.configSettingItem) {
                                try {
                                    // Same pattern as the right-bottom entry: a JSON parse failure
                                    // in config_value2 turns configSettingItem off.
                                    Configs.settingItemConfig = JSON.parseObject(configValue2, SettingItemConfig.class);
                                } catch (Exception e1) {
                                    MyLogger.e(e1);
                                    Configs.configSettingItem = false;
                                }
                            }
                            break;
                        case "config_mainBg":
                            // This entry reverses the roles: config_value2 is the on/off flag and
                            // config_value is the image URL.
                            if ("1".equals(configValue2)) {
                                Configs.MainBgConfig.showImg = true;
                                Configs.MainBgConfig.imgUrl = configValue;
                            } else {
                                Configs.MainBgConfig.showImg = false;
                            }
                            break;
                    }
                }
            }
        });
    }

    private void initConfigs() {
        // An empty ConfigRes is stored before the request, so readers get a non-null object even
        // if the call fails or returns null.
        UsageTimeApplication.curConfigs = new ConfigRes();
        UsageTimeApi.getInstance().getConfigs(new CallBack<ConfigRes>() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Only NET_ERROR shows a toast; every failure is logged.
                if (errorCode == NetConstants.NET_ERROR) {
                    Toast.makeText(SplashActivity.this, "网络错误，部分服务不可用", Toast.LENGTH_SHORT).show();
                }
                MyLogger.i(TAG, errorMessage);
            }

            @Override
            public void onSuccess(ConfigRes configs) {
                if (configs == null) {
                    return;
                }
                UsageTimeApplication.curConfigs = configs;
                MyLogger.i(TAG, "getConfigs success: " + configs.toString());
                // When the invite task is not complete, the stored close-splash-ad flag is reset
                // to false.
                if (!configs.isCompleteInviteTask()) {
                    PreferenceUtils.putBoolean(Configs.KEY_CLOSE_SPLASH_AD, false);
                }
                PreferenceUtils.putInt(Configs.KEY_AD_CONFIG, configs.getAdConfig());
                PreferenceUtils.putInt(Configs.KEY_HX_GAME_SHOW, configs.getShowHXGame());
            }
        });
    }

    private void initLaunchTimes() {
        // Reads the stored count, which is 0 on first use.
        int startAPPTimes = PreferenceUtils.getIntValue(Configs.KEY_LAUNCH_APP_TIMES, 0);
        // The initial filter list is seeded only on the very first launch.
        if (startAPPTimes == 0) {
            String[] filterList = UsageTimeApplication.initFilterList;
            for (String pkgName : filterList) {
                // 添加初始过滤列表
                FilterUtils.getInstance().addFilterToList(pkgName);
            }
        }
        // Pre-increment stores count + 1, so the first launch writes 1 and the next writes 2.
        PreferenceUtils.putInt(Configs.KEY_LAUNCH_APP_TIMES, ++startAPPTimes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why both window calls come
        // first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        container = findViewById(R.id.adLayout);
        // Starts before the agreement check, so the config request runs even if the user declines.
        initConfigs();
        showProtocolDialog();
    }

    private void showProtocolDialog() {
        // Once agreement is stored, the dialog is skipped on every later launch.
        boolean isAgreed = PreferenceUtils.getBooleanValue(Configs.KEY_AGREE_PROTOCOL, false);
        if (isAgreed) {
            doMainLogic(false);
            return;
        }
        // The message is HTML that links to the user agreement and privacy policy URLs from
        // Configs.
        ProtocolDialog.showDialog(this, "欢迎使用屏幕时间助手", "<p>在你使用屏幕时间助手前，请你认真阅读并了解" +
                        "<a href=\"" + Configs.UserProtocolUrl+"\">《用户协议》</a>" +
                        "和<a href=\"" + Configs.PrivacyProtocolUrl+"\">《隐私政策》</a>"+
                        "，点击同意即表示你已经阅读并同意全部条款。</p>",
                "同意", "不同意", new ProtocolDialog.Listener() {
                    @Override
                    public void onCancelClick() {
                        Toast.makeText(SplashActivity.this, "你需要查看并同意相关协议，我们才能继续为你提供服务",
                                Toast.LENGTH_LONG).show();
                        // Nothing is stored on decline, so the dialog appears again on the next
                        // launch.
                        finish();
                    }

                    @Override
                    public void onConfirmClick() {
                        // Agreement is stored before the main logic runs.
                        PreferenceUtils.putBoolean(Configs.KEY_AGREE_PROTOCOL, true);
                        doMainLogic(false);
                    }
                });
    }

    /**
     * 跳转到主页面
     */
    private void startMainActivity(boolean ignoreShowAD) {
        MyLogger.i("login", "getPubKey, uuid:" + UsageTimeApplication.getUUID());
        // 获取公钥
        UsageTimeApi.getInstance().getPublicKey(UsageTimeApplication.getUUID(), new CallBack<String>() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
            }

            @Override
            public void onSuccess(String pubKey) {
                MyLogger.i("dev_user", "getPublicKey is success");
                PreferenceUtils.putString(NetConstants.KEY_CUR_PUB_KEY, pubKey);
            }
        });
        // When true, the switch to MainActivity is delayed by 100 ms through WxhHandler.
        if (ignoreShowAD) {
            WxhHandler.post(() -> {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }, 100);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home presses here, so they don't close the splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
