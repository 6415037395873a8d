/*
 * Lists installed packages for filtering, one row each with the package's icon and name and a
 * switch icon that reflects the model's filter flag. Row taps and switch taps go to two separate
 * listener callbacks. The adapter never changes the flag itself, so the icon changes only after
 * the listener updates the model and the row is rebound.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.FilterModel;
import cn.gartero.usagetime.utils.PackageUtils;

import java.util.List;

/**
 * 应用过滤适配器
 */
public class FilterAppAdapter extends RecyclerView.Adapter<FilterAppAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The caller's list, kept by reference and read on every bind.
     */
    private List<FilterModel> filterModels;
    private AdapterListener adapterListener;

    public FilterAppAdapter(Context context, List<FilterModel> filterModels) {
        this.mContext = context;
        this.filterModels = filterModels;
    }

    @Override
    public int getItemCount() {
        return filterModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        FilterModel filterModel = filterModels.get(i);

        viewHolder.appIcon.setImageDrawable(PackageUtils.getAppIcon(filterModel.getPkgName()));
        // The display name is looked up from the package name on each bind, not stored in the
        // model.
        viewHolder.appName.setText(PackageUtils.getAppName(filterModel.getPkgName()));

        // Both branches set the icon, so a recycled row never keeps the previous package's state.
        if (filterModel.isFilter()) {
            viewHolder.filterImg.setImageDrawable(mContext.getDrawable(R.drawable.icon_filter_open));
        } else {
            viewHolder.filterImg.setImageDrawable(mContext.getDrawable(R.drawable.icon_filter_close));
        }

        viewHolder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(filterModel);
            }
        });
        // Passes the position this holder was bound at together with the model, so the listener
        // receives the row's index along with its data.
        viewHolder.filterImg.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onFilterClick(i, filterModel);
            }
        });

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_app_filter, viewGroup, false);
        return new ViewHolder(view);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;
        private TextView appName;
        private ImageView filterImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            filterImg = itemView.findViewById(R.id.filterImg);
        }
    }

    public interface AdapterListener {
        void onItemClick(FilterModel filterModel);

        void onFilterClick(int position, FilterModel filterModel);
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }
}
