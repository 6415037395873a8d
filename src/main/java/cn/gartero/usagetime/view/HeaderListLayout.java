/*
 * Builds the main screen's header inside this LinearLayout: it inflates its children, then after
 * inflation wires views, click handlers and a number format. Today's usage time is shown as hour
 * and minute text that background threads count up, posting each step to a handler on the UI
 * thread that writes the TextViews. A column of optional cards is built from the application's
 * card list, and later calls pass data, theme and click listeners only to the cards that exist.
 * History data feeds a line chart and a table that flip into each other, and card taps reach a
 * host through HeaderListListener.
 */
package cn.gartero.usagetime.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.adapter.AppTypeAdapter;
import cn.gartero.usagetime.adapter.Card7TrendListAdapter;
import cn.gartero.usagetime.business.card.AppCategoryCardView;
import cn.gartero.usagetime.business.card.FragmentCardView;
import cn.gartero.usagetime.business.card.LockGuideCardView;
import cn.gartero.usagetime.business.card.PieChartCardView;
import cn.gartero.usagetime.business.card.RankingCardView;
import cn.gartero.usagetime.business.card.ShortcutCardView;
import cn.gartero.usagetime.business.card.UsageTimeCardView;
import cn.gartero.usagetime.business.card.UseTipCardView;
import cn.gartero.usagetime.business.card.WeekReportGuideCardView;
import cn.gartero.usagetime.business.weekreport.WeekReportHelperKt;
import cn.gartero.usagetime.history.HistoryActivity;
import cn.gartero.usagetime.model.CardModel;
import cn.gartero.usagetime.model.HistoryDataModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.model.UsageTypeModel;
import cn.gartero.usagetime.model.api.response.UpdateRankingRes;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.LocaleUtils;
import cn.gartero.usagetime.utils.OverturnAnimUtil;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.usagetime.web.UsageTimeShareWebActivity;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.StringUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HeaderListLayout extends LinearLayout {

    /**
     * Message code in Message.what; the handler writes the message's int payload into the minute
     * TextView.
     */
    public static final int MSG_UPDATE_MIN = 1;

    public static final int MSG_UPDATE_HOUR = 2;

    /**
     * Total count-up time in ms, split evenly into steps, e.g. a target of 45 minutes gives 1500 /
     * 45 = 33 ms per step.
     */
    public static final int MIN_ANIM_DURATION = 1500;

    /**
     * Same for hours, e.g. a target of 3 gives 800 / 3 = 266 ms per step.
     */
    public static final int HOUR_ANIM_DURATION = 800;

    private TextView minTv, hourTv;
    private TextView minUnitTv, hourUnitTv;

    /**
     * Created in initView on the inflating thread, so its messages are handled there and may touch
     * views.
     */
    private HeaderLayoutHandler layoutHandler;
    /**
     * Current minute count-up thread; replaced on each new value so at most one is tracked.
     */
    private MinTvAnim minTvAnim;
    private HourTvAnim hourTvAnim;

    private LinearLayout parentLayout;

    private TextView launchAppNumTv;

    private LineChart trendChart;
    private RecyclerView trendTableRv;

    private TextView rankTv;
    private ImageView rankImg;
    private LinearLayout rankLayout;

    private SwipeRefreshLayout refreshLayout;

    private CardView usagetimeLayout, launchCountLayout, average7layout, trendChartLayout, trendTableLayout, adLayout;

    private ImageView shareImg;

    private TextView unlockTv;
    private TextView notificationTv;
    private LinearLayout notificationLayout;
    private LinearLayout unlockLayout;

    private TextView usagetimeMoreTv;
    private LinearLayout utCard;
    private ImageView bgImg;
    private TextView standbyTimeTv;

    /**
     * Built in initData; the pattern groups by three with at least one digit, e.g. 1234567 becomes
     * "1,234,567" and 0 becomes "0".
     */
    protected DecimalFormat decimalFormat;

    HeaderListListener headerListListener;

    private Context context;

    private LinearLayout scrollLayout;
    private TextView tableTv;
    private TextView tableChartTv;

    private WeekReportGuideCardView weekReportGuideCardView;
    private FragmentCardView fragmentCardView;

    private RankingCardView rankingCardView;
    private TextView weekTv;
    /**
     * Holds the list as setTrendChartData reversed it; the x-axis formatter reads dates from it by
     * x index.
     */
    private LinkedList<HistoryDataModel> usageDateModels;
    private PieChartCardView pieChartCardView;
    private UsageTimeCardView usageTimeCardView;
    private AppCategoryCardView categoryCardView;
    private ShortcutCardView shortcutCardView;
    private LockGuideCardView lockGuideCardView;
    private UseTipCardView tipCardView;
    /**
     * Last value passed to setMainBgTheme.
     */
    private boolean isTheme;

    public HeaderListLayout(Context context) {
        super(context);
        init(context);
    }

    public HeaderListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Copies the right-bottom config's url, title and share fields into the web page intent; only
     * the entry listener calls it, and that listener is set only while the config is non-null.
     */
    private void gotoRBUrl(){
        Intent intent = new Intent(context, UsageTimeShareWebActivity.class);
        intent.putExtra(UsageTimeShareWebActivity.KEY_URL, Configs.rightBottomConfig.getUrl());
        intent.putExtra(UsageTimeShareWebActivity.KEY_TITLE, Configs.rightBottomConfig.getTitle());
        intent.putExtra(UsageTimeShareWebActivity.KEY_SHARE_TYPE, Configs.rightBottomConfig.getShareType());
        intent.putExtra(UsageTimeShareWebActivity.KEY_SHARE_URL, Configs.rightBottomConfig.getShareUrl());
        intent.putExtra(UsageTimeShareWebActivity.KEY_SHARE_IMG_URL, Configs.rightBottomConfig.getShareImgUrl());
        context.startActivity(intent);
    }

    /**
     * Inflates layout_main_header with this view as root so the children are attached here;
     * lookups happen later in onFinishInflate.
     */
    private void init(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_main_header,this);
    }

    /**
     * With the background image on, utCard's own background is cleared so the image shows through;
     * otherwise only the image is hidden and utCard keeps its background.
     */
    private void initBg(){
        if(Configs.MainBgConfig.showImg){
            bgImg.setVisibility(VISIBLE);
            utCard.setBackground(null);
        }else {
            bgImg.setVisibility(GONE);
        }
    }

    /**
     * Runs last in onFinishInflate.
     */
    private void initData(){
        ViewConfiguration conf = ViewConfiguration.get(context);

        decimalFormat = new DecimalFormat("###,###,##0");
    }

    /**
     * Must run after initView, since every listener here is set on a view that initView looked up.
     */
    private void initEvent(){
        // Both labels use a 400 ms Y rotation with the two layouts in opposite order, so one label
        // turns the chart to the table and the other turns it back.
        tableTv.setOnClickListener(v -> OverturnAnimUtil.rotationY(trendChartLayout, trendTableLayout, 400));
        tableChartTv.setOnClickListener(v -> OverturnAnimUtil.rotationY(trendTableLayout, trendChartLayout, 400));

        setUsagetimeLayoutListener();
        setLaunchCountListener();
        setHistoryDateListener();
        // Taps are ignored while no listener is set.
        notificationLayout.setOnClickListener(v -> {
            if (headerListListener != null) {
                headerListListener.onNotificationLayoutClick();
            }
        });
    }

    /**
     * Touch stays on so taps can highlight a point and show the marker, while drag, scale and
     * pinch zoom are off so the chart never moves.
     */
    private void initLineChart(){
        trendChart = findViewById(R.id.trendChart);
        Description description = trendChart.getDescription();
        description.setEnabled(false);
        trendChart.setTouchEnabled(true);
        trendChart.setDragEnabled(false);
        trendChart.setScaleEnabled(false);
        trendChart.setPinchZoom(false);
        trendChart.setDrawGridBackground(false);
        Legend legend = trendChart.getLegend();
        legend.setEnabled(false);
        trendChart.getAxisRight().setEnabled(false);
        trendChart.setDrawMarkers(true);

        trendChart.setNoDataText(context.getString(R.string.noData));
        trendChart.setNoDataTextColor(getResources().getColor(R.color.white));

        MyMarkerView markerView = new MyMarkerView(context, R.layout.view_line_chart_marker);
        markerView.setChartView(trendChart);
        trendChart.setMarker(markerView);

        XAxis xAxis = trendChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // Maps an x value to the date of the entry at that index; before any data is set, or for
        // an index outside the list, the exception is logged and the label is empty.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                try {
                    return DateFormatUtils.formatOnlyDateByLocal(usageDateModels.get((int) value).getDate().getTime());
                }catch (Exception e){
                    MyLogger.e(e);
                    return "";
                }
            }
        });
        xAxis.setEnabled(true);

        // Only the left axis draws, since the right one is disabled above.
        YAxis yAxis = trendChart.getAxisLeft();
        yAxis.setTextColor(context.getResources().getColor(R.color.main_card_trend_chart_y_color));
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawAxisLine(false);
    }

    /**
     * Called from onFinishInflate, so every findViewById here sees the inflated children.
     */
    private void initView(){
        // Handler's no-argument constructor binds to the current thread's Looper, which makes
        // count-up messages run on this thread.
        layoutHandler = new HeaderLayoutHandler(this);
        parentLayout = findViewById(R.id.parentLayout);
        hourTv = findViewById(R.id.hourTv);
        hourUnitTv = findViewById(R.id.hourUnitTv);
        minTv = findViewById(R.id.minTv);
        minUnitTv = findViewById(R.id.minUnitTv);
        launchAppNumTv = findViewById(R.id.launchAppNum);

        initRankLayout();

        shareImg = findViewById(R.id.shareImg);
        // The share icon shows only in a Chinese locale.
        if( !LocaleUtils.isZH()){
            shareImg.setVisibility(View.GONE);
        }
        initLineChart();
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.mainColor);

        trendChartLayout = findViewById(R.id.trendChartLayout);
        trendTableLayout = findViewById(R.id.trendTableLayout);

        unlockTv = findViewById(R.id.unlockTv);
        notificationTv = findViewById(R.id.notificationTv);
        notificationLayout = findViewById(R.id.notificationLayout);
        unlockLayout = findViewById(R.id.unlockLayout);
        standbyTimeTv = findViewById(R.id.standbyTimeTv);
        tableTv = findViewById(R.id.tableTv);
        tableChartTv = findViewById(R.id.tableChartTv);

        trendTableRv = findViewById(R.id.trendTableRv);
        // Vertical scrolling is turned off in the manager, so the table never scrolls by itself.
        trendTableRv.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        trendTableRv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, 1,
                getResources().getColor(R.color.main_card_trend_list_line),0,0));
        usagetimeMoreTv = findViewById(R.id.usagetimeMoreTv);

        usagetimeLayout = findViewById(R.id.usagetimeLayout);
        launchCountLayout = findViewById(R.id.launchCountLayout);
        average7layout = findViewById(R.id.average7layout);
        utCard = findViewById(R.id.utCard);
        bgImg = findViewById(R.id.bgImg);
        weekTv = findViewById(R.id.weekTv);
        // initBg needs utCard and bgImg, which are found just above.
        initBg();
        // Needs parentLayout from the top of this method.
        initCardView();

        adLayout = findViewById(R.id.adLayout);

        scrollLayout = findViewById(R.id.scrollLayout);
    }

    /**
     * An old thread is interrupted first; its sleep then throws, the catch logs it and the old
     * thread ends without posting its final value, so two counters never write the same TextView.
     */
    private void startHourAnim(int value){
        if(hourTvAnim != null){
            hourTvAnim.interrupt();
            hourTvAnim = null;
        }

        // Zero is written at once because the thread's constructor divides the duration by the
        // target value.
        if(value == 0){
            hourTv.setText("0");
            return;
        }

        hourTvAnim = new HourTvAnim(value);
        hourTvAnim.start();
    }

    /**
     * Same as startHourAnim, for the minute text.
     */
    private void startMinAnim(int value){
        if(minTvAnim != null){
            minTvAnim.interrupt();
            minTvAnim = null;
        }

        if(value == 0){
            minTv.setText("0");
            return;
        }

        minTvAnim = new MinTvAnim(value);
        minTvAnim.start();
    }

    public TextView getHourTv(){
        return hourTv;
    }

    public TextView getMinTv() {
        return minTv;
    }

    /**
     * Shows the right-bottom entry while the remote config asks for it; a tap opens its page.
     */
    public void initRightBottomEntry(){
        TextView entry = findViewById(R.id.rbEntryTv);
        // Both the flag and a non-null config are needed; otherwise the entry is hidden.
        if (Configs.configShowMainRBUrl && Configs.rightBottomConfig != null) {
            entry.setText(Configs.rightBottomConfig.getDesc());
            entry.setVisibility(VISIBLE);
            entry.setOnClickListener(v -> gotoRBUrl());
        } else {
            entry.setVisibility(GONE);
        }
    }

    public SwipeRefreshLayout getRefreshLayout(){
        return refreshLayout;
    }

    /**
     * The null check covers calls made before inflation finishes.
     */
    public void hideNotificationLayout(){
        if(notificationLayout != null){
            notificationLayout.setVisibility(View.GONE);
        }
    }

    public void hideUnlockLayout(){
        if(unlockLayout != null){
            unlockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the column first, so a second call rebuilds every card from the current order rather
     * than appending; new card views start without a theme until setMainBgTheme runs.
     */
    public void initCardView(){
        parentLayout.removeAllViews();
        // The optional week report guide always comes first, and removes itself when its listener
        // fires.
        if(WeekReportHelperKt.showLastWeekReportGuideCardView()){
            weekReportGuideCardView = new WeekReportGuideCardView(getContext());
            weekReportGuideCardView.setWeekReportGuideCardViewListener(() -> parentLayout.removeView(weekReportGuideCardView));
            parentLayout.addView(weekReportGuideCardView);
        }

        // Order follows UsageTimeApplication.cardsOrder; closed cards and tags matching no case
        // add nothing.
        for(CardModel model:UsageTimeApplication.cardsOrder){
            if(!model.isCardOpen()){
                continue;
            }

            switch (model.getCardTag()){
                case Configs.CARD_RANKING:
                    rankingCardView = new RankingCardView(getContext());
                    parentLayout.addView(rankingCardView);
                    break;

                case Configs.CARD_FRAGMENT:
                    fragmentCardView = new FragmentCardView(getContext());
                    parentLayout.addView(fragmentCardView);
                    break;

                case Configs.CARD_PIECHART:
                    pieChartCardView = new PieChartCardView(getContext());
                    parentLayout.addView(pieChartCardView);
                    break;

                case Configs.CARD_USAGETIME:
                    usageTimeCardView = new UsageTimeCardView(getContext());
                    parentLayout.addView(usageTimeCardView);
                    break;

                case Configs.CARD_CATEGORY:
                    // The category card is built only in a Chinese locale, so categoryCardView
                    // stays null elsewhere.
                    if(LocaleUtils.isZH()){
                        categoryCardView = new AppCategoryCardView(getContext());
                        parentLayout.addView(categoryCardView);
                    }
                    break;

                case Configs.CARD_SHORTCUT:
                    shortcutCardView = new ShortcutCardView(getContext());
                    parentLayout.addView(shortcutCardView);
                    break;

                case Configs.CARD_LOCK_GUIDE:
                    lockGuideCardView = new LockGuideCardView(getContext());
                    parentLayout.addView(lockGuideCardView);
                    break;
            }
        }

        // The tip card is always added, and last, which lets setMainBgTheme theme it without a
        // null check.
        tipCardView = new UseTipCardView(getContext());
        parentLayout.addView(tipCardView);
    }

    /**
     * A tap on the rank area opens HistoryActivity.
     */
    public void initRankLayout(){
        rankTv = findViewById(R.id.rankTv);
        rankImg = findViewById(R.id.rankImg);
        rankLayout = findViewById(R.id.rankLayout);
        rankLayout.setOnClickListener(v -> {
            Intent intent = new Intent(context, HistoryActivity.class);
            context.startActivity(intent);
        });
    }

    /**
     * Children are in place only once inflation finishes, so view lookup, listeners and formatting
     * all start here in that order.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initEvent();
        initData();
    }

    /**
     * Clears only the minute thread's flag; its loop exits at the next check and posts the target
     * value, so the text ends on the final number.
     */
    public void onStop(){
        if(minTvAnim != null){
            minTvAnim.running = false;
        }
    }

    /**
     * Does nothing outside a Chinese locale or when the category card is closed, matching the rule
     * in initCardView.
     */
    public void setAppTypeData(List<UsageTypeModel> list,AppTypeAdapter.Listener listener){
        if(!LocaleUtils.isZH() || categoryCardView == null){
            return;
        }

        // The sum of every item's usage time goes to the adapter's constructor; each call makes a
        // new adapter that replaces the old one.
        long totalTime = 0;
        for(UsageTypeModel model : list){
            totalTime += model.getUsagetimel();
        }

        AppTypeAdapter typeAdapter = new AppTypeAdapter(context, totalTime);
        categoryCardView.getAppTypeRv().setAdapter(typeAdapter);

        typeAdapter.addAllItems(list);
        typeAdapter.setListener(listener);
    }

    public void setHeaderListListener(HeaderListListener headerListListener) {
        this.headerListListener = headerListListener;
    }

    /**
     * A tap plays a 1 to 0.9 to 1 scale bounce over SCALE_DOWN_DURATION and tells the listener
     * only in onAnimationEnd, so the callback comes after the bounce.
     */
    public void setHistoryDateListener(){
        average7layout.setOnClickListener(v -> {
            final ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(average7layout,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f));

            scaleAnim.setDuration(SCALE_DOWN_DURATION);
            scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnim.start();
            // Added after start, but the animation ends on a later frame, so the end callback
            // still fires.
            scaleAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(headerListListener != null){
                        headerListListener.onAverage7Click();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
        });
    }

    /**
     * A null or empty value leaves the previous text.
     */
    public void setLaunchAppNum(String launchAppNum){
        if(launchAppNumTv == null || StringUtils.isEmpty(launchAppNum)){
            return;
        }
        launchAppNumTv.setText(launchAppNum);
    }

    /**
     * Same bounce as setHistoryDateListener; the click goes to onLaunchCountClick after the
     * animation ends.
     */
    public void setLaunchCountListener(){
        launchCountLayout.setOnClickListener(v -> {
            final ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(launchCountLayout,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f));

            scaleAnim.setDuration(SCALE_DOWN_DURATION);
            scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            scaleAnim.start();
            scaleAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(headerListListener != null){
                        headerListListener.onLaunchCountClick();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
        });
    }

    /**
     * Each optional card is themed only if initCardView built it.
     */
    public void setMainBgTheme(boolean isTheme) {
        this.isTheme = isTheme;

        if(categoryCardView != null){
            categoryCardView.setTheme(isTheme);
        }

        if(usageTimeCardView != null){
            usageTimeCardView.setTheme(isTheme);
        }

        if(pieChartCardView != null){
            pieChartCardView.setTheme(isTheme);
        }

        if(rankingCardView != null){
            rankingCardView.setTheme(isTheme);
        }

        if(fragmentCardView != null){
            fragmentCardView.setTheme(isTheme);
        }

        if(shortcutCardView != null){
            shortcutCardView.setTheme(isTheme);
        }

        if(weekReportGuideCardView != null){
            weekReportGuideCardView.setTheme(isTheme);
        }

        if(lockGuideCardView != null){
            lockGuideCardView.setTheme(isTheme);
        }

        tipCardView.setTheme(isTheme);

        // The five fixed cards swap between theme and plain drawables; the chart and the table
        // share one drawable in each mode.
        if(isTheme){
            usagetimeLayout.setBackgroundResource(R.drawable.bg_card_usagetime_theme);
            launchCountLayout.setBackgroundResource(R.drawable.bg_card_launchcount_theme);
            average7layout.setBackgroundResource(R.drawable.bg_card_averagetime_theme);
            trendTableLayout.setBackgroundResource(R.drawable.bg_card_7_trend_chart_theme);
            trendChartLayout.setBackgroundResource(R.drawable.bg_card_7_trend_chart_theme);
        }else {
            usagetimeLayout.setBackgroundResource(R.drawable.bg_card_usagetime);
            launchCountLayout.setBackgroundResource(R.drawable.bg_card_launchcount);
            average7layout.setBackgroundResource(R.drawable.bg_card_averagetime);
            trendTableLayout.setBackgroundResource(R.drawable.bg_card_7_trend_chart);
            trendChartLayout.setBackgroundResource(R.drawable.bg_card_7_trend_chart);
        }
    }

    public void setNotificationCount(String notificationNum){
        if(notificationTv == null || StringUtils.isEmpty(notificationNum)){
            return;
        }
        notificationTv.setText(notificationNum);
    }

    /**
     * No effect when the ranking card is closed; the same holds for the ranking data and error
     * setters below.
     */
    public void setRankingCardViewClick(OnClickListener clickListener){
        if(rankingCardView != null){
            rankingCardView.setOnClickListener(clickListener);
        }
    }

    public void setRankingData(UpdateRankingRes data){
        if(rankingCardView != null){
            rankingCardView.setData(data);
        }
    }

    public void setShareImgListener(View.OnClickListener listener){
        if(shareImg != null){
            shareImg.setOnClickListener(listener);
        }
    }

    /**
     * A null or empty list returns before logging or updating anything.
     */
    public void setTop5UsageStateData(List<UsageStatsModel> usageStatsModels) {
        if(usageStatsModels == null || usageStatsModels.size() == 0){
            return;
        }

        // Logs each item at info level under the tag "devtag" before the list goes to the usage
        // time card.
        for(UsageStatsModel model:usageStatsModels){
            MyLogger.i("devtag", "packageName:"+model.getPackageName() + ", usage total time:"+model.getTotalTimeInFor()
                    + ", timeStamp:"+model.getTimeStamp());
        }

        if(usageTimeCardView != null){
            usageTimeCardView.setData(usageStatsModels);
        }
    }

    /**
     * Reverses the caller's list itself, not a copy, so x = 0 plots what was the last element;
     * e.g. [A, B, C] becomes [C, B, A] with C leftmost, and passing the same list again flips it
     * back.
     */
    public void setTrendChartData(LinkedList<HistoryDataModel> dateModels){
        Collections.reverse(dateModels);
        usageDateModels = dateModels;
        XAxis xAxis = trendChart.getXAxis();
        // Forcing the count to the list size gives one label per point, each looked up by index in
        // usageDateModels.
        xAxis.setLabelCount(dateModels.size(), true);
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        for(int i=0; i<dateModels.size(); i++){
            HistoryDataModel dateModel = dateModels.get(i);
            // Usage is stored in ms and plotted in minutes, e.g. 5,400,000 ms gives 90.0.
            float itemValue =  dateModel.getUsageDateModel().getTotalUsageTime() / 60000.0f;
            Entry entry = new Entry(i, itemValue);
            yValues.add(entry);
        }

        LineDataSet set = new LineDataSet(yValues, "");
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        set.setDrawCircles(true);
        set.setLineWidth(2.8f);
        set.setCircleRadius(4f);
        set.setCircleColor(Color.WHITE);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setColor(Color.WHITE);
        set.setDrawFilled(true);
        set.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.bg_card_usagetime_trend_chart_color));
        set.setDrawHorizontalHighlightIndicator(false);
        // The fill reaches down to y = -10 rather than the line's lowest value.
        set.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10;
            }
        });

        // Highlight stays on so a tap shows the marker, but width 0 and color 0 make the highlight
        // line invisible; this color also replaces the one set earlier.
        set.setHighlightEnabled(true);
        set.setHighlightLineWidth(0);
        set.setHighLightColor(0);
        LineData data = new LineData(set);
        data.setValueTextSize(9f);
        data.setDrawValues(false);
        trendChart.setData(data);
        // Both axes animate over 2000 ms, and invalidate redraws with the new data.
        trendChart.animateXY(2000, 2000);
        trendChart.invalidate();

        // the table shows the latest five days, newest first
        LinkedList<HistoryDataModel> trendList = new LinkedList<>();
        // Walks the reversed list from its end, so the rows are the first five elements of the
        // list as passed in; later passes of the loop add nothing once five are taken.
        for(int j= dateModels.size()-1; j>=0; j--){
            HistoryDataModel model = dateModels.get(j);
            if(trendList.size() < 5){
                trendList.add(model);
            }
        }

        Card7TrendListAdapter listAdapter = new Card7TrendListAdapter(context, trendList);
        trendTableRv.setAdapter(listAdapter);
        // The table starts fully transparent so the chart is the face shown until a flip.
        trendTableLayout.setAlpha(0);
    }

    /**
     * The unlock row is shown only when a non-empty value arrives; hideUnlockLayout hides it
     * again.
     */
    public void setUnlock(String unlock){
        if(unlockTv == null || StringUtils.isEmpty(unlock)){
            return;
        }
        unlockLayout.setVisibility(View.VISIBLE);
        unlockTv.setText(unlock);
    }

    public void setUsageDay(String usageDay){
        if(tipCardView != null){
            tipCardView.setUsageDayContent(usageDay);
        }
    }

    public void setUsageTimeMoreListener(OnClickListener onClickListener){
        if(usageTimeCardView != null){
            usageTimeCardView.setMoreTvClickListener(onClickListener);
        }
    }

    /**
     * The value is in minutes; hours and minutes are both truncated, e.g. 135.7 gives 2 and 15,
     * 59.9 gives 0 and 59, and 120.5 gives 2 and 0 so only hours show.
     */
    public void setUsageTimeTv(float fValue){
        int hourValue = (int) (fValue / 60.0f);
        int minValue = (int) (fValue % 60.0f);

        // Under an hour only the minutes show, at 45sp. Whole hours show only hours. Mixed values
        // show both, with minutes at 30sp.
        if(hourValue == 0){
            hourTv.setVisibility(GONE);
            hourUnitTv.setVisibility(GONE);
            minTv.setVisibility(VISIBLE);
            minUnitTv.setVisibility(VISIBLE);
            startMinAnim(minValue);
            minTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
        }else if(minValue == 0){
            hourTv.setVisibility(VISIBLE);
            hourUnitTv.setVisibility(VISIBLE);
            minTv.setVisibility(GONE);
            // In this case the minute size is left as it was.
            minUnitTv.setVisibility(GONE);
            startHourAnim(hourValue);
        }else {
            hourTv.setVisibility(VISIBLE);
            hourUnitTv.setVisibility(VISIBLE);
            minTv.setVisibility(VISIBLE);
            minUnitTv.setVisibility(VISIBLE);
            startHourAnim(hourValue);
            startMinAnim(minValue);
            minTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        }
    }

    public void setUsagetimeLayoutListener(){
        usagetimeLayout.setOnClickListener(v -> {
            if(headerListListener != null){
                headerListListener.onUsagetimeLayoutClick();
            }
        });
    }

    /**
     * Puts the trend chart face back to no rotation and full opacity before the pie card gets its
     * data.
     */
    public void setUsagetimePieChartData(List<UsageStatsModel> usageStatsModels){
        trendChartLayout.setRotationY(0);
        trendChartLayout.setAlpha(1);

        if(pieChartCardView != null){
            pieChartCardView.setPieChartData(usageStatsModels);
        }
    }

    public void setWeek(String weekDeclare){
        if(weekTv == null || StringUtils.isEmpty(weekDeclare)){
            return;
        }
        weekTv.setText(weekDeclare);
    }

    public void showNetError(){
        if(rankingCardView != null){
            rankingCardView.showNetError();
        }
    }

    public void showRankingLoginGuide(){
        if(rankingCardView != null){
            rankingCardView.showLoginGuide();
        }
    }

    /**
     * Sets the card to the share of minutes since midnight that were spent in use, as a whole
     * percent.
     */
    public void updateFragmentPercent(){
        if(fragmentCardView == null){
            return;
        }

        // Minutes since midnight, e.g. 10:30 gives 10 * 60 + 30 = 630.
        int todayPastMinute= DateFormatUtils.getHourNumOfDay(new Date().getTime())*60+
                DateFormatUtils.getMinNumOfDay(new Date().getTime());

        // At 00:00 the count is 0, so the card gets 0 instead of dividing by zero.
        if(todayPastMinute == 0){
            fragmentCardView.setValue(0);
            return;
        }

        // E.g. 126 used minutes at 10:30 gives 126 / 630 = 0.2, so the card gets 20; the cast
        // drops any fraction.
        float todayCurPercent = (float) UsageTimeApplication.curTotalMin / todayPastMinute;
        fragmentCardView.setValue((int) (todayCurPercent*100));
    }

    /**
     * Duration in ms of the press bounce used by both tap animations.
     */
    public static final int SCALE_DOWN_DURATION = 150;

    // counts the hour text up from 0 to the target value over HOUR_ANIM_DURATION
    class HourTvAnim extends Thread {

        /**
         * running is cleared from outside to end the loop early; progress starts at 0.
         */
        boolean running;
        int targetValue, progress;
        int intervalMs;

        /**
         * Callers must pass a non-zero value, as startHourAnim does, since the step interval
         * divides by it.
         */
        HourTvAnim(int value) {
            targetValue = value;
            running = true;
            intervalMs = HOUR_ANIM_DURATION / targetValue;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Posts 0, 1, ... up to the target with one sleep between posts, e.g. a target of
                // 3 posts 0, 1, 2, 3 over about 800 ms and then breaks.
                while (running){
                    layoutHandler.sendMessage(layoutHandler.obtainMessage(MSG_UPDATE_HOUR, progress));
                    if(progress == targetValue){
                        break;
                    }
                    sleep(intervalMs);
                    progress++;
                }
                // Posts the target once more, so a loop stopped early by running still ends on the
                // final number.
                layoutHandler.sendMessage(layoutHandler.obtainMessage(MSG_UPDATE_HOUR, targetValue));
            }catch (Exception e){
                MyLogger.e(e);
            }
        }
    }

    // counts the minute text up from 0 to the target value over MIN_ANIM_DURATION
    class MinTvAnim extends Thread {

        /**
         * Same fields as HourTvAnim, for the minute text.
         */
        boolean running;
        int targetValue, progress;
        int intervalMs;

        /**
         * A zero value is handled in startMinAnim before this runs.
         */
        MinTvAnim(int value) {
            targetValue = value;
            running = true;
            intervalMs = MIN_ANIM_DURATION / targetValue;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Same loop as HourTvAnim, posting MSG_UPDATE_MIN every 1500 / target ms.
                while (running){
                    layoutHandler.sendMessage(layoutHandler.obtainMessage(MSG_UPDATE_MIN, progress));
                    if(progress == targetValue){
                        break;
                    }
                    sleep(intervalMs);
                    progress++;
                }
                layoutHandler.sendMessage(layoutHandler.obtainMessage(MSG_UPDATE_MIN, targetValue));
            }catch (Exception e){
                MyLogger.e(e);
            }
        }
    }

    /**
     * Runs on the thread that created it and holds the layout only weakly, so queued count-up
     * messages do not keep the layout alive.
     */
    static class HeaderLayoutHandler extends Handler {

        private WeakReference<HeaderListLayout> weakReference;

        public HeaderLayoutHandler(HeaderListLayout headerListLayout) {
            super();
            weakReference = new WeakReference<HeaderListLayout>(headerListLayout);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first; the text update follows, using the int payload that
            // was boxed when the message was built.
            super.dispatchMessage(msg);

            HeaderListLayout headerListLayout = weakReference.get();
            // Once the layout has been collected, remaining messages are dropped.
            if(headerListLayout == null){
                return;
            }

            switch (msg.what){
                case MSG_UPDATE_MIN:
                    headerListLayout.getMinTv().setText(((int)msg.obj)+"");
                    break;

                case MSG_UPDATE_HOUR:
                    headerListLayout.getHourTv().setText(((int)msg.obj)+"");
                    break;
            }

        }
    }

    /**
     * Implemented by the host to get card taps; the 7-day average and launch count taps arrive
     * only after their bounce ends.
     */
    public interface HeaderListListener {

        void onAverage7Click();

        void onLaunchCountClick();

        void onNotificationLayoutClick();

        void onUsagetimeLayoutClick();
    }
}
