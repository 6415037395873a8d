/*
 * Shows usage categories, one row each with its percentage of the phone's total usage, its name,
 * its formatted time and a horizontal bar sized to that share. The constructor fixes the total
 * time and the bar's minimum and maximum widths. Rows come from the base adapter's getItems().
 * Taps on a row's parent layout go to an optional Listener.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.UsageTypeModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.view.BaseAdapter;

/**
 * 分类适配器
 */
public class AppTypeAdapter extends BaseAdapter<UsageTypeModel, AppTypeAdapter.ViewHolder> {
    /**
     * The denominator for every row's share. It is set only in the constructor, so a different
     * total needs a new adapter.
     */
    private long totalTime;
    private int maxPercentViewWidth;
    /**
     * 10 dp converted to px. It is added to every bar, so a category with a 0% share still draws a
     * visible stub.
     */
    private int minPercentViewWidth;

    private Listener listener;

    public AppTypeAdapter(Context mContext, long totalTime) {
        super(mContext);
        this.totalTime = totalTime;
        int width = UIUtils.getScreenWidth();
        minPercentViewWidth = UIUtils.dip2px(10);
        // The width available for scaling: the screen width minus four getPx(20) amounts, one
        // getPx(50) amount and the minimum width.
        maxPercentViewWidth = width - UIUtils.getPx(20) * 4 - UIUtils.getPx(50) - minPercentViewWidth;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        UsageTypeModel usageTypeModel = getItems().get(i);

        float percent = (float) usageTypeModel.getUsagetimel() / totalTime;
        //当前分类占手机总使用时长的百分比
        int percentInt = (int) (100 * percent);

        if (percentInt == 0) {
            viewHolder.percentTv.setText("< 1%");
        } else {
            viewHolder.percentTv.setText(percentInt + "%");
        }
        viewHolder.typeNameTv.setText(usageTypeModel.getTypeName());
        viewHolder.usagetimeTv.setText(PackageUtils.getAppUsageTime(usageTypeModel.getUsagetimel()));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.percentView.getLayoutParams();
        // Example: 30 min out of 120 min gives a percent of 0.25, so width = 0.25 ×
        // maxPercentViewWidth + minPercentViewWidth. A 100% share gives exactly max + min.
        layoutParams.width = (int) (maxPercentViewWidth * percent) + minPercentViewWidth;
        viewHolder.percentView.setLayoutParams(layoutParams);

        viewHolder.parentLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAppTypeClick(usageTypeModel);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it gives the row layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_type, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView percentTv;
        TextView typeNameTv;
        TextView usagetimeTv;
        View percentView;
        LinearLayout parentLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            percentTv = itemView.findViewById(R.id.typePercentTv);
            typeNameTv = itemView.findViewById(R.id.typeNameTv);
            usagetimeTv = itemView.findViewById(R.id.typeUsagetimeTv);
            percentView = itemView.findViewById(R.id.percentView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
        }
    }

    public interface Listener {
        void onAppTypeClick(UsageTypeModel usageTypeModel);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
