/*
 * Account settings screen that shows the phone and WeChat binding state of the application's
 * current user and offers profile editing, data sync, invite-code entry and logout. initContent
 * builds the binding labels and their click actions from UsageTimeApplication.curUser, or from the
 * AVUser session when no such user exists. It runs again on every onResume and after a WeChat
 * binding succeeds, so the labels follow the latest state. The invite-code row depends on a stored
 * preference flag plus a server check. Logout clears LockService data on a background task, then
 * resets preferences, swaps the UUID, clears the current user and posts a LoginEvent.
 */
package cn.gartero.usagetime.user;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.lock.LockService;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.message.LoginEvent;
import cn.gartero.usagetime.utils.SyncDataUtils;
import cn.gartero.usagetime.utils.WeChatUtils;
import cn.gartero.usagetime.view.dialog.InviteCodeDialog;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import com.avos.avoscloud.AVUser;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户设置界面
 */
public class UserSettingActivity extends BaseActivity {
    /**
     * Gets a click listener only in the branch with an AVUser but no curUser; in the other
     * branches taps go to phoneDescTv instead.
     */
    private RelativeLayout phoneLayout;// 绑定手机
    private TextView phoneDescTv;// 绑定手机状态
    private RelativeLayout editInfoLayout;// 修改资料
    private RelativeLayout syncDataLayout;// 同步数据
    private RelativeLayout weChatLayout;
    private TextView weChatStatusTv;
    /**
     * Visibility and clickability are toggled together by the stored invite-code flag, the server
     * response and a successful dialog submission.
     */
    RelativeLayout inviteCodeLayout;
    private RelativeLayout logoutLayout;// 退出

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    @Override
    protected void initView() {
        phoneLayout = findViewById(R.id.phoneLayout);
        phoneDescTv = findViewById(R.id.phoneDesc);
        editInfoLayout = findViewById(R.id.editInfoLayout);
        syncDataLayout = findViewById(R.id.syncDataLayout);
        weChatLayout = findViewById(R.id.weChatLayout);
        weChatStatusTv = findViewById(R.id.weChatStatusTv);
        inviteCodeLayout = findViewById(R.id.inviteCodeLayout);
        logoutLayout = findViewById(R.id.logoutLayout);
    }

    @Override
    protected void initContent() {
        // Read only as a fallback when the application holds no UserModel.
        AVUser avUser = AVUser.getCurrentUser();
        UserModel usageUser = UsageTimeApplication.curUser;
        if (usageUser != null) {
            if (!StringUtils.isEmpty(usageUser.getTel())) {
                // Masks the middle digits and expects an 11-character number, e.g. "13812345678"
                // gives "138" + "****" + "5678", since substring(7, 11) takes indices 7 to 10.
                phoneDescTv.setText(usageUser.getTel().substring(0, 3) + "****" + usageUser.getTel().substring(7, 11));
                phoneDescTv.setTextColor(getResources().getColor(R.color.main_color2));
                // Each rerun of initContent replaces the previous listener, so the label's action
                // matches whichever branch ran last.
                phoneDescTv.setOnClickListener(view -> {
                    showToast("暂时不支持修改，请联系我们");
                });
            } else {
                phoneDescTv.setText("未绑定");
                phoneDescTv.setOnClickListener(view -> {
                    gotoBindPhone();
                });
            }
            if(StringUtils.isEmpty(usageUser.getOpenId())){
                weChatStatusTv.setText("未绑定");
                weChatStatusTv.setOnClickListener(view -> gotoBindWeChat());
            }else {
                weChatStatusTv.setText("已绑定");
                // Clearing the listener matters because initContent reruns after binding; the
                // earlier listener that starts the WeChat flow would otherwise stay attached.
                weChatStatusTv.setOnClickListener(null);
            }
        } else if (avUser != null) {
            // With only an AVUser session, phone binding is the only action offered and the WeChat
            // label is left as the layout defines it.
            phoneDescTv.setText("绑定手机");
            phoneDescTv.setTextColor(getResources().getColor(R.color.main_color2));
            phoneLayout.setOnClickListener(view -> gotoBindPhone());
        } else {
            showToast("发生错误，请稍后再试");
            finish();
        }
        // When the flag is true the row is hidden without asking the server; the flag is set by a
        // failed server check and reset to false on success and on logout.
        if (PreferenceUtils.getBooleanValue(Configs.KEY_SET_INVITE_CODE, false)) {
            inviteCodeLayout.setVisibility(View.GONE);
            inviteCodeLayout.setClickable(false);

        } else if (UsageTimeApplication.curConfigs != null && UsageTimeApplication.curConfigs.getInviteEnable() == 1) {
            // The server is queried only when configs are loaded and inviteEnable equals 1;
            // otherwise the row keeps the visibility it had.
            UsageTimeApi.getInstance().showSetInviteCode(new CallBack() {
                @Override
                public void onFail(int code, String error) {
                    // Caching the failure as true makes later visits skip this request until
                    // logout resets the flag.
                    PreferenceUtils.putBoolean(Configs.KEY_SET_INVITE_CODE, true);
                    inviteCodeLayout.setVisibility(View.GONE);
                    inviteCodeLayout.setClickable(false);
                }

                @Override
                public void onSuccess(Object result) {
                    PreferenceUtils.putBoolean(Configs.KEY_SET_INVITE_CODE, false);
                    inviteCodeLayout.setVisibility(View.VISIBLE);
                    inviteCodeLayout.setClickable(true);
                }
            });
        }
    }

