/*
 * Draws a pie chart of screen time for up to five apps passed in the launching Intent. initContent
 * reads the total time and the usage list, and it closes the page when either is missing or the
 * list is empty. Otherwise generateScreenChart turns each app's time into a share of that total
 * and hands the entries to MPAndroidChart.
 */
package cn.gartero.usagetime.activity;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.wxhlib.view.BaseActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class ScreenTimePieChart extends BaseActivity {
    private PieChart screenChart;
    private float totalMin;
    private List<UsageStatsModel> usageStatsModels;
    /**
     * Ten colour resources, of which the chart uses only indices 3 to 7, shifted by three from the
     * entry index.
     */
    private static int[] ChartColors = {R.color.chartColor1, R.color.chartColor2, R.color.chartColor3,
            R.color.chartColor4, R.color.chartColor5, R.color.chartColor6, R.color.chartColor7,
            R.color.chartColor8, R.color.chartColor9, R.color.chartColor10};

    private void generateScreenChart(List<UsageStatsModel> usageStatsModels) {
        ArrayList<PieEntry> phoneValue = new ArrayList<>();
        List<Integer> phoneChartColors = new ArrayList<>();
        int size = 0;
        // 取5个数据
        size = usageStatsModels.size() < 5 ? usageStatsModels.size() : 5;
        for (int i = 0; i < size; i++) {
            // Milliseconds are converted to whole minutes by integer division, so 5,430,000 ms
            // becomes 90 and anything under a minute becomes 0.
            long min = usageStatsModels.get(i).getTotalTimeInFor() / 1000 / 60;
            // totalMin is a float, so this is float division: 90 out of 300 gives 30.
            float value = min / totalMin * 100;
            phoneValue.add(new PieEntry(value, usageStatsModels.get(i).getAppName()));
            // Slice i gets ChartColors[i + 3], so the five slices use chartColor4 to chartColor8.
            phoneChartColors.add(getResources().getColor(ChartColors[i + 3]));
        }

        PieDataSet dataSet = new PieDataSet(phoneValue, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(5f);

        dataSet.setColors(phoneChartColors);

        PieData data = new PieData(dataSet);
        // Values are shown with a percent sign, and the slice labels carry the app names given
        // above.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(getResources().getColor(R.color.white));
        screenChart.getDescription().setText("");
        screenChart.setData(data);

        screenChart.animateX(1400);
        screenChart.setUsePercentValues(true);

        Legend l = screenChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend is placed first but then disabled, so none is drawn.
        l.setEnabled(false);

        screenChart.invalidate();
    }

    @Override
    protected void initView() {
        screenChart = findViewById(R.id.screenChart);
    }

    @Override
    protected void initContent() {
        // −1 is the value when the extra is absent, and the check below treats it as missing data.
        totalMin = getIntent().getLongExtra(Configs.KEY_TOTAL_TIME, -1);
        usageStatsModels = getIntent().getParcelableArrayListExtra(Configs.KEY_USAGE_MODELS);
        if (totalMin < 0 || usageStatsModels == null || usageStatsModels.size() == 0) {
            showToast(getString(R.string.noData));
            finish();
        } else {
            generateScreenChart(usageStatsModels);
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.chart);
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_time_pie_chart;
    }
}
