/*
 * Card holding a vertical app-category list. UCardView inflates its layout and calls initViews,
 * the caller fills the list through the RecyclerView returned by getAppTypeRv, and the theme picks
 * one of two card backgrounds.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.R;

public class AppCategoryCardView extends UCardView {
    private RecyclerView appTypeRv;

    public AppCategoryCardView(Context context) {
        super(context);
    }

    public AppCategoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCategoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_app_categoey;
    }

    @Override
    protected void initViews() {
        appTypeRv = rootView.findViewById(R.id.appTypeRv);
        // Returning false from canScrollVertically keeps the list from scrolling by itself, so
        // vertical drags are not consumed by it.
        appTypeRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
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
     * Set by initViews, which the UCardView constructor runs, so it is available on any
     * constructed card as long as the layout has the appTypeRv id.
     */
    public RecyclerView getAppTypeRv() {
        return appTypeRv;
    }
}
