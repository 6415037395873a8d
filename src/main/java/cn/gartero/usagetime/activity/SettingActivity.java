/*
 * Builds the settings screen: initView binds every row, initContent fills the account header and
 * an optional remotely configured row, and initListeners sends each row to another screen, a web
 * page or a dialog. The header comes from updateUI, which reads the app-wide current user and
 * falls back to the AVUser session. It stores the result in isLogin, so a tap on the header opens
 * either the login dialog or user settings. updateUI runs again on each onResume and on each
 * LoginEvent, which arrives only while the activity is registered with EventBus between onStart
 * and onStop. The dialog's WeChat path chains authorization, a server login and, on a first login,
 * an invite-code prompt.
 */
package cn.gartero.usagetime.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.business.category.CategoryManagerActivity;
import cn.gartero.usagetime.business.limit.LimitAppActivity;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.api.response.LoginWeChatRes;
import cn.gartero.usagetime.model.message.LoginEvent;
import cn.gartero.usagetime.user.PhoneLoginActivity;
import cn.gartero.usagetime.user.UserSettingActivity;
import cn.gartero.usagetime.utils.LocaleUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.utils.WeChatUtils;
import cn.gartero.usagetime.view.dialog.InviteCodeDialog;
import cn.gartero.usagetime.view.dialog.LoginDialog;
import cn.gartero.usagetime.view.dialog.TimeStyleChooseDialog;
import cn.gartero.usagetime.web.UsageTimeWebActivity;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.WxhLib;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import com.avos.avoscloud.AVUser;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.bugly.beta.Beta;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

    public static final String KEY_FROM_CIRCLE = "key_from_setting";
    public static final String KEY_OPEN_LOGIN = "key_open_login";

    private ImageView profileImage;
    private TextView userNameTv;
    private View profileRightArrow;
    private ImageView backImg;
    private RelativeLayout filterLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout adviceLayout;
    private RelativeLayout usageGuideLayout;
    private RelativeLayout checkUpdateLayout;
    private View loginLayout;
    private FrameLayout closeAdLayout;

    private RelativeLayout limitLayout;
    private RelativeLayout joinQLayout;
    private RelativeLayout configItemLayout;
    private TextView configItemTv;
    private RelativeLayout inviteLayout;
    private RelativeLayout cardManagerLayout;
    private RelativeLayout categoryManagerLayout;
    private View inviteRedView;
    private RelativeLayout thanksLayout;
    private RelativeLayout timeStyleLayout;
    private RelativeLayout userProtocolLayout;
    private RelativeLayout privacyProtocolLayout;

    /**
     * Set only by updateUI: true when either the app user or an AVUser session exists. onClick
     * reads it to choose between the login dialog and the user settings screen.
     */
    private boolean isLogin = false;
    private boolean isFromCircle = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        loginLayout = findViewById(R.id.login_layout);
        profileImage =  findViewById(R.id.profileImage);
        userNameTv = findViewById(R.id.username);
        profileRightArrow = findViewById(R.id.profileRightArrow);
        backImg = findViewById(R.id.back);
        filterLayout = findViewById(R.id.filterLayout);
        aboutLayout = findViewById(R.id.aboutLayout);
        adviceLayout = findViewById(R.id.adviceLayout);
        usageGuideLayout = findViewById(R.id.usageGuideLayout);
        closeAdLayout=findViewById(R.id.closeAdLayout);
        checkUpdateLayout = findViewById(R.id.checkUpdateLayout);
        // The upgrade check is handed to the Bugly Beta module on each tap of this row.
        checkUpdateLayout.setOnClickListener(v -> Beta.checkUpgrade(true, false));
        // The login header stays only when LocaleUtils.getLocale() returns exactly "zh". The limit
        // and group rows below are checked with LocaleUtils.isZH() instead.
        if(!LocaleUtils.getLocale().equals("zh")){
            loginLayout.setVisibility(View.GONE);
        }
        limitLayout = findViewById(R.id.limitLayout);
        joinQLayout = findViewById(R.id.joinQLayout);
        configItemLayout = findViewById(R.id.configItemLayout);
        configItemTv = findViewById(R.id.configItemTv);
        if(!LocaleUtils.isZH()){
            limitLayout.setVisibility(View.GONE);
            joinQLayout.setVisibility(View.GONE);
        }
        inviteLayout=findViewById(R.id.inviteLayout);
        cardManagerLayout=findViewById(R.id.cardManagerLayout);
        categoryManagerLayout=findViewById(R.id.categoryManagerLayout);
        inviteRedView=findViewById(R.id.inviteRedView);
        thanksLayout = findViewById(R.id.thanksLayout);
        timeStyleLayout = findViewById(R.id.timeStyleLayout);
        userProtocolLayout = findViewById(R.id.userProtocolLayout);
        privacyProtocolLayout = findViewById(R.id.privacyProtocolLayout);
    }

    @Override
    protected void initContent() {
        updateUI();
        // The extra row exists only while Configs.configSettingItem is set. Its label and link
        // come from Configs.settingItemConfig, and the URL is read at tap time. The link goes to
        // whatever app handles ACTION_VIEW for that URI.
        if(Configs.configSettingItem){
            configItemLayout.setVisibility(View.VISIBLE);
            configItemTv.setText(Configs.settingItemConfig.getDesc());
            configItemLayout.setOnClickListener(v -> {
                Uri uri = Uri.parse(Configs.settingItemConfig.getUrl());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            });
        }else{
            configItemLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        // Rows registered with this are handled by the view-id switch in onClick, and the others
        // get their own lambdas. A new row needs either a case there or a lambda here, or its taps
        // do nothing.
        loginLayout.setOnClickListener(this);
        backImg.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        cardManagerLayout.setOnClickListener(this);
        categoryManagerLayout.setOnClickListener(v -> gotoCategoryManagePage());
        usageGuideLayout.setOnClickListener(v->{
            gotoUsageGuide();
        });
        closeAdLayout.setOnClickListener(v->{
            gotoCloseAdPage();
        });
        limitLayout.setOnClickListener(v -> {
            gotoLimitAppPage();
        });
        joinQLayout.setOnClickListener(v -> {
            joinQQGroup();
        });
        thanksLayout.setOnClickListener(v -> {
            // The thanks and both agreement pages open in the in-app web activity with a fixed
            // Chinese title, unlike the advice page, which builds its URL at tap time.
            UsageTimeWebActivity.startWeb(context,Configs.UsageThanksDesc,"致谢");
        });
        timeStyleLayout.setOnClickListener(v -> {
            showTimeStyleChooseDialog();
        });
        userProtocolLayout.setOnClickListener(v -> {
            UsageTimeWebActivity.startWeb(context,Configs.UserProtocolUrl,"用户协议");
        });
        privacyProtocolLayout.setOnClickListener(v -> {
            UsageTimeWebActivity.startWeb(context,Configs.PrivacyProtocolUrl,"隐私政策");
        });
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.setting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_layout:
                // isLogin reflects the last updateUI run. onResume repeats that run, so coming
                // back from a login or account screen updates the header's behaviour before the
                // next tap.
                if(!isLogin){
                    showLoginDialog();
                }else{
                    gotoUserSetting();
                }
                break;
            case R.id.filterLayout:
                startFilterAppPage();
                break;
            case R.id.adviceLayout:
                gotoAdviceLayout();
                break;
            case R.id.aboutLayout:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.inviteLayout:
                gotoInvitePage();
                break;
            case R.id.cardManagerLayout:
                gotoCardManagerPage();
                break;
        }

    }

    private void showTimeStyleChooseDialog(){
        TimeStyleChooseDialog timeStyleChooseDialog = new TimeStyleChooseDialog(context);
        timeStyleChooseDialog.show();
    }


    private void gotoInvitePage(){
        // The red-dot key is KEY_SHOW_INVITE_RED plus the current UUID, the same key
        // showInviteLayout reads with a default of true. Writing false here hides the dot for this
        // UUID from the next updateUI on.
        PreferenceUtils.putBoolean(Configs.KEY_SHOW_INVITE_RED + UsageTimeApplication.getUUID(), false);
        startActivity(new Intent(context, InviteFriendActivity.class));
    }

    //卡片管理
    private void gotoCardManagerPage(){
        startActivity(new Intent(context, CardManagerActivity.class));
    }

    //分类管理
    private void gotoCategoryManagePage(){
        startActivity(new Intent(context,CategoryManagerActivity.class));
    }

    private void gotoLimitAppPage(){
        startActivity(new Intent(context, LimitAppActivity.class));
    }

    private void gotoUserSetting(){
        Intent intent = new Intent(context,UserSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a dismissable dialog offering WeChat or phone login. Each path first checks a
     * server-side flag in curConfigs, where 0 blocks it with a toast. A null curConfigs lets both
     * paths through.
     */
    private void showLoginDialog(){
        LoginDialog loginDialog = new LoginDialog(context);
        loginDialog.setCancelable(true);
        loginDialog.setCanceledOnTouchOutside(true);
        loginDialog.setListener(new LoginDialog.Listener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onWeChatClick() {
                // Example: getWeChatRegisterEnable() returning 0 shows the toast and stops here.
                // Any other value, or no config yet, starts authorization.
                if(UsageTimeApplication.curConfigs!=null && UsageTimeApplication.curConfigs.getWeChatRegisterEnable()==0){
                    showToast("服务升级中，暂不支持微信登录");
                    return;
                }
                // This activity's intent is passed to WeChatUtils. The listener then gets
                // onLoginStart, followed by either onLoginSuccess or onLoginFail, each of which
                // closes the progress indicator it opened.
                WeChatUtils.getInstance().weChatLogin(SettingActivity.this.getIntent(), new WeChatUtils.WeChatListener() {
                    @Override
                    public void onLoginStart() {
                        showToast("即将调起微信");
                        showProgress("授权中...");
                    }

                    @Override
                    public void onLoginSuccess(UserModel userModel) {
                        showToast("授权成功");
                        // The authorization spinner is swapped for a login spinner, because the
                        // server call below is a second asynchronous step.
                        hideProgress();
                        showProgress("登录中...");
                        // The app's version code is attached to the authorized user before it is
                        // sent to the server in loginWeChat.
                        userModel.setVersion(PackageUtils.getVersionCode());
                        UsageTimeApi.getInstance().loginWeChat(userModel, new CallBack<LoginWeChatRes>() {
                            @Override
                            public void onFail(int errorCode, String errorMsg) {
                                hideProgress();
                                showToast("登录失败，请稍后再试");
                            }

                            @Override
                            public void onSuccess(LoginWeChatRes res) {
                                showToast("登录成功");
                                hideProgress();
                                // This local shadows the WeChat userModel. From here on, the
                                // server's user, with its uid, is what gets stored.
                                UserModel userModel = res.getUserModel();
                                // The flag, UUID and current user are all stored before the
                                // LoginEvent is posted. That way subscribers, including
                                // onLoginEvent here, see a non-null curUser when they refresh.
                                PreferenceUtils.putBoolean(Configs.KEY_FIRST_LOGIN,res.isFirstLogin());
                                UsageTimeApplication.setUUID(userModel.getUid());
                                UsageTimeApplication.setCurUser(userModel);
                                EventBus.getDefault().post(new LoginEvent());
                                // On a first login, a non-cancelable invite-code dialog follows.
                                // Of its callbacks, only cancel acts here: it tells the user the
                                // code can still be entered in personal settings.
                                if(res.isFirstLogin()){
                                    InviteCodeDialog inviteCodeDialog = new InviteCodeDialog(context);
                                    inviteCodeDialog.setCancelable(false);
                                    inviteCodeDialog.setListener(new InviteCodeDialog.Listener() {
                                        @Override
                                        public void onCancelClick() {
                                            showToast("您可以在个人设置填写邀请码");
                                        }

                                        @Override
                                        public void onSetInviteCodeSuccess() {

                                        }

                                        @Override
                                        public void onConfirmClick(String inviteCode) {

                                        }
                                    });
                                    inviteCodeDialog.show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onLoginFail() {
                        showToast("授权失败");
                        hideProgress();
                    }
                });
            }

            @Override
            public void onPhoneClick() {
                // This is the same server-flag gate as the WeChat path. A 0 from
                // getPhoneRegisterEnable() blocks the phone login screen.
                if(UsageTimeApplication.curConfigs!=null && UsageTimeApplication.curConfigs.getPhoneRegisterEnable()==0){
                    showToast("服务升级中，暂不支持手机登录");
                    return;
                }
                Intent intent = new Intent(context,PhoneLoginActivity.class);
                context.startActivity(intent);
            }
        });
        loginDialog.show();
    }

    private void gotoUsageGuide(){
        Intent intent = new Intent(context, UsageTimeWebActivity.class);
        // The guide sets the title and URL extras on the intent directly instead of going through
        // startWeb.
        intent.putExtra(UsageTimeWebActivity.KEY_TITLE, "常见问题");
        intent.putExtra(UsageTimeWebActivity.KEY_URL, Configs.UsageGuideUrl);
        startActivity(intent);
    }

    private void gotoCloseAdPage(){
        Intent it =new Intent(context,CloseAdActivity.class);
        startActivity(it);
    }

    private void gotoAdviceLayout() {
        // Without a current user that has a non-empty openId, the community page opens with no
        // identity parameters.
        String url = "https://support.qq.com/product/PRODUCT_ID";
        if (UsageTimeApplication.curUser != null && !StringUtils.isEmpty(UsageTimeApplication.curUser.getOpenId())) {
            String openId = UsageTimeApplication.curUser.getOpenId();
            // query values are encoded so names containing '&', '#' or spaces keep the URL intact
            url = "https://support.qq.com/product/PRODUCT_ID?nickname=" + Uri.encode(UsageTimeApplication.curUser.getName()) +
                    "&avatar=" + Uri.encode(UsageTimeApplication.curUser.getAvatar()) +
                    "&openid=" + Uri.encode(openId);
        }
        UsageTimeWebActivity.startWeb(this, url, "产品社区", 1);
    }

    /**
     * Chooses among three states. An app user shows a circle-cropped avatar through Glide, or the
     * default icon when no avatar URL is set. With no app user, an AVUser session supplies its
     * profile_image and nick_name fields. With neither, the logged-out layout is shown.
     */
    private void updateUI() {
        if(UsageTimeApplication.curUser !=null){
            isLogin=true;
            profileImage.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(UsageTimeApplication.curUser.getAvatar())) {
                // Glide shows the default icon both while loading and when the load fails, so the
                // avatar slot never stays empty.
                GlideApp.with(context)
                        .load(UsageTimeApplication.curUser.getAvatar())
                        .apply(RequestOptions.circleCropTransform())
                        .placeholder(R.drawable.icon_no_avatar)
                        .error(R.drawable.icon_no_avatar)
                        .into(profileImage);
            } else {
                UsageTimeApplication.curUser.getGender();
                profileImage.setImageDrawable(getDrawable(R.drawable.icon_no_avatar));
            }
            userNameTv.setText(UsageTimeApplication.curUser.getName());
        }else{
            AVUser avUser = AVUser.getCurrentUser();
            // A missing AVUser is the only logged-out state. It returns early, so showInviteLayout
            // is skipped and the invite row stays hidden whatever the server config says.
            if(avUser==null){
                isLogin=false;
                profileImage.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
                // The cast requires adviceLayout's parent to be a LinearLayout. Its top margin of
                // UIUtils.getPx(15) takes the place of the hidden invite row, matching the hidden
                // branch of showInviteLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adviceLayout.getLayoutParams();
                params.setMargins(0,UIUtils.getPx(15), 0, 0);
                adviceLayout.setLayoutParams(params);
                userNameTv.setText("未登录");
                return;
            }
            isLogin = true;
            profileImage.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load((String) avUser.get("profile_image"))
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.icon_no_avatar)
                    .error(R.drawable.icon_no_avatar)
                    .into(profileImage);
            // The nickname is read as a raw field of the AVUser, as the avatar was, and cast to
            // String.
            userNameTv.setText((String) avUser.get("nick_name"));
        }
        // Only the two logged-in branches reach this call.
        showInviteLayout();
    }

    private void joinQQGroup(){
        // Only the confirm button launches WxhLib.joinQQGroup; cancel just closes the prompt.
        CommonDialog.showDialog(this, "提示", "应用将启动\"QQ\"并加入官方内测群", new CommonDialog.Listener(){

            @Override
            public void onConfirmClick() {
                WxhLib.joinQQGroup(SettingActivity.this);
            }

            @Override
            public void onCancelClick() {

            }
        });
    }

    private void showInviteLayout(){
        // The invite row shows only when getInviteEnable() is exactly 1. A null config or any
        // other value hides it. The advice row's top margin is 0 when the invite row sits above
        // it, and UIUtils.getPx(15) otherwise.
        if(UsageTimeApplication.curConfigs!=null && UsageTimeApplication.curConfigs.getInviteEnable()==1){
            inviteLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adviceLayout.getLayoutParams();
            params.setMargins(0,0, 0, 0);
            adviceLayout.setLayoutParams(params);
        }else{
            inviteLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adviceLayout.getLayoutParams();
            params.setMargins(0,UIUtils.getPx(15), 0, 0);
            adviceLayout.setLayoutParams(params);
        }
        // This defaults to true, so each UUID shows the dot until gotoInvitePage stores false
        // under its own key. Switching to an account that has never opened the invite page brings
        // the dot back.
        boolean showInviteRed = PreferenceUtils.getBooleanValue(Configs.KEY_SHOW_INVITE_RED + UsageTimeApplication.getUUID(),true);
        if(showInviteRed){
            inviteRedView.setVisibility(View.VISIBLE);
        }else{
            inviteRedView.setVisibility(View.GONE);
        }
    }

    /**
     * 启动过滤应用界面
     */
    private void startFilterAppPage() {
        Intent it = new Intent(context, FilterAppActivity.class);
        startActivity(it);
    }

    /**
     * MAIN thread mode makes updateUI touch views on the UI thread even when the LoginEvent is
     * posted from a network callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent logoutEvent) {
        updateUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up logins and account changes made on other screens while this
        // activity was stopped and so not subscribed to LoginEvent.
        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here pairs with unregistering in onStop, so the activity is subscribed once
        // per visible period. EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }
}
