/*
 * Binds each BarChartEntry to a fixed-width item holding a date label and a bar. The bar's height
 * is the entry's whole minutes times a height factor, and its width is about two thirds of the
 * item. The factor, item width and entry list come in through the constructor and never change
 * afterwards. Selection is read from each entry's isSel flag on every bind, so the owner flips
 * flags and calls notifyItemChanged to restyle bars. Item clicks go to an optional
 * BarChartAdapterListener, and nothing happens if none is set.
 */
package cn.gartero.usagetime.view.barchart;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;

import java.util.List;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.ViewHolder> {

    private List<BarChartEntry> chartEntries;
    /**
     * Pixels per minute of usage; getMin of an entry times this gives the bar height.
     */
    private float barChartHeightFactor;
    /**
     * Width in pixels given to each item's root; the bar takes about two thirds of it.
     */
    private int itemWidth;
    private Context context;
    private BarChartAdapterListener chartListener;

    public BarChartAdapter(Context context, float factor, List<BarChartEntry> chartEntries, int itemWidth) {
        this.context = context;
        barChartHeightFactor = factor;
        this.chartEntries = chartEntries;
        this.itemWidth = itemWidth;
    }

    /**
     * The division is done on longs before widening to float, so time is cut to whole minutes:
     * 119999 ms gives 1.0, and anything under 60000 ms gives 0.
     */
    private float getMin(long useTimeInFor){
        return useTimeInFor/1000/60;
    }

    public List<BarChartEntry> getChartEntries() {
        return chartEntries;
    }

    @Override
    public int getItemCount() {
        return chartEntries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv;
        View barView;
        FrameLayout itemParent;
        public ViewHolder(View view) {
            super(view);
            dateTv = view.findViewById(R.id.dateTv);
            barView = view.findViewById(R.id.barView);
            itemParent = view.findViewById(R.id.parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BarChartAdapter.ViewHolder holder, final int position) {
        final BarChartEntry cur = chartEntries.get(position);
        holder.dateTv.setText(cur.getDateStr());
        // With a factor of 2 and 45 minutes of usage the bar is 90 px tall; the int cast below
        // drops any fraction.
        float itemH = getMin(cur.getTotalTime()) * barChartHeightFactor;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.barView.getLayoutParams();
        layoutParams.height = (int) itemH;
        holder.barView.setLayoutParams(layoutParams);
        if(cur.isSel()){
            holder.barView.setBackground(context.getResources().getDrawable(R.drawable.bg_item_chart_sel));
        } else {
            holder.barView.setBackground(context.getResources().getDrawable(R.drawable.bg_item_chart));
        }
        layoutParams = (FrameLayout.LayoutParams) holder.barView.getLayoutParams();
        // For an itemWidth of 30 this gives 20.
        layoutParams.width = (int) (0.66666666666f*itemWidth);
        holder.barView.setLayoutParams(layoutParams);
        RecyclerView.LayoutParams layoutParams1 = (RecyclerView.LayoutParams) holder.itemParent.getLayoutParams();
        layoutParams1.width = itemWidth;
        holder.itemParent.setLayoutParams(layoutParams1);
        // The captured position is the one at bind time; a later rebind replaces this listener, so
        // it stays current.
        holder.itemParent.setOnClickListener((v)->{
            if(chartListener!=null){
                chartListener.onBarChartClick(position, cur);
            }
        });
    }

    @NonNull
    @Override
    public BarChartAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_chart, parent, false);
        return new BarChartAdapter.ViewHolder(view);
    }

    public void setChartListener(BarChartAdapterListener listener){
        chartListener = listener;
    }

}
