/*
 * Shows per-app launch history in a RecyclerView. Each row displays the app's icon, name, launch
 * count with a "次" suffix, last-used time and a system-app label, and row clicks go to an optional
 * listener. The adapter reads straight from the list passed in, so callers who change it must
 * notify the adapter themselves. A theme flag picks a transparent or a white row background.
 */
package cn.gartero.usagetime.history.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.List;

public class HistoryLaunchAdapter extends RecyclerView.Adapter<HistoryLaunchAdapter.ViewHolder> {
    private Context mContext;
    private List<UsageStatsModel> usageStatsModels;
    private AdapterListener adapterListener;
    private int themeColor;
    private boolean theme = false;

    public HistoryLaunchAdapter(Context context, List<UsageStatsModel> appInfoList) {
        mContext = context;
        usageStatsModels = appInfoList;
        // An alpha of 00 makes this fully transparent, so themed rows show whatever lies behind
        // the list.
        themeColor = Color.parseColor("#00ffffff");
    }

    @Override
    public int getItemCount() {
        return usageStatsModels.size();
    }

    /**
     * Returns the backing list itself, so edits made through it appear on screen only after a
     * notify call.
     */
    public List<UsageStatsModel> getUsageStatsModels() {
        return usageStatsModels;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryLaunchAdapter.ViewHolder holder, int position) {
        UsageStatsModel model = usageStatsModels.get(position);
        holder.appIcon.setImageDrawable(PackageUtils.getAppIcon(model.getPackageName()));
        holder.appName.setText(model.getAppName());
        holder.appTime.setText(model.getLaunchCount() + "次");
        holder.lastUseTimeTv.setText(DateFormatUtils.getTime(model.getLastTimeUsed()));
        // Both branches set the background, because a recycled holder would otherwise keep the
        // colour of the row it showed before.
        if (theme) {
            holder.itemParent.setBackgroundColor(themeColor);
        } else {
            holder.itemParent.setBackgroundResource(R.color.white);
        }
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The model passed is the one captured when this row was bound.
        holder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(model);
            }
        });
        // Set in both directions for the same recycling reason as the background.
        holder.sysLabelTv.setVisibility(PackageUtils.isSystemApp(model.getPackageName()) ? View.VISIBLE
                : View.GONE);
    }

    @NonNull
    @Override
    public HistoryLaunchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_app_launch,
                parent, false);
        return new HistoryLaunchAdapter.ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private TextView appTime;
        private TextView lastUseTimeTv;
        private RelativeLayout itemParent;
        private TextView sysLabelTv;

        public ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appTime = itemView.findViewById(R.id.appTime);
            lastUseTimeTv = itemView.findViewById(R.id.lastUseTimeTv);
            itemParent = itemView.findViewById(R.id.itemParent);
            sysLabelTv = itemView.findViewById(R.id.sysLabelTv);
        }
    }

    public interface AdapterListener {
        void onItemClick(UsageStatsModel model);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Affects only rows bound afterwards. Rows already on screen keep their old background until
     * they are rebound or the adapter is notified.
     */
    public void setTheme(boolean theme) {
        this.theme = theme;
    }
}
