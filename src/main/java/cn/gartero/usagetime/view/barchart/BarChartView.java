/*
 * Shows usage records as a horizontal row of bars, scaling every height so the largest total fills
 * the chart height minus an offset. setData builds entries from daily records with date labels.
 * setHourData builds them from hourly records and also schedules a delayed task that overlays
 * time-of-day labels and vertical lines at bars 0, 6, 12 and 18. Both calls first remove earlier
 * overlays, select the last entry and install a fresh adapter whose click handler keeps curSelPos
 * matched to the entries' isSel flags before telling the caller's BarChartListener.
 */
package cn.gartero.usagetime.view.barchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.UsageHourModel;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.LocaleUtils;
import cn.gartero.wxhlib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class BarChartView extends FrameLayout {

    private RecyclerView dataRv;
    private BarChartAdapter chartAdapter;
    /**
     * barChartHeight is the full chart height in pixels; the tallest bar gets that minus
     * barChartHeightOffset.
     */
    private float barChartHeight, barChartHeightOffset;
    /**
     * Adapter position of the selected entry; the click handler uses it to clear the old
     * selection.
     */
    private int curSelPos;
    /**
     * Labels and lines added over the chart by hourLabelTask, kept so resetView can remove them.
     */
    private List<TextView> hourTvs;
    private List<View> hourLines;
    /**
     * Delayed task posted on dataRv by setHourData, held so the next reset can cancel it.
     */
    private Runnable hourLabelTask;
    private FrameLayout parentLayout;

    public BarChartView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BarChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BarChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Only 0, 6, 12 and 18 produce text. Any other value returns an empty string.
     */
    private String getHourDesc(int hour){
        String res = "";
        switch (hour){
            case 0:
                res = "上午0时";
                break;
            case 6:
                res = "上午6时";
                break;
            case 12:
                res = "下午12时";
                break;
            case 18:
                res = "下午6时";
                break;
            default:
                break;
        }
        return res;
    }

    private String getHourDescEn(int hour){
        String res = "";
        switch (hour){
            case 0:
                res = "12 AM";
                break;
            case 6:
                res = "6 AM";
                break;
            case 12:
                res = "12 PM";
                break;
            case 18:
                res = "6 PM";
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Picks Chinese labels when LocaleUtils reports Chinese and English ones otherwise; both give
     * an empty string for hours other than 0, 6, 12 and 18.
     */
    private String getHourDescByLocal(int hour){
        if(LocaleUtils.isZH()){
            return getHourDesc(hour);
        } else {
            return getHourDescEn(hour);
        }
    }

    private float getMin(long useTimeInFor){
        return useTimeInFor/1000/60;
    }

    /**
     * Inflates the chart layout into this view and reads the two dimensions; the overlay lists are
     * created even when no inflater is available.
     */
    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null){
            inflater.inflate(R.layout.view_chart, this);
            barChartHeight = context.getResources().getDimension(R.dimen.barchart_height);
            barChartHeightOffset = context.getResources().getDimension(R.dimen.barchart_hieght_offset);
            dataRv = findViewById(R.id.dataRv);
            // Horizontal and not reversed, so item 0 is the leftmost bar.
            dataRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            parentLayout = findViewById(R.id.parentLayout);
        }
        hourTvs = new ArrayList<>();
        hourLines = new ArrayList<>();
    }

    private void resetView(){
        // Labels still waiting for the last layout are not added to the new data.
        dataRv.removeCallbacks(hourLabelTask);
        for(TextView tv : hourTvs){
            parentLayout.removeView(tv);
        }
        hourTvs.clear();

        for(View line : hourLines){
            parentLayout.removeView(line);
        }
        hourLines.clear();
    }

    /**
     * The list must not be empty, since its last index is selected. dataRv must already have its
     * width, because each item gets an equal share of it.
     */
    public void setData(final List<UsageStatsModel> usageStats, final BarChartListener listener){
        resetView();
        List<BarChartEntry> chartEntries = new ArrayList();
        long maxTotal = 0;
        for(UsageStatsModel usageStatsModel : usageStats){
            BarChartEntry entry = new BarChartEntry();
            entry.setDateStr(DateFormatUtils.getWeek(usageStatsModel.getTimeStamp()));
            entry.setTotalTime(usageStatsModel.getTotalTimeInFor());
            entry.setPkgName(usageStatsModel.getPackageName());
            entry.setTimeStamp(usageStatsModel.getTimeStamp());
            chartEntries.add(entry);
            // Tracks the largest total so that bar reaches the full usable height.
            if(usageStatsModel.getTotalTimeInFor()>maxTotal){
                maxTotal = usageStatsModel.getTotalTimeInFor();
            }
        }
        curSelPos = usageStats.size() -1;
        chartEntries.get(curSelPos).setSel(true);
        // Example: a usable height of 200 px and a 100-minute maximum give 2 px per minute, so a
        // 40-minute day draws an 80 px bar.
        float factor = (barChartHeight-barChartHeightOffset)/getMin(maxTotal);
        // Integer division: a width of 700 over 7 entries gives 100 each, and any remainder is
        // left unused.
        int itemWidth = dataRv.getWidth()/chartEntries.size();
        chartAdapter = new BarChartAdapter(this.getContext(), factor, chartEntries, itemWidth);
        // Taps on the bar already selected are ignored. Otherwise the tapped entry is flagged and
        // the old one unflagged, both rows are rebound to swap backgrounds, curSelPos moves, and
        // only then is the caller told.
        chartAdapter.setChartListener((pos, item)->{
            if(pos == curSelPos){
                return;
            }
            item.setSel(true);
            BarChartEntry lastItem = chartAdapter.getChartEntries().get(curSelPos);
            lastItem.setSel(false);
            chartAdapter.notifyItemChanged(curSelPos);
            chartAdapter.notifyItemChanged(pos);
            curSelPos = pos;
            if(listener!=null){
                listener.onBarChoose(pos, item);
            }
        });
        dataRv.setAdapter(chartAdapter);
    }

    /**
     * Works like setData for hourly records, with blank bar labels, then waits for layout to
     * overlay the hour labels and lines.
     */
    public void setHourData(final List<UsageHourModel> usageStats, final BarChartListener listener){
        resetView();
        List<BarChartEntry> chartEntries = new ArrayList();
        long maxTotal = 0;
        for(UsageHourModel usageStatsModel : usageStats){
            BarChartEntry entry = new BarChartEntry();
            entry.setDateStr("");
            entry.setTotalTime(usageStatsModel.getUsageTime());
            entry.setPkgName(usageStatsModel.getPkgName());
            entry.setTimeStamp(usageStatsModel.getRangeStartHour());
            chartEntries.add(entry);
            if(usageStatsModel.getUsageTime()>maxTotal){
                maxTotal = usageStatsModel.getUsageTime();
            }
        }
        curSelPos = usageStats.size() -1;
        chartEntries.get(curSelPos).setSel(true);
        float factor = (barChartHeight-barChartHeightOffset)/getMin(maxTotal);
        int itemWidth = dataRv.getWidth()/chartEntries.size();
        chartAdapter = new BarChartAdapter(this.getContext(), factor, chartEntries, itemWidth);
        chartAdapter.setChartListener((pos, item)->{
            if(pos == curSelPos){
                return;
            }
            item.setSel(true);
            BarChartEntry lastItem = chartAdapter.getChartEntries().get(curSelPos);
            lastItem.setSel(false);
            chartAdapter.notifyItemChanged(curSelPos);
            chartAdapter.notifyItemChanged(pos);
            curSelPos = pos;
            if(listener!=null){
                listener.onBarChoose(pos, item);
            }
        });
        dataRv.setAdapter(chartAdapter);

        // Runs after a delay so the RecyclerView has laid out its children and their x positions
        // are known.
        hourLabelTask = ()->{
            for(int i = 0; i <= 3; i++){

                // Gives child indices 0, 6, 12 and 18 for i from 0 to 3: bar i starts at hour i.
                int pos = i*6;
                // getChildAt counts attached children and returns null past the end, so with fewer
                // than 19 hourly bars the later labels are skipped and usageStats.get below stays
                // in range.
                View view = dataRv.getChildAt(pos);
                if(view != null){
                    if(view.getParent() != null){
                        BarChartAdapter.ViewHolder holder = (BarChartAdapter.ViewHolder)dataRv.getChildViewHolder(view);
                        if(holder != null){
                            // The item root's x inside its parent, used as the left edge of both
                            // the label and the line.
                            float xPos = holder.itemParent.getX();


                            TextView textView = new TextView(getContext());
                            textView.setText(getHourDescByLocal(usageStats.get(pos).getRangeStartHour()));
                            textView.setTextColor(getContext().getResources().getColor(R.color.color_6b6a70));
                            textView.setTextSize(10);
                            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                            textView.setX(xPos);
                            hourTvs.add(textView);
                            parentLayout.addView(textView);


                            View line = new View(getContext());
                            line.setBackgroundColor(getResources().getColor(R.color.bgColor3));
                            // The line spans this view's full height.
                            line.setLayoutParams(new LayoutParams(UIUtils.getPx(0.5f), getHeight()));
                            // Placed 5 px left of the item's edge.
                            line.setX(xPos-5);
                            hourLines.add(line);
                            parentLayout.addView(line);
                        }
                    }
                }
            }
        };
        // If new data arrives before this runs, resetView cancels it.
        dataRv.postDelayed(hourLabelTask, 130);
    }

    /**
     * Told when the user selects a different bar, after the selection has moved.
     */
    public interface BarChartListener{
        void onBarChoose(int pos, BarChartEntry item);
    }
}
