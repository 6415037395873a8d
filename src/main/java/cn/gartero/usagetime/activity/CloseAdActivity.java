/*
 * Settings screen with ad toggles for the app-info banner, the splash/feed ad and the clean-screen
 * ad. Each toggle mirrors a boolean in PreferenceUtils, where true means the ad is closed and is
 * drawn with icon_filter_open, and false is drawn with icon_filter_close. The splash toggle starts
 * hidden and unclickable and is unlocked only after getInviteInfo reports enough invites; outside
 * a Chinese locale its whole row is hidden. The banner toggle is wired in initListeners, and
 * closing it can first show a dialog that offers a tip through Alipay.
 */
package cn.gartero.usagetime.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.InviteInfoModel;
import cn.gartero.usagetime.utils.LocaleUtils;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import com.umeng.analytics.MobclickAgent;

public class CloseAdActivity extends BaseActivity {

    FrameLayout closeSplashAdLayout;
    ImageView closeSplashAdImg;
    ImageView closeAppInfoBannerImg;

    private ImageView closeCleanAdImg;
    /**
     * Loaded from KEY_CLOSE_CLEANAD_AD in initContent and drawn on closeCleanAdImg.
     */
    private boolean closeCleanAd;

    /**
     * Mirrors KEY_CLOSE_APPINFO_BANNER; true means the banner is closed, and every change is
     * written back right away.
     */
    boolean closeBanner;

    /**
     * Mirrors KEY_CLOSE_SPLASH_AD, but is only read once the invite check has unlocked the splash
     * toggle.
     */
    boolean closeSplashAd;
    TextView closeSplashAdTv;

    @Override
    protected void initView() {

        closeSplashAdLayout = findViewById(R.id.closeSplashAdLayout);
        closeSplashAdImg = findViewById(R.id.closeSplashAdImg);
        closeAppInfoBannerImg = findViewById(R.id.closeAppInfoBannerImg);
        closeCleanAdImg = findViewById(R.id.closeCleanAdImg);
        closeSplashAdTv = findViewById(R.id.closeSplashAdTv);

        // The splash-ad row is offered only in a Chinese locale.
        if(!LocaleUtils.isZH()) {
            closeSplashAdLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initContent() {

        // Defaults to false, so banners stay on until the user closes them.
        closeBanner = PreferenceUtils.getBooleanValue(Configs.KEY_CLOSE_APPINFO_BANNER, false);
        if(closeBanner) {
            closeAppInfoBannerImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
        } else {
            closeAppInfoBannerImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
        }

        // 默认不可关闭开屏广告
        closeSplashAdImg.setClickable(false);
        closeSplashAdImg.setVisibility(View.GONE);
        // While locked, tapping the row only explains that closing is not supported; the listener
        // is cleared once it is unlocked.
        closeSplashAdLayout.setOnClickListener(v -> {
            showToast("暂不支持关闭开屏广告");
        });

        // Both the success and failure callbacks hide this progress dialog.
        showProgress("加载中，请稍后...");
        UsageTimeApi.getInstance().getInviteInfo(new CallBack<InviteInfoModel>() {
            @Override
            public void onSuccess(InviteInfoModel response) {
                hideProgress();
                // 这个是判断可以显示关闭开屏广告的情况
                if(response.getInviteNum() >= response.getTargetInviteNum()) {
                    // Unlocks when inviteNum is at least targetInviteNum: 3 of 3 unlocks, while 2
                    // of 3 leaves the toggle hidden and the row's toast in place.
                    closeSplashAdImg.setClickable(true);
                    closeSplashAdImg.setVisibility(View.VISIBLE);
                    closeSplashAdLayout.setOnClickListener(null);
                    closeSplashAdTv.setTextColor(context.getResources().getColor(R.color.mainTxtColor));
                    // The saved splash state is read only after unlocking, so the icon drawn next
                    // reflects it.
                    closeSplashAd = PreferenceUtils.getBooleanValue(Configs.KEY_CLOSE_SPLASH_AD, false);
                    if(closeSplashAd) {
                        closeSplashAdImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                    } else {
                        closeSplashAdImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
                    }

                    // Each tap flips the flag, the icon and the toast text, and then stores the
                    // new value whichever branch ran.
                    closeSplashAdImg.setOnClickListener(v -> {
                        if(closeSplashAd) {
                            closeSplashAd = false;
                            closeSplashAdImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
                            showToast("已开启首页信息流广告");
                        } else {
                            closeSplashAd = true;
                            closeSplashAdImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                            MobclickAgent.onEvent(context, Configs.EVENT_CLOSE_APPINFO_AD);
                            showToast("已关闭首页信息流广告");
                        }
                        PreferenceUtils.putBoolean(Configs.KEY_CLOSE_SPLASH_AD, closeSplashAd);
                    });

                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // On failure the splash toggle just stays hidden and locked.
                hideProgress();
            }
        });

        // The clean-ad state is read straight from preferences, independent of the network call
        // above.
        closeCleanAd = PreferenceUtils.getBooleanValue(Configs.KEY_CLOSE_CLEANAD_AD, false);
        if(closeCleanAd) {
            closeCleanAdImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
        } else {
            closeCleanAdImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
        }
    }

    final void gotoAliPay() {
        Configs.gotoAliPay(context);
    }

    @Override
    protected void initListeners() {

        closeAppInfoBannerImg.setOnClickListener(v -> {
            // Turning the banner back on needs no confirmation.
            if (closeBanner) {
                closeBanner = false;
                closeAppInfoBannerImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
                showToast(getString(R.string.openDetailAd));
                PreferenceUtils.putBoolean(Configs.KEY_CLOSE_APPINFO_BANNER, closeBanner);
            } else {
                // The dialog appears only in a Chinese locale with the remote reward flag equal to
                // 1; otherwise the banner closes immediately in the else branch.
                if(LocaleUtils.isZH() && UsageTimeApplication.curConfigs.getRewardEnable() == 1) {
                    CommonDialog.showDialog(context, "提示", "广告收入是团队的唯一运转收入，您真的要关闭吗？（点击“打赏我们”将会启动支付宝APP）", "打赏我们",
                            "关闭广告", new CommonDialog.Listener() {
                                // The cancel callback is the path that actually closes the banner,
                                // so it repeats the close steps of the else branch.
                                @Override
                                public void onCancelClick() {
                                    closeBanner = true;
                                    closeAppInfoBannerImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                                    MobclickAgent.onEvent(context, Configs.EVENT_CLOSE_APPINFO_AD);
                                    showToast(getString(R.string.closeDetailAd));
                                    PreferenceUtils.putBoolean(Configs.KEY_CLOSE_APPINFO_BANNER, closeBanner);
                                }

                                @Override
                                public void onConfirmClick() {
                                    // This callback leaves closeBanner unchanged and only opens
                                    // the payment app.
                                    gotoAliPay();
                                }
                            });
                } else {
                    closeBanner = true;
                    closeAppInfoBannerImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                    MobclickAgent.onEvent(context, Configs.EVENT_CLOSE_APPINFO_AD);
                    showToast(getString(R.string.closeDetailAd));
                    PreferenceUtils.putBoolean(Configs.KEY_CLOSE_APPINFO_BANNER, closeBanner);
                }

            }

        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_close_ad;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.settingCloseAd);
    }
}
