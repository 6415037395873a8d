/*
 * Shows apps with their icon, name, usage time and last-used time, and adds a label for system
 * apps. Each row is drawn on either a white background or the theme color. The adapter keeps the
 * caller's list, exposes it through getUsageStatsModels, and uses setTheme to choose the
 * background for rows bound after the call. Row taps go to an optional listener.
 */
package cn.gartero.usagetime.adapter;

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

/**
 * 屏幕使用时长app列表
 */
public class CardUsagetimeAdapter extends RecyclerView.Adapter<CardUsagetimeAdapter.ViewHolder> {
    private Context mContext;
    private List<UsageStatsModel> usageStatsModels;
    private AdapterListener adapterListener;
    /**
     * When true, rows get themeColor instead of white. It is read only in onBindViewHolder, so
     * rows already on screen keep their old background until they are rebound.
     */
    private boolean theme = false;
    private int themeColor;

    public CardUsagetimeAdapter(Context context, List<UsageStatsModel> usageStatsModels) {
        this.mContext = context;
        this.usageStatsModels = usageStatsModels;
        // "#00ffffff" has an alpha of 00, so themed rows are fully transparent and show whatever
        // lies behind the list.
        themeColor = Color.parseColor("#00ffffff");
    }

    @Override
    public int getItemCount() {
        return usageStatsModels.size();
    }

    /**
     * Returns the same list object the adapter binds from, so changes made through it reach the
     * rows after a notify.
     */
    public List<UsageStatsModel> getUsageStatsModels() {
        return usageStatsModels;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        UsageStatsModel usageStatsModel = usageStatsModels.get(i);
        viewHolder.appIcon.setImageDrawable(PackageUtils.getAppIcon(usageStatsModel.getPackageName()));
        viewHolder.appName.setText(usageStatsModel.getAppName());
        viewHolder.appTime.setText(PackageUtils.getAppUsageTime(usageStatsModel.getTotalTimeInFor()));
        viewHolder.lastUseTimeTv.setText(DateFormatUtils.getTime(usageStatsModel.getLastTimeUsed()));
        // Both branches set a background, so a recycled row never keeps the other mode's color.
        if (theme) {
            viewHolder.itemParent.setBackgroundColor(themeColor);
        } else {
            viewHolder.itemParent.setBackgroundResource(R.color.white);
        }

        viewHolder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(usageStatsModel);
            }
        });
        // The label's visibility is set in both branches for the same recycling reason. GONE,
        // unlike INVISIBLE, also frees the label's space in the layout.
        if (PackageUtils.isSystemApp(usageStatsModel.getPackageName())) {
            viewHolder.sysLabelTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sysLabelTv.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching it gives the row layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_app_usagetime, viewGroup, false);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName, appTime, lastUseTimeTv, sysLabelTv;
        private RelativeLayout itemParent;

        public ViewHolder(@NonNull View itemView) {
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
        void onItemClick(UsageStatsModel usageStatsModel);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * This does not refresh anything by itself; the caller must notify the adapter for existing
     * rows to repaint.
     */
    public void setTheme(boolean theme) {
        this.theme = theme;
    }
}
