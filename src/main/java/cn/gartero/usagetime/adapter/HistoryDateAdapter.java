/*
 * Shows a list of selectable dates, each row displaying the model's description and a selected or
 * unselected icon chosen from the model's flag. The items and the context come from BaseAdapter.
 * The adapter never changes selection itself. A click only reports the row's position and model to
 * the DateAdapterListener, so the caller must update the flags and refresh the list to move the
 * mark.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.HistoryDateModel;
import cn.gartero.wxhlib.view.BaseAdapter;

public class HistoryDateAdapter extends BaseAdapter<HistoryDateModel, HistoryDateAdapter.ViewHolder> {

    private DateAdapterListener adapterListener;

    public HistoryDateAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(HistoryDateAdapter.ViewHolder holder, int position) {
        HistoryDateModel model = getItems().get(position);
        holder.dateText.setText(model.getDesc());
        // Both branches set a drawable, so a recycled holder never keeps the icon of the row it
        // showed before.
        if (model.isSel()) {
            holder.selectImage.setImageDrawable(context.getDrawable(R.drawable.icon_select));
        } else {
            holder.selectImage.setImageDrawable(context.getDrawable(R.drawable.icon_unselect));
        }
        // The position and model are captured when the row is bound and passed unchanged to the
        // listener.
        holder.parentLayout.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(position, model);
            }
        });
    }


    @Override
    public HistoryDateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_date_, null);
        HistoryDateAdapter.ViewHolder viewHolder = new HistoryDateAdapter.ViewHolder(view);
        return viewHolder;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        ImageView selectImage;
        LinearLayout parentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateTv);
            selectImage = itemView.findViewById(R.id.selImg);
            parentLayout = itemView.findViewById(R.id.parentLayout);
        }
    }

    public void setAdapterListener(DateAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public interface DateAdapterListener {

        public void onItemClick(int position, HistoryDateModel model);
    }

}
