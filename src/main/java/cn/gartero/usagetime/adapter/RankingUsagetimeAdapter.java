/*
 * Shows a ranking of users by usage time. Each row has a circle-cropped avatar, the rank number,
 * the user's name, phone type and formatted total time. The rank comes only from the item's
 * position, so the items must already be in ranking order. Taps pass the row's RankModel to an
 * optional AdapterListener.
 */
package cn.gartero.usagetime.adapter;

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
import cn.gartero.usagetime.model.RankModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.view.BaseAdapter;

import com.bumptech.glide.request.RequestOptions;

public class RankingUsagetimeAdapter extends BaseAdapter<RankModel, RankingUsagetimeAdapter.ViewHolder> {


    private AdapterListener adapterListener;

    public RankingUsagetimeAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RankingUsagetimeAdapter.ViewHolder holder, int position) {
        RankModel rankModel = items.get(position);
        // Glide shows the no-avatar icon while loading and again if the load fails, so the avatar
        // slot is never left without an image.
        GlideApp.with(context).load(rankModel.getAvatar()).apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.icon_no_avatar)
                .error(R.drawable.icon_no_avatar)
                .into(holder.avatarImg);
        // The expression is evaluated left to right, so the numeric sum happens before the string
        // conversion. Position 0 becomes 1 + "" = "1", position 9 becomes "10".
        holder.rankingNumTv.setText(position + 1 + "");
        holder.userNameTv.setText(rankModel.getName());

        holder.phoneTv.setText(rankModel.getPhoneType());

        // The total time uses the same duration formatter as the usage and limit rows.
        holder.totalTimeTv.setText(PackageUtils.getAppUsageTime(rankModel.getTotalTime()));
        holder.itemView.setOnClickListener(v -> {
            if (adapterListener != null) {
                adapterListener.onItemClick(rankModel);
            }
        });

    }

    @NonNull
    @Override
    public RankingUsagetimeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Because the row is inflated with a null parent, the root's layout attributes from the
        // XML have no parent to build LayoutParams from. RecyclerView supplies defaults when it
        // attaches the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_ranking, null);
        RankingUsagetimeAdapter.ViewHolder viewHolder = new RankingUsagetimeAdapter.ViewHolder(view);
        return viewHolder;
    }


    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public interface AdapterListener {
        public void onItemClick(RankModel rankModel);
    }

    /**
     * Holds the row's views, looked up once, so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImg;
        private TextView userNameTv;
        private TextView phoneTv;
        private TextView sysLabelTv;
        private TextView totalTimeTv;
        private TextView rankingNumTv;
        private RelativeLayout itemParent;

        public ViewHolder(View itemView) {
            super(itemView);
            avatarImg = itemView.findViewById(R.id.avatarImg);
            userNameTv = itemView.findViewById(R.id.userNameTv);
            phoneTv = itemView.findViewById(R.id.phoneTv);
            totalTimeTv = itemView.findViewById(R.id.totalTimeTv);
            rankingNumTv = itemView.findViewById(R.id.rankingNumTv);
            itemParent = itemView.findViewById(R.id.itemParent);
            sysLabelTv = itemView.findViewById(R.id.sysLabelTv);
        }
    }


}
