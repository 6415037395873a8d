/*
 * Shows the app usage limits stored by UsageStateDAO and lets the user switch two settings: the
 * persistent notification of UsageTimeService and a floating window. Each onResume runs
 * GetLimitTask, which reloads the limits into the adapter and shows either the list or the empty
 * text. The title-bar button runs GetInstalledAppTask, which lists installed packages and opens a
 * chooser dialog. Choosing a package there, or tapping a row, opens AddLimitActivity. Both
 * switches keep their state in a boolean field and a PreferenceUtils key. Floating-window changes
 * are posted over EventBus as UsageTimeServiceEvent, with 1 when turned on and 2 when turned off.
 */
package cn.gartero.usagetime.business.limit;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.LimitAppAdapter;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.business.limit.dialog.LimitChooseAppDialog;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.message.DrawOverlaysEvent;
import cn.gartero.usagetime.model.message.UsageTimeServiceEvent;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers with EventBus in initView, unregisters in onDestroy, and receives DrawOverlaysEvent
 * while registered.
 */
public class LimitAppActivity extends BaseActivity {

    private TextView emptyTv;
    private RecyclerView appLimitRv;
    private LimitAppAdapter appAdapter;
    ImageView notificationSwitchImg;
    private ImageView floatWindowSwitchImg;
    /**
     * Mirrors KEY_OPEN_SERVICE_NOTIFICATION; the switch click handler reads it to decide whether
     * to turn the notification off or on.
     */
    boolean notificationOpen;
    /**
     * Mirrors KEY_SHOW_FLOAT_WINDOW; it is set to true only together with that preference.
     */
    private boolean floatWindowOpen;

