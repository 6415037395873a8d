/*
 * Card that shows a time-fragmentation percentage as a ring and a caption, and opens
 * TimeFragmentActivity when tapped. initViews, run from the UCardView constructor, wires the views
 * and the click, and callers then push the figure in through setValue.
 */
package cn.gartero.usagetime.business.card;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.activity.TimeFragmentActivity;
import cn.gartero.usagetime.lock.RingProgressBar;

public class FragmentCardView  extends UCardView {
    private RingProgressBar ringBar;
    private TextView fragmentTitleTv;
    private TextView moreTv;

    public FragmentCardView(Context context) {
        super(context);
    }

    public FragmentCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.card_fragment;
    }

    @Override
    protected void initViews() {
        ringBar = findViewById(R.id.ringBar);
        // With a maximum of 100, the argument to setValue reads directly as a percentage.
        ringBar.setMax(100);

        fragmentTitleTv = findViewById(R.id.fragmentTitleTv);

        setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), TimeFragmentActivity.class);
            getContext().startActivity(intent);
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
     * Both views are null-checked because a lookup returns null when the layout lacks the id. For
     * 35, the ring fills 35 of 100 and the caption reads 时间碎片率为35%; the value is not clamped here.
     */
    public void setValue(int fragmentValue){
        if(ringBar != null) {
            ringBar.setProgress(fragmentValue);
        }
        if(fragmentTitleTv != null){
            fragmentTitleTv.setText("时间碎片率为"+fragmentValue+"%");
        }
    }
}
