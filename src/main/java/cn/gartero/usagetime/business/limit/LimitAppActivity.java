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

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.LimitAppAdapter;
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

public class LimitAppActivity extends BaseActivity {

    private TextView emptyTv;
    private RecyclerView appLimitRv;
    private LimitAppAdapter appAdapter;
    ImageView notificationSwitchImg;
    private ImageView floatWindowSwitchImg;
    boolean notificationOpen;
    private boolean floatWindowOpen;

    @Override
    protected String showTitleBar() {
        return "应用限额";
    }

    @Override
    protected void initView() {
        // Registration must come before any DrawOverlaysEvent can arrive. onDestroy unregisters,
        // so the bus does not keep a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        emptyTv = (TextView) findViewById(R.id.emptyTv);
        appLimitRv = (RecyclerView) findViewById(R.id.appLimitRv);
        appLimitRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appLimitRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1,
                getResources().getColor(R.color.lineColor), 15, 0));
        notificationSwitchImg = (ImageView) findViewById(R.id.notificationSwitchImg);
        floatWindowSwitchImg = (ImageView) findViewById(R.id.floatWindowSwitchImg);
        setTitleBarColor(R.color.appLimitColor);
    }

    @Override
    protected void initContent() {
        appAdapter = new LimitAppAdapter(this);
        appLimitRv.setAdapter(appAdapter);
        // If never set, the notification defaults to on and the float window defaults to off.
        if (PreferenceUtils.getBooleanValue("key_open_service_notification", true)) {
            notificationSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
            notificationOpen = true;
        } else {
            notificationSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
            notificationOpen = false;
        }
        if (PreferenceUtils.getBooleanValue("key_show_float_window", false)) {
            floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
            floatWindowOpen = true;
        } else {
            floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
            floatWindowOpen = false;
        }
        rightTxt.setText("添加");
    }

    @Override
    protected void initListeners() {
        LimitAppActivity activity = this;
        // Tapping an existing limit passes the limit itself under key_usage_limit. The add path
        // from the chooser passes only the package name and title.
        appAdapter.setAdapterListener(model -> {
            UsageStatsModel usageStatsModel = new UsageStatsModel();
            usageStatsModel.setPackageName(model.getPkgName());
            Intent intent = new Intent(activity, AddLimitActivity.class);
            intent.putExtra("key_pkg_name", model.getPkgName());
            intent.putExtra("key_usage_limit", model);
            intent.putExtra("key_title", PackageUtils.getAppName(model.getPkgName()));
            activity.startActivity(intent);
        });
        notificationSwitchImg.setOnClickListener(v -> {
            // Only turning the notification off asks for confirmation. The field, the preference
            // and the icon change only after the user confirms.
            if (activity.notificationOpen) {
                CommonDialog.showDialog(activity.context, "确认关闭常驻通知", "关闭常驻通知，屏幕时间助手将无法在后台计算应用使用时间，应用限额功能将会失效",
                        new CommonDialog.Listener() {

                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick() {
                                activity.notificationOpen = false;

                                PreferenceUtils.putBoolean("key_open_service_notification", false);
                                activity.notificationSwitchImg.setImageDrawable(activity.context.getDrawable(R.drawable.icon_filter_close));
                                activity.showToast("已关闭常驻通知");
                                //停止UsageTimeService服务
                                Intent intent = new Intent(activity.context, UsageTimeService.class);
                                activity.stopService(intent);
                            }
                        });
            } else {
                activity.notificationOpen = true;
                PreferenceUtils.putBoolean("key_open_service_notification", true);
                activity.notificationSwitchImg.setImageDrawable(activity.context.getDrawable(R.drawable.icon_filter_open));
                //启动UsageTimeService服务
                Intent intent = new Intent(activity, UsageTimeService.class);
                // From O on, the service is started with startForegroundService. That requires the
                // service to call startForeground soon after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (PreferenceUtils.getBooleanValue("key_open_service_notification", true)) {
                        activity.startForegroundService(intent);
                    }
                } else {
                    activity.startService(intent);
                }
            }

        });
        floatWindowSwitchImg.setOnClickListener(v -> {
            if (activity.floatWindowOpen) {
                activity.floatWindowOpen = false;
                PreferenceUtils.putBoolean("key_show_float_window", false);
                activity.floatWindowSwitchImg.setImageDrawable(activity.context.getDrawable(R.drawable.icon_filter_close));
                // Every path that turns the float window off posts 2, and every path that turns it
                // on posts 1. Keep the field, the preference, the icon and the event in step.
                EventBus.getDefault().post(new UsageTimeServiceEvent(2));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(activity.context)) {
                    //没有设置悬浮窗
                    CommonDialog.showDialog(activity.context, "权限申请", getString(R.string.limitTipDesc), new CommonDialog.Listener() {

                        @Override
                        public void onCancelClick() {
                            LimitAppActivity.this.showToast("暂时无法开启应用限额功能");
                        }

                        //申请悬浮窗权限
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onConfirmClick() {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName()));
                            // The result comes back in onActivityResult under request code 123.
                            // The switch stays off until then.
                            activity.startActivityForResult(intent, 123);
                        }
                    });
                } else {
                    activity.floatWindowOpen = true;
                    PreferenceUtils.putBoolean("key_show_float_window", true);
                    activity.floatWindowSwitchImg.setImageDrawable(activity.context.getDrawable(R.drawable.icon_filter_open));
                    EventBus.getDefault().post(new UsageTimeServiceEvent(1));
                }

            } else {
                activity.floatWindowOpen = true;
                PreferenceUtils.putBoolean("key_show_float_window", true);
                activity.floatWindowSwitchImg.setImageDrawable(activity.context.getDrawable(R.drawable.icon_filter_open));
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
        // Installed apps are loaded off the main thread before the chooser is shown.
        UTTaskUtils.runTask(this.className, new GetInstalledAppTask());
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.appLimitColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 123 must match the request code used when opening the overlay settings. The outcome is
        // read from canDrawOverlays, not from resultCode.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                floatWindowOpen = true;
                PreferenceUtils.putBoolean("key_show_float_window", true);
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
     * As an inner class, this task holds the activity and uses its context and views.
     */
    class GetInstalledAppTask extends UTTaskUtils.Task {

        @Override
        protected List<String> doInBackground(Object... obj) {
            return PackageUtils.getInstalledApps(context);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground returns PackageUtils.getInstalledApps.
            List<String> pkgList = (List<String>) result;
            super.onPostExecute(pkgList);
            GetInstalledAppTask task = this;
            // This closes the progress shown in onPreExecute, before the chooser opens.
            hideProgress();
            LimitChooseAppDialog dialog = new LimitChooseAppDialog(context);
            dialog.setDialogListener(pkgName -> {
                // An empty package name opens no screen.
                if (!StringUtils.isEmpty(pkgName)) {
                    Intent intent = new Intent(task.getActivity().context, AddLimitActivity.class);
                    intent.putExtra("key_pkg_name", pkgName);
                    intent.putExtra("key_title", PackageUtils.getAppName(pkgName));
                    task.getActivity().startActivity(intent);
                }
            });
            // The entry is put at index 0 so it is listed first in the chooser. This changes the
            // list returned by getInstalledApps, so that list must be mutable, or add throws
            // UnsupportedOperationException.
            pkgList.add(0, "usagetime_all.apk.888");
            dialog.show(pkgList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }

        private LimitAppActivity getActivity() {
            return LimitAppActivity.this;
        }

    }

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
            // A null or empty result shows the empty text. The adapter is not updated then, so it
            // keeps its previous items, hidden.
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
        // Limits are reloaded on every resume, so a limit added or edited in AddLimitActivity
        // shows up on return.
        UTTaskUtils.runTask(this.className, new GetLimitTask());
    }

    /**
     * With no thread mode given, EventBus runs this on the thread that posts the event. Because it
     * changes views, DrawOverlaysEvent must be posted from the main thread.
     */
    @Subscribe
    public void receiveDrawOverLaysEvent(DrawOverlaysEvent event) {
        //设置悬浮窗
        floatWindowOpen = true;
        PreferenceUtils.putBoolean("key_show_float_window", true);
        floatWindowSwitchImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
        EventBus.getDefault().post(new UsageTimeServiceEvent(1));
    }

}
