/*
 * Binds a list of CategoryModel to rows that show the category name and a selected or unselected
 * icon, chosen from each model's sel flag. Rows are inflated from item_category, and ViewHolder
 * looks up their views once. Each bind wires a click on the row's parent layout to the optional
 * listener. The adapter never changes selection itself: the caller flips the sel flags and asks
 * for the affected rows to be redrawn.
 */
package cn.gartero.usagetime.business.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.CategoryModel;
import cn.gartero.wxhlib.view.BaseAdapter;

/**
 * 分类选择Adapter
 */
public class CategoryAdapter extends BaseAdapter<CategoryModel,CategoryAdapter.ViewHolder> {

    /**
     * Optional click callback; while it is null, row clicks are ignored.
     */
    private CategoryAdapterListener adapterListener;

    public CategoryAdapter(Context context) {
        super(context);
    }

    /**
     * Runs for every visible or recycled row, so the icon is set in both branches; otherwise a
     * recycled view would keep the previous row's icon.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryModel model = getItems().get(position);
        holder.categoryNameTv.setText(model.getCategoryName());
        if(model.isSel()) {
            holder.selImg.setImageDrawable(context.getDrawable(R.drawable.icon_select));
        }else {
            holder.selImg.setImageDrawable(context.getDrawable(R.drawable.icon_unselect));
        }
        // The lambda captures the position and model passed to this bind, so the callback reports
        // the row as it was when last bound.
        holder.parentLayout.setOnClickListener(v -> {
            if(adapterListener != null) {
                adapterListener.onItemClick(position,model);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    public void setAdapterListener(CategoryAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Caches the three child views so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView categoryNameTv;
        ImageView selImg;
        LinearLayout parentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryNameTv = itemView.findViewById(R.id.categoryNameTv);
            selImg = itemView.findViewById(R.id.selImg);
            parentLayout = itemView.findViewById(R.id.parentLayout);

        }
    }

    /**
     * RecyclerView Item Click Listener
     */
    public interface CategoryAdapterListener {
        /**
         * Receives the adapter position and the model of the row that was tapped.
         */
        void onItemClick(int pos,CategoryModel model);
    }
}
