/*
 * Lists apps that have a daily usage limit. Each row shows the app's icon and name, looked up from
 * its package name, the limit formatted as a duration, and a note when the limit has been ignored
 * for today. The adapter owns its own list: updateItems copies the given models into it and
 * redraws every row. Clicks hand the row's model to an optional AdapterListener.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.dao.UsageStateDAO;
import cn.gartero.usagetime.model.UsageLimitModel;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class LimitAppAdapter extends RecyclerView.Adapter<LimitAppAdapter.ViewHolder> {
    private Context mContext;
    private AdapterListener adapterListener;
    private List<UsageLimitModel> limitModels;

    public LimitAppAdapter(Context context) {
        mContext = context;
        limitModels = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return limitModels.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UsageLimitModel model = limitModels.get(position);
        holder.appIcon.setImageDrawable(PackageUtils.getAppIcon(model.getPkgName()));
        holder.appName.setText(PackageUtils.getAppName(model.getPkgName()));
        // The limit is formatted with the same helper these adapters use for usage times.
        holder.limitTv.setText(PackageUtils.getAppUsageTime(model.getUsageLimit()));
        holder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(model);
            }
        });

        // The note shows only when the model's ignore date string equals today's date string
        // exactly. A null or different value makes equals return false and hides the note, so the
        // note disappears once the day string changes, without touching the model.
        String todayDateStr = UsageStateDAO.getTodayDateStr();
        if (todayDateStr.equals(model.getIgnoreDataStr())) {
            holder.limitDescTv.setVisibility(View.VISIBLE);
            holder.limitDescTv.setText("今日限额已忽略");
        } else {
            holder.limitDescTv.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the layout params from the XML while letting
        // RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_limit, parent, false);
        return new ViewHolder(view);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private TextView limitTv;
        private TextView limitDescTv;

        public ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            limitTv = itemView.findViewById(R.id.limitTv);
            limitDescTv = itemView.findViewById(R.id.limitDescTv);
        }
    }

    public interface AdapterListener {
        public void onItemClick(UsageLimitModel model);
    }

    public void updateItems(List<UsageLimitModel> usageLimitModelList) {
        // Clearing first means an empty argument leaves the adapter with no rows.
        limitModels.clear();
        limitModels.addAll(usageLimitModelList);
        notifyDataSetChanged();
    }
}
