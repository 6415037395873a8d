/*
 * Lists daily history entries, one row each with the entry's date formatted for the locale and
 * that day's total usage time, and passes row taps to an optional listener. The caller's
 * LinkedList is kept by reference and is not sorted here, so the rows follow the list's order. The
 * caller must notify the adapter after changing the list.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.HistoryDataModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.LinkedList;

public class Card7TrendListAdapter extends RecyclerView.Adapter<Card7TrendListAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list, not copied. Its order is the on-screen order of the rows.
     */
    private LinkedList<HistoryDataModel> usageDateModels;
    private AdapterListener adapterListener;

    public Card7TrendListAdapter(Context context, LinkedList<HistoryDataModel> usageDateModels) {
        this.mContext = context;
        this.usageDateModels = usageDateModels;
    }


    @Override
    public int getItemCount() {
        return usageDateModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        HistoryDataModel historyDataModel = usageDateModels.get(i);
        viewHolder.dateTv.setText(DateFormatUtils.formatDateByLocal(historyDataModel.getDate().getTime()));
        // The total is read from the entry's nested usage model, so an entry whose
        // getUsageDateModel() returns null throws a NullPointerException during binding.
        viewHolder.totalTimeTv.setText(PackageUtils.getAppUsageTime(historyDataModel.getUsageDateModel().getTotalUsageTime()));
        // The listener is read at tap time, so it can be set after rows are bound.
        viewHolder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(historyDataModel);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_trend_7_list, null);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTv, totalTimeTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dateTv = itemView.findViewById(R.id.dateTv);
            totalTimeTv = itemView.findViewById(R.id.totalTimeTv);
        }
    }

    public interface AdapterListener {
        void onItemClick(HistoryDataModel historyDataModel);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }
}
