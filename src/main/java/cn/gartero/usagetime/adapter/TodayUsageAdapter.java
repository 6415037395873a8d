/*
 * Shows one row per app usage record in a RecyclerView, with the app's icon, name and formatted
 * usage time. The icon and time text come from PackageUtils, using the model's package name and
 * total time. The constructor keeps the given list itself, and the item count and every bind read
 * it directly, so the list must not be null. A tap on a row's appParent layout goes to an optional
 * TodayItemListener, with the row position and its model.
 */
package cn.gartero.usagetime.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.List;

public class TodayUsageAdapter extends RecyclerView.Adapter<TodayUsageAdapter.ViewHolder> {
    private List<UsageStatsModel> usageStatsModels;
    private Context mContext;
    private TodayItemListener itemListener;

    public TodayUsageAdapter(Context mContext, List<UsageStatsModel> usageStatsModels) {
        this.mContext = mContext;
        this.usageStatsModels = usageStatsModels;
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list the binds read, so edits to that list show only after
        // the caller notifies the adapter.
        return usageStatsModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final UsageStatsModel usageStatsModel = usageStatsModels.get(position);
        holder.appIconIm.setImageDrawable(PackageUtils.getAppIcon(usageStatsModel.getPackageName()));
        holder.appNameTv.setText(usageStatsModel.getAppName());
        holder.appTimeTv.setText(PackageUtils.getAppUsageTime(usageStatsModel.getTotalTimeInFor()));
        // The listener is read at click time, not at bind time, so a listener set after binding
        // still gets clicks; while none is set, taps do nothing.
        holder.appParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onItemClick(position, usageStatsModel);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_usage_time, null);
        return new ViewHolder(view);
    }

    public interface TodayItemListener {
        void onItemClick(int pos, UsageStatsModel usageStatsModel);
    }

    public void setItemListener(TodayItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Looks up the row's four views once by id, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout appParent;
        public ImageView appIconIm;
        public TextView appTimeTv;
        public TextView appNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appParent = itemView.findViewById(R.id.appParent);
            appIconIm = itemView.findViewById(R.id.app_icon);
            appTimeTv = itemView.findViewById(R.id.app_time);
            appNameTv = itemView.findViewById(R.id.app_name);
        }
    }
}
