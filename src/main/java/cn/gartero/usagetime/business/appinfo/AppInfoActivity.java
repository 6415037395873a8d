/*
 * Shows one app's usage for one day: the entry points put a package name and a date string into
 * the Intent, initContent loads that day's record in the background, and onLoadData fills the
 * header and starts the average, seven-day trend and hourly chart tasks. onLoadData also parses a
 * fetched HTML page for category, author and rating, shows the last two, and inserts a row into
 * the cloud AppInfo table when none exists for the package. Each onResume reloads the usage limit
 * and category labels, so edits made on other screens appear on return. The loaded record (model),
 * the limit, the category and the category list are fields shared between these tasks and the
 * click handlers.
 */
package cn.gartero.usagetime.business.appinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.LeanCloudDB;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.business.category.dialog.CategoryDialog;
import cn.gartero.usagetime.business.limit.AddLimitActivity;
import cn.gartero.usagetime.dao.StatisticUtils;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.history.service.HistoryService;
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.usagetime.model.UsageHourModel;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.service.UsageTimeService;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.FilterUtils;
import cn.gartero.usagetime.utils.LocaleUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.view.MyMarkerView;
import cn.gartero.usagetime.view.barchart.BarChartView;
import cn.gartero.usagetime.web.UsageTimeWebActivity;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.CollectionUtils;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;
import cn.gartero.wxhlib.view.CommonDialog;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Screen fields are filled by initView; data fields (model, limitModel, categoryModel,
 * categoryModels, usageStatsModels) are written by background tasks on completion and read by the
 * listeners and chart formatters.
 */
public class AppInfoActivity extends BaseActivity {
    private ImageView appIconImg;
    private TextView appNameTv;
    private TextView sysLabelTv;
    private TextView appTimeTv;
    private TextView lastUsageTime;
    private ImageView appFilterImg;
    private ViewGroup bannerContainer;
    private String pkgName;
    private TextView launchCountTv;
    private TextView notificationCountTv;
    /**
     * Mirrors whether the package is in FilterUtils' filter list; setFilterImg sets it after
     * loading, and the filter icon click flips it together with the list.
     */
    private boolean isFilter = false;
    private TextView averageDayTimeTv;
    private BarChartView barChartView;
    private LinearLayout appInfoLayout;
    private TextView usageTv;
    private TextView categoryTv;
    private TextView authorTv;
    private TextView commentStarTv;
    private FrameLayout appCategoryLayout;
    private TextView limitDescTv;
    private TextView limitTv;
    private FrameLayout usageLimitLayout;
    private LineChart trendChart;
    private CardView trendCardView;
    private TextView errorTipTv;
    /**
     * The seven-day list behind the trend chart; the x-axis formatter indexes it by entry
     * position, so it must be stored before chart data is set.
     */
    private List<UsageStatsModel> usageStatsModels;
    @Deprecated
    public static final String KEY_APP_USAGE = "key_app_usage";
    public static final String KEY_PKG_NAME = "key_pkg_name";
    /**
     * Holds a date in UsageStateDAO.recordDateFormat; onLoadData compares it to today's date and
     * GetUsageHourDetailData parses it back into a Date.
     */
    public static final String KEY_DATE_STR = "key_date_str";
    /**
     * Extra key under which gotoUsageLimitPage passes the current limit model (possibly null) to
     * AddLimitActivity.
     */
    public static final String KEY_USAGE_LIMIT = "key_usage_limit";
    /**
     * Task key for the trend and hourly chart loads, kept apart from the className key used by the
     * other tasks.
     */
    private static final String ShowDataTask = "showDataTask";


    /**
     * The requested day; onLoadData and GetUsageHourDetailData read it after initContent copies it
     * from the Intent.
     */
    private String dateStr;
    /**
     * Set once the day's record loads; the chart tasks, limit text and click handlers read its
     * package name and total time.
     */
    private UsageStatsModel model;
    private UsageLimitModel limitModel;

    /**
     * 跳转入口
     *
     * @param context context
     * @param pkgName pkgName
     */
    public static void startAppInfo(Context context, String pkgName) {
        // Formats now with the same pattern onLoadData uses for its "today" check, so this entry
        // opens in the recent view with the trend card shown.
        startAppInfo(context, pkgName, UsageStateDAO.recordDateFormat.format(new Date()));
    }

