/*
 * A card that lists per-app usage statistics in a vertical list that cannot scroll on its own.
 * Tapping a row opens the app-info page for that row's package. Views are bound in initViews,
 * which must run before setData because setData needs the list view. setData creates a new adapter
 * and gives it the inherited themeDark flag. setTheme passes a later theme change to that adapter.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.CardUsagetimeAdapter;
import cn.gartero.usagetime.business.appinfo.AppInfoActivity;
import cn.gartero.usagetime.model.UsageStatsModel;

import java.util.List;

public class UsageTimeCardView extends UCardView {
    private RecyclerView appUsagetimeRv;
    private CardUsagetimeAdapter cardUsagetimeAdapter;
    private TextView usagetimeMoreTv;

    public UsageTimeCardView(Context context) {
        super(context);
    }

    public UsageTimeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsageTimeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_app_usagetime;
    }

    @Override
    protected void initViews() {
        appUsagetimeRv = findViewById(R.id.appUsagetimeRv);
        // The anonymous layout manager returns false from canScrollVertically, so this list does
        // not take vertical scrolling.
        appUsagetimeRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        usagetimeMoreTv = rootView.findViewById(R.id.usagetimeMoreTv);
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
     * 设置数据
     *
     * @param models 数据
     */
    public void setData(List<UsageStatsModel> models) {
        // A new adapter is built on every call and replaces any earlier one, so repeated calls
        // show only the latest models.
        cardUsagetimeAdapter = new CardUsagetimeAdapter(getContext(), models);
        // themeDark is read here, so a theme set before any data still reaches the adapter created
        // now.
        cardUsagetimeAdapter.setTheme(themeDark);
        cardUsagetimeAdapter.setAdapterListener(model -> AppInfoActivity.startAppInfo(getContext(), model.getPackageName()));
        appUsagetimeRv.setAdapter(cardUsagetimeAdapter);
    }

    public void setMoreTvClickListener(View.OnClickListener listener) {
        if (usagetimeMoreTv != null) {
            usagetimeMoreTv.setOnClickListener(listener);
        }
    }

    @Override
    public void setTheme(boolean isDarkTheme) {
        super.setTheme(isDarkTheme);
        // The adapter is null until setData runs, so a theme change before then only updates the
        // card itself.
        if (cardUsagetimeAdapter != null) {
            cardUsagetimeAdapter.setTheme(isDarkTheme);
            // Rebinds every row so rows already on screen pick up the new colours.
            cardUsagetimeAdapter.notifyDataSetChanged();
        }
    }
}
