/*
 * Shows a list of package names as rows with app name, icon and a check icon, and lets the user
 * toggle each one. Which names are checked lives in a separate list set by the caller. Taps add or
 * remove names from that same list and update the icon in place, so the caller reads the result
 * back from the list it passed in, or through getChoosePkgNames. The selection list must be set
 * before any row is bound.
 */
package cn.gartero.usagetime.business.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.view.BaseAdapter;

import java.util.List;

public class CategoryChooseAppAdapter extends BaseAdapter<String, CategoryChooseAppAdapter.ViewHolder> {

    /**
     * Shared with the caller by reference: every toggle edits this list directly. Binding calls
     * contains on it, so it must be non-null before the first bind or a NullPointerException is
     * thrown.
     */
    private List<String> choosePkgNames;
    public CategoryChooseAppAdapter(Context context) {
        super(context);
    }

    /**
     * Returns the same list object that was set, including every toggle made since.
     */
    public List<String> getChoosePkgNames() {
        return choosePkgNames;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String pkgName = getItems().get(position);
        holder.pkgNameTv.setText(PackageUtils.getAppName(pkgName));
        holder.appIcon.setImageDrawable(PackageUtils.getAppIcon(pkgName));
        // Checked state is recomputed from the list on every bind, so recycled rows show the right
        // icon.
        if(choosePkgNames.contains(pkgName)) {
            holder.selImg.setImageDrawable(context.getDrawable(R.drawable.icon_select));
        }else {
            holder.selImg.setImageDrawable(context.getDrawable(R.drawable.icon_unselect));
        }
        // Toggles membership and swaps the icon directly on this holder without notifying the
        // adapter. For example, tapping a row whose name is absent adds it and shows icon_select;
        // a second tap removes it again. Because contains and remove match by equals, a name in
        // the list more than once needs that many taps to clear.
        holder.parentLayout.setOnClickListener(v -> {
            if(choosePkgNames.contains(pkgName)) {
                choosePkgNames.remove(pkgName);
                holder.selImg.setImageDrawable(context.getDrawable(R.drawable.icon_unselect));
            }else {
                choosePkgNames.add(pkgName);
                holder.selImg.setImageDrawable(context.getDrawable(R.drawable.icon_select));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_choose_app, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Call before items are added; the list is used as-is and later edited in place.
     */
    public void setChoosePkgNames(List<String> choosePkgNames) {
        this.choosePkgNames = choosePkgNames;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView pkgNameTv;
        ImageView selImg;
        ImageView appIcon;
        LinearLayout parentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            pkgNameTv = itemView.findViewById(R.id.pkgNameTv);
            selImg = itemView.findViewById(R.id.selImg);
            appIcon = itemView.findViewById(R.id.appIcon);
            parentLayout = itemView.findViewById(R.id.parentLayout);

        }
    }
}
