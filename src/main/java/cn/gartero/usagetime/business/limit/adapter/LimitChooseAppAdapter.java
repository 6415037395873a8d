/*
 * Shows a list of package names as rows with app name and icon and lets the user pick one of them.
 * onBindViewHolder draws the tick by comparing each row with choosePkgName, and the row click
 * listener moves the choice, asking the previously picked row to redraw through notifyItemChanged.
 * LimitChooseAppDialog reads getChoosePos to look up the chosen entry in the item list.
 */
package cn.gartero.usagetime.business.limit.adapter;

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

public class LimitChooseAppAdapter extends BaseAdapter<String, LimitChooseAppAdapter.ViewHolder> {

    private String choosePkgName;
    /**
     * -1 means nothing has been picked yet; after a click it holds the adapter position of the
     * chosen row, which callers use to index the items.
     */
    private int choosePos = -1;

    public LimitChooseAppAdapter(Context context) {
        super(context);
    }

    public int getChoosePos() {
        return choosePos;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String pkgName = getItems().get(position);
        holder.appNameTv.setText(PackageUtils.getAppName(pkgName));
        holder.appIcon.setImageDrawable(PackageUtils.getAppIcon(pkgName));
        // Selection is matched by package name rather than by position, so a rebound row shows the
        // tick only if it holds the chosen package.
        if (pkgName.equals(choosePkgName)) {
            holder.selectImg.setImageDrawable(context.getDrawable(R.drawable.icon_select));
        } else {
            holder.selectImg.setImageDrawable(context.getDrawable(R.drawable.icon_unselect));
        }
        holder.parentLayout.setOnClickListener(view -> {
            // Clicking the row that is already chosen does nothing, so a second tap does not clear
            // the selection.
            if (!pkgName.equals(choosePkgName)) {
                if (choosePos >= 0) {
                    // The old row is rebound after choosePkgName changes below, so its rebind sees
                    // a different package and shows the unselected icon. The newly chosen row gets
                    // its tick set directly on the holder instead of through a rebind.
                    notifyItemChanged(choosePos);
                }
                choosePkgName = pkgName;
                choosePos = position;
                holder.selectImg.setImageDrawable(context.getDrawable(R.drawable.icon_select));
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_choose_app, viewGroup, false);
        return new ViewHolder(view);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView appNameTv;
        ImageView selectImg;
        ImageView appIcon;
        LinearLayout parentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            appNameTv = itemView.findViewById(R.id.pkgNameTv);
            selectImg = itemView.findViewById(R.id.selImg);
            appIcon = itemView.findViewById(R.id.appIcon);
            parentLayout = itemView.findViewById(R.id.parentLayout);
        }
    }
}
