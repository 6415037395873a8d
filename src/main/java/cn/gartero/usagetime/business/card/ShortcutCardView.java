/*
 * Card of shortcut tiles, each opening one screen: app limits, category management, lock and
 * timeline. A game tile is shown only when a stored preference flag equals 1. All wiring happens
 * once in initViews, which the UCardView constructor calls.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.activity.TimeLineActivity;
import cn.gartero.usagetime.business.category.CategoryManagerActivity;
import cn.gartero.usagetime.business.limit.LimitAppActivity;
import cn.gartero.usagetime.lock.LockActivity;
import cn.gartero.wxhlib.utils.PreferenceUtils;

public class ShortcutCardView extends UCardView {
    private LinearLayout appLimitLayout;
    private LinearLayout appCategoryLayout;
    private LinearLayout lockLayout;
    private LinearLayout timeLineLayout;
    private LinearLayout appGameLayout;

    public ShortcutCardView(Context context) {
        super(context);
    }

    public ShortcutCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortcutCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each helper builds an explicit intent for one activity and starts it from the view's
     * context.
     */
    private void gotoCategoryManagePage(){
        Intent intent = new Intent(getContext(), CategoryManagerActivity.class);
        getContext().startActivity(intent);
    }

    private void gotoLockPage(){
        Intent intent = new Intent(getContext(), LockActivity.class);
        getContext().startActivity(intent);
    }

    private void gotoTimeLinePage(){
        Intent intent = new Intent(getContext(), TimeLineActivity.class);
        getContext().startActivity(intent);
    }

    private void gotoHXGamePage(){
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_shortcut;
    }

    @Override
    protected void initViews() {
        appLimitLayout = findViewById(R.id.appLimitLayout);

        appCategoryLayout = findViewById(R.id.appCategoryLayout);

        lockLayout = findViewById(R.id.lockLayout);

        timeLineLayout = findViewById(R.id.timeLineLayout);

        appGameLayout = findViewById(R.id.appGameLayout);

        appLimitLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), LimitAppActivity.class);
            getContext().startActivity(intent);
        });

        appCategoryLayout.setOnClickListener(v -> gotoCategoryManagePage());

        lockLayout.setOnClickListener(v -> gotoLockPage());

        timeLineLayout.setOnClickListener(v -> gotoTimeLinePage());

        // The flag is read once, when the card is built. An absent key defaults to 0, which hides
        // the tile, and a later change to the preference shows only on a newly built card.
        if(PreferenceUtils.getIntValue(Configs.KEY_HX_GAME_SHOW, 0) == 1){
            appGameLayout.setVisibility(View.VISIBLE);
            appGameLayout.setOnClickListener(v -> gotoHXGamePage());
        }else{
            appGameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getThemeBackgroundRes() {
        return R.drawable.bg_card_app_usagetime_theme;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.bg_card_app_usagetime;
    }
}
