/*
 * Lists apps, each given as a UsageStatsModel, showing the app's icon and name plus a label when
 * the app is a system app. All three are resolved through PackageUtils from the model's package
 * name each time a row is bound. Taps on a whole row go to an optional listener along with that
 * row's model. The adapter only displays and reports; it keeps no selection state.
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
import cn.gartero.usagetime.model.UsageStatsModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.view.BaseAdapter;

public class CategoryAppAdapter extends BaseAdapter<UsageStatsModel, CategoryAppAdapter.ViewHolder> {

    /**
     * Optional tap callback; while it is null, taps do nothing.
     */
    private AdapterListener adapterListener;
    public CategoryAppAdapter(Context context) {
        super(context);
    }

    /**
     * Reads from the inherited items list directly rather than through getItems(), the same list
     * the other adapters read.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UsageStatsModel model = items.get(position);
        // Icon and name are looked up by package name on every bind rather than stored in the
        // model, so they follow whatever PackageUtils returns at that moment.
        holder.appIcon.setImageDrawable(PackageUtils.getAppIcon(model.getPackageName()));
        holder.appName.setText(PackageUtils.getAppName(model.getPackageName()));
        holder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(model);
            }
        });
        // Visibility is set in both branches because recycled views would otherwise keep the label
        // state of an earlier row.
        if(PackageUtils.isSystemApp(model.getPackageName())){
            holder.sysLabelTv.setVisibility(View.VISIBLE);
        }else {
            holder.sysLabelTv.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_app,parent,false);
        return new ViewHolder(view);
    }
    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }
   /**
    * An inner (non-static) class, so each holder keeps a reference to its adapter instance.
    */
   class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView appIcon;
        private TextView appName;
        private RelativeLayout itemParent;
        private TextView sysLabelTv;

        public ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            itemParent = itemView.findViewById(R.id.itemParent);
            sysLabelTv = itemView.findViewById(R.id.sysLabelTv);
        }
    }

    /**
     * Called with the model of the tapped row only; no position is passed.
     */
    public interface AdapterListener{
       void onItemClick(UsageStatsModel model);
    }
}
