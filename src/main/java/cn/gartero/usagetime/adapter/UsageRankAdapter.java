/*
 * Binds RankModel entries from the inherited items list into ranking rows. Each row shows rank,
 * avatar, name, optional phone type, formatted total time and an optional coloured label. The rank
 * is the list position plus one, so items must already be in ranked order. The row whose uuid
 * equals the uid of UsageTimeApplication.curUser gets rankImgBorderColor for its number and name,
 * and every other row gets mainItemTxtColor.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.model.RankModel;
import cn.gartero.usagetime.utils.PackageUtils;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.view.BaseAdapter;

import com.bumptech.glide.request.RequestOptions;

public class UsageRankAdapter extends BaseAdapter<RankModel, UsageRankAdapter.ViewHolder> {
    public UsageRankAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_usage_rank, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        RankModel rankModel = items.get(i);
        // The null check on curUser comes first, so with no user every row takes the plain branch.
        // Both branches set both colours so that a recycled row never keeps the highlight. For
        // example, position 0 shows "1".
        if (UsageTimeApplication.curUser != null && UsageTimeApplication.curUser.getUid().equals(rankModel.getUuid())) {
            viewHolder.rankingNumTv.setText(i + 1 + "");
            viewHolder.rankingNumTv.setTextColor(context.getResources().getColor(R.color.rankImgBorderColor));
            viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color.rankImgBorderColor));
        } else {
            viewHolder.rankingNumTv.setText(i + 1 + "");
            viewHolder.rankingNumTv.setTextColor(context.getResources().getColor(R.color.mainItemTxtColor));
            viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color.mainItemTxtColor));
        }

        // Glide crops the avatar to a circle and shows icon_no_avatar while loading and when the
        // load fails.
        GlideApp.with(context).load(rankModel.getAvatar()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.icon_no_avatar).error(R.drawable.icon_no_avatar).into(viewHolder.avatarIm);
        viewHolder.userNameTv.setText(rankModel.getName());
        // The phone text is shown only when it is non-empty; otherwise it is set to GONE, which
        // also clears a value left on a recycled row.
        if (!StringUtils.isEmpty(rankModel.getPhoneType())) {
            viewHolder.phoneTv.setVisibility(View.VISIBLE);
            viewHolder.phoneTv.setText(rankModel.getPhoneType());
        } else {
            viewHolder.phoneTv.setVisibility(View.GONE);
        }

        viewHolder.totalTimeTv.setText(PackageUtils.getAppUsageTime(rankModel.getTotalTime()));
        if (!StringUtils.isEmpty(rankModel.getLabel())) {
            viewHolder.labelTv.setVisibility(View.VISIBLE);
            viewHolder.labelTv.setText(rankModel.getLabel());
            // mutate() gives this view its own copy of the background drawable, so the colour does
            // not spread to other rows that use the same background. A colour string that
            // Color.parseColor rejects ends in the catch, and so does a background that is not a
            // GradientDrawable.
            try {
                ((GradientDrawable) viewHolder.labelTv.getBackground().mutate()).setColor(Color.parseColor(rankModel.getLabelColor()));
            } catch (Exception e) {
                MyLogger.e(e);
                // a label whose color cannot be applied is hidden
                viewHolder.labelTv.setVisibility(View.GONE);
            }
        } else {
            viewHolder.labelTv.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the six row views, found once by id when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView rankingNumTv;
        ImageView avatarIm;
        TextView userNameTv;
        TextView phoneTv;
        TextView totalTimeTv;
        TextView labelTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rankingNumTv = itemView.findViewById(R.id.rankingNumTv);
            avatarIm = itemView.findViewById(R.id.avatarIm);
            userNameTv = itemView.findViewById(R.id.userNameTv);
            phoneTv = itemView.findViewById(R.id.phoneTv);
            totalTimeTv = itemView.findViewById(R.id.totalTimeTv);
            labelTv = itemView.findViewById(R.id.labelTv);
        }
    }
}
