/*
 * Full-screen notice that an app has gone over its usage limit. It is built from an
 * AppWarningModel in the intent and shows the app's icon, its name, the time used and the limit.
 * The back key does nothing, so the user leaves through confirm, which just closes the notice, or
 * through back-home, which opens the home screen first. Both paths turn off the exit animation.
 */
package cn.gartero.usagetime.business.limit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.AppWarningModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.utils.StatusBarUtil;

public class AppLimitWarningActivity extends Activity {

    public static final String KEY_APP_WARNING_MODEL = "key_app_warning_model";

    private ImageView appIcon;
    private TextView appNameTv;
    private TextView appUsageTv;

    private TextView backHomeTv, confirmTv;

    /**
     * Left empty so the back key cannot dismiss the warning.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark));
        setContentView(R.layout.activity_limit_warning);
        initView();
        initEvent();
        loadData();
    }

    private void initEvent() {
        confirmTv.setOnClickListener(view -> {
            overridePendingTransition(0, 0);
            finish();
        });
        backHomeTv.setOnClickListener(view -> {
            overridePendingTransition(0, 0);
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK starts the home screen as its own task, outside this activity's task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        });
    }

    private void initView() {
        appIcon = findViewById(R.id.appIcon);
        appNameTv = findViewById(R.id.appNameTv);
        appUsageTv = findViewById(R.id.appUsageTv);
        backHomeTv = findViewById(R.id.backHomeTv);
        confirmTv = findViewById(R.id.confirmTv);
    }

    private void loadData() {
        AppWarningModel model = getIntent().getParcelableExtra(KEY_APP_WARNING_MODEL);
        if (model == null) {
            onBackPressed();
            return;
        }

        // Icon and name are looked up by package name, and PackageUtils.getAppUsageTime formats
        // both durations.
        appIcon.setImageDrawable(PackageUtils.getAppIcon(model.getPkgName()));
        appNameTv.setText(PackageUtils.getAppName(model.getPkgName()) + "已超出应用限额");
        appUsageTv.setText("使用时间：" + PackageUtils.getAppUsageTime(model.getUsageTime()) + "\n"
                + "应用限额：" + PackageUtils.getAppUsageTime(model.getLimitTime()));

    }

}
