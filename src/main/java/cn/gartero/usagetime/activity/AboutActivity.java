/*
 * About screen that shows the version string, an optional reward entry, a link to the permission
 * explanation, and a log upload. The upload runs RefreshDataToLogFile. It turns on
 * Configs.outputUsageLog, rereads today's usage in the background with that flag set, and turns
 * the flag off again. It then uploads the log file with LeanCloud and records it in a
 * usageTime_log object together with user and version fields.
 */
package cn.gartero.usagetime.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.LeanCloudDB;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.web.UsageTimeWebActivity;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

public class AboutActivity extends BaseActivity {

    private RelativeLayout uploadLogLayout;
    private RelativeLayout rewardLayout;
    private RelativeLayout permissionLayout;
    private TextView versionName;

    /**
     * The task is keyed by className, the same key the base activity's task helpers use.
     */
    private void uploadLogFile() {
        UTTaskUtils.runTask(className, new RefreshDataToLogFile());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        versionName = findViewById(R.id.versionName);
        uploadLogLayout = findViewById(R.id.uploadLogLayout);
        rewardLayout = findViewById(R.id.rewardLayout);
        permissionLayout = findViewById(R.id.permissionLayout);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initContent() {
        try {
            // Version name, version code and internal code are joined with dashes, e.g. "V
            // 1.2-30-31". If reading them fails, the error is logged and the layout's default text
            // stays.
            versionName.setText("V " + PackageUtils.getVersionName(context) + "-" + PackageUtils.getVersionCode() + "-" + PackageUtils.getInternalVersionCode(this));
        } catch (Exception e) {
            MyLogger.e(e);
        }
        // The reward row is shown only when remote configs are loaded and rewardEnable equals 1.
        // Null configs or any other value hide it.
        if (UsageTimeApplication.curConfigs != null && UsageTimeApplication.curConfigs.getRewardEnable() == 1) {
            rewardLayout.setVisibility(View.VISIBLE);
        } else {
            rewardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        uploadLogLayout.setOnClickListener((v) -> uploadLogFile());
        // Confirming the dialog opens the payment app through Configs.gotoAliPay. Cancelling does
        // nothing.
        rewardLayout.setOnClickListener((v) -> CommonDialog.showDialog(this, "提示", "应用将启动\"支付宝\"", new CommonDialog.Listener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick() {
                Configs.gotoAliPay(AboutActivity.this);
            }
        }));
        permissionLayout.setOnClickListener((v) -> UsageTimeWebActivity.startWeb(this.context, Configs.UsagePermissionDesc, "权限使用说明"));
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.aboutUs);
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    class RefreshDataToLogFile extends UTTaskUtils.Task<Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("处理中...");
            // The flag is set on the UI thread before doInBackground starts and cleared in
            // onPostExecute, so it covers exactly the one usage read.
            Configs.outputUsageLog = true;
        }

        @Override
        protected Void doInBackground(Object... voids) {
            UsageStateDAO.getInstance().getTodayUsageState(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            Configs.outputUsageLog = false;
            try {
                showProgress("上传中...");
                // The file is uploaded first. The usageTime_log record is created only after the
                // file save succeeds, because the record points at the uploaded file.
                final AVFile logFile = AVFile.withAbsoluteLocalPath(MyLogger.getLogFileName(), MyLogger.getLoggerFilePath());
                logFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        hideProgress();
                        if (e == null) {
                            showToast("上传成功，感谢您的支持");
                            AVObject object = new AVObject("usageTime_log");
                            // The user link and the uid are added only when each is present, so an
                            // anonymous upload still records the version fields.
                            if (AVUser.getCurrentUser() != null) {
                                object.put("user", AVUser.getCurrentUser());
                            }
                            if (UsageTimeApplication.curUser != null) {
                                object.put(LeanCloudDB.Common.Uid, UsageTimeApplication.curUser.getUid());
                            }
                            object.put(LeanCloudDB.Common.VersionCode, PackageUtils.getVersionCode());
                            object.put(LeanCloudDB.Common.InternalVersionCode, PackageUtils.getInternalVersionCode(context));
                            object.put(LeanCloudDB.Common.VersionName, PackageUtils.getVersionName(context));
                            object.put("logFile", logFile);
                            object.saveInBackground();
                        }
                    }
                });
            } catch (Exception e) {
                // This catch covers exceptions thrown while building or starting the upload, not
                // errors reported later to the callback.
                MyLogger.e(e);
                hideProgress();
                showToast("上传失败，请稍后再试");
            }
        }
    }

}
