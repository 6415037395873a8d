/*
 * Lists categories by name for a management screen, with two display modes switched by
 * setShowRemove: a normal mode with a right arrow and a remove mode that shows a remove label
 * instead. Taps always go to the listener's onItemClick. Long presses reach onLongClick only in
 * normal mode. Changing the mode rebinds every row so all of them switch together.
 */
package cn.gartero.usagetime.business.category.adapter;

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
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.wxhlib.view.BaseAdapter;

public class CategoryManagerAdapter extends BaseAdapter<CategoryModel, CategoryManagerAdapter.ViewHolder> {

    private Listener listener;
    /**
     * True while the remove label is shown in place of the arrow; long presses are not passed on
     * in this mode.
     */
    private boolean showRemove;

    /**
     * Sum of the remove label's width and right margin, in pixels, taken from dimension resources
     * once at construction. For example, a width of 120px and a margin of 30px give 150px.
     */
    private float removeTvStartX;

    public CategoryManagerAdapter(Context context) {
        super(context);

        removeTvStartX = context.getResources().getDimension(R.dimen.category_remove_width) + context.getResources().getDimension(R.dimen.category_remove_margin_right);

    }

    public boolean isShowRemove() {
        return showRemove;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CategoryModel model = items.get(position);
        holder.categoryNameTv.setText(model.getCategoryName());
        // Clicks are forwarded in both modes; the listener must check isShowRemove if it needs to
        // tell them apart.
        holder.parentLayout.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(model);
        });
        // Returns true to consume the long press only when a listener exists and remove mode is
        // off. Otherwise it returns false so the view's normal handling runs.
        holder.parentLayout.setOnLongClickListener(v -> {
            if (listener != null) {
                if (!showRemove) {
                    listener.onLongClick(model);
                    return true;
                }
            }
            return false;
        });
        // Both views are set in each branch so recycled rows match the current mode.
        if (showRemove) {
            holder.rightArrowImg.setVisibility(View.GONE);
            holder.removeTv.setVisibility(View.VISIBLE);
        } else {
            holder.rightArrowImg.setVisibility(View.VISIBLE);
            holder.removeTv.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_manager, parent, false);
        return new ViewHolder(view);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged is needed because the mode affects every row, not just changed items.
     */
    public void setShowRemove(boolean showRemove) {
        this.showRemove = showRemove;
        this.notifyDataSetChanged();
    }

    /**
     * Public, with public removeTv and rightArrowImg, so code outside the adapter can reach these
     * views through the holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryNameTv;
        RelativeLayout parentLayout;
        public TextView removeTv;
        public ImageView rightArrowImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.parentLayout);
            categoryNameTv = itemView.findViewById(R.id.categoryNameTv);
            removeTv = itemView.findViewById(R.id.removeTv);
            rightArrowImg = itemView.findViewById(R.id.rightArrowImg);

        }
    }

    /**
     * onItemClick fires on every tap; onLongClick fires only outside remove mode.
     */
    public interface Listener {
        void onItemClick(CategoryModel model);

        void onLongClick(CategoryModel model);
    }
}
