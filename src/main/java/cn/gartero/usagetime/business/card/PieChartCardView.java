/*
 * Card that draws a pie chart of app usage time. setPieChartData sums the given times and gives
 * each app above 10 percent of the total its own slice. The remaining apps are merged into one
 * others slice, and colours come from ChartColors. The chart is then set up as a donut showing
 * percent values, with the text built by a custom formatter and no legend.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.util.AttributeSet;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.LocaleUtils;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class PieChartCardView extends UCardView {
    private PieChart pieChart;
    /**
     * Ten colour resources, always read by index modulo the array length, so any slice count maps
     * to a valid colour.
     */
    private static int[] ChartColors = {R.color.chartColor1, R.color.chartColor2, R.color.chartColor3, R.color.chartColor11, R.color.chartColor12,
            R.color.chartColor13, R.color.chartColor14, R.color.chartColor5, R.color.chartColor9, R.color.chartColor10};

    public PieChartCardView(Context context) {
        super(context);
    }

    public PieChartCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Slice text limit: 5 characters under a Chinese locale and 8 otherwise.
     */
    private int getAppNameMaxLength(){
        return LocaleUtils.isZH()?5:8;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.card_pie_chart;
    }

    @Override
    protected void initViews() {
        pieChart = rootView.findViewById(R.id.pieChart);
    }

    @Override
    protected int getThemeBackgroundRes() {
        return R.drawable.bg_card_app_usagetime_theme;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.bg_card_app_usagetime;
    }

    public void setPieChartData(List<UsageStatsModel> appUseStatsTop){
        ArrayList<PieEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // The long sum of the input times; an empty list leaves it 0 and produces no slices.
        long total = 0;
        for (UsageStatsModel usageStats:appUseStatsTop) {
            total += usageStats .getTotalTimeInFor();
        }
        // Slice colors come from ChartColors starting at index 3, one per slice in entry order,
        // with the others slice last, wrapping around after the last colour.
        int i=3;
        long other = 0;
        // 占比超过 10% 的单独显示，其余合并为“其他”
        for (UsageStatsModel usageStats:appUseStatsTop) {
            // The cast applies to the numerator before dividing, so the ratio is floating-point
            // rather than integer division. Example: times 600, 300, 60 and 40 sum to 1000, so 600
            // and 300 get slices coloured from indices 3 and 4, and 60 + 40 = 100 becomes others
            // at index 5. If total is 0, every ratio is NaN, the test fails and no slice is made.
            if((float)usageStats.getTotalTimeInFor()/total > 0.10) {
                entries.add(new PieEntry(usageStats.getTotalTimeInFor(), usageStats.getAppName()));
                colors.add(getResources().getColor(ChartColors[i++ % ChartColors.length]));
            }else{
                other += usageStats.getTotalTimeInFor();
            }
        }
        if(other>0){
            entries.add(new PieEntry(other, getResources().getString(R.string.others)));
            colors.add(getResources().getColor(ChartColors[i++ % ChartColors.length]));
        }
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setDrawIcons(false);
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setSelectionShift(0f);
        pieDataSet.setColors(colors);

        PieData data = new PieData(pieDataSet);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Because setUsePercentValues is on, value arrives as the slice's percent, and the
                // int cast truncates, so 59.9 shows as 59.
                PieEntry pieEntry = (PieEntry) entry;
                String appName = pieEntry.getLabel();
                // A label longer than the limit keeps limit minus one characters plus "...": with
                // limit 8, a 10-character name becomes 7 characters and an ellipsis.
                if (appName.length() > getAppNameMaxLength()) {
                    appName = pieEntry.getLabel().substring(0, getAppNameMaxLength()-1) + "...";
                }
                return (int) value + "% " +appName;
            }
        });
        data.setValueTextSize(9f);
        data.setValueTextColor(getResources().getColor(R.color.white));
        pieChart.getDescription().setText("");

        pieChart.setData(data);
        pieChart.animateX(1400);

        pieChart.setUsePercentValues(true);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(getResources().getColor(R.color.main_card_pie_hole_color));
        pieChart.setTransparentCircleAlpha(0);

        pieChart.setEntryLabelColor(getResources().getColor(R.color.mainColor));
        pieChart.setEntryLabelTextSize(9f);
        // Entry labels are turned off, so app names appear only through the value formatter's text
        // inside each slice.
        pieChart.setDrawEntryLabels(false);
        pieChart.setRotationAngle(0);


        Legend legend = pieChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
        pieChart.invalidate();
    }
}
