/*
 * Card showing a usage-time ranking list plus the current user's own standing. initViews, run from
 * the UCardView constructor, binds a non-scrolling list to RankingUsagetimeAdapter and looks up
 * the header views. Callers then pick a state: setData for a server response, showLoginGuide when
 * no user is signed in, or showNetError when the update failed. These set the rank text, the
 * optional description and label, the avatar and the target of the more button.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.activity.UsageRankActivity;
import cn.gartero.usagetime.adapter.RankingUsagetimeAdapter;
import cn.gartero.usagetime.model.api.response.UpdateRankingRes;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.StringUtils;

import com.bumptech.glide.request.RequestOptions;

public class RankingCardView extends UCardView {

    private RankingUsagetimeAdapter rankingUsagetimeAdapter;
    private ImageView avatarImg;
    private TextView rankTv;
    private TextView descTv;
    private TextView moreTv;
    private TextView labelTv;

    public RankingCardView(Context context) {
        super(context);
    }

    public RankingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_rank_usagetime;
    }

    @Override
    protected void initViews() {
        RecyclerView rankRv = rootView.findViewById(R.id.rankRv);
        rankRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rankingUsagetimeAdapter = new RankingUsagetimeAdapter(getContext());
        rankRv.setAdapter(rankingUsagetimeAdapter);

        avatarImg = findViewById(R.id.avatarImg);
        rankTv = findViewById(R.id.rankTv);
        descTv = findViewById(R.id.descTv);
        moreTv = findViewById(R.id.moreTv);
        labelTv = findViewById(R.id.labelTv);
    }

    @Override
    protected int getThemeBackgroundRes() {
        return R.drawable.bg_card_app_usagetime_theme;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.bg_card_app_usagetime;
    }

    /**
     * A null response or null rank list leaves the card unchanged. Otherwise the list rows are
     * filled whatever the login state, while the header and the more-button target depend on
     * UsageTimeApplication.curUser.
     */
    public void setData(UpdateRankingRes updateRankingRes){
        if(updateRankingRes == null || updateRankingRes.getRankModels() == null){
            return;
        }
        rankingUsagetimeAdapter.addAllItems(updateRankingRes.getRankModels());

        if (UsageTimeApplication.curUser != null) {
            // The avatar is cropped to a circle; icon_no_avatar shows while loading and when the
            // load fails.
            GlideApp.with(getContext()).load(UsageTimeApplication.curUser.getAvatar())
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.icon_no_avatar)
                    .error(R.drawable.icon_no_avatar)
                    .into(avatarImg);

            rankTv.setVisibility(View.VISIBLE);
            // A rank number of 3 shows as 第3名.
            rankTv.setText("第" + updateRankingRes.getRankNum() + "名");

            if(!StringUtils.isEmpty(updateRankingRes.getDesc())){
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(updateRankingRes.getDesc());
            }else{
                descTv.setVisibility(View.GONE);
            }
            // The label stays visible only when it has non-empty text and its colour can be
            // applied.
            if(!StringUtils.isEmpty(updateRankingRes.getLabel())) {
                labelTv.setVisibility(View.VISIBLE);
                labelTv.setText(updateRankingRes.getLabel());
                try {
                    // The cast throws if the label background is not a GradientDrawable, and
                    // parseColor throws on text it cannot read; either way the exception is logged
                    // and the label is hidden.
                    GradientDrawable gd = (GradientDrawable) labelTv.getBackground();
                    gd.setColor(Color.parseColor(updateRankingRes.getLabelColor()));
                }catch (Exception e){
                    MyLogger.e(e);
                    labelTv.setVisibility(View.GONE);

                }
            }else{
                labelTv.setVisibility(View.GONE);
            }

            moreTv.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), UsageRankActivity.class);
                getContext().startActivity(intent);
            });

        } else {
            // Without a signed-in user only the click is replaced; the rank, description, label
            // and avatar keep whatever an earlier call set.
            moreTv.setOnClickListener(v -> Toast.makeText(getContext(), "请先登录", Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Signed-out header: a fixed prompt, description and label hidden, the placeholder avatar, and
     * a more button that only asks the user to sign in.
     */
    public void showLoginGuide(){
        rankTv.setVisibility(View.VISIBLE);
        rankTv.setText("登录查看全网排名");
        descTv.setVisibility(View.GONE);
        labelTv.setVisibility(View.GONE);
        moreTv.setOnClickListener(v -> Toast.makeText(getContext(), "请先登录", Toast.LENGTH_LONG).show());
        GlideApp.with(getContext()).load(R.drawable.icon_no_avatar)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.icon_no_avatar)
                .error(R.drawable.icon_no_avatar)
                .into(avatarImg);
    }

    /**
     * Same header reset as showLoginGuide but with an error message; here the more button still
     * opens UsageRankActivity.
     */
    public void showNetError(){
        rankTv.setVisibility(View.VISIBLE);
        rankTv.setText("网络错误，无法更新排名数据");
        descTv.setVisibility(View.GONE);
        labelTv.setVisibility(View.GONE);
        moreTv.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), UsageRankActivity.class);
            getContext().startActivity(intent);
        });
        GlideApp.with(getContext()).load(R.drawable.icon_no_avatar)
                .apply(RequestOptions.circleCropTransform())
                .placeholder(R.drawable.icon_no_avatar)
                .error(R.drawable.icon_no_avatar)
                .into(avatarImg);
    }
}
