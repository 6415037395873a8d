/*
 * Shows lock records in a RecyclerView, one row per LockModel from the items held by BaseAdapter,
 * with the record's start time and its lock length.
 */
package cn.gartero.usagetime.lock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.LockModel;
import cn.gartero.usagetime.utils.DateFormatUtils;
import cn.gartero.wxhlib.view.BaseAdapter;

import java.util.Date;

public class LockRecordAdapter extends BaseAdapter<LockModel, LockRecordAdapter.ViewHolder> {
    public LockRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lock_record, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // The row at position i shows that item's start time, formatted with
        // DateFormatUtils.lockRecordTimeFormat.
        final LockModel lockModel = getItems().get(i);
        holder.startLockTimeTv.setText(DateFormatUtils.lockRecordTimeFormat.format(new Date(lockModel.getStartLockTime())));
        // Integer division truncates, so a lockTime of 150 shows 2分钟 and any value under 60 shows
        // 0分钟.
        holder.lockTimeTv.setText((lockModel.getLockTime() / 60) + "分钟");
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView startLockTimeTv;
        TextView lockTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            startLockTimeTv = itemView.findViewById(R.id.startLockTimeTv);
            lockTimeTv = itemView.findViewById(R.id.lockTimeTv);
        }
    }
}
