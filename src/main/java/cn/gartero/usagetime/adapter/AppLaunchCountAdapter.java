/*
 * Shows a list of apps, one row each with the app's icon, name and launch count, and passes row
 * taps to an optional listener. onCreateViewHolder inflates a row, the ViewHolder looks up its
 * three views once, and onBindViewHolder fills them from the model at that position. The adapter
 * keeps the caller's list by reference and reads it on every bind, so the caller must notify the
 * adapter after changing that list.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.List;

/**
 * 打开次数适配器
 */
public class AppLaunchCountAdapter extends RecyclerView.Adapter<AppLaunchCountAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy, so outside edits show up once the
     * adapter is notified.
     */
    private List<UsageStatsModel> usageStatsModels;
    private AdapterListener adapterListener;

    public AppLaunchCountAdapter(Context context, List<UsageStatsModel> usageStatsModels) {
        this.mContext = context;
        this.usageStatsModels = usageStatsModels;
    }

    @Override
    public int getItemCount() {
        return usageStatsModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        UsageStatsModel usageStatsModel = usageStatsModels.get(i);
        viewHolder.appIcon.setImageDrawable(PackageUtils.getAppIcon(usageStatsModel.getPackageName()));
        viewHolder.appName.setText(usageStatsModel.getAppName());
        // A count of zero leaves the text empty instead of formatting it; setting "" also clears
        // any count left over from a recycled row.
        if (usageStatsModel.getLaunchCount() == 0) {
            viewHolder.appLaunchCount.setText("");
        } else {
            viewHolder.appLaunchCount.setText(mContext.getString(R.string.times, usageStatsModel.getLaunchCount()));
        }
        // The listener field is read when the row is tapped, not when it is bound, so a listener
        // set after binding still receives taps.
        viewHolder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(usageStatsModel);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_launch_count, null);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName, appLaunchCount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appLaunchCount = itemView.findViewById(R.id.appLaunchCount);
        }
    }

    public interface AdapterListener {
        void onItemClick(UsageStatsModel usageStatsModel);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }
}