    /**
     * 跳转入口
     *
     * @param context context
     * @param pkgName pkgName
     * @param dateStr 日期
     */
    public static void startAppInfo(Context context, String pkgName, String dateStr) {
        Intent intent = new Intent(context, AppInfoActivity.class);
        intent.putExtra(KEY_PKG_NAME, pkgName);
        intent.putExtra(KEY_DATE_STR, dateStr);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_app_info;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.historyMainColor);
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.appDetails);
    }

    @Override
    protected void initView() {
        appIconImg = findViewById(R.id.appIcon);
        appNameTv = findViewById(R.id.appName);
        sysLabelTv = findViewById(R.id.sysLabelTv);
        appTimeTv = findViewById(R.id.appTime);
        lastUsageTime = findViewById(R.id.lastUsageTime);
        appFilterImg = findViewById(R.id.filterImg);
        bannerContainer = findViewById(R.id.bannerContainer);
        launchCountTv = findViewById(R.id.launchCount);
        notificationCountTv = findViewById(R.id.notificationCountTv);
        averageDayTimeTv = findViewById(R.id.averageDayTime);
        barChartView = findViewById(R.id.barChartView);
        appInfoLayout = findViewById(R.id.appInfoLayout);
        usageTv = findViewById(R.id.usageTv);
        categoryTv = findViewById(R.id.categoryTv);
        authorTv = findViewById(R.id.authorTv);
        commentStarTv = findViewById(R.id.commentStarTv);
        usageLimitLayout = findViewById(R.id.usageLimitLayout);
        limitTv = findViewById(R.id.limitTv);
        limitDescTv = findViewById(R.id.limitDescTv);
        appCategoryLayout = findViewById(R.id.appCategoryLayout);
        trendCardView = findViewById(R.id.trendCardView);
        errorTipTv = findViewById(R.id.errorTipTv);
        initLineChart();
        // Outside a Chinese locale the limit entry becomes INVISIBLE, which keeps its space, while
        // the category entry is GONE, which removes it from the layout.
        if (!LocaleUtils.isZH()) {
            usageLimitLayout.setVisibility(View.INVISIBLE);
            appCategoryLayout.setVisibility(View.GONE);
        }
        setTitleBarColor(R.color.historyMainColor);

    }


    @Override
    protected void initContent() {
        // With no package name the screen shows an error and loads nothing; onResume checks the
        // same field, so the limit and category tasks are skipped too.
        pkgName = getIntent().getStringExtra(KEY_PKG_NAME);
        if (StringUtils.isEmpty(pkgName)) {
            showToast("发生错误，请稍后再试");
            return;
        }
        dateStr = getIntent().getStringExtra(KEY_DATE_STR);
        // Loading runs in the background; onLoadData only runs from this task's onPostExecute once
        // exactly one record is found.
        UTTaskUtils.runTask(className, new GetUsageModelTask(pkgName, dateStr));
        initTitleBarColor(pkgName);
    }



    private void initTitleBarColor(String pkgName) {

    }

    private void onLoadData(UsageStatsModel statsModel) {
        model = statsModel;
        appIconImg.setImageDrawable(PackageUtils.getAppIcon(statsModel.getPackageName()));
        appNameTv.setText(statsModel.getAppName());
        if (PackageUtils.isSystemApp(statsModel.getPackageName())) {
            sysLabelTv.setVisibility(View.VISIBLE);
        } else {
            sysLabelTv.setVisibility(View.GONE);
        }
        // A dateStr equal to today's formatted date means the recent view; any other date gets the
        // date appended to the title in full-width brackets, and the seven-day trend card is
        // hidden.
        if (UsageStateDAO.recordDateFormat.format(new Date()).equals(dateStr)) {
            // 查看最近
            setTitleText(statsModel.getAppName());
        } else {
            // 查看指定日期
            setTitleText(statsModel.getAppName() + "（" + dateStr + "）");
            trendCardView.setVisibility(View.GONE);
        }
        // 汇总时长大于9小时或属于已知异常应用时显示错误提示
        if (statsModel.getTotalTimeInFor() > 9 * 60 * 60 * 1000 || StatisticUtils.DirtyPkgNames.contains(statsModel.getPackageName())) {
            errorTipTv.setVisibility(View.VISIBLE);
            errorTipTv.setOnClickListener(v -> {
                errorTipTv.setVisibility(View.GONE);
            });
        }

        appTimeTv.setText(PackageUtils.getAppUsageTime(statsModel.getTotalTimeInFor()));
        lastUsageTime.setText(DateFormatUtils.getTime(statsModel.getLastTimeUsed()));
        launchCountTv.setText(getString(R.string.times, statsModel.getLaunchCount()));
        notificationCountTv.setText(getString(R.string.notificationNum2, statsModel.getNotificationCount()));
        setFilterImg();
        removeBannerLayout();
        // The average, trend and hourly tasks all read the package name from model, which is
        // assigned at the top of this method, so they are started only after that assignment.
        UTTaskUtils.runTask(className, new GetAverageTimeTask(statsModel.getPackageName()));
        // 加载画折线图的数据
        UTTaskUtils.runTask(ShowDataTask, new GetSevenUsageData());

        // 获取每小时使用详情
        UTTaskUtils.runTask(ShowDataTask, new GetUsageHourDetailData());
        // 查询数据，从豌豆荚
        UsageTimeApi.getInstance().getAppInfoFromWandoujia(statsModel.getPackageName(), new CallBack<String>() {
            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onSuccess(String result) {
                // Each element with itemprop "SoftwareApplicationCategory" adds the text of its
                // first child plus a comma, so two categories give "A,B," with a trailing comma,
                // and none gives an empty string.
                Document doc = Jsoup.parse(result);
                Elements elementsByAttribute = doc.getElementsByAttributeValue("itemprop", "SoftwareApplicationCategory");
                String classStr = "";
                for (Element element : elementsByAttribute) {
                    List<Node> nodes = element.childNodes();
                    TextNode textNode = (TextNode) nodes.get(0);
                    classStr += textNode.text() + ",";
                }

                // Every itemprop "name" text is only logged here; the author is read further down
                // from the second such element.
                Elements author = doc.getElementsByAttributeValue("itemprop", "name");
                for (Element element : author) {
                    List<Node> nodes = element.childNodes();
                    TextNode textNode = (TextNode) nodes.get(0);
                    MyLogger.i(textNode.text());
                }
                // The author is the text of the first child of the second itemprop="name" element;
                // a page without it, or without a rating, shows and stores neither.
                Element starElement = doc.getElementsByClass("item love").first();
                if (author.size() < 2 || starElement == null || starElement.getElementsByTag("i").first() == null) {
                    return;
                }
                String authorStr = ((TextNode) author.get(1).childNodes().get(0)).text();
                authorTv.setText(authorStr);

                String commentStar = starElement.getElementsByTag("i").first().text();
                commentStarTv.setText(commentStar);

                // The cloud row is looked up by package name and saved only when the lookup
                // returns no rows; a null list is treated like an empty one, and an existing row
                // is never updated.
                AVQuery<AVObject> avQuery = new AVQuery<>(LeanCloudDB.AppInfo.table);
                avQuery.whereEqualTo(LeanCloudDB.AppInfo.pkgName, statsModel.getPackageName());
                // The category string is copied into a new local because the anonymous callback
                // can only capture locals that are effectively final.
                String finalClassStr = classStr;
                avQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        if (list == null || list.size() == 0) {
                            // save
                            AVObject appInfo = new AVObject(LeanCloudDB.AppInfo.table);// 创建 AVObject 对象
                            appInfo.put(LeanCloudDB.AppInfo.pkgName, statsModel.getPackageName());// 设置包名
                            appInfo.put(LeanCloudDB.AppInfo.appName, statsModel.getAppName());// 设置名称
                            appInfo.put(LeanCloudDB.AppInfo.classStr, finalClassStr);// 设置类别
                            appInfo.put(LeanCloudDB.AppInfo.author, authorStr);// 设置作者
                            appInfo.put(LeanCloudDB.AppInfo.commentStar, commentStar);// 设置星级
                            appInfo.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    // The save result is only logged; nothing on screen depends on
                                    // it.
                                    MyLogger.e(e);
                                }
                            });

                        }
                    }
                });

            }
        });
    }

    /**
     * Binds hourly buckets to the bar chart; the click callback gives a bucket position, used to
     * look up that hour's range, and an entry carrying its total time.
     */
    private void fillHourBarCharView(List<UsageHourModel> hourModels) {

        barChartView.setHourData(hourModels, (position, chartEntry) -> {
            MyLogger.i("chartEntry:" + chartEntry.toString() + "， model.timeStamp:" + model.getTimeStamp());
            UsageHourModel hourModel = hourModels.get(position);
            // The current hour as formatted by hourDateFormat; a bucket with zero time that starts
            // after it hides the usage label instead of showing a zero.
            int endTime = Integer.parseInt(DateFormatUtils.hourDateFormat.format(new Date()));
            if (chartEntry.getTotalTime() == 0 && hourModel.getRangeStartHour() > endTime) {
                usageTv.setVisibility(View.GONE);
            } else {
                usageTv.setVisibility(View.VISIBLE);
                // Chinese text puts the period before the hour, as 上午9时--上午10时, while other
                // locales put it after, as "9 AM -- 10 AM", followed by the formatted duration.
                String prefixStartHour = getPrefixHourDesc(hourModel.getRangeStartHour());
                String prefixEndHour = getPrefixHourDesc(hourModel.getRangeEndHour());
                String desc;
                if (LocaleUtils.isZH()) {
                    desc = prefixStartHour + hourModel.getRangeStartHour() +
                            "时--" + prefixEndHour + hourModel.getRangeEndHour() +
                            "时";
                } else {
                    desc = hourModel.getRangeStartHour() + prefixStartHour + " -- " + hourModel.getRangeEndHour()
                            + prefixEndHour;
                }
                usageTv.setText(desc + " " + PackageUtils.getAppUsageTime(chartEntry.getTotalTime()));

            }
        });


    }

    /**
     * Hours 0 to 11 count as morning and 12 and up as afternoon, e.g. 11 gives AM and 12 gives PM;
     * the English forms carry a leading space because they follow the number.
     */
    private String getPrefixHourDesc(int hour) {
        if (hour < 12) {
            return LocaleUtils.isZH()? "上午": " AM";
        }
        return LocaleUtils.isZH()? "下午": " PM";
    }

    /**
     * Hides the banner and clears the info layout's margins so the content takes the freed space;
     * the cast assumes the info layout sits in a FrameLayout.
     */
    private void removeBannerLayout() {
        if (bannerContainer == null || appInfoLayout == null) {
            return;
        }
        bannerContainer.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) appInfoLayout.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        appInfoLayout.setLayoutParams(lp);
    }

    private void setFilterImg() {
        // Reads the saved filter list to set both the icon and the isFilter flag, so the click
        // handler's first toggle starts from the stored state.
        if (FilterUtils.getInstance().getFilterList().contains(model.getPackageName())) {
            isFilter = true;
            appFilterImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
        } else {
            isFilter = false;
            appFilterImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
        }
    }


    @Override
    protected void initListeners() {
        // Each tap flips the flag, swaps the icon, adds or removes the package in the filter list
        // and shows a matching toast.
        appFilterImg.setOnClickListener(v -> {
            if (isFilter) {
                isFilter = false;
                appFilterImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_close));
                FilterUtils.getInstance().removeFilterInList(model.getPackageName());
                showToast(getString(R.string.closeFilter));
            } else {
                isFilter = true;
                appFilterImg.setImageDrawable(context.getDrawable(R.drawable.icon_filter_open));
                FilterUtils.getInstance().addFilterToList(model.getPackageName());
                showToast(getString(R.string.filterSuc));
            }
        });
        usageLimitLayout.setOnClickListener(v -> {
            // System apps get a toast and never reach the limit screen or the first-time dialog.
            if (PackageUtils.isSystemApp(model.getPackageName())) {
                showToast("系统应用无法添加限额");
                return;
            }
            // The first-time flag defaults to true and is set to false right after the dialog is
            // shown, whichever button is pressed, so the dialog appears at most once.
            if (PreferenceUtils.getBooleanValue(Configs.KEY_IS_FIRST_TIME_LIMIT, true)) {
                //首次添加加入弹窗提醒
                CommonDialog.showDialog(context,
                        "限额应用需要注意",
                        "1. 确保屏幕时间助手添加至手机白名单\n2. 该服务将会产生常驻通知，您可以在设置中关闭",
                        "知道了",
                        "如何添加",
                        new CommonDialog.Listener() {
                            @Override
                            public void onCancelClick() {
                                // The cancel callback opens a web page at
                                // Configs.config_add_phone_list_url instead of the limit screen;
                                // only the confirm callback continues to gotoUsageLimitPage.
                                Intent intent = new Intent(context, UsageTimeWebActivity.class);
                                intent.putExtra(UsageTimeWebActivity.KEY_URL, Configs.config_add_phone_list_url);
                                startActivity(intent);
                            }

                            @Override
                            public void onConfirmClick() {
                                gotoUsageLimitPage();
                            }
                        });
                PreferenceUtils.putBoolean(Configs.KEY_IS_FIRST_TIME_LIMIT, false);
            } else {
                gotoUsageLimitPage();
            }

        });
        appCategoryLayout.setOnClickListener(v -> {
            // The category list is loaded on the first tap only; GetCategoryTask stores it and
            // opens the dialog, and later taps reuse the stored list.
            if (categoryModels == null) {
                UTTaskUtils.runTask(className, new GetCategoryTask());
            }else {
                showCategoryDialog();
            }
        });
    }

    /**
     * limitModel comes from the last GetUsageLimitTask and is null when no limit is stored, in
     * which case the limit screen receives a null extra.
     */
    final void gotoUsageLimitPage() {
        Intent intent = new Intent(this, AddLimitActivity.class);
        intent.putExtra(KEY_PKG_NAME, model.getPackageName());
        intent.putExtra(KEY_USAGE_LIMIT, limitModel);
        startActivity(intent);
    }


    /**
     * Touch stays on so tapping a point shows MyMarkerView, while drag, scale and pinch zoom are
     * off, keeping the seven points fixed in view.
     */
    private void initLineChart() {
        trendChart = findViewById(R.id.trendChart);
        trendChart.getDescription().setEnabled(false);
        trendChart.setTouchEnabled(true);
        trendChart.setDragEnabled(false);
        trendChart.setScaleEnabled(false);
        trendChart.setPinchZoom(false);
        trendChart.setDrawGridBackground(false);
        // 图例
        Legend legend = trendChart.getLegend();
        legend.setEnabled(false);
        // 右侧
        YAxis axisRight = trendChart.getAxisRight();
        axisRight.setEnabled(false);
        // 自定义view->点击后显示的View
        trendChart.setDrawMarkers(true);
        trendChart.setNoDataText(getString(R.string.noData));
        trendChart.setNoDataTextColor(getResources().getColor(R.color.history_line_chart_x_text));
        MyMarkerView mv = new MyMarkerView(this, R.layout.view_line_chart_marker);
        mv.setChartView(trendChart);
        trendChart.setMarker(mv);

        // x轴
        XAxis xAxis = trendChart.getXAxis();
        xAxis.setTextColor(Color.parseColor("#6C7B8A"));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // The x value is an entry's list index, so the label is the stored day's date from
        // onlyDateFormat followed by 日.
        xAxis.setValueFormatter((value, axis) -> {
            // 设置x轴的值
            UsageStatsModel model = usageStatsModels.get((int) value);
            long timeStamp = model.getTimeStamp();
            return DateFormatUtils.onlyDateFormat.format(timeStamp) + "日";
        });
        xAxis.setEnabled(true);
        YAxis axis = trendChart.getAxisLeft();
        axis.setTextColor(Color.parseColor("#6C7B8A"));
        axis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Y values are minutes, so they are turned back into milliseconds for formatting: 90
        // becomes 90 * 60000 = 5,400,000 ms.
        axis.setValueFormatter((value, axis1) -> {
            long l = (long) (value * 60000);
            return PackageUtils.getAppUsageTime(l);
        });
        axis.setDrawGridLines(true);
        axis.setGridColor(getResources().getColor(R.color.weekDataChartLineColor));

        axis.setDrawAxisLine(false);
        // 最小值
        axis.setAxisMinimum(0f);

    }

    /**
     * The list is stored before chart data is set because the x-axis formatter reads it by index
     * while drawing.
     */
    public void setTrendChartData(List<UsageStatsModel> usageStatsModels) {
        this.usageStatsModels = usageStatsModels;
        // Forcing the label count to the list size gives one date label per day.
        trendChart.getXAxis().setLabelCount(usageStatsModels.size(), true);
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < usageStatsModels.size(); i++) {
            UsageStatsModel model = usageStatsModels.get(i);
            long totalTimeInFor = model.getTotalTimeInFor();
            // Milliseconds become minutes, e.g. 5,400,000 ms / 60,000 = 90, the unit the y-axis
            // formatter expects.
            float v = totalTimeInFor / (1000f * 60f);
            values.add(new Entry(i, v));
        }
        LineDataSet set = new LineDataSet(values, "");
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);

        set.setDrawCircles(true);
        set.setLineWidth(2.8f);
        set.setCircleRadius(4f);
        set.setCircleColorHole(getResources().getColor(R.color.appinfoTrendColor));
        set.setCircleColor(getResources().getColor(R.color.appinfoTrendColor));
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setColor(getResources().getColor(R.color.appinfoTrendColor));
        set.setDrawFilled(false);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setFillFormatter((dataSet, dataProvider) -> -10);
        set.setHighlightEnabled(true);
        // A zero-width highlight line with colour 0, which overrides the earlier rgb colour, means
        // a tap shows the marker without drawing a visible highlight line.
        set.setHighlightLineWidth(0f);
        set.setHighLightColor(0);
        LineData data = new LineData(set);
        data.setValueTextSize(9f);
        data.setDrawValues(false);
        trendChart.setData(data);
        trendChart.invalidate();
    }

    /**
     * Loads the app's record for the given date; the task holds its own copies of the package and
     * date taken from the Intent.
     */
    class GetUsageModelTask extends UTTaskUtils.Task<UsageStatsModel> {
        private String pkgName;
        private String dateStr;

        public GetUsageModelTask(String pkgName, String date) {
            this.pkgName = pkgName;
            this.dateStr = date;
        }

        @Override
        protected UsageStatsModel doInBackground(Object... usageStatsModels) {
            List<UsageStatsModel> appInfo = HistoryService.INSTANCE.getAppUsage(dateStr, pkgName);
            // Only exactly one matching record counts as a result; none or several return null,
            // and the screen closes with a "no data" toast.
            if (CollectionUtils.isEmpty(appInfo) || appInfo.size() != 1) {
                return null;
            }
            return appInfo.get(0);
        }

        @Override
        protected void onPostExecute(UsageStatsModel model) {
            super.onPostExecute(model);
            if (model == null) {
                finish();
                showToast("暂无数据，请稍后再试");
            } else {
                onLoadData(model);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    class GetAverageTimeTask extends UTTaskUtils.Task<String> {
        private String pkgName;

        public GetAverageTimeTask(String pkgName) {
            this.pkgName = pkgName;
        }

        @Override
        protected String doInBackground(Object... voids) {
            // A null or empty average leaves the average text as it is; otherwise it is shown with
            // the 日均 prefix.
            return UsageTimeService.getInstance().getAverageSevenUsageTime(pkgName);
        }

        @Override
        protected void onPostExecute(String averageTime) {
            if (!StringUtils.isEmpty(averageTime)) {
                averageDayTimeTv.setText("日均" + averageTime);
            }

        }
    }

    /**
     * Reads the package from model, so it is started only from onLoadData after model is set.
     */
    class GetSevenUsageData extends UTTaskUtils.Task<List<UsageStatsModel>> {
        @Override
        protected List<UsageStatsModel> doInBackground(Object... voids) {
            return UsageTimeService.getInstance().getSevenUsageStatsData(model.getPackageName());
        }

        @Override
        protected void onPostExecute(List<UsageStatsModel> usageStatsModels) {
            super.onPostExecute(usageStatsModels);
            setTrendChartData(usageStatsModels);
        }
    }

    class GetUsageHourDetailData extends UTTaskUtils.Task<List<UsageHourModel>> {
        @Override
        protected List<UsageHourModel> doInBackground(Object... voids) {
            try {
                // 使用传进来的日期
                Date targetDate = UsageStateDAO.recordDateFormat.parse(dateStr);
                return UsageTimeService.getInstance().getAppUsageHourDetail(model.getPackageName(),
                        targetDate);
            } catch (Exception e) {
                MyLogger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<UsageHourModel> usageHourModels) {
            super.onPostExecute(usageHourModels);
            if (usageHourModels != null) {
                fillHourBarCharView(usageHourModels);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 刷新限额与分类信息
        if (!StringUtils.isEmpty(pkgName)) {
            // Both tasks rerun on every resume, including the first after initContent, so a limit
            // or category changed elsewhere is shown on return.
            UTTaskUtils.runTask(className, new GetUsageLimitTask());
            UTTaskUtils.runTask(className, new GetCategoryInfoTask());
        }

    }

    /**
     * categoryModel is the app's current category, replaced by a dialog choice; categoryModels is
     * the full list, loaded lazily on the first category tap.
     */
    private CategoryModel categoryModel;
    private List<CategoryModel> categoryModels;

    class GetUsageLimitTask extends UTTaskUtils.Task<UsageLimitModel> {

        @Override
        protected UsageLimitModel doInBackground(Object... voids) {
            return UsageStateDAO.getInstance().queryUsageLimit(pkgName);
        }

        @Override
        protected void onPostExecute(UsageLimitModel model) {
            super.onPostExecute(model);
            // The limit is stored before the model check so gotoUsageLimitPage can pass it even
            // when the text is not updated.
            limitModel = model;
            // Without the day's model (none was found) the screen is closing.
            if (AppInfoActivity.this.model == null) {
                return;
            }
            // A limit of 0 counts as no limit. With a limit of 3,600,000 ms and a day total of
            // 4,500,000 ms the text reads 超出 with 900,000 ms formatted; at or under the limit it
            // reads 剩余 with the remainder.
            if (limitModel != null && limitModel.getUsageLimit() != 0) {
                limitDescTv.setText("限额" + PackageUtils.getAppUsageTime(limitModel.getUsageLimit()));
                limitTv.setVisibility(View.VISIBLE);
                if (AppInfoActivity.this.model.getTotalTimeInFor() > limitModel.getUsageLimit()) {
                    // 超出
                    limitTv.setTextColor(getResources().getColor(R.color.chartColor4));
                    limitTv.setText("超出" + PackageUtils.getAppUsageTime(AppInfoActivity.this.model.getTotalTimeInFor() - limitModel.getUsageLimit()));
                } else {
                    // 剩余
                    limitTv.setTextColor(getResources().getColor(R.color.color_6b6a70));
                    limitTv.setText("剩余" + PackageUtils.getAppUsageTime(limitModel.getUsageLimit() - AppInfoActivity.this.model.getTotalTimeInFor()));
                }
            } else {
                limitDescTv.setText("添加限额");
                limitTv.setTextColor(getResources().getColor(R.color.color_6b6a70));
                limitTv.setVisibility(View.GONE);
            }
        }
    }

    class GetCategoryInfoTask extends UTTaskUtils.Task<CategoryModel> {

        @Override
        protected CategoryModel doInBackground(Object... voids) {
            return UsageStateDAO.getInstance().getCategoryByPkgName(pkgName);
        }

        @Override
        protected void onPostExecute(CategoryModel model) {
            super.onPostExecute(model);
            categoryModel = model;
            if (categoryTv != null) {
                // A category counts as set only with an id above zero and a non-empty name;
                // anything else shows the 选择分类 prompt.
                if (model != null && model.getCategoryId() > 0 && !StringUtils.isEmpty(model.getCategoryName())) {
                    categoryTv.setText(model.getCategoryName());
                } else {
                    categoryTv.setText("选择分类");
                }

            }
        }
    }

    private void showCategoryDialog() {
        // A null or empty list, such as a failed load, gives an error toast instead of an empty
        // dialog.
        if (categoryModels == null || categoryModels.size() == 0) {
            showToast("发生错误，请稍后再试");
            return;
        }
        CategoryDialog dialog = new CategoryDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog gets the full list and the current category, which it can use to mark the
        // existing choice.
        dialog.setModels(categoryModels, categoryModel);
        dialog.setDialogListener(new CategoryDialog.CategoryDialogListener() {
            @Override
            public void onItemChoose(CategoryModel model) {
                //选择某个条目
                categoryModel = model;
                UTTaskUtils.runTask(className, new UpdateCategoryTask());
            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show();
    }


    class GetCategoryTask extends UTTaskUtils.Task<List<CategoryModel>> {
        @Override
        protected List<CategoryModel> doInBackground(Object... voids) {
            return UsageStateDAO.getInstance().getCategories();
        }

        @Override
        protected void onPostExecute(List<CategoryModel> models) {
            super.onPostExecute(models);
            // The loaded list is kept for later taps, then shown at once, so the first tap opens
            // the dialog after loading.
            categoryModels = models;
            showCategoryDialog();

        }
    }

    class UpdateCategoryTask extends UTTaskUtils.Task<Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress shown here is hidden in onPostExecute once the write finishes.
            showProgress("设置中...");
        }

        @Override
        protected Void doInBackground(Object... voids) {
            // Writes the chosen category for the loaded package; the label and the success toast
            // follow only after this returns.
            UsageStateDAO.getInstance().updateAppCategory(model.getPackageName(), categoryModel);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgress();
            if (categoryTv != null) {
                categoryTv.setText(categoryModel.getCategoryName());
            }
            showToast("设置成功");
        }
    }


}
