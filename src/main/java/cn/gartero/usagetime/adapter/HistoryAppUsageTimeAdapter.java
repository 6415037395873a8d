/*
 * Binds one day's per-app usage rows. Each row shows the app's icon, name and formatted usage
 * time, plus a bar whose width is proportional to that app's minutes compared with the first item.
 * The constructor keeps the caller's list by reference, so addAllItems and clearAllItems change
 * that same list before asking RecyclerView to redraw. Clicks are forwarded with the row's model
 * to an optional AdapterListener.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.List;

public class HistoryAppUsageTimeAdapter extends RecyclerView.Adapter<HistoryAppUsageTimeAdapter.ViewHolder> {

    private Context mContext;
    private List<UsageStatsModel> usageStatsModels;
    private int screenWidth;
    private AdapterListener adapterListener;


    public HistoryAppUsageTimeAdapter(Context context, List<UsageStatsModel> list) {
        mContext = context;
        usageStatsModels = list;
        // The full bar length is 90% of the screen width in pixels. It is computed once here, so
        // later size changes do not affect it.
        screenWidth = (int) (UIUtils.getScreenWidth() * 0.9);
    }

    public void addAllItems(List<UsageStatsModel> statsModels) {
        usageStatsModels.clear();
        usageStatsModels.addAll(statsModels);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return usageStatsModels.size();
    }

    @Override
    public void onBindViewHolder(HistoryAppUsageTimeAdapter.ViewHolder holder, int position) {
        UsageStatsModel model = usageStatsModels.get(position);
        holder.appIcon.setImageDrawable(PackageUtils.getAppIcon(model.getPackageName()));
        holder.appName.setText(model.getAppName());
        holder.appTime.setText(PackageUtils.getAppUsageTime(model.getTotalTimeInFor()));
        // Item 0 is the reference for bar length. For example, with screenWidth 900, a first item
        // of 120 minutes and this item of 30 minutes, the width is 900 * (30 / 120) = 225 px.
        float maxTime = usageStatsModels.get(0).getTotalTimeInFor() / (60 * 1000);
        float curTime = model.getTotalTimeInFor() / (60 * 1000);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.progressBg.getLayoutParams();
        layoutParams.width = (int) (screenWidth * (curTime / maxTime));
        // Bars narrower than 20 px are widened to 20 so a short usage stays visible. A 2-minute
        // item against 120 minutes gives 900 * 2 / 120 = 15 px and is shown as 20.
        layoutParams.width = layoutParams.width >= 20 ? layoutParams.width : 20;
        holder.progressBg.setLayoutParams(layoutParams);
        // The listener is read when the click happens, so a listener set after binding still
        // receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(model);
            }
        });
    }

    public void clearAllItems() {
        usageStatsModels.clear();
        notifyDataSetChanged();
    }

    @Override
    public HistoryAppUsageTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_history_app_screeen_time, null);
        HistoryAppUsageTimeAdapter.ViewHolder viewHolder = new HistoryAppUsageTimeAdapter.ViewHolder(view);
        return viewHolder;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView appName;
        private TextView appTime;
        private ImageView appIcon;
        private View progressBg;

        public ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appTime = itemView.findViewById(R.id.appTime);
            progressBg = itemView.findViewById(R.id.progressBg);
        }
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public interface AdapterListener {
        public void onItemClick(UsageStatsModel usageStatsModel);
    }
}
