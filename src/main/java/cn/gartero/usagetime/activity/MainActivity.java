/*
 * Builds the home screen from a background load: each resume, pull-to-refresh or matching bus
 * event starts LoadTodayTask, whose doInBackground gathers today's and the week's figures into one
 * array that onPostExecute unpacks into HeaderListLayout before uploading today's total for the
 * ranking card. Clicks open detail screens, passing along the last loaded totalMinutes and top
 * list. EventBus registration lasts from initContent to onDestroy, and the background picture is
 * read again from preferences whenever it or the cards change.
 */
package cn.gartero.usagetime.activity;

import android.content.Intent;
import android.os.Build;
import android.widget.ImageView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.business.limit.UsageTimeService;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.history.HistoryActivity;
import cn.gartero.usagetime.model.HistoryDataModel;
import cn.gartero.usagetime.model.MainBgModel;
import cn.gartero.usagetime.model.UsageDateModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UsageTypeModel;
import cn.gartero.usagetime.model.api.response.UpdateRankingRes;
import cn.gartero.usagetime.model.message.CardEvent;
import cn.gartero.usagetime.model.message.LoginEvent;
import cn.gartero.usagetime.model.message.MainBgEvent;
import cn.gartero.usagetime.model.message.RefreshUsageEvent;
import cn.gartero.usagetime.service.UsageStateService;
import cn.gartero.usagetime.user.UserActivity;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.utils.ReportDataUtils;
import cn.gartero.usagetime.view.HeaderListLayout;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * The main screen: today's figures, the 7-day trend and the cards, all through HeaderListLayout.
 */
public class MainActivity extends BaseActivity {
    /**
     * Key under which loadData runs the task and onDestroy cancels it.
     */
    private static final String TASK_TAG = "MainActivity";

