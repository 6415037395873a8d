/*
 * Shows a list of apps, one row each with the app's icon, name and notification count, and passes
 * row taps to an optional listener. It reuses the launch-count row layout, so the ViewHolder looks
 * up the same view ids. The caller's list is kept by reference and read on each bind, so the
 * caller must notify the adapter after changing it.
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
 * 通知次数适配器
 */
public class AppNotificationCountAdapter extends RecyclerView.Adapter<AppNotificationCountAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list object, not copied.
     */
    private List<UsageStatsModel> usageStatsModels;
    private AdapterListener adapterListener;

    public AppNotificationCountAdapter(Context context, List<UsageStatsModel> usageStatsModels) {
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
        // Unlike the launch-count list, a zero count is still formatted. The text goes into the
        // view named appLaunchCount because this adapter inflates the launch-count row layout.
        viewHolder.appLaunchCount.setText(mContext.getString(R.string.notificationNum2, usageStatsModel.getNotificationCount()));
        // The listener is read at tap time, so setting it after rows are bound still works.
        viewHolder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(usageStatsModel);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The same layout as the launch-count list, which is why the ViewHolder below looks up
        // identical ids.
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
