/*
 * Lists the lock-screen encouragement strings and reports long presses to a listener, which the
 * managing screen uses to delete entries. Items come from the base adapter's list. The row's text
 * and its parent layout each report the same position, so a long press anywhere on the row counts.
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
import cn.gartero.wxhlib.view.BaseAdapter;

public class LockDescAdapter extends BaseAdapter<String, LockDescAdapter.ViewHolder> {
    private LockDescAdapter.Listener listener;

    public LockDescAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull LockDescAdapter.ViewHolder holder, int position) {
        String desc = getItems().get(position);
        holder.descTv.setText(desc);
        // Returning true consumes the long press, so no ordinary click is performed after it.
        holder.descTv.setOnLongClickListener(view -> {
            if (listener != null) {
                // The holder's current position, so earlier deletes don't leave it stale.
                listener.onLongItemClick(holder.getAdapterPosition());
            }
            return true;
        });
        // The parent gets its own handler so presses on the row outside the text still reach the
        // listener.
        holder.parentLayout.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onLongItemClick(holder.getAdapterPosition());
            }
            return true;
        });
    }

    @NonNull
    @Override
    public LockDescAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_desc, parent, false);
        return new LockDescAdapter.ViewHolder(view);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView descTv;
        View parentLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            descTv = itemView.findViewById(R.id.descTv);
            parentLayout = itemView.findViewById(R.id.parentLayout);
        }
    }

    /**
     * Receives the row's adapter position at the moment of the press, not a stable item id.
     */
    public interface Listener {
        void onLongItemClick(int position);
    }
}