    @Override
    protected String showTitleBar() {
        return "应用限额";
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy; without it the bus would keep a reference to
        // the finished activity.
        EventBus.getDefault().register(this);
        emptyTv = findViewById(R.id.emptyTv);
        appLimitRv = findViewById(R.id.appLimitRv);
        appLimitRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appLimitRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1,
                getResources().getColor(R.color.lineColor), 15, 0));
        notificationSwitchImg = findViewById(R.id.notificationSwitchImg);
        floatWindowSwitchImg = findViewById(R.id.floatWindowSwitchImg);
        setTitleBarColor(R.color.appLimitColor);
    }

    @Override
    protected void initContent() {
        // initListeners calls appAdapter.setAdapterListener, so the adapter must exist before that
        // runs.
        appAdapter = new LimitAppAdapter(this);
        appLimitRv.setAdapter(appAdapter);
        // The defaults differ: the notification counts as on when the key was never written, and
        // the floating window counts as off.
        if (PreferenceUtils.getBooleanValue(Configs.KEY_OPEN_SERVICE_NOTIFICATION, true)) {
            notificationSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
            notificationOpen = true;
        } else {
            notificationSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
            notificationOpen = false;
        }
        if (PreferenceUtils.getBooleanValue(Configs.KEY_SHOW_FLOAT_WINDOW, false)) {
            floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
            floatWindowOpen = true;
        } else {
            floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
            floatWindowOpen = false;
        }
        // Shown because showRightTxt returns true; a click on it reaches onTitleRightClick.
        rightTxt.setText("添加");
    }

    @Override
    protected void initListeners() {
        // A row tap edits an existing limit, so the UsageLimitModel itself is passed along with
        // the package name and the app's display name.
        appAdapter.setAdapterListener(model -> {
            UsageStatsModel usageStatsModel = new UsageStatsModel();
            usageStatsModel.setPackageName(model.getPkgName());
            Intent intent = new Intent(this, AddLimitActivity.class);
            intent.putExtra(AddLimitActivity.KEY_PKG_NAME, model.getPkgName());
            intent.putExtra(AppInfoActivity.KEY_USAGE_LIMIT, model);
            intent.putExtra(AddLimitActivity.KEY_TITLE, PackageUtils.getAppName(model.getPkgName()));
            startActivity(intent);
        });
        // Turning the notification off needs confirmation in a dialog, while turning it on happens
        // at once.
        notificationSwitchImg.setOnClickListener(v -> {
            if (notificationOpen) {
                CommonDialog.showDialog(context, "确认关闭常驻通知", "关闭常驻通知，屏幕时间助手将无法在后台计算应用使用时间，应用限额功能将会失效",
                        new CommonDialog.Listener() {

                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick() {
                                // State changes only on confirm; cancelling leaves the switch, the
                                // preference and the service as they were.
                                notificationOpen = false;

                                PreferenceUtils.putBoolean(Configs.KEY_OPEN_SERVICE_NOTIFICATION, false);
                                notificationSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
                                showToast("已关闭常驻通知");
                                //停止UsageTimeService服务
                                Intent intent = new Intent(context, UsageTimeService.class);
                                stopService(intent);
                            }
                        });
            } else {
                notificationOpen = true;
                PreferenceUtils.putBoolean(Configs.KEY_OPEN_SERVICE_NOTIFICATION, true);
                notificationSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                //启动UsageTimeService服务
                Intent intent = new Intent(this, UsageTimeService.class);
                // From Android 8.0 the service is started with startForegroundService; older
                // versions use plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (PreferenceUtils.getBooleanValue(Configs.KEY_OPEN_SERVICE_NOTIFICATION, true)) {
                        startForegroundService(intent);
                    }
                } else {
                    startService(intent);
                }
            }

        });
        floatWindowSwitchImg.setOnClickListener(v -> {
            if (floatWindowOpen) {
                floatWindowOpen = false;
                PreferenceUtils.putBoolean(Configs.KEY_SHOW_FLOAT_WINDOW, false);
                floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
                // Code 2 tells subscribers the floating window was turned off; the turn-on paths
                // post code 1.
                EventBus.getDefault().post(new UsageTimeServiceEvent(2));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the permission, the switch stays off; only the dialog and the settings
                // screen follow.
                if (!Settings.canDrawOverlays(context)) {
                    //没有设置悬浮窗
                    CommonDialog.showDialog(context, "权限申请", getString(R.string.limitTipDesc), new CommonDialog.Listener() {

                        @Override
                        public void onCancelClick() {
                            showToast("暂时无法开启应用限额功能");
                        }

                        //申请悬浮窗权限
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onConfirmClick() {
                            // Opens the system overlay-permission screen for this app's own
                            // package.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            // The result comes back in onActivityResult. The switch stays off until then.
                            startActivityForResult(intent, Configs.FLOAT_PERMISSION_REQUEST_CODE);
                        }
                    });
                } else {
                    floatWindowOpen = true;
                    PreferenceUtils.putBoolean(Configs.KEY_SHOW_FLOAT_WINDOW, true);
                    floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                    EventBus.getDefault().post(new UsageTimeServiceEvent(1));
                }

            } else {
                floatWindowOpen = true;
                PreferenceUtils.putBoolean(Configs.KEY_SHOW_FLOAT_WINDOW, true);
                floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                EventBus.getDefault().post(new UsageTimeServiceEvent(1));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_limit_app;
    }

    @Override
    protected boolean showRightTxt() {
        return true;
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        // Installed apps are loaded by a task rather than inline; the chooser dialog opens once
        // the list arrives.
        UTTaskUtils.runTask(this.className, new GetInstalledAppTask());
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.appLimitColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome is read from canDrawOverlays, not from resultCode.
        if (requestCode == Configs.FLOAT_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On grant, this repeats the direct turn-on steps and adds a toast; on refusal, the
            // field and the preference stay off.
            if (Settings.canDrawOverlays(this)) {
                floatWindowOpen = true;
                PreferenceUtils.putBoolean(Configs.KEY_SHOW_FLOAT_WINDOW, true);
                floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                showToast("设置成功");
                EventBus.getDefault().post(new UsageTimeServiceEvent(1));
            } else {
                showToast("设置失败，暂时无法开启应用限额功能");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads installed package names, then shows LimitChooseAppDialog with them; a progress view
     * covers the wait.
     */
    class GetInstalledAppTask extends UTTaskUtils.Task {

        @Override
        protected List<String> doInBackground(Object... obj) {
            // The list returned here reaches onPostExecute as an Object and is cast back to
            // List<String> there.
            return PackageUtils.getInstalledApps(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            List<String> pkgList = (List<String>) result;
            super.onPostExecute(pkgList);
            // Hides the progress view that onPreExecute showed.
            hideProgress();
            LimitChooseAppDialog dialog = new LimitChooseAppDialog(context);
            dialog.setDialogListener(pkgName -> {
                // An empty or null package name opens nothing.
                if (!StringUtils.isEmpty(pkgName)) {
                    // getActivity() names the outer activity explicitly from inside the dialog
                    // listener.
                    Intent intent = new Intent(getActivity().context, AddLimitActivity.class);
                    intent.putExtra(AddLimitActivity.KEY_PKG_NAME, pkgName);
                    intent.putExtra(AddLimitActivity.KEY_TITLE, PackageUtils.getAppName(pkgName));
                    getActivity().startActivity(intent);
                }
            });
            // Puts Configs.KEY_ALL_APK first, so ["a","b"] becomes [KEY_ALL_APK,"a","b"]; choosing
            // it sends that key to AddLimitActivity as the package name. The insert needs the list
            // from getInstalledApps to be mutable.
            pkgList.add(0, Configs.KEY_ALL_APK);
            dialog.show(pkgList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the load starts and hidden in onPostExecute.
            showProgress(getString(R.string.loading));
        }

        private LimitAppActivity getActivity() {
            return LimitAppActivity.this;
        }

    }

    /**
     * Reads all stored usage limits and fills the list, or shows the empty text.
     */
    class GetLimitTask extends UTTaskUtils.Task {

        @Override
        protected List<UsageLimitModel> doInBackground(Object... object) {
            return UsageStateDAO.getInstance().queryAllUsageLimit();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object o) {
            List<UsageLimitModel> result = (List<UsageLimitModel>) o;
            super.onPostExecute(result);
            // With a null or empty result, the adapter is not updated, so any earlier items stay
            // in it but the list is hidden.
            if (result != null && result.size() > 0) {
                appLimitRv.setVisibility(View.VISIBLE);
                emptyTv.setVisibility(View.GONE);
                appAdapter.updateItems(result);
            } else {
                appLimitRv.setVisibility(View.GONE);
                emptyTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so limits added or changed in AddLimitActivity show up on return.
        UTTaskUtils.runTask(this.className, new GetLimitTask());
    }

    /**
     * Turns the floating window on in the same steps as a direct turn-on, including posting
     * UsageTimeServiceEvent(1).
     */
    @Subscribe
    public void receiveDrawOverLaysEvent(DrawOverlaysEvent event) {
        //设置悬浮窗
        floatWindowOpen = true;
        PreferenceUtils.putBoolean(Configs.KEY_SHOW_FLOAT_WINDOW, true);
        floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
        EventBus.getDefault().post(new UsageTimeServiceEvent(1));
    }

}
