/*
 * Lists background choices for a widget: each row shows the drawable named by the model's resource
 * id and a selection mark when the model reports isChoose. A tap on a row is passed to an optional
 * Listener with the position and model. The adapter never changes a choose flag itself, so the
 * selection mark moves only after the models are updated and rebound.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.Widget42BgModel;
import cn.gartero.wxhlib.view.BaseAdapter;

public class Widget42BgAdapter extends BaseAdapter<Widget42BgModel, Widget42BgAdapter.ViewHolder> {
    private Listener listener;

    public Widget42BgAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_widget42_bg, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {
        final Widget42BgModel bgModel = getItems().get(i);
        // The model's getRes must be a drawable resource id, because it is resolved through
        // context.getDrawable.
        viewHolder.bgView.setBackground(context.getDrawable(bgModel.getRes()));
        // The selection mark's visibility is set in both branches so that a recycled row does not
        // keep another row's mark.
        if (bgModel.isChoose()) {
            viewHolder.selImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selImg.setVisibility(View.GONE);
        }
        // The listener is read when the row is tapped; while none is set, taps do nothing.
        viewHolder.bgView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onBgChoose(i, bgModel);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View bgView;
        ImageView selImg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            bgView = itemView.findViewById(R.id.bgView);
            selImg = itemView.findViewById(R.id.selImg);
        }
    }

    public interface Listener {
        void onBgChoose(int pos, Widget42BgModel bgModel);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
