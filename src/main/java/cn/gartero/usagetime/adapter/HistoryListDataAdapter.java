/*
 * Renders an expandable history list. Each row shows a date and that day's total usage. When the
 * model's show flag is set, the row also reveals a nested vertical list of per-app usage built
 * with HistoryAppUsageTimeAdapter and turns the arrow by 90 degrees. A tap calls onShowStats or
 * onHideStats depending on the current flag. The adapter never changes that flag, so the
 * listener's side must update the model and rebind the row for it to open or close.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.HistoryDataModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.usagetime.view.decoration.RecycleViewDivider;
import cn.gartero.wxhlib.view.BaseAdapter;

public class HistoryListDataAdapter extends BaseAdapter<HistoryDataModel, HistoryListDataAdapter.ViewHolder> {

    private ListAdapterListener adapterListener;

    public HistoryListDataAdapter(Context context) {
        super(context);
    }

    public ListAdapterListener getAdapterListener() {
        return adapterListener;
    }

    @Override
    public void onBindViewHolder(HistoryListDataAdapter.ViewHolder holder, int position) {
        HistoryDataModel model = getItems().get(position);
        // The date is formatted from the Date's millisecond value and the total from the day's
        // usage model, for both open and closed rows.
        holder.dateText.setText(DateFormatUtils.formatOnlyDateByLocal(model.getDate().getTime()));
        holder.totalTimeText.setText(PackageUtils.getAppUsageTime(model.getUsageDateModel().getTotalUsageTime()));
        if (model.isShowUsageStats()) {
            // With nested scrolling off, the inner list moves with the outer list instead of
            // scrolling on its own.
            holder.appRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            holder.appRecyclerView.setNestedScrollingEnabled(false);
            // A rebound holder keeps the divider it already has.
            if (holder.appRecyclerView.getItemDecorationCount() == 0) {
                holder.appRecyclerView.addItemDecoration(new RecycleViewDivider(
                        context, LinearLayoutManager.HORIZONTAL, 1, context.getResources().getColor(R.color.lineColor), 15, 0));
            }
            // A new inner adapter is made on every bind of an open row. It holds the model's usage
            // list by reference, so its addAllItems or clearAllItems would change that model's
            // list.
            HistoryAppUsageTimeAdapter appUsageTimeAdapter = new HistoryAppUsageTimeAdapter(context,
                    model.getUsageStatsModels());
            holder.appRecyclerView.setAdapter(appUsageTimeAdapter);
            holder.appRecyclerView.setVisibility(View.VISIBLE);
            holder.rightArrow.setRotation(90);
        } else {
            // Closed rows hide the inner list and reset the arrow. This matters when a holder that
            // was open is reused for a closed row.
            holder.appRecyclerView.setVisibility(View.GONE);
            holder.rightArrow.setRotation(0);
        }

        // The flag is read at click time from the model captured at bind, to choose between hiding
        // and showing.
        holder.parentLayout.setOnClickListener(v -> {
            if (model.isShowUsageStats()) {
                if (adapterListener != null) {
                    adapterListener.onHideStats(position);
                }
            } else {
                if (adapterListener != null) {
                    adapterListener.onShowStats(position, model);
                }

            }
        });
    }

    @Override
    public HistoryListDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_history_list, null);
        HistoryListDataAdapter.ViewHolder viewHolder = new HistoryListDataAdapter.ViewHolder(view);
        return viewHolder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView totalTimeText;
        LinearLayout parentLayout;
        RecyclerView appRecyclerView;
        ImageView rightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateTv);
            totalTimeText = itemView.findViewById(R.id.totalTimeTv);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            appRecyclerView = itemView.findViewById(R.id.appRv);
            rightArrow = itemView.findViewById(R.id.rightArrow);
        }
    }

    public void setAdapterListener(ListAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public interface ListAdapterListener {

        public void onShowStats(int position, HistoryDataModel model);

        public void onHideStats(int position);
    }
}
