/*
 * Deprecated list of today's apps ordered by launch count. initContent reads the total minutes
 * from the intent and starts GetAllUsageTask under the activity's className key. The task shows
 * loading, queries UsageStateDAO in the background, then either sets an AppLaunchCountAdapter on
 * the RecyclerView or closes the screen with a toast when nothing comes back. onDestroy cancels
 * tasks under the same key, so a closed screen is not updated.
 */
package cn.gartero.usagetime.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.AppLaunchCountAdapter;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.LocaleUtils;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import java.util.List;

@Deprecated
public class AppLaunchCountActivity extends BaseActivity {

    private RecyclerView appRv;
    private long totalMin;
    private ImageView questionImg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch_count;
    }

    @Override
    protected void initView() {
        appRv = findViewById(R.id.app_rv);
        appRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        appRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.lineColor), 15, 0));
        questionImg = findViewById(R.id.questionImg);
        // The help icon is hidden outside Chinese locales, since the dialog text it opens is
        // Chinese only.
        if (!LocaleUtils.isZH()) {
            questionImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initContent() {
        // Defaults to 0 when the caller did not pass the extra.
        totalMin = getIntent().getLongExtra(UsageTimeActivity.KEY_TOTAL_MINUTES, 0);
        UTTaskUtils.runViewTask(className, new GetAllUsageTask(this));
    }

    @Override
    protected void initListeners() {
        questionImg.setOnClickListener((view) -> CommonDialog.showConfirmDialog(context, "启动次数", "启动次数是指用户主动启动APP的次数，2秒以内的切换操作不会被纳入统计"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UTTaskUtils.cancelTask(className);
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.startAppTimes);
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    /**
     * Static, so it holds no hidden reference to the outer activity. The callbacks receive the
     * activity as a parameter from ViewTask.
     */
    static class GetAllUsageTask extends UTTaskUtils.ViewTask<AppLaunchCountActivity, List<UsageStatsModel>> {


        GetAllUsageTask(AppLaunchCountActivity activity) {
            super(activity);
        }

        @Override
        protected void onPrepareView(AppLaunchCountActivity appLaunchCountActivity) {
            super.onPrepareView(appLaunchCountActivity);
            appLaunchCountActivity.showLoading();
        }

        @Override
        protected List<UsageStatsModel> doInBackground(Object... voids) {
            return UsageStateDAO.getInstance().getAllTodayUsageStateByLaunchCount();
        }

        @Override
        protected void onPostExecute(AppLaunchCountActivity activity, List<UsageStatsModel> list) {
            super.onPostExecute(activity, list);
            activity.hideLoading();
            // A null or empty result is treated as a failure: the screen finishes and shows a
            // toast instead of an empty list.
            if (list == null || list.size() == 0) {
                activity.finish();
                activity.showToast("数据异常，请稍后再试");
                return;
            }
            AppLaunchCountAdapter adapter = new AppLaunchCountAdapter(activity, list);
            // Each row opens the app's detail for today.
            adapter.setAdapterListener((usageModel) -> AppInfoActivity.startAppInfo(activity, usageModel.getPackageName()));
            activity.appRv.setAdapter(adapter);
        }
    }

}
