/*
 * Lets the user add, change or delete a usage limit for one app package named in the intent.
 * initContent uses a limit model passed by the caller or loads it on a background task, and both
 * paths end in setLimitData, which fills the hour and minute wheels and the label. The wheel
 * listeners keep hourLimit and minLimit current, and the title-bar right text saves them as
 * milliseconds through UsageTimeService. On Android M and later a save needs overlay permission;
 * without it the user is sent to the system settings and onActivityResult retries the save. Each
 * background task shows progress while it runs, and a save or delete closes the screen.
 */
package cn.gartero.usagetime.business.limit;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.message.DrawOverlaysEvent;
import cn.gartero.usagetime.model.message.UsageTimeServiceEvent;
import cn.gartero.usagetime.service.UsageTimeService;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddLimitActivity extends BaseActivity {

    /**
     * Intent key for an optional title that replaces the default title-bar text.
     */
    public static final String KEY_TITLE = "key_title";
    /**
     * Intent key for the package name; the screen cannot work without it.
     */
    public static final String KEY_PKG_NAME = "key_pkg_name";

    private String pkgName;
    /**
     * Stored limit for the package; it stays null when none was passed and the query also returns
     * none.
     */
    private UsageLimitModel limitModel;

    private TextView usageLimitTv;
    private LoopView hourLoopView, minLoopView;
    private RelativeLayout delLimitLayout, ignoreTodayLimitLayout;

    /**
     * Selected hours (0–23) and minutes (0–59), which are also the wheel positions; both stay 0
     * when no limit is stored.
     */
    private int hourLimit, minLimit;

    /**
     * A null model or a stored limit of 0 counts as no limit, so the action reads 添加 and both
     * wheels start at 0; otherwise PackageUtils splits the stored limit into hours and minutes.
     */
    private void setLimitData() {
        if (limitModel == null || limitModel.getUsageLimit() == 0) {
            rightTxt.setText("添加");
        } else {
            rightTxt.setText("修改");
            int[] limitTime = PackageUtils.getAppUsageTimeValue(limitModel.getUsageLimit());
            hourLimit = limitTime[0];
            minLimit = limitTime[1];
        }

        // Each item's index equals its value, so setInitPosition and the listener can use the hour
        // itself; a stored 1h30m, for example, puts the hour wheel at position 1 and the minute
        // wheel at 30.
        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourList.add(i + "");
        }
        hourLoopView.setItems(hourList);
        hourLoopView.setInitPosition(hourLimit);

        List<String> minList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minList.add(i + "");
        }
        minLoopView.setItems(minList);
        minLoopView.setInitPosition(minLimit);

        updateUsageLimitTv();

        //屏蔽今天的限额
        if (limitModel != null && UsageStateDAO.getTodayDateStr().equals(limitModel.getIgnoreDataStr())) {
            // The entry is shown only when the stored ignore date matches today's date string, and
            // its clickability is kept in step with its visibility.
            ignoreTodayLimitLayout.setVisibility(View.VISIBLE);
            ignoreTodayLimitLayout.setClickable(true);
        } else {
            ignoreTodayLimitLayout.setVisibility(View.GONE);
            ignoreTodayLimitLayout.setClickable(false);

        }
    }

    /**
     * The label shows hours and minutes, hours alone when minutes are 0, or minutes alone when
     * hours are 0: 2 and 0 gives 2小时, and 0 and 15 gives 15分钟. With both at 0 it shows a grey
     * prompt and hides the delete entry, even if a limit is stored.
     */
    private void updateUsageLimitTv() {
        if (hourLimit != 0) {
            usageLimitTv.setText(minLimit == 0 ? (hourLimit + "小时") : (hourLimit + "小时" + minLimit + "分钟"));
            usageLimitTv.setTextColor(getResources().getColor(R.color.mainColor));
            delLimitLayout.setVisibility(View.VISIBLE);
        } else if (minLimit != 0) {
            usageLimitTv.setText(minLimit + "分钟");
            usageLimitTv.setTextColor(getResources().getColor(R.color.mainColor));
            delLimitLayout.setVisibility(View.VISIBLE);
        } else {
            usageLimitTv.setText("请选择时间");
            usageLimitTv.setTextColor(getResources().getColor(R.color.color_6b6a70));
            delLimitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        usageLimitTv = findViewById(R.id.usageLimitTv);
        hourLoopView = findViewById(R.id.hourLoopView);
        minLoopView = findViewById(R.id.minLoopView);
        delLimitLayout = findViewById(R.id.delLimitLayout);
        ignoreTodayLimitLayout = findViewById(R.id.ignoreTodayLimitLayout);
        setTitleBarColor(R.color.appLimitColor);
    }

    @Override
    protected void initContent() {
        // Without a package nothing can be loaded or saved, so the screen shows an error and
        // finishes; the return skips all view setup.
        pkgName = getIntent().getStringExtra(KEY_PKG_NAME);
        if (StringUtils.isEmpty(pkgName)) {
            showToast(getString(R.string.errorMsg));
            finish();
            return;
        }
        // A model passed by AppInfoActivity skips the database query; otherwise GetUsageLimitTask
        // loads the model and calls setLimitData when it finishes.
        limitModel = getIntent().getParcelableExtra(AppInfoActivity.KEY_USAGE_LIMIT);
        if (limitModel == null) {
            UTTaskUtils.runTask(className, new GetUsageLimitTask());
        } else {
            setLimitData();
        }

        String title = getIntent().getStringExtra(KEY_TITLE);
        if (!StringUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    @Override
    protected void initListeners() {
        // The listener receives the selected index, which equals the hour or minute value.
        hourLoopView.setListener(hour -> {
            hourLimit = hour;
            updateUsageLimitTv();
        });
        minLoopView.setListener(min -> {
            minLimit = min;
            updateUsageLimitTv();
        });
        delLimitLayout.setOnClickListener(view ->
                UTTaskUtils.runTask(className, new DelUsageLimitTask(pkgName)));

        // Clears today's ignore in the background and hides the entry at once, without waiting for
        // the task.
        ignoreTodayLimitLayout.setOnClickListener(view -> {
            UTTaskUtils.runTask(className, new RemoveIgnoreTodayLimitTask());
            ignoreTodayLimitLayout.setVisibility(View.GONE);
            ignoreTodayLimitLayout.setClickable(false);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_usage_time_limit;
    }

    @Override
    protected boolean showRightTxt() {
        return true;
    }

    @Override
    protected void onTitleRightClick() {
        // Converts the selection to milliseconds as hours × 3 600 000 plus minutes × 60 000,
        // computed in float and then truncated; 1h30m gives 5 400 000. A 0/0 selection is still
        // saved, as a limit of 0.
        long limitTime = (long) (hourLimit * 60 * 60 * 1000f + minLimit * 60 * 1000f);
        // Settings.canDrawOverlays exists only from Android M, so older versions save directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDraw = Settings.canDrawOverlays(context);
            if (!canDraw) {
                // Without overlay permission nothing is saved here; confirming opens the overlay
                // settings for this package, and onActivityResult performs the save.
                CommonDialog.showDialog(context, "权限申请", getString(R.string.limitTipDesc), new CommonDialog.Listener() {
                    @Override
                    public void onCancelClick() {
                        showToast("暂时无法开启应用限额功能");
                    }

                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, Configs.FLOAT_PERMISSION_REQUEST_CODE);
                    }
                });
            } else {
                UTTaskUtils.runTask("updateTask", new UpdateUsageLimitTask(pkgName, limitTime));
            }
        } else {
            UTTaskUtils.runTask("updateTask", new UpdateUsageLimitTask(pkgName, limitTime));
        }

    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.appLimitColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request is handled. The result code is ignored and the permission is
        // checked again directly.
        if (requestCode == Configs.FLOAT_PERMISSION_REQUEST_CODE) {//判断是否是Android M需要处理的情形
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    showToast("设置成功");
                    // Uses the same millisecond formula as onTitleRightClick, with the wheel
                    // values still held by the activity.
                    long limitTime = (long) (hourLimit * 60 * 60 * 1000f + minLimit * 60 * 1000f);
                    UTTaskUtils.runTask("updateTask", new UpdateUsageLimitTask(pkgName, limitTime));

                    // These events are posted only on this path, after the permission was granted,
                    // and not on the direct save in onTitleRightClick.
                    EventBus.getDefault().post(new UsageTimeServiceEvent(1));
                    EventBus.getDefault().post(new DrawOverlaysEvent());
                } else {
                    showToast("设置失败，暂时无法开启应用限额功能");
                }
            }
        }
    }

    @Override
    protected String showTitleBar() {
        return "添加限额";
    }

    /**
     * Blanks the ignore date on the loaded model and writes it back. It needs limitModel to be
     * non-null, which holds because the entry is shown only for a non-null model.
     */
    class RemoveIgnoreTodayLimitTask extends UTTaskUtils.Task<Void> {

        @Override
        protected Void doInBackground(Object... params) {
            limitModel.setIgnoreDataStr("");
            UsageStateDAO.getInstance().updateUsageLimit(limitModel);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            showToast("已取消今日忽略限额");
        }
    }

    /**
     * Runs the query off the UI thread; the result, which may be null, replaces limitModel before
     * setLimitData builds the wheels.
     */
    class GetUsageLimitTask extends UTTaskUtils.Task<UsageLimitModel> {

        @Override
        protected UsageLimitModel doInBackground(Object... params) {
            return UsageStateDAO.getInstance().queryUsageLimit(pkgName);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }

        @Override
        protected void onPostExecute(UsageLimitModel usageLimitModel) {
            super.onPostExecute(usageLimitModel);
            hideProgress();
            limitModel = usageLimitModel;
            setLimitData();
        }
    }

    /**
     * Deletes the stored limit for the package given at construction, then closes the screen.
     */
    class DelUsageLimitTask extends UTTaskUtils.Task<Void> {

        private String pkgName;

        public DelUsageLimitTask(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        protected Void doInBackground(Object... params) {
            UsageStateDAO.getInstance().delUsageLimit(pkgName);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("删除中...");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            showToast("删除限额成功");
            finish();
        }
    }

    /**
     * Saves through UsageTimeService rather than writing to the DAO directly.
     */
    class UpdateUsageLimitTask extends UTTaskUtils.Task<Void> {

        private String pkgName;
        private long usageLimit;

        public UpdateUsageLimitTask(String pkgName, long usageLimit) {
            this.pkgName = pkgName;
            this.usageLimit = usageLimit;
        }

        @Override
        protected Void doInBackground(Object... params) {
            UsageTimeService.getInstance().updateUsageLimit(pkgName, usageLimit);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("添加中...");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            // The add or modify message is chosen from limitModel as it was before this save.
            if (limitModel == null || limitModel.getUsageLimit() == 0) {
                showToast("添加限额成功");
            } else {
                showToast("修改限额成功");
            }
            finish();
        }
    }
}