    private HeaderListLayout headerListLayout;
    private ImageView mainBgImg;
    /**
     * The most recently loaded top list and total minutes, kept for the click handlers; until the
     * first load finishes they are an empty list and 0.
     */
    private List<UsageStatsModel> top5 = new ArrayList<>();
    private long totalMinutes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        headerListLayout = findViewById(R.id.headerListLayout);
        mainBgImg = findViewById(R.id.mainBgImg);
    }

    @Override
    protected void initContent() {
        EventBus.getDefault().register(this);
        applyBackground();
        // The service runs unless the user has turned its notification off; when nothing is
        // stored, it runs.
        if (PreferenceUtils.getBooleanValue(Configs.KEY_OPEN_SERVICE_NOTIFICATION, true)) {
            Intent intent = new Intent(this, UsageTimeService.class);
            // From Android O a service meant to run in the foreground is started with
            // startForegroundService; older versions lack that call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        ReportDataUtils.reportUsageTime();
    }

    @Override
    protected void initListeners() {
        headerListLayout.setHeaderListListener(new HeaderListLayout.HeaderListListener() {
            @Override
            public void onAverage7Click() {
                startActivity(new Intent(context, HistoryActivity.class));
            }

            @Override
            public void onLaunchCountClick() {
                startActivity(new Intent(context, AppLaunchCountActivity.class).putExtra(UsageTimeActivity.KEY_TOTAL_MINUTES, totalMinutes));
            }

            @Override
            public void onNotificationLayoutClick() {
                startActivity(new Intent(context, AppNotificationCountActivity.class).putExtra(UsageTimeActivity.KEY_TOTAL_MINUTES, totalMinutes));
            }

            @Override
            public void onUsagetimeLayoutClick() {
                // Copied into a new ArrayList because this extra takes an ArrayList, whatever list
                // type top5 holds.
                startActivity(new Intent(context, ScreenTimePieChart.class).putExtra(Configs.KEY_TOTAL_TIME, totalMinutes)
                        .putParcelableArrayListExtra(Configs.KEY_USAGE_MODELS, new ArrayList<>(top5)));
            }
        });
        findViewById(R.id.usagetimeMoreTv).setOnClickListener(v -> openAllApps());
        // Pull-to-refresh reruns the same load; onPostExecute clears the spinner.
        headerListLayout.getRefreshLayout().setOnRefreshListener(this::loadData);
        findViewById(R.id.userTv).setOnClickListener(v -> startActivity(new Intent(context, UserActivity.class)));
        findViewById(R.id.bgTv).setOnClickListener(v -> startActivity(new Intent(context, MainBgActivity.class)));
        wireCards();
    }

    /** The cards are made anew whenever the card order changes, so their listeners are too. */
    private void wireCards() {
        headerListLayout.setUsageTimeMoreListener(v -> openAllApps());
        // With no signed-in user, the ranking card leads to the user screen instead of the
        // ranking.
        headerListLayout.setRankingCardViewClick(v -> startActivity(new Intent(context,
                UsageTimeApplication.curUser == null ? UserActivity.class : UsageRankActivity.class)));
    }

    private void openAllApps() {
        startActivity(new Intent(context, UsageTimeActivity.class).putExtra(UsageTimeActivity.KEY_TOTAL_MINUTES, totalMinutes));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, so the figures are reloaded then too.
        headerListLayout.initRightBottomEntry();
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        headerListLayout.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters and cancels any load still running before teardown, so no bus event or
        // finished task is delivered to this screen afterwards.
        EventBus.getDefault().unregister(this);
        UTTaskUtils.cancelTask(TASK_TAG);
        super.onDestroy();
    }

    private void loadData() {
        // Every refresh path funnels through here: resume, pull-to-refresh, and the card,
        // refresh-usage and login events.
        UTTaskUtils.runTask(TASK_TAG, new LoadTodayTask());
    }

    /** Today's rows are recorded first; past days of the week the database lacks come from the system. */
    class LoadTodayTask extends UTTaskUtils.Task<Object[]> {
        /**
         * Runs off the main thread and returns an array that onPostExecute reads by position: 0
         * the top list, 1 today's total in ms, 2 the launch sum, 3 the notification sum, 4 the
         * unlock count or null, 5 the seven days, 6 the seven-day average, 7 the per-type usage. A
         * change on one side must be matched on the other.
         */
        @Override
        protected Object[] doInBackground(Object... objects) {
            UsageStateDAO dao = UsageStateDAO.getInstance();
            List<UsageStatsModel> top = dao.getTodayTopUsageState();
            // i runs from 1 to 6, checking the six days before today; a day counts as missing when
            // its recorded total is 0, and this backfill runs before the seven-day figures are
            // read below.
            for (int i = 1; i < 7; i++) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, -i);
                if (dao.getTotalTime(UsageStateDAO.recordDateFormat.format(day.getTime())) == 0) {
                    try {
                        UsageStateService.INSTANCE.getUsageStateModel(day.getTime());
                    } catch (Exception e) {
                        MyLogger.e(e);
                    }
                }
            }
            long launches = 0;
            for (UsageStatsModel model : dao.getAllTodayUsageState()) {
                launches += model.getLaunchCount();
            }
            long notifications = 0;
            for (UsageStatsModel model : dao.getAllTodayUsageStateByNotificationCount()) {
                notifications += model.getNotificationCount();
            }
            // Slot 4 is null when no unlock row exists, which later hides the unlock figure;
            // otherwise it holds the first row's launch count.
            List<UsageStatsModel> unlock = dao.getUnlockUsageState();
            cn.gartero.usagetime.service.UsageTimeService stats = cn.gartero.usagetime.service.UsageTimeService.getInstance();
            return new Object[]{top, dao.getTodayTotalTime(), launches, notifications,
                    unlock == null || unlock.isEmpty() ? null : unlock.get(0).getLaunchCount(),
                    stats.getSevenData(), stats.getSevenAverageTimeData(), stats.getTodayAppTypeUsagetime()};
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            // The task can finish after the activity is gone; in that case nothing is touched.
            if (isDestroyed()) return;
            headerListLayout.getRefreshLayout().setRefreshing(false);
            top5 = (List<UsageStatsModel>) result[0];
            long totalMs = (long) result[1];
            // Whole minutes come from integer division: 5,430,000 ms gives 90, while the text
            // below gets the float 90.5.
            totalMinutes = totalMs / 60000;
            UsageTimeApplication.curTotalMin = (int) totalMinutes;
            headerListLayout.setUsagetimePieChartData(top5);
            headerListLayout.setTop5UsageStateData(top5);
            headerListLayout.setUsageTimeTv(totalMs / 60000f);
            headerListLayout.updateFragmentPercent();
            headerListLayout.setLaunchAppNum(String.valueOf(result[2]));
            // With zero notifications the row is hidden instead of showing 0.
            if ((long) result[3] > 0) headerListLayout.setNotificationCount(String.valueOf(result[3]));
            else headerListLayout.hideNotificationLayout();
            if (result[4] != null) headerListLayout.setUnlock(String.valueOf(result[4]));
            else headerListLayout.hideUnlockLayout();
            LinkedList<HistoryDataModel> trend = new LinkedList<>();
            int usedDays = 0;
            // usedDays counts the days with a positive total; for example, four active days out of
            // seven gives the text 4天.
            for (UsageDateModel day : (List<UsageDateModel>) result[5]) {
                if (day.getTotalUsageTime() > 0) usedDays++;
                HistoryDataModel model = new HistoryDataModel();
                model.setDate(day.getTime());
                model.setUsageDateModel(day);
                trend.add(model);
            }
            headerListLayout.setTrendChartData(trend);
            headerListLayout.setUsageDay(usedDays + "天");
            headerListLayout.setWeek(PackageUtils.getAppUsageTime((long) result[6]));
            // Tapping a type opens its detail screen with that type and the current totalMinutes.
            headerListLayout.setAppTypeData((List<UsageTypeModel>) result[7], model ->
                    startActivity(new Intent(context, UsageTimeTypeActivity.class).putExtra(UsageTimeTypeActivity.KEY_TYPE, model)
                            .putExtra(UsageTimeActivity.KEY_TOTAL_MINUTES, totalMinutes)));
            // The ranking is loaded last, with today's total in ms, after the local figures are
            // already shown.
            loadRanking(totalMs);
        }
    }

    /**
     * Without a signed-in user, only the login guide is shown and no request is made. Otherwise
     * today's total is sent, and the reply fills the ranking card or a network error is shown.
     */
    private void loadRanking(long totalMs) {
        if (UsageTimeApplication.curUser == null) {
            headerListLayout.showRankingLoginGuide();
            return;
        }
        UsageTimeApi.getInstance().updateRankTotalTime(totalMs, new CallBack<UpdateRankingRes>() {
            @Override
            public void onSuccess(UpdateRankingRes result) {
                headerListLayout.setRankingData(result);
            }

            @Override
            public void onFail(int errorCode, String message) {
                headerListLayout.showNetError();
            }
        });
    }

    /** The picture the user chose in MainBgActivity, or the default one. */
    private void applyBackground() {
        String json = PreferenceUtils.getStringValue(Configs.KEY_MAIN_BG, "");
        // An empty stored value means nothing was chosen, so the default picture is used.
        MainBgModel model = StringUtils.isEmpty(json) ? null : JSON.parseObject(json, MainBgModel.class);
        if (model == null || model.getId() == MainBgActivity.BG_DEFAULT) {
            mainBgImg.setImageResource(R.drawable.bg_default_main_bg);
            headerListLayout.setMainBgTheme(false);
        } else {
            // A custom picture is a local file path kept in its own preference; any other chosen
            // picture loads from the model's URL.
            String path = model.getId() == MainBgActivity.BG_CUSTOM
                    ? PreferenceUtils.getStringValue(Configs.KEY_MAIN_BG_LOCAL_PATH, "") : model.getBgSrcUrl();
            GlideApp.with(this).load(path).into(mainBgImg);
            // The theme flag is true whenever a chosen picture, rather than the default, is shown.
            headerListLayout.setMainBgTheme(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardEvent(CardEvent event) {
        // initCardView makes the cards anew, so the theme and listeners are applied again after it
        // and the data is reloaded to fill them. Wiring before this call would leave the new cards
        // without listeners.
        headerListLayout.initCardView();
        applyBackground();
        wireCards();
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBgEvent(MainBgEvent event) {
        // Only the picture changes here; the data is not reloaded.
        applyBackground();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUsageEvent(RefreshUsageEvent event) {
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // A login changes whether the ranking card shows a guide or real data, so everything is
        // reloaded.
        loadData();
    }

    @Override
    protected String showTitleBar() {
        return "";
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }
}