    @Override
    protected void initListeners() {
        editInfoLayout.setOnClickListener(view -> {
            // Editing needs a UserModel; passing KEY_IS_REGISTER false tells UserInfoActivity to
            // edit the existing user rather than register one.
            if (UsageTimeApplication.curUser == null) {
                showToast("请先绑定手机号");
                return;
            }
            Intent intent = new Intent(context, UserInfoActivity.class);
            intent.putExtra(UserInfoActivity.KEY_TITLE, "修改资料");
            intent.putExtra(UserInfoActivity.KEY_USER_INFO, UsageTimeApplication.curUser);
            intent.putExtra(UserInfoActivity.KEY_IS_REGISTER, false);
            startActivity(intent);
        });

        syncDataLayout.setOnClickListener(view -> {
            // Progress is shown in onSyncStart and dismissed only in onSyncEnd; the error and
            // success callbacks just show a toast.
            SyncDataUtils.getInstance().syncData(new SyncDataUtils.SyncDataListener() {
                @Override
                public void onSyncStart() {
                    showProgress("正在同步中...请稍候");
                }

                @Override
                public void onSyncError(int errorType, Exception e) {
                    showToast("同步失败，请稍后再试 error:" + errorType);
                }

                @Override
                public void onSyncEnd() {
                    hideProgress();
                }

                @Override
                public void onSyncSuccess() {
                    showToast("同步成功");
                }
            });
        });

        inviteCodeLayout.setOnClickListener(view -> {
            InviteCodeDialog dialog = new InviteCodeDialog(context);
            // Only a successful submission changes this screen, hiding the row; cancel and confirm
            // do nothing here.
            dialog.setListener(new InviteCodeDialog.Listener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onConfirmClick(String code) {

                }

                @Override
                public void onSetInviteCodeSuccess() {
                    inviteCodeLayout.setVisibility(View.GONE);
                    inviteCodeLayout.setClickable(false);
                }
            });
            dialog.show();
        });

        logoutLayout.setOnClickListener(view -> {
            CommonDialog.showDialog(context, "提示", "确认退出当前账号吗？", new CommonDialog.Listener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onConfirmClick() {
                    // The task runs under the name "logout" and is started only after the user
                    // confirms the dialog.
                    UTTaskUtils.runTask("logout", new LogoutTask());
                }
            });
        });
    }

    /**
     * Shows progress on the UI thread, clears LockService data in doInBackground, then hands the
     * result to onLogoutSuccess for the UI-side cleanup.
     */
    class LogoutTask extends UTTaskUtils.Task {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("退出中...");
        }

        @Override
        protected Object doInBackground(Object... args) {
            return clearLocalData(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null from clearLocalData, and casting null to Void succeeds.
            onLogoutSuccess((Void) result);
        }

        protected Void clearLocalData(Object... args) {
            LockService.getInstance().clearAllData();
            return null;
        }

        protected void onLogoutSuccess(Void aVoid) {
            // The base onPostExecute is called here because the override above does not call it.
            super.onPostExecute(aVoid);
            hideProgress();
            // Both flags are reset so the next account is asked about the invite code again and
            // sees the splash ad.
            PreferenceUtils.putBoolean(Configs.KEY_SET_INVITE_CODE, false);
            PreferenceUtils.putBoolean(Configs.KEY_CLOSE_SPLASH_AD, false);

            // Assigns a fresh random identifier with a "_c" suffix, e.g. "<random UUID>_c",
            // replacing the one tied to the old account.
            UsageTimeApplication.setUUID(UUID.randomUUID().toString()+"_c");
            UsageTimeApplication.setCurUser(null);
            // Posted after curUser is set to null, so subscribers see the logged-out state when
            // they handle the event.
            EventBus.getDefault().post(new LoginEvent());
            finish();
            showToast("退出成功");
        }
    }

    private void gotoBindPhone() {
        // Binding is blocked only when configs are loaded and phoneRegisterEnable equals 0; with
        // no configs the bind screen still opens.
        if (UsageTimeApplication.curConfigs != null && UsageTimeApplication.curConfigs.getPhoneRegisterEnable() == 0) {
            showToast("服务升级，暂不支持绑定手机号码");
            return;
        }
        Intent intent = new Intent(UserSettingActivity.this, BindPhoneActivity.class);
        startActivity(intent);
    }

    private void gotoBindWeChat() {
        // Runs in two stages: WeChat authorization first, then bindWeChat on the server with the
        // returned user, with the progress dialog swapped between stages.
        WeChatUtils.getInstance().weChatLogin(getIntent(), new WeChatUtils.WeChatListener() {
            @Override
            public void onLoginStart() {
                showToast("即将调起微信");
                showProgress("授权中...");
            }

            @Override
            public void onLoginFail() {
                showToast("授权失败");
                hideProgress();
            }

            @Override
            public void onLoginSuccess(UserModel user) {
                showToast("授权成功");
                hideProgress();
                showProgress("绑定中...");
                UsageTimeApi.getInstance().bindWeChat(user, new CallBack() {
                    @Override
                    public void onFail(int code, String error) {
                        hideProgress();
                        showToast("绑定失败，请稍后再试");
                    }

                    @Override
                    public void onSuccess(Object result) {
                        showToast("绑定成功");
                        hideProgress();
                        // curUser is non-null here because this flow is reachable only from the
                        // branch where curUser exists; rerunning initContent switches the label to
                        // "已绑定" and removes its listener.
                        UsageTimeApplication.curUser.setOpenId(user.getOpenId());
                        initContent();
                    }
                });
            }
        });
    }

    @Override
    protected String showTitleBar() {
        return "我";
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected void onResume() {
        // Rerunning initContent on every resume shows changes made in BindPhoneActivity or
        // UserInfoActivity when the user returns.
        super.onResume();
        initContent();
    }
}
