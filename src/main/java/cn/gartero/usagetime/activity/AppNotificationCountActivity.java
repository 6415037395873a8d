/*
 * Loads a list of today's per-app usage from UsageStateDAO's notification-count query on a
 * background task and shows it in a vertical divided list. The task is registered under className
 * in initContent and cancelled under the same key in onDestroy. Its onPreExecute shows a loading
 * view. Its onPostExecute hides that view and either binds the list to an
 * AppNotificationCountAdapter or, when nothing came back, closes the screen with a toast. Tapping
 * a row opens AppInfoActivity for that row's package.
 */
package cn.gartero.usagetime.activity;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.AppNotificationCountAdapter;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import java.util.List;

@Deprecated
public class AppNotificationCountActivity extends BaseActivity {

    private RecyclerView appRv;
    private long totalMin;

    @Override
    protected void initView() {
        appRv = findViewById(R.id.app_rv);
        appRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.lineColor), 15, 0));
    }

    @Override
    protected void initContent() {
        // Defaults to 0 when the caller put no total-minutes extra in the intent.
        totalMin = getIntent().getLongExtra(UsageTimeActivity.KEY_TOTAL_MINUTES, 0);
        // The className key ties this task to the cancelTask call in onDestroy.
        UTTaskUtils.runTask(className, new GetAllUsageTask());
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_count;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task started in initContent, using the same className key.
        UTTaskUtils.cancelTask(className);
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.notificationTitle);
    }

    /**
     * doInBackground delegates to loadUsageStats, and onPostExecute casts the result and hands it
     * to handleUsageResult, so both typed helpers run inside the task's normal lifecycle.
     */
    class GetAllUsageTask extends UTTaskUtils.Task {

        protected List<UsageStatsModel> loadUsageStats(Object... objects) {
            return UsageStateDAO.getInstance().getAllTodayUsageStateByNotificationCount();
        }

        protected void handleUsageResult(List<UsageStatsModel> list) {
            super.onPostExecute(list);
            hideLoading();
            // A null or empty result closes the screen with an error toast instead of showing an
            // empty list, and the early return skips building the adapter.
            if(list == null || list.size() == 0) {
                finish();
                showToast("数据异常，请稍后再试");
                return;
            }

            AppNotificationCountAdapter adapter = new AppNotificationCountAdapter(AppNotificationCountActivity.this,list);
            // Each row click opens the app-info screen for that row model's package name.
            adapter.setAdapterListener(model -> AppInfoActivity.startAppInfo(context, model.getPackageName()));
            appRv.setAdapter(adapter);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadUsageStats(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast holds because doInBackground only returns what loadUsageStats produced,
            // which is a List<UsageStatsModel>.
            handleUsageResult((List<UsageStatsModel>) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view shown here is hidden again at the start of handleUsageResult.
            showLoading();
        }
    }
}
