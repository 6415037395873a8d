/*
 * A tip card that shows a tip label, a usage-day description and a usage-day value. setTheme
 * switches the two labels between white and the mainColor resource. setUsageDayContent fills in
 * the value only when it has text.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.wxhlib.utils.StringUtils;

public class UseTipCardView extends UCardView {
    private TextView tipTv;
    private TextView usageDayDescTv;
    private TextView usageDayTv;

    public UseTipCardView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_tip;
    }

    @Override
    protected void initViews() {
        tipTv = rootView.findViewById(R.id.tipTv);
        usageDayDescTv = rootView.findViewById(R.id.usageDayDescTv);
        usageDayTv = findViewById(R.id.usageDay);
    }

    @Override
    protected int getThemeBackgroundRes() {
        return R.drawable.bg_card_usagetime_piechart;
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.bg_card_app_usagetime;
    }

    @Override
    public void setTheme(boolean isDarkTheme) {
        // This runs after initViews has set tipTv and usageDayDescTv, since both are used without
        // a null check.
        super.setTheme(isDarkTheme);
        if (isDarkTheme) {
            tipTv.setTextColor(Color.WHITE);
            usageDayDescTv.setTextColor(Color.WHITE);
        } else {
            tipTv.setTextColor(getResources().getColor(R.color.mainColor));
            usageDayDescTv.setTextColor(getResources().getColor(R.color.mainColor));
        }
    }

    public void setUsageDayContent(String content) {
        // Empty content leaves the previously shown usage-day text in place instead of clearing
        // it.
        if (usageDayTv != null && !StringUtils.isEmpty(content)) {
            usageDayTv.setText(content);
        }
    }
}
