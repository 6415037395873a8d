/*
 * Shows apps with their icon, name and formatted usage time, plus a bar whose width is scaled
 * against the first item in the list. The bar's full width is fixed at 90% of the screen when the
 * adapter is built. Each bind compares that row's time with the first item's time and resizes the
 * bar view through its layout params. Row taps go to an optional listener.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.base.utils.UIUtils;
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.List;

/**
 * 屏幕使用时长app列表
 */
public class AppScreenTimeAdapter extends RecyclerView.Adapter<AppScreenTimeAdapter.ViewHolder> {
    private Context mContext;
    private List<UsageStatsModel> usageStatsModels;
    private AdapterListener adapterListener;
    /**
     * Bar width in px for a row whose time equals the first item's time: 90% of the screen width,
     * computed once in the constructor.
     */
    private int screenWidth;

    public AppScreenTimeAdapter(Context context, List<UsageStatsModel> usageStatsModels) {
        this.mContext = context;
        this.usageStatsModels = usageStatsModels;
        screenWidth = (int) (UIUtils.getScreenWidth() * .9);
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
        viewHolder.appTime.setText(PackageUtils.getAppUsageTime(usageStatsModel.getTotalTimeInFor()));
        //列表第一项的使用时长（分钟），作为进度条的最大值
        float topTime = usageStatsModels.get(0).getTotalTimeInFor() / (1000f * 60);
        // Both times are converted from milliseconds to minutes. Only their ratio is used, so the
        // unit cancels out.
        float timeMinutes = usageStatsModel.getTotalTimeInFor() / (1000f * 60);
        // The cast requires the bar view's parent in the row layout to be a RelativeLayout; any
        // other parent type throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.progressBg.getLayoutParams();
        // Example: a screenWidth of 972 px, a first item of 120 min and this item at 30 min give
        // 972 × 0.25 = 243 px.
        int width = (int) (screenWidth * (timeMinutes / topTime));
        // A 20 px floor keeps short times visible as a stub. For example, 1 min against 120 min
        // with a 972 px width gives 8 px, which is raised to 20.
        layoutParams.width = width >= 20 ? width : 20;
        viewHolder.progressBg.setLayoutParams(layoutParams);

        // The listener is read at tap time, not bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterListener != null) {
                    adapterListener.onItemClick(usageStatsModel);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_screeen_time, null);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName, appTime;
        private View progressBg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appTime = itemView.findViewById(R.id.appTime);
            progressBg = itemView.findViewById(R.id.progressBg);

        }
    }

    public interface AdapterListener {
        void onItemClick(UsageStatsModel usageStatsModel);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }
}
